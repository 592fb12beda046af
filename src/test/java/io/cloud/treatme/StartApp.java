/*
 * Launches the app from the intent its manifest's launcher declares, lets it settle, and prints
 * the first screen's view tree through screen().
 */
package io.cloud.treatme;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * The start command (README), not a test of its own: starts the stand-in server, then the app as
 * Android does, from the manifest's launcher with its Application, and prints what the first
 * screen shows. Surefire leaves it out of the test run; `-Dtest=StartApp` runs it.
 */
public class StartApp extends AppTest {

	@Test
	public void start() throws Exception {
		// getLaunchIntentForPackage returns null when no launcher is declared, and the next line
		// would then throw a NullPointerException.
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("io.cloud.treatme");
		Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
		Activity first = Robolectric.buildActivity(launcher, launch).setup().get();
		waitFor("the start images", () -> true);
		// The real second between the two idles lets replies that worker threads post during it
		// run in the second idle.
		Thread.sleep(1000);
		waitFor("the start images", () -> true);
		System.out.println("\n== " + RuntimeEnvironment.getApplication().getClass().getName() + " started "
				+ launcher.getName() + ", which shows:\n" + screen(first.getWindow().getDecorView()));
	}
}
