/*
 * Drives the product screen's sub-screens through the running app. product() types a code into the
 * search tab and waits for the product screen to finish loading. Each test then clicks or taps a
 * row, and opened() takes the intent that was started, checks its target class and builds that
 * activity. Rows and toasts arrive on the main looper, so checks go through expect() and
 * expectToast(), which idle until the value shows. The last four tests build every networked
 * sub-screen from unknownRecords() and match each one by index with REPLIES, so the two arrays
 * must keep the same order.
 */
package com.fennetra.tmzs.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.function.Supplier;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import com.fennetra.tmzs.R;
import com.fennetra.tmzs.host.AppHost;
import com.fennetra.tmzs.host.OneReply;

import stubserver.StubServer;

/** The product screen's sub-screens, reached by taps from a product opened in the search tab. */
@RunWith(RobolectricTestRunner.class)
public class ProductSubScreensTest {

	@Test
	public void traceRowOpensBatchTraceForChosenBatchAndItemTraceForTraceCode() {
		// The spinner is set to position 1 before the trace row is clicked, so the trace screen
		// receives that batch in its "batch" extra; the list then has a single row.
		Activity p = product("6901234567892");
		((Spinner) p.findViewById(R.id.batch_code_spinner_)).setSelection(1);
		// For a plain barcode, the pi_data_ row opens TraceInfoActivity.
		p.findViewById(R.id.pi_data_).performClick();
		TraceInfoActivity t = opened(p, TraceInfoActivity.class);
		assertEquals("20130915", t.getIntent().getStringExtra("batch"));
		expect("生产加工", () -> row(t, R.id.ti_list_, 0, R.id.ti_key_name_));
		assertEquals(1, ((ListView) t.findViewById(R.id.ti_list_)).getCount());

		// The code starts with "01", so product() switches the query screen to trace-code input
		// first; the same pi_data_ row then opens TraceInfoForBarcodeActivity instead.
		Activity item = product("01069012345678921020130801");
		item.findViewById(R.id.pi_data_).performClick();
		TraceInfoForBarcodeActivity b = opened(item, TraceInfoForBarcodeActivity.class);
		expect("生产灌装", () -> row(b, R.id.tifb_list_, 1, R.id.tifbi_step_));
		// The logistics tab reloads tifb_list_ in place and changes tifb_title_, so positions now
		// refer to logistics rows and the list shrinks to one.
		b.findViewById(R.id.tifb_logisticsInfos_).performClick();
		assertEquals("物流阶段", text(b, R.id.tifb_title_));
		expect("王五", () -> row(b, R.id.tifb_list_, 0, R.id.tifbi_person_));
		assertEquals(1, ((ListView) b.findViewById(R.id.tifb_list_)).getCount());
	}

	@Test
	public void traceListsOpenProductCheckAndFlowDetails() {
		Activity p = product("6901234567892");
		p.findViewById(R.id.pi_data_).performClick();
		TraceInfoActivity t = opened(p, TraceInfoActivity.class);

		expect("原料采购", () -> row(t, R.id.ti_list_, 0, R.id.ti_key_name_));
		// Row 0 of the trace list opens the detail screen for that step; its title repeats the
		// row's name.
		click(t, R.id.ti_list_, 0);
		ProductDetailActivity pd = opened(t, ProductDetailActivity.class);
		assertEquals("原料采购", text(pd, R.id.pd_title_));
		// expect compares String.valueOf of the supplier, so the child count is given as "2";
		// polling waits until both rows are laid out.
		expect("2", () -> ((ListView) pd.findViewById(R.id.pd_list_)).getChildCount());
		// Each detail row renders its segment in a WebView; the shadow keeps the HTML from the
		// last loadDataWithBaseURL call.
		String html = shadowOf((WebView) ((ListView) pd.findViewById(R.id.pd_list_)).getChildAt(0)
				.findViewById(R.id.segement)).getLastLoadDataWithBaseURL().data;
		assertTrue(html, html.contains("入厂验收") && html.contains("进货 2 吨（验收合格）"));

		// The check tab reuses ti_list_ and fills it with check rows, so click positions now pick
		// check reports, not trace steps.
		t.findViewById(R.id.ti_check_bg_).performClick();
		assertEquals("检验数据", text(t, R.id.ti_title_));
		expect("型式检验", () -> row(t, R.id.ti_list_, 1, R.id.ti_check_name_));
		click(t, R.id.ti_list_, 0);
		CheckDetailActivity cd = opened(t, CheckDetailActivity.class);
		assertEquals("出厂检验", text(cd, R.id.cf_title_));
		// Row 2 is checked first with expect so the rows are in place before rows 0 and 2 are read
		// directly.
		expect("不合格", () -> row(cd, R.id.cd_list_, 2, R.id.cdi_check_item_result_));
		assertEquals("合格", row(cd, R.id.cd_list_, 0, R.id.cdi_check_item_result_));
		assertEquals("394ml", row(cd, R.id.cd_list_, 2, R.id.cdi_check_item_value_));

		// The flow tab loads the same list a third time; row 1 is a flow record, and clicking it
		// opens FlowDetailActivity.
		t.findViewById(R.id.ti_productFlow_bg_).performClick();
		expect("2013-08-12 上海市-->杭州市", () -> row(t, R.id.ti_list_, 1, R.id.ti_flow_name_));
		click(t, R.id.ti_list_, 1);
		FlowDetailActivity fd = opened(t, FlowDetailActivity.class);
		expect("杭州样例超市", () -> text(fd, R.id.flow_receviceName));
		assertEquals("2013-08-12", text(fd, R.id.cf_title_));
		assertEquals("300", text(fd, R.id.flow_amount));
	}

