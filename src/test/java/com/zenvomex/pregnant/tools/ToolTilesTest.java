/*
 * Tests each Tools calculator in Robolectric and checks the result it shows. Most tests reach the
 * calculator from the Tools grid through openTile: it clicks the tile whose title matches, then
 * follow resolves the started intent to an activity class and builds it. Edge cases build the
 * calculator activity directly. Inputs go in through type (EditText) and check (RadioGroup child),
 * a submit click runs the calculation, and results are compared as the exact strings on screen,
 * Chinese labels included. Calendar cells are checked for both day number and background color
 * through assertDay.
 */
package com.zenvomex.pregnant.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.dratatec.pregnant.fortyweeks.R;
import com.zenvomex.pregnant.ToolsActivity;
import com.zenvomex.pregnant.app.PregnantApp;
import com.zenvomex.pregnant.data.User;
import com.zenvomex.pregnant.data.NormalMenuItem;

import java.util.Date;
import java.util.GregorianCalendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Each Tools tile from its tap on the Tools screen to the result it shows, and the rules behind
 * the results.
 */
@RunWith(RobolectricTestRunner.class)
public class ToolTilesTest {

    @Test
    public void ovulationTileMarksTheCycleOverTheMonthAndTheNext() throws Exception {
        Activity input = openTile(R.string.tool_ovulating);
        input.findViewById(R.id.emmenia_date_btn).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months are zero-based, so 11 makes the period start 2023-12-31.
        picker.updateDate(2023, 11, 31);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets the date-set callback run before the cycle length is picked.
        shadowOf(Looper.getMainLooper()).idle();
        input.findViewById(R.id.emmenia_period_btn).performClick();
        AlertDialog periods = ShadowAlertDialog.getLatestAlertDialog();
        // Item 4 of the period list gives the 28-day cycle that the title then shows.
        shadowOf(periods).clickOnItem(4);
        assertEquals("月经周期：28天", text(input, R.id.emmenia_period_title));
        input.findViewById(R.id.emmenia_start_btn).performClick();
        // The start button starts the result screen, which follow builds from the started intent.
        Activity result = follow(shadowOf(input).getNextStartedActivity());

        assertEquals("2023年12月", text(result, R.id.selmonth));
        assertEquals("2024年1月", text(result, R.id.nextmonth));
        // December 2023 starts on a Friday: the 1st, two days before the period, is safe.
        assertDay(result, R.id.day05, "1", R.color.blue_normal);
        // In these tests a cell id reads as month (0 for the chosen month, 1 for the next), week
        // row, and weekday column from Sunday. December 31 is row 5, column 0, and it is the
        // period start, so it is red.
        assertDay(result, R.id.day50, "31", R.color.red_normal);
        // January 2024 starts on a Monday: days 0-4 of the cycle are period, 5-8 safe, 9-18 ovulating.
        assertDay(result, R.id.day101, "1", R.color.red_normal);
        assertDay(result, R.id.day111, "8", R.color.blue_normal);
        // Day 9 of the cycle is January 9, the first ovulating day.
        assertDay(result, R.id.day112, "9", R.color.yellow_normal);
        assertDay(result, R.id.day124, "18", R.color.yellow_normal);
        assertDay(result, R.id.day125, "19", R.color.blue_normal);
        // January 28 is day 28, the start of the next cycle, so January 31 is day 3 of a new
        // period and red again.
        assertDay(result, R.id.day143, "31", R.color.red_normal);
    }

