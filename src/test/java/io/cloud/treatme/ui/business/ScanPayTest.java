/*
 * Drives scan-to-pay end to end under Robolectric: the main screen's camera button, a camera
 * screen that returns the text held in the "treatme.scan" system property, the merchant pay
 * screen, the Alipay and WeChat payment paths and the receipt screen. Each test logs in a fresh
 * user and opens a merchant with merchant(), which goes through scan() and waits for the merchant
 * lookup. It then sets an amount, taps pay-type rows and confirms. The property and both paid
 * answers are process-wide static state, so resetStandIns clears them after every test.
 * peekStarted() only looks at the started-activity queue, while next() and confirm() take from it.
 */
package io.cloud.treatme.ui.business;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alipay.sdk.app.PayTask;
import com.google.zxing.client.android.CaptureActivity;
import com.tencent.mm.sdk.openapi.WXAPIFactory;


import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import io.cloud.treatme.AppTest;
import io.cloud.treatme.R;
import io.cloud.treatme.ui.main.MainActivity;
import io.cloud.treatme.wxapi.WXPayEntryActivity;

/** Job 27: scanning a merchant's code from the main screen and paying there. */
public class ScanPayTest extends AppTest {

	/**
	 * Runs after every test. Otherwise the scan text and the two paid answers would outlive the
	 * test, and a later test would start with an old code or with payments that succeed on their
	 * own.
	 */
	@After
	public void resetStandIns() {
		System.clearProperty("treatme.scan");
		PayTask.answerPaidForTests(false);
		WXAPIFactory.answerPaidForTests(false);
	}

	@Test
	public void scanPayByCoinsAndShareTheReceipt() {
		// A brand-new account starts with 20 coins, which the balance line below and the remainder
		// checked at the end rely on.
		String cellphone = logInAsNewUser();
		MainActivity main = mainScreen();
		ScanCodeActivity pay = merchant(main, "M10002");
		assertEquals("电话：82220002", text(pay, R.id.scan_code_business_contact_tv));
		assertEquals("钱币（剩余¥20.0)", text(pay, R.id.scan_code_gold_tv));
		// 15 paid with coins alone takes no discount, so the total stays 15.0. The receipt then
		// splits it as 15.0 in coins and 0.0 in tickets.
		amount(pay, "15");
		pay.findViewById(R.id.scan_code_gold_linear).performClick();
		assertEquals("15.0", text(pay, R.id.scan_code_pay_total_tv));
		BusinessPayResoult receipt = confirm(pay);
		assertEquals("东门咖啡屋", text(receipt, R.id.business_pay_resoult_name_tv));
		assertEquals("15.0", text(receipt, R.id.business_pay_resoult_value_tv));
		assertEquals("15.0", text(receipt, R.id.business_pay_resoult_gold_value_tv));
		assertEquals("0.0", text(receipt, R.id.business_pay_resoult_ticket_value_tv));
		assertEquals(cellphone, text(receipt, R.id.business_pay_resoult_phone_tv));

		// The share button is found by its label. The dialog's message view exists only once the
		// share answer arrives, hence the wait before reading it.
		byText(receipt.getWindow().getDecorView(), "分享").performClick();
		waitFor("shared", () -> ShadowDialog.getLatestDialog().findViewById(R.id.dialog_message_message_tv) != null);
		assertEquals("分享成功，感谢您的分享！", text(ShadowDialog.getLatestDialog().getWindow().getDecorView(),
				R.id.dialog_message_message_tv));
		// Opening the same merchant again re-reads the balance: 20 − 15 leaves 5.0.
		assertEquals("钱币（剩余¥5.0)", text(merchant(main, "M10002"), R.id.scan_code_gold_tv));
	}

