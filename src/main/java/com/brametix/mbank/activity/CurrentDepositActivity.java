/*
 * Computes the balance of a demand deposit from a deposit date, a withdrawal date, an annual rate
 * in percent and a principal, and shows it as the inputs change. An edit to any of the four fields
 * calls CalAndShowResult, which calls calcSum, which calls calcDays to count whole days between
 * the two dates and then adds simple interest on a 360-day year. Both date fields open pickers
 * that share one year/month/day set, so each picker opens on the last date chosen in either field.
 * An on-screen number keypad writes into whichever of the money or rate fields was touched last.
 */
package com.brametix.mbank.activity;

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

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/** 
 * 活期储蓄利息计算器
 */
public class CurrentDepositActivity extends BaseCalculatorActivity {
	
	private EditText etDepositDate ; // 存款日
	private EditText etExtractDate ; // 提款日
	private EditText etDepositRate ; // 存款利率
	private EditText etDepositMoney ; // 存款金额
	/**
	 * format and date are fixed when the activity object is built, so curDate and the next-day
	 * default, which reset also uses, stay at that creation day.
	 */
	SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
	Date date = new Date();
	String curDate = format.format(date);
	/**
	 * These three hold the date the next picker dialog opens on; initView sets them to today and
	 * each confirmed picker overwrites them.
	 */
	private int year; //注意这里不是新建变量后再更新显示，而是取得初始值。
	private int month;
	private int day;
	private TextView tvMoneySum;

	@Override
	public int getContentLayout() {
		return R.layout.calculator_m_current_deposit_layout;
	}

