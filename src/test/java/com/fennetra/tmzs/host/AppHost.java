/*
 * Shared helpers for the Robolectric tests. launch starts StubServer and builds TabMainActivity;
 * idleUntil pumps the main looper while background threads finish; workersEnd joins threads still
 * running a given class's code; shown finds the screen a tab actually displays. Tests call launch
 * first, because shown needs a launched TabMainActivity and the app's requests need StubServer to
 * be listening.
 */
package com.fennetra.tmzs.host;

import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import java.util.Map;
import java.util.function.BooleanSupplier;

import android.app.Activity;
import android.app.ActivityGroup;
import android.os.Looper;

import org.robolectric.Robolectric;

import com.fennetra.tmzs.activity.TabMainActivity;

import stubserver.StubServer;

/** Test helper: starts the server stand-in and the app, and waits for the main looper. */
public final class AppHost {
	private AppHost() {
	}

	/** Starts the server stand-in on the proxy port the build sets, then the launcher screen. */
	public static TabMainActivity launch() {
		// The port is the http.proxyPort system property, or 18080 when it is unset, so the app's
		// proxied requests reach StubServer. StubServer.start returns at once after its first
		// successful start.
		StubServer.start(Integer.getInteger("http.proxyPort", 18080), null);
		return Robolectric.buildActivity(TabMainActivity.class).setup().get();
	}

	/** Runs the main looper until the condition holds, for ten seconds at most. */
	public static void idleUntil(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			// Each pass runs everything queued on the main looper, including results that worker
			// threads posted since the last pass.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			// The condition is checked before the deadline, so a condition already true after the
			// first idle never times out.
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting on the main looper");
			}
			try {
				// The 20 ms pause gives worker threads time to post to the looper between passes.
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** Fails unless every thread running code of owner (its workers) has ended within five seconds. */
	public static void workersEnd(Class<?> owner) {
		for (Map.Entry<Thread, StackTraceElement[]> e : Thread.getAllStackTraces().entrySet()) {
			for (StackTraceElement frame : e.getValue()) {
				// Matches the owner class itself and its nested or anonymous classes, whose names
				// continue after a "$".
				if (frame.getClassName().equals(owner.getName()) || frame.getClassName().startsWith(owner.getName() + "$")) {
					try {
						e.getKey().join(5000);
					} catch (InterruptedException x) {
						throw new AssertionError(x);
					}
					assertFalse(frame + " still runs", e.getKey().isAlive());
					// Stops at the first matching frame, so each thread is joined and checked only
					// once.
					break;
				}
			}
		}
	}

	/** The activity the tab shows: the tab's own, or the newest child of a tab group. */
	public static Activity shown(TabMainActivity main) {
		Activity tab = main.getLocalActivityManager().getCurrentActivity();
		// Only one level is unwrapped: the group's current child is returned even if that child is
		// itself a group.
		if (tab instanceof ActivityGroup) {
			return ((ActivityGroup) tab).getLocalActivityManager().getCurrentActivity();
		}
		return tab;
	}
}
