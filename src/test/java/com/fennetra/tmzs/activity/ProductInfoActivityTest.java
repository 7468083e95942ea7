/*
 * Robolectric tests for the product screens: ProductInfoActivity, reached from the query tab, and
 * ProductInfoNFCActivity, built from an NFC-style intent. Helpers type a code on the query tab and
 * wait until the tab host shows a product screen whose progress dialog has closed. The tests then
 * check the text fields, gallery, share text and tab behaviour. OneReply replaces the server's
 * answer for one request, and the threads helper scans live JVM threads to check that a closed
 * screen's workers end. Native graphics mode gives downloaded bitmaps real pixels.
 */
package com.fennetra.tmzs.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.fennetra.tmzs.R;
import com.fennetra.tmzs.host.AppHost;
import com.fennetra.tmzs.host.OneReply;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProductInfoActivityTest {

	/**
	 * A condition that always holds lets AppHost run pending work once without waiting for
	 * anything in particular.
	 */
	public static void tab(TabMainActivity main, int button) {
		main.findViewById(button).performClick();
		AppHost.idleUntil(() -> true);
	}

	/** Types the code on the query tab in barcode mode and waits for the product screen to load. */
	public static ProductInfoActivity query(TabMainActivity main, String code) {
		tab(main, R.id.RadioButton1_);
		Activity q = AppHost.shown(main);
		((EditText) q.findViewById(R.id.query_barcode_)).setText(code);
		q.findViewById(R.id.query_query_).performClick();
		return loaded(main);
	}

	/**
	 * The screen counts as loaded once it is shown and its progress dialog has closed, which
	 * happens after failures as well as successes.
	 */
	public static ProductInfoActivity loaded(TabMainActivity main) {
		AppHost.idleUntil(() -> AppHost.shown(main) instanceof ProductInfoActivity
				&& !((ProductInfoActivity) AppHost.shown(main)).dialog.isShowing());
		return (ProductInfoActivity) AppHost.shown(main);
	}

	public static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * The top-left pixel tells the downloaded images apart.
	 */
	private static int pixel(ImageView v) {
		return ((BitmapDrawable) v.getDrawable()).getBitmap().getPixel(0, 0);
	}

	@Test
	public void productScreenShowsEverySection() {
		TabMainActivity main = AppHost.launch();
		ProductInfoActivity p = query(main, "6901234567892");
		// Product screens opened from the query tab live inside GotoSecondTab, not directly in the
		// main tabs.
		assertTrue(p.getParent() instanceof GotoSecondTab);
		// The barcode is shown padded to 14 digits with a leading zero.
		assertEquals("06901234567892", text(p, R.id.prodi_barcode_));
		assertEquals("示例日化有限公司", text(p, R.id.prodi_firmName_));
		assertEquals("经查，该商品条码已在中国物品编码中心注册", text(p, R.id.prodi_firmStatus_));
		assertEquals("示例洗发露（样例数据）", text(p, R.id.prodi_itemName_));
		assertEquals("示例", text(p, R.id.prodi_brandName_));
		assertEquals("400ml", text(p, R.id.prodi_itemSpecification_));
		assertEquals("[2]条", text(p, R.id.prodi_beian));
		Spinner batches = (Spinner) p.findViewById(R.id.batch_code_spinner_);
		assertEquals(2, batches.getCount());
		assertEquals("20130915", batches.getItemAtPosition(1));
		LinearLayout qs = (LinearLayout) p.findViewById(R.id.prodi_qs_);
		assertEquals(2, qs.getChildCount());
		assertEquals("XK16-108-0002", text(qs.getChildAt(1).findViewById(R.id.piqs_QSCertificateSerialNumber_)));
		LinearLayout cosmetic = (LinearLayout) p.findViewById(R.id.prodi_cosmetic_);
		assertEquals(1, cosmetic.getChildCount());
		assertEquals("示例洗发露", text(cosmetic.findViewById(R.id.piqs_cosmeticName_)));
		assertEquals("[2条]", text(p, R.id.prodi_firmHonestCount_));
		assertEquals("[2条]", text(p, R.id.prodi_firmAlermCount_));
		assertEquals("[1条]", text(p, R.id.prodi_firmRecallCount_));
		assertEquals("1.数码防伪\n2.激光全息", text(p, R.id.prodi_fwTypes_));
		assertEquals("FW-2013-0001", text(p, R.id.prodi_fangweiLicense_));
		assertEquals(3, ((LinearLayout) p.findViewById(R.id.prodi_exDetail_)).getChildCount());

		// Gallery: two images loaded from the stand-in, two dots, the first one marked.
		String url = "http://img.example/files/p_06901234567892_2.png";
		// Images download in the background. The wait ends when both gallery URLs are cached and
		// the anti-fake image shows the expected pixel; the first gallery image is then told apart
		// by its own pixel.
		AppHost.idleUntil(() -> p.imagesCache.containsKey(url) && p.imagesCache.containsKey(url.replace("_2", "_1"))
				&& pixel((ImageView) p.findViewById(R.id.prodi_fangweiImg_)) == 0xffc82828);
		assertEquals(0xff285ac8, p.imagesCache.get("http://img.example/files/p_06901234567892_1.png").getPixel(0, 0));
		LinearLayout dots = (LinearLayout) p.findViewById(R.id.product_Itemes);
		assertEquals(2, dots.getChildCount());
		// There is one dot per image, and the first has the focus drawable because the gallery
		// starts on image one.
		assertEquals(R.drawable.ic_focus, shadowOf(((ImageView) dots.getChildAt(0)).getDrawable()).getCreatedFromResId());

		// The product request's worker ends once it has answered, and so does a trace request's.
		AppHost.workersEnd(ProductInfoActivity.MyThread.class);
		// Unlike the NFC screen, this screen starts the trace screen without asking for a batch.
		p.findViewById(R.id.pi_data_).performClick();
		AppHost.idleUntil(() -> shadowOf(p).peekNextStartedActivity() != null);
		AppHost.workersEnd(ProductInfoActivity.MyThreadForTraceData.class);
	}

	private static String text(View v) {
		return ((TextView) v).getText().toString();
	}

	@Test
	public void unknownCodeShowsTheServersError() {
		TabMainActivity main = AppHost.launch();
		// An unknown code leaves the barcode field empty, and the toast carries the server's error
		// text.
		ProductInfoActivity p = query(main, "6909999999990");
		assertEquals("未查询到该商品条码的信息", ShadowToast.getTextOfLatestToast());
		assertEquals("", text(p, R.id.prodi_barcode_));
	}

	@Test
	public void dotsFollowTheShownImagesAndAFailedAntiFakeImageIsToldOf() {
		TabMainActivity main = AppHost.launch();
		// This product has one usable image, so exactly one dot is drawn and it has focus.
		ProductInfoActivity p = query(main, "6901234567915");
		assertEquals(1, p.urls.size());
		LinearLayout dots = (LinearLayout) p.findViewById(R.id.product_Itemes);
		assertEquals(1, dots.getChildCount());
		assertEquals(R.drawable.ic_focus, shadowOf(((ImageView) dots.getChildAt(0)).getDrawable()).getCreatedFromResId());

		// This code's anti-fake image fails to load, and the screen reports that in a toast.
		query(main, "6901234567922");
		AppHost.idleUntil(() -> "加载图片失败".equals(ShadowToast.getTextOfLatestToast()));
	}

	/** Waits for the news tab's request, so that a OneReply opened next answers only the test's. */
	private static TabMainActivity launched() {
		TabMainActivity main = AppHost.launch();
		ListView news = (ListView) AppHost.shown(main).findViewById(R.id.news_list_);
		AppHost.idleUntil(() -> news.getAdapter() != null && news.getAdapter().getCount() > 0);
		return main;
	}

	private static Intent nfc(String code) {
		return new Intent().putExtra("productCode", code).putExtra("batch", "").putExtra("scan", "scan")
				.putExtra("codeFormat", "NFC");
	}

	@Test
	public void nonDomesticCodeShowsNoRegistrationStatus() throws Exception {
		TabMainActivity main = launched();
		// This one-off reply carries only the code, the name, the firm and zero counts. The status
		// text stays empty and the prodi_no_sixnine_ view is hidden.
		try (OneReply reply = new OneReply("{\"c\":\"200\",\"d\":{\"productCode\":\"04901234567894\",\"ItemName\":\"样例\","
				+ "\"FirmName\":\"样例\",\"honestCount\":\"0\",\"alermCount\":\"0\",\"recallCount\":\"0\"}}", false)) {
			ProductInfoActivity p = query(main, "4901234567894");
			assertEquals("样例", text(p, R.id.prodi_itemName_));
			assertEquals("", text(p, R.id.prodi_firmStatus_));
			assertEquals(View.GONE, p.findViewById(R.id.prodi_no_sixnine_).getVisibility());
		}
	}

	@Test
	public void aReplyWithoutDataToastsTheReadFailure() throws Exception {
		TabMainActivity main = launched();
		// Two replies, one with a c but no d and one empty object, must each give the read-failure
		// toast on the query screen, on a trace request and on the NFC product screen.
		for (String body : new String[] { "{\"c\":\"200\"}", "{}" }) {
			try (OneReply reply = new OneReply(body, false)) {
				ShadowToast.reset();
				ProductInfoActivity p = query(main, "6901234567892");
				assertEquals(body, "数据读取失败，请稍后重试~", ShadowToast.getTextOfLatestToast());
				ShadowToast.reset();
				p.findViewById(R.id.pi_data_).performClick();
				AppHost.idleUntil(() -> ShadowToast.getLatestToast() != null);
				assertEquals(body, "数据读取失败，请稍后重试~", ShadowToast.getTextOfLatestToast());
				// Going back ends this product screen, so the next round of the loop queries
				// again.
				p.findViewById(R.id.prodi_btn_back_).performClick();

				ShadowToast.reset();
				ActivityController<ProductInfoNFCActivity> c = Robolectric.buildActivity(ProductInfoNFCActivity.class,
						nfc("6901234567892")).setup();
				AppHost.idleUntil(() -> !c.get().dialog.isShowing());
				assertEquals(body, "数据读取失败，请稍后重试~", ShadowToast.getTextOfLatestToast());
				// Taking the NFC screen through to destroy keeps its threads from running into the
				// next round.
				c.pause().stop().destroy();
			}
		}
	}

	/** The threads not in before whose stack holds code of cls (or its inner classes), in state if one is given. */
	private static List<Thread> threads(Set<Thread> before, Class<?> cls, Thread.State state) {
		// A thread is added at most once, at its first matching frame, and threads alive in before
		// are skipped.
		List<Thread> found = new ArrayList<>();
		for (Map.Entry<Thread, StackTraceElement[]> e : Thread.getAllStackTraces().entrySet()) {
			for (StackTraceElement frame : e.getValue()) {
				if (!before.contains(e.getKey()) && (state == null || e.getKey().getState() == state)
						&& frame.getClassName().startsWith(cls.getName())) {
					found.add(e.getKey());
					break;
				}
			}
		}
		return found;
	}

	@Test
	public void nfcProductScreenPausedDuringItsRequestAsksAgainOnResume() throws Exception {
		AppHost.launch();
		ActivityController<ProductInfoNFCActivity> c;
		// The reply is released only after the screen is paused, so the answer arrives while
		// paused and the fields stay empty. Resuming must request the product again and fill them.
		try (OneReply reply = new OneReply("{\"c\":\"501\",\"d\":\"已暂停\"}", true)) {
			c = Robolectric.buildActivity(ProductInfoNFCActivity.class, nfc("6901234567892")).setup();
			c.pause();
			reply.release();
			AppHost.idleUntil(() -> !c.get().dialog.isShowing());
		}
		assertEquals("", text(c.get(), R.id.prodi_itemName_));
		c.resume();
		AppHost.idleUntil(() -> text(c.get(), R.id.prodi_itemName_).length() > 0);
		assertEquals("示例洗发露（样例数据）", text(c.get(), R.id.prodi_itemName_));
		c.pause().stop().destroy();
	}

	@Test
	public void nfcProductScreenEndsItsThreadsWhenClosed() throws Exception {
		AppHost.launch();
		Set<Thread> before = Thread.getAllStackTraces().keySet();
		ActivityController<ProductInfoNFCActivity> c = Robolectric.buildActivity(ProductInfoNFCActivity.class,
				nfc("6901234567892")).setup();
		ProductInfoNFCActivity p = c.get();
		// Loaded, and the watcher thread has taken onResume's wake-up.
		AppHost.idleUntil(() -> text(p, R.id.prodi_itemName_).length() > 0 && p.timeFlag);
		p.findViewById(R.id.pi_data_).performClick();
		AlertDialog batch = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) batch.findViewById(R.id.qfb_batch_)).setText("20130801");
		batch.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		AppHost.idleUntil(() -> shadowOf(p).peekNextStartedActivity() != null);

		// Paused, the gallery timer's first run (5 s after the start) waits to be let go.
		c.pause();
		AppHost.idleUntil(() -> !threads(before, ProductInfoNFCActivity.ImageTimerTask.class, Thread.State.WAITING).isEmpty());
		// Captures, while the screen is paused, every new thread running any
		// ProductInfoNFCActivity code, its inner classes included. Each must end within five
		// seconds of destroy.
		List<Thread> workers = threads(before, ProductInfoNFCActivity.class, null);
		c.stop().destroy();
		for (Thread t : workers) {
			t.join(5000);
			assertFalse(t.getName() + " still runs", t.isAlive());
		}
	}

	@Test
	public void firmOnlyCodesShowTheFirmsStatus() {
		// Two codes known only at firm level each show their own status text, and the first also
		// hides the product detail block.
		TabMainActivity main = AppHost.launch();
		ProductInfoActivity p = query(main, "6912345000029");
		assertEquals("经查，该厂商识别代码已在中国物品编码中心注册，但编码信息未按规定通报", text(p, R.id.prodi_firmStatus_));
		assertEquals(View.GONE, p.findViewById(R.id.product_detail).getVisibility());
		p = query(main, "6935555000011");
		assertEquals("经查，该厂商识别代码已于2010年5月20日注销，请关注产品生产日期", text(p, R.id.prodi_firmStatus_));
	}

	@Test
	public void backKeyAsksToExitAndBackButtonReturnsToQuery() {
		TabMainActivity main = AppHost.launch();
		ProductInfoActivity p = query(main, "6901234567892");
		// The key reaches the screen as a down and up pair. The exit prompt appears, and declining
		// it keeps the product screen shown.
		p.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		p.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		AlertDialog exit = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(main.getString(R.string.exit), shadowOf(exit).getMessage().toString());
		exit.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		AppHost.idleUntil(() -> true);
		assertFalse(exit.isShowing());
		assertSame(p, AppHost.shown(main));

		// The on-screen back button instead destroys the product screen and returns the tab to the
		// query screen without ending the app.
		p.findViewById(R.id.prodi_btn_back_).performClick();
		AppHost.idleUntil(() -> true);
		assertTrue(p.isDestroyed());
		assertTrue(AppHost.shown(main) instanceof QueryActivity);
		assertFalse(main.isFinishing());
	}

	@Test
	public void shareSendsTheProductAndTraceLink() {
		TabMainActivity main = AppHost.launch();
		ProductInfoActivity p = query(main, "6901234567892");
		p.findViewById(R.id.prodi_share_).performClick();
		// The share intent is started from the application context, so it is read from the
		// application's shadow rather than the activity's.
		Intent send = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, send.getAction());
		String share = send.getStringExtra(Intent.EXTRA_TEXT);
		assertTrue(share, share.contains("企业名称：示例日化有限公司\n"));
		assertTrue(share, share.contains("商品：示例洗发露（样例数据）\n商品条码：06901234567892\n"));
		assertTrue(share, share.contains("图片2:http://img.example/files/p_06901234567892_2.png\n"));
		assertTrue(share, share.contains("证书编号： XK16-108-0001\n"));
		// The text ends with the trace link, which is built from the unpadded 13-digit code.
		assertTrue(share, share.endsWith("追溯数据\nhttp://www.chinatrace.org/fcqs/icoItems2?proCode=6901234567892&searchType=2\n"));
	}

	@Test
	public void switchingTabsReturnsEachTabToItsRoot() {
		TabMainActivity main = AppHost.launch();
		ProductInfoActivity p = query(main, "6901234567892");
		// The history tab is created now, after the product screen.
		tab(main, R.id.RadioButton3_);
		assertTrue(AppHost.shown(main) instanceof HistoryActivity);
		// Leaving the query tab destroys its product screen, so returning shows the query root.
		assertTrue(p.isDestroyed());
		assertFalse(main.isFinishing());
		tab(main, R.id.RadioButton1_);
		assertTrue(AppHost.shown(main) instanceof QueryActivity);

		// The more tab's root is created after the product screen; it stays.
		ProductInfoActivity again = query(main, "6901234567892");
		tab(main, R.id.RadioButton4_);
		tab(main, R.id.RadioButton1_);
		assertTrue(AppHost.shown(main) instanceof QueryActivity);
		// The product screen is destroyed on switching back here too, though the other tab's root
		// was created after it.
		assertTrue(again.isDestroyed());
		assertFalse(main.isFinishing());
	}
}
