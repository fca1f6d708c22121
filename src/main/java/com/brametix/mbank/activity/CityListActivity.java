/*
 * Shows a city picker. Its list starts with two header rows, "热门" and "全部", followed by the cities
 * read through LocalJsonResolutionUtils from city.json and sorted by the first pinyin character.
 * Twelve fixed hot cities go to CityListAdapter alongside the list. Picking a list row or a hot
 * city returns cityName and cityId to the caller with RESULT_OK and finishes. Touching the side
 * letter bar jumps the list through letterIndex, and both letter touches and user scrolls show a
 * floating letter overlay that a delayed Runnable hides one second later.
 */
package com.brametix.mbank.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.brametix.mbank.R;
import com.brametix.mbank.adapter.CityListAdapter;
import com.brametix.mbank.entity.City;
import com.brametix.mbank.utils.DensityUtil;
import com.brametix.mbank.utils.LocalJsonResolutionUtils;
import com.brametix.mbank.utils.Logs;
import com.brametix.mbank.utils.PingYinUtil;
import com.brametix.mbank.view.LetterListView;
import com.brametix.mbank.view.NoScrollGridView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

public class CityListActivity extends Activity implements
		LetterListView.OnTouchingLetterChangedListener, AbsListView.OnScrollListener,View.OnClickListener {
	private ListView city_container;
	private LetterListView letter_container;
	private Handler handler;
	private OverlayThread overlayThread;
	private CityListAdapter cityListAdapter;
	private TextView letterOverlay;

	/**
	 * Set only by a user touch-scroll or fling and cleared by a letter-bar touch, so a jump made
	 * by setSelection does not rewrite the overlay from onScroll. It stays true after scrolling
	 * stops until the next letter touch.
	 */
	private boolean isScroll;

	/**
	 * Stops onScroll from touching letterOverlay before it exists, because setupView registers the
	 * scroll listener before initOverlay runs.
	 */
	private boolean isOverlayReady;
	private LinearLayout title_bar_back;
	private TextView title, mbacktext;
	private Button mSkip;

	private List<City> allCities = new ArrayList<City>();
	private List<City> hotCities = new ArrayList<City>();

	private List<City> citiesData;

	NoScrollGridView hotCity;

	/**
	 * Map from letter to list position, shared with CityListAdapter; onTouchingLetterChanged
	 * ignores letters that are not in it.
	 */
	private Map<String, Integer> letterIndex = new HashMap<String, Integer>();

	private City city;
	private View listHeader = null;

	String fileName = "city.json";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_citylist);
		city_container = (ListView) findViewById(R.id.city_container);
		letter_container = (LetterListView) findViewById(R.id.letter_container);
		handler = new Handler();
		// The order matters: the list data must be filled before setupView hands it to the
		// adapter.
		initviews();// 初始化标题栏
		initCity(); // 初始化数据项。
		initHotCity();
		setupView(); // listview 设置视图
		initOverlay(); // 初始化弹出框，上面显示字符；
		initListener();

	}

	private void initCity() {
		// The third argument is the pinyin, as in getCityList. These two header rows stay at
		// positions 0 and 1 because they are added first and only citiesData is sorted.
		city = new City("", "热门", "0");
		allCities.add(city);
		city = new City("", "全部", "1");
		allCities.add(city);
		citiesData = getCityList();
		allCities.addAll(citiesData);// 将获得的城市列表放入城市列表
	}

	public void initHotCity() {
		// 热门城市列表固定写在这个位置，需要更改只要把传进的city数据改一下就可以了
		City city = new City("1000", "北京", "0");
		hotCities.add(city);
		city = new City("2900", "上海", "0");
		hotCities.add(city);
		city = new City("5810", "广州", "0");
		hotCities.add(city);
		city = new City("5840", "深圳", "0");
		hotCities.add(city);
		city = new City("5210", "武汉", "0");
		hotCities.add(city);
		city = new City("1100", "天津", "0");
		hotCities.add(city);
		city = new City("7910", "西安", "0");
		hotCities.add(city);
		city = new City("3010", "南京", "0");
		hotCities.add(city);
		city = new City("3310", "杭州", "0");
		hotCities.add(city);
		city = new City("4910", "郑州", "0");
		hotCities.add(city);
		city = new City("6510", "成都", "0");
		hotCities.add(city);
		city = new City("6530", "重庆", "0");
		hotCities.add(city);
	}

	/**
	 * Orders only by the first pinyin character. Cities with equal initials compare as 0, and
	 * because Collections.sort is stable they keep their file order.
	 */
	Comparator<City> comparator = new Comparator<City>() {

		@Override
		public int compare(City lhs, City rhs) {
			String a = lhs.getPinyin().substring(0, 1);
			String b = rhs.getPinyin().substring(0, 1);
			int flag = a.compareTo(b);
			if (flag == 0) {
				flag = a.compareTo(b);
			}
			return flag;
		}
	};

	/**
	 * Expects an object whose "citylist" array holds objects with cityId, cityName and pinyin. Any
	 * exception is printed, and the cities parsed before it are kept and still sorted.
	 */
	private ArrayList<City> getCityList() { // 加载城市列表
		ArrayList<City> list = null;
		try {
			list = new ArrayList<City>();
			String cityJson = LocalJsonResolutionUtils.getJson(this, fileName);
			JSONArray areaJS = new JSONObject(cityJson).getJSONArray("citylist");

			for (int i = 0; i < areaJS.length(); i++) {
				JSONObject AreaJO = areaJS.getJSONObject(i);
				City city1 = new City(AreaJO.getString("cityId"),
						AreaJO.getString("cityName"),
						AreaJO.getString("pinyin"));
				list.add(city1);
			}
			Collections.sort(list, comparator);
		} catch (Exception e) {
			e.printStackTrace();
		}
		Collections.sort(list, comparator);
		return list;
	}

	private void setupView() {
		city_container.setOnScrollListener(this);
		letter_container.setOnTouchingLetterChangedListener(this);// 接口实现

		// The anonymous subclass makes a hot-city tap return its result the same way as a list-row
		// tap.
		cityListAdapter = new CityListAdapter(this, allCities, hotCities,
				letterIndex) {

			@Override
			public void clickHotCity(String cityId, String cityName) {  // 重载方法
				Logs.d("msg", "选择的热门城市为：" + cityId);
				Intent intent = new Intent();
				intent.putExtra("cityName", cityName);// 城市名称，
				intent.putExtra("cityId", cityId);// 城市ID
				setResult(Activity.RESULT_OK, intent);
				Logs.d("msg", "选择的热门城市为：" + cityName);
				finish();
			}
		};
		city_container.setAdapter(cityListAdapter);
	}

	private void initviews() {
		title_bar_back = (LinearLayout) findViewById(R.id.layout_title_bar_back);
		title_bar_back.setVisibility(View.VISIBLE);
		title_bar_back.setOnClickListener(this);
		title = (TextView) findViewById(R.id.tv_title_bar_title);
		title.setText("选择城市");
		title.setVisibility(View.VISIBLE);
		mbacktext = (TextView) findViewById(R.id.tv_title_bar_back_text);
		mbacktext.setText("返回");

		listHeader = LayoutInflater.from(this).inflate(R.layout.item_city_grid,
				null);
		hotCity = (NoScrollGridView) listHeader.findViewById(R.id.grid_city);
	}

	/**
	 * Adds a 65dp square overlay as its own window. NOT_FOCUSABLE and NOT_TOUCHABLE let input pass
	 * through to the list underneath, and TRANSLUCENT keeps the overlay's transparency.
	 */
	private void initOverlay() { // overlay 覆盖
		overlayThread = new OverlayThread();
		isOverlayReady = true;
		letterOverlay = (TextView) LayoutInflater.from(this).inflate(
				R.layout.v_letter_overlay, null);
		letterOverlay.setVisibility(View.INVISIBLE);
		int width = DensityUtil.dp2px(this, 65);

		WindowManager.LayoutParams lp = new WindowManager.LayoutParams(width,
				width, WindowManager.LayoutParams.TYPE_APPLICATION,
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
						| WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
				PixelFormat.TRANSLUCENT);
		WindowManager windowManager = (WindowManager) this
				.getSystemService(Context.WINDOW_SERVICE);
		windowManager.addView(letterOverlay, lp);
	}

	private void initListener() {
		city_container.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The row's item comes from the adapter; a null item is ignored and the screen
				// stays open.
				City entity = (City) parent.getItemAtPosition(position);
				if (entity != null) {
					Logs.d("msg", "选择的城市为：" + entity.getName());
					Intent intent = new Intent();
					intent.putExtra("cityName", entity.getName());// 城市名称，
					intent.putExtra("cityId", entity.getCityId());// 城市ID

					setResult(Activity.RESULT_OK, intent);
					finish();
				}
			}
		});
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING
				|| scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL)
			isScroll = true;
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		if (isScroll && isOverlayReady) {
			String name, pinyin;
            name = allCities.get(firstVisibleItem).getName();
			pinyin = allCities.get(firstVisibleItem).getPinyin();
			String text;
			// 前两项为“热门”“全部”，直接显示名称
			if (firstVisibleItem < 2) {
				text = name;
			} else {
				text = PingYinUtil.converterToFirstSpell(pinyin).substring(0, 1)
						.toUpperCase();
			}

			Pattern pattern = Pattern.compile("^[A-Za-z]+$");

			// Single Latin letters are drawn at 40; header names such as "热门" fail the pattern and
			// are drawn at 20.
			if (pattern.matcher(text).matches()) {
				letterOverlay.setTextSize(40);
			} else {
				letterOverlay.setTextSize(20);
			}
			letterOverlay.setText(text);
			letterOverlay.setVisibility(View.VISIBLE);
			// Removing the pending hide before posting it again means the overlay disappears 1000
			// ms after the last scroll or touch.
			handler.removeCallbacks(overlayThread);
			handler.postDelayed(overlayThread, 1000);
		}
	}

	// 隐藏屏幕上显示的字母浮层
	private class OverlayThread implements Runnable {
		@Override
		public void run() {
			letterOverlay.setVisibility(View.GONE);
		}
	}

	@Override
	public void onTouchingLetterChanged(String s) {
		// Cleared so the onScroll fired by setSelection below does not overwrite the overlay text.
		isScroll = false;
		if (letterIndex.get(s) != null) {
			int position = letterIndex.get(s);
			// Scrolls the list straight to the first row stored for that letter.
			city_container.setSelection(position);

			Pattern pattern = Pattern.compile("^[A-Za-z]+$");

			if (pattern.matcher(s).matches()) {
				letterOverlay.setTextSize(40);
			} else {
				letterOverlay.setTextSize(20);

			}
			letterOverlay.setText(s);
			letterOverlay.setVisibility(View.VISIBLE);
			handler.removeCallbacks(overlayThread);
			handler.postDelayed(overlayThread, 1000);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_title_bar_back:
			finish();
			break;
		default:
			break;
		}
	}
	@Override
    protected void onDestroy() {
        // The letter overlay was added to the WindowManager in initOverlay: take it and its hide
        // timer away with the screen.
        handler.removeCallbacks(overlayThread);
        ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).removeView(letterOverlay);
        super.onDestroy();
    }
}
