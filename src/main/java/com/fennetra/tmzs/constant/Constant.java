/*
 * Shared app-wide constants: integer tags for the loading, group-loading, submitting and updating
 * states, status codes, the SD-card cache directory, the SharedPreferences file name, a fallback
 * error message, and toast length values.
 */
package com.fennetra.tmzs.constant;

public final class Constant{
	public static final int LOADINGDIALOG = 123;			//正在加载的标识
	public static final int LOADINGDIALOGGROUP = 456;		//组的正在加载标识
	public static final int SUBMITDIALOG = 234;			//正在提交的标识
	public static final int UPDATEDIALOG = 345;			//正在更新的标识
	/**
	 * Relative path ending in a slash, so a file name can be appended to it directly.
	 */
	public static final String TMZS_CACHE = "tmzs_cache/";			//SD卡目录
	public static final int OK = 200;				//成功
	public static final int OK_ = 201;
	public static final int ERROR = 500;				//默认状态
	public static final int STOP = 300;				//停止状态
	public static final String SPFILE = "TMZS_APP";			//SharePreferrence文件名
	public static final String EXCEPTION = "数据读取失败，请稍后重试~";	//异常信息
	public static final int TOASTLENGTH = 0;		//提示信息长度
	public static final long LENGTH = 2000;		//提示信息长度
	public static final int RCODE = 24;
}
