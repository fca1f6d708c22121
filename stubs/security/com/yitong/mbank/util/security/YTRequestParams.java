// Stand-in for com.yitong.mbank.util.security.YTRequestParams, which no registry serves: request
// parameters gathered into one JSON object.
package com.yitong.mbank.util.security;

import org.json.JSONException;
import org.json.JSONObject;

public class YTRequestParams {

	private final JSONObject params = new JSONObject();

	/** @param type the kind of request; the app builds only kind 0, a JSON object of string fields. */
	public YTRequestParams(int type) {
	}

	/** A null value leaves the field out. */
	public void put(String key, String value) {
		try {
			params.put(key, value);
		} catch (JSONException e) {
			throw new IllegalArgumentException(e);
		}
	}

	public String getParamsString() {
		return params.toString();
	}
}