	@Test
	public void honestRowListsRecordsAndOpensOne() {
		Activity p = product("6901234567892");
		// The count label is filled from the product reply before any tap.
		assertEquals("[2条]", text(p, R.id.prodi_firmHonestCount_));
		// tap() sends real touch events instead of performClick, so these rows go through the same
		// path that rowsWithZeroCountIgnoreTaps blocks.
		tap(p.findViewById(R.id.prodi_firmHonest_));
		HonestActivity h = opened(p, HonestActivity.class);
		expect("2011年度守合同重信用单位", () -> row(h, R.id.honest_list_, 1, R.id.honesti_title_));
		// The record shows the 13-digit code typed above with a leading 0, as 14 digits.
		assertEquals("06901234567892", row(h, R.id.honest_list_, 1, R.id.honesti_barcode_));
		click(h, R.id.honest_list_, 1);
		HonestDetailActivity d = opened(h, HonestDetailActivity.class);
		expect("守合同重信用", () -> text(d, R.id.hd_result_));
		assertEquals("北京市工商行政管理局（示例）", text(d, R.id.hd_dep_));
	}

	@Test
	public void warningsAreGroupedByDateAndOpenTheirDetail() {
		Activity p = product("6901234567892");
		tap(p.findViewById(R.id.prodi_firmAlerm_));
		AlermActivity a = opened(p, AlermActivity.class);
		// Warnings are grouped under date rows: positions 0 and 2 are date headers and 1 and 3 are
		// records, so position 3 is the second record.
		expect("净含量偏差", () -> row(a, R.id.alerm_list_, 3, R.id.alermi_title_));
		assertEquals("2013-09-20", row(a, R.id.alerm_list_, 0, R.id.ag_date_));
		assertEquals("2013-08-20", row(a, R.id.alerm_list_, 2, R.id.ag_date_));
		ListView list = a.findViewById(R.id.alerm_list_);
		// Date header rows are disabled in the adapter, so only record positions open a detail.
		assertFalse(list.getAdapter().isEnabled(2));
		click(a, R.id.alerm_list_, 3);
		AlermDetailActivity d = opened(a, AlermDetailActivity.class);
		expect("抽检样品净含量低于标注值1.5%（样例数据）", () -> text(d, R.id.ad_info_));
		assertEquals("净含量偏差", text(d, R.id.ad_title_alerm_));
	}

	@Test
	public void recallsAreGroupedByDateAndOpenTheirDetail() {
		Activity p = product("6901234567892");
		tap(p.findViewById(R.id.prodi_firmRecall_));
		RecallActivity r = opened(p, RecallActivity.class);
		expect("示例洗发露主动召回", () -> row(r, R.id.recall_list_, 1, R.id.recalli_title_));
		assertEquals("2013-09-25", row(r, R.id.recall_list_, 0, R.id.ag_date_));
		// Position 0 is a date header here too, and it is disabled.
		assertFalse(((ListView) r.findViewById(R.id.recall_list_)).getAdapter().isEnabled(0));
		click(r, R.id.recall_list_, 1);
		RecallDetailActivity d = opened(r, RecallDetailActivity.class);
		expect("部分产品瓶盖密封不良（样例数据）", () -> text(d, R.id.rd_info_));
		assertEquals("王五", text(d, R.id.rd_contrator_));
	}

