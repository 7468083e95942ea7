/*
 * Exercises the news tab and its detail screen against server replies. drag() sends a stream of
 * touch moves to the list, so pull-up paging and pull-down reloading run through the list's own
 * gesture handling. rows() counts only news rows, leaving out the pull header and the footer.
 * row() maps a list position to a shown child. Network loss is simulated on the shared
 * ConnectivityManager shadow, and each test that clears it saves the old NetworkInfo so it can
 * restore it.
 */
package com.fennetra.tmzs.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.fennetra.tmzs.R;
import com.fennetra.tmzs.host.AppHost;
import com.fennetra.tmzs.host.OneReply;

/** The news tab (RctdNewsActivity with RefreshListViewFooter, RctdNewsAdapter, AsyncBitmapLoader) and news detail. */
@RunWith(RobolectricTestRunner.class)
public class RctdNewsActivityTest {

	@Test
	public void newsTabShowsPageOneAppendsOnPullUpAndReloadsOnPullDown() {
		ListView list = newsList(AppHost.launch());
		// Row 2 must show a decoded image before the checks, since images load after the rows do.
		AppHost.idleUntil(() -> rows(list) == 5 && imageLoaded(row(list, 2)));
		assertEquals("新版手机客户端发布（样例）", text(row(list, 1), R.id.newsi_newsTitle_));
		assertEquals("样例作者12", text(row(list, 1), R.id.newsi_newsWriter_));
		// Row 1 keeps the no_picture_news placeholder, which the shadow reports as its source
		// resource.
		assertEquals(R.drawable.no_picture_news, shadowOf(bitmap(row(list, 1))).getCreatedFromResId());
		assertEquals("追溯码编码规则说明（样例）", text(row(list, 2), R.id.newsi_newsTitle_));

		// 340 to -1500 in steps of 10 is 184 moves.
		drag(list, 340, -1500); // scroll to the end and pull the footer up
		// The pull-up appends page two: 5 rows become 10.
		AppHost.idleUntil(() -> rows(list) == 10);
		assertEquals("批次追溯试点工作启动（样例）", title(list, 6));
		drag(list, 10, 1500); // scroll back to the top and pull the header down
		// The pull-down replaces the list with page one, back to 5 rows.
		AppHost.idleUntil(() -> rows(list) == 5);
		assertEquals("新版手机客户端发布（样例）", title(list, 1));
		AppHost.workersEnd(RctdNewsActivity.class);
	}