	@Test
	public void unknownOrUnreadableCodeClosesAndCancelledScanOpensNothing() {
		logInAsNewUser();
		MainActivity main = mainScreen();
		// This code is well-formed but unknown, and the server's refusal arrives asynchronously,
		// so the dialog is awaited before it is confirmed. Confirming closes the pay screen.
		ScanCodeActivity pay = scan(main, "{\"code\":\"M99999\"}");
		waitFor("the server's answer", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		assertEquals("无效的商家编码", dialogConfirms());
		assertTrue(pay.isFinishing());

		// Text that is no merchant code is refused with no wait: its dialog is already showing
		// when read.
		pay = scan(main, "not a merchant's code");
		assertEquals("无法识别的二维码", dialogConfirms());
		assertTrue(pay.isFinishing());

		// A cancelled scan makes scan() return null and must leave the started-activity queue
		// empty.
		scan(main, null);
		assertNull(peekStarted());
	}

	@Test
	public void rowTapsUpdateTheDiscountedTotalAndAlipayOrWechatPays() {
		logInAsNewUser();
		MainActivity main = mainScreen();
		ScanCodeActivity pay = merchant(main, "M10002"); // 80% off the first 50
		amount(pay, "100");
		assertEquals("100.0", text(pay, R.id.scan_code_pay_total_tv));
		// Alipay gets the merchant's discount: 20% off the first 50 of 100 is 10, so the total is
		// 100 − 10 = 90.0, with the original 100.0 shown beside it.
		row(pay, R.id.scan_code_alipy_check_iv).performClick();
		assertEquals("90.0", text(pay, R.id.scan_code_pay_total_tv));
		assertEquals("原价¥100.0", text(pay, R.id.scan_code_price_tv));
		assertEquals(View.VISIBLE, pay.findViewById(R.id.scan_code_price_tv).getVisibility());
		pay.findViewById(R.id.scan_code_gold_linear).performClick(); // coins take no discount
		assertEquals("100.0", text(pay, R.id.scan_code_pay_total_tv));
		// A second tap unselects the coins row and leaves Alipay chosen. That is why the receipt
		// below shows 90.0 paid, 100.0 original and 10.0 saved.
		pay.findViewById(R.id.scan_code_gold_linear).performClick();
		// Without this the Alipay path reports failure, because the @After reset sets the answer
		// to false.
		PayTask.answerPaidForTests(true);
		BusinessPayResoult receipt = confirm(pay);
		assertEquals("90.0", text(receipt, R.id.business_pay_resoult_value_tv));
		assertEquals("100.0", text(receipt, R.id.business_pay_resoult_price_value_tv));
		assertEquals("10.0", text(receipt, R.id.business_pay_resoult_sub_tv));

		pay = merchant(main, "M10001"); // 90% off the first 20
		amount(pay, "30");
		row(pay, R.id.scan_code_wechat_check_iv).performClick();
		// WeChat gets M10001's discount: 10% of the first 20 is 2, so 30 − 2 = 28.0.
		assertEquals("28.0", text(pay, R.id.scan_code_pay_total_tv));
		WXAPIFactory.answerPaidForTests(true);
		// confirm() can't be used here because WeChat answers through WXPayEntryActivity. That
		// screen is started first and has to be built by next() before it starts the receipt. The
		// pay screen is finishing once the receipt is open.
		byText(pay.getWindow().getDecorView(), "确认支付").performClick();
		waitFor("WeChat", () -> peekStarted() != null);
		next(WXPayEntryActivity.class);
		waitFor("the receipt", () -> peekStarted() != null);
		receipt = next(BusinessPayResoult.class);
		assertEquals("正兴湘菜馆", text(receipt, R.id.business_pay_resoult_name_tv));
		assertEquals("28.0", text(receipt, R.id.business_pay_resoult_value_tv));
		assertTrue(pay.isFinishing());
	}

	@Test
	public void notEnoughCoinsAsksForAPayTypeAndAlipayPaysTheRest() {
		logInAsNewUser();
		MainActivity main = mainScreen();
		ScanCodeActivity pay = merchant(main, "M10003");
		byText(pay.getWindow().getDecorView(), "确认支付").performClick();
		// An empty amount is refused with a toast.
		assertEquals("请输入正确的金额", ShadowToast.getTextOfLatestToast());
		amount(pay, ".");
		// Clearing the toasts makes the next check prove that a lone dot is refused too, rather
		// than reading the earlier toast again.
		ShadowToast.reset();
		byText(pay.getWindow().getDecorView(), "确认支付").performClick();
		assertEquals("请输入正确的金额", ShadowToast.getTextOfLatestToast());
		amount(pay, "30");
		pay.findViewById(R.id.scan_code_gold_linear).performClick();
		byText(pay.getWindow().getDecorView(), "确认支付").performClick();
		// 30 is more than the 20 coins, so coins alone can't pay and the screen demands a second
		// pay type.
		assertEquals("请选择一种支付方式", ShadowToast.getTextOfLatestToast());

		row(pay, R.id.scan_code_alipy_check_iv).performClick();
		PayTask.answerPaidForTests(true);
		// Coins cover 20 of the 30 and Alipay the other 10, which leaves the coin balance at 0.0.
		BusinessPayResoult receipt = confirm(pay);
		assertEquals("30.0", text(receipt, R.id.business_pay_resoult_value_tv));
		assertEquals("20.0", text(receipt, R.id.business_pay_resoult_gold_value_tv));
		assertEquals("钱币（剩余¥0.0)", text(merchant(main, "M10003"), R.id.scan_code_gold_tv));
	}

	@Test
	public void cancelledPaymentsLeaveNoReceipt() {
		logInAsNewUser();
		MainActivity main = mainScreen();
		ScanCodeActivity pay = merchant(main, "M10002");
		amount(pay, "10");
		row(pay, R.id.scan_code_alipy_check_iv).performClick();
		byText(pay.getWindow().getDecorView(), "确认支付").performClick();
		// The Alipay answer was not set to paid here, so the payment fails, a message dialog says
		// so and no receipt opens.
		waitFor("Alipay's answer", () -> ShadowDialog.getLatestDialog().findViewById(R.id.dialog_message_message_tv) != null);
		assertEquals("支付失败", text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.dialog_message_message_tv));

		row(pay, R.id.scan_code_wechat_check_iv).performClick();
		byText(pay.getWindow().getDecorView(), "确认支付").performClick();
		// With no paid answer, the WeChat entry screen finishes at once. The always-true wait only
		// lets queued work run. After it nothing more may be started, and the pay screen stays
		// open for another try.
		waitFor("WeChat", () -> peekStarted() != null);
		assertTrue(next(WXPayEntryActivity.class).isFinishing());
		waitFor("no callback", () -> true);
		assertNull(peekStarted());
		assertFalse(pay.isFinishing());
	}

