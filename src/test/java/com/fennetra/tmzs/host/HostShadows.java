/*
 * Robolectric shadows that hand control back to the framework classes. The empty PassTabHost and
 * PassTabSpec, and PassActivityGroup and PassTabActivity, which only inherit ParentActivity,
 * implement no methods of their own, so the real TabHost, TabSpec, ActivityGroup and TabActivity
 * code runs. ParentActivity reads Activity's real mParent field and routes a child's finish
 * through it, which lets activities inside a group behave as they do on a device. NoSandbox makes
 * the SDK sandbox check always answer false.
 */
package com.fennetra.tmzs.host;

import java.lang.reflect.Field;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.widget.TabHost;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Host settings, not app code: Robolectric's own fakes of TabHost, the tab and group activities and
 * getParent() are replaced by pass-throughs, so the framework's real classes host the app as on a
 * device (shared/robolectric.md section 3). Listed in robolectric.properties.
 */
public final class HostShadows {
	private HostShadows() {
	}

	@Implements(TabHost.class)
	public static class PassTabHost extends ShadowViewGroup {
	}

	@Implements(TabHost.TabSpec.class)
	public static class PassTabSpec {
	}

	@Implements(Activity.class)
	public static class ParentActivity extends ShadowActivity {
		@RealObject
		private Activity realActivity;

		@Implementation
		protected Activity getParent() {
			try {
				Field parent = Activity.class.getDeclaredField("mParent");
				parent.setAccessible(true);
				// Reads Activity's private mParent field; it is null for a top-level activity such
				// as TabMainActivity.
				return (Activity) parent.get(realActivity);
			} catch (ReflectiveOperationException e) {
				// A field that cannot be read fails the test outright instead of looking like "no
				// parent".
				throw new IllegalStateException(e);
			}
		}

		/** As the framework does, a child's finish() goes to its parent's finishFromChild(). */
		@Implementation
		protected void finish() {
			Activity parent = getParent();
			if (parent != null) {
				parent.finishFromChild(realActivity);
			} else {
				// A top-level activity falls back to ShadowActivity's own finish.
				super.finish();
			}
		}
	}

	@Implements(ActivityGroup.class)
	public static class PassActivityGroup extends ParentActivity {
	}

	@Implements(TabActivity.class)
	public static class PassTabActivity extends ParentActivity {
	}

	/**
	 * The class is hidden from the public SDK, so it is named by string with isInAndroidSdk false.
	 * Answering false keeps every intent from being treated as an SDK sandbox activity intent.
	 */
	@Implements(className = "android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority", isInAndroidSdk = false)
	public static class NoSandbox {
		@Implementation
		protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
			return false;
		}
	}
}
