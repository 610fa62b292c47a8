/*
 * Shows an index list built from a cursor of sort entries. Tapping a row opens the medicine list
 * screen with that row's id and title and type 6. The right title button opens the same screen in
 * search mode, also with type 6.
 */
package com.telreza.basic.android.apps.yongyao.activity;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.telreza.basic.android.BaseZlzsLoadingActivity;
import com.telreza.basic.android.R;
import com.telreza.basic.android.apps.yongyao.adapter.SortCursorAdapter;
import com.telreza.basic.android.apps.yongyao.data.SortDataManager;
import com.telreza.basic.android.util.ActivityUtils;

/**
 * “配伍禁忌索引”界面
 * */
public class PeiwujinjiActivity extends BaseZlzsLoadingActivity implements
        AdapterView.OnItemClickListener {
    
    private ListView listView;
    private SortCursorAdapter adapter;
    
    @Override
    public final void onInitView() {
        super.onInitView();
        // The adapter is created here but only attached to the list in onLoadData, so this must
        // run before that call or the list gets no adapter.
        adapter = new SortCursorAdapter(this, SortDataManager.getInstance()
                .getSortCursor());
    }

    @Override
    public final void onInitData() {
        super.onInitData();
        titleText.setText(R.string.yongyao_peiwu_sort);
        leftButton.setBackgroundResource(R.drawable.selector_title_back);
        rightButton.setText(R.string.search);
        rightButton.setBackgroundResource(R.drawable.selector_btn_search);
    }

    @Override
    public final void onLoadData() {
        listView = (ListView) findViewById(R.id.activity_guide_sort_lv);
        listView.setOnItemClickListener(this);
        listView.setAdapter(adapter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        inflateContent(R.layout.activity_guide_sort_layout);
        onLoadData();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        
        switch (v.getId()) {
        case R.id.title_btn_left:
            exitApp();
            break;
        case R.id.title_btn_right:
            Intent intent = new Intent(PeiwujinjiActivity.this,
                    MedicateIndexListActivity.class);
            // Search mode is opened with only the type and the search flag, with no keyword or
            // list id.
            intent.putExtra("type", 6);
            intent.putExtra("isSearch", true);
            startActivity(intent);
            ActivityUtils.applyTransition(this);
            break;

        default:
            break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position,
            long id) {
        Cursor cursor = adapter.getCursor();
        // The list has no header views, so the click position is the cursor row. The cursor is
        // moved there before its Title and _id columns are read.
        cursor.moveToPosition(position);
        Intent intent = new Intent(this, MedicateIndexListActivity.class);
        intent.putExtra("title",
                cursor.getString(cursor.getColumnIndex("Title")));
        intent.putExtra(
                "medicine_list_id",
                cursor.getString(cursor
                        .getColumnIndex("_id")));
        // Type 6 is the same value the search button above sends, and the same one YongYaoActivity
        // uses for its incompatibility radio button.
        intent.putExtra("type", 6);
        startActivity(intent);
        ActivityUtils.applyTransition(this);
    }
    
}
