/*
 * Drives the calculator screens through their keypad, tabs, dialogs and date pickers under
 * Robolectric and checks the displayed amounts, then checks the formatting and rounding helpers
 * directly. The keypad helper clicks grid positions, so typed characters go to the screen's
 * current field, and a touch on another field is sent before typing into it. The default time zone
 * is switched to UTC for each test, so day arithmetic matches the dates the screens show.
 */
package com.brametix.mbank.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.brametix.mbank.R;
import com.brametix.mbank.utils.CalculatorUtil;
import com.brametix.mbank.utils.DigitalUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class CalculatorScreensTest {

    private final TimeZone zone = TimeZone.getDefault();

    @Before
    public void noDaylightSaving() {
        // UTC has no daylight saving, so every day is exactly 86400000 ms long and daysFromToday
        // agrees with calendar days.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
    }

    @After
    public void restoreZone() {
        TimeZone.setDefault(zone);
    }

    private static <T extends Activity> T open(Class<T> screen) {
        return Robolectric.buildActivity(screen).setup().get();
    }

    /** Presses keypad keys; '<' is the delete key. */
    private static void type(Activity a, String keys) {
        GridView num = (GridView) a.findViewById(R.id.num);
        for (char k : keys.toCharArray()) {
            // The keypad grid holds 1 to 9 at positions 0 to 8, then '.', '0' and delete at 9, 10
            // and 11. '7' maps to 6 and '<' to 11.
            int pos = k == '.' ? 9 : k == '0' ? 10 : k == '<' ? 11 : k - '1';
            num.performItemClick(null, pos, pos);
        }
    }

    private static void touch(Activity a, int id) {
        // Sends a single DOWN event at the origin. The tests send it before typing into a field
        // other than the first one, as with the loan years.
        a.findViewById(id).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
    }

    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static void pickDate(int year, int month, int day) {
        // Assumes the latest dialog is the picker that the click just opened.
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Month is zero-based, so 0 is January.
        picker.updateDate(year, month, day);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the date callback and the recalculation queued on the main looper.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String daysFromToday(int days) {
        // days times 86400000L is long arithmetic, so large offsets do not overflow int.
        // Formatting uses the default zone, which is UTC here.
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() + days * 86400000L));
    }

    @Test
    public void menuRowsOpenTheirScreensAndBackCloses() {
        CalculatorActivity a = open(CalculatorActivity.class);
        // Rows and screens are paired by index, so the two arrays must stay in the same order.
        int[] rows = {R.id.fragment_calculator_rlayout_lczq, R.id.fragment_calculator_rlayout_zczq,
                R.id.fragment_calculator_rlayout_tzck, R.id.fragment_calculator_rlayout_hqcx,
                R.id.fragment_calculator_rlayout_grdk, R.id.fragment_calculator_rlayout_zfgjj};
        Class<?>[] screens = {SaveScatteredActivity.class, SaveWholeActivity.class, CallDepositActivity.class,
                CurrentDepositActivity.class, PersonalLoansActivity.class, ProvidentFundActivity.class};
        for (int i = 0; i < rows.length; i++) {
            click(a, rows[i]);
            assertEquals(screens[i].getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        }
        // The top bar's left button finishes the menu.
        click(a, R.id.topBarLeft);
        assertTrue(a.isFinishing());
    }

    @Test
    public void saveScatteredTotalsTabsAndReset() {
        SaveScatteredActivity a = open(SaveScatteredActivity.class);
        touch(a, R.id.etStoreMoney);
        type(a, "1000");
        // The amount field shows thousands separators without decimals, while the totals keep two
        // decimals.
        assertEquals("1,000", text(a, R.id.etStoreMoney));
        // One deposit is made each month: 1,000 times 12 months is 12,000.00 here, and 60 months
        // give 60,000.00 on the five-year tab.
        assertEquals("12,000.00", text(a, R.id.tvTotalMoney));
        assertEquals("12,122.85", text(a, R.id.tvFullMoney));
        click(a, R.id.tvYearThree);
        assertEquals("2.1700", text(a, R.id.etYearRate));
        assertEquals("37,204.35", text(a, R.id.tvFullMoney));
        click(a, R.id.tvYearFive);
        assertEquals("3.3000", text(a, R.id.etYearRate));
        assertEquals("60,000.00", text(a, R.id.tvTotalMoney));
        assertEquals("65,032.50", text(a, R.id.tvFullMoney));
        // Reset restores the one-year rate 1.8900 and sets the amount to "0".
        click(a, R.id.topBarRight);
        assertEquals("1.8900", text(a, R.id.etYearRate));
        assertEquals("0", text(a, R.id.etStoreMoney));
        assertEquals("0.00", text(a, R.id.tvFullMoney));
    }

    @Test
    public void saveWholeTermDialogAndEmptyAmount() {
        SaveWholeActivity a = open(SaveWholeActivity.class);
        type(a, "10000");
        assertEquals("10,050.63", text(a, R.id.tvFullMoney));
        // Picking a term in the dialog closes it and updates the term label, the rate and the
        // maturity amount.
        click(a, R.id.lLayoutSaveType);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.save1_5ZhengBtn).performClick();
        assertFalse(dialog.isShowing());
        assertEquals("三年", text(a, R.id.tvStoreType));
        assertEquals("4.2000", text(a, R.id.etYearRate));
        // 11,260.00 matches 10,000 × 4.2% × 3 = 1,260 of interest on top of the principal.
        assertEquals("11,260.00", text(a, R.id.tvFullMoney));
        // Five deletes clear the five digits, because the commas are not keys, and an empty amount
        // gives "0.00".
        type(a, "<<<<<");
        assertEquals("", text(a, R.id.etStoreMoney));
        assertEquals("0.00", text(a, R.id.tvFullMoney));
    }

    @Test
    public void callDepositTabsAndNoticePeriod() {
        CallDepositActivity a = open(CallDepositActivity.class);
        type(a, "10000");
        assertEquals("10,000.33", text(a, R.id.tvMoneySum));
        // The seven-day tab sets its rate and fills in today as the deposit date and seven days
        // later as the extract date.
        click(a, R.id.tvTypeSevenday);
        assertEquals("2.0250", text(a, R.id.etDepositRate));
        assertEquals(daysFromToday(0), text(a, R.id.etDepositDate));
        assertEquals(daysFromToday(7), text(a, R.id.etExtractDate));
        assertEquals("10,003.94", text(a, R.id.tvMoneySum));
        // Clears earlier toasts, so the latest toast comes from the dates picked below.
        ShadowToast.reset();
        click(a, R.id.etDepositDate);
        pickDate(2024, 0, 1);
        click(a, R.id.etExtractDate);
        // The picked dates are only three days apart, so a toast warns that seven days are needed
        // and no interest is added.
        pickDate(2024, 0, 4);
        // The extract field keeps a trailing space after the picked date.
        assertEquals("2024-01-04 ", text(a, R.id.etExtractDate));
        assertEquals("10,000.00", text(a, R.id.tvMoneySum));
        assertEquals("初始存入日期须在提取日期前7天或7天以上", ShadowToast.getTextOfLatestToast());
        click(a, R.id.tvTypeOneday);
        assertEquals("1.2000", text(a, R.id.etDepositRate));
        // The one-day tab moves the extract date to tomorrow.
        assertEquals(daysFromToday(1), text(a, R.id.etExtractDate));
        assertEquals("10,000.33", text(a, R.id.tvMoneySum));
    }

    @Test
    public void currentDepositFollowsPickedDates() {
        CurrentDepositActivity a = open(CurrentDepositActivity.class);
        type(a, "10000");
        assertEquals("10,000.15", text(a, R.id.tvMoneySum));
        click(a, R.id.etDepositDate);
        pickDate(2024, 0, 1);
        click(a, R.id.etExtractDate);
        pickDate(2024, 0, 13);
        // Twelve days between the picked dates raise the interest from the default 0.15 to 1.75.
        assertEquals("10,001.75", text(a, R.id.tvMoneySum));
    }

    @Test
    public void personalLoansBothMethodsBadRateAndDetail() {
        PersonalLoansActivity a = open(PersonalLoansActivity.class);
        // Asking for the detail before any amount is entered only shows a toast.
        click(a, R.id.topBarDetail);
        assertEquals("请输入贷款金额！", ShadowToast.getTextOfLatestToast());
        type(a, "100000");
        touch(a, R.id.etLoanYears);
        type(a, "1");
        // The principal is 100,000 over one year, so the total and the interest differ by exactly
        // the principal.
        assertEquals("102,728.98", text(a, R.id.tvRepayMoney));
        assertEquals("2,728.98", text(a, R.id.tvRepayInterest));

        click(a, R.id.topBarDetail);
        Intent detail = shadowOf(a).getNextStartedActivity();
        LoansDetailActivity d = Robolectric.buildActivity(LoansDetailActivity.class, detail).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = (ListView) d.findViewById(R.id.financeListView);
        // The first row shows "期次" in its index column, leaving twelve monthly rows for one year.
        assertEquals(13, list.getAdapter().getCount());
        // Item 1 holds the equal monthly payment: 102,728.98 / 12 = 8,560.75.
        assertEquals("8,560.75", ((Map<?, ?>) list.getAdapter().getItem(1)).get("strCHBenXi"));
        assertEquals("期次", ((TextView) list.getChildAt(0).findViewById(R.id.repayment_list_indextxt)).getText().toString());

        // Equal-principal repayment gives less interest: 2,708.33 against 2,728.98.
        click(a, R.id.btnAvgCapital);
        assertEquals("102,708.33", text(a, R.id.tvRepayMoney));
        assertEquals("2,708.33", text(a, R.id.tvRepayInterest));
        ((EditText) a.findViewById(R.id.etLoanRate)).setText("101");
        // A rate of 101 is rejected with a toast, and the previous result stays.
        assertEquals("年利率请设置在合理范围内！", ShadowToast.getTextOfLatestToast());
        assertEquals("102,708.33", text(a, R.id.tvRepayMoney));

        ((EditText) a.findViewById(R.id.etLoanRate)).setText("5");
        // ".5" goes to the loan years field touched earlier, which gives 1.5 years. The detail
        // list then has 19 rows, six more than for one year.
        type(a, ".5");
        click(a, R.id.topBarDetail);
        d = Robolectric.buildActivity(LoansDetailActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(19, ((ListView) d.findViewById(R.id.financeListView)).getAdapter().getCount());
    }

    @Test
    public void providentFundHoldsWageWithinCityBounds() {
        ProvidentFundActivity a = open(ProvidentFundActivity.class);
        // A wage of 5,000 gives 450.00 and 300.00, which are nine and six percent.
        type(a, "5000");
        assertEquals("450.00", text(a, R.id.txt_dw_jc));
        assertEquals("300.00", text(a, R.id.txt_gr_jc));
        touch(a, R.id.txt_gr_pjgz);
        type(a, "4000");
        // Typing 4,000 as the average wage gives a total of 1,000.00, which is more than 15% of
        // 4,000.
        assertEquals("1,000.00", text(a, R.id.txt_sum_jc));
        type(a, "0");
        // The field accepts 40,000, but the contributions equal 9% and 6% of 25,000, so the amount
        // used is held below what was typed.
        assertEquals("40,000", text(a, R.id.txt_gr_pjgz));
        assertEquals("2,250.00", text(a, R.id.txt_dw_jc));
        assertEquals("1,500.00", text(a, R.id.txt_gr_jc));
        assertEquals("3,750.00", text(a, R.id.txt_sum_jc));
    }

    @Test
    public void formattingRoundingAndZeroRateRules() {
        EditText et = new EditText(RuntimeEnvironment.getApplication());
        // The input has leading zeros, nine integer digits, a second dot and three decimals.
        et.setText("00123456789.9.87");
        CalculatorUtil.formatMoneyEditText(et, 8);
        // Applied twice to check that a second pass leaves formatted text unchanged.
        CalculatorUtil.formatMoneyEditText(et, 8);
        // The integer part is cut to 8 digits and the extra dot dropped. The decimals ".987" are
        // cut to ".98" without rounding.
        assertEquals("12,345,678.98", et.getText().toString());
        // The cursor ends after the last of the 13 characters.
        assertEquals(13, et.getSelectionStart());
        et.setText(".5");
        CalculatorUtil.formatMoneyEditText(et, 8);
        // A leading dot gets a zero in front of it.
        assertEquals("0.5", et.getText().toString());
        et.setText("1.234567.8");
        CalculatorUtil.formatRateEditText(et);
        CalculatorUtil.formatRateEditText(et);
        // Rates keep four decimals and drop everything after the second dot.
        assertEquals("1.2345", et.getText().toString());
        assertEquals("1,234,567.00", CalculatorUtil.moneyCommaEdit("1234567.00"));
        assertEquals("12.00", DigitalUtils.RoundOf("12", 2));
        assertEquals("2.68", DigitalUtils.RoundOf(2.675, 2, true));
        // String.valueOf gives "1.0E7", which BigDecimal parses and toPlainString writes without
        // an exponent.
        assertEquals("10000000.00", DigitalUtils.RoundOf(1.0E7, 2, true));

        PersonalLoansActivity a = open(PersonalLoansActivity.class);
        ((EditText) a.findViewById(R.id.etLoanRate)).setText("0");
        type(a, "12000");
        touch(a, R.id.etLoanYears);
        type(a, "1");
        // With a zero rate the total is the principal alone and the interest is 0.00.
        assertEquals("12,000.00", text(a, R.id.tvRepayMoney));
        assertEquals("0.00", text(a, R.id.tvRepayInterest));
    }
}
