/*
 * Drives the user-centre screens on Robolectric against the test server. Each test logs in a fresh
 * account and creates tickets by direct requests. It then switches to another account to grab
 * them, opens a screen from the main screen's user tab and checks the text that screen renders.
 * Screens are reached by tapping visible text: a depth-first search of the view tree finds it,
 * then climbs to the nearest clickable ancestor. Login state lives in the static
 * BaseActivity.userInfo and Appclass.tempToken, so onPhoneOf clears both before logging in as
 * someone else, and handOut and grab act as whoever logged in last.
 */
package io.cloud.treatme.ui.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import io.cloud.treatme.AppTest;
import io.cloud.treatme.R;
import io.cloud.treatme.platform.SharePlatform;
import io.cloud.treatme.ui.Appclass;
import io.cloud.treatme.ui.BaseActivity;
import io.cloud.treatme.ui.main.MainActivity;
import io.cloud.treatme.ui.ticket.TicketManagerActivity;
import io.cloud.treatme.ui.user.message.MessageCenterActivity;
import io.cloud.treatme.ui.user.record.TicketRecordActivity;
import io.cloud.treatme.ui.user.register.ForgetPwdActivity;
import io.cloud.treatme.ui.user.setting.AboutMeActivity;
import io.cloud.treatme.ui.user.setting.DownMapActivity;
import io.cloud.treatme.ui.user.setting.SettingActivity;

/** The user centre's own screens: my tickets, my hand-outs, my messages, invite, settings. */
public class UserCentreTest extends AppTest {

	@Test
	public void myTicketsShowTheFoodAndSupplementTicketsIGrabbed() {
		logInAsNewUser();
		// handOut takes type, per-person amount, people and title; type "2" lands in the spinner's
		// first list and type "3" in its second, as the selection change below shows.
		String food = handOut("2", "3", "1", "早餐");
		String supplement = handOut("3", "5", "1", "补贴");
		// Null logs in a second new account, so the grabs come from someone other than the giver.
		onPhoneOf(null);
		grab(food);
		grab(supplement);
		tap(userCentre(), "我的票券");
		TicketManagerActivity tickets = next(TicketManagerActivity.class);
		// ¥3.0 is the food ticket's amount of 3 for its one person; its usable status and today's
		// date must show with it.
		waitFor("food tickets", () -> shows(tickets).contains("¥3.0"));
		assertTrue(shows(tickets).contains("可使用"));
		assertTrue(shows(tickets).contains(new SimpleDateFormat("yyyy年MM月dd日").format(new Date())));
		((Spinner) tickets.findViewById(R.id.ticket_manager_sp)).setSelection(1);
		// Selecting spinner index 1 reloads the list with supplements only, so the food amount
		// must be gone.
		waitFor("supplement tickets", () -> shows(tickets).contains("¥5.0"));
		assertFalse(shows(tickets).contains("¥3.0"));
		// Only one supplement exists, so loading more brings an empty page: the footer changes to
		// its end text and the existing row stays.
		tap(tickets, "点击加载更多");
		waitFor("the end of the list", () -> shows(tickets).contains("没有更多了"));
		assertTrue(shows(tickets).contains("¥5.0"));
	}

	@Test
	public void myEmptyWalletsShowNoTickets() {
		logInAsNewUser();
		tap(userCentre(), "我的票券");
		TicketManagerActivity tickets = next(TicketManagerActivity.class);
		tap(tickets, "点击加载更多");
		waitFor("the end of the list", () -> shows(tickets).contains("没有更多了"));
		assertFalse(shows(tickets).contains("¥"));
		ListView list = tickets.findViewById(R.id.ticket_manager_listview);
		// The adapter object is kept so the wait below can tell by identity when the spinner
		// change has replaced it.
		Object food = list.getAdapter();
		((Spinner) tickets.findViewById(R.id.ticket_manager_sp)).setSelection(1); // an empty page comes without its list
		waitFor("the supplement list", () -> list.getAdapter() != food);
		assertEquals(2, list.getAdapter().getCount()); // its header and footer
	}

