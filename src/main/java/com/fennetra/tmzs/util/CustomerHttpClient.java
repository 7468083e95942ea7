/*
 * Sends GET and POST requests and returns the response body as a UTF-8 string. get adds the
 * encoded parameters to the URL's query and post sends them as a form body. Both go through
 * request, which applies fixed connect and read timeouts and always disconnects. Every failure, a
 * non-2xx status included, becomes a RuntimeException with a displayable message, so callers never
 * handle checked exceptions.
 */
package com.fennetra.tmzs.util;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;

import org.apache.http.NameValuePair;

/**
 * 网络请求工具类。Every failure is thrown as a RuntimeException whose message is shown to the
 * user as is.
 */
public class CustomerHttpClient {
	private static final String CHARSET = "UTF-8";
	private static final int CONNECT_TIMEOUT = 10000;
	private static final int READ_TIMEOUT = 20000;

	private CustomerHttpClient() {
	}

	/**
	 * GET请求，参数按顺序放入查询串
	 */
	public static String get(String url, NameValuePair... params) {
		String query = encode(params);
		if (query.length() > 0) {
			// Uses '&' when the URL already holds a '?', so "a?x=1" with p=2 becomes "a?x=1&p=2";
			// with no parameters the URL is left as it was.
			url += (url.indexOf('?') < 0 ? "?" : "&") + query;
		}
		return request(url, "GET", null);
	}

	/**
	 * POST请求，参数以表单方式提交
	 */
	public static String post(String url, NameValuePair... params) {
		return request(url, "POST", encode(params));
	}

	/**
	 * A null value is sent as an empty one ("name=").
	 */
	private static String encode(NameValuePair... params) {
		StringBuilder sb = new StringBuilder();
		try {
			for (NameValuePair p : params) {
				if (sb.length() > 0) {
					sb.append('&');
				}
				sb.append(URLEncoder.encode(p.getName(), CHARSET)).append('=');
				if (p.getValue() != null) {
					sb.append(URLEncoder.encode(p.getValue(), CHARSET));
				}
			}
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException("请求参数编码失败");
		}
		return sb.toString();
	}

	private static String request(String url, String method, String form) {
		String result = null;
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(CONNECT_TIMEOUT);
			conn.setReadTimeout(READ_TIMEOUT);
			conn.setRequestMethod(method);
			// Only post passes a form, so GET sends no body; the fixed length lets the body stream
			// without buffering.
			if (form != null) {
				byte[] body = form.getBytes(CHARSET);
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type",
						"application/x-www-form-urlencoded; charset=UTF-8");
				conn.setFixedLengthStreamingMode(body.length);
				OutputStream out = conn.getOutputStream();
				out.write(body);
				out.close();
			}
			int status = conn.getResponseCode();
			if (status >= 200 && status < 300) {
				result = new String(HttpUtil.readAll(conn.getInputStream()), CHARSET);
			}
		} catch (SocketTimeoutException e) {
			throw new RuntimeException("连接超时，请稍后重试~");
		} catch (IOException e) {
			throw new RuntimeException("网络连接失败，请稍后重试~");
		} catch (RuntimeException e) {
			// Runtime errors raised while connecting are reworded too, so callers only ever see
			// the displayable messages.
			throw new RuntimeException("网络连接失败，请稍后重试~");
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
		// 非2xx状态
		if (result == null) {
			// Reached only for a status outside 200–299, since every exception above has already
			// thrown.
			throw new RuntimeException("服务器响应异常，请稍后重试~");
		}
		return result;
	}
}
