/*
 * Tests the home tab and the main screen around it: tickets shown as map markers, the home info
 * row and its ticker, the server notice, the update offer and download, the bottom tabs and the
 * menu. The public static helpers are shared as well. user() swaps the logged-in account.
 * handOut(), ticketId() and grab() drive the server through the app's own client at offsets from
 * the fixed position LAT/LNG. marker(), ticket() and tapMarker() reach the markers held in
 * main.fragmentHome.listMar. Replies arrive asynchronously, so dialogs and markers are always
 * awaited through waitFor.
 */
package io.cloud.treatme.ui.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.model.LatLng;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import io.cloud.treatme.AppTest;
import io.cloud.treatme.R;
import io.cloud.treatme.bean.TicketExpand;
import io.cloud.treatme.prop.Properties;
import io.cloud.treatme.ui.Appclass;
import io.cloud.treatme.ui.BaseActivity;
import io.cloud.treatme.ui.dialog.MessageDialog;
import io.cloud.treatme.ui.fragment.BusinessFragment;
import io.cloud.treatme.ui.fragment.HomeFragment;
import io.cloud.treatme.ui.fragment.LocaltyrantFragment;
import io.cloud.treatme.ui.fragment.UserCenterFragment;
import io.cloud.treatme.ui.ticket.TicketSelectActivity;
import io.cloud.treatme.ui.user.message.MessageCenterActivity;
import io.cloud.treatme.ui.user.setting.SettingActivity;
import io.cloud.treatme.ui.view.ProgressHeartView;
import io.cloud.treatme.utils.NetworkCore;
import io.cloud.treatme.utils.StaticMethod;

/** Jobs 1-4 and 11 of issue 8: the home map, home info, notice, version check, tabs and menu. */
public class HomeTest extends AppTest {
	/**
	 * The app's default location serves as the user's position, and offsets are in degrees from
	 * it. zoneY is latitude and zoneX longitude, as the LatLng built in tapMarker shows.
	 */
	static final double LAT = Properties.DEFAULT_LOCATIUON_LAT, LNG = Properties.DEFAULT_LOCATIUON_LNG; // where the user is

	/** Another account logs in (the login's wait needs the earlier session gone first). */
	public static String user(String cellphone) {
		// The static user and token are cleared, then a second of real time passes so that the
		// next login's taps are not dropped by the debounce.
		BaseActivity.userInfo = null;
		Appclass.tempToken = null;
		pause(1000);
		if (cellphone == null) {
			// A null number asks for a brand-new account. Otherwise the given one logs in with a
			// fixed password.
			return logInAsNewUser();
		}
		logIn(cellphone, "abc123");
		return cellphone;
	}

