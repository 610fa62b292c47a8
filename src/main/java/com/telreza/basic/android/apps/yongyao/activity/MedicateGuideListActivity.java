/*
 * Lists medication guide categories and opens the index list for a tapped category or for a
 * search. Each time the activity resumes, it queries the category cursor again from
 * MedicineDataManager and wraps it in a new MedicineCategoryAdapter. onItemClick reads the tapped
 * row from that adapter's cursor. Both a row tap and the search button start
 * MedicateIndexListActivity with type 3, and the search path adds isSearch. onDestroy closes the
 * data manager that onResume fetched.
 */
package com.telreza.basic.android.apps.yongyao.activity;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.telreza.basic.android.BaseZlzsListActivity;
import com.telreza.basic.android.R;
import com.telreza.basic.android.apps.yongyao.adapter.MedicineCategoryAdapter;
import com.telreza.basic.android.apps.yongyao.db.MedicineDataManager;
import com.telreza.basic.android.util.ActivityUtils;

/**
 * 用药指导列表
 */
public class MedicateGuideListActivity extends BaseZlzsListActivity implements AdapterView.OnItemClickListener {

    private ListView listView;
    
    private MedicineDataManager medicineDataManager;
    
    private MedicineCategoryAdapter medicineAdapter;
    
    /**
     * This is fixed at 3 in onInitView and forwarded as "type", so the index list runs its guide
     * query.
     */
    private int type;
    
    @Override
    public final void onInitView() {
        type = 3;
    }
    
    @Override
    public final void onInitData() {
        rightButton.setBackgroundResource(R.drawable.selector_btn_search);
        rightButton.setText(R.string.search);
        leftButton.setBackgroundResource(R.drawable.selector_title_back);
        titleText.setText(R.string.medicine_guide);
    }
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }
    
    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
        case R.id.title_btn_left:
            exitApp();
            break;
        // Search opens the index list with no category id, and isSearch makes that screen show its
        // keyword box.
        case R.id.title_btn_right:
            Intent indexIntent = new Intent(MedicateGuideListActivity.this, MedicateIndexListActivity.class);
            indexIntent.putExtra("type", type);
            indexIntent.putExtra("isSearch", true);
            startActivity(indexIntent);
            ActivityUtils.playEnterAnimation(MedicateGuideListActivity.this);
            break;
        default:
            break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        inflateContent(R.layout.activity_guide_sort_layout);
        listView = (ListView) findViewById(R.id.activity_guide_sort_lv);
        listView.setOnItemClickListener(this);
        // The adapter set here is replaced in onResume, which runs after onCreate and performs the
        // category query.
        listView.setAdapter(medicineAdapter);
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (medicineDataManager != null) {
            medicineDataManager.close();
        }
    }
    
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The adapter's cursor is moved to the tapped row before it is read.
        Cursor cursor = medicineAdapter.getCursor();
        cursor.moveToPosition(position);
        // Column 0 holds the category id, and a row whose id is null ignores the tap.
        String medicineListId = cursor.getString(0);
        if (medicineListId != null) {
            Intent intent = new Intent(MedicateGuideListActivity.this, MedicateIndexListActivity.class);
            // The row's "name" column becomes the title of the index list.
            intent.putExtra("title", cursor.getString(cursor.getColumnIndex("name")));
            intent.putExtra("medicine_list_id", medicineListId);
            intent.putExtra("type", type);
            startActivity(intent);
            ActivityUtils.playEnterAnimation(MedicateGuideListActivity.this);
        }
    }
    
    @Override
    public void onResume() {
        super.onResume();
        // The categories are queried again on every resume, so returning from a child screen
        // rebuilds the list from current data.
        medicineDataManager = MedicineDataManager.getInstance();
        medicineAdapter = new MedicineCategoryAdapter(this, medicineDataManager.queryCategories());
        listView.setAdapter(medicineAdapter);
    }
}
