/*
 * Tests the ranking tab of the main screen against the server. Users created with freshProcess()
 * and logInAsNewUser() hand out coin-paid food tickets through issue(), and these fill the
 * ranking. The tab is opened on a mainScreen() and read through rows(). It has a top tab bar,
 * whose second tab ranks the people followed, and a type picker dialog. List refresh and paging
 * are driven by real touch sequences from drag(), which also draws frames by hand so that the view
 * animations that start loading can end.
 */
package io.cloud.treatme.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import androidx.test.platform.app.InstrumentationRegistry;
import io.cloud.treatme.AppTest;
import io.cloud.treatme.R;
import io.cloud.treatme.ui.BaseActivity;
import io.cloud.treatme.ui.main.MainActivity;
import io.cloud.treatme.ui.ticket.UserDetailActivity;

public class RankTest extends AppTest {

	@Test
	public void rankTabShowsTheRankingAndMyRank() throws Exception {
		// The first user gives 20. Its id is kept before freshProcess because the next login
		// replaces BaseActivity.userInfo.
		String rich = logInAsNewUser();
		issue("20");
		long richId = BaseActivity.userInfo.id;
		freshProcess(); // another phone
		String me = logInAsNewUser();
		MainActivity main = mainScreen();
		main.findViewById(R.id.main_bottom_tyrant_iv).performClick();
		waitFor("ranking", () -> text(main, R.id.rank_my_value_tv).length() > 0);
		assertEquals("相信自己，你也能上榜！", text(main, R.id.rank_my_value_tv));
		// The name is masked: an 11-digit number keeps its first three and last four digits, with
		// four stars between them.
		assertEquals(me.substring(0, 3) + "****" + me.substring(7), text(main, R.id.rank_my_name_tv));
		// The champion label repeats the first row's name, which is the second space-separated
		// part of "number name amount".
		assertEquals(rows(main).get(0).split(" ")[1], text(main, R.id.rank_champion_name_tv));

		issue("5");
		ask("userRelation/addFollow", "activeUserId", "" + BaseActivity.userInfo.id, "passiveUserId", "" + richId);
		((TabLayout) main.findViewById(R.id.rank_top_tab)).getTabAt(1).select();
		waitFor("ranking of the people I follow", () -> text(main, R.id.rank_champion_name_tv).equals(rich));
		assertEquals("[1 " + rich + " ¥20.0, 2 " + me + " ¥5.0]", rows(main).toString());
		assertEquals("2", text(main, R.id.rank_my_number_tv));
		assertEquals("距离前一名还差¥15.0", text(main, R.id.rank_my_value_tv));

		main.findViewById(R.id.rank_type_tv).performClick();
		Dialog types = ShadowDialog.getLatestDialog();
		ListView list = types.findViewById(R.id.item_select_dialog_listview);
		// The dialog's rows are built straight from its adapter and clicked. Position 2 is the
		// monthly type, and position 1 is the weekly type used in the last test.
		list.getAdapter().getView(2, null, list).performClick();
		assertEquals("月排行", text(main, R.id.rank_type_tv));
		waitFor("monthly ranking", () -> rows(main).size() == 2);
		((ListView) main.findViewById(R.id.myRankListView)).getChildAt(1).performClick();
		assertEquals(rich, ((TextView) next(UserDetailActivity.class).findViewById(R.id.user_name)).getText().toString());
	}

	@Test
	public void rankListRefreshesOnAPullAndLoadsTheNextPageOnADragUp() throws Exception {
		for (int i = 2; i <= 8; i++) { // with the three seeded givers, the ten rows of the tab's first page
			logInAsNewUser();
			issue("" + i);
			freshProcess(); // the next phone
		}
		String me = logInAsNewUser();
		InstrumentationRegistry.getInstrumentation().setInTouchMode(true); // a screen used by touch
		MainActivity main = mainScreen();
		main.findViewById(R.id.main_bottom_tyrant_iv).performClick();
		waitFor("ranking", () -> text(main, R.id.rank_my_value_tv).length() > 0);
		assertEquals("相信自己，你也能上榜！", text(main, R.id.rank_my_value_tv));

		issue("1"); // meanwhile I hand out the least of all
		ListView list = main.findViewById(R.id.myRankListView);
		drag(main, list, 10, 400); // pull the list down
		// After the pull, my 1 ranks below ten rows whose smallest is 2, so my number is 11 and
		// the gap is 2 − 1 = 1.0.
		waitFor("my rank after the refresh", () -> text(main, R.id.rank_my_number_tv).equals("11"));
		assertEquals("距离前一名还差¥1.0", text(main, R.id.rank_my_value_tv));

		// My row lies on the second page. Each upward drag past the end asks for it, and the
		// footer's removal marks its arrival. At most five drags are tried before the final check.
		for (int i = 0; i < 5 && !rows(main).contains("11 " + me + " ¥1.0"); i++) {
			drag(main, list, list.getHeight() - 10, 10); // drag the list up, to its end and on
			waitFor("the next page", () -> list.getFooterViewsCount() == 0);
		}
		List<String> rows = rows(main);
		assertEquals("11 " + me + " ¥1.0", rows.get(rows.size() - 1));
	}

