/*
 * Shows a repayment schedule as a list: Calculate turns a list of per-period results into rows of
 * rounded, comma-formatted amounts under a header row and binds them to the inflated list view.
 * The single-argument constructor inflates and attaches the result layout, which Calculate needs.
 * The four-argument constructor instead keeps the input and result layouts that the inner click
 * listener toggles between.
 */
package com.brametix.mbank.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.brametix.mbank.R;
import com.brametix.mbank.adapter.FinanceListAdapter;
import com.brametix.mbank.entity.FinanceCounter;
import com.brametix.mbank.utils.CalculatorUtil;
import com.brametix.mbank.utils.DigitalUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FinanceKitView extends FrameLayout {
	private Context ctx = null;
	private View v;

	LinearLayout resultLinearLayout = null;
	LinearLayout inputLinearLayout = null;

	private String _strNumber = null;
	private String _strcHLixi = null;
	private String _strcHBenJin = null;
	private String _strcHBenXi = null;
	private String _strSYBenJin = null;

	private ListView financeListView;
	private List<Map<String, String>> list;

	public FinanceKitView(Context context) {
		super(context);
		ctx = context;
		// setup() stores the inflated view in v, which Calculate later searches for the list view.
		addView(setup());
	}

	public FinanceKitView(Context context, LinearLayout inputLinearLayout,
			LinearLayout linearLayoutResult, LinearLayout linearLayoutFoot) {
		super(context);
		ctx = context;
		this.inputLinearLayout = inputLinearLayout;
		// This constructor does not call setup(), so v stays null and Calculate cannot be used on
		// an instance built this way.
		resultLinearLayout = linearLayoutResult;
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		super.onLayout(changed, left, top, right, bottom);
	}

	public View setup() {
		v = LayoutInflater.from(ctx).inflate(
				R.layout.calculator_m_finance_count_result, null);
		return v;
	}

	/**
	 * number must not exceed listFina.size(), or get(i) throws IndexOutOfBoundsException. Each
	 * call rebuilds the list and sets a new adapter, replacing any earlier rows. Example: number 3
	 * yields four maps, the header plus periods 1 to 3.
	 */
	public void Calculate(Double sumLiXi, Double sumBenJin, Double sumBenXi,
			int number, ArrayList<FinanceCounter> listFina) {
		financeListView = (ListView) v.findViewById(R.id.financeListView);
		list = new ArrayList<Map<String, String>>();
		// The header row uses the same keys as data rows, so the adapter draws it as the first
		// ordinary item.
		Map<String, String> map = new HashMap<String, String>();
		map.put("number", "期次");
		map.put("strCHLixi", "偿还利息");
		map.put("strCHBenJin", "偿还本金");
		map.put("strCHBenXi", "偿还本息");
		map.put("strSYBenJin", "剩余本金");
		list.add(map);

		for (int i = 0; i < number; i++) {
			Map<String, String> map1 = new HashMap<String, String>();

			// Each amount is rounded to two decimals first, then passed through moneyCommaEdit for
			// display.
			_strcHLixi = DigitalUtils.RoundOf(listFina.get(i).getcHLiXi()
					.doubleValue(), 2, true);
			_strcHBenJin = DigitalUtils.RoundOf(listFina.get(i).getcHBenJin()
					.doubleValue(), 2, true);
			_strcHBenXi = DigitalUtils.RoundOf(listFina.get(i).getcHBenXi()
					.doubleValue(), 2, true);
			_strSYBenJin = DigitalUtils.RoundOf(listFina.get(i).getsYBenJin()
					.doubleValue(), 2, true);
			_strNumber = listFina.get(i).getStrTimes();

			map1.put("number", _strNumber);
			map1.put("strCHLixi", CalculatorUtil.moneyCommaEdit(_strcHLixi));
			map1.put("strCHBenJin", CalculatorUtil.moneyCommaEdit(_strcHBenJin));
			map1.put("strCHBenXi", CalculatorUtil.moneyCommaEdit(_strcHBenXi));
			map1.put("strSYBenJin", CalculatorUtil.moneyCommaEdit(_strSYBenJin));
			list.add(map1);
		}

		// Keys and view ids pair up by position: "number" goes to repayment_list_indextxt, and the
		// four amounts go to textView1 to textView4 in order.
		FinanceListAdapter listAdapter = new FinanceListAdapter(ctx, list,
				R.layout.calculator_m_finance_count_view, new String[] {
						"number", "strCHLixi", "strCHBenJin", "strCHBenXi",
						"strSYBenJin" }, new int[] {
						R.id.repayment_list_indextxt, R.id.textView1,
						R.id.textView2, R.id.textView3, R.id.textView4 });

		financeListView.setAdapter(listAdapter);
	}

	/**
	 * Switches back from the result panel to the input panel; it relies on both layouts being set
	 * by the four-argument constructor.
	 */
	class MyLoanCounterReturnListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			resultLinearLayout.setVisibility(LinearLayout.GONE);
			inputLinearLayout.setVisibility(LinearLayout.VISIBLE);
		}
	}
}