	/** Real time passes (the app's taps are debounced on the wall clock). */
	public static void pause(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			// An interrupt fails the test rather than silently cutting the pause short.
			throw new AssertionError(e);
		}
	}

	/** The main screen as the user meets it, the first-time pictures tapped through. */
	public static MainActivity openMain() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// At most three intro taps, stopping once the map view exists.
		for (int i = 0; i < 3 && main.mMapView == null; i++) {
			((ViewGroup) main.findViewById(android.R.id.content)).getChildAt(0).performClick();
		}
		shadowOf(Looper.getMainLooper()).idle(); // the home tab's screen is built
		return main;
	}

	/** A request through the app's own NetworkCore as the logged-in user; the reply text. */
	public static String post(String path, String... pairs) {
		String reply = ask(path, pairs);
		// The reply itself is the failure message, so a refusal shows what the server said.
		assertTrue(reply, reply.contains("\"success\""));
		return reply;
	}

	/** The logged-in user hands out a ticket, paid with coins, dLat/dLng degrees from the user. */
	public static void handOut(int type, String amount, int people, String title, double dLat, double dLng) {
		// Only coins pay (isCheckCoin), at the user's position shifted by dLat and dLng.
		post("pay/reliefByCoin", "zoneY", "" + (LAT + dLat), "zoneX", "" + (LNG + dLng), "reliefNumber", "" + people,
				"reliefAmount", amount, "ticketType", "" + type, "ticketTitle", title, "isCheckCoin", "true");
	}

	/** The id of the ticket of that title on the map around the user. */
	public static String ticketId(String title) {
		// The search is centred on the user at zoom level L17 in map mode. If no ticket carries
		// the title, get() throws NoSuchElementException.
		JSONObject found = JSONObject.parseObject(post("ticket/findTickets", "pointX", "" + LNG, "pointY", "" + LAT,
				"zoonLevel", "L17", "showMode", "MapMode")).getJSONObject("params");
		return found.getJSONArray("foodTickets").toJavaList(JSONObject.class).stream()
				.filter(t -> title.equals(t.getJSONObject("ticketEx").getString("title"))).findFirst().get()
				.getJSONObject("ticketEx").getString("id");
	}

	/** The logged-in user grabs the ticket of that title, as the card would ask. */
	public static String grab(String title) {
		return post("ticket/grabTicket", "ticketId", ticketId(title), "isVirtual", "false", "zoneX", "" + LNG, "zoneY", "" + LAT);
	}

	public static Marker marker(MainActivity main, String title) {
		// Markers exist only after a reply has been drawn, so the list is polled until one carries
		// the title.
		waitFor("marker " + title, () -> main.fragmentHome.listMar.stream().anyMatch(m -> title.equals(ticket(m).title)));
		return main.fragmentHome.listMar.stream().filter(m -> title.equals(ticket(m).title)).findFirst().get();
	}

	public static TicketExpand ticket(Marker m) {
		// Each marker's extra bundle holds its ticket under "ticket_info".
		return (TicketExpand) m.getExtraInfo().getSerializable("ticket_info");
	}

	/** A finger put down and lifted on the map where the ticket's marker is drawn. */
	public static void tapMarker(MainActivity main, Marker m) {
		// The ticket's position goes through the map's current projection, so the tap follows a
		// map that has been moved.
		Point p = main.mMapView.getMap().getProjection().toScreenLocation(new LatLng(ticket(m).zoneY, ticket(m).zoneX));
		touch(main.mMapView, p.x, p.y);
	}

	public static Dialog dialog() {
		waitFor("a dialog", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		return ShadowDialog.getLatestDialog();
	}

	/** The dialog holding this view, once it shows (a progress dialog may show before it). */
	public static Dialog dialog(int viewId) {
		// A progress dialog may be the latest one first, so the wait holds until the latest
		// showing dialog contains the view.
		waitFor("a dialog", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
				&& ShadowDialog.getLatestDialog().findViewById(viewId) != null);
		return ShadowDialog.getLatestDialog();
	}

	@Test
	public void mapShowsTicketsAroundMeReloadsWhereTheMapIsMovedAndRefreshesAroundMeAfterLocateMe() {
		String near = "near " + logInAsNewUser(), far = "far " + BaseActivity.userInfo.id;
		// The near ticket lies 0.0012° south-west, inside the area loaded around the user. The far
		// one lies 0.1° west, outside it until the map is moved there.
		handOut(2, "2.00", 2, near, -0.0012, -0.0012);
		handOut(2, "2.00", 2, far, 0, -0.1);
		user(null);
		MainActivity main = openMain();
		Marker nearMarker = marker(main, near);
		assertFalse(main.fragmentHome.listMar.stream().anyMatch(m -> far.equals(ticket(m).title)));

		main.mMapView.getMap().animateMapStatus(MapStatusUpdateFactory.newLatLng(new LatLng(LAT, LNG - 0.1)));
		// The map is animated to the far point and then touched at its centre. Afterwards the far
		// ticket appears and the old near marker is gone from the list.
		touch(main.mMapView, main.mMapView.getWidth() / 2, main.mMapView.getHeight() / 2);
		marker(main, far);
		assertFalse(main.fragmentHome.listMar.contains(nearMarker));
		// The centre the app keeps is the moved one, to within 0.001°.
		assertEquals(LNG - 0.1, MainActivity.tempLatlng.longitude, 0.001);

		main.findViewById(R.id.main_location_me_iv).performClick(); // back to me, then refresh there
		Marker mine = marker(main, near);
		main.findViewById(R.id.main_refresh_iv).performClick();
		// A refresh rebuilds the markers, so the old near marker leaving the list shows that the
		// reply arrived. A new near marker then appears, and the far ticket stays out.
		waitFor("the refresh's reply", () -> !main.fragmentHome.listMar.contains(mine));
		marker(main, near);
		assertFalse(main.fragmentHome.listMar.stream().anyMatch(m -> far.equals(ticket(m).title)));
	}

	@Test
	public void theRefreshWaitsForAUserAndTicketsShowWithoutSplitRules() throws Exception {
		openMain().findViewById(R.id.main_refresh_iv).performClick(); // no one logged in: nothing to load
		shadowOf(Looper.getMainLooper()).idle();

		serverConfig().getJSONObject("showRule").put("commonRule", new JSONArray()); // the server splits no ticket
		String title = "unsplit " + logInAsNewUser();
		handOut(2, "2.00", 2, title, 0.0012, 0.0012);
		// Even with no split rule, the ticket still shows as a marker.
		marker(openMain(), title);
	}

	@Test
	public void homeShowsMyCoinsTicketsHeartsAndWhoGotWhat() {
		String title = "info " + logInAsNewUser();
		// 5.00 for two people, so each of the next two users grabs one share.
		handOut(2, "5.00", 2, title, 0.0012, 0.0012);
		String me = user(null);
		grab(title);
		String other = user(null);
		grab(title);
		user(me);
		MainActivity main = openMain();
		// My grabbed ticket shows as 5.0, and coins stay at the new account's 20.0.
		waitFor("home info", () -> text(main, R.id.main_ticket_value_tv).equals("5.0"));
		assertEquals("20.0", text(main, R.id.main_gold_value_tv));
		assertEquals(4, ((ProgressHeartView) main.findViewById(R.id.main_progress_heart_view)).currentHeart);

		main.findViewById(R.id.main_message_scroll_iv).performClick();
		assertEquals(View.VISIBLE, main.findViewById(R.id.main_message_scroll_tv).getVisibility());
		// The ticker starts with the latest grab, the other user's, under a masked phone, and five
		// seconds later moves on to mine.
		assertEquals(StaticMethod.getPhone(other) + "领取了5.0元粮票", text(main, R.id.main_message_scroll_tv));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		assertEquals(StaticMethod.getPhone(me) + "领取了5.0元粮票", text(main, R.id.main_message_scroll_tv));
	}

	/** The stand-in server's settings (seed.json "config"), for a notice only a test switches on. */
	private static JSONObject serverConfig() throws Exception {
		return (JSONObject) serverStore("config");
	}

	@Test
	public void theHeartsFitASixthOfTheirRowAtEachSize() throws Exception {
		ProgressHeartView hearts = new ProgressHeartView(RuntimeEnvironment.getApplication(), null);
		Field heart = ProgressHeartView.class.getDeclaredField("bmpHeart");
		heart.setAccessible(true);
		for (int width : new int[] { 240, 120, 600 }) { // a narrow row (the heart is 48 px), then laid out again
			hearts.layout(0, 0, width, 36);
			// The heart bitmap is resized to a sixth of the row on each layout: 240→40, 120→20,
			// 600→100.
			assertEquals(width / 6, ((Bitmap) heart.get(hearts)).getWidth());
		}
	}

	@Test
	public void theServersNoticePopsUpOnTheMainScreen() throws Exception {
		JSONObject notice = serverConfig().getJSONObject("sysNotice");
		// The notice is switched on in the server's config object. The finally block switches it
		// off again, so the change doesn't outlast this test even when an assertion fails.
		notice.put("active", true);
		try {
			logInAsNewUser();
			openMain();
			Dialog dialog = dialog(R.id.dialog_message_message_tv);
			assertEquals(notice.getString("text"), text(dialog, R.id.dialog_message_message_tv));
			dialog.findViewById(R.id.dialog_message_confirm_tv).performClick();
			assertFalse(dialog.isShowing());
		} finally {
			notice.put("active", false);
		}
	}

	@Test
	public void anOlderInstallIsOfferedTheUpdateWhichIsDownloadedButNotInstalledUnsigned() {
		Context app = RuntimeEnvironment.getApplication();
		// Version code 0 makes the installed app older than the offered one, so the update offer
		// shows after login.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = 0;
		NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		File apks = new File(Environment.getExternalStorageDirectory(), "treatwo/downLoad");
		logInAsNewUser();
		MainActivity main = openMain();
		Dialog offer = dialog(R.id.input_complete_doubnle_confirm_tv);
		assertEquals("当前版本", text(offer, R.id.dialog_message_message_doubnle_tv));
		offer.findViewById(R.id.input_complete_doubnle_confirm_tv).performClick();
		assertEquals("apk下载中，可在通知栏查看进度!", ShadowToast.getTextOfLatestToast());
		// Notification 100 tracks the download, and its removal marks the end.
		assertTrue(shadowOf(notifications).getNotification(100) != null);
		waitFor("download", () -> shadowOf(notifications).getNotification(100) == null);
		// The downloaded package is refused, so no file is kept under the update name and no
		// installer screen is started.
		assertFalse(new File(apks, "treatwo.apk").exists());
		assertNull(shadowOf(main).getNextStartedActivity());

		SettingActivity settings = updateFromSettings(main);
		// The settings path saves under another file name. That file keeps its content but still
		// starts no install.
		assertTrue(new File(apks, "sampleco.apk").length() > 0);
		assertNull(shadowOf(settings).getNextStartedActivity());
	}

	@Test
	public void anUpdateSentWithoutItsLengthIsCheckedOnceItIsAllDownloaded() {
		Context app = RuntimeEnvironment.getApplication();
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = 0;
		NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// The update then comes without a length, so its check can run only once the whole body is
		// in.
		server.sendUpdateInChunks();
		logInAsNewUser();
		MainActivity main = openMain();
		dialog(R.id.input_complete_doubnle_confirm_tv).findViewById(R.id.input_complete_doubnle_confirm_tv).performClick();
		waitFor("download", () -> shadowOf(notifications).getNotification(100) == null);
		assertFalse(new File(Environment.getExternalStorageDirectory(), "treatwo/downLoad/treatwo.apk").exists());
		updateFromSettings(main);
	}

	/** The settings' version row offers the update; it is downloaded, checked and refused unsigned. */
	private SettingActivity updateFromSettings(MainActivity main) {
		// Menu, then the settings item, then the version row's parent, which holds the click.
		main.findViewById(R.id.itemSelect).performClick();
		dialog(R.id.main_menu_item_setting_linear).findViewById(R.id.main_menu_item_setting_linear).performClick();
		SettingActivity settings = next(SettingActivity.class);
		((View) settings.findViewById(R.id.setting_current_version_tv).getParent()).performClick();
		dialog(R.id.input_complete_doubnle_confirm_tv).findViewById(R.id.input_complete_doubnle_confirm_tv).performClick();
		// The toast reports that the package failed its check.
		waitFor("download from settings", () -> "安装包校验失败，请重新下载！".equals(ShadowToast.getTextOfLatestToast()));
		return settings;
	}

	@Test
	public void theTabsSwapTheirScreensTheMenuOpensItsScreensAndSettingsFindsTheAppCurrent() {
		logInAsNewUser();
		MainActivity main = openMain();
		int[] tabs = {R.id.main_bottom_tyrant_iv, R.id.main_bottom_business_iv, R.id.main_bottom_user_iv, R.id.main_bottom_home_iv};
		Class<?>[] screens = {LocaltyrantFragment.class, BusinessFragment.class, UserCenterFragment.class, HomeFragment.class};
		for (int i = 0; i < tabs.length; i++) {
			main.findViewById(tabs[i]).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(screens[i], main.getSupportFragmentManager().findFragmentById(R.id.main_fragment).getClass());
			// The map shows only on the home tab, which is last in the order.
			assertEquals(i == 3, main.mMapView.getVisibility() == View.VISIBLE);
			if (i < 3) { // the home tab's ticker lies under this tab's screen: a finger there does not reach it
				int shown = main.findViewById(R.id.main_message_scroll_tv).getVisibility();
				int[] at = new int[2];
				main.findViewById(R.id.main_message_scroll_iv).getLocationInWindow(at);
				// A touch 5 px inside the ticker icon, through the whole window.
				touch(main.getWindow().getDecorView(), at[0] + 5, at[1] + 5);
				shadowOf(Looper.getMainLooper()).idle();
				assertEquals(shown, main.findViewById(R.id.main_message_scroll_tv).getVisibility());
			}
		}
		// The title row keeps the app's title on whichever tab is shown last.
		assertEquals("Treat Me", text(main, R.id.main_title_tv));

		int[] items = {R.id.main_menu_item_ticket_linear, R.id.main_menu_message_linear, R.id.main_menu_item_setting_linear};
		Class<?>[] opened = {TicketSelectActivity.class, MessageCenterActivity.class, SettingActivity.class};
		for (int i = 0; i < items.length; i++) {
			main.findViewById(R.id.itemSelect).performClick();
			Dialog menu = dialog();
			menu.findViewById(items[i]).performClick();
			assertFalse(menu.isShowing());
			// The settings item's screen stays in the queue, for the next() below.
			if (i < 2) {
				assertEquals(opened[i].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
			}
		}
		SettingActivity settings = next(SettingActivity.class);
		((View) settings.findViewById(R.id.setting_current_version_tv).getParent()).performClick();
		// The version answer arrives asynchronously, so the wait holds until the latest dialog is
		// a MessageDialog.
		waitFor("version", () -> ShadowDialog.getLatestDialog() instanceof MessageDialog);
		assertEquals("当前已是最新版本！", text(dialog(R.id.dialog_message_message_tv), R.id.dialog_message_message_tv));
	}
}
