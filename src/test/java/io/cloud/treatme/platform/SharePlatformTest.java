/*
 * Checks that each share entry ends with the server recording an activity line that names the
 * platform and the screen's action. A share is driven by tapping the entry's text, waiting for the
 * thanks dialog and confirming it. latestActivity then reads the newest line back from
 * userActionFlow/getUserActionFlow through ask. The treatme.share system property picks the
 * platform the app shares to, and the @After clears it, so each test starts on weixin unless it
 * sets the property. Screens are built directly with Robolectric and their extras, not reached
 * through the app's navigation.
 */
package io.cloud.treatme.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import java.util.Date;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import io.cloud.treatme.AppTest;
import io.cloud.treatme.R;
import io.cloud.treatme.bean.BusinessConsumeDetailBean;
import io.cloud.treatme.bean.MerchantBean;
import io.cloud.treatme.bean.TicketInfo;
import io.cloud.treatme.ui.BaseActivity;
import io.cloud.treatme.ui.business.BusinessInfoActivity;
import io.cloud.treatme.ui.business.BusinessPayResoult;
import io.cloud.treatme.ui.dialog.TicketResoultDialog;
import io.cloud.treatme.ui.ticket.PayResoultActivity;
import io.cloud.treatme.utils.MD5Utils;
import io.cloud.treatme.wxapi.WXEntryActivity;

/** Sharing through ShareSDK's one-key share and the WeChat callback, reported to the server. */
public class SharePlatformTest extends AppTest {

	@After
	public void shareToWechatAgain() {
		// Clearing the setting matters because the tests that don't set it expect weixin.
		System.clearProperty("treatme.share");
	}

	@Test
	public void sharingTheHandOutResultReportsItToTheServer() {
		logInAsNewUser();
		share(handOutResult(), "分享给好友");
		// The share on the hand-out result page is reported with the action Relief.
		assertEquals("你分享到了weixin（Relief）", latestActivity());
	}

	@Test
	public void eachScreenReportsItsOwnAction() {
		logInAsNewUser();
		BusinessConsumeDetailBean receipt = new BusinessConsumeDetailBean();
		receipt.id = "1";
		receipt.merchantName = "正兴湘菜馆";
		receipt.createDate = new Date();
		// BusinessPayResoult reads the receipt from the detial_info extra, and its share is
		// reported as Consume.
		share(open(BusinessPayResoult.class, new Intent().putExtra("detial_info", receipt)), "分享");
		assertEquals("你分享到了weixin（Consume）", latestActivity());

		MerchantBean merchant = new MerchantBean();
		merchant.id = 1;
		merchant.name = "正兴湘菜馆";
		Activity shop = open(BusinessInfoActivity.class, new Intent().putExtra("merchantBean", merchant));
		share(shop, "分享商家");
		assertEquals("你分享到了weixin（Share）", latestActivity());

		// TicketResoultDialog takes the user and the count from static fields, so they are set
		// before it is built.
		TicketResoultDialog.userId = BaseActivity.userInfo.id;
		TicketResoultDialog.number = 1;
		TicketResoultDialog grabbed = new TicketResoultDialog(shop, 0);
		grabbed.setTicketInfo(2.0, true, "深圳市", "1");
		// The dialog's share is its icon, clicked by id. Its thanks is awaited but not confirmed
		// here.
		grabbed.findViewById(R.id.dialog_ticket_resoult_share_iv).performClick();
		waitFor("the share's reply", () -> dialogShows("分享成功，感谢您的分享！"));
		assertEquals("你分享到了weixin（Grab）", latestActivity());
	}

	@Test
	public void eachPlatformIsReportedByItsName() {
		logInAsNewUser();
		Activity result = handOutResult();
		// Each pair is the name put into treatme.share and the name the server's line shows.
		// Wechat and WechatMoments both show weixin, and QQ and QZone both show QQ.
		String[][] platforms = { { "Wechat", "weixin" }, { "WechatMoments", "weixin" }, { "SinaWeibo", "sinaWeibo" },
				{ "QQ", "QQ" }, { "QZone", "QQ" }, { "Facebook", "facebook" } };
		for (String[] platform : platforms) {
			System.setProperty("treatme.share", platform[0]);
			share(result, "分享给好友");
			// The platform name is the assertion message, so a failure says which platform broke.
			assertEquals(platform[0], "你分享到了" + platform[1] + "（Relief）", latestActivity());
		}
	}

