// Stand-in for OkGo's HttpHeaders (com.lzy.okgo), which no registry serves: named header values in order.
package com.lzy.okgo.model;

import java.util.LinkedHashMap;
import java.util.Map;

public class HttpHeaders {

	private final Map<String, String> headers = new LinkedHashMap<>();

	public synchronized void put(String key, String value) {
		headers.put(key, value);
	}

	public synchronized void putAll(HttpHeaders other) {
		headers.putAll(other.toMap());
	}

	public synchronized Map<String, String> toMap() {
		return new LinkedHashMap<>(headers);
	}
}
