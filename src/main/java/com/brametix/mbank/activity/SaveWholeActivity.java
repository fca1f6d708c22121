/*
 * Computes the maturity amount of a lump-sum time deposit from the principal, an annual rate in
 * percent and a term in months, and shows it with two decimals. Text watchers on the amount and
 * rate fields recalculate on every edit. The term picker and reset change saveMonth first and then
 * rewrite the rate text, so the watcher's recalculation already uses the new term. An on-screen
 * number grid types into whichever of the two fields was last touched. The chosen start date is
 * only displayed and never enters the calculation.
 */
package com.brametix.mbank.activity;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.brametix.mbank.R;
import com.brametix.mbank.adapter.NumAdapter;
import com.brametix.mbank.base.BaseCalculatorActivity;
import com.brametix.mbank.utils.CalculatorUtil;
import com.brametix.mbank.utils.DigitalUtils;

import java.util.Calendar;

public class SaveWholeActivity extends BaseCalculatorActivity {

	private LinearLayout lLayoutStoreDate, lLayoutSaveType;
	private TextView tvStoreDate, tvStoreType;
	private EditText etStoreMoney, etYearRate;
	private TextView tvFullMoney;
	private String rateOneYear;
	private String rateTwoYear;
	private String rateThreeYear;
	private String rateFiveYear;
	private String rateThreeMonth;
	private String rateSixMonth;
	/**
	 * Term in months used by cal; the default of 3 matches the default rate text set in initView
	 * and reset.
	 */
	private int saveMonth = 3;
	private int year;
	/**
	 * Holds Calendar's 0-based month, the same form DatePickerDialog takes and returns;
	 * updateDisplay adds 1 only for display.
	 */
	private int month;
	private int day;
	private AlertDialog alertDialog = null;

	/**
	 * The only id createDialog knows; for any other id it returns null.
	 */
	static final int DATE_DIALOG_ID = 0;

	@Override
	public int getContentLayout() {
		return R.layout.calculator_m_save_whole;
	}

	@Override
	protected void initView() {
		super.initView();
		if(topBarManage != null) {
			topBarManage.initTopBarTitle("整存整取");
			View.OnClickListener leftBtnLis = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Hides the keyboard and detaches the amount field's focus listener before the
					// screen closes.
					keyboardHide();
					etStoreMoney.setOnFocusChangeListener(null);
					finish();
				}
			};
			topBarManage.setLeftButton("",true,leftBtnLis);
			