	@Test
	public void certificateCosmeticFilingAndLinkRowsOpenTheirScreens() {
		Activity p = product("6901234567892");
		((ViewGroup) p.findViewById(R.id.prodi_qs_)).getChildAt(1).performClick();
		// Child 1 of the prodi_qs_ group opens the QS certificate detail.
		ProductInfoQSDetail qs = opened(p, ProductInfoQSDetail.class);
		assertEquals("XK16-108-0002", text(qs, R.id.piqsd_QSCertificateSerialNumber_text_));
		assertEquals("上海市质量技术监督局（示例）", text(qs, R.id.piqsd_QSCertificationOrganization_));
		assertEquals("2016-02-28", text(qs, R.id.piqsd_QSEndDate_));

		((ViewGroup) p.findViewById(R.id.prodi_cosmetic_)).getChildAt(0).performClick();
		ProductInfoCosmeticDetail c = opened(p, ProductInfoCosmeticDetail.class);
		assertEquals("京G妆网备字2013000001", text(c, R.id.piqsd_serialNumber_));
		ViewGroup images = c.findViewById(R.id.piqs_cosmeticImages_);
		expect("2", () -> images.getChildCount());
		// Tapping an image starts a view intent for that image's address, not a new activity, so
		// link() reads it from the cosmetic screen c.
		images.getChildAt(1).performClick();
		assertEquals("http://chinatrace.org/files/cosmetic_C-0001_2.png", link(c));

		p.findViewById(R.id.prodi_ziGongSi_).performClick();
		ZgsbaDetailActivity z = opened(p, ZgsbaDetailActivity.class);
		// The subsidiary list is rendered as table rows in a WebView, one row per company in reply
		// order.
		String html = shadowOf((WebView) z.findViewById(R.id.zgsba_web_)).getLastLoadDataWithBaseURL().data;
		assertTrue(html, html.contains("<td>示例日化（上海）有限公司</td></tr><tr><td>示例日化（广州）有限公司</td>"));

		// These two rows start view intents from the product screen itself; each link() call takes
		// the next started intent, so the order of clicks matters.
		p.findViewById(R.id.prodi_tiaoMaWeiZhan_).performClick();
		assertEquals("http://apps.gds.org.cn/microstation/index?codenumber=6901234", link(p));
		p.findViewById(R.id.prodi_chanPinGengDuo_).performClick();
		assertEquals("http://www.example.com/sample/06901234567892.html", link(p));
	}

	@Test
	public void rowsWithZeroCountIgnoreTaps() {
		// This product's honest, warning and recall counts are zero, yet the rows are still shown.
		Activity p = product("6901234567915");
		for (int id : new int[] { R.id.prodi_firmHonest_, R.id.prodi_firmAlerm_, R.id.prodi_firmRecall_ }) {
			assertTrue(p.findViewById(id).isShown());
			tap(p.findViewById(id));
			// A null result proves that the tap started nothing.
			assertNull(shadowOf(p).getNextStartedActivity());
		}
	}

	@Test
	public void traceRowWithoutProductDataAsksWithTheOpenedBatchAndReportsErrors() {
		// This barcode is unknown to the server, so loading the product already toasts the
		// not-found message.
		Activity p = product("6909999999990");
		expectToast("未查询到该商品条码的信息");
		// With no product data, the trace row still asks the server, using the batch the screen
		// opened with; the reply's message comes back as a toast and no screen starts.
		p.findViewById(R.id.pi_data_).performClick();
		expectToast("暂无追溯信息");
		assertNull(shadowOf(p).getNextStartedActivity());

		// After the network is cleared, the same row gives the network message instead of asking.
		noNetwork();
		p.findViewById(R.id.pi_data_).performClick();
		assertTrue(ShadowToast.showedToast(p.getString(R.string.net_work)));
	}

	@Test
	public void subScreensToastTheServersErrorAndCloseTheirDialog() {
		// StubServer listens on the port in the http.proxyPort system property, or on 18080 if it
		// is unset.
		StubServer.start(Integer.getInteger("http.proxyPort", 18080), null);
		Intent[] screens = unknownRecords();
		for (int i = 0; i < screens.length; i++) {
			ShadowToast.reset();
			Activity a = build(screens[i]);
			// Every screen shows the server's message for its unknown record, and then its loading
			// dialog must be closed.
			expectToast(REPLIES[i]);
			assertFalse(a.getClass().getSimpleName(), ((PublicActivity) a).dialog.isShowing());
			AppHost.workersEnd(a.getClass());
		}
	}

