/*
 * A ListView that, when inflated from XML, installs one empty LinearLayout as a header and another
 * as a footer, keeping references to both in fields.
 */
package com.telreza.basic.android.apps.yikao.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.ListView;

public class MyListView extends ListView {

    private LinearLayout headerLayout;
    private LinearLayout footerLayout;
    private int unusedCount = 0;
    private Context context;

    public MyListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        headerLayout = new LinearLayout(context);
        // The header and footer are added in the constructor, before any adapter can be set on the
        // list.
        this.addHeaderView(headerLayout);
        footerLayout = new LinearLayout(context);
        this.addFooterView(footerLayout);
    }
}
