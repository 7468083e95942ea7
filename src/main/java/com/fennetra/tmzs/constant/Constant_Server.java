/*
 * Server endpoint URLs, each built once at class initialisation by appending a path to SERVER_URL,
 * so changing the base address moves every endpoint together. Field names and paths do not always
 * match: PRODUCTDETAIL_URL points to /attribValue, CHECKDETAIL_URL to /checkValue and
 * TRACEINFO_URL to /keyData. COMPLAIN_URL is the only one nested under /user.
 */
package com.fennetra.tmzs.constant;

public final class Constant_Server {
	/**
	 * Base address has no trailing slash, and every path below starts with its own slash, so
	 * concatenation gives for example SERVER_URL followed by /getProductData with exactly one
	 * separator.
	 */
	public static final String SERVER_URL = "http://backend.example/api";
	/**
	 * 获取产品信息接口
	 */
	public static final String PRODUCTINFO_URL = SERVER_URL + "/getProductData";
	
	/**
	 * 获取各种认证接口
	 */
	public static final String QUALIFICATIONS_URL = SERVER_URL + "/qualifications";
	
	/**
	 * 获得各种认证资质详细内容接口
	 */
	public static final String HONESTDETAIL_URL = SERVER_URL + "/honestDetail";
	
	/**
	 * 获得各种诚信档案接口
	 */
	public static final String HONEST_URL = SERVER_URL + "/honest";
	
	/**
	 * 获得追溯信息产品追溯流程的接口
	 */
	public static final String TRACEINFO_URL = SERVER_URL + "/keyData";
	
	/**
	 * 获得报警内容接口
	 */
	public static final String ALERM_URL = SERVER_URL + "/alerm";
	
	/**
	 * 获得报警详细内容的接口
	 */
	public static final String ALERMDETAIL_URL = SERVER_URL + "/alermDetail";
	
	/**
	 * 获得中华执法召回通告可查询终端防伪码接口
	 *
	 */
	public static final String RECALL_URL = SERVER_URL + "/recall";
	
	/**
	 * 获得中华执法召回通告详细信息接口，
	 */
	public static final String RECALLDETAIL_URL = SERVER_URL + "/recallDetail";
	
	/**
	 * 智慧药监接口，获得智慧药监的新闻信息
	 */
	public static final String RCTDNEWS_URL = SERVER_URL + "/rctdNews";
	
	/**
	 * 获得智慧药监指定的新闻，可分享，点击跳转到该界面后显示的界面详细接界面
	 * 接口名rctdNewsDetail
	 */
	public static final String RCTDNEWSDETAIL_URL = SERVER_URL + "/rctdNewsDetail";
	
	/**
	 * 获取化妆品信息的接口
	 */
	public static final String COSMETIC_URL = SERVER_URL + "/cosmetic";
	
	/**
	 * 检验信息
	 */
	public static final String CHECKDETAIL_URL = SERVER_URL + "/checkValue";
	
	/**
	 * 流通
	 */
	public static final String FLOW_URL = SERVER_URL + "/flowValue";
	
	/**
	 * 产品信息
	 */
	public static final String PRODUCTDETAIL_URL = SERVER_URL + "/attribValue";
	
	/**
	 * 投诉建议
	 */
	public static final String ADVICE_URL = SERVER_URL + "/advice";
	
	/**
	 * 投诉意见
	 */
	public static final String COMPLAIN_URL = SERVER_URL + "/user/feedback";
	
	/**
	 * 自动更新
	 */
	public static final String AUTOUPDATE_URL = SERVER_URL + "/autoUpdate";
}