	@Test
	public void subScreensToastAReplyWithoutDataAndCloseTheirDialog() throws Exception {
		// A success code without data and an error code without data must both give the same
		// read-failure toast.
		for (String body : new String[] { "{\"c\":\"200\"}", "{\"c\":\"500\"}" }) {
			// OneReply serves the given body while the try block is open and is closed before the
			// next body is tried.
			try (OneReply reply = new OneReply(body, false)) {
				for (Intent screen : unknownRecords()) {
					ShadowToast.reset();
					Activity a = build(screen);
					expectToast("数据读取失败，请稍后重试~");
					assertFalse(a.getClass().getSimpleName(), ((PublicActivity) a).dialog.isShowing());
				}
			}
		}
	}

	@Test
	public void subScreensPausedDuringTheRequestDropItsReplyAndAskAgainOnResume() throws Exception {
		StubServer.start(Integer.getInteger("http.proxyPort", 18080), null);
		Intent[] screens = unknownRecords();
		for (int i = 0; i < screens.length; i++) {
			Intent screen = screens[i];
			ShadowToast.reset();
			ActivityController<? extends Activity> c;
			PublicActivity a;
			// With true, the reply waits for reply.release(), so pause() runs while the request is
			// still outstanding.
			try (OneReply reply = new OneReply("{\"c\":\"501\",\"d\":\"已暂停\"}", true)) {
				c = Robolectric.buildActivity(
						Class.forName(screen.getComponent().getClassName()).asSubclass(Activity.class), screen).setup();
				a = (PublicActivity) c.pause().get();
				reply.release();
				// A closed dialog means the request has ended while the screen was paused.
				AppHost.idleUntil(() -> !a.dialog.isShowing());
				AppHost.workersEnd(a.getClass());
			}
			// No toast: a reply that arrives while the screen is paused is dropped.
			assertNull(a.getClass().getSimpleName(), ShadowToast.getLatestToast());
			// Resuming asks again; OneReply is closed by now, so the request reaches the
			// StubServer started above and gets REPLIES[i].
			c.resume();
			expectToast(REPLIES[i]);
		}
	}

	@Test
	public void subScreensWithoutNetworkToastAndAskNothing() {
		noNetwork();
		for (Intent screen : unknownRecords()) {
			ShadowToast.reset();
			Activity a = build(screen);
			assertEquals(a.getClass().getSimpleName(), a.getString(R.string.net_work), ShadowToast.getTextOfLatestToast());
			// Without a network the screen never creates its dialog, so the field stays null.
			assertNull(((PublicActivity) a).dialog);
		}
	}

	/** What the stand-in answers each of unknownRecords(). */
	private static final String[] REPLIES = { "暂无该环节的详细信息", "暂无该检验报告", "暂无该流向信息", "未查询到该商品条码的信息", "未查询到该诚信记录",
			"未查询到该商品条码的信息", "未查询到该预警信息", "未查询到该商品条码的信息", "未查询到该召回信息", "未查询到该化妆品备案信息" };

	/** Each networked sub-screen as its caller starts it, keyed by a record the server doesn't know. */
	private static Intent[] unknownRecords() {
		// The index order here sets both keys[i] and REPLIES[i].
		Class<?>[] screens = { ProductDetailActivity.class, CheckDetailActivity.class, FlowDetailActivity.class,
				HonestActivity.class, HonestDetailActivity.class, AlermActivity.class, AlermDetailActivity.class,
				RecallActivity.class, RecallDetailActivity.class, ProductInfoCosmeticDetail.class };
		// keys[i] is the extra that screens[i] reads its record from; the three list screens all
		// use productCode.
		String[] keys = { "trace_key_guid", "check_report_guid", "flow_id", "productCode", "honestGuid", "productCode",
				"alermGuid", "productCode", "recallGuid", "cosmeticId" };
		Intent[] intents = new Intent[screens.length];
		for (int i = 0; i < screens.length; i++) {
			// Record keys get X-9999 and productCode gets thirteen zeros; every intent also
			// carries productCode and batch, as the callers pass them.
			intents[i] = new Intent(RuntimeEnvironment.getApplication(), screens[i])
					.putExtra(keys[i], keys[i].equals("productCode") ? "0000000000000" : "X-9999")
					.putExtra("productCode", "0000000000000").putExtra("batch", "20130801");
		}
		return intents;
	}

