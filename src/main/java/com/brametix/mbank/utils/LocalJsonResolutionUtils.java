/*
 * Reads a whole asset file as UTF-8 text, line by line, and returns it as one string.
 */
package com.brametix.mbank.utils;

import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * 读取 assets 中的本地 json 文件
 */
public class LocalJsonResolutionUtils {

	public static String getJson(Context context, String fileName) {
		StringBuilder stringBuilder = new StringBuilder();
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					context.getAssets().open(fileName), "UTF-8"));
			try {
				String line;
				while ((line = reader.readLine()) != null) {
					// readLine drops line endings, so each line gets a '\n' back, and any text
					// that was read ends with a newline.
					stringBuilder.append(line).append('\n');
				}
			} finally {
				// Closing in finally releases the asset stream even when a read throws.
				reader.close();
			}
		} catch (IOException e) {
			// A missing asset or a read error is only printed, and the caller gets the text read
			// so far, which may be the empty string.
			e.printStackTrace();
		}
		return stringBuilder.toString();
	}
}
