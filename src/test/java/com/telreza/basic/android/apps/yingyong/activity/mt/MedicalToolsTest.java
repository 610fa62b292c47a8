/*
 * Starts MedicalToolsActivity from an empty Intent, and each calculator test then taps one of its
 * rows, asserts that the started Intent names the expected screen and builds that screen from it,
 * keeping it in screen for the helpers. The helpers type into fields, tap buttons and pick from
 * the dialogs or the date window a calculator opens, idling the main looper after each tap so
 * posted work lands before the checks. Most tests first tap the count button with fields missing,
 * which shows the order in which the calculator asks for them. They then fill the fields in and
 * compare the shown result with the value worked by hand.
 */
package com.telreza.basic.android.apps.yingyong.activity.mt;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.telreza.basic.android.R;
import com.telreza.basic.android.apps.yingyong.util.NumberPicker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Each calculator opened from the medical tools list as the apps tab opens it, with real values
 * typed in and the shown result checked against the formula worked by hand.
 */
@RunWith(RobolectricTestRunner.class)
public class MedicalToolsTest {

    /**
     * Built once per test in setUp; open reads the intents it starts.
     */
    private MedicalToolsActivity tools;
    /**
     * The calculator opened last; type, click, check and text act on it, so open must run before
     * them.
     */
    private Activity screen;

    @Before
    public void setUp() {
        tools = Robolectric.buildActivity(MedicalToolsActivity.class, new Intent()).setup().get();
    }

    /** Taps the row of the tools list and starts the screen it asks for. */
    private <T extends Activity> T open(int row, Class<T> cls) {
        ListView list = (ListView) tools.findViewById(R.id.activity_yingyong_mt_lv);
        // Passes a built row view, with position and id both set to row.
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        // Pops the intent the tap started, so each open consumes exactly one start.
        Intent started = shadowOf(tools).getNextStartedActivity();
        assertEquals(cls.getName(), started.getComponent().getClassName());
        // Built from the started intent, so the texts the list passes as extras reach the
        // calculator; the first test checks them.
        T activity = Robolectric.buildActivity(cls, started).setup().get();
        screen = activity;
        return activity;
    }

    private void type(int id, String value) {
        ((EditText) screen.findViewById(id)).setText(value);
    }

    private void click(int id) {
        screen.findViewById(id).performClick();
        // Lets handlers and dialogs posted by the tap run before the caller checks the screen.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void count() {
        // Clears earlier toasts, so after a successful count toast() returns null rather than a
        // warning left from a previous tap.
        ShadowToast.reset();
        click(R.id.view_yingyong_mt_content_result_iv_count);
    }