			View.OnClickListener rightBtnLis = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					reset();
				}
			};
			topBarManage.setRightButton("重置",true,rightBtnLis);
		}

		lLayoutStoreDate = (LinearLayout) findViewById(R.id.lLayoutStoreDate);
		tvStoreDate = (TextView) findViewById(R.id.tvStoreDate);

		lLayoutSaveType = (LinearLayout) findViewById(R.id.lLayoutSaveType);
		tvStoreType = (TextView) findViewById(R.id.tvStoreType);
		etStoreMoney = (EditText) findViewById(R.id.etStoreMoney);
		etYearRate = (EditText) findViewById(R.id.etYearRate);
		// Set before the text watchers are attached, so this default does not run a calculation.
		etYearRate.setText("2.0250");
		tvFullMoney = (TextView) findViewById(R.id.tvFullMoney);

		final Calendar c = Calendar.getInstance();
		year = c.get(Calendar.YEAR);
		month = c.get(Calendar.MONTH);
		day = c.get(Calendar.DAY_OF_MONTH);
		updateDisplay();

		// 添加日期选择按钮事件
		lLayoutStoreDate.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// dialog is inherited; any picker still showing is dismissed first, so repeated
				// taps never stack date pickers.
				if (dialog != null)
					dialog.dismiss();
				dialog = createDialog(DATE_DIALOG_ID);
				dialog.show();
			}
		});

		lLayoutSaveType.setOnClickListener(new MySaveSpinnerListener());

		final GridView keyboard = (GridView) findViewById(R.id.num); // 数字键盘关联到Gridviewcontroll
		final NumAdapter adapter = new NumAdapter(); // 数字键盘的适配器
		keyboard.setAdapter(adapter); // 数字键盘关联到适配器
		// The keypad starts out typing into the amount field.
		adapter.setEditText(activity, etStoreMoney);
		
		// Returning false leaves the touch unconsumed, so the field still gets its normal focus
		// and cursor handling after the keypad is pointed at it.
		etStoreMoney.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				adapter.setEditText(activity,etStoreMoney);
				return false;
			}
		});
		
		etYearRate.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				adapter.setEditText(activity,etYearRate);
				return false;
			}
		}); 
		
		etYearRate.addTextChangedListener(new TextWatcher(){
			@Override
			public void afterTextChanged(Editable arg0) { }
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) { }
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Each rate edit is formatted and resized before the result is recomputed from
				// both fields.
				CalculatorUtil.formatRateEditText(etYearRate);
				CalculatorUtil.adaptiveTextSize(etYearRate, false);
				CalAndShowResult();
			}
			
		});
		
		etStoreMoney.addTextChangedListener(new TextWatcher(){
			@Override
			public void afterTextChanged(Editable arg0) { }
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) { }
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				CalculatorUtil.formatMoneyEditText(etStoreMoney, 10);
				CalculatorUtil.adaptiveTextSize(etStoreMoney, false);
				CalAndShowResult();
			}
			
		});
	}

	@Override
	protected void initData() { }
	
	@Override
	protected void initAction() { }
	
	private void reset() {
		final Calendar c = Calendar.getInstance();
		year = c.get(Calendar.YEAR);
		month = c.get(Calendar.MONTH);
		day = c.get(Calendar.DAY_OF_MONTH);
		updateDisplay();

		// saveMonth is reset before the rate text, because setText fires the rate watcher and its
		// recalculation reads saveMonth.
		saveMonth = 3;
		tvStoreType.setText("三个月");
		etYearRate.setText("2.0250");
		etStoreMoney.setText("0");
		CalAndShowResult();
	}

	private DatePickerDialog.OnDateSetListener mSetDateListener = new DatePickerDialog.OnDateSetListener() {
		@Override
		public void onDateSet(DatePicker view, int selectedYear,
				int monthOfYear, int dayOfMonth) {
			year = selectedYear;
			month = monthOfYear;
			day = dayOfMonth;
			updateDisplay();
		}
	};

	@Override
	protected Dialog createDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case DATE_DIALOG_ID:
			dialog = new DatePickerDialog(activity, mSetDateListener, year,
					month, day);
			break;
		}
		return dialog;
	}

	private void updateDisplay() {
		// Month is 0 based so add 1
		String strMonth = "" + (month + 1);
		// Pads month and day to two digits: month 0 and day 5 become 01 and 05. The text ends with
		// a trailing space.
		if (strMonth.length() < 2)
			strMonth = "0" + strMonth;
		String strDay = "" + day;
		if (strDay.length() < 2)
			strDay = "0" + strDay;
		tvStoreDate
				.setText(new StringBuilder().append(year).append("-")
						.append(strMonth).append("-").append(strDay).append(" "));
	}

	private void CalAndShowResult() {
		try {
			// Commas are stripped from the amount before parsing. Example: 10000 at rate 2.0250
			// for 3 months gives 10000 + 10000 × 2.025 / 100 / 12 × 3 = 10050.625 before rounding
			// to two places and comma formatting.
			String fullAmt = DigitalUtils.RoundOf("" + cal(etYearRate.getText()
					.toString(), etStoreMoney.getText().toString()
					.replaceAll(",", ""), saveMonth), 2);
			fullAmt = CalculatorUtil.moneyCommaEdit(fullAmt);
			tvFullMoney.setText(fullAmt);
		} catch (Exception ex) {
			ex.printStackTrace();
			// Any parse failure, such as an empty or non-numeric field, lands here and shows 0.00.
			tvFullMoney.setText("0.00");
		}
	}

	private static double cal(String yearRateStr, String saveAmtStr,
			int saveMonth) {
		Double yearRate = new Double(yearRateStr);
		Double saveAmt = new Double(saveAmtStr);
		// Simple interest prorated by month: the rate is a yearly percentage, divided by 100 and
		// 12 and multiplied by the term.
		return saveAmt + saveAmt * yearRate / 100.0 / 12.0 * saveMonth;
	}
	
	//整存整取期选取
	class MySaveSpinnerListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// Clearing the rate fires its watcher. The empty text fails to parse, so the result
			// reads 0.00 until a term is picked and a new rate is written.
			etYearRate.getText().clear();
			final View dialogView = LayoutInflater.from(activity).inflate(R.layout.calculator_m_save_whole_type, null);
			final AlertDialog financeSave1Dialog = new AlertDialog.Builder(activity).setTitle("请选择储蓄存期").setView(dialogView).show();
			RadioGroup save1PeRG = (RadioGroup)dialogView.findViewById(R.id.save1PeRG);
			save1PeRG.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(RadioGroup group, int checkedId) {
					if(checkedId == R.id.save1_1ZhengBtn){
						// Each branch sets saveMonth before the rate text, so the watcher fired by
						// setText computes with the new term. An unmatched id leaves the term
						// unchanged and the rate cleared.
						saveMonth = 3;
						tvStoreType.setText("三个月");
						etYearRate.setText("2.0250");
					}else if(checkedId == R.id.save1_2ZhengBtn){
						saveMonth = 6;
						tvStoreType.setText("六个月");
						etYearRate.setText("2.3250");
					}else if(checkedId == R.id.save1_3ZhengBtn){
						saveMonth = 12;
						tvStoreType.setText("一年");
						etYearRate.setText("2.6250");
					}else if(checkedId == R.id.save1_4ZhengBtn){
						saveMonth = 24;
						tvStoreType.setText("两年");
						etYearRate.setText("3.2900");
					}else if(checkedId == R.id.save1_5ZhengBtn){
						saveMonth = 36;
						tvStoreType.setText("三年");
						etYearRate.setText("4.2000");
					}else if(checkedId == R.id.save1_6ZhengBtn){
						saveMonth = 60;
						tvStoreType.setText("五年");
						etYearRate.setText("5.0500");
					}
					// The dialog closes after any check change, matched or not.
					financeSave1Dialog.cancel();
				}
			});
		}
	};
}
