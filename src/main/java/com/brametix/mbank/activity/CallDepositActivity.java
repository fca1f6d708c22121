/*
 * Computes the maturity total of a notice deposit from a principal, an annual rate and a pair of
 * deposit and withdrawal dates, and shows it in tvMoneySum. Each edit of the four input fields
 * fires a TextWatcher that calls CalAndShowResult. That method takes calcSum (simple interest over
 * calcDays on a 360-day year) and shows a toast while the span is shorter than selectDays. The
 * one-day and seven-day tabs set selectDays, a default rate and the dates from today. The two date
 * fields open DatePickerDialogs whose callbacks write the picked date back through updateDisplay.
 */
package com.brametix.mbank.activity;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.brametix.mbank.R;
import com.brametix.mbank.adapter.NumAdapter;
import com.brametix.mbank.base.BaseCalculatorActivity;
import com.brametix.mbank.utils.CalculatorUtil;
import com.brametix.mbank.utils.ToastTools;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class CallDepositActivity extends BaseCalculatorActivity {

	private EditText etDepositDate, etExtractDate, etDepositRate,
			etDepositMoney;
	private TextView tvTypeOneday, tvTypeSevenday, tvMoneySum;
	/**
	 * Picker state shared by both date dialogs: it is seeded with today in initView and then
	 * overwritten by whichever picker last set a date, so each picker opens on the last chosen
	 * date; month is zero-based as Calendar gives it.
	 */
	private int year, month, day;
	/**
	 * Writes dates in the same yyyy-MM-dd pattern that calcDays parses, so the fields always
	 * round-trip.
	 */
	SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
	/**
	 * Minimum span for interest: 1 on the one-day tab, 7 on the seven-day tab; shorter spans earn
	 * nothing in calcSum and raise the toast in CalAndShowResult.
	 */
	private int selectDays = 1;
	/**
	 * When null or empty, the tab listeners fall back to their built-in rates 1.2000 and 2.0250.
	 */
	private String rateOne;
	private String rateSeven;
	private AlertDialog alertDialog = null;

	@Override
	public int getContentLayout() {
		return R.layout.calculator_m_call_deposit_layout;
	}

	@Override
	protected void initView() {
		super.initView();
		// 初始化顶部
		if (topBarManage != null) {
			topBarManage.initTopBarTitle("通知存款");
			topBarManage.setLeftButton("", true, new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					keyboardHide();
					etDepositMoney.setOnFocusChangeListener(null);
					finish();
				}
			});
			topBarManage.setRightButton("重置", true, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Back to the one-day tab first, whose span and rate reset() restores.
					tvTypeOneday.performClick();
					reset();
				}
			});
		}

		etDepositDate = (EditText) findViewById(R.id.etDepositDate);
		etExtractDate = (EditText) findViewById(R.id.etExtractDate);
		etDepositRate = (EditText) findViewById(R.id.etDepositRate);
		etDepositMoney = (EditText) findViewById(R.id.etDepositMoney);
		tvTypeOneday = (TextView) findViewById(R.id.tvTypeOneday);
		tvTypeSevenday = (TextView) findViewById(R.id.tvTypeSevenday);
		tvMoneySum = (TextView) findViewById(R.id.tvMoneySum);
		// Runs before the TextWatchers below are attached, so its setText calls neither calculate
		// nor toast.
		reset();

        GridView keyboard = (GridView) findViewById(R.id.num);
        final NumAdapter adapter = new NumAdapter();
        keyboard.setAdapter(adapter);
        // The number pad types into the money field at first; the touch listeners below retarget
        // it to whichever field was touched.
        adapter.setEditText(activity, etDepositMoney);

        etDepositMoney.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                adapter.setEditText(activity, etDepositMoney);
                // Returning false lets the touch still reach the EditText for its normal focus and
                // cursor handling.
                return false;
            }
        });
        etDepositRate.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                adapter.setEditText(activity, etDepositRate);
                return false;
            }
        });


        etDepositDate.setOnClickListener(new MyLoanRQSpinnerListener());
		etExtractDate.setOnClickListener(new MyLoanRQSpinnerListener2());

		// 存款方式
		tvTypeOneday.setOnClickListener(new OneDayListener());

		tvTypeSevenday.setOnClickListener(new SevenDayListener());

		// The starting highlight matches the starting selectDays of 1.
		tvTypeOneday.setBackgroundResource(R.color.calculator_tab_bg_selected);
		tvTypeSevenday.setBackgroundResource(R.color.calculator_tab_bg_normal);

		// Seeds the shared picker date with today.
		Calendar c = Calendar.getInstance();
		year = c.get(Calendar.YEAR);
		month = c.get(Calendar.MONTH);
		day = c.get(Calendar.DAY_OF_MONTH);

		etDepositDate.addTextChangedListener(new TextWatcher() {
			@Override
			public void afterTextChanged(Editable s) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
										  int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
									  int count) {
				CalAndShowResult();
			}
		});

		etExtractDate.addTextChangedListener(new TextWatcher() {
			@Override
			public void afterTextChanged(Editable s) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
										  int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
									  int count) {
				CalAndShowResult();
			}
		});

		etDepositRate.addTextChangedListener(new TextWatcher() {
			@Override
			public void afterTextChanged(Editable s) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
										  int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
									  int count) {
				// The rate text is reformatted and resized before the result is recomputed from
				// it.
				CalculatorUtil.formatRateEditText(etDepositRate);
				CalculatorUtil.adaptiveTextSize(etDepositRate, false);

				CalAndShowResult();
			}

		});

		etDepositMoney.addTextChangedListener(new TextWatcher() {
			@Override
			public void afterTextChanged(Editable s) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
										  int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
									  int count) {
				// The money text is reformatted and resized before the recompute reads it through
				// getMoneyByEditText.
				CalculatorUtil.formatMoneyEditText(etDepositMoney, 10);
				CalculatorUtil.adaptiveTextSize(etDepositMoney, false);

				CalAndShowResult();
			}
		});
	}

	@Override
	protected void initData() {

	}

	@Override
	protected void initAction() {
	}
	
	/**
	 * Parses both fields as yyyy-MM-dd and returns the whole days from deposit to withdrawal,
	 * truncated. A withdrawal before the deposit gives 0, and unparseable text leaves 0. The
	 * trailing space from updateDisplay does no harm, because parse reads only the leading
	 * pattern. Example: a deposit seven days before withdrawal gives 604,800,000 ms / 86,400,000 =
	 * 7.
	 */
	public long calcDays(){
		String startDay = etDepositDate.getText().toString();
		String endDay = etExtractDate.getText().toString();
		long days = 0;
		try {
			Date date1 = new SimpleDateFormat("yyyy-MM-dd").parse(startDay);
			Date date2 = new SimpleDateFormat("yyyy-MM-dd").parse(endDay);
			// A deposit after the withdrawal by one day or more takes this branch. A deposit less
			// than a day later gives a small negative difference in the else branch, which
			// truncates to 0 as well.
			if ((date1.getTime() - date2.getTime()) / (24 * 60 * 60 * 1000) > 0) {
				days = 0;
			} else {
				days = (date2.getTime() - date1.getTime()) / (24 * 60 * 60 * 1000);
			}
		} catch (ParseException py) {

		}
		return days;
	}

	private void CalAndShowResult() {
		double sum = calcSum();
		// Two fixed decimals before the comma editing, so a sum of 10010.5 becomes "10010.50".
		DecimalFormat to = new DecimalFormat("0.00");
		String summoney = to.format(sum);
		summoney = CalculatorUtil.moneyCommaEdit(summoney);
		tvMoneySum.setText(summoney);
		
		// The toast repeats on every recalculation for as long as the span stays short.
		long days = calcDays();
		if (days < selectDays) {
			ToastTools.showShort(activity, "初始存入日期须在提取日期前" + selectDays + "天或" + selectDays + "天以上");
		}
	}

	/**
	 * 计算总额
	 * 存期不足所选天数时只返回本金
	 */
	public double calcSum() {
		// Simple interest on a 360-day year: principal × rate/100 × days / 360. Example: 10000 at
		// 1.2000 for 30 days gives 10000 × 0.012 × 30 / 360 = 10, so the total is 10010.
		double sum = 0;
		String mon = CalculatorUtil.getMoneyByEditText(etDepositMoney);
		String rate = etDepositRate.getText().toString();
		long days = calcDays();
		// Any unparseable money or rate throws before sum is assigned, so the method returns 0
		// even when only the rate is bad.
		try {
			if (days < selectDays) {
				sum = Double.parseDouble(mon);
			} else {
				double interest = Double.parseDouble(mon)
						* (Double.parseDouble(rate) / 100) * days / 360;
				sum = Double.parseDouble(mon) + interest;
			}
		} catch (NumberFormatException e) {

		}
		return sum;
	}

	// 把所选日期写入输入框
	private void updateDisplay(EditText etDate) {
		// Calendar months are zero-based, so 1 is added, and month and day are padded to two
		// digits: month 2 and day 5 become "03" and "05".
		String strMonth = "" + (month + 1);
		if (strMonth.length() < 2) {
			strMonth = "0" + strMonth;
		}

		String strDay = "" + day;
		if (strDay.length() < 2) {
			strDay = "0" + strDay;
		}
		// Setting the text fires that field's TextWatcher, which recomputes the result.
		etDate.setText(new StringBuilder().append(year).append("-")
				.append(strMonth).append("-").append(strDay).append(" "));

	}

	class SevenDayListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {

			// Each setText below triggers CalAndShowResult, which reads selectDays, so the 7-day
			// span is set only once both dates are 7 days apart; else the warning shows on the way.
			if (rateSeven == null || rateSeven.equals("")) {
				etDepositRate.setText("2.0250");
			} else {
				etDepositRate.setText(rateSeven);
			}

			Date date = new Date();
			etDepositDate.setText(format.format(date));

			// Seven days in milliseconds: 60×60×24×1000×7 = 604,800,000, which still fits in int
			// arithmetic.
			Date date1 = new Date(date.getTime() + 60 * 60 * 24 * 1000 * 7);
			etExtractDate.setText(format.format(date1));
			selectDays = 7;

			tvTypeOneday
					.setBackgroundResource(R.color.calculator_tab_bg_normal);
			tvTypeSevenday
					.setBackgroundResource(R.color.calculator_tab_bg_selected);
			tvTypeOneday
					.setTextColor(getResources().getColor(R.color.calculator_tab_font_color_normal));
			tvTypeSevenday
					.setTextColor(getResources().getColor(R.color.calculator_tab_font_color_selected));

			// By now selectDays is 7 and the dates are 7 days apart, so this call shows no
			// warning.
			CalAndShowResult();
		}

	}

	class OneDayListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// selectDays is set before the fields change, so the recomputes fired by the setText
			// calls below already use the one-day minimum.
			selectDays = 1;
			if (rateOne == null || rateOne.equals("")) {
				etDepositRate.setText("1.2000");
			} else {
				etDepositRate.setText(rateOne);
			}

			Date date = new Date();
			etDepositDate.setText(format.format(date));

			// 86,400,000 ms puts the withdrawal date one day after today.
			Date date1 = new Date(date.getTime() + 60 * 60 * 24 * 1000);
			etExtractDate.setText(format.format(date1));

			tvTypeOneday
					.setBackgroundResource(R.color.calculator_tab_bg_selected);
			tvTypeSevenday
					.setBackgroundResource(R.color.calculator_tab_bg_normal);
			tvTypeOneday
					.setTextColor(getResources().getColor(R.color.calculator_tab_font_color_selected));
			tvTypeSevenday
					.setTextColor(getResources().getColor(R.color.calculator_tab_font_color_normal));

			CalAndShowResult();

		}

	}

    class MyLoanRQSpinnerListener2 implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Dismissing the previous picker first keeps at most one open through the shared
            // dialog field.
            if (dialog != null) {
                dialog.dismiss();
            }
            dialog = onCreateDialog(DATE_DIALOG_EXTRACT);
            dialog.show();
        }

    }

    class MyLoanRQSpinnerListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            if (dialog != null) {
                dialog.dismiss();
            }
            dialog = onCreateDialog(DATE_DIALOG_STORE);
            dialog.show();
        }

        }

	static final int DATE_DIALOG_STORE = 0;
	static final int DATE_DIALOG_EXTRACT = 1;

    Dialog dialog ;

	/**
	 * Builds a new picker on each call, opened on the shared year, month and day; an unknown id
	 * returns null.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		switch (id) {
		case DATE_DIALOG_STORE:
			return new DatePickerDialog(activity, mStoreDateListener, year,
					month, day);
		case DATE_DIALOG_EXTRACT:
			return new DatePickerDialog(activity, mExtractListener, year,
					month, day);
		}
		return null;
	}

	private DatePickerDialog.OnDateSetListener mStoreDateListener = new DatePickerDialog.OnDateSetListener() {
		@Override
		public void onDateSet(DatePicker view, int myear, int monthOfYear,
							  int dayOfMonth) {
			// Stores the picked date as the shared picker state, then writes it into the deposit
			// field, whose watcher recomputes the result.
			year = myear;
			month = monthOfYear;
			day = dayOfMonth;
			updateDisplay(etDepositDate);
		}
	};

	private DatePickerDialog.OnDateSetListener mExtractListener = new DatePickerDialog.OnDateSetListener() {

		@Override
		public void onDateSet(DatePicker view, int myear, int monthOfYear,
							  int dayOfMonth) {
			year = myear;
			month = monthOfYear;
			day = dayOfMonth;
			updateDisplay(etExtractDate);
		}
	};

	/**
	 * Restores the one-day defaults (rate 1.2000, today and tomorrow) and a principal of "0", with
	 * the cursor placed after that single character; selectDays is left as it is.
	 */
	public void reset() {
		// 默认存款日为：今天
		Date date = new Date();
		etDepositRate.setText("1.2000");
		etDepositDate.setText(format.format(date));

		// 默认提款日为：明天
		Date date1 = new Date(date.getTime() + 60 * 60 * 24 * 1000);
		etExtractDate.setText(format.format(date1));

		// 存款金额默认为:0
		etDepositMoney.setText("0");

		etDepositMoney.setSelection(1);
	}

}