	@Test
	public void loadingMoreSupplementsKeepsMyPlaceInTheList() throws Exception {
		((JSONObject) serverStore("config")).put("grabChancesPerDay", 10); // ten grabs today, over the server's five
		logInAsNewUser();
		String[] supplements = new String[10];
		// Ten one-person supplements of 1 each, with distinct titles so each is its own ticket.
		for (int i = 0; i < 10; i++) {
			supplements[i] = handOut("3", "1", "1", "补" + i);
		}
		onPhoneOf(null);
		for (String supplement : supplements) {
			grab(supplement);
		}
		tap(userCentre(), "我的票券");
		TicketManagerActivity tickets = next(TicketManagerActivity.class);
		((Spinner) tickets.findViewById(R.id.ticket_manager_sp)).setSelection(1);
		ListView list = tickets.findViewById(R.id.ticket_manager_listview);
		// Counting the header and footer as in the empty-wallet test, 11 means nine of the ten
		// tickets are on the first page; 12 after loading more means the tenth was appended.
		waitFor("the first page", () -> list.getAdapter().getCount() == 11);
		list.setSelection(9); // down to the end of the page
		layout();
		// The first visible position after scrolling is the place that must survive the append; it
		// is above 0 only if the scroll really moved the list.
		int place = list.getFirstVisiblePosition();
		assertTrue(place > 0);
		tap(tickets, "点击加载更多");
		waitFor("the second page", () -> list.getAdapter().getCount() == 12);
		layout();
		// An equal position means appending the second page did not send the list back to the top.
		assertEquals(place, list.getFirstVisiblePosition());
	}

	@Test
	public void myHandOutsShowWhoClaimedEachTicketPageByPage() throws Exception {
		String giver = logInAsNewUser();
		// Nine one-person tickets come first so that, with the lunch, the hand-out list needs a
		// second page.
		for (int i = 0; i < 9; i++) {
			handOut("2", "1", "1", "t" + i);
		}
		// Two people at 2 each: the record totals 4.0, and after one claim it reads 1/2 and
		// 2.0/4.0.
		String lunch = handOut("2", "2", "2", "午饭");
		String taker = onPhoneOf(null);
		grab(lunch);
		onPhoneOf(giver);
		tap(userCentre(), "我的帮助");
		TicketRecordActivity records = next(TicketRecordActivity.class);
		ExpandableListView list = records.findViewById(R.id.tiket_record_expand_listview);
		waitFor("my hand-outs", () -> shows(records).contains("午饭"));
		assertTrue(shows(records).contains("2张粮票共4.0元"));
		list.expandGroup(0);
		layout();
		assertTrue(shows(records).contains("已领取1/2，共2.0/4.0元"));
		// The taker's phone shows its first three characters, four stars, then everything from the
		// eighth character on.
		assertTrue(shows(records).contains(taker.substring(0, 3) + "****" + taker.substring(7)));
		assertTrue(shows(records).contains("2.0元"));
		// Scrolling near the end brings the load-more footer into the view tree so that tap can
		// find it.
		list.setSelection(list.getCount() - 2);
		layout();
		// While offline the load-more request fails and the app shows its network error dialog
		// instead of adding rows.
		offline(() -> {
			tap(records, "点击加载更多");
			waitFor("the network error", () -> dialogShows("网络异常，请重试！"));
		});
		tap(records, "点击加载更多"); // again, once the network is back
		// Ten group rows mean the second page brought in t0, the oldest hand-out.
		waitFor("the second page", () -> list.getExpandableListAdapter().getGroupCount() == 10);
		list.setSelection(list.getCount() - 2);
		layout();
		assertTrue(shows(records).contains("t0"));
	}

	@Test
	public void anEmptyHistoryAndAnUnclaimedTicket() {
		logInAsNewUser();
		MainActivity main = userCentre();
		tap(main, "我的帮助");
		TicketRecordActivity none = next(TicketRecordActivity.class);
		// The progress dialog closes when the reply arrives; only then is an empty group list
		// meaningful.
		waitFor("the reply", () -> !ShadowDialog.getLatestDialog().isShowing());
		assertEquals(0, ((ExpandableListView) none.findViewById(R.id.tiket_record_expand_listview)).getExpandableListAdapter().getGroupCount());
		// This hand-out is made after the first record screen loaded, so a new record screen is
		// opened to see it.
		handOut("2", "1", "3", "没人领");
		tap(main, "我的帮助");
		TicketRecordActivity one = next(TicketRecordActivity.class);
		waitFor("my hand-out", () -> shows(one).contains("没人领"));
		((ExpandableListView) one.findViewById(R.id.tiket_record_expand_listview)).expandGroup(0);
		layout();
		// Three people at 1 each gives the total of 3.0.
		assertEquals("3张粮票共3.0元", ((TextView) one.findViewById(R.id.ticket_record_total_tv)).getText().toString());
		tap(one, "点击加载更多");
		assertTrue(shows(one).contains("没有更多了"));
	}