    private String text(int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** Opens the picker behind the field and taps the given row of its list. */
    private void pick(int field, int row, int listId) {
        click(field);
        // The field's picker is expected to be the dialog shown last.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView list = (ListView) dialog.findViewById(listId);
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void pick(int field, int row) {
        // Most pickers share one list id; the unit change's second picker passes its own.
        pick(field, row, R.id.dialog_yingyong_mt_list_picker_lv);
    }

    /** Scrolls a wheel of the date window until the value sits in its middle row, then lets go. */
    private static void roll(NumberPicker picker, String value) {
        // The wheel's ListView is the first child of the picker's first child.
        ListView list = (ListView) ((ViewGroup) picker.getChildAt(0)).getChildAt(0);
        // The values are held three times over and copy is the length of one set; only the middle
        // set is searched. For 36 rows copy is 12, rows 12 to 23 are searched, and a match at 15
        // is selected as 14.
        int copy = list.getCount() / 3;
        int index = -1;
        // Stops at the first match; if the value is absent, index stays -1.
        for (int i = copy; i < 2 * copy && index < 0; i++) {
            if (list.getItemAtPosition(i).equals(value)) {
                index = i;
            }
        }
        // Puts the row before the value at the top, leaving the value one row down, in the middle
        // of the wheel.
        list.setSelection(index - 1);
        shadowOf(Looper.getMainLooper()).idle();
        // Reports the scroll as stopped, as a finger lifting would, so the picker takes the middle
        // row as its value.
        picker.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }

    private void pickDate(int field, int year, int month, int day) {
        click(field);
        // The date window is a PopupWindow, not a dialog, so it is found through the application's
        // latest popup.
        View window = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // Year, month and day are rolled in turn before OK takes the three values.
        roll((NumberPicker) window.findViewById(R.id.window_yingyong_mt_date_pick_np_year), String.valueOf(year));
        roll((NumberPicker) window.findViewById(R.id.window_yingyong_mt_date_pick_np_month), String.valueOf(month));
        roll((NumberPicker) window.findViewById(R.id.window_yingyong_mt_date_pick_np_day), String.valueOf(day));
        window.findViewById(R.id.window_yingyong_mt_date_pick_btn_ok).performClick();
    }

    private void check(int id) {
        ((RadioButton) screen.findViewById(id)).setChecked(true);
    }

    /**
     * Row 5 opens body area, whose title and four texts must equal the strings checked here.
     */
    @Test
    public void listsTheTenToolsAndPassesEachItsTexts() {
        ListView list = (ListView) tools.findViewById(R.id.activity_yingyong_mt_lv);
        assertEquals(10, list.getCount());
        assertEquals("医学工具", tools.titleText.getText().toString());
        open(5, MtBodyAreaActivity.class);
        assertEquals("体表面积", ((MtBodyAreaActivity) screen).titleText.getText().toString());
        assertEquals(screen.getString(R.string.yingyong_mt_body_area_normal), text(R.id.view_yingyong_mt_content_tv_normal_value));
        assertEquals(screen.getString(R.string.yingyong_mt_body_area_expression), text(R.id.view_yingyong_mt_content_tv_expression_value));
        assertEquals(screen.getString(R.string.yingyong_mt_body_area_attention), text(R.id.view_yingyong_mt_content_tv_attension_vaule));
        assertEquals(screen.getString(R.string.yingyong_mt_body_area_reference), text(R.id.view_yingyong_mt_content_tv_reference_value));
    }

    /**
     * A count, or a tap on the unit field, before any project is chosen gives the same prompt to
     * choose one.
     */
    @Test
    public void unitChangeConvertsBothWays() {
        open(0, MtUnitChangeActivity.class);
        count();
        assertEquals("请选择换算项目", toast());
        click(R.id.activity_yingyong_mt_uc_tv_unit_content);
        assertEquals("请选择换算项目", toast());

        // blood sugar: 5.6 mmol/L × 18.02 = 100.912 mg/dl
        pick(R.id.activity_yingyong_mt_uc_tv_convert_content, 1);
        // Picking row 1 fills the project and its default direction, and the normal-range text
        // changes to blood sugar's.
        assertEquals("血糖", text(R.id.activity_yingyong_mt_uc_tv_convert_content));
        assertEquals("mmol/L\u2192mg/dl", text(R.id.activity_yingyong_mt_uc_tv_unit_content));
        assertEquals(screen.getString(R.string.yingyong_mt_unitchange_xuet_normal), text(R.id.view_yingyong_mt_content_tv_normal_value));
        count();
        assertEquals("请输入换算数值", toast());
        type(R.id.activity_yingyong_mt_uc_edt_value_content, "5.6");
        count();
        // 100.912 is shown with two decimals as 100.91.
        assertEquals("100.91mg/dl", text(R.id.activity_yingyong_mt_uc_tv_result));

        // back again: 100 mg/dl × 0.0555 = 5.55 mmol/L
        pick(R.id.activity_yingyong_mt_uc_tv_unit_content, 1, R.id.dialog_yingyong_mt_uc_lv_content);
        // Row 1 of the unit dialog is the reverse direction; the typed value is replaced before
        // counting.
        assertEquals("mg/dl\u2192mmol/L", text(R.id.activity_yingyong_mt_uc_tv_unit_content));
        type(R.id.activity_yingyong_mt_uc_edt_value_content, "100");
        count();
        assertEquals("5.55mmol/L", text(R.id.activity_yingyong_mt_uc_tv_result));
    }

    /**
     * BMI asks for weight, then height; a lone dot counts as no weight, and the clear button
     * empties input and result.
     */
    @Test
    public void weightGivesBmi() {
        open(1, MtWeightActivity.class);
        count();
        assertEquals("请输入体重", toast());
        type(R.id.activity_yingyong_mt_weight_content, ".");
        count();
        assertEquals("请输入体重", toast());
        // two decimals at most
        type(R.id.activity_yingyong_mt_weight_content, "70.456");
        // 70.456 is cut, not rounded, to 70.45 as it is typed.
        assertEquals("70.45", text(R.id.activity_yingyong_mt_weight_content));
        type(R.id.activity_yingyong_mt_weight_content, "70");
        count();
        assertEquals("请输入身高", toast());
        // 70 ÷ 1.75² = 22.86
        type(R.id.activity_yingyong_mt_weight_edt_height_content, "175");
        count();
        // 70 ÷ 3.0625 = 22.857, shown with one decimal as 22.9.
        assertEquals("22.9kg/㎡", text(R.id.activity_yingyong_mt_weight_tv_result));
        click(R.id.view_yingyong_mt_content_input_iv_clear);
        assertEquals("", text(R.id.activity_yingyong_mt_weight_tv_result));
        assertEquals("", text(R.id.activity_yingyong_mt_weight_content));
    }

    /**
     * Sodium replacement asks for weight, sodium level and style in that order and leaves the
     * result empty while any is missing; male is used while no sex is checked.
     */
    @Test
    public void addNaGivesTheDoseForStyleAndSex() {
        open(2, MtAddNaActivity.class);
        count();
        assertEquals("请输入体重", toast());
        type(R.id.activity_yingyong_mt_add_na_edt_weight_content, "60");
        count();
        assertEquals("请输入血钠值", toast());
        type(R.id.activity_yingyong_mt_add_na_edt_na_content, "130");
        count();
        assertEquals("请选择补钠方式", toast());
        assertEquals("", text(R.id.activity_yingyong_mt_add_na_tv_result));

        // male, sodium: (142 − 130) × 60 × 0.6 = 432 mmol
        pick(R.id.activity_yingyong_mt_add_na_tv_style_content, 1);
        count();
        // Results are shown with three decimals, 432 as 432.000.
        assertEquals("432.000mmol", text(R.id.activity_yingyong_mt_add_na_tv_result));
        // female, normal saline: 12 × 60 × 3.247 = 2337.84 ml
        check(R.id.activity_yingyong_mt_add_na_sex_female);
        pick(R.id.activity_yingyong_mt_add_na_tv_style_content, 2);
        // Row 2's label names saline in ml, which is also the unit of the result.
        assertEquals("生理盐水(ml)", text(R.id.activity_yingyong_mt_add_na_tv_style_content));
        count();
        assertEquals("2337.840ml", text(R.id.activity_yingyong_mt_add_na_tv_result));
    }

    /**
     * Pregnancy dates worked from the last period and the current date, both picked on the date
     * window's wheels.
     */
    @Test
    public void gestationalWeekFromTheLastPeriod() {
        open(3, MtGestationalWeekActivity.class);
        // a leap year that the date picker offers: this one or up to three before
        int year = java.time.Year.now().getValue();
        while (!java.time.Year.isLeap(year)) {
            year--;
        }
        // Counting with no dates asks for the last period first.
        count();
        assertEquals("请选择末次月经时间", toast());
        pickDate(R.id.activity_yingyong_mt_yunzhou_tv_lastdate_content, year, 1, 1);
        // The field shows the picked date as year-month-day with a two-digit month and day.
        assertEquals(year + "-01-01", text(R.id.activity_yingyong_mt_yunzhou_tv_lastdate_content));
        count();
        assertEquals("请选择当前时间", toast());

        // 45 days: 6 weeks 3 days; due 280 days on, second and third trimester 85 and 190 days on
        pickDate(R.id.activity_yingyong_mt_yunzhou_tv_currentdate_content, year, 2, 15);
        assertEquals(year + "-02-15", text(R.id.activity_yingyong_mt_yunzhou_tv_currentdate_content));
        count();
        // Day 1 plus 280 is day 281; January to September fill 274 days in a leap year, leaving 7,
        // hence 10月07日, while a common year would give the 8th.
        assertEquals(year + "年10月07日", text(R.id.activity_yingyong_mt_yunzhou_tv_result_date));
        // January 1 to February 15 is 31 + 14 = 45 days, which is 6 weeks and 3 days.
        assertEquals("6周3天", text(R.id.activity_yingyong_mt_yunzhou_tv_result_week));
        // 85 days on is day 86, and 60 days fill January and February, leaving 26 in March; 190
        // days on is day 191, and 182 days fill January to June, leaving 9 in July.
        assertEquals(year + "年03月26日", text(R.id.activity_yingyong_mt_yunzhou_tv_result_mid));
        assertEquals(year + "年07月09日", text(R.id.activity_yingyong_mt_yunzhou_tv_result_last));

        // a last period after today is refused (its February has 29 days)
        click(R.id.view_yingyong_mt_content_input_iv_clear);
        // Clearing first removes the earlier results, so the empty week below shows the refusal
        // left nothing.
        pickDate(R.id.activity_yingyong_mt_yunzhou_tv_lastdate_content, year, 3, 1);
        // February 29 exists only in a leap year, so the year loop above also lets this pick
        // succeed.
        pickDate(R.id.activity_yingyong_mt_yunzhou_tv_currentdate_content, year, 2, 29);
        assertEquals(year + "-02-29", text(R.id.activity_yingyong_mt_yunzhou_tv_currentdate_content));
        count();
        assertEquals("末次月经时间不能大于当前日期", toast());
        assertEquals("", text(R.id.activity_yingyong_mt_yunzhou_tv_result_week));
    }

    /**
     * Infusion asks for the drug dose first, then the dose unit, then the drip coefficient; weight
     * is typed before the coefficient is checked.
     */
    @Test
    public void infusionSpeedTimeAndDrips() {
        open(4, MtInfusionSpeedActivity.class);
        count();
        assertEquals("请输入药物剂量", toast());
        type(R.id.activity_yingyong_mt_shuyeshudu_edt_drug_dose_content, "200");
        type(R.id.activity_yingyong_mt_shuyeshudu_edt_solution_content, "250");
        type(R.id.activity_yingyong_mt_shuyeshudu_edt_infusion_dose_content, "5");
        count();
        assertEquals("请选择输注剂量单位", toast());
        // Row 0 of the unit picker is the µg/Kg/min used in the worked formula below.
        pick(R.id.activity_yingyong_mt_shuyeshudu_tv_infusion_dose_unit_content, 0);
        type(R.id.activity_yingyong_mt_shuyeshudu_edt_weight_content, "60");
        count();
        assertEquals("请选择点滴系数", toast());

        // 0.8 mg/ml; 5 µg/Kg/min × 60 kg × 0.06 ÷ 0.8 = 22.5 ml/h; 60 × 250 ÷ 22.5 = 666.7 min;
        // 20 × 250 ÷ 666.7 = 7.5 drips/min
        pick(R.id.activity_yingyong_mt_shuyeshudu_tv_drop_coefficient_content, 2);
        count();
        // Speed keeps two decimals, time and drips one, so 666.67 min shows as 666.7.
        assertEquals("22.50ml/h", text(R.id.activity_yingyong_mt_shuyeshudu_tv_result_speed));
        assertEquals("666.7min", text(R.id.activity_yingyong_mt_shuyeshudu_tv_result_time));
        assertEquals("7.5滴/min", text(R.id.activity_yingyong_mt_shuyeshudu_tv_result_amountto));
    }

    /**
     * Body area uses male when no sex is checked; weight alone gets the prompt for height.
     */
    @Test
    public void bodyAreaForBothSexes() {
        open(5, MtBodyAreaActivity.class);
        type(R.id.activity_yingyong_mt_body_area_edt_weight_content, "60");
        count();
        assertEquals("请输入身高", toast());
        // male: 0.00607 × 170 + 0.0127 × 60 − 0.0698 = 1.7241
        type(R.id.activity_yingyong_mt_body_area_edt_height_content, "170");
        count();
        // Shown to two decimals: 1.7241 as 1.72 and, below, 1.5215 as 1.52.
        assertEquals("1.72㎡", text(R.id.activity_yingyong_mt_body_area_tv_result));
        // female: 0.00586 × 160 + 0.0126 × 50 − 0.0461 = 1.5215
        check(R.id.activity_yingyong_mt_body_area_sex_female);
        // Height and weight are both replaced, so the female result comes from the new values
        // only.
        type(R.id.activity_yingyong_mt_body_area_edt_height_content, "160");
        type(R.id.activity_yingyong_mt_body_area_edt_weight_content, "50");
        count();
        assertEquals("1.52㎡", text(R.id.activity_yingyong_mt_body_area_tv_result));
    }

    /**
     * Energy use asks for age first and, once a disease is picked, for the base drug; the result
     * stays empty until both are set.
     */
    @Test
    public void energyUseWithDiseaseAndDrugFactors() {
        open(6, MtEnergyUseActivity.class);
        count();
        assertEquals("请输入年龄", toast());
        type(R.id.activity_yingyong_mt_energy_use_edt_age_content, "40");
        type(R.id.activity_yingyong_mt_energy_use_edt_height_content, "175");
        type(R.id.activity_yingyong_mt_energy_use_edt_weight_content, "70");
        pick(R.id.activity_yingyong_mt_energy_use_tv_disease_content, 0);
        count();
        assertEquals("请选择基础药物", toast());
        assertEquals("", text(R.id.activity_yingyong_mt_energy_use_tv_result));

        // male: (66 + 13.7 × 70 + 5 × 175 − 6.8 × 40) × (1.0 + 0.29) = 1628 × 1.29 = 2100.12
        pick(R.id.activity_yingyong_mt_energy_use_tv_drug_content, 0);
        assertEquals("肾上腺素", text(R.id.activity_yingyong_mt_energy_use_tv_drug_content));
        count();
        // 2100.12 is shown with one decimal; the sex switch below recounts with the same disease
        // and drug.
        assertEquals("2100.1kCal/d", text(R.id.activity_yingyong_mt_energy_use_tv_result));
        // female: (655 + 9.6 × 70 + 1.8 × 175 − 4.7 × 40) × 1.29 = 1454 × 1.29 = 1875.66
        check(R.id.activity_yingyong_mt_energy_use_sex_female);
        count();
        assertEquals("1875.7kCal/d", text(R.id.activity_yingyong_mt_energy_use_tv_result));
    }

    /**
     * Carboplatin dose asks for creatinine, then AUC; AUC row 0 gives 5 and row 1 gives 6, as the
     * worked sums show.
     */
    @Test
    public void carboplatinDoseByCalvert() {
        open(7, MtCarboplatinDoseActivity.class);
        type(R.id.activity_yingyong_mt_kabojiliang_edt_age_content, "60");
        type(R.id.activity_yingyong_mt_kabojiliang_edt_weight_content, "70");
        count();
        assertEquals("请输入血肌酐", toast());
        type(R.id.activity_yingyong_mt_kabojiliang_edt_blood_content, "80");
        count();
        assertEquals("请选择AUC", toast());
        // male: ((140 − 60) × 70 × 1.23 ÷ 80 + 25) × 5 = (86.1 + 25) × 5 = 555.5
        pick(R.id.activity_yingyong_mt_kabojiliang_tv_auc_content, 0);
        count();
        // Two decimals, so 555.5 shows as 555.50.
        assertEquals("555.50mg", text(R.id.activity_yingyong_mt_kabojiliang_tv_result));
        // female, AUC 6: (80 × 70 × 1.03 ÷ 80 + 25) × 6 = 97.1 × 6 = 582.6
        check(R.id.activity_yingyong_mt_kabojiliang_sex_female);
        pick(R.id.activity_yingyong_mt_kabojiliang_tv_auc_content, 1);
        count();
        assertEquals("582.60mg", text(R.id.activity_yingyong_mt_kabojiliang_tv_result));
    }

    /**
     * Insulin asks for fasting blood sugar after height and weight; the sex switch recounts with
     * the same inputs.
     */
    @Test
    public void insulinDailyDose() {
        open(8, MtInsulinDoseActivity.class);
        type(R.id.activity_yingyong_mt_yidaosu_edt_height_content, "170");
        type(R.id.activity_yingyong_mt_yidaosu_edt_weight_content, "70");
        count();
        assertEquals("请输入空腹血糖", toast());
        // male: (70 ÷ (1.7 × 14.3) − 1.7) × 2 × (10 − 5) = 1.17947 × 10 = 11.79
        type(R.id.activity_yingyong_mt_yidaosu_edt_blood_sugar_content, "10");
        count();
        assertEquals("11.79U/天", text(R.id.activity_yingyong_mt_yidaosu_tv_result));
        // female: (70 ÷ (1.7 × 13.2) − 1.7) × 10 = (3.11943 − 1.7) × 10 = 14.19
        check(R.id.activity_yingyong_mt_yidaosu_sex_female);
        count();
        assertEquals("14.19U/天", text(R.id.activity_yingyong_mt_yidaosu_tv_result));
    }

    /**
     * Hepatitis B reads five marker buttons; before any count the result shows its heading text.
     */
    @Test
    public void hepatitisBReadsTheMarkerPattern() {
        open(9, MtHepatitisBActivity.class);
        assertEquals("临床表现", text(R.id.activity_yingyong_mt_hepatitis_b_tv_result));
        count();
        assertEquals("请选择HBsAg结果", toast());
        check(R.id.activity_yingyong_mt_hepatitis_b_HBsAg_right);
        check(R.id.activity_yingyong_mt_hepatitis_b_HBsAb_negative);
        check(R.id.activity_yingyong_mt_hepatitis_b_HBeAg_right);
        count();
        // After HBsAg, HBsAb and HBeAg are set, the prompt moves to HBeAb, the first marker still
        // unset.
        assertEquals("请选择HBeAb结果", toast());
        check(R.id.activity_yingyong_mt_hepatitis_b_HBeAb_negative);
        check(R.id.activity_yingyong_mt_hepatitis_b_HBcAb_right);
        count();
        // The pattern _right, _negative, _right, _negative, _right maps to string yigan_24.
        assertEquals(screen.getString(R.string.yingyong_mt_yigan_24), text(R.id.activity_yingyong_mt_hepatitis_b_tv_result));

        // clearing forgets every marker
        click(R.id.view_yingyong_mt_content_input_iv_clear);
        assertEquals("临床表现", text(R.id.activity_yingyong_mt_hepatitis_b_tv_result));
        count();
        assertEquals("请选择HBsAg结果", toast());
        // a pattern the table doesn't list
        check(R.id.activity_yingyong_mt_hepatitis_b_HBsAg_negative);
        check(R.id.activity_yingyong_mt_hepatitis_b_HBsAb_right);
        check(R.id.activity_yingyong_mt_hepatitis_b_HBeAg_right);
        check(R.id.activity_yingyong_mt_hepatitis_b_HBeAb_right);
        check(R.id.activity_yingyong_mt_hepatitis_b_HBcAb_right);
        count();
        // yigan_25 is the text this unlisted pattern gets.
        assertEquals(screen.getString(R.string.yingyong_mt_yigan_25), text(R.id.activity_yingyong_mt_hepatitis_b_tv_result));
    }
}
