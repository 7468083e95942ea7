/*
 * Helpers for null and empty strings.
 */
package com.fennetra.tmzs.util;

public class StringUtils {
			 
		/** 
		 * @param str 
		 * 待转换字符串 
		 * @param defaultValue 
		 * 如果转换对象为空或者为""的缺省值 
		 * @return 
		 */ 
			public static String null2String(Object str, String defaultValue) {
				// Any non-null object is judged by its toString. Only null or a result equal to ""
				// falls back to defaultValue, so " " is returned as is.
				if (str != null) {
					String strString;
					if (str instanceof String) {
						strString = (String) str;
					} else {
						strString = str.toString();
					}
					if (!strString.equals("")) {
						defaultValue = strString;
					}
				}
				return defaultValue;
			}
			public static boolean isEmpty( String str ){

				return str == null || str.length() == 0;
			
			}
			 
}