	@Test
	public void myMessagesAndSystemNoticesAndSharingARow() {
		String giver = logInAsNewUser();
		String ticket = handOut("2", "4", "1", "晚饭");
		onPhoneOf(null);
		grab(ticket);
		onPhoneOf(giver);
		MainActivity main = mainScreen();
		// The main screen's menu opens as a dialog, and its message row leads to the system
		// notices.
		main.findViewById(R.id.itemSelect).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.main_menu_message_linear).performClick();
		MessageCenterActivity notices = next(MessageCenterActivity.class);
		waitFor("system messages", () -> shows(notices).contains("你的粮票被领取了"));
		assertTrue(shows(notices).contains("欢迎使用Treat Me"));
		// System notices hide the share icon; the activity list, shown by the same screen class,
		// offers it.
		assertEquals(View.INVISIBLE, notices.findViewById(R.id.message_item_share_iv).getVisibility());

		main.findViewById(R.id.main_bottom_user_iv).performClick();
		waitFor("user centre", () -> find(main, "我的动态") != null);
		tap(main, "我的动态");
		MessageCenterActivity flows = next(MessageCenterActivity.class);
		// The activity text reports the one ticket of 4 handed out at the fixed coordinates that
		// handOut sends.
		waitFor("my activity", () -> shows(flows).contains("你在深圳市发了1份粮票，共4.0元"));
		// Sharing a row is recorded as a new activity entry, which only a freshly opened activity
		// screen lists.
		flows.findViewById(R.id.message_item_share_iv).performClick();
		waitFor("the share's reply", () -> dialogShows("分享成功，感谢您的分享！"));
		tap(main, "我的动态");
		MessageCenterActivity after = next(MessageCenterActivity.class);
		waitFor("the share in my activity", () -> shows(after).contains("你分享到了weixin（Share）"));
	}

	@Test
	public void theInviteRowSharesMyInvitation() {
		logInAsNewUser();
		MainActivity main = userCentre();
		main.findViewById(R.id.user_center_invite_code_linear).performClick();
		waitFor("the share's reply", () -> dialogShows("分享成功，感谢您的分享！"));
		tap(main, "我的动态");
		MessageCenterActivity flows = next(MessageCenterActivity.class);
		waitFor("the invitation in my activity", () -> shows(flows).contains("你分享到了weixin（Invite）"));
		// The invite code shown in the user centre must equal the referral code the share platform
		// holds for the user.
		assertEquals(((TextView) main.findViewById(R.id.user_center_invite_code_tv)).getText().toString(), SharePlatform.user.referralCode);
	}

	@Test
	public void settingsOfferMapVersionPagesAndPasswords() {
		logInAsNewUser();
		userCentre().findViewById(R.id.user_center_setting_iv).performClick();
		SettingActivity settings = next(SettingActivity.class);
		assertEquals("1.0", ((TextView) settings.findViewById(R.id.setting_current_version_tv)).getText().toString());
		tap(settings, "检查更新");
		waitFor("the version reply", () -> dialogShows("当前已是最新版本！"));
		for (String page : new String[] { "关于我们", "使用帮助" }) {
			tap(settings, page);
			WebView web = next(AboutMeActivity.class).findViewById(R.id.about_webview);
			// Both pages load the test server's root URL.
			assertEquals(server.url() + "/", shadowOf(web).getLastLoadedUrl());
		}
		tap(settings, "修改登录密码");
		// The login-password row and the pay-password row open the same screen class, told apart
		// by the title each shows.
		assertTrue(shows(next(ForgetPwdActivity.class)).contains("忘记密码"));
		tap(settings, "修改支付密码");
		assertTrue(shows(next(ForgetPwdActivity.class)).contains("修改支付密码"));
		tap(settings, "离线地图");
		DownMapActivity map = next(DownMapActivity.class);
		map.findViewById(R.id.setting_status_iv).performClick();
		// One second of main-looper time runs the download through to a full bar and its
		// completion text.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(100, ((ProgressBar) map.findViewById(R.id.setting_pb)).getProgress());
		assertTrue(shows(map).contains("离线地图下载完成,没有网络也能看地图！"));
	}

	@Test
	public void theOfflineMapPausesDeletesAndNeedsANetwork() {
		logInAsNewUser();
		MainActivity main = mainScreen();
		tap(main, "离线地图");
		DownMapActivity map = next(DownMapActivity.class);
		View icon = map.findViewById(R.id.setting_status_iv);
		icon.performClick();
		// Pausing after 150 ms and then idling a further second leaves the bar at 25%, which shows
		// the pause stopped progress.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(150));
		icon.performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertTrue(shows(map).contains("25%"));
		tap(map, "删除离线包");
		assertEquals("已删除离线包!", ShadowToast.getTextOfLatestToast());
		// With no active network, the next start is refused with a toast.
		shadowOf((ConnectivityManager) map.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		icon.performClick();
		assertEquals("没有任何网络连接!", ShadowToast.getTextOfLatestToast());
	}

	/** The main screen after its first-run intro (three taps). */
	private static MainActivity mainScreen() {
		// The intro is the content view's first child, and each click on it advances it.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		View intro = ((ViewGroup) main.findViewById(android.R.id.content)).getChildAt(0);
		for (int i = 0; i < 3; i++) {
			intro.performClick();
		}
		return main;
	}

	private static MainActivity userCentre() {
		MainActivity main = mainScreen();
		main.findViewById(R.id.main_bottom_user_iv).performClick();
		// The invite code text fills only once the user's details have loaded, which marks the
		// user centre as ready.
		waitFor("user centre", () -> {
			TextView code = main.findViewById(R.id.user_center_invite_code_tv);
			return code != null && code.length() > 0;
		});
		return main;
	}

	/** The same app on another phone: the account logs in there (a new one when null). */
	private static String onPhoneOf(String cellphone) {
		// Clearing the static user and token makes the next login start logged out, as on a
		// different phone.
		BaseActivity.userInfo = null;
		Appclass.tempToken = null;
		try {
			Thread.sleep(1000); // the login button takes one tap a second
		} catch (InterruptedException e) {
			throw new AssertionError(e);
		}
		if (cellphone == null) {
			return logInAsNewUser();
		}
		// Known accounts are logged in here with the password abc123.
		logIn(cellphone, "abc123");
		return cellphone;
	}

	/** The logged-in user hands out tickets with coins at a point in Shenzhen; gives the ticket's id. */
	private static String handOut(String type, String amount, String people, String title) {
		// grab sends the same coordinates, so giver and taker stand at the same point.
		post("pay/reliefByCoin", "zoneX", "114.1282", "zoneY", "22.5475", "reliefNumber", people, "reliefAmount", amount,
				"ticketType", type, "ticketTitle", title, "isCheckCoin", "true");
		// The id comes from the first entry of a one-row page of the user's tickets, which the
		// tests take as the ticket just created.
		return JSON.parseObject(post("ticket/findTicketByStatus", "pageNum", "1", "pageSize", "1")).getJSONObject("params")
				.getJSONArray("ticketVOs").getJSONObject(0).getString("id");
	}

	private static void grab(String ticket) {
		// Fails the test unless the reply text contains the grab's success marker.
		assertTrue(post("ticket/grabTicket", "ticketId", ticket, "isVirtual", "false", "zoneX", "114.1282", "zoneY", "22.5475")
				.contains("GrabSuccess"));
	}

	/** A request through the app's NetworkCore as the logged-in user; gives the reply. */
	private static String post(String uri, String... params) {
		return ask(uri, params);
	}

	private static void layout() {
		// 50 ms of looper time lets pending layout and scroll posts run before positions or text
		// are read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
	}

	private static boolean dialogShows(String text) {
		// No dialog may have been shown yet, hence the null check; a dismissed dialog does not
		// count.
		return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
				&& screen(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(text);
	}

	private static String shows(Activity activity) {
		return screen(activity.getWindow().getDecorView());
	}

	/** Taps the view a user taps to reach the text shown on the screen. */
	private static void tap(Activity activity, String text) {
		View view = find(activity, text);
		assertTrue(text + " not shown", view != null);
		// Climbs from the matching text view to its first clickable ancestor, because rows rather
		// than labels usually carry the click; with no clickable ancestor the climb ends in an
		// exception that fails the test.
		while (!view.isClickable()) {
			view = (View) view.getParent();
		}
		view.performClick();
	}

	private static View find(Activity activity, String text) {
		return find(activity.getWindow().getDecorView(), text);
	}

	private static View find(View view, String text) {
		// Only visible text views with exactly this text match; the search goes depth-first in
		// child order, so the first match in layout order wins.
		if (view.getVisibility() == View.VISIBLE && view instanceof TextView
				&& ((TextView) view).getText().toString().equals(text)) {
			return view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			View found = find(((ViewGroup) view).getChildAt(i), text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}
}
