/*
 * Robolectric tests for the screens reached from the more tab: the complaint and feedback forms,
 * the about pages, NFC tag handling and the product screen it opens, the exit prompt and a
 * preference header. Most tests launch the app through AppHost, tap a view, check the intent that
 * the tap started and build the target from that intent, so each screen gets the extras the app
 * passes. Posted forms are read back from StubServer's record. OneReply gives one request a chosen
 * body.
 */
package com.fennetra.tmzs.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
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
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.fennetra.tmzs.R;
import com.fennetra.tmzs.host.AppHost;
import com.fennetra.tmzs.host.OneReply;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class MoreTabTest {

	/**
	 * Taps the fourth tab button and waits until the tab host shows MoreActivity, because the
	 * switch is not complete when performClick returns.
	 */
	private static MoreActivity openMore() {
		TabMainActivity main = AppHost.launch();
		main.findViewById(R.id.RadioButton4_).performClick();
		AppHost.idleUntil(() -> AppHost.shown(main) instanceof MoreActivity);
		return (MoreActivity) AppHost.shown(main);
	}

	/** The intent that tapping view id on from started, checked to open cls. */
	private static Intent started(Activity from, int id, Class<?> cls) {
		from.findViewById(id).performClick();
		return next(from, cls);
	}

	/** The same for a view inside a row that owner shows. */
	private static Intent started(View row, int id, Activity owner, Class<?> cls) {
		// Looks the id up within row, so the tap reaches the right view when several rows share
		// the same ids.
		row.findViewById(id).performClick();
		return next(owner, cls);
	}

	/**
	 * getNextStartedActivity also takes the intent off the shadow's queue, so each started intent
	 * is checked once; if nothing was started, the call fails with a NullPointerException.
	 */
	private static Intent next(Activity from, Class<?> cls) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		return intent;
	}

	/**
	 * Builds the target from the very intent the tap started, so the screen gets the extras the
	 * app set. setup runs it through create, start and resume.
	 */
	private static <T extends Activity> T open(Activity from, int id, Class<T> cls) {
		return Robolectric.buildActivity(cls, started(from, id, cls)).setup().get();
	}

	private static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Taps submit and returns the toast it shows at once. */
	private static String submit(Activity a, int id) {
		// Resetting first makes a tap that shows no toast return null rather than an earlier
		// toast's text.
		ShadowToast.reset();
		a.findViewById(id).performClick();
		return ShadowToast.getTextOfLatestToast();
	}

	/**
	 * Throws if nothing was posted to path, since index -1 is out of range.
	 */
	private static Map<String, String> lastPost(String path) {
		List<Map<String, String>> posts = StubServer.posted(path);
		return posts.get(posts.size() - 1);
	}

	/** The server stand-in alone, for screens built without the app around them. */
	private static void server() {
		// Takes the port from the http.proxyPort system property and uses 18080 when it is unset.
		StubServer.start(Integer.getInteger("http.proxyPort", 18080), null);
	}

	/**
	 * Wraps one record in a single NDEF message and puts it in the discovered-tag extra, in the
	 * form an NFC dispatch delivers it.
	 */
	private static Intent tag(NdefRecord record) {
		return new Intent(NfcAdapter.ACTION_NDEF_DISCOVERED).putExtra(NfcAdapter.EXTRA_NDEF_MESSAGES,
				new NdefMessage[] { new NdefMessage(record) });
	}

	@Test
	public void complaintFormPostsToFeedbackAndShowsTheReply() {
		SuggestionActivity s = open(openMore(), R.id.more_suggestion_, SuggestionActivity.class);
		Spinner type = (Spinner) s.findViewById(R.id.sugg_complainType_);
		Spinner area = (Spinner) s.findViewById(R.id.sugg_areaCode_);
		// The selected views may not exist until the looper has run, so the test waits for both
		// before it reads the defaults.
		AppHost.idleUntil(() -> area.getSelectedView() != null && type.getSelectedView() != null);
		assertEquals("轻微", ((TextView) type.getSelectedView()).getText().toString());
		assertEquals("福建省", ((TextView) area.getSelectedView()).getText().toString());
		// Position 2 of the type spinner is posted as complainType "2" and position 7 of the area
		// spinner as areaCode "11", as the asserts below check.
		type.setSelection(2);
		area.setSelection(7);
		type(s, R.id.sugg_barcode_, "6901234567892");
		type(s, R.id.sugg_batch_, "20130801");
		type(s, R.id.sugg_feedback_, "包装破损");
		type(s, R.id.sugg_name_, "张三");
		type(s, R.id.sugg_contact_, "13800000000");
		s.findViewById(R.id.sugg_submit_).performClick();
		// Waits for the screen to finish, which marks the end of the submission, before it reads
		// the toast and the posted form.
		AppHost.idleUntil(s::isFinishing);
		assertTrue(ShadowToast.showedToast("提交成功，感谢您的反馈！"));
		Map<String, String> form = lastPost("/api/user/feedback");
		// The posted names differ from the field ids: barcode goes as t, batch as b and name as u.
		assertEquals("6901234567892", form.get("t"));
		assertEquals("20130801", form.get("b"));
		assertEquals("包装破损", form.get("feedback"));
		assertEquals("张三", form.get("u"));
		assertEquals("13800000000", form.get("contact"));
		assertEquals("2", form.get("complainType"));
		assertEquals("11", form.get("areaCode"));
		AppHost.workersEnd(SuggestionActivity.class);
	}

	@Test
	public void complaintReplyWithoutItsDataClosesTheDialog() throws Exception {
		SuggestionActivity s = open(openMore(), R.id.more_suggestion_, SuggestionActivity.class);
		type(s, R.id.sugg_barcode_, "6901234567892");
		type(s, R.id.sugg_batch_, "20130801");
		type(s, R.id.sugg_feedback_, "包装破损");
		type(s, R.id.sugg_name_, "张三");
		type(s, R.id.sugg_contact_, "13800000000");
		// The reply has a c member but no d, so the read-failure toast appears while this one-off
		// reply is still open. The progress dialog must then be closed and the form left open, so
		// the user can submit again.
		try (OneReply r = new OneReply("{\"c\":\"200\"}", false)) {
			s.findViewById(R.id.sugg_submit_).performClick();
			AppHost.idleUntil(() -> "数据读取失败，请稍后重试~".equals(ShadowToast.getTextOfLatestToast()));
		}
		assertFalse(s.dialog.isShowing());
		assertFalse(s.isFinishing());
	}

	@Test
	public void updateReplyWithoutItsDataClosesTheDialog() throws Exception {
		// The update check on the more screen must also close its dialog when given the same reply
		// without data.
		MoreActivity more = openMore();
		try (OneReply r = new OneReply("{\"c\":\"200\"}", false)) {
			more.findViewById(R.id.about_update_).performClick();
			AppHost.idleUntil(() -> "数据读取失败，请稍后重试~".equals(ShadowToast.getTextOfLatestToast()));
		}
		assertFalse(more.dialog.isShowing());
		AppHost.workersEnd(MoreActivity.class);
	}

	@Test
	public void complaintFormChecksEachFieldInTurnAndResetClearsIt() {
		// Built alone, without the app or a server, because every check here fails before any
		// request is made.
		SuggestionActivity s = Robolectric.buildActivity(SuggestionActivity.class).setup().get();
		int submit = R.id.sugg_submit_;
		// Each submit reports only the first failing field, so the test corrects the fields one at
		// a time in form order and the expected message moves on to the next field.
		assertEquals("商品条码不能为空", submit(s, submit));
		// Twelve digits are not empty but are rejected as an invalid code, while the thirteen
		// digits of 6901234567892 pass.
		type(s, R.id.sugg_barcode_, "690123456789");
		assertEquals("不是有效的商品条码", submit(s, submit));
		type(s, R.id.sugg_barcode_, "6901234567892");
		assertEquals("批次号不能为空", submit(s, submit));
		type(s, R.id.sugg_batch_, "123456789012345678901");
		assertEquals("输入批次号的长度不能超过20个字符", submit(s, submit));
		type(s, R.id.sugg_batch_, "20130801");
		assertEquals("问题反馈内容不能为空", submit(s, submit));
		// A 501-character string, made by filling a char array and replacing its NUL chars, one
		// past the 500 limit.
		type(s, R.id.sugg_feedback_, new String(new char[501]).replace('\0', '字'));
		assertEquals("输入问题反馈内容不能超过500个字符", submit(s, submit));
		type(s, R.id.sugg_feedback_, "包装破损");
		assertEquals("姓名不能为空", submit(s, submit));
		type(s, R.id.sugg_name_, "12345678901");
		assertEquals("输入姓名长度不能超过10个字符", submit(s, submit));
		type(s, R.id.sugg_name_, "张三");
		assertEquals("联系方式不能为空", submit(s, submit));
		type(s, R.id.sugg_contact_, "123456789012345678901");
		assertEquals("输入联系方式长度不能超过20个字符", submit(s, submit));
		// No dialog was ever shown, so no failed check started a request.
		assertEquals(null, ShadowDialog.getLatestDialog());

		s.findViewById(R.id.sugg_reset_).performClick();
		for (int id : new int[] { R.id.sugg_barcode_, R.id.sugg_batch_, R.id.sugg_feedback_, R.id.sugg_name_,
				R.id.sugg_contact_ }) {
			assertEquals("", text(s, id));
		}
	}

	@Test
	public void aboutRowsOpenTheirScreensAndFeedbackPostsToAdvice() {
		AboutActivity about = open(openMore(), R.id.more_about_, AboutActivity.class);
		// Each row holds the about row to tap, the screen it opens and that screen's WebView,
		// which must have been given inline HTML through loadDataWithBaseURL.
		Object[][] pages = { { R.id.about_introduce_, AboutIntroduceActivity.class, R.id.ai_web_ },
				{ R.id.about_tmzs_introduce_, AboutTMZSintroduceActivity.class, R.id.atmzsi_web_ },
				{ R.id.about_ancc_introduce_, AboutANCCintroduceActivity.class, R.id.aancci_web_ } };
		for (Object[] page : pages) {
			Activity a = open(about, (Integer) page[0], (Class<? extends Activity>) page[1]);
			WebView web = (WebView) a.findViewById((Integer) page[2]);
			assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.startsWith("<html><body>"));
		}
		assertNotNull(open(about, R.id.about_userGuide_, AboutUserGuideActivity.class).findViewById(R.id.aug_btn_back_));
		assertEquals("1.0", text(open(about, R.id.about_support_, AboutSupportActivity.class), R.id.as_version_));

		AboutFeedbackActivity f = open(about, R.id.about_feedback_, AboutFeedbackActivity.class);
		type(f, R.id.af_title_, "界面建议");
		type(f, R.id.af_feedback_, "希望增加夜间模式");
		f.findViewById(R.id.af_btn_submit_).performClick();
		AppHost.idleUntil(f::isFinishing);
		assertTrue(ShadowToast.showedToast("提交成功，感谢您的宝贵意见！"));
		Map<String, String> form = lastPost("/api/advice");
		assertEquals("界面建议", form.get("title"));
		assertEquals("希望增加夜间模式", form.get("content"));
		// The optional name and phone are left blank but are still posted, as empty values.
		assertEquals("", form.get("person"));
		assertEquals("", form.get("tel"));
	}

	@Test
	public void feedbackFormChecksItsFieldsAndPausesCleanly() {
		List<String> events = new ArrayList<>();
		// Records only pause and stop callbacks. It is registered before the screen is built, so
		// the screen's own lifecycle is seen.
		RuntimeEnvironment.getApplication().registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
			public void onActivityPaused(Activity a) {
				events.add("paused");
			}

			public void onActivityStopped(Activity a) {
				events.add("stopped");
			}

			public void onActivityCreated(Activity a, Bundle b) {
			}

			public void onActivityStarted(Activity a) {
			}

			public void onActivityResumed(Activity a) {
			}

			public void onActivitySaveInstanceState(Activity a, Bundle b) {
			}

			public void onActivityDestroyed(Activity a) {
			}
		});
		ActivityController<AboutFeedbackActivity> c = Robolectric.buildActivity(AboutFeedbackActivity.class).setup();
		AboutFeedbackActivity f = c.get();
		int submit = R.id.af_btn_submit_;
		assertEquals("请输入意见主题", submit(f, submit));
		type(f, R.id.af_title_, "123456789012345678901");
		assertEquals("输入意见主题内容不能超过20个字符", submit(f, submit));
		type(f, R.id.af_title_, "界面建议");
		assertEquals("请输入意见内容", submit(f, submit));
		type(f, R.id.af_feedback_, new String(new char[501]).replace('\0', '字'));
		assertEquals("输入意见内容不能超过500个字符", submit(f, submit));
		type(f, R.id.af_feedback_, "希望增加夜间模式");
		// Name and phone are optional, but once typed they are still length-checked: 11 characters
		// for the name and 21 for the phone each fail.
		type(f, R.id.af_name_, "12345678901");
		assertEquals("输入的姓名长度不能超过10个字符", submit(f, submit));
		type(f, R.id.af_name_, "张三");
		type(f, R.id.af_tel_, "123456789012345678901");
		assertEquals("输入的联系方式长度不能超过20个字符", submit(f, submit));

		// The record must be exactly one pause: after the failed submits, pausing neither throws
		// nor stops the screen.
		c.pause();
		assertEquals(List.of("paused"), events);
	}

	@Test
	public void nfcTagOpensItsProductWhoseLinksWork() {
		// The NFC screen is built from the intent that the more tab's NFC row started. The tag
		// then arrives through newIntent, as it does for a running activity.
		ActivityController<NFCActivity> nfc = Robolectric.buildActivity(NFCActivity.class,
				started(openMore(), R.id.about_NFC_, NFCActivity.class)).setup();
		nfc.newIntent(tag(NdefRecord.createTextRecord("en", "6901234567892")));
		Intent intent = next(nfc.get(), ProductInfoNFCActivity.class);
		// A text record holding the code becomes a product intent with an empty batch and "scan"
		// as its scan extra.
		assertEquals("6901234567892", intent.getStringExtra("productCode"));
		assertEquals("", intent.getStringExtra("batch"));
		assertEquals("scan", intent.getStringExtra("scan"));

		ProductInfoNFCActivity p = Robolectric.buildActivity(ProductInfoNFCActivity.class, intent).setup().get();
		// The product loads in the background, and a filled name field marks the end of loading.
		AppHost.idleUntil(() -> text(p, R.id.prodi_itemName_).length() > 0);
		assertEquals("示例洗发露（样例数据）", text(p, R.id.prodi_itemName_));
		assertEquals("示例日化有限公司", text(p, R.id.prodi_firmName_));
		assertEquals("经查，该商品条码已在中国物品编码中心注册", text(p, R.id.prodi_firmStatus_));
		int[] rows = { R.id.prodi_firmHonest_, R.id.prodi_firmAlerm_, R.id.prodi_firmRecall_ };
		Class<?>[] screens = { HonestActivity.class, AlermActivity.class, RecallActivity.class };
		for (int i = 0; i < rows.length; i++) {
			// Each firm row passes the code padded to 14 digits with a leading zero, not the 13
			// digits the tag held.
			assertEquals("06901234567892", started(p, rows[i], screens[i]).getStringExtra("productCode"));
		}
		LinearLayout qs = (LinearLayout) p.findViewById(R.id.prodi_qs_);
		// There are two QS certificates. The link inside the second row opens the detail screen
		// with that row's serial number.
		assertEquals(2, qs.getChildCount());
		assertEquals("XK16-108-0002", started(qs.getChildAt(1), R.id.piqs_linear_, p, ProductInfoQSDetail.class)
				.getStringExtra("QSCertificateSerialNumber"));

		// Trace data first asks for a batch in a dialog. Confirming it starts TraceInfoActivity
		// with that batch and the fetched data.
		p.findViewById(R.id.pi_data_).performClick();
		AlertDialog batch = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) batch.findViewById(R.id.qfb_batch_)).setText("20130801");
		batch.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		AppHost.idleUntil(() -> shadowOf(p).peekNextStartedActivity() != null);
		Intent trace = next(p, TraceInfoActivity.class);
		assertEquals("20130801", trace.getStringExtra("batch"));
		assertTrue(trace.getStringExtra("data").contains("TK-0001"));
	}

	@Test
	public void nfcTagWithoutAKnownCodeOpensNoProduct() {
		// No app is launched here, so the test starts the server itself.
		server();
		// A MIME record holding a single space carries no product code, so the screen says so and
		// starts nothing.
		NFCActivity nfc = Robolectric.buildActivity(NFCActivity.class,
				tag(NdefRecord.createMime("text/plain", " ".getBytes(StandardCharsets.UTF_8)))).setup().get();
		assertEquals("标签中没有商品码", text(nfc, R.id.nfcTest));
		assertEquals(null, shadowOf(nfc).getNextStartedActivity());

		// A code the server does not know leaves the product fields empty and shows the not-found
		// toast.
		ProductInfoNFCActivity p = product("6999999999999");
		AppHost.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("未查询到该商品条码的信息", ShadowToast.getTextOfLatestToast());
		assertEquals("", text(p, R.id.prodi_itemName_));
	}

	@Test
	public void productWithAnImageEntryLackingItsUrlStillShows() {
		server();
		// As the test's name says, this code's reply has an image entry without its URL. The
		// product still shows, and urls keeps only the entry that has one.
		ProductInfoNFCActivity p = product("6901234567915");
		AppHost.idleUntil(() -> text(p, R.id.prodi_itemName_).length() > 0);
		assertEquals(List.of("http://img.example/files/p_06901234567892_1.png"), p.urls);
	}

	/** The product screen as NFCActivity starts it for a tag holding code. */
	private static ProductInfoNFCActivity product(String code) {
		// Gives the screen the extras NFCActivity sets, codeFormat NFC included, with no tab host
		// around it.
		Intent intent = new Intent().putExtra("productCode", code).putExtra("batch", "").putExtra("scan", "scan")
				.putExtra("codeFormat", "NFC");
		return Robolectric.buildActivity(ProductInfoNFCActivity.class, intent).setup().get();
	}

	@Test
	public void backOnTheMoreTabAsksBeforeExiting() {
		MoreActivity more = openMore();
		TabMainActivity main = (TabMainActivity) more.getParent();
		// Counts the dialogs shown so far, so the exit prompt is picked out by its index rather
		// than confused with earlier dialogs.
		int shown = ShadowDialog.getShownDialogs().size();
		// The key's press and release as the tab's screen receives them (nothing in the tab host holds
		// focus here).
		more.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		more.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		AlertDialog exit = (AlertDialog) ShadowDialog.getShownDialogs().get(shown);
		assertTrue(exit.isShowing());
		assertEquals(more.getString(R.string.exit), shadowOf(exit).getMessage().toString());
		// Declining must leave the app running with the more screen still shown.
		exit.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		AppHost.idleUntil(() -> !exit.isShowing());
		assertFalse(main.isFinishing());
		assertSame(more, AppHost.shown(main));
	}

	/**
	 * An empty PreferenceActivity gives the PreferenceHead a preference screen and a list to draw
	 * its row in.
	 */
	public static class Prefs extends PreferenceActivity {
	}

	@Test
	public void preferenceHeadBackButtonCallsItsListener() {
		PreferenceActivity list = Robolectric.buildActivity(Prefs.class).setup().get();
		PreferenceScreen screen = list.getPreferenceManager().createPreferenceScreen(list);
		PreferenceHead head = new PreferenceHead(list);
		screen.addPreference(head);
		list.setPreferenceScreen(screen);
		List<View> taps = new ArrayList<>();
		// Records each view passed to the back listener. The tap on the row's back view must
		// deliver that same view exactly once.
		head.setOnBackListener(taps::add);
		ListView rows = list.getListView();
		// The list creates its row only after layout, so the test waits for one child before
		// looking up the back view.
		AppHost.idleUntil(() -> rows.getChildCount() == 1);
		View back = rows.getChildAt(0).findViewById(R.id.ph_back_);
		back.performClick();
		assertEquals(List.of(back), taps);
	}
}