	@Test
	public void theWechatCallbackReportsForTheLoggedInUser() {
		logInAsNewUser();
		share(handOutResult(), "分享给好友");
		// errCode 0 is WeChat's success answer; the callback screen then reports the share a
		// second time.
		WXEntryActivity wechat = wechatAnswers(0);
		TextView message = wechat.findViewById(R.id.dialog_share_message_tv);
		waitFor("the callback's reply", () -> message.getText().toString().equals("分享成功，感谢您的分享！"));
		String flows = ask(BaseActivity.userInfo.id, "userActionFlow/getUserActionFlow", "pageIndex", "1", "pageSize", "9");
		// A split with limit -1 keeps trailing empty strings, so the pieces minus one count the
		// occurrences: "aXbX" gives 3 pieces, so 2 matches. Two means the tap and the callback
		// each recorded one Relief share.
		assertEquals(2, flows.split("你分享到了weixin（Relief）", -1).length - 1);
		// errCode -2, WeChat's cancel answer, only closes the callback screen.
		assertTrue(wechatAnswers(-2).isFinishing());
	}

	@Test
	public void aShareRefusedByTheServerShowsItsMessage() {
		String cellphone = logInAsNewUser();
		Activity result = handOutResult();
		// The same user logs in again outside the app, so the app's session no longer holds, as
		// the expected refusal message says.
		ask(0, "user/login", "cellphone", cellphone, "password", MD5Utils.getMD5("abc123"));
		// This uses tap rather than share, since no thanks dialog will come.
		tap(result, "分享给好友");
		waitFor("the refusal", () -> dialogShows("未登录或已在其他客户端登录，请重新登录"));
	}

	/** The page the app opens after tickets were handed out with coins. */
	private static Activity handOutResult() {
		TicketInfo info = new TicketInfo();
		info.address = "深圳市罗湖区人民南路";
		info.reliefAmount = 3;
		info.reliefNumber = 2;
		info.ticketType = 2;
		info.date = new Date();
		info.isPaySuccess = true;
		// The ticket goes to the screen as its ticket_info extra.
		return open(PayResoultActivity.class, new Intent().putExtra("ticket_info", info));
	}

	/** WeChat returning to the app after a share, with its answer code. */
	private static WXEntryActivity wechatAnswers(int errCode) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), WXEntryActivity.class);
		// The answer code rides in the intent under the WeChat SDK's errCode key.
		return Robolectric.buildActivity(WXEntryActivity.class, intent.putExtra("com.tencent.mm.sdk.stub.errCode", errCode))
				.setup().get();
	}

	private static <T extends Activity> T open(Class<T> screen, Intent extras) {
		// setClass turns the extras intent into the one that starts the screen, so its getIntent
		// holds the extras.
		return Robolectric.buildActivity(screen, extras.setClass(RuntimeEnvironment.getApplication(), screen)).setup().get();
	}

	/** Taps the share entry, waits for the server's thanks and closes them as the user does. */
	private static void share(Activity activity, String entry) {
		tap(activity, entry);
		waitFor("the share's reply", () -> dialogShows("分享成功，感谢您的分享！"));
		// Confirming closes the thanks dialog; if it were left showing, the next share's wait
		// would find the old thanks and return at once.
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_message_confirm_tv).performClick();
	}

	/** The newest line of the user's activity on the server. */
	private static String latestActivity() {
		// With pageSize 1 and pageIndex 1, only the first line of the list comes back, and it is
		// taken as the newest.
		String flows = ask(BaseActivity.userInfo.id, "userActionFlow/getUserActionFlow", "pageIndex", "1", "pageSize", "1");
		// Reads params.userActionFlows[0].content; an empty list throws here.
		return com.alibaba.fastjson.JSON.parseObject(flows).getJSONObject("params").getJSONArray("userActionFlows")
				.getJSONObject(0).getString("content");
	}

	private static boolean dialogShows(String text) {
		// Only the latest dialog counts, only while it shows, and its text is found in its dumped
		// view tree.
		return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
				&& screen(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(text);
	}

	private static void tap(Activity activity, String text) {
		View view = byText(activity.getWindow().getDecorView(), text);
		assertTrue(text + " not shown", view != null);
		// Climbs from the text view to its first clickable ancestor, since a label is often not
		// clickable itself.
		while (!view.isClickable()) {
			view = (View) view.getParent();
		}
		view.performClick();
	}
}