	@Test
	public void ticketAndCoinsPayTogether() throws Exception {
		logInAsNewUser(); // hands out a 10 yuan food ticket by the merchant
		// The first user hands out one 10 yuan food ticket near the merchants, paid with coins.
		// Its id is read from that user's tickets before the process is reset.
		post("pay/reliefByCoin", "zoneY", "22.5468", "zoneX", "114.1285", "reliefNumber", "1", "reliefAmount", "10",
				"ticketType", "2", "ticketTitle", "请你吃饭", "isCheckCoin", "true");
		String ticketId = post("ticket/findTicketByStatus").getJSONArray("ticketVOs").getJSONObject(0).getString("id");
		freshProcess(); // the next user, on a phone of their own
		logInAsNewUser();
		// The second user grabs that ticket, which then shows as a 10.0 ticket balance on the pay
		// screen.
		assertEquals("GrabSuccess", post("ticket/grabTicket", "ticketId", ticketId, "zoneY", "22.5468", "zoneX", "114.1285")
				.getJSONObject("grabTicketVO").getString("grabTicketResult"));

		ScanCodeActivity pay = merchant(mainScreen(), "M10001");
		assertEquals("粮票：（剩余¥10.0) ", text(pay, R.id.scan_code_gold_value_iv));
		amount(pay, "25");
		// With both the ticket and coins selected, the receipt shows the ticket covering its full
		// 10 and coins the other 25 − 10 = 15.
		pay.findViewById(R.id.scan_code_ticket_linear).performClick();
		pay.findViewById(R.id.scan_code_gold_linear).performClick();
		assertEquals("25.0", text(pay, R.id.scan_code_pay_total_tv));
		BusinessPayResoult receipt = confirm(pay);
		assertEquals("10.0", text(receipt, R.id.business_pay_resoult_ticket_value_tv));
		assertEquals("15.0", text(receipt, R.id.business_pay_resoult_gold_value_tv));
		assertEquals("25.0", text(receipt, R.id.business_pay_resoult_value_tv));
	}

