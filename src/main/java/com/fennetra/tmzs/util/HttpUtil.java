/*
 * Downloads over HttpURLConnection. getImageIntoByteArray fetches one URL into a byte array, and
 * readAll drains a stream for it and for CustomerHttpClient.
 */
package com.fennetra.tmzs.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpUtil {

	/**
	 * 下载图片，返回字节数组；失败时返回null
	 */
	public static byte[] getImageIntoByteArray(String url) throws Exception {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(20000);
			// Any status but 200, even another 2xx code, returns null, as does an IOException; the
			// connection is disconnected either way.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			return readAll(conn.getInputStream());
		} catch (IOException e) {
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/**
	 * Reads the stream to its end and closes it.
	 */
	static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		int len;
		while ((len = in.read(buf)) != -1) {
			bos.write(buf, 0, len);
		}
		in.close();
		return bos.toByteArray();
	}
}
