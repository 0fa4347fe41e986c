/*
 * Drives the main screen under Robolectric. Each test launches the activity through the package's
 * launch intent, then changes spinners, fields and check boxes. It checks the shown text, toasts,
 * the visibility of the results and the saved city. Spinner changes must be followed by running
 * the main looper, because their selection callbacks are posted rather than called at once.
 * Expected bases and rates belong to the four cities the spinner lists, and the saved city is kept
 * in the city_prefs shared preferences.
 */
package com.melmerix.tools.biz_salarycalculator.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.melmerix.tools.biz_salarycalculator.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SalaryCalculatorMainActivityTest {
    private SalaryCalculatorMainActivity activity;

    /**
     * Also checks that the launcher entry points to the main activity; setup() takes the activity
     * through create, start and resume before the looper is drained.
     */
    private void start() {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        assertEquals(SalaryCalculatorMainActivity.class.getName(), launch.getComponent().getClassName());
        activity = Robolectric.buildActivity(SalaryCalculatorMainActivity.class, launch).setup().get();
        idle();
    }

    /**
     * Runs the tasks now due on the main looper, such as posted Spinner selection callbacks.
     */
    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Spinner spinner(int id) {
        return activity.findViewById(id);
    }

    private void select(int spinnerId, int position) {
        spinner(spinnerId).setSelection(position);
        idle();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Sets the text without draining the looper; the tests expect the bases to follow the salary
     * at once.
     */
    private void type(int id, String value) {
        ((EditText) activity.findViewById(id)).setText(value);
    }

    private void check(int id, boolean checked) {
        ((CheckBox) activity.findViewById(id)).setChecked(checked);
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
    }

    /**
     * Reads one cell of a results table: the row is the container's child at that index, and the
     * cell is a view inside that row.
     */
    private String cell(int containerId, int row, int cellId) {
        return ((TextView) ((ViewGroup) activity.findViewById(containerId)).getChildAt(row).findViewById(cellId)).getText().toString();
    }

    private boolean resultsShown() {
        return activity.findViewById(R.id.calculator_res_container).getVisibility() == View.VISIBLE;
    }

    private String savedCity() {
        return activity.getSharedPreferences("city_prefs", Context.MODE_PRIVATE).getString("CUR_CITY_KEY", null);
    }

    @Test
    public void startShowsTitleCitiesAndFirstCityMinimums() {
        start();
        assertEquals("新个税计算器", activity.getActionBar().getTitle().toString());
        assertEquals(4, spinner(R.id.spinner_cities).getCount());
        assertEquals(0, spinner(R.id.spinner_cities).getSelectedItemPosition());
        // These are the first city's minimum bases, since no salary is typed yet.
        assertEquals("6821.0", text(R.id.et_social));
        assertEquals("2420.0", text(R.id.et_accumulation));
        assertEquals("12%", spinner(R.id.spinner_accumulation_rate).getSelectedItem().toString());
        assertFalse(resultsShown());
    }

    @Test
    public void deductionShowsItsExplanation() {
        start();
        select(R.id.spinner_spinner_zinv, 1);
        assertEquals("子女教育:1个子女接受学前或学历教育，每月扣除1000元", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void professionalShowsComingSoon() {
        start();
        click(R.id.tv_professional);
        assertEquals("专业版税法计算器，敬请期待！", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void backArrowThenBackKeyExits() {
        start();
        shadowOf(activity).clickMenuItem(android.R.id.home);
        // The back arrow goes through BaseActivity.onOptionsItemSelected to onBackPressed. The
        // first back only warns, and the following back key finishes the activity.
        assertEquals("再按一次后退键退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void choosingCityResetsFormAndSavesIt() {
        start();
        type(R.id.et_loan, "10000");
        check(R.id.cb_social, true);
        select(R.id.spinner_jiaoyu, 1);
        click(R.id.btn_calculator);
        assertTrue(resultsShown());

        // Changing city clears the salary, check box and deduction choices, loads the new city's
        // minimum bases and fund rate, hides the old results and stores the city's name.
        select(R.id.spinner_cities, 1);
        assertEquals("", text(R.id.et_loan));
        assertFalse(((CheckBox) activity.findViewById(R.id.cb_social)).isChecked());
        assertEquals(0, spinner(R.id.spinner_jiaoyu).getSelectedItemPosition());
        assertEquals("7384.0", text(R.id.et_social));
        assertEquals("2690.0", text(R.id.et_accumulation));
        assertEquals("7%", spinner(R.id.spinner_accumulation_rate).getSelectedItem().toString());
        assertFalse(resultsShown());
        assertEquals("上海", savedCity());
    }

    @Test
    public void restartRestoresSavedCityOrFallsBackToFirst() {
        start();
        select(R.id.spinner_cities, 3);
        // A second start builds a new activity that reads the saved city back.
        start();
        assertEquals(3, spinner(R.id.spinner_cities).getSelectedItemPosition());
        assertEquals("2360.0", text(R.id.et_social));

        // A name with no matching city falls back to the first city and overwrites the saved
        // value.
        activity.getSharedPreferences("city_prefs", Context.MODE_PRIVATE).edit().putString("CUR_CITY_KEY", "杭州").commit();
        start();
        assertEquals(0, spinner(R.id.spinner_cities).getSelectedItemPosition());
        assertEquals("6821.0", text(R.id.et_social));
        assertEquals("北京", savedCity());
    }

    @Test
    public void salaryMovesBasesWithinCityRange() {
        start();
        type(R.id.et_loan, "5000");
        // A salary of 5000 is below the social minimum of 6821, so that base is held at the
        // minimum and tagged. It lies within the fund range, so the fund base is the salary, with
        // no tag.
        assertEquals("6821.0", text(R.id.et_social));
        assertEquals("(下限)", text(R.id.tv_social_min_tag));
        assertEquals("5000.0", text(R.id.et_accumulation));
        assertEquals("", text(R.id.tv_accumulation_min_tag));

        type(R.id.et_loan, "40000");
        // 40000 exceeds both maximums of 35283, so both bases are capped and tagged.
        assertEquals("35283.0", text(R.id.et_social));
        assertEquals("(上限)", text(R.id.tv_social_min_tag));
        assertEquals("35283.0", text(R.id.et_accumulation));
        assertEquals("(上限)", text(R.id.tv_accumulation_min_tag));

        // A lone decimal point, as typed before the digits, counts as no salary yet.
        type(R.id.et_loan, ".");
        assertEquals("6821.0", text(R.id.et_social));
        assertEquals("(下限)", text(R.id.tv_social_min_tag));
        click(R.id.btn_calculator);
        assertEquals("税前工资(月薪)不能为空", ShadowToast.getTextOfLatestToast());
        assertFalse(resultsShown());
    }

    @Test
    public void checkedBaseKeepsCustomValueUntilUnchecked() {
        start();
        check(R.id.cb_social, true);
        assertTrue(activity.findViewById(R.id.et_social).isEnabled());
        type(R.id.et_social, "9000");
        type(R.id.et_loan, "20000");
        // A checked base keeps the typed text as it is, while the unchecked fund base follows the
        // salary and is shown as a float.
        assertEquals("9000", text(R.id.et_social));
        assertEquals("20000.0", text(R.id.et_accumulation));

        check(R.id.cb_social, false);
        assertFalse(activity.findViewById(R.id.et_social).isEnabled());
        // Unchecking puts back the salary-derived base.
        assertEquals("20000.0", text(R.id.et_social));

        // A custom base that holds only a decimal point counts as empty, like a cleared field.
        check(R.id.cb_accumulation, true);
        type(R.id.et_accumulation, ".");
        click(R.id.btn_calculator);
        assertTrue(resultsShown());
        // Row 6 is the housing fund: a base of 0 at 12% gives 0.00.
        assertEquals("0.00(12.0)", cell(R.id.social_container, 6, R.id.personal_value));
    }

    @Test
    public void calculateListsInsuranceAndMonthlyTax() {
        start();
        select(R.id.spinner_cities, 2);
        type(R.id.et_loan, "10000");
        click(R.id.btn_calculator);
        assertTrue(resultsShown());

        String[] rows = {"类别", "养老保险", "医疗保险", "失业保险", "工伤保险", "生育保险", "住房公积金", "补充公积金", "共计支出"};
        // Nine rows: a header, five insurances, the basic and extra fund, and the total.
        assertEquals(rows.length, ((ViewGroup) activity.findViewById(R.id.social_container)).getChildCount());
        for (int i = 0; i < rows.length; i++) {
            assertEquals(rows[i], cell(R.id.social_container, i, R.id.title));
        }
        // Pension is 8% of the 10000 base, shown with its rate.
        assertEquals("800.00(8.0)", cell(R.id.social_container, 1, R.id.personal_value));
        assertEquals("2220.00", cell(R.id.social_container, 8, R.id.personal_value));

        // A header, twelve months and a total row.
        assertEquals(14, ((ViewGroup) activity.findViewById(R.id.monthContainer)).getChildCount());
        assertEquals("月份", cell(R.id.monthContainer, 0, R.id.month_head));
        assertEquals("1月", cell(R.id.monthContainer, 1, R.id.month));
        // 10000 less 2220 and 5000 leaves 2780 taxable a month. Month 12 is 33360*0.03 less
        // 30580*0.03 = 83.40, and 10000-2220-83.40 = 7696.60.
        assertEquals("83.40", cell(R.id.monthContainer, 12, R.id.tax));
        assertEquals("7696.60", cell(R.id.monthContainer, 12, R.id.salary));
        assertEquals("累计", cell(R.id.monthContainer, 13, R.id.month));
        // The year total is 33360*0.03 = 1000.80.
        assertEquals("1000.80", cell(R.id.monthContainer, 13, R.id.tax));

        // 1000 for one child, 5% more fund on 10000: monthly taxable 10000 - 2720 - 5000 - 1000.
        select(R.id.spinner_spinner_zinv, 1);
        select(R.id.spinner_more_accumulation_rate, 5);
        click(R.id.btn_calculator);
        // The extra 5% on 10000 adds 500 to 2220.
        assertEquals("2720.00", cell(R.id.social_container, 8, R.id.personal_value));
        // 1280*0.03 = 38.40 a month; over twelve months, 15360*0.03 = 460.80.
        assertEquals("38.40", cell(R.id.monthContainer, 1, R.id.tax));
        assertEquals("460.80", cell(R.id.monthContainer, 13, R.id.tax));
    }

    @Test
    public void emptySalaryShowsNoResults() {
        start();
        click(R.id.btn_calculator);
        // Calculating with no salary only shows a toast.
        assertEquals("税前工资(月薪)不能为空", ShadowToast.getTextOfLatestToast());
        assertFalse(resultsShown());
    }
}
