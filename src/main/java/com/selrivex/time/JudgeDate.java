/*
 * Reports whether text parses with a SimpleDateFormat built from pattern; only a ParseException
 * gives false, and a matching leading part of text already counts.
 */
package com.selrivex.time;

import java.text.ParseException;
import java.text.SimpleDateFormat;

/**
 * 判断字符串是否为给定格式的日期
 */
public class JudgeDate {
	public static boolean isDate(String text, String pattern) {
		try {
			new SimpleDateFormat(pattern).parse(text);
			return true;
		} catch (ParseException e) {
			return false;
		}
	}
}
