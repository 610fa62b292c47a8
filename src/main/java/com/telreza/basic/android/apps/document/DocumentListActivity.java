/*
 * Lists downloaded documents whose local database file exists and holds the expected content
 * table; the list runs embedded inside DocumentActivity. fetchItems builds DocumentItems from the
 * AppConfig records, opening each database to check for its table. Tapping an item opens a content
 * page or an article list, depending on its type. Edit mode comes from the base class; its title
 * hooks here drive the parent's edit button, and setEditable deletes records and database files.
 * Activities are started through the parent, and handleActivityResult reloads the list on request
 * 10086.
 */
package com.telreza.basic.android.apps.document;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.telreza.basic.android.R;
import com.telreza.basic.android.activity.BaseDeleteListActivity;
import com.telreza.basic.android.adapter.BaseListAdapter;
import com.telreza.basic.android.apps.download.bean.DownloadDocument;
import com.telreza.basic.android.apps.yingyong.activity.DocumentArticleListActivity;
import com.telreza.basic.android.apps.yingyong.activity.DocumentContentActivity;
import com.telreza.basic.android.apps.yingyong.adapter.DocumentListAdapter;
import com.telreza.basic.android.apps.yingyong.bean.DocumentItem;
import com.telreza.basic.android.apps.yingyong.db.AppDatabase;
import com.telreza.basic.android.core.AppConfig;
import com.telreza.basic.android.download.model.DocumentRecord;
import com.telreza.basic.android.util.ActivityUtils;
import com.telreza.basic.android.util.AppUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 文档列表页面
 */
public class DocumentListActivity extends BaseDeleteListActivity<DocumentItem> {

    private AppConfig documentManager = null;	// 数据管理器
    private DocumentActivity documentActivity = null;	// 医学文档页面

    @Override
    public final void onInitView() {
        super.onInitView();
        documentManager = AppConfig.getInstance();
        // The cast holds only while this activity runs embedded in DocumentActivity.
        documentActivity = (DocumentActivity) getParent();
    }

    @Override
    public final void onInitData() {
        // The parent provides the title bar, so this page's own title is hidden.
        titleLayout.setVisibility(View.GONE);
    }

    @Override
    protected final View createEmptyView(ViewGroup parent) {
        // With attachToRoot true, inflate returns the parent itself; findViewById still reaches
        // the button inside it.
        View emptyView = LayoutInflater.from(this).inflate(R.layout.view_yingyong_no_data_layout, parent, true);
        emptyView.findViewById(R.id.view_yingyong_no_data_btn).setOnClickListener(this);
        return emptyView;
    }

    @Override
    public final void addFooter(ListView listView) {}

    @Override
    protected final List<DocumentItem> fetchItems() {
        List<DocumentItem> list = new ArrayList<DocumentItem>();
        List<DocumentRecord> records = documentManager.getAllRecords();

        // A null or empty record list gives an empty item list.
        if (records == null || records.size() <= 0) {
            return list;
        }

        for (DocumentRecord db : records) {
            if (db.appType != DownloadDocument.TYPE_DOCUMENT) {
                continue;
            }

            int dbId = db.appId;
            // The name is built from the record id, so appId 42 gives "zlzs_applica_8_42.db".
            String dbName = "zlzs_applica_8_" + dbId + ".db";
            String dbPath = AppUtils.getDbPath(DownloadDocument.TYPE_DOCUMENT, dbId);

            // Records whose database file is missing are skipped, and the records themselves are
            // left in place.
            if (!AppDatabase.exists(dbPath)) {
                continue;
            }

            AppDatabase datebase = new AppDatabase(dbPath);

            boolean isTableExist = false;

            // docType 2 must contain the table "literature" and other types "acontent"; only
            // databases with that table are listed, and each is closed either way.
            if (db.docType == 2) {
                isTableExist = datebase.isTableExist("literature");
            } else {
                isTableExist = datebase.isTableExist("acontent");
            }

            if (isTableExist) {
                DocumentItem document = new DocumentItem();
                document.id = dbId;
                document.time = db.time;
                document.type = db.docType;
                document.title = db.title;
                document.path = dbPath;
                document.dbName = dbName;
                document.iconUrl = db.iconUrl;
                document.description = db.description;
                list.add(document);
            }

            datebase.close();
        }

        return list;
    }

    @Override
    protected final void onItemSelected(int position) {
        DocumentItem item = items.get(position);
        Intent intent = null;
        // Type 2 opens DocumentContentActivity and other types open the article list; both get the
        // same extras.
        if (item.type == 2) {
            intent = new Intent(DocumentListActivity.this, DocumentContentActivity.class);
        } else {
            intent = new Intent(DocumentListActivity.this, DocumentArticleListActivity.class);
        }
        intent.putExtra("dbId", item.id);
        intent.putExtra("title", item.title);
        intent.putExtra("time", item.time);
        intent.putExtra("dbPath", item.path);
        intent.putExtra("dbName", item.dbName);
        startActivity(intent);
        // The enter animation is applied to the grandparent activity.
        ActivityUtils.enterAnimation(getParent().getParent());
    }

    @Override
    protected final BaseListAdapter createAdapter(List<DocumentItem> list) {
        return new DocumentListAdapter(this, list);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.view_yingyong_no_data_btn:
                // The empty view's button switches the parent to the store page.
                documentActivity.showCenterPage();
                break;
            default:
                break;
        }
    }

    @Override
    protected final void setEditable(boolean editable) {
        DocumentItem coll = null;
        // true deletes every record and every listed database file; false deletes only the checked
        // items, walking the list from the end.
        if (editable) {
            documentManager.deleteAll();
            for (int index = items.size() - 1; index >= 0; index--) {
                AppDatabase.deleteDatabase(items.get(index).path);
            }
        } else {
            for (int index = items.size() - 1; index >= 0; index--) {
                coll = items.get(index);
                if (coll.checked) {
                    documentManager.delete(coll.id);
                    AppDatabase.deleteDatabase(coll.path);
                }
            }
        }
    }

    public final void resetEditMode() {
        // Public so the parent's edit button can toggle edit mode.
        super.toggleEditMode();
    }

    @Override
    protected final void setTitleText(int titleStringId) {
        documentActivity.setEditButtonText(titleStringId);
    }

    @Override
    protected final void setTitleVisibility(int visibility) {
        documentActivity.setEditVisibility(visibility);
    }

    @Override
    protected final void startForResult(Intent intent) {
        // Started through the parent, so the result arrives in DocumentActivity.onActivityResult,
        // which forwards it here.
        getParent().startActivityForResult(intent, 1000086);
    }

    @Override
    protected final void handleActivityResult(int requestCode, int resultCode) {
        super.handleActivityResult(requestCode, resultCode);
        // Request 10086 clears the items, hides the list's container and reloads the data.
        if (requestCode == 10086) {
            showLoading();
            items.clear();
            ((ViewGroup) listView.getParent()).setVisibility(View.INVISIBLE);
            loadData();
        }
    }
}