	@Override
	protected void initView() {
		super.initView();
		if(topBarManage!=null){
			topBarManage.initTopBarTitle("活期储蓄");
			topBarManage.setLeftButton("", true, new View.OnClickListener() {

				@Override
				public void onClick(View v) {
				    // 点击返回，关闭键盘
	                keyboardHide();
					
					finish();

				}
			});
			topBarManage.setRightButton("重置", true, new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					reset();
				}
			});
		}
		etDepositDate = (EditText)this.findViewById(R.id.etDepositDate);
		etExtractDate = (EditText)this.findViewById(R.id.etExtractDate);
		etDepositRate = (EditText)this.findViewById(R.id.etDepositRate);
		etDepositMoney = (EditText)this.findViewById(R.id.etDepositMoney);
		tvMoneySum  = (TextView) this.findViewById(R.id.tvMoneySum);
		// Defaults are written before any TextWatcher is attached below, so these writes trigger
		// no calculation; today and tomorrow give a day count of 1.
		etDepositDate.setText(curDate);
		// 24*60*60*1000 is 86,400,000 ms, which fits in an int, and is added to the long time to
		// give the next day.
		etExtractDate.setText(format.format(new Date(date.getTime()+ 24*60*60*1000)));
		etDepositRate.setText("0.5250");
		etDepositMoney.setText("0");
		
		etDepositDate.setOnClickListener(new MyLoanRQSpinnerListener());
		etExtractDate.setOnClickListener(new MyLoanRQSpinnerListener2());
		final Calendar calendar = Calendar.getInstance();
		 year = calendar.get(Calendar.YEAR);
		 month = calendar.get(Calendar.MONTH);
		 day = calendar.get(Calendar.DAY_OF_MONTH);
		final	GridView keyboard = (GridView)findViewById(R.id.num);
		final NumAdapter adapter = new NumAdapter();
		keyboard.setAdapter(adapter);
		// The keypad starts out writing into the money field.
		adapter.setEditText(activity,etDepositMoney);
		etDepositMoney.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				// Touching a field points the keypad at it; returning false lets the EditText
				// still handle the touch itself, such as taking focus and placing the cursor.
				adapter.setEditText(activity,etDepositMoney);
				return false;
			}
		});  
		etDepositRate.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				adapter.setEditText(activity,etDepositRate);
				return false;
			}
		});
		etDepositDate.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				CalAndShowResult();
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
		etExtractDate.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				CalAndShowResult();
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}


		});
		
		
		etDepositRate.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
				// The rate text is reformatted and its size adjusted before the result is
				// recomputed from it; the money watcher below does the same for its field.
				CalculatorUtil.formatRateEditText(etDepositRate);
				CalculatorUtil.adaptiveTextSize(etDepositRate, false);
				
				CalAndShowResult();
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}


		});
		
		etDepositMoney.addTextChangedListener(new TextWatcher() {

	        @Override
	        public void afterTextChanged(Editable s) {
	        }

	        @Override
	        public void beforeTextChanged(CharSequence s, int start,
	                                      int count, int after) {

	        }

	        @Override
	        public void onTextChanged(CharSequence s, int start, int before,
	                                  int count) {
	            CalculatorUtil.formatMoneyEditText(etDepositMoney, 10);
	            CalculatorUtil.adaptiveTextSize(etDepositMoney, false);
	            CalAndShowResult();
	        }
	    });
	}

	@Override
	protected void initAction() {
		
	}

	@Override
	protected void initData() {
		
	}
	
	/**
	 * Parses both fields as yyyy-MM-dd and returns whole days from deposit to withdrawal. A
	 * withdrawal a day or more before the deposit, or text that fails to parse, gives 0. parse
	 * reads from the start of the string, so the trailing space added by updateDisplay is ignored.
	 * Example: the 1st to the 31st of one month gives 30.
	 */
	public long calcDays()
	{
		String startDay = etDepositDate.getText().toString();
		String endDay = etExtractDate.getText().toString();
		long days =0;
		try {
			Date date1 = new SimpleDateFormat("yyyy-MM-dd").parse(startDay);
			Date date2 = new SimpleDateFormat("yyyy-MM-dd").parse(endDay);
			if((date1.getTime()-date2.getTime())/(1000*60*60*24)>0)
			{
				days = 0;
			}
			else
			{
				// Dividing by the milliseconds in a day truncates, so any part-day remainder is
				// dropped.
				days = (date2.getTime() - date1.getTime()) / (1000*60*60*24);
			}
		} catch (ParseException e1) {
		}
		return days;
	}

	/**
	 * Shows calcSum rounded to two decimals and grouped with commas by CalculatorUtil in
	 * tvMoneySum.
	 */
	private void CalAndShowResult()
	{
		double sum = calcSum();
		DecimalFormat decimalFormat = new DecimalFormat("0.00");//构造方法的字符格式这里如果小数不足2位,会以0补足.  
		String summoney = decimalFormat.format(sum); //format 返回的是字符串  
		summoney = CalculatorUtil.moneyCommaEdit(summoney);
		tvMoneySum.setText(summoney);
	}
	/**
	 * Returns principal plus simple interest, principal × rate/100 × days / 360. Example:
	 * principal 36000, rate 0.5 and 20 days give 36000 × 0.005 × 20 / 360 = 10, so 36010. With 0
	 * days only the principal is returned, and if the money text can't be parsed the result stays
	 * 0.
	 */
	public double calcSum()
	{
		double sum = 0;
		String mon  = CalculatorUtil.getMoneyByEditText(etDepositMoney);

		String rate = etDepositRate.getText().toString();
		
		long days = calcDays();
		
		try {
			if(days == 0)
			{
				sum =Double.parseDouble(mon); 
			}
			else
			{
				// The principal stands even when the rate can't be read.
				sum = Double.parseDouble(mon);
				double interest = Double.parseDouble(mon)*(Double.parseDouble(rate)/100)*days / 360 ;
				sum = Double.parseDouble(mon) + interest;
			}
		
		} catch (NumberFormatException e) {
		}
		
		return sum;
	}
	
	
	/**
	 * Opens the deposit-date picker.
	 */
	class MyLoanRQSpinnerListener implements View.OnClickListener{
		@Override
		public void onClick(View arg0) {
			onCreateDialog(DATE_DIALOG_STORE).show();
		}
	
	}
	
	
	/**
	 * Opens the withdrawal-date picker.
	 */
	class MyLoanRQSpinnerListener2 implements View.OnClickListener{
		@Override
		public void onClick(View arg0) {
			onCreateDialog(DATE_DIALOG_EXTRACT).show();
		}
	
	}
	
	 static final int DATE_DIALOG_STORE = 0;
	 static final int DATE_DIALOG_EXTRACT = 1;
	

	
	/** 
	 * 存款日的日期监听器 
	 */     
	private DatePickerDialog.OnDateSetListener mStoreDateListener = new DatePickerDialog.OnDateSetListener(){@Override             
		public void onDateSet(DatePicker view, int myear, int monthOfYear, int dayOfMonth)             
		{          
			// Keep the picked date so the next dialog opens on it, then write it into the deposit
			// field, whose watcher recalculates.
			year = myear;     
			month = monthOfYear;
			day = dayOfMonth;
			updateDisplay(etDepositDate);         
		}     
	};    
	
	/**
	 * 提款日的日期监听器
	 */
	private DatePickerDialog.OnDateSetListener mExtractListener = new DatePickerDialog.OnDateSetListener(){@Override
	public void onDateSet(DatePicker view, int myear, int monthOfYear, int dayOfMonth)
	{
		// Same as the deposit listener, but the picked date goes into the withdrawal field.
		year = myear;
		month = monthOfYear;
		day = dayOfMonth;
		updateDisplay(etExtractDate);
	}
	};
	
	/**  
	 * 更新日期显示  
	 */     
	private void updateDisplay(EditText etDate) 
	{  
	    // DatePicker months are 0-based, so 1 is added; month and day are then zero-padded to two
	    // digits, e.g. month value 2 becomes "03".
	    String strMonth = month+1+"";
	    if(strMonth.length()<2)
	    {
	    	strMonth = "0" + strMonth;
	    }
	    String strDay = day+"";
	    if(strDay.length()<2)
	    {
	    	strDay = "0" + strDay;
	    }
		// The trailing space stays in the field text; calcDays still parses it.
		etDate.setText(new StringBuilder().append(year).append("-").append(strMonth).append("-").append(strDay).append(" "));
	    	 
		}    
	/** 
	 * 创建日期选择对话框  
	 */     
	@Override 
	protected Dialog onCreateDialog(int id)
	{         
		// Both dialogs open on the shared year, month and day; each passes its own listener so the
		// chosen date lands in the matching field.
		Dialog dialog = null;          
			switch (id)        
			{          
			case DATE_DIALOG_STORE:                 
				dialog = new DatePickerDialog(activity,mStoreDateListener,year, month, day);                 
				break;    
			case DATE_DIALOG_EXTRACT:
				dialog = new DatePickerDialog(activity,mExtractListener,year, month, day);                 
				break;
			}         
			return dialog;  
    	
	}
	
	public void reset()
	{
		// Restores the defaults from initView; each setText fires its field's watcher and
		// recalculates.
		etDepositDate.setText(curDate);
		etExtractDate.setText(format.format(new Date(date.getTime()+ 24*60*60*1000)));
		etDepositRate.setText("0.5250");
		etDepositMoney.setText("0");
		tvMoneySum .setText("0.00");
		// Index 1 is the end of the one-character "0", placing the cursor after it.
		etDepositMoney.setSelection(1);
		// Replaces the "0.00" written above with the value computed from the restored fields.
		CalAndShowResult();
	}
	

}
