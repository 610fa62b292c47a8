/*
 * Provides a list screen that loads items on a worker thread and lets the user select and delete
 * them after a confirmation dialog. onCreate inflates the layout, shows the loading view and runs
 * onLoadData, which wires the views and calls loadData. LoadItemsRunnable calls fetchItems off the
 * UI thread and posts message 0 to DeleteListHandler, which refills items and calls showFooter.
 * Edit mode steps through editMode 0, 1 and 2 from the title button or a long press. Confirming
 * the delete bar's prompt starts DeleteItemsRunnable, and its message 1 removes the deleted rows
 * from the list.
 */
package com.telreza.basic.android.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.telreza.basic.android.BaseZlzsLoadingListActivity;
import com.telreza.basic.android.R;
import com.telreza.basic.android.adapter.BaseListAdapter;
import com.telreza.basic.android.bean.SelectableItem;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * 基于列表选择性删除
 */
@SuppressLint("HandlerLeak")
public abstract class BaseDeleteListActivity<T> extends BaseZlzsLoadingListActivity implements AdapterView.OnItemLongClickListener {

    /**
     * Shown only while editing: toggleEditMode case 0 makes it visible and resetEditMode hides it
     * again.
     */
    protected View buttonLayout = null; // 删除按钮
    private TextView buttonText = null;
    private ImageView buttonIcon = null;
    private BaseListAdapter adapter = null; // 适配器

    protected List<T> items = null; // 数据源

    protected int titleStringId = 0;
    /**
     * 0 means not editing, 1 means editing with the title button offering select-all, and 2 means
     * everything is selected with the title button offering inverse. Only setSelectAll and
     * resetEditMode write it.
     */
    int editMode = 0; // 编辑模式
    /**
     * Only updateDeleteButton writes this flag; it decides whether a click on the bar asks for
     * confirmation or cancels editing.
     */
    private boolean deleteMode = true; // 是删除模式，否则是取消模式
    /**
     * startDelete sets this on the UI thread and DeleteListHandler clears it on message 1. It is
     * package-private so the handler can reach it.
     */
    boolean deleting = false; // 正在处理删除

    private ViewGroup emptyLayout; // 没有数据时的空视图界面

    /**
     * The activity is built on the main thread, so this handler runs worker results on the UI
     * thread.
     */
    protected final Handler handler = new DeleteListHandler(this);

    /**
     * Does not notify the adapter, so callers that need the rows redrawn call notifyDataSetChanged
     * afterwards.
     */
    private void resetEditMode() {
        this.adapter.setEditMode(false);
        this.setTitleText(R.string.account_myfavorite_edit);
        this.editMode = 0;
        this.buttonLayout.setVisibility(View.GONE);
    }

    @Override
    public void onInitView() {
        super.onInitView();
        // Falls back to 0 when the extra is missing; the value is used both as the title and
        // inside the confirm text.
        this.titleStringId = getIntent().getIntExtra("titleStringId", 0);
        // setItems changes this list in place rather than replacing it, so the reference handed to
        // createAdapter stays current.
        this.items = new ArrayList<T>();
        this.adapter = createAdapter(items);
    }

    @Override
    public void onInitData() {
        super.onInitData();
        this.titleText.setText(titleStringId);
        this.leftButton.setBackgroundResource(R.drawable.selector_title_back);
        this.rightButton.setText(R.string.account_myfavorite_edit);
        // The edit button stays hidden until showFooter finds at least one item.
        setTitleVisibility(View.INVISIBLE);
    }

    @Override
    public void onLoadData() {
        super.onLoadData();

        listView = (ListView) findViewById(R.id.activity_common_delete_list_lv);
        emptyLayout = (ViewGroup) findViewById(R.id.activity_common_delete_layout_empty);

        setupListView(this.listView);
        createEmptyView(emptyLayout);
        listView.setEmptyView(emptyLayout);
        ((ViewGroup)listView.getParent()).setVisibility(View.GONE);
        listView.setAdapter(this.adapter);
        listView.setOnItemLongClickListener(this);

        buttonLayout = findViewById(R.id.activity_common_delete_list_btn_layout);
        buttonText = (TextView) findViewById(R.id.activity_common_delete_list_btn_tv);
        buttonIcon = (ImageView) findViewById(R.id.activity_common_delete_list_btn_iv);
        buttonLayout.setOnClickListener(this);

        // Runs last, after the adapter and buttons are wired, because the handler's showFooter
        // uses them.
        loadData();
    }

