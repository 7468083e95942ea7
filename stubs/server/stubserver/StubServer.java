// Stand-in for the app's backend HTTP API, which can't be had here. It routes on the path and
// ignores the host (the app reaches it through http.proxyHost/http.proxyPort), and answers every
// /api/ call in the {"c","d"} envelope from a data file (default stubs/server/data.json); the
// images and the APK named there are served from files/ beside that data file, at /files/<name>.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.net.BindException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StubServer {

	public static final String DEFAULT_DATA = "stubs/server/data.json";
	private static final List<String> AREAS = Arrays.asList("11", "12", "13", "14", "15", "21", "22", "23",
			"31", "32", "33", "34", "35", "36", "37", "41", "42", "43", "44", "45", "46", "50", "51", "52", "53",
			"54", "61", "62", "63", "64", "65", "71", "81", "82");

	private static HttpServer server;
	private static int port;
	private static JSONObject data;
	private static Path files;
	private static final Map<String, List<Map<String, String>>> POSTED = new ConcurrentHashMap<>();

	/** Starts the server once per JVM; returns quietly if it runs already or another instance holds the port. */
	public static synchronized void start(int port, String dataFile) {
		if (server != null) {
			return;
		}
		StubServer.port = port;
		try {
			Path file = Paths.get(dataFile == null ? DEFAULT_DATA : dataFile).toAbsolutePath();
			data = new JSONObject(new String(Files.readAllBytes(file), StandardCharsets.UTF_8));
			files = file.getParent().resolve("files").normalize();
			HttpServer s = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
			s.createContext("/", StubServer::handle);
			s.setExecutor(Executors.newCachedThreadPool(r -> {
				Thread t = new Thread(r, "stubserver");
				t.setDaemon(true);
				return t;
			}));
			s.start();
			server = s;
		} catch (BindException e) {
			// Taken, e.g. by the instance that another class loader (a Robolectric sandbox) started.
		} catch (IOException | JSONException e) {
			throw new IllegalStateException("stub server: " + e.getMessage(), e);
		}
	}

	/** The forms kept by successful POSTs to path (e.g. "/api/advice"), oldest first; asks the running server. */
	public static List<Map<String, String>> posted(String path) {
		List<Map<String, String>> list = new ArrayList<>();
		try {
			URL url = new URL("http://127.0.0.1:" + port + "/stub/posted?path=" + URLEncoder.encode(path, "UTF-8"));
			HttpURLConnection c = (HttpURLConnection) url.openConnection(Proxy.NO_PROXY);
			try (InputStream in = c.getInputStream()) {
				JSONArray a = new JSONArray(new String(in.readAllBytes(), StandardCharsets.UTF_8));
				for (int i = 0; i < a.length(); i++) {
					JSONObject o = a.getJSONObject(i);
					Map<String, String> form = new LinkedHashMap<>();
					for (Iterator<String> it = o.keys(); it.hasNext();) {
						String k = it.next();
						form.put(k, o.getString(k));
					}
					list.add(form);
				}
			}
		} catch (IOException | JSONException e) {
			throw new IllegalStateException("stub server: " + e.getMessage(), e);
		}
		return list;
	}

	/** Args: [port [data file]], default 18080 and stubs/server/data.json (relative to the working directory). */
	public static void main(String[] args) {
		int p = args.length > 0 ? Integer.parseInt(args[0]) : 18080;
		start(p, args.length > 1 ? args[1] : DEFAULT_DATA);
		System.out.println(server != null ? "stub server on 127.0.0.1:" + p : "port " + p + " is taken");
	}

	private static void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		int status = 200;
		String type = "application/json; charset=utf-8";
		byte[] body;
		try {
			if (path.startsWith("/files/")) {
				Path f = files.resolve(path.substring("/files/".length())).normalize();
				if (f.startsWith(files) && Files.isRegularFile(f)) {
					body = Files.readAllBytes(f);
					type = f.toString().endsWith(".png") ? "image/png" : "application/vnd.android.package-archive";
				} else {
					status = 404;
					type = "text/plain";
					body = "not found".getBytes(StandardCharsets.UTF_8);
				}
			} else {
				Map<String, String> p = form(ex.getRequestURI().getRawQuery());
				if ("POST".equals(ex.getRequestMethod())) {
					p.putAll(form(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
				}
				Object reply = answer(path, p);
				if (reply == null) {
					status = 404;
					reply = reply("404", "no such path");
				}
				body = reply.toString().getBytes(StandardCharsets.UTF_8);
			}
		} catch (Exception e) {
			e.printStackTrace();
			body = reply("500", "invalid").toString().getBytes(StandardCharsets.UTF_8);
		}
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length);
		ex.getResponseBody().write(body);
		ex.close();
	}

	private static Object answer(String path, Map<String, String> p) throws JSONException {
		switch (path) {
		case "/api/getProductData": return productData(p);
		case "/api/keyData": return keyData(p);
		case "/api/attribValue": return byId("attribValue", p, "trace_key_guid", "暂无该环节的详细信息");
		case "/api/checkValue": return byId("checkValue", p, "check_report_guid", "暂无该检验报告");
		case "/api/flowValue": return byId("flowValue", p, "flow_id", "暂无该流向信息");
		case "/api/honest": return records("honest", p);
		case "/api/alerm": return records("alerm", p);
		case "/api/recall": return records("recall", p);
		case "/api/honestDetail": return byId("honestDetail", p, "honestGuid", "未查询到该诚信记录");
		case "/api/alermDetail": return byId("alermDetail", p, "alermGuid", "未查询到该预警信息");
		case "/api/recallDetail": return byId("recallDetail", p, "recallGuid", "未查询到该召回信息");
		case "/api/cosmetic": return byId("cosmetic", p, "cosmeticId", "未查询到该化妆品备案信息");
		case "/api/rctdNews": return news(p);
		case "/api/rctdNewsDetail": return byId("newsDetail", p, "rctdNewsId", "该新闻不存在");
		case "/api/autoUpdate": return update(p);
		case "/api/user/feedback": return keep(path, p, feedbackError(p), "提交成功，感谢您的反馈！");
		case "/api/advice": return keep(path, p, adviceError(p), "提交成功，感谢您的宝贵意见！");
		case "/stub/posted": return new JSONArray(POSTED.getOrDefault(p.get("path"), new ArrayList<>()));
		default: return null;
		}
	}

	/** Item (by GTIN-14) or else the firm owning its company prefix, with counts and the traced batches. */
	private static JSONObject productData(Map<String, String> p) throws JSONException {
		String code = arg(p, "productCode");
		if (code == null) {
			return reply("501", "请输入商品条码");
		}
		String[] g = gtin(code);
		JSONObject found = g == null ? null : data.getJSONObject("products").optJSONObject(g[0]);
		if (found == null && g != null) {
			found = firm(g[0]);
		}
		if (found == null) {
			return reply("501", "未查询到该商品条码的信息");
		}
		JSONObject d = new JSONObject(found.toString()).put("productCode", g[0]).put("batch", g[1]);
		for (String kind : new String[] { "honest", "alerm", "recall" }) {
			d.put(kind + "Count", String.valueOf(rows(kind, g[0]).length()));
		}
		JSONObject traces = data.getJSONObject("keyData").optJSONObject(g[0]);
		if (traces != null && traces.length() > 0) {
			d.put("batch_list", traces.names());
		}
		return reply("200", d);
	}

	/** A trace code (01..., longer than 17) gives the item trace (201); other codes the batch trace (200). */
	private static JSONObject keyData(Map<String, String> p) throws JSONException {
		String code = arg(p, "barCode") != null ? arg(p, "barCode") : arg(p, "productCode");
		if (code == null) {
			return reply("501", "请输入商品条码");
		}
		if (code.startsWith("01") && code.length() > 17) {
			JSONObject item = data.getJSONObject("itemTrace").optJSONObject(code);
			return item == null ? reply("501", "暂无追溯信息") : reply("201", item);
		}
		String[] g = gtin(code);
		String batch = g == null || g[1].isEmpty() ? arg(p, "batch") : g[1];
		JSONObject traces = g == null ? null : data.getJSONObject("keyData").optJSONObject(g[0]);
		JSONObject trace = traces == null || batch == null ? null : traces.optJSONObject(batch);
		return trace == null ? reply("501", "暂无追溯信息") : reply("200", trace);
	}

	private static JSONObject records(String kind, Map<String, String> p) throws JSONException {
		String code = arg(p, "productCode");
		if (code == null) {
			return reply("501", "请输入商品条码");
		}
		String[] g = gtin(code);
		if (g == null || !data.getJSONObject("products").has(g[0]) && firm(g[0]) == null) {
			return reply("501", "未查询到该商品条码的信息");
		}
		return reply("200", rows(kind, g[0]));
	}

	private static JSONObject byId(String section, Map<String, String> p, String key, String unknown)
			throws JSONException {
		String id = arg(p, key);
		if (id == null) {
			return reply("501", "缺少参数：" + key);
		}
		Object d = data.getJSONObject(section).opt(id);
		return d == null ? reply("501", unknown) : reply("200", d);
	}

	private static JSONObject news(Map<String, String> p) throws JSONException {
		String page = arg(p, "page");
		if (page == null) {
			return reply("501", "缺少参数：page");
		}
		int n;
		try {
			n = Integer.parseInt(page.trim());
		} catch (NumberFormatException e) {
			return reply("501", "页码错误");
		}
		JSONArray all = data.getJSONArray("news");
		int size = data.optInt("newsPageSize", 10);
		if (n < 1) {
			return reply("501", "页码错误");
		}
		if ((n - 1) * size >= all.length()) {
			return reply("501", "没有更多新闻了");
		}
		JSONArray d = new JSONArray();
		for (int i = (n - 1) * size; i < Math.min(n * size, all.length()); i++) {
			d.put(all.get(i));
		}
		return reply("200", d);
	}

	/**
	 * The app sends its installed versionCode; the reply is the newest version, which the app compares. An
	 * installed version above the newest one is unknown to the data: a server error reply.
	 */
	private static JSONObject update(Map<String, String> p) throws JSONException {
		String installed = arg(p, "productCode");
		if (installed == null || !installed.trim().matches("\\d+")) {
			return reply("501", "版本号错误");
		}
		JSONObject newest = data.getJSONObject("version");
		return Long.parseLong(installed.trim()) > newest.getLong("versionCode") ? reply("500", "invalid") : reply("200", newest);
	}

	private static String feedbackError(Map<String, String> p) {
		String t = arg(p, "t");
		String e = t == null ? "商品条码不能为空" : t.length() != 13 ? "不是有效的商品条码" : null;
		e = e != null ? e : text(p, "b", true, 20, "批次号");
		e = e != null ? e : text(p, "feedback", true, 500, "问题反馈内容");
		e = e != null ? e : text(p, "u", true, 10, "姓名");
		e = e != null ? e : text(p, "contact", true, 20, "联系方式");
		e = e != null ? e : Arrays.asList("0", "1", "2").contains(p.get("complainType")) ? null : "投诉类型错误";
		return e != null ? e : AREAS.contains(p.get("areaCode")) ? null : "地区代码错误";
	}

	private static String adviceError(Map<String, String> p) {
		String e = text(p, "title", true, 20, "意见主题");
		e = e != null ? e : text(p, "content", true, 500, "意见内容");
		e = e != null ? e : text(p, "person", false, 10, "姓名");
		return e != null ? e : text(p, "tel", false, 20, "联系方式");
	}

	private static String text(Map<String, String> p, String key, boolean required, int max, String label) {
		String v = arg(p, key);
		if (v == null) {
			return required ? label + "不能为空" : null;
		}
		return v.trim().length() > max ? label + "不能超过" + max + "个字符" : null;
	}

	private static JSONObject keep(String path, Map<String, String> p, String error, String ok) throws JSONException {
		if (error != null) {
			return reply("501", error);
		}
		POSTED.computeIfAbsent(path, k -> new CopyOnWriteArrayList<>()).add(p);
		return reply("200", ok);
	}

	/**
	 * {GTIN-14, batch} of a code the app sends: a trace code 01+GTIN-14[+10+batch], a 14-digit code
	 * starting with 0, or a 13-digit barcode, the last two with the batch appended; null if shorter.
	 */
	private static String[] gtin(String code) {
		if (code.length() >= 18 && code.startsWith("01")) {
			return new String[] { code.substring(2, 16), code.startsWith("10", 16) ? code.substring(18) : "" };
		}
		if (code.length() >= 14 && code.startsWith("0")) {
			return new String[] { code.substring(0, 14), code.substring(14) };
		}
		return code.length() >= 13 ? new String[] { "0" + code.substring(0, 13), code.substring(13) } : null;
	}

	private static JSONObject firm(String gtin) throws JSONException {
		JSONObject firms = data.getJSONObject("firms");
		for (Iterator<String> it = firms.keys(); it.hasNext();) {
			String prefix = it.next();
			if (gtin.substring(1).startsWith(prefix)) {
				return firms.getJSONObject(prefix);
			}
		}
		return null;
	}

	private static JSONArray rows(String kind, String gtin) throws JSONException {
		JSONArray rows = data.getJSONObject(kind).optJSONArray(gtin);
		return rows == null ? new JSONArray() : rows;
	}

	/** A parameter's value, or null when it is missing, empty or the text "null" (String.valueOf(null)). */
	private static String arg(Map<String, String> p, String key) {
		String v = p.get(key);
		return v == null || v.trim().isEmpty() || v.equals("null") ? null : v;
	}

	private static Map<String, String> form(String s) {
		Map<String, String> p = new LinkedHashMap<>();
		if (s != null && !s.isEmpty()) {
			for (String pair : s.split("&")) {
				int i = pair.indexOf('=');
				p.put(URLDecoder.decode(i < 0 ? pair : pair.substring(0, i), StandardCharsets.UTF_8),
						i < 0 ? "" : URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8));
			}
		}
		return p;
	}

	private static JSONObject reply(String c, Object d) {
		try {
			return new JSONObject().put("c", c).put("d", d);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}
}