	/** Opens the product screen from the search tab as a user does, for a typed barcode or trace code. */
	private static Activity product(String code) {
		// RadioButton1_ selects the search tab, and the query screen is shown inside the tab host
		// only after the looper has run.
		TabMainActivity main = AppHost.launch();
		main.findViewById(R.id.RadioButton1_).performClick();
		AppHost.idleUntil(() -> AppHost.shown(main) instanceof QueryActivity);
		Activity q = AppHost.shown(main);
		// A code starting with "01" is a trace code: the query_barcode_bg_ toggle switches the
		// input mode before the code is typed.
		if (code.startsWith("01")) {
			q.findViewById(R.id.query_barcode_bg_).performClick();
		}
		((EditText) q.findViewById(R.id.query_barcode_)).setText(code);
		q.findViewById(R.id.query_query_).performClick();
		AppHost.idleUntil(() -> AppHost.shown(main) instanceof ProductInfoActivity);
		PublicActivity p = (PublicActivity) AppHost.shown(main);
		// The dialog is null until the request starts and is hidden once the reply has filled the
		// views, so both checks are needed before returning.
		AppHost.idleUntil(() -> p.dialog != null && !p.dialog.isShowing());
		return p;
	}

	/** The screen that from started with a plain startActivity, built as the system would. */
	private static <T extends Activity> T opened(Activity from, Class<T> cls) {
		// The start can follow queued main-looper work, so this waits with peek, which leaves the
		// intent queued; getNextStartedActivity then takes it.
		AppHost.idleUntil(() -> shadowOf(from).peekNextStartedActivity() != null);
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		// setup() runs create, start and resume, so the screen has already sent its request when
		// it is returned.
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	@SuppressWarnings("unchecked")
	private static <T extends Activity> T build(Intent intent) {
		try {
			return (T) Robolectric.buildActivity((Class<T>) Class.forName(intent.getComponent().getClassName()), intent)
					.setup().get();
		} catch (ClassNotFoundException e) {
			// The failure is turned into a failed assertion, so callers need no throws clause.
			throw new AssertionError(e);
		}
	}

	/** The address of the view intent from started. */
	private static String link(Activity from) {
		// This takes the next started intent from from; the action check fails if a screen was
		// started instead of a view intent.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		return intent.getDataString();
	}

	private static void click(Activity a, int listId, int position) {
		ListView list = a.findViewById(listId);
		// The position is passed as both the position and the id; getChildAt(position) matches
		// only while the list is scrolled to the top.
		list.performItemClick(list.getChildAt(position), position, position);
	}

	/** A finger tap: touch down and up on the view, which acts only if the view is clickable. */
	private static void tap(View v) {
		// The down event is at time 0 and the up event at 20 ms, both at (1,1) inside the view,
		// which makes a short tap.
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 1, 1, 0));
		// The click is posted while the touch is handled, so the looper is idled to run it before
		// returning.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void noNetwork() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network makes the app's network checks fail in every screen built
		// afterwards in this test.
		shadowOf(cm).setActiveNetworkInfo(null);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static String row(Activity a, int listId, int position, int id) {
		// The child index equals the list position only while the first visible position is 0.
		return ((TextView) ((ListView) a.findViewById(listId)).getChildAt(position).findViewById(id)).getText()
				.toString();
	}

	/** Waits until the value shows (rows and replies arrive on the main looper), then compares. */
	private static void expect(String expected, Supplier<Object> actual) {
		// While a row is not yet laid out, the lookup throws; the exception's text becomes the
		// value, so polling goes on instead of failing.
		Supplier<String> value = () -> {
			try {
				return String.valueOf(actual.get());
			} catch (RuntimeException e) {
				return e.toString();
			}
		};
		try {
			AppHost.idleUntil(() -> expected.equals(value.get()));
		} catch (AssertionError e) {
			// When idleUntil gives up with an AssertionError, this repeats the comparison so the
			// failure shows expected and actual values.
			assertEquals(expected, value.get());
		}
	}

	private static void expectToast(String text) {
		try {
			// showedToast matches any toast shown since the last reset, not only the latest; on
			// timeout the latest text is reported.
			AppHost.idleUntil(() -> ShadowToast.showedToast(text));
		} catch (AssertionError e) {
			assertEquals(text, ShadowToast.getTextOfLatestToast());
		}
	}
}