    @Test
    public void ovulationCalendarEndsEachMonthOnItsLastDay() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ToolOvulatingResultActivity.class);
        intent.putExtra("period", 40);
        intent.putExtra("year", 2024);
        // Here month is 1-based: 2 with date 29 puts the period start on February 29, as the red
        // cell shows.
        intent.putExtra("month", 2);
        intent.putExtra("date", 29);
        Activity result = Robolectric.buildActivity(ToolOvulatingResultActivity.class, intent).setup().get();

        // 2024-02-29 is a Thursday; the cell after it stays empty.
        assertDay(result, R.id.day44, "29", R.color.red_normal);
        // The Friday cell after February 29 is blank rather than showing a day from March.
        assertEquals("", text(result, R.id.day45));
        // 28 days before the start lie in the safe days of a 40-day cycle.
        assertDay(result, R.id.day04, "1", R.color.blue_normal);
        // March 2024 starts on a Friday and ends on a Sunday, 31 days after the start.
        assertDay(result, R.id.day105, "1", R.color.red_normal);
        // March 31 is day 31 of the 40-day cycle, outside the period, so its cell is blue.
        assertDay(result, R.id.day150, "31", R.color.blue_normal);
        // March 31 falls on a Sunday in the sixth row, and the Monday cell after it is blank.
        assertEquals("", text(result, R.id.day151));
    }

    @Test
    public void weightTileShowsStandardWeightObesityBmiAndIdealWeight() throws Exception {
        Activity screen = openTile(R.string.tool_weight);
        type(screen, R.id.height_edit, "160");
        type(screen, R.id.weight_edit, "60");
        screen.findViewById(R.id.weight_start_btn).performClick();

        assertEquals("标准体重：53.8千克", text(screen, R.id.standard_weight_title));
        assertEquals("肥胖度：11.6%", text(screen, R.id.weight_obesity_title));
        // BMI is 60 / 1.6² = 23.44, shown to one decimal as 23.4.
        assertEquals("BMI：23.4", text(screen, R.id.obesity_bmi_title));
        assertEquals("理想体重：69.8千克", text(screen, R.id.ideal_weight_title));
    }

    @Test
    public void weightRefusesAnEmptyField() {
        // Built directly. Only the height is filled in and the weight stays empty.
        Activity screen = Robolectric.buildActivity(ToolWeightActivity.class).setup().get();
        type(screen, R.id.height_edit, "160");
        screen.findViewById(R.id.weight_start_btn).performClick();

        assertEquals("请输入正确的身高和体重", ShadowToast.getTextOfLatestToast());
        // The BMI label keeps no number, so nothing was computed.
        assertEquals("BMI：", text(screen, R.id.obesity_bmi_title));
    }

    /**
     * Each calculator gets a lone "." and must come back from the click. The weight screen toasts
     * and shows no BMI, the height screen leaves its result empty, and the baby-weight screen
     * toasts and shows 0.
     */
    @Test
    public void aLoneDecimalPointIsRefusedWithoutClosingTheCalculators() {
        Activity weight = Robolectric.buildActivity(ToolWeightActivity.class).setup().get();
        type(weight, R.id.height_edit, "160");
        type(weight, R.id.weight_edit, ".");
        weight.findViewById(R.id.weight_start_btn).performClick();
        assertEquals("请输入正确的身高和体重", ShadowToast.getTextOfLatestToast());
        assertEquals("BMI：", text(weight, R.id.obesity_bmi_title));

        Activity height = Robolectric.buildActivity(ToolPredictHeightActivity.class).setup().get();
        type(height, R.id.father_height_edit, ".");
        type(height, R.id.mother_height_edit, "160");
        height.findViewById(R.id.submit).performClick();
        assertEquals("", text(height, R.id.predict_height));

        Activity babyWeight = Robolectric.buildActivity(ToolPredictBabyWeightActivity.class).setup().get();
        type(babyWeight, R.id.BPD_edit, ".");
        babyWeight.findViewById(R.id.submit).performClick();
        assertEquals("请输入正确的数值", ShadowToast.getTextOfLatestToast());
        assertEquals("0", text(babyWeight, R.id.predict_baby_weight));
    }

    @Test
    public void heightTilePredictsABoysHeight() throws Exception {
        Activity screen = openTile(R.string.tool_predict_height);
        type(screen, R.id.father_height_edit, "175");
        type(screen, R.id.mother_height_edit, "160");
        screen.findViewById(R.id.submit).performClick();

        // The shown value equals (175 + 160) × 1.08 / 2 = 180.9.
        assertEquals("180.9", text(screen, R.id.predict_height));
    }

    @Test
    public void heightUsesTheGirlsFormulaAndCountsEmptyFieldsAsZero() {
        Activity screen = Robolectric.buildActivity(ToolPredictHeightActivity.class).setup().get();
        screen.findViewById(R.id.submit).performClick();
        // With both fields empty the inputs count as 0, and the boy result shows 0.0.
        assertEquals("0.0", text(screen, R.id.predict_height));

        screen.findViewById(R.id.gender_girl).performClick();
        type(screen, R.id.father_height_edit, "175");
        type(screen, R.id.mother_height_edit, "160");
        screen.findViewById(R.id.submit).performClick();
        // The girl result here equals (175 × 0.923 + 160) / 2 = 160.7625, so only its leading
        // digits are compared.
        assertTrue(text(screen, R.id.predict_height).startsWith("160.76"));
    }

    @Test
    public void babyWeightTileAveragesTheBScanEstimates() throws Exception {
        Activity screen = openTile(R.string.tool_baby_weight);
        type(screen, R.id.BPD_edit, "90");
        type(screen, R.id.AC_edit, "300");
        type(screen, R.id.FL_edit, "70");
        screen.findViewById(R.id.submit).performClick();

        // The BPD field is in millimetres. 90 gives 900 × 9 − 5200 = 2900 g by the BPD rule, and
        // the screen shows the average of the three estimates, 2756.
        assertEquals("2756", text(screen, R.id.predict_baby_weight));
    }

    @Test
    public void babyWeightKeepsOnlyInRangeEstimatesAbove300Grams() {
        Activity screen = Robolectric.buildActivity(ToolPredictBabyWeightActivity.class).setup().get();
        // 11 cm is the top of the BPD range: 900 * 11 - 5200.
        type(screen, R.id.BPD_edit, "110");
        screen.findViewById(R.id.submit).performClick();
        assertEquals("4700", text(screen, R.id.predict_baby_weight));

        type(screen, R.id.BPD_edit, "111");
        screen.findViewById(R.id.submit).performClick();
        // 111 mm is 11.1 cm, past the top of the BPD range, so nothing is averaged and a toast is
        // raised.
        assertEquals("0", text(screen, R.id.predict_baby_weight));
        assertEquals("请输入正确的数值", ShadowToast.getTextOfLatestToast());

        // 6 cm gives 200 g, under the 300 g floor.
        type(screen, R.id.BPD_edit, "60");
        screen.findViewById(R.id.submit).performClick();
        // No toast is checked here, because the toast from the previous submit would still be the
        // latest.
        assertEquals("0", text(screen, R.id.predict_baby_weight));
    }

    @Test
    public void bloodTypeTileListsTheChildsPossibleGroups() throws Exception {
        Activity screen = openTile(R.string.tool_bloodtype);
        // Father index 0 and mother index 1 give all four groups.
        check(screen, R.id.father_group, 0);
        check(screen, R.id.mother_group, 1);
        screen.findViewById(R.id.submit).performClick();

        assertEquals("宝宝可能的血型：A、B、AB、O", text(screen, R.id.blood_type_result));
    }

    @Test
    public void bloodTypeFollowsTheParentsGenes() {
        Activity screen = Robolectric.buildActivity(ToolBloodTypeActivity.class).setup().get();
        // Only the father is chosen, so the submit is refused. The group selections persist, so
        // each later step changes one parent only.
        check(screen, R.id.father_group, 3);
        screen.findViewById(R.id.submit).performClick();
        assertEquals("请选择爸爸和妈妈的血型", ShadowToast.getTextOfLatestToast());

        check(screen, R.id.mother_group, 3);
        screen.findViewById(R.id.submit).performClick();
        // Index 3 is O, since O with O gives only O.
        assertEquals("宝宝可能的血型：O", text(screen, R.id.blood_type_result));

        check(screen, R.id.father_group, 2);
        screen.findViewById(R.id.submit).performClick();
        assertEquals("宝宝可能的血型：A、B", text(screen, R.id.blood_type_result));

        check(screen, R.id.mother_group, 2);
        screen.findViewById(R.id.submit).performClick();
        // Index 2 is AB: AB with O gives A and B, and AB with AB gives A, B and AB.
        assertEquals("宝宝可能的血型：A、B、AB", text(screen, R.id.blood_type_result));
    }

    @Test
    public void genderTileLooksUpTheChart() throws Exception {
        Activity screen = openTile(R.string.tool_predict_gender);
        type(screen, R.id.mother_age_edit, "29");
        type(screen, R.id.conceive_month_edit, "5");
        screen.findViewById(R.id.submit).performClick();

        assertEquals("清宫表预测：男宝宝", text(screen, R.id.predict_gender));
    }

    @Test
    public void genderChartCoversAges18To45AndMonths1To12Only() {
        Activity screen = Robolectric.buildActivity(ToolPredictGenderActivity.class).setup().get();
        type(screen, R.id.mother_age_edit, "18");
        type(screen, R.id.conceive_month_edit, "1");
        screen.findViewById(R.id.submit).performClick();
        assertEquals("清宫表预测：女宝宝", text(screen, R.id.predict_gender));

        type(screen, R.id.mother_age_edit, "45");
        type(screen, R.id.conceive_month_edit, "12");
        screen.findViewById(R.id.submit).performClick();
        assertEquals("清宫表预测：男宝宝", text(screen, R.id.predict_gender));

        // Ages 46 and 17, months 13 and 0, and an empty age are each refused with the same toast.
        String[][] refused = {{"46", "1"}, {"17", "1"}, {"30", "13"}, {"30", "0"}, {"", "3"}};
        for (String[] input : refused) {
            // Resets the toasts so that each assertion sees the toast from this input, not the one
            // before it.
            ShadowToast.reset();
            type(screen, R.id.mother_age_edit, input[0]);
            type(screen, R.id.conceive_month_edit, input[1]);
            screen.findViewById(R.id.submit).performClick();
            assertEquals("请输入18至45岁的虚岁和1至12月的受孕月份", ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void constellationTileShowsTheSignOfTheDueDate() throws Exception {
        SystemClock.setCurrentTimeMillis(new Date().getTime());
        User user = PregnantApp.getUser_2();
        user.status = 1;
        // The Calendar month 6 is July. July 4, 2024 plus 280 days is April 10, 2025, the due date
        // below, which lies in Aries.
        user.setMmeniaTime(new GregorianCalendar(2024, 6, 4, 12, 0).getTimeInMillis());
        Activity screen = openTile(R.string.tool_constellation);

        assertEquals("预产期：2025年4月10日", text(screen, R.id.constellation_date));
        assertEquals("白羊座(3.21-4.19)", text(screen, R.id.constellation_title));
        assertTrue(text(screen, R.id.constellation_info).startsWith("属性：火象星座\n主管星：火星\n"));
    }

    @Test
    public void constellationInBabyModeTakesTheBirthdayAndSpansTheNewYear() {
        User user = PregnantApp.getUser_2();
        // Status 2 makes the screen take the baby's birthday, while status 1 above took the due
        // date.
        user.status = 2;
        user.setBabyBirthday(new GregorianCalendar(2025, 0, 19, 12, 0).getTimeInMillis());
        Activity screen = Robolectric.buildActivity(ToolConstellationActivity.class).setup().get();

        assertEquals("宝宝生日：2025年1月19日", text(screen, R.id.constellation_date));
        // January 19 is the last day of Capricorn, whose range runs across the new year.
        assertEquals("摩羯座(12.22-1.19)", text(screen, R.id.constellation_title));
    }

    @Test
    public void bChaoTileListsTheStandardValuesByWeek() throws Exception {
        Activity screen = openTile(R.string.top_title_bchao_value);
        ListView list = (ListView) screen.findViewById(R.id.bchao_list);

        // Fourteen rows. Each row is one string with full-width spaces between the week and its
        // three values.
        assertEquals(14, list.getAdapter().getCount());
        assertEquals("24周　6.05±0.50　18.74±2.23　4.36±0.51", list.getAdapter().getItem(4));
    }

    /**
     * Taps the tile with this title on the Tools screen and opens the screen its action starts.
     */
    private static Activity openTile(int titleId) throws Exception {
        // Every grid item is compared, and each one whose title matches is clicked, with its
        // position also passed as the row id.
        ToolsActivity tools = Robolectric.buildActivity(ToolsActivity.class, ToolsActivity.createIntent()).setup().get();
        GridView grid = (GridView) tools.findViewById(R.id.gridview);
        for (int i = 0; i < grid.getCount(); i++) {
            if (((NormalMenuItem) grid.getItemAtPosition(i)).getTitle().equals(tools.getString(titleId))) {
                grid.performItemClick(null, i, i);
            }
        }
        // If no title matched, nothing was started and follow fails on a null intent.
        return follow(shadowOf(tools).getNextStartedActivity());
    }

    private static Activity follow(Intent intent) throws Exception {
        // resolveActivity returns null when no activity matches the intent, and the next line then
        // throws NullPointerException.
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
        // asSubclass throws ClassCastException if the resolved class is not an Activity.
        Class<? extends Activity> cls = Class.forName(info.activityInfo.name).asSubclass(Activity.class);
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    private static void type(Activity screen, int id, String value) {
        ((EditText) screen.findViewById(id)).setText(value);
    }

    private static void check(Activity screen, int groupId, int index) {
        ((RadioGroup) screen.findViewById(groupId)).getChildAt(index).performClick();
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static void assertDay(Activity screen, int id, String day, int colorId) {
        // Both the day text and the background color must match.
        TextView cell = (TextView) screen.findViewById(id);
        assertEquals(day, cell.getText().toString());
        // The background must be a ColorDrawable, and its color is compared with the resource
        // color.
        assertEquals(screen.getResources().getColor(colorId), ((ColorDrawable) cell.getBackground()).getColor());
    }
}
