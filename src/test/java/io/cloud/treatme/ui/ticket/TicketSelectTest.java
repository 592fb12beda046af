/*
 * Robolectric tests of the hand-out form (TicketSelectActivity) and the pay panel it opens, run
 * against the test server. Each test logs in a new account (home() expects it to hold 20.0 coins),
 * fills in amount and people, taps 献爱心, and pays with coins, Alipay or WeChat. Alipay's and
 * WeChat's answers are set by static switches, which the @After method turns back to unpaid so a
 * paid answer cannot leak into the next test. A payment counts as done when PayResoultActivity
 * shows its figures and the message centre lists the server's flow entry; a refusal is checked
 * through toasts, message dialogs and the lack of a started screen. The helpers at the end find
 * views by id, by shown text, or by position.
 */
package io.cloud.treatme.ui.ticket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Point;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.baidu.mapapi.CityData;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import io.cloud.treatme.AppTest;
import io.cloud.treatme.R;
import io.cloud.treatme.bean.TicketExpand;
import io.cloud.treatme.ui.BaseActivity;
import io.cloud.treatme.ui.dialog.MessageDialog;
import io.cloud.treatme.ui.main.MainActivity;
import io.cloud.treatme.ui.user.message.MessageCenterActivity;
import io.cloud.treatme.ui.view.PaySelectView;
import io.cloud.treatme.utils.MD5Utils;
import io.cloud.treatme.wxapi.WXPayEntryActivity;

/** Handing out tickets (TicketSelectActivity) and paying for them with coins, Alipay or WeChat. */
public class TicketSelectTest extends AppTest {

	@After
	public void billingAnswersUnpaidAgain() {
		// Both switches are static, so they stay set across tests unless put back here.
		PayTask.answerPaidForTests(false);
		WXAPIFactory.answerPaidForTests(false);
	}

	@Test
	public void handOutSupplementFromTheMenu() {
		// Every test starts from a new account, so the coin balance begins at 20.0.
		logInAsNewUser();
		MainActivity home = home().get();
		home.findViewById(R.id.itemSelect).performClick();
		// The menu button opens a dialog, and its ticket item starts the form.
		ShadowDialog.getLatestDialog().findViewById(R.id.main_menu_item_ticket_linear).performClick();
		TicketSelectActivity form = form(next(TicketSelectActivity.class));
		// The notice comes from the server's rule for the default kind; form() waits for it.
		assertEquals("限额说明：粮票受惠人数为1~100人，单个金额为1.0~200.0元", text(form, R.id.ticket_select_nitofy_tv));
		row(form, R.id.ticket_select_type_tv);
		// Picks the second kind by its shown name, which loads that kind's limits.
		pick("粮补");
		assertEquals("限额说明：粮补受惠人数为1~100人，总金额为1.0~1000.0元", text(form, R.id.ticket_select_nitofy_tv));

		// People is left empty so the form fills in the count from the amount on its own.
		Dialog pay = handOut(form, "8", null);
		assertEquals("20", text(form, R.id.ticket_select_number_et)); // 8 / 0.1 / 4 people
		assertEquals("¥8.0", text(pay, R.id.pay_select_value_tv));
		// The coin option shows the new account's balance of 20.0.
		assertEquals("钱币(剩余¥20.0)", text(pay, R.id.pay_select_super_gold_tv));
		// Coins are chosen first, then the payment is confirmed.
		click(pay, R.id.pay_select_gold_linear, R.id.pay_select_confirm_btn);
		PayResoultActivity result = result();
		// The result joins kind, count, random split and total into one line, so a single
		// assertion checks all four.
		assertEquals("粮补 20 随机分配 ¥ 8.0", text(result, R.id.pay_resoult_type_tv) + " " + text(result, R.id.pay_resoult_number_tv)
				+ " " + text(result, R.id.ticket_resoult_simple_value_tv) + " " + text(result, R.id.pay_resoult_total_value_tv));
		// Waits for the server's flow entry, which names the city, the count and the total.
		assertFlow("你在深圳市发了20份粮补，共8.0元");
	}

