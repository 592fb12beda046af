/*
 * Robolectric tests of the welcome flow that build activities and advance the main looper by hand
 * with idle calls. The first test runs a first launch through the four-page intro to the demo
 * page. It then clears the logged-in state to mimic a restart, and checks that the second launch
 * shows one start image, logs the cached user in with a new token and hands over to MainActivity.
 * The second test makes positioning fail through the treatme.location property. The third waits
 * for DemoPageActivity's private count before tapping through to login.
 */
package io.cloud.treatme.ui.wellcome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import io.cloud.treatme.AppTest;
import io.cloud.treatme.R;
import io.cloud.treatme.bean.TokenBean;
import io.cloud.treatme.ui.Appclass;
import io.cloud.treatme.ui.BaseActivity;
import io.cloud.treatme.ui.main.MainActivity;
import io.cloud.treatme.ui.user.register.LoginActivity;
import io.cloud.treatme.utils.SaveCache;

public class WellcomeTest extends AppTest {

	@Test
	public void launchShowsTheIntroThenTheStartImagesAndLogsTheSavedUserIn() {
		WellcomeActivity first = Robolectric.buildActivity(WellcomeActivity.class).setup().get();
		ViewPager intro = (ViewPager) first.findViewById(R.id.wellcome_viewpager);
		assertEquals(4, intro.getAdapter().getCount());
		SaveCache cache = new SaveCache(first);
		// The start-image list must be cached before the end button is pressed, because the checks
		// after the click read its first entry.
		waitFor("the start image download", () -> cache.getCacheObj("flush_cache_list") != null);
		// Page 3 is the last of the four intro pages, and without smooth scrolling there is no
		// animation to wait out.
		intro.setCurrentItem(3, false);
		// Running the queued main-looper work lays out the last page, so its end button exists to
		// be clicked.
		shadowOf(Looper.getMainLooper()).idle();
		intro.findViewById(R.id.wellcome_item_end_btn).performClick();
		next(DemoPageActivity.class);
		assertEquals("true", cache.getCache("cache_wellcome_started"));
		String image = ((List<?>) cache.getCacheObj("flush_cache_list")).get(0).toString();
		assertTrue(image, new File(image).length() > 0);

		String phone = logInAsNewUser();
		TokenBean before = Appclass.tempToken;
		BaseActivity.userInfo = null; // the app started again: the user comes from the cache
		Appclass.tempToken = null;
		// Clears the record of started activities, so the closing MainActivity check can match
		// only what the second launch started.
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
		WellcomeActivity later = Robolectric.buildActivity(WellcomeActivity.class).setup().get();
		ViewPager start = (ViewPager) later.findViewById(R.id.flush_viewpager);
		assertEquals(1, start.getAdapter().getCount());
		assertNotNull(start.getChildAt(0).getBackground());
		waitFor("auto-login", () -> Appclass.tempToken != null);
		assertEquals(phone, BaseActivity.userInfo.cellphone);
		// A different value shows that the auto-login obtained a new token rather than restoring
		// the earlier one.
		assertNotEquals(before.token, Appclass.tempToken.token);
		// Runs main-looper tasks that are due within three seconds, so the welcome screen's
		// delayed hand-over happens before the checks.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertTrue(later.isFinishing());
		next(MainActivity.class);
	}

	@Test
	public void aFailedPositioningIsNotKeptAsWhereTheUserIs() {
		System.setProperty("treatme.location", "none"); // no GPS, no network
		try {
			WellcomeActivity start = Robolectric.buildActivity(WellcomeActivity.class).setup().get();
			// The location report is posted to the main looper, so it and the toast arrive only
			// when the looper runs.
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals("定位失败", ShadowToast.getTextOfLatestToast());
			assertEquals("", new SaveCache(start).getCache("lat"));
		} finally {
			// Cleared even when an assertion fails, so later tests locate at the default point
			// again.
			System.clearProperty("treatme.location");
		}
	}

	@Test
	public void newUserGuideShowsTheRegistrationTicketThenLeadsToLogin() throws Exception {
		DemoPageActivity demo = Robolectric.buildActivity(DemoPageActivity.class).setup().get();
		// count is private, so it is read by reflection; a value above zero means the ticket
		// amount has loaded.
		Field count = DemoPageActivity.class.getDeclaredField("count");
		count.setAccessible(true);
		waitFor("the ticket amount", () -> {
			try {
				return count.getFloat(demo) > 0;
			} catch (IllegalAccessException e) {
				throw new AssertionError(e);
			}
		});
		demo.findViewById(R.id.demo_page_iv).performClick();
		assertEquals("恭喜您获得20.0元粮票", ((TextView) demo.findViewById(R.id.demo_page_tv)).getText().toString());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
		LoginActivity login = next(LoginActivity.class);
		assertTrue(login.getIntent().getBooleanExtra("isDemo", false));
		assertTrue(MainActivity.isShow);
	}
}
