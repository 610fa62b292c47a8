/*
 * Shows a paged list of online users. onCreate asks BBSLoginLogic for the first page with
 * updateHandler as the callback, and the 311 branch appends each page to dataArray, which
 * OnlineUserAdaper renders. One footer row sits under the users: the loading layout while a
 * request is pending, or the paging layout once a page has arrived. Clicking or key-selecting the
 * paging footer swaps it back to loading and requests the next page, while clicking a user row
 * opens UserTab with that user's uid. bbsFinishReceiver listens for the "bbs_close" action from
 * onCreate until onDestroy.
 */
package com.telreza.basic.android.ui.bbs.user;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.telreza.basic.android.R;
import com.telreza.basic.android.logic.LogicFace;
import com.telreza.basic.android.logic.bbs.BBSLoginLogic;
import com.telreza.basic.android.logic.model.bbs.PageListData;
import com.telreza.basic.android.logic.model.bbs.UserInfo;
import com.telreza.basic.android.ui.base.MyListActivity;
import com.telreza.basic.android.util.Menutucker;

import java.util.ArrayList;

/**
 * 在线用户
 *
 */
public class OnlineUserActivity extends MyListActivity implements AdapterView.OnItemSelectedListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {
    private ListView subListView;
    private OnlineUserAdaper sublistManagerAdapter;
    /**
     * The adapter is built over this same list instance and refresh hands it back again, so rows
     * appended here show up after notifyDataSetChanged.
     */
    private ArrayList<Object> dataArray = new ArrayList<Object>();
    protected int lastItem = 0;
    private RelativeLayout headLoading = null;
    /**
     * Last page requested, starting at 1; each footer click adds one, and refresh also uses it for
     * the shown count, e.g. page 3 shows 30.
     */
    private int pageNo = 1;

    public OnlineUserActivity() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        IntentFilter filter = new IntentFilter();
        filter.addAction("bbs_close");
        this.registerReceiver(bbsFinishReceiver, filter);

        // 更新的进度条
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);

        setContentView(R.layout.bbs_online_user);
        subListView = (ListView) this.findViewById(R.id.android_sublistView);
        titleLayout = findViewById(R.id.sublsit_manager_title);
        subListView.setNextFocusDownId(R.id.android_sublistView);
        subListView.setOnItemSelectedListener(this);
        subListView.setOnItemClickListener(this);
        subListView.setOnItemLongClickListener(this);
        // The loading footer is attached before setAdapter, so it is already shown while the first
        // page is fetched; the 311 branch later trades it for the paging footer.
        subListView.addFooterView(loadingLayout);
        sublistManagerAdapter = new OnlineUserAdaper(this, dataArray);
        subListView.setAdapter(sublistManagerAdapter);

        BBSLoginLogic.getInstance().getOnlineUser(updateHandler, pageNo);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (bbsFinishReceiver != null) {
            this.unregisterReceiver(bbsFinishReceiver);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);

        Menutucker menutucker = new Menutucker();
        menutucker.createOptionsMenu(menu, this.getMenuInflater());

        return true;
    }

    public Handler updateHandler = new Handler() {

        public void handleMessage(android.os.Message msg) {
            // Codes 300, 303 and 304 go to BBSLoginLogic.handlerOnlineUser together with this
            // handler, 301 redraws rows already held, 311 carries a PageListData page and 555
            // shows the forbidden message; other codes are ignored.
            int id = msg.what;
            Object obj = msg.obj;
            switch (id) {
            case 300:
            case 303:
            case 304:
                BBSLoginLogic logic = BBSLoginLogic.getInstance();
                logic.handlerOnlineUser(obj, id, this);

                if (subListView != null && loadingLayout != null) {
                    subListView.removeFooterView(loadingLayout);
                }
                break;
            case 301:

                subListView.removeFooterView(loadingLayout);
                sublistManagerAdapter.notifyDataSetChanged();

                break;

            case 311:
                // A null page is ignored and leaves the loading footer in place.
                if (obj != null) {
                    // refresh attaches the paging footer first, so once the loading footer is
                    // removed the paging footer is the only one left for the next-page click.
                    refresh(obj);
                    subListView.removeFooterView(loadingLayout);
                }
                break;

            case 555:
                Toast.makeText(OnlineUserActivity.this, OnlineUserActivity.this.getResources().getText(R.string.forbiden), Toast.LENGTH_SHORT).show();
                break;
            }
        };
    };

    /**
     * 追加一页在线用户并显示分页信息
     */
    private void refresh(Object obj) {
        // New users are appended, not swapped in, so earlier pages stay above the new one, and
        // totalView takes the total carried by the latest page.
        if (dataArray == null) {
            dataArray = new ArrayList<Object>();
        }
        PageListData pageData = (PageListData) obj;
        dataArray.addAll(pageData.data);
        totalView = pageData.page.total;
        sublistManagerAdapter.updateData(dataArray);
        sublistManagerAdapter.notifyDataSetChanged();
        TextView footView01 = (TextView) pageLayout.findViewById(R.id.page_foot_01);
        TextView footView02 = (TextView) pageLayout.findViewById(R.id.page_foot_02);
        // 底部文字信息:第1-30位,共60位
        String foot01Str = getResources().getString(R.string.page_foot_1);
        foot01Str = foot01Str.replaceAll("xxx", getResources().getString(R.string.menu_auth));
        String foot02Str = getResources().getString(R.string.page_foot_2);
        foot02Str = foot02Str.replaceAll("xxx", getResources().getString(R.string.menu_auth));
        // The shown count is pageNo * 10, so page 2 with a total of 25 gives "20位" here and "25位"
        // on the next line.
        foot02Str = foot02Str.replace("@@@条", pageNo * 10 + "位");
        foot02Str = foot02Str.replace("###条", totalView + "位");
        footView01.setText(foot01Str);
        footView02.setText(foot02Str);
        if (subListView != null && pageLayout != null) {
            subListView.addFooterView(pageLayout);
        }

    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        return false;
    }

    /**
     * 点击列表事件
     */
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // Positions past the last user belong to the footer; while dataArray is empty this branch
        // is skipped, so the footer cannot start paging before a first page has arrived.
        if (dataArray.size() > 0 && position > dataArray.size() - 1) {
            // 刷新页面信息，点击 下一页 的 时候触发
            if (!subListView.removeFooterView(pageLayout)) {
                return;
            }
            subListView.addFooterView(loadingLayout);
            pageNo = pageNo + 1;
            BBSLoginLogic.getInstance().getOnlineUser(updateHandler, pageNo);
        } else {
            // The adapter sets a holder tag on every user row it returns, so only those rows open
            // a user and tagless views do nothing.
            if (view.getTag() != null) {
                sublistManagerAdapter.setSelectedPosition(position);
                UserInfo sub = (UserInfo) dataArray.get(position);
                Intent in = new Intent();
                in.setClass(LogicFace.currentActivity.getApplicationContext(), UserTab.class);
                in.putExtra("uid", sub.uid);
                startActivity(in);
            }
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
        // Selection of the footer with the keys or trackball behaves like a click, so moving onto
        // the footer alone loads the next page.
        if (dataArray.size() > 0 && position > dataArray.size() - 1) {
            onItemClick(adapterView, view, position, id);
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }

    @Override
    protected void initTitleButton() {
        super.initTitleButton();
        // The base class builds these title buttons; this screen hides three of them and shows
        // only the online-users title.
        iButton.setVisibility(View.GONE);
        actionButton.setVisibility(View.GONE);
        loginButton.setVisibility(View.GONE);
        titleView.setText(R.string.menu_auth);
    }

}