	@Test
	public void payWithCoinsFromTheUserCentre() {
		logInAsNewUser();
		ActivityController<MainActivity> home = home();
		home.get().findViewById(R.id.main_bottom_user_iv).performClick();
		// The user centre's views load later, so the entry row may not exist yet.
		waitFor("user centre", () -> home.get().findViewById(R.id.user_center_i_want_ticket_liear) != null);
		home.get().findViewById(R.id.user_center_i_want_ticket_liear).performClick();
		TicketSelectActivity form = form(next(TicketSelectActivity.class));
		// 2.0 each for 5 people: 2 × 5 = 10.0 due.
		Dialog pay = handOut(form, "2", "5");
		click(pay, R.id.pay_select_gold_linear, R.id.pay_select_confirm_btn);
		assertFalse("the pay panel closes once coins pay", pay.isShowing());
		PayResoultActivity result = result();
		// The result shows the thank-you text, the count, the amount each and the total.
		assertEquals("支付成功，感谢您的爱心！ 5 2.0元 ¥ 10.0", text(result, R.id.pay_resoult_toast_tv) + " "
				+ text(result, R.id.pay_resoult_number_tv) + " " + text(result, R.id.pay_resoult_simple_value_tv) + " "
				+ text(result, R.id.pay_resoult_total_value_tv));

		// The share button is found by its shown text, not by an id.
		click(result.getWindow().getDecorView(), "分享给好友");
		waitFor("share reward", () -> ShadowDialog.getLatestDialog() instanceof MessageDialog);
		assertEquals("分享成功，感谢您的分享！", message());
		// Runs the home screen through stop and restart, so it loads the balance again on resume.
		home.pause().stop().restart().start().resume();
		waitFor("balance 20 - 10", () -> text(home.get(), R.id.main_gold_value_tv).equals("10.0"));
	}

	@Test
	public void payWithAlipayFromTheRankTab() {
		logInAsNewUser();
		MainActivity home = home().get();
		// The rank tab's heart button is another entry to the form.
		home.findViewById(R.id.main_bottom_tyrant_iv).performClick();
		waitFor("rank tab", () -> home.findViewById(R.id.rank_my_xian_heart_iv) != null);
		home.findViewById(R.id.rank_my_xian_heart_iv).performClick();
		TicketSelectActivity form = form(next(TicketSelectActivity.class));
		// Alipay will answer paid on this run.
		PayTask.answerPaidForTests(true);
		click(handOut(form, "50", "1"), R.id.pay_select_confirm_btn); // Alipay is preselected
		PayResoultActivity result = result();
		// The toast reports Alipay's paid answer before the result screen shows.
		assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
		assertEquals("支付成功，感谢您的爱心！ ¥ 50.0", text(result, R.id.pay_resoult_toast_tv) + " "
				+ text(result, R.id.pay_resoult_total_value_tv));
		assertFlow("你在深圳市发了1份粮票，共50.0元");
	}

	@Test
	public void pickThePointByCityAndOnTheMap() {
		logInAsNewUser();
		MainActivity home = home().get();
		home.findViewById(R.id.itemSelect).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.main_menu_item_ticket_linear).performClick();
		// Keeps the controller so the form can be paused while the map picker is in front and
		// resumed when it is gone, as Android would do.
		ActivityController<TicketSelectActivity> form = opened(TicketSelectActivity.class);
		form(form.get());
		// Choosing a city before the address means the map picker opens at that city.
		row(form.get(), R.id.ticket_select_city_tv);
		pick("广州市");
		row(form.get(), R.id.ticket_select_address_tv);
		// The form is paused and stopped, as it would be under the map picker.
		form.pause().stop();

		MapSelectPonitActivity map = next(MapSelectPonitActivity.class);
		waitFor("the city's address", () -> text(map, R.id.map_select_point_address_tv).length() > 0);
		assertEquals("the map starts at the city", "广东省广州市", text(map, R.id.map_select_point_address_tv));
		EditText search = map.findViewById(R.id.map_select_point_search_et);
		// Searching a street name and then idling lets the search move the map.
		search.setText("观前街");
		search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		shadowOf(Looper.getMainLooper()).idle();
		View mapView = map.findViewById(R.id.map_select_point_mapview);
		// A touch 40 px right of and 40 px above the centre picks a point off the centre.
		touch(mapView, mapView.getWidth() / 2 + 40, mapView.getHeight() / 2 - 40);
		shadowOf(Looper.getMainLooper()).idle();
		// The detail line names the city of the picked point.
		assertEquals("广州市", text(map, R.id.map_select_point_address_detial_tv));
		map.findViewById(R.id.map_select_point_confirm_tv).performClick();
		// Confirming closes the picker, which hands the point back to the form.
		assertTrue(map.isFinishing());

