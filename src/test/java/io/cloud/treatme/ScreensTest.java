/*
 * Opens every activity the manifest declares, logged in as a new user, and collects failures
 * instead of stopping at the first, so one run reports every screen that fails to open. Screens
 * that need extras from their caller are skipped.
 */
package io.cloud.treatme;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class ScreensTest extends AppTest {
	/** Opened only with the merchant or ticket their caller hands on; the job tests open them so. */
	private static final List<String> NEED_WHAT_THEIR_CALLER_HANDS_ON = Arrays.asList(
			"io.cloud.treatme.ui.business.BusinessInfoActivity", "io.cloud.treatme.ui.ticket.LeadListActivity",
			"io.cloud.treatme.ui.ticket.LeaveMsgActivity");

	@Test
	public void everyScreenOfTheManifestOpens() throws Exception {
		ActivityInfo[] activities = RuntimeEnvironment.getApplication().getPackageManager()
				.getPackageInfo("io.cloud.treatme", PackageManager.GET_ACTIVITIES).activities;
		// Logs in first, so the screens open with a session as they would after a real login.
		logInAsNewUser();
		List<String> failed = new ArrayList<>();
		for (ActivityInfo info : activities) {
			if (NEED_WHAT_THEIR_CALLER_HANDS_ON.contains(info.name)) {
				continue;
			}
			try {
				Activity activity = Robolectric.buildActivity(Class.forName(info.name).asSubclass(Activity.class)).setup().get();
				// A condition that already holds makes waitFor idle the main looper once, which
				// runs what the screen posted while opening.
				waitFor(info.name, () -> true);
				assertTrue(activity.getWindow().getDecorView() != null);
			} catch (Throwable e) {
				// The report keeps the cause chain but only the stack frames of io.cloud and com.
				// classes, so each failure stays short.
				StringBuilder s = new StringBuilder(info.name + ": " + e);
				for (Throwable c = e.getCause(); c != null; c = c.getCause()) {
					s.append("\n   caused by ").append(c);
				}
				for (StackTraceElement el : e.getStackTrace()) {
					if (el.getClassName().startsWith("io.cloud") || el.getClassName().startsWith("com.")) {
						s.append("\n   at ").append(el);
					}
				}
				failed.add(s.toString());
			}
		}
		// Every failed screen is listed with its trace, and the test passes only when none failed.
		assertTrue(activities.length + " screens; failed:\n" + String.join("\n", failed), failed.isEmpty());
	}
}
