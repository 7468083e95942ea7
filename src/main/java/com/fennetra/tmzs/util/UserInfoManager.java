/*
 * Process-wide holder of navigation and scan flags, plus small helpers: MD5 hex digests, login
 * field checks, year and month picker arrays, and yyyy-MM-dd date conversion. The flags and the
 * tab activity reference are plain fields on one lazily created instance, so every caller of
 * getUIMInstance sees the same values. Several fields are public and can also be written directly,
 * bypassing the setters.
 */
package com.fennetra.tmzs.util;

import com.fennetra.tmzs.activity.util.TabGroupActivity;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class UserInfoManager {
	
	public boolean historyStatus;
	public boolean searchStatus;
	public TabGroupActivity gotoSecondTab;
	public boolean scanFinish;

	public boolean isScan;

	/**
	 * Unlike the other flags, this one is private and is reached only through isScanIsFront and
	 * setScanIsFront.
	 */
	private boolean scanIsFront;

	
	
	public boolean isHistoryStatus() {
		return historyStatus;
	}

	public void setHistoryStatus(boolean historyStatus) {
		this.historyStatus = historyStatus;
	}
	
	public boolean isSearchStatus() {
		return searchStatus;
	}

	public void setSearchStatus(boolean searchStatus) {
		this.searchStatus = searchStatus;
	}

	public TabGroupActivity getGotoSecondTab() {
		return gotoSecondTab;
	}

	public void setGotoSecondTab(TabGroupActivity gotoSecondTab) {
		this.gotoSecondTab = gotoSecondTab;
	}
	
	public boolean isScanFinish() {
		return scanFinish;
	}

	public void setScanFinish(boolean scanFinish) {
		this.scanFinish = scanFinish;
	}

	public boolean isScan() {
		return isScan;
	}

	public void setScan(boolean isScan) {
		this.isScan = isScan;
	}

	private static UserInfoManager userInfoManager = null;
	/**
	 * Creates the instance on the first call and returns that same instance afterwards.
	 */
	public static UserInfoManager getUIMInstance() {
		if (userInfoManager == null) {
			userInfoManager = new UserInfoManager();
		}
		return userInfoManager;
	}

	
	/**
	 * MD5加密
	 * @param param
	 * @return
	 */
	public String getMD5Str(String param) {
		MessageDigest messageDigest = null;
		try {
			messageDigest = MessageDigest.getInstance("MD5");
			messageDigest.reset();
			messageDigest.update(param.getBytes("UTF-8"));
		} catch (NoSuchAlgorithmException e) {
			System.exit(-1);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// MD5 yields 16 bytes, which the loop below turns into a 32-character lowercase hex
		// string.
		byte[] byteArray = messageDigest.digest();
		StringBuffer mdStrBuff = new StringBuffer();
		for (int i = 0; i < byteArray.length; i++) {
			// Masking with 0xFF turns a negative byte into 0–255, and a single hex digit gets a
			// leading zero. For example, byte 0x0A gives "a", padded to "0a", and byte -1 gives
			// "ff".
			if (Integer.toHexString(0xFF & byteArray[i]).length() == 1) {
				mdStrBuff.append("0").append(
						Integer.toHexString(0xFF & byteArray[i]));
			} else {
				mdStrBuff.append(Integer.toHexString(0xFF & byteArray[i]));
			}
		}
		return mdStrBuff.toString();
	}

	/**
	 * Both arguments must be non-null. Returns 1 for an empty name, 2 for an empty password when a
	 * name is given, and 0 otherwise; whitespace counts as content.
	 */
	public int validate(String nameStr, String pwdStr) {
		if (nameStr.equals("")) {// 用户名为空
			return 1;
		} else if (pwdStr.equals("")) {// 密码为空
			return 2;
		} else {
			return 0; // 用户名、密码验证合法
		}
	}

	public String [] getYearArray(){
		// Eleven slots: the current year plus the ten before it, newest first, so a current year Y
		// gives Y, Y-1 … Y-10.
		String yearArray [] = new String[10+1];
		//获取计算机时间
		Calendar calendar = Calendar.getInstance();
		int year = calendar.get(Calendar.YEAR);
		//获取当前年份及之前十年的年份
		for (int i = 0; i <= 10; i++) {
			String yar = String.valueOf(year);
			yearArray[i] = yar;
			year--;
		}
		return yearArray;
	}
	
	public String [] getMonthArray(){
		String monthArray [] = new String[12];
		//获取年份所对应的月份
		for (int i = 12; i > 0; i--) {
			int j = i;
			if (j < 10) {
				String month = "0"+j;
				monthArray[12-i] = month;
			}else {
				monthArray[12-i] = String.valueOf(j);
			}
		}
		return monthArray;
	}
	
	
	public static String DateToStr(Date date) {
		// Formats in the default time zone, with a new formatter built on each call.
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");//可以方便地修改日期格式
		String dateStr = dateFormat.format(date);
		return dateStr;
	}
	
	
	public static Date StrToDate(String str) {
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
		Date date = null;
		try {
			// Returns null when str does not start with a yyyy-MM-dd date. The parse is lenient,
			// so month 13 rolls over into January of the next year.
			date = dateFormat.parse(str);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return date;
	}


	public boolean isScanIsFront() {
		return scanIsFront;
	}

	public void setScanIsFront(boolean scanIsFront) {
		this.scanIsFront = scanIsFront;
	}

}