		// Resuming the form lets it take the picked point into its province and city rows.
		form.restart().start().resume();
		assertEquals("广东省 广州市", text(form.get(), R.id.ticket_select_privince_tv) + " " + text(form.get(), R.id.ticket_select_city_tv));
		click(handOut(form.get(), "1", "1"), R.id.pay_select_gold_linear, R.id.pay_select_confirm_btn);
		// The result screen shows the picked city as the ticket's address.
		assertEquals("广州市", text(result(), R.id.pay_resoult_address_tv));
		assertFlow("你在广州市发了1份粮票，共1.0元");
	}

	@Test
	public void everyProvinceAndCityIsListedByItsName() {
		logInAsNewUser();
		TicketSelectActivity form = form(Robolectric.buildActivity(TicketSelectActivity.class).setup().get());
		row(form, R.id.ticket_select_privince_tv);
		// Picks a first province, so the second pick below must replace both the province and its
		// city.
		pick("宁夏回族自治区");
		row(form, R.id.ticket_select_privince_tv);
		pick("广西壮族自治区"); // its first city comes with it
		// Province and city come out as one line, joined by a space.
		assertEquals("广西壮族自治区 南宁市", text(form, R.id.ticket_select_privince_tv) + " " + text(form, R.id.ticket_select_city_tv));
	}

	@Test
	public void searchTheMapOpenedAtAPointWithoutItsCity() {
		logInAsNewUser();
		TicketSelectActivity form = form(Robolectric.buildActivity(TicketSelectActivity.class).setup().get());
		MapSelectPonitActivity.startMapPoint(form, 113.2644, 23.1291, "", true); // longitude first, as its callers pass
		MapSelectPonitActivity map = next(MapSelectPonitActivity.class);
		EditText search = map.findViewById(R.id.map_select_point_search_et);
		// The street is searched for without a city given.
		search.setText("深南大道");
		search.onEditorAction(EditorInfo.IME_ACTION_SEARCH); // in the located city
		shadowOf(Looper.getMainLooper()).idle();
		MapView view = map.findViewById(R.id.map_select_point_mapview);
		// Reads the map position under the view's centre, where the search should have moved the
		// map.
		LatLng centre = view.getMap().getProjection().fromScreenLocation(new Point(view.getWidth() / 2, view.getHeight() / 2));
		// The centre's latitude must equal the named city's to within 1e-6, so the search ran in
		// the city the device is in.
		assertEquals(CityData.named(null, "深圳市").latitude, centre.latitude, 1e-6);
	}

	@Test
	public void dropAHeartOnTheHomeMap() throws InterruptedException {
		logInAsNewUser();
		ActivityController<MainActivity> home = home();
		View mapView = home.get().findViewById(R.id.main_mapview);
		// A point 100 px right of and below the map's centre, used for every touch in this test.
		int x = mapView.getWidth() / 2 + 100, y = mapView.getHeight() / 2 + 100;
		// The first touch drops the heart at that point.
		touch(mapView, x, y);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5)); // the heart flies there
		// Touching the heart where it landed opens the form for that spot.
		touch(mapView, x, y);
		TicketSelectActivity form = form(next(TicketSelectActivity.class));
		// The address comes from the heart's point and arrives later.
		waitFor("the heart's address", () -> text(form, R.id.ticket_select_address_tv).length() > 0);
		assertEquals("广东省 深圳市", text(form, R.id.ticket_select_privince_tv) + " " + text(form, R.id.ticket_select_city_tv));
		((EditText) form.findViewById(R.id.ticket_select_content_et)).setText("爱心在此");
		// A single share of 1.0, paid with coins.
		click(handOut(form, "1", "1"), R.id.pay_select_gold_linear, R.id.pay_select_confirm_btn);
		result();

		// Stopping and restarting the home screen makes it load markers again, now with the new
		// ticket.
		home.pause().stop().restart().start().resume();
		// Waits for a marker whose ticket_info carries the title typed into the form.
		waitFor("my ticket on the map", () -> home.get().fragmentHome.listMar.stream()
				.anyMatch(m -> "爱心在此".equals(((TicketExpand) m.getExtraInfo().getSerializable("ticket_info")).title)));
		Thread.sleep(600); // the map takes one marker tap each half second, on the real clock
		// The same spot now holds the ticket's marker, and tapping it starts a screen for it.
		touch(mapView, x, y);
		Intent card = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		TicketExpand ticket = (TicketExpand) card.getSerializableExtra("ticket_info");
		// The started screen's ticket is the one just handed out, by title and by the owner's id.
		assertEquals("爱心在此 " + BaseActivity.userInfo.id, ticket.title + " " + ticket.userId);
	}

	@Test
	public void outOfTheRulesNothingIsPaid() {
		logInAsNewUser();
		TicketSelectActivity form = form(Robolectric.buildActivity(TicketSelectActivity.class).setup().get());
		// With people empty the form refuses by toast, before checking any limit.
		handOut(form, "2", "");
		assertEquals(form.getString(R.string.input_count_hint), ShadowToast.getTextOfLatestToast());
		// 200.01 is just over the first kind's maximum of 200.0.
		handOut(form, "200.01", "1");
		assertEquals("粮票最大金额：200.0，最小金额:1.0", message());
		// 101 people is just over the maximum of 100.
		handOut(form, "2", "101");
		assertEquals("粮票最大人数：100，最小人数:1", message());
		row(form, R.id.ticket_select_type_tv);
		pick("粮补");
		// 1000.5 is just over the second kind's total maximum of 1000.0.
		handOut(form, "1000.5", "1");
		assertEquals("粮补最大金额：1000.0，最小金额:1.0", message());
		// 2.0 shared among 30 people is about 0.067 each, below the 0.1 minimum.
		handOut(form, "2", "30");
		assertEquals("平均每人的受惠金额不能小于0.1", ShadowToast.getTextOfLatestToast());
		// None of these refusals ended in the pay panel.
		assertFalse(ShadowDialog.getLatestDialog() instanceof PaySelectView);
	}

	@Test
	public void notEnoughCoins() {
		logInAsNewUser();
		// Both forms are opened while the balance is still 20.0, so both read that figure.
		TicketSelectActivity first = form(Robolectric.buildActivity(TicketSelectActivity.class).setup().get());
		TicketSelectActivity second = form(Robolectric.buildActivity(TicketSelectActivity.class).setup().get());
		// The second form spends 3.0 × 5 = 15.0, which leaves 5.0.
		click(handOut(second, "3", "5"), R.id.pay_select_gold_linear, R.id.pay_select_confirm_btn);
		result();

		Dialog pay = handOut(first, "2", "5"); // still shows the balance of 20 it read on opening
		click(pay, R.id.pay_select_gold_linear, R.id.pay_select_confirm_btn);
		// The first form still lets coins be chosen, so it is the server that refuses the 10.0.
		waitFor("the server's answer", () -> ShadowDialog.getLatestDialog() instanceof MessageDialog);
		assertEquals("钱币余额不足", message());
		// After the refusal no result screen is started.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

		pay = handOut(form(Robolectric.buildActivity(TicketSelectActivity.class).setup().get()), "2", "5");
		// A newly opened form reads the balance that is left.
		assertEquals("钱币(剩余¥5.0)", text(pay, R.id.pay_select_super_gold_tv));
		// With coins chosen and then Alipay, confirming is refused by a toast and nothing is paid.
		click(pay, R.id.pay_select_gold_linear, R.id.pay_select_alipy_linear, R.id.pay_select_confirm_btn);
		assertEquals("请选择第三方支付方式！", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void paymentCancelled() {
		logInAsNewUser();
		// An earlier form took its address (南京) from the map, and was left.
		ActivityController<TicketSelectActivity> earlier = Robolectric.buildActivity(TicketSelectActivity.class).setup();
		// The earlier form picks a province, opens the map picker, and then runs through to
		// destroyed.
		row(form(earlier.get()), R.id.ticket_select_privince_tv);
		pick("江苏省");
		row(earlier.get(), R.id.ticket_select_address_tv);
		next(MapSelectPonitActivity.class);
		// Lets the picker's work on the main looper finish before the earlier form is torn down.
		shadowOf(Looper.getMainLooper()).idle();
		earlier.pause().stop().restart().start().resume().pause().stop().destroy();

		// A new form; its city must not come from the earlier form's map pick.
		ActivityController<TicketSelectActivity> form = Robolectric.buildActivity(TicketSelectActivity.class).setup();
		form(form.get());
		// Alipay is preselected and answers unpaid, so the panel reports failure in a dialog.
		click(handOut(form.get(), "50", "1"), R.id.pay_select_confirm_btn);
		waitFor("Alipay's answer", () -> ShadowDialog.getLatestDialog() instanceof MessageDialog);
		assertEquals("支付失败", message());

		// The WeChat attempt is unpaid too, and it starts the WeChat callback screen.
		click(handOut(form.get(), "50", "1"), R.id.pay_select_wechat_linear, R.id.pay_select_confirm_btn);
		waitFor("WeChat", () -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		// The form is stopped as it would be with the WeChat screen in front.
		form.pause().stop();
		// On an unpaid answer the WeChat screen finishes itself.
		assertTrue(next(WXPayEntryActivity.class).isFinishing());
		form.restart().start().resume();
		assertEquals("back on the form, at its own place", "深圳市", text(form.get(), R.id.ticket_select_city_tv));
		// No result screen was started for either failed payment.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		// The flow list has no success entry for this account.
		assertFalse(flows().contains("发券成功"));
	}

	@Test
	public void payWithWechat() {
		logInAsNewUser();
		TicketSelectActivity form = form(Robolectric.buildActivity(TicketSelectActivity.class).setup().get());
		// WeChat will answer paid on this run.
		WXAPIFactory.answerPaidForTests(true);
		click(handOut(form, "30", "1"), R.id.pay_select_wechat_linear, R.id.pay_select_confirm_btn);
		waitFor("WeChat", () -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		WXPayEntryActivity wechat = next(WXPayEntryActivity.class);
		// The WeChat screen confirms the payment in its own message view.
		assertEquals("支付成功!", text(wechat, R.id.dialog_share_message_tv));
		PayResoultActivity result = result();
		// A paid answer closes both the WeChat screen and the form, leaving the result screen in
		// front.
		assertTrue(wechat.isFinishing() && form.isFinishing());
		assertEquals("支付成功，感谢您的爱心！ ¥ 30.0", text(result, R.id.pay_resoult_toast_tv) + " "
				+ text(result, R.id.pay_resoult_total_value_tv));
		assertFlow("你在深圳市发了1份粮票，共30.0元");
	}

	@Test
	public void wechatCallbackRejected() throws Exception {
		// The phone number is kept so the same account can log in again from outside the app.
		String cellphone = logInAsNewUser();
		TicketSelectActivity form = form(Robolectric.buildActivity(TicketSelectActivity.class).setup().get());
		WXAPIFactory.answerPaidForTests(true);
		click(handOut(form, "30", "1"), R.id.pay_select_wechat_linear, R.id.pay_select_confirm_btn);
		waitFor("WeChat", () -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		// Meanwhile the account logs in on another phone, so this phone's session is over.
		HttpURLConnection other = (HttpURLConnection) new URL(server.url() + "/treatwo/rest/user/login").openConnection();
		// The login is sent as a form body straight to the server's login endpoint.
		other.setDoOutput(true);
		// The password is sent as its MD5 digest, the same way the app's login sends it.
		other.getOutputStream().write(("cellphone=" + cellphone + "&password=" + MD5Utils.getMD5("abc123")).getBytes(StandardCharsets.UTF_8));
		// The outside login must succeed, since that is what ends this phone's session.
		assertEquals(200, other.getResponseCode());

		WXPayEntryActivity wechat = next(WXPayEntryActivity.class);
		// The WeChat callback's server request now fails for the lost session, and that answer
		// shows in a dialog.
		waitFor("the callback's answer", () -> ShadowDialog.getLatestDialog() instanceof MessageDialog);
		assertEquals("未登录或已在其他客户端登录，请重新登录", message());
		// Neither screen closes when the callback is refused.
		assertFalse(wechat.isFinishing() || form.isFinishing());
		// No result screen is started.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	// ---- helpers

	/** The home screen as after logging in, its first-run intro tapped through. */
	private static ActivityController<MainActivity> home() {
		ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
		// The first-run intro sits as the first child of the content view.
		View intro = ((ViewGroup) home.get().findViewById(android.R.id.content)).getChildAt(0);
		// Three taps step through the intro.
		for (int i = 0; i < 3; i++) {
			intro.performClick();
		}
		// 20.0 is the balance every new account starts with; the tests count payments from it.
		waitFor("home info", () -> text(home.get(), R.id.main_gold_value_tv).equals("20.0"));
		return home;
	}

	/** The next screen the app started, opened as Android would, with its controller. */
	private static <T extends Activity> ActivityController<T> opened(Class<T> type) {
		// Takes the next started intent off the queue and builds that screen from it, so it starts
		// with the intent's extras.
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		// Fails here if the app started a different screen.
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup();
	}

	/** The form once the server's rule has arrived. */
	private static TicketSelectActivity form(TicketSelectActivity form) {
		// The notice text is filled from the server's rule, so its presence shows the rule has
		// arrived.
		waitFor("ticket rule", () -> text(form, R.id.ticket_select_nitofy_tv).length() > 0);
		return form;
	}

	/** Fills amount and people (null: as the form derived it), taps 献爱心; the latest dialog. */
	private static Dialog handOut(TicketSelectActivity form, String value, String people) {
		((EditText) form.findViewById(R.id.ticket_select_value_et)).setText(value);
		// With people null the count field keeps what the form put there itself.
		if (people != null) {
			((EditText) form.findViewById(R.id.ticket_select_number_et)).setText(people);
		}
		click(form.getWindow().getDecorView(), "献爱心");
		// The latest dialog may be the pay panel, a rule dialog, or an earlier dialog if the tap
		// opened nothing; callers check which.
		return ShadowDialog.getLatestDialog();
	}

	private static PayResoultActivity result() {
		// peek does not consume the intent, so next can still take it.
		waitFor("result page", () -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		return next(PayResoultActivity.class);
	}

	/** Waits until "my activity" (MessageCenterActivity) lists the server's flow entry. */
	private static void assertFlow(String entry) {
		// Opens the message centre again on each poll, so every check sees the server's latest
		// list.
		waitFor("flow " + entry, () -> flows().contains(entry));
	}

	private static String flows() {
		// is_system false asks the message centre for the user's own flows rather than system
		// messages.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MessageCenterActivity.class).putExtra("is_system", false);
		Activity flows = Robolectric.buildActivity(MessageCenterActivity.class, intent).setup().get();
		ExpandableListView list = flows.findViewById(R.id.message_listview);
		// The adapter is only set once the server has answered.
		waitFor("flows", () -> list.getExpandableListAdapter() != null);
		// Returns the list's rendered text, which callers search for an entry.
		return screen(list);
	}

	/** Taps the row holding the view with this id. */
	private static void row(Activity activity, int id) {
		((View) activity.findViewById(id).getParent()).performClick();
	}

	/** Taps an item in the open ItemSelectDialog. */
	private static void pick(String item) {
		// The pick dialog must be the latest dialog open.
		ListView list = ShadowDialog.getLatestDialog().findViewById(R.id.item_select_dialog_listview);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Items are matched by equality, so the exact shown name is needed.
			if (item.equals(list.getAdapter().getItem(i))) {
				// Clicks the row view the adapter builds for that item.
				list.getAdapter().getView(i, null, list).performClick();
				return;
			}
		}
		// An item that is not listed fails the test, naming the item.
		throw new AssertionError("no item " + item);
	}

	private static void click(Dialog dialog, int... ids) {
		// Clicks the ids in the order given, so a choice can come before confirm.
		for (int id : ids) {
			dialog.findViewById(id).performClick();
		}
	}

	/** Taps the view showing this text, or the row holding it (the lowest such text on the screen). */
	private static void click(View root, String label) {
		View found = find(root, label);
		// Walks up from the text to the first ancestor with a click listener, since the label
		// itself may not be clickable.
		while (!found.hasOnClickListeners()) {
			found = (View) found.getParent();
		}
		found.performClick();
	}

	private static View find(View view, String label) {
		if (view instanceof TextView && label.equals(((TextView) view).getText().toString())) {
			return view;
		}
		if (view instanceof ViewGroup) {
			// Children are searched from last to first, so where a text appears twice the lowest
			// one on screen is found.
			for (int i = ((ViewGroup) view).getChildCount() - 1; i >= 0; i--) {
				View found = find(((ViewGroup) view).getChildAt(i), label);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** A finger on the map: down and up at one point. */
	private static String message() {
		// The text of the latest dialog's message view, used after a message dialog has appeared.
		return text(ShadowDialog.getLatestDialog(), R.id.dialog_message_message_tv);
	}

}
