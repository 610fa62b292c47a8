/*
 * Shows the list of medical calculators and opens the one chosen by row position. onInitView
 * builds the adapter, onInitData sets up the title bar, and onLoadData binds the list view to that
 * adapter with this activity as its click listener; onCreate inflates the layout before it calls
 * onLoadData. A row click picks the target activity class and four string resource ids.
 * startContentActivity packs them into the launching Intent, and MtBaseContentActivity reads them
 * back on the detail page.
 */
package com.telreza.basic.android.apps.yingyong.activity.mt;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.telreza.basic.android.BaseZlzsActivity;
import com.telreza.basic.android.R;
import com.telreza.basic.android.apps.yingyong.adapter.MedicalToolsAdapter;

public class MedicalToolsActivity extends BaseZlzsActivity implements AdapterView.OnItemClickListener {
    
    //ContentActivity启动
    private <T> void startContentActivity(Class<T> cls, int normal, int expression, int attension, int reference) {
        // Wraps the calculator class and its four description texts in one Intent. The extra keys,
        // including the spelling attensionValueId, must match the keys
        // MtBaseContentActivity.onInitView reads, or the detail page gets the default 0 for that
        // text.
        Intent intent = new Intent(this, cls);
        intent.putExtra("normalValueId", normal);
        intent.putExtra("expressionValueId", expression);
        intent.putExtra("attensionValueId", attension);
        intent.putExtra("referenceValueId", reference);
        startActivity(intent);
        // overridePendingTransition has to follow startActivity directly to swap the default
        // transition for the left-push slide on this launch.
        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
    }
    
    private MedicalToolsAdapter adapter;
    private ListView listView;
    
    @Override
    public final void onInitView() {
        // onLoadData sets this adapter on the list, so it must be created before onLoadData runs.
        adapter = new MedicalToolsAdapter(this);
    }

    @Override
    public final void onInitData() {
        titleText.setText(R.string.yingyong_mt_title_name);
        leftButton.setBackgroundResource(R.drawable.selector_title_back);
        // INVISIBLE hides the right button but keeps its space in the title bar layout.
        rightButton.setVisibility(View.INVISIBLE);
    }

    @Override
    public final void onLoadData() {
        // This runs from onCreate after inflateContent, so the list view from
        // activity_yingyong_mt_layout can be found.
        listView = (ListView) findViewById(R.id.activity_yingyong_mt_lv);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.title_btn_left:
            // The title back button leaves through the base activity's exitApp rather than a plain
            // finish.
            super.exitApp();
            break;

        default:
            break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        inflateContent(R.layout.activity_yingyong_mt_layout);
        onLoadData();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position is the tapped row's index. Rows 0 to 9 each open one calculator with its own
        // normal, expression, attention and reference strings, and any other index does nothing.
        // For example, row 5 opens MtBodyAreaActivity with the body_area texts.
        switch (position) {
        case 0:
            startContentActivity(MtUnitChangeActivity.class, R.string.yingyong_mt_unitchange_normal, R.string.yingyong_mt_unitchange_expression, R.string.yingyong_mt_unitchange_attention, R.string.yingyong_mt_unitchange_reference);
            break;
        case 1:
            startContentActivity(MtWeightActivity.class, R.string.yingyong_mt_weight_normal, R.string.yingyong_mt_weight_expression, R.string.yingyong_mt_weight_attention, R.string.yingyong_mt_weight_reference);
            break;
        case 2:
            startContentActivity(MtAddNaActivity.class, R.string.yingyong_mt_addna_normal, R.string.yingyong_mt_addna_expression, R.string.yingyong_mt_addna_attention, R.string.yingyong_mt_addna_reference);
            break;
        case 3:
            startContentActivity(MtGestationalWeekActivity.class, R.string.yingyong_mt_yunzhou_normal, R.string.yingyong_mt_yunzhou_expression, R.string.yingyong_mt_yunzhou_attention, R.string.yingyong_mt_yunzhou_reference);
            break;
        case 4:
            startContentActivity(MtInfusionSpeedActivity.class, R.string.yingyong_mt_shuyeshudu_normal, R.string.yingyong_mt_shuyeshudu_expression, R.string.yingyong_mt_shuyeshudu_attention, R.string.yingyong_mt_shuyeshudu_reference);
            break;
        case 5:
            startContentActivity(MtBodyAreaActivity.class, R.string.yingyong_mt_body_area_normal, R.string.yingyong_mt_body_area_expression, R.string.yingyong_mt_body_area_attention, R.string.yingyong_mt_body_area_reference);
            break;
        case 6:
            startContentActivity(MtEnergyUseActivity.class, R.string.yingyong_mt_energy_use_normal, R.string.yingyong_mt_energy_use_expression, R.string.yingyong_mt_energy_use_attention, R.string.yingyong_mt_energy_use_reference);
            break;
        case 7:
            startContentActivity(MtCarboplatinDoseActivity.class, R.string.yingyong_mt_kabojiliang_normal, R.string.yingyong_mt_kabojiliang_expression, R.string.yingyong_mt_kabojiliang_attention, R.string.yingyong_mt_kabojiliang_reference);
            break;
        case 8:
            startContentActivity(MtInsulinDoseActivity.class, R.string.yingyong_mt_yidaosu_normal, R.string.yingyong_mt_yidaosu_expression, R.string.yingyong_mt_yidaosu_attention, R.string.yingyong_mt_yidaosu_reference);
            break;
        case 9:
            startContentActivity(MtHepatitisBActivity.class, R.string.yingyong_mt_hepatitis_b_normal, R.string.yingyong_mt_hepatitis_b_expression, R.string.yingyong_mt_hepatitis_b_attention, R.string.yingyong_mt_hepatitis_b_reference);
            break;
        default:
            break;
        }
    }

}
