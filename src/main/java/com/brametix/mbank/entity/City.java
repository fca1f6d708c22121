/*
 * Holds a city's id, display name and pinyin, set once in the constructor; CityListAdapter groups
 * cities by the pinyin's first letter.
 */
package com.brametix.mbank.entity;

/**
 * 城市：城市ID、名称与拼音
 */
public class City {
	private String cityId;
	private String name;
	private String pinyin;

	public City(String cityId, String name, String pinyin) {
		this.cityId = cityId;
		this.name = name;
		this.pinyin = pinyin;
	}

	public String getCityId() {
		return cityId;
	}

	public String getName() {
		return name;
	}

	public String getPinyin() {
		return pinyin;
	}
}