	@Test
	public void withoutAUserTheRankTabsAndTypesSwitchWithoutLoading() {
		MainActivity main = mainScreen();
		main.findViewById(R.id.main_bottom_tyrant_iv).performClick();
		// Lets the tab's first work run before switching. With no user nothing loads, so the
		// refresh spinner must stay off.
		shadowOf(Looper.getMainLooper()).idle();
		((TabLayout) main.findViewById(R.id.rank_top_tab)).getTabAt(1).select();
		main.findViewById(R.id.rank_type_tv).performClick();
		ListView list = ShadowDialog.getLatestDialog().findViewById(R.id.item_select_dialog_listview);
		list.getAdapter().getView(1, null, list).performClick();
		assertEquals("周排行", text(main, R.id.rank_type_tv));
		assertFalse(((SwipeRefreshLayout) main.findViewById(R.id.my_tyrant_swipeRefreshLayout)).isRefreshing());
	}

	/** The ranking's rows as shown: number, name and amount. */
	private static List<String> rows(MainActivity main) {
		List<String> rows = new ArrayList<>();
		ListView list = main.findViewById(R.id.myRankListView);
		// Only the children currently laid out are read, so rows scrolled off screen are missing.
		// Any child without the number view is skipped.
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			if (row.findViewById(R.id.rank_item_number_tv) != null) {
				rows.add(text(row, R.id.rank_item_number_tv) + " " + text(row, R.id.rank_item_name_tv) + " "
						+ text(row, R.id.rank_item_value_tv));
			}
		}
		return rows;
	}

	/** Hands out one food ticket of the amount, paid with coins (as the hand-out screens end). */
	private static void issue(String amount) {
		// Fixed location and one recipient; only the amount changes what the ranking sums.
		ask("pay/reliefByCoin", "ticketType", "2", "reliefAmount", amount, "reliefNumber", "1", "zoneX", "114.12", "zoneY", "22.54");
	}

	/** A finger drawn over the view from one height in it to another and lifted, then the frames of half a second. */
	private static void drag(MainActivity main, View view, int fromY, int toY) {
		int[] at = new int[2];
		view.getLocationInWindow(at);
		View window = main.getWindow().getDecorView();
		long t = SystemClock.uptimeMillis();
		float x = at[0] + view.getWidth() / 2f;
		// Finger down at fromY, then ten moves 16 ms apart, each a tenth of the way, then up at
		// toY. For 10→400 the fifth move lands at 205.
		window.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, at[1] + fromY, 0));
		for (int i = 1; i <= 10; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
			window.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, x,
					at[1] + fromY + (toY - fromY) * i / 10f, 0));
		}
		window.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, at[1] + toY, 0));
		// Robolectric draws no frames: each is drawn here as the screen would (frame time, then the window), which
		// runs the view animations such as the spinner's, whose end starts the refresh
		Canvas screen = new Canvas(Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888));
		// 30 frames of 16 ms give about 480 ms. Before each draw, setDrawingTime is called through
		// reflection on the decor view's shadow so that animations see the clock advance.
		for (int i = 0; i < 30; i++) {
			ReflectionHelpers.callInstanceMethod(Shadow.extract(window), "setDrawingTime",
					ClassParameter.from(long.class, SystemClock.uptimeMillis()));
			window.draw(screen);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
		}
	}

	/** The main screen, past its first-run intro (three taps) where it shows it. */
	private static MainActivity mainScreen() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Taps the intro's first child until the bottom user tab exists. There is no limit on the
		// taps, so an intro that never ends would hang the test.
		while (main.findViewById(R.id.main_bottom_user_iv) == null) {
			((ViewGroup) main.findViewById(android.R.id.content)).getChildAt(0).performClick();
		}
		return main;
	}

}