    /**
     * 创建空视图
     *
     */
    protected View createEmptyView(ViewGroup parent) {
        // With attachToRoot true, the layout is added into parent and parent is returned, not the
        // inflated child.
        return LayoutInflater.from(this).inflate(R.layout.view_default_empty_layout, parent, true);
    }

    protected void setTitleVisibility(int visible) {
        this.rightButton.setVisibility(visible);
    }

    protected abstract BaseListAdapter createAdapter(List<T> items);

    protected abstract List<T> fetchItems();

    protected void loadData() {
        // Each call starts a new thread, and its result always comes back through handler message
        // 0.
        new Thread(new LoadItemsRunnable(this)).start();
    }

    protected final void showFooter() {
        adapter.notifyDataSetChanged();
        hideLoading();
        ((ViewGroup)listView.getParent()).setVisibility(View.VISIBLE);
        // With no items the edit button is hidden, for example after every item was deleted in
        // mode 2.
        if (this.items.size() <= 0) {
            this.setTitleVisibility(View.INVISIBLE);
        } else {
            this.setTitleVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        Intent intent;
        switch (v.getId()) {
            case R.id.title_btn_right: // 编辑按钮
                toggleEditMode();
                break;
            case R.id.activity_common_delete_list_btn_layout: // 删除按钮
                // deleteMode is true only after updateDeleteButton(true), for example after
                // select-all in mode 2. The prompt fills account_myfavorite_clear with the title
                // string, and icon -1 makes CommonHintActivity hide its icon.
                if (this.deleteMode) { // 如果是删除
                    intent = new Intent(this, CommonHintActivity.class);
                    intent.putExtra("hints", String.format(getString(R.string.account_myfavorite_clear),
                            getString(this.titleStringId)));
                    intent.putExtra("icon", -1);
                    startForResult(intent);
                } else { // 如果是取消
                    resetEditMode();
                    adapter.notifyDataSetChanged();
                }
                break;
            case R.id.title_btn_left: // 返回按钮
                // Calls the base exitApp directly, which skips this class's override that leaves
                // edit mode first.
                super.exitApp();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is inflated before onLoadData so that its findViewById calls find the views;
        // the loading view stays up until showFooter hides it.
        this.inflateContent(R.layout.activity_common_delete_list_layout);
        showLoading();
        onLoadData();
    }

    protected void startForResult(Intent intent) {
        // This request code must match the check in handleActivityResult.
        this.startActivityForResult(intent, 1000086);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        handleActivityResult(requestCode, resultCode);
    }

    protected void handleActivityResult(int requestCode, int resultCode) {
        // Only the confirm request is handled. RESULT_OK starts the delete; any other result, such
        // as cancel or back, leaves edit mode and clears all selections.
        if (requestCode == 1000086) {
            if (resultCode == RESULT_OK) {
                startDelete();
            } else {
                resetEditMode();
                adapter.unselectAll();
                adapter.notifyDataSetChanged();
            }
        }
    }

    protected abstract void setEditable(boolean editable);

    protected void startDelete() {
        // A second confirmation while a worker is still running is ignored until message 1 resets
        // the flag.
        if (deleting == false) {
            showLoading();
            deleting = true;
            new Thread(new DeleteItemsRunnable(this)).start();
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // A long press on any row cycles the edit state exactly as the title button does.
        // Returning true consumes the press, so no item click follows it.
        toggleEditMode();
        return true;
    }

    protected final void toggleEditMode() {
        // Trace: from 0 it enters editing, moves to mode 1 and shows cancel on the bar. From 1 it
        // selects all, moves to 2 and shows delete. From 2 it unselects all, returns to 1 and
        // shows cancel. It never goes back to 0; only resetEditMode does that.
        switch (editMode) {
            case 0: // 如果不在编辑模式中,进入编辑模式
                this.adapter.setEditMode(true);
                adapter.notifyDataSetChanged();
                setSelectAll(false);
                buttonLayout.setVisibility(View.VISIBLE);
                updateDeleteButton(false);
                break;
            case 1: // 全选，设置成全选模式
                setSelectAll(true);
                this.adapter.selectAll();
                updateDeleteButton(true);
                break;
            case 2: // 反选，设置成反选模式
                setSelectAll(false);
                this.adapter.unselectAll();
                updateDeleteButton(false);
                break;
        }
    }

    protected final void removeChecked() {
        // Mode 2 means every item is selected, so the list is cleared without reading checks.
        // Otherwise the loop runs backwards so that each removal leaves lower, unvisited indices
        // in place. Example: in a list of three with 0 and 2 checked, 2 is removed and then 0,
        // leaving the old item 1. Items must be SelectableItem instances here, or the cast throws
        // ClassCastException.
        if (editMode == 2) {
            this.items.clear();
        } else {
            for (int i = this.items.size() - 1; i >= 0; i--) {
                SelectableItem item = (SelectableItem) this.items.get(i);
                if (item.checked) {
                    this.items.remove(i);
                }
            }
        }
        this.resetEditMode();
    }

    /**
     * 更新删除按钮的UI;
     *
     */
    public final void updateDeleteButton(boolean deleteMode) {
        // This method is public, so code outside this class can also switch the bar. True arms the
        // confirm prompt; false makes the next click cancel editing.
        if (deleteMode) { // 如果是删除
            this.deleteMode = true;
            buttonText.setText(R.string.account_myfavorite_delete);
            buttonIcon.setImageResource(R.drawable.ic_account_favorite_delete);
        } else { // 如果是取消
            this.deleteMode = false;
            buttonText.setText(R.string.account_myfavorite_quxiao);
            buttonIcon.setImageResource(R.drawable.ic_account_favorite_cancle);
        }
    }

    /**
     * 设置编辑状态下的标题文本
     *
     * @param position 文本资源
     */
    protected void setTitleText(int position) {
        this.rightButton.setText(position);
    }

    /**
     * Writes editMode together with the title label, keeping the two in step.
     */
    public final void setSelectAll(boolean selectAll) {
        if (selectAll) {
            this.setTitleText(R.string.account_myfavorite_fanxuan);
            this.editMode = 2;
        } else {
            this.editMode = 1;
            this.setTitleText(R.string.account_myfavorite_quanxuan);
        }
    }

    protected abstract void onItemSelected(int position);

    @Override
    public final void onListItemClick(AdapterView<?> parent, View view, int position, long id) {
        super.onListItemClick(parent, view, position, id);
        // Rows open through onItemSelected only outside edit mode; while editing, only super
        // receives the click.
        if (editMode == 0) {
            onItemSelected(position);
        }
    }

    @Override
    protected final void exitApp() {
        // While editing, back only leaves edit mode; a second back then exits.
        if (this.editMode != 0) { // 如果在编辑模式中
            resetEditMode();
            adapter.notifyDataSetChanged();
        } else { // 如果不在编辑模式中
            super.exitApp();
        }
    }

    /**
     * 后台线程的结果回到主线程：what 0 为载入的数据(obj)，1 为删除完成
     */
    static final class DeleteListHandler extends Handler {
        private final WeakReference<BaseDeleteListActivity<?>> activityRef;

        DeleteListHandler(BaseDeleteListActivity<?> activity) {
            activityRef = new WeakReference<BaseDeleteListActivity<?>>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            // The weak reference lets a finished activity be collected. Messages are dropped once
            // it is gone or finishing, so its views are never touched.
            BaseDeleteListActivity<?> activity = activityRef.get();
            if (activity == null || activity.isFinishing()) {
                return;
            }
            switch (msg.what) {
                case 0:
                    activity.setItems(msg.obj);
                    activity.showFooter();
                    break;
                case 1:
                    // The order matters: showFooter needs the reduced list to decide the edit
                    // button, and deleting is cleared only after the rows are removed.
                    activity.removeChecked();
                    activity.deleting = false;
                    activity.showFooter();
                    break;
            }
        }
    }

    @SuppressWarnings("unchecked")
    private void setItems(Object fetched) {
        // A null result leaves the list empty.
        this.items.clear();
        if (fetched != null) {
            this.items.addAll((List<T>) fetched);
        }
    }

    /**
     * 在后台线程上取数据，交给handler显示
     */
    static final class LoadItemsRunnable implements Runnable {
        private final BaseDeleteListActivity<?> activity;

        LoadItemsRunnable(BaseDeleteListActivity<?> activity) {
            this.activity = activity;
        }

        @Override
        public void run() {
            // fetchItems runs here, off the UI thread.
            List<?> fetched = activity.fetchItems();
            activity.handler.obtainMessage(0, fetched).sendToTarget();
        }
    }

    /**
     * 在后台线程上删除：全选时删除全部，否则只删除选中的项；完成后由handler从列表中移除
     */
    static final class DeleteItemsRunnable implements Runnable {
        private final BaseDeleteListActivity<?> activity;

        DeleteItemsRunnable(BaseDeleteListActivity<?> activity) {
            this.activity = activity;
        }

        @Override
        public void run() {
            // setEditable runs on this worker thread and receives true only when editMode is 2 at
            // run time, meaning all items are selected.
            activity.setEditable(activity.editMode == 2);
            activity.handler.sendEmptyMessage(1);
        }
    }
}