	@Test
	public void tappingARowOpensThatNewsDetail() {
		TabMainActivity main = AppHost.launch();
		ListView list = newsList(main);
		AppHost.idleUntil(() -> rows(list) == 5 && row(list, 2) != null);
		// Position 2 is the second news row, because position 0 is the pull header.
		list.performItemClick(row(list, 2), 2, 2);
		// The start is read from the application's shadow, not from an activity's.
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(RctdNewsDetailActivity.class.getName(), intent.getComponent().getClassName());

		RctdNewsDetailActivity detail = Robolectric.buildActivity(RctdNewsDetailActivity.class, intent).setup().get();
		WebView web = (WebView) detail.findViewById(R.id.rnewsd_web_);
		AppHost.idleUntil(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
		String page = shadowOf(web).getLastLoadDataWithBaseURL().data;
		assertTrue(page, page.contains("标题：追溯码编码规则说明（样例）<br />来源：示例编辑部&nbsp;&nbsp;&nbsp;2013-06-21<br />作者：样例作者11"));
		assertTrue(page, page.contains("<p>第11条：追溯码编码规则说明。</p>"));
		AppHost.workersEnd(RctdNewsDetailActivity.class);
		// The back button finishes the detail screen.
		detail.findViewById(R.id.rnewsd_btn_back_).performClick();
		assertTrue(detail.isFinishing());
	}

	@Test
	public void pullingUpPastTheLastPageShowsTheServersMessageAndKeepsTheList() {
		ListView list = newsList(AppHost.launch());
		AppHost.idleUntil(() -> rows(list) == 5);
		drag(list, 340, -1500);
		AppHost.idleUntil(() -> rows(list) == 10);
		drag(list, 340, -1500);
		// The third page holds only 2 rows, giving 12 in all; the next pull-up gets the server's
		// message instead of rows.
		AppHost.idleUntil(() -> rows(list) == 12);
		drag(list, 340, -1500);
		AppHost.idleUntil(() -> "没有更多新闻了".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(12, rows(list));
		// The footer goes back to its idle label, so a later pull can try again.
		assertEquals("上拉加载更多", text(list, R.id.f_tipsTextView_));
	}

	@Test
	public void withoutNetworkTheRefreshButtonShowsAndLoadsOnceTheNetworkIsBack() {
		// The network info is saved so it can be restored later in this test.
		NetworkInfo network = connectivity().getActiveNetworkInfo();
		shadowOf(connectivity()).setActiveNetworkInfo(null);
		TabMainActivity main = AppHost.launch();
		ListView list = newsList(main);
		View panel = AppHost.shown(main).findViewById(R.id.rctd_refresh_);
		// The network toast and the panel switch happen during the first looper pass.
		AppHost.idleUntil(() -> true);
		assertEquals(main.getString(R.string.net_work), ShadowToast.getTextOfLatestToast());
		assertEquals(View.VISIBLE, panel.getVisibility());
		assertEquals(View.GONE, list.getVisibility());

		shadowOf(connectivity()).setActiveNetworkInfo(network);
		AppHost.shown(main).findViewById(R.id.rctd_btn_refresh_).performClick();
		// The list has no adapter until the first successful load, so that is checked before
		// counting rows.
		AppHost.idleUntil(() -> list.getAdapter() != null && rows(list) == 5);
		assertEquals(View.GONE, panel.getVisibility());
		assertEquals(View.VISIBLE, list.getVisibility());
	}

	@Test
	public void aPullUpWithoutNetworkToastsAndTheNextPullAppendsTheNextPage() {
		TabMainActivity main = AppHost.launch();
		ListView list = newsList(main);
		AppHost.idleUntil(() -> rows(list) == 5);
		NetworkInfo network = connectivity().getActiveNetworkInfo();
		shadowOf(connectivity()).setActiveNetworkInfo(null);
		drag(list, 340, -1500);
		// The toast appears with no idling: without a network, the pull-up is refused at once.
		assertEquals(main.getString(R.string.net_work), ShadowToast.getTextOfLatestToast());
		assertEquals("上拉加载更多", text(list, R.id.f_tipsTextView_));

		shadowOf(connectivity()).setActiveNetworkInfo(network);
		drag(list, 340, -1500);
		AppHost.idleUntil(() -> rows(list) == 10);
		assertEquals("批次追溯试点工作启动（样例）", title(list, 6));
	}

	@Test
	public void detailOfANewsTheServerNoLongerHasShowsItsMessage() {
		AppHost.launch();
		// N-0099 is a news id the server does not have.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), RctdNewsDetailActivity.class).putExtra("newsId", "N-0099");
		RctdNewsDetailActivity detail = Robolectric.buildActivity(RctdNewsDetailActivity.class, intent).setup().get();
		AppHost.idleUntil(() -> "该新闻不存在".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(detail.dialog.isShowing());
	}

	@Test
	public void backOnTheNewsTabAsksBeforeExiting() {
		TabMainActivity main = AppHost.launch();
		Activity news = AppHost.shown(main);
		AppHost.idleUntil(() -> rows(newsList(main)) == 5);
		news.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		news.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		AlertDialog exit = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(news.getString(R.string.exit), shadowOf(exit).getMessage().toString());
		assertTrue(exit.isShowing());
		assertFalse(main.isFinishing());
	}

	@Test
	public void aReplyWithoutDataSaysItCouldNotBeRead() throws Exception {
		String failed = "数据读取失败，请稍后重试~";
		// A reply carrying only a code, with no data, must give the read-failure toast on both the
		// list and the detail screen.
		try (OneReply r = new OneReply("{\"c\":\"501\"}", false)) {
			RctdNewsActivity news = Robolectric.buildActivity(RctdNewsActivity.class).setup().get();
			AppHost.idleUntil(() -> failed.equals(ShadowToast.getTextOfLatestToast()));
			assertFalse(news.dialog.isShowing());
			// When the load fails, the refresh panel is shown so the user can retry.
			assertEquals(View.VISIBLE, news.findViewById(R.id.rctd_refresh_).getVisibility());

			ShadowToast.reset();
			Intent intent = new Intent(RuntimeEnvironment.getApplication(), RctdNewsDetailActivity.class).putExtra("newsId", "N-0001");
			RctdNewsDetailActivity detail = Robolectric.buildActivity(RctdNewsDetailActivity.class, intent).setup().get();
			AppHost.idleUntil(() -> failed.equals(ShadowToast.getTextOfLatestToast()));
			assertFalse(detail.dialog.isShowing());
		}
	}

	private static ConnectivityManager connectivity() {
		return (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
	}

	private static ListView newsList(TabMainActivity main) {
		return (ListView) AppHost.shown(main).findViewById(R.id.news_list_);
	}

	private static int rows(ListView list) {
		// getCount includes the pull header and the footer, so both are taken away.
		return list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	/** The shown row at a list position (0 is the pull-down header). */
	private static View row(ListView list, int position) {
		// A row scrolled off screen gives null, which imageLoaded allows for.
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	@SuppressWarnings("unchecked")
	private static String title(ListView list, int position) {
		// Each adapter item is a map, and its newsTitle entry is the shown title.
		return ((Map<String, String>) list.getItemAtPosition(position)).get("newsTitle");
	}

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	private static android.graphics.Bitmap bitmap(View row) {
		return ((BitmapDrawable) ((ImageView) row.findViewById(R.id.newsi_newsImage_)).getDrawable()).getBitmap();
	}

	/** The row shows a bitmap decoded from the download, not a resource placeholder. */
	private static boolean imageLoaded(View row) {
		// A bitmap not created from a resource reports -1 here.
		return row != null && shadowOf(bitmap(row)).getCreatedFromResId() == -1;
	}

	/** A finger on the list from y to y, in small moves, as a drag on the screen. */
	static void drag(ListView list, int from, int to) {
		touch(list, MotionEvent.ACTION_DOWN, from);
		// The loop needs to - from to be a multiple of 10, as in every call here, or y steps past
		// to.
		for (int y = from; y != to; y += Integer.signum(to - from) * 10) {
			touch(list, MotionEvent.ACTION_MOVE, y);
		}
		touch(list, MotionEvent.ACTION_UP, to);
	}

	private static void touch(ListView list, int action, int y) {
		// Event time and down time are both now, so the list sees each event as current.
		long t = SystemClock.uptimeMillis();
		MotionEvent e = MotionEvent.obtain(t, t, action, 50, y, 0);
		list.dispatchTouchEvent(e);
		// Each event is recycled after dispatch.
		e.recycle();
	}
}
