/*
 * Adapts one allCities list to three row layouts, so allCities must begin with two placeholder
 * entries whose names become the index keys for those rows. The constructor fills the caller's
 * letterIndex map, which a letter sidebar can use to scroll to a row. getView picks the layout
 * from getItemViewType, and taps in the hot grid reach the subclass through clickHotCity. A letter
 * heading is drawn wherever a row's first letter differs from the row above.
 */
package com.brametix.mbank.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.brametix.mbank.R;
import com.brametix.mbank.entity.City;
import com.brametix.mbank.view.NoScrollGridView;

import java.util.List;
import java.util.Map;

/**
 * 城市列表：第 0 行为热门城市网格，第 1 行为“全部”标题，其后为按拼音首字母排列的城市
 */
public abstract class CityListAdapter extends BaseAdapter {
	/**
	 * These values double as positions, because getItemViewType returns the position itself for
	 * rows 0 and 1. TYPE_HOT and TYPE_ALL must therefore stay 0 and 1, and getViewTypeCount must
	 * cover all three.
	 */
	private static final int TYPE_HOT = 0;
	private static final int TYPE_ALL = 1;
	private static final int TYPE_CITY = 2;

	private LayoutInflater inflater;
	private List<City> allCities;
	private List<City> hotCities;

	public CityListAdapter(Context context, List<City> allCities,
			List<City> hotCities, Map<String, Integer> letterIndex) {
		this.inflater = LayoutInflater.from(context);
		this.allCities = allCities;
		this.hotCities = hotCities;
		// 记录每个索引（“热门”“全部”及各字母）在列表中的第一行
		for (int i = 0; i < allCities.size(); i++) {
			String key = getAlpha(i);
			if (!letterIndex.containsKey(key)) {
				letterIndex.put(key, i);
			}
		}
	}

	/** 点击热门城市 */
	public abstract void clickHotCity(String cityId, String cityName);

	private String getAlpha(int position) {
		// Rows 0 and 1 use the placeholder's name as their key; later rows use the upper-cased
		// first pinyin character, so they need a non-empty pinyin.
		if (position < 2) {
			return allCities.get(position).getName();
		}
		return allCities.get(position).getPinyin().substring(0, 1).toUpperCase();
	}

	@Override
	public int getViewTypeCount() {
		return 3;
	}

	@Override
	public int getItemViewType(int position) {
		return position < 2 ? position : TYPE_CITY;
	}

	@Override
	public int getCount() {
		return allCities.size();
	}

	@Override
	public City getItem(int position) {
		// 前两行是占位行，不作为城市返回
		return position < 2 ? null : allCities.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int viewType = getItemViewType(position);
		if (viewType == TYPE_HOT) {
			// The grid and its adapter are built only when no recycled view is passed; a recycled
			// view of this type already holds them, and only row 0 has this type.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.item_city_grid, parent, false);
				NoScrollGridView grid = (NoScrollGridView) convertView.findViewById(R.id.grid_city);
				grid.setAdapter(new HotCityAdapter());
				grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// This position belongs to the inner grid and indexes hotCities, not
						// allCities.
						City city = hotCities.get(position);
						clickHotCity(city.getCityId(), city.getName());
					}
				});
			}
			return convertView;
		}
		if (viewType == TYPE_ALL) {
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.item_city_all, parent, false);
			}
			return convertView;
		}
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_city_list, parent, false);
			holder = new ViewHolder();
			holder.alpha = (TextView) convertView.findViewById(R.id.tv_city_alpha);
			holder.name = (TextView) convertView.findViewById(R.id.tv_city_name);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		String alpha = getAlpha(position);
		holder.name.setText(allCities.get(position).getName());
		// 新字母开始处显示字母
		if (position == 2 || !alpha.equals(getAlpha(position - 1))) {
			holder.alpha.setText(alpha);
			holder.alpha.setVisibility(View.VISIBLE);
		} else {
			holder.alpha.setVisibility(View.GONE);
		}
		return convertView;
	}

	private static class ViewHolder {
		TextView alpha;
		TextView name;
	}

	private class HotCityAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return hotCities.size();
		}

		@Override
		public City getItem(int position) {
			return hotCities.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.item_city_hot, parent, false);
			}
			((TextView) convertView).setText(hotCities.get(position).getName());
			return convertView;
		}
	}
}
