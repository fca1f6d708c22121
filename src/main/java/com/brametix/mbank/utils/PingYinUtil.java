/*
 * Turns Chinese text into the initials of each character's pinyin through pinyin4j and keeps every
 * other character as it is.
 */
package com.brametix.mbank.utils;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * 汉字转拼音
 */
public class PingYinUtil {

	/**
	 * 汉字取每个字拼音的首字母，其他字符原样保留
	 */
	public static String converterToFirstSpell(String chines) {
		StringBuilder pinyinName = new StringBuilder();
		// Lowercase, toneless output makes each initial a plain lowercase letter.
		HanyuPinyinOutputFormat defaultFormat = new HanyuPinyinOutputFormat();
		defaultFormat.setCaseType(HanyuPinyinCaseType.LOWERCASE);
		defaultFormat.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		// A null input throws here.
		for (char c : chines.toCharArray()) {
			String[] spells = null;
			// Only characters above 128 are looked up, so ASCII letters, digits and symbols are
			// copied unchanged.
			if (c > 128) {
				try {
					// For a character with several readings, only the first reading returned is
					// used. Characters with no reading return null and fall through to the plain
					// copy below.
					spells = PinyinHelper.toHanyuPinyinStringArray(c, defaultFormat);
				} catch (BadHanyuPinyinOutputFormatCombination e) {
					e.printStackTrace();
				}
			}
			if (spells != null && spells.length > 0) {
				// For "北京a" this gives "bja".
				pinyinName.append(spells[0].charAt(0));
			} else {
				pinyinName.append(c);
			}
		}
		return pinyinName.toString();
	}
}
