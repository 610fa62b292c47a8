/* Stand-in for the Umeng app-exchange SDK's view manager (newxp): the real one fills the given list with Umeng's promoted apps; this one adds nothing, so the container stays as the app laid it out. */
package com.umeng.newxp.view;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.ListView;

import com.umeng.newxp.controller.ExchangeDataService;

public class ExchangeViewManager {

    private final Context context;
    private final ExchangeDataService dataService;

    public ExchangeViewManager(Context context, ExchangeDataService dataService) {
        this.context = context;
        this.dataService = dataService;
    }

    /** Shows the exchange list in root; the stand-in shows nothing of its own. */
    public void addView(ViewGroup root, ListView listView) {
    }
}
