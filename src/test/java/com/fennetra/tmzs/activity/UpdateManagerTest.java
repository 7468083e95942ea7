/*
 * Exercises the update check against StubServer's /api/autoUpdate answer. Each test picks its case
 * by setting the installed versionCode in Robolectric's package manager before launch: below the
 * server's newest gives the notice dialog, equal gives the soft_update_no toast, and above gives
 * an error reply. Every test launches through AppHost, so the check at start has always run before
 * More's update row is tapped. Dialogs are found by title among all dialogs shown so far, and the
 * toast count before and after each tap tells a new toast from one with the same text.
 */
package com.fennetra.tmzs.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.fennetra.tmzs.R;
import com.fennetra.tmzs.constant.Constant;
import com.fennetra.tmzs.host.AppHost;

/** The update check (UpdateManager): at start from the news tab and from More's update row. */
@RunWith(RobolectricTestRunner.class)
public class UpdateManagerTest {
	/**
	 * The application under test; its strings, its external cache directory and its queue of
	 * started activities are all read through it.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void newerVersionAtStartDownloadsTheApkAndStartsTheInstaller() throws Exception {
		AppHost.launch(); // installed versionCode 1, the server's newest 2
		// Passing null as the dialog to skip means any dialog with this title will do.
		AlertDialog notice = shownDialog(R.string.soft_update_title, null);
		assertEquals(app.getString(R.string.soft_update_info), shadowOf(notice).getMessage().toString());
		notice.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

		AlertDialog download = shownDialog(R.string.soft_updating, null);
		ProgressBar progress = (ProgressBar) download.findViewById(R.id.update_progress);
		// The download finishes off the main thread, so the looper keeps running until the
		// installer intent appears. Peeking leaves the intent queued for the next line, which
		// takes it off the queue.
		AppHost.idleUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
		Intent install = shadowOf(app).getNextStartedActivity();
		// This is the expected target: tmzs.apk in the Constant.TMZS_CACHE folder under the
		// external cache directory.
		File apk = new File(new File(app.getExternalCacheDir(), Constant.TMZS_CACHE), "tmzs.apk");
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals(Uri.fromFile(apk), install.getData());
		assertEquals("application/vnd.android.package-archive", install.getType());
		// The saved file must equal, byte for byte, the APK that StubServer serves from its files
		// folder; both paths are relative to the working directory.
		assertArrayEquals(Files.readAllBytes(Paths.get("stubs/server/files/tmzs.apk")), Files.readAllBytes(apk.toPath()));
		// After a complete download the bar stands at 100 and the progress dialog has been
		// dismissed.
		assertEquals(100, progress.getProgress());
		assertFalse(download.isShowing());
	}

	@Test
	public void laterClosesTheNoticeAndMoresUpdateRowAsksAgain() {
		TabMainActivity main = AppHost.launch();
		AlertDialog atStart = shownDialog(R.string.soft_update_title, null);
		atStart.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		AppHost.idleUntil(() -> true);
		assertFalse(atStart.isShowing());

		tapMoresUpdateRow(main);
		// The closed first notice is still in ShadowDialog's list of shown dialogs, so passing it
		// here makes the wait hold out for a newly built one.
		AlertDialog again = shownDialog(R.string.soft_update_title, atStart);
		assertTrue(again.isShowing());
		// No activity was started, because neither notice was accepted.
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void noNewerVersionShowsTheToastAtStartAndFromMore() {
		// The installed versionCode is set equal to the server's newest (2) before launch, so the
		// check at start finds nothing newer.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = 2;
		TabMainActivity main = AppHost.launch();
		String latest = app.getString(R.string.soft_update_no);
		AppHost.idleUntil(() -> latest.equals(ShadowToast.getTextOfLatestToast()));
		// Counting first lets the wait after the tap spot a fresh toast, even though its text
		// matches the toast from the start.
		int toasts = ShadowToast.shownToastCount();
		MoreActivity more = tapMoresUpdateRow(main);
		AppHost.idleUntil(() -> ShadowToast.shownToastCount() == toasts + 1);
		assertEquals(latest, ShadowToast.getTextOfLatestToast());
		// The dialog held in MoreActivity's dialog field must be closed once the answer has
		// arrived.
		assertFalse(more.dialog.isShowing());
		assertNull(newestDialog(R.string.soft_update_title));
	}

	@Test
	public void anErrorReplyToTheCheckOnlyShowsItsToast() {
		// StubServer answers any installed version above its newest with a c=500 reply; that is
		// the case under test here.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = 9; // newer than the server knows
		TabMainActivity main = AppHost.launch();
		View news = AppHost.shown(main).findViewById(R.id.news_list_);
		String error = "数据读取失败，请稍后重试~";
		// The wait also requires the news list to have an adapter. This lets the update error and
		// the news load at start both settle before the list and the toast count are checked.
		AppHost.idleUntil(() -> error.equals(ShadowToast.getTextOfLatestToast()) && ((ListView) news).getAdapter() != null);
		assertEquals(View.VISIBLE, news.getVisibility());
		// The error from the update check leaves the news tab as usual: the list is visible and
		// the rctd_refresh_ view is gone.
		assertEquals(View.GONE, AppHost.shown(main).findViewById(R.id.rctd_refresh_).getVisibility());
		int toasts = ShadowToast.shownToastCount();
		MoreActivity more = tapMoresUpdateRow(main);
		AppHost.idleUntil(() -> ShadowToast.shownToastCount() == toasts + 1);
		assertEquals(error, ShadowToast.getTextOfLatestToast());
		assertFalse(more.dialog.isShowing());
		assertNull(newestDialog(R.string.soft_update_title));
	}

	/**
	 * Opens the More tab through RadioButton4_, waits until MoreActivity is the shown screen, and
	 * taps its about_update_ row. It returns the screen so callers can check its dialog field.
	 */
	private static MoreActivity tapMoresUpdateRow(TabMainActivity main) {
		main.findViewById(R.id.RadioButton4_).performClick();
		AppHost.idleUntil(() -> AppHost.shown(main) instanceof MoreActivity);
		MoreActivity more = (MoreActivity) AppHost.shown(main);
		more.findViewById(R.id.about_update_).performClick();
		return more;
	}

	/** Waits for a dialog with this title other than the one given. */
	private AlertDialog shownDialog(int title, AlertDialog other) {
		// The condition is re-evaluated on every looper pass, so a dialog shown during the wait is
		// picked up.
		AppHost.idleUntil(() -> newestDialog(title) != null && newestDialog(title) != other);
		return newestDialog(title);
	}

	/**
	 * Walks every dialog shown so far and keeps the last match, so the newest AlertDialog with
	 * this title wins; it returns null when none matches.
	 */
	private AlertDialog newestDialog(int title) {
		AlertDialog found = null;
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			// String.valueOf turns a missing title into "null" instead of throwing, so a dialog
			// without a title simply does not match.
			if (d instanceof AlertDialog && app.getString(title).equals(String.valueOf(shadowOf((AlertDialog) d).getTitle()))) {
				found = (AlertDialog) d;
			}
		}
		return found;
	}
}