	/**
	 * Builds and sets up the main activity. It then taps the intro view, taken once before the
	 * loop, at most three times, stopping as soon as the camera button exists.
	 */
	private static MainActivity mainScreen() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		View intro = ((ViewGroup) main.findViewById(android.R.id.content)).getChildAt(0);
		for (int i = 0; i < 3 && main.findViewById(R.id.main_camera_iv) == null; i++) {
			intro.performClick();
		}
		return main;
	}

	/**
	 * The main screen's scan entry with the camera stand-in reading the given text (null: the scan is
	 * cancelled), its result handed back to the main screen, then the screen the app opens for it.
	 */
	private static ScanCodeActivity scan(MainActivity main, String code) {
		if (code != null) {
			// The camera screen returns this property as the scanned text. A cleared property
			// makes the scan come back cancelled.
			System.setProperty("treatme.scan", code);
		} else {
			System.clearProperty("treatme.scan");
		}
		main.findViewById(R.id.main_camera_iv).performClick();
		// The request is taken from the for-result queue and the camera is built from its intent.
		// The code and intent the camera sets can then be fed back through receiveResult, and the
		// main screen answers by opening the pay screen.
		IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(CaptureActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		CaptureActivity camera = Robolectric.buildActivity(CaptureActivity.class, request.intent).setup().get();
		shadowOf(main).receiveResult(request.intent, shadowOf(camera).getResultCode(), shadowOf(camera).getResultIntent());
		return code == null ? null : next(ScanCodeActivity.class);
	}

	private static ScanCodeActivity merchant(MainActivity main, String code) {
		ScanCodeActivity pay = scan(main, "{\"code\":\"" + code + "\"}");
		// The name label carries this prefix only after the merchant lookup has answered, so the
		// wait separates the reply from the screen's first layout.
		waitFor("the merchant", () -> text(pay, R.id.scan_code_business_name_tv).startsWith("收款商户："));
		return pay;
	}

	private static void amount(ScanCodeActivity pay, String value) {
		((EditText) pay.findViewById(R.id.scan_code_value_et)).setText(value);
	}

	/** The row holding a pay type's radio (its XML handler). */
	private static View row(ScanCodeActivity pay, int radio) {
		return (View) pay.findViewById(radio).getParent();
	}

	private static BusinessPayResoult confirm(ScanCodeActivity pay) {
		// The receipt is taken as whatever activity is started next, so a flow that starts another
		// screen first, as WeChat's does, can't use this helper.
		byText(pay.getWindow().getDecorView(), "确认支付").performClick();
		waitFor("the receipt", () -> peekStarted() != null);
		return next(BusinessPayResoult.class);
	}

	/** The message of the dialog shown, which is then confirmed. */
	private static String dialogConfirms() {
		// The message is read before the confirm tap, since confirming dismisses the dialog.
		View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
		String message = text(dialog, R.id.dialog_message_message_tv);
		dialog.findViewById(R.id.dialog_message_confirm_tv).performClick();
		return message;
	}

	private static Object peekStarted() {
		// Peeks without removing, so a later next() still finds the activity.
		return shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
	}

	/** A request of the signed-in user through the app's own client; its reply's params. */
	private static JSONObject post(String path, String... pairs) {
		JSONObject json = JSON.parseObject(ask(path, pairs));
		// The failure message carries the path and the whole reply, so a refused request names
		// itself. Only the "params" object is returned.
		assertEquals(path + ": " + json, "success", json.getString("status"));
		return json.getJSONObject("params");
	}

}
