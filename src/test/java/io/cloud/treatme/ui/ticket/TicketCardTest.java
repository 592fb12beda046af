/*
 * Robolectric tests that drive the ticket owner's card (OtherUserInfoActivity) against the test
 * server. In most tests one fresh account hands out a ticket at a small offset, a second fresh
 * account is then switched in by user(null), and that viewer opens the card by tapping the
 * ticket's marker on the home map. The helpers must run in that order: newTicket returns the title
 * that marker lookup and openCard key on, and reopen, settled and grabResult all start from a card
 * that is already loaded. Follow, like and grab results are checked on the live screen and again
 * on a card rebuilt from the same intent, so they must come from the server and not from leftover
 * view state.
 */
package io.cloud.treatme.ui.ticket;

import static io.cloud.treatme.ui.main.HomeTest.dialog;
import static io.cloud.treatme.ui.main.HomeTest.handOut;
import static io.cloud.treatme.ui.main.HomeTest.marker;
import static io.cloud.treatme.ui.main.HomeTest.openMain;
import static io.cloud.treatme.ui.main.HomeTest.text;
import static io.cloud.treatme.ui.main.HomeTest.ticket;
import static io.cloud.treatme.ui.main.HomeTest.user;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.model.LatLng;

import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.HashMap;

import cn.sharesdk.framework.ShareSDK;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import io.cloud.treatme.AppTest;
import io.cloud.treatme.R;
import io.cloud.treatme.ui.Appclass;
import io.cloud.treatme.ui.BaseActivity;
import io.cloud.treatme.ui.dialog.MessageDialog;
import io.cloud.treatme.ui.dialog.TicketResoultDialog;
import io.cloud.treatme.ui.main.HomeTest;
import io.cloud.treatme.ui.main.MainActivity;
import io.cloud.treatme.ui.user.register.LoginActivity;
import io.cloud.treatme.ui.view.ShowWebviewActivity;

/** Jobs 5-10 of issue 8: a ticket owner's card from a map marker, the grab, follow and like, claimers, comments, rules. */
public class TicketCardTest extends AppTest {
	/** A new account hands out a food ticket of 5 yuan a person there; its title names the owner. */
	private static String newTicket(int people, double dLat, double dLng) {
		// user(null) switches to a new account and returns its name, so the title ties the ticket
		// to its owner's name; the first test checks the card's name against it.
		String title = "ticket of " + user(null);
		// With 5.00 a person and two people the card later shows ¥10.0 in total and a grab wins
		// 5.0; dLat and dLng give each test's ticket its own place.
		handOut(2, "5.00", people, title, dLat, dLng);
		return title;
	}

	/** The user moves the map to the ticket and taps its marker: the owner's card, once it is loaded. */
	private static OtherUserInfoActivity openCard(String title) {
		// Opens the home screen as the account that is current at this point, which is normally
		// the viewer and not the ticket's owner.
		MainActivity main = openMain();
		Marker m = marker(main, title);
		// The map is moved so the marker is in view before the tap; Baidu's LatLng takes latitude
		// first, so zoneY is the ticket's latitude and zoneX its longitude.
		main.mMapView.getMap().animateMapStatus(MapStatusUpdateFactory.newLatLng(new LatLng(ticket(m).zoneY, ticket(m).zoneX)));
		HomeTest.tapMarker(main, m);
		// The card is started by the marker tap, so it is taken as the next started screen.
		OtherUserInfoActivity card = next(OtherUserInfoActivity.class);
		// The card fills its views after a reply from the server, so the test waits until the
		// ticket's title appears before anything reads the card.
		waitFor("the card", () -> text(card, R.id.love_msg_tv).equals(title));
		return card;
	}

	/** Waits until the server holds the follow and like the card's taps sent (their replies show nothing). */
	private static void settled(OtherUserInfoActivity card, boolean followed, boolean liked) {
		// Polls the server's own view of the owner, as seen by the current account, because the
		// card's follow and like replies change nothing that could be waited for on screen.
		waitFor("the server", () -> {
			JSONObject owner = JSONObject.parseObject(HomeTest.post("user/findUserInfo", "userId", "" + BaseActivity.userInfo.id,
					"passiveUserId", card.getIntent().getStringExtra("user_id"))).getJSONObject("params").getJSONObject("userInfoVO");
			// Both flags must match at once; a follow that has landed while the like is still
			// pending keeps the loop waiting.
			return owner.getBooleanValue("followed") == followed && owner.getBooleanValue("liked") == liked;
		});
	}

	private static OtherUserInfoActivity reopen(OtherUserInfoActivity card) {
		// A new instance built from the old card's intent has none of the old instance's view
		// state, so whatever it shows must have come back from the server.
		OtherUserInfoActivity again = Robolectric.buildActivity(OtherUserInfoActivity.class, card.getIntent()).setup().get();
		// Any non-empty title means the rebuilt card has loaded; the title itself is not compared
		// here.
		waitFor("the card", () -> text(again, R.id.love_msg_tv).length() > 0);
		return again;
	}

	/** The row's clickable frame around an icon (the layout wires the handler there). */
	private static void tapAround(OtherUserInfoActivity card, int icon) {
		((View) card.findViewById(icon).getParent().getParent()).performClick();
	}

	private static int image(android.app.Activity screen, int id) {
		// Returns the drawable resource the ImageView was given, read through its Robolectric
		// shadow, so tests can compare it with R.drawable ids.
		return shadowOf(((ImageView) screen.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	private static Dialog grabResult(OtherUserInfoActivity card) {
		// Taps the grab icon; the answer comes from the server, so the dialog shows up later.
		card.findViewById(R.id.other_user_ticket_revice_iv).performClick();
		// A grab ends in one of two dialogs: a result dialog (won, or sold out) or a message
		// dialog (refused); whichever appears is returned.
		waitFor("the grab", () -> ShadowDialog.getLatestDialog() instanceof TicketResoultDialog
				|| ShadowDialog.getLatestDialog() instanceof MessageDialog);
		return ShadowDialog.getLatestDialog();
	}

	@Test
	public void aMarkerOpensTheOwnersCardWithTheTicket() {
		String title = newTicket(2, 0.0012, -0.0012);
		// The viewer is a second account, so the card shows someone else's ticket and the grab and
		// follow controls apply.
		user(null);
		OtherUserInfoActivity card = openCard(title);
		// The title was built as "ticket of " plus the owner's name, so this ties the card's name
		// to the account that handed out the ticket.
		assertEquals("ticket of " + text(card, R.id.other_user_name_tv), title);
		assertEquals("0", text(card, R.id.other_user_fans_tv));
		// Two people at 5.00 each: 2 × 5.00 gives the ¥10.0 total.
		assertEquals("¥10.0", text(card, R.id.other_user_ticket_value_tv));
		assertEquals("粮票  领取0/2", text(card, R.id.other_user_ticket_rate_tv));
		assertTrue(text(card, R.id.other_user_ticket_time_tv).startsWith("发票时间："));
		// The status icon stays hidden until the viewer has a share of this ticket.
		assertEquals(View.GONE, card.findViewById(R.id.other_user_ticket_status_iv).getVisibility());
		card.findViewById(R.id.other_user_head_iv).performClick();
		// Tapping the head opens the detail screen for the same user_id the card was started with.
		assertEquals(card.getIntent().getStringExtra("user_id"), next(UserDetailActivity.class).getIntent().getStringExtra("user_id"));

		String owner = card.getIntent().getStringExtra("user_id");
		// The null arguments leave the card without a profile, so it has to fetch the owner from
		// the server before its name can show.
		OtherUserInfoActivity.startUserInfo(card, Long.parseLong(owner), false, null, true, null, null); // no profile at hand
		OtherUserInfoActivity bare = next(OtherUserInfoActivity.class);
		waitFor("the server's profile", () -> text(bare, R.id.other_user_name_tv).length() > 0);
		bare.findViewById(R.id.other_user_head_iv).performClick();
		// Even without a profile the head still opens the owner's detail, by the id alone.
		assertEquals(owner, next(UserDetailActivity.class).getIntent().getStringExtra("user_id"));
	}

	@Test
	public void aGrabShowsTheAmountWonAndItsShareIsReported() {
		String title = newTicket(2, -0.0012, 0);
		user(null);
		OtherUserInfoActivity card = openCard(title);
		Dialog result = grabResult(card);
		// One of the two 5.00 shares was won, so the dialog reports 5.0.
		assertEquals("粮票5.0元", text(result, R.id.dialog_ticket_value_tv));
		// After a grab the status icon takes the place of the claimed-count line.
		assertEquals(View.VISIBLE, card.findViewById(R.id.other_user_ticket_status_iv).getVisibility());
		assertEquals(View.GONE, card.findViewById(R.id.other_user_ticket_rate_tv).getVisibility());
		result.findViewById(R.id.dialog_ticket_resoult_share_iv).performClick();
		waitFor("the share", () -> ShadowDialog.getLatestDialog() instanceof MessageDialog);
		// Tapping share in the result dialog leads to a server-confirmed message dialog with the
		// thank-you text.
		assertEquals("分享成功，感谢您的分享！", text(dialog(R.id.dialog_message_message_tv), R.id.dialog_message_message_tv));
		// The status icon also shows on a rebuilt card, so the grab is recorded on the server.
		assertEquals(View.VISIBLE, reopen(card).findViewById(R.id.other_user_ticket_status_iv).getVisibility());
	}

	@Test
	public void followAndLikeTheOwnerAndOnceFollowingTheTapsUndoBoth() {
		String title = newTicket(2, 0, -0.0012);
		user(null);
		OtherUserInfoActivity card = openCard(title);
		// Taps the follow row and then the like row; tapAround reaches the frame two levels above
		// each icon, where the handler sits.
		tapAround(card, R.id.other_user_fans_iv);
		tapAround(card, R.id.other_user_prize_iv);
		// The fans count goes from 0 to 1 at once, before the server has answered.
		assertEquals("1", text(card, R.id.other_user_fans_tv));
		// The like icon switches to its filled drawable at once, without waiting for the server.
		assertEquals(R.drawable.icon_prized, image(card, R.id.other_user_prize_iv));
		// Waits until both taps have reached the server before rebuilding the card from them.
		settled(card, true, true);
		OtherUserInfoActivity again = reopen(card);
		assertEquals("1", text(again, R.id.other_user_fans_tv));
		assertEquals("1", text(again, R.id.other_user_prize_tv));
		// The rebuilt card draws the follow icon as followed, from the server's followed flag.
		assertEquals(R.drawable.icon_fans_attened, image(again, R.id.other_user_fans_iv));
		// Once both are set, the same two taps on the rebuilt card remove the follow and the like
		// again.
		tapAround(again, R.id.other_user_fans_iv);
		tapAround(again, R.id.other_user_prize_iv);
		assertEquals("0", text(again, R.id.other_user_fans_tv));
		// The first card is passed only for its intent, which carries the same owner id as the
		// rebuilt one.
		settled(card, false, false);
		OtherUserInfoActivity last = reopen(again);
		assertEquals("0", text(last, R.id.other_user_fans_tv));
		assertEquals("0", text(last, R.id.other_user_prize_tv));
		// Both icons fall back to their empty drawables on a card rebuilt after the undo.
		assertEquals(R.drawable.icon_fans_empty, image(last, R.id.other_user_fans_iv));
		assertEquals(R.drawable.icon_prize_enpty, image(last, R.id.other_user_prize_iv));
	}

	@Test
	public void theClaimersListShowsWhoGotHowMuch() {
		String title = newTicket(2, 0, 0.0012);
		// The viewer grabs a share before opening the card, so the card opens with a claim already
		// on record.
		String claimer = user(null);
		HomeTest.grab(title);
		OtherUserInfoActivity card = openCard(title);
		// A viewer who already holds a share sees the claimed status drawable.
		assertEquals(R.drawable.icon_ticket_status_robed, image(card, R.id.other_user_ticket_status_iv));
		card.findViewById(R.id.lead_ticket_linear).performClick();
		LeadListActivity list = next(LeadListActivity.class);
		ListView rows = list.findViewById(R.id.list_leadticket);
		waitFor("claimers", () -> rows.getAdapter().getCount() == 3); // with the list's header and footer
		// One of the two shares is taken.
		assertEquals("已领取 (1/2)", text(list, R.id.lead_ticketlist_leaded));
		// The list's header shows the owner, with the same name as the card.
		assertEquals(text(card, R.id.other_user_name_tv), text(list, R.id.lead_ticketlist_nickname));
		// Position 1 is the first claimer, since position 0 is the list's header.
		View row = rows.getAdapter().getView(1, null, rows);
		assertEquals(claimer, text(row, R.id.item_lead_nickname));
		// The claimer's share is the fixed 5.0 of this ticket.
		assertEquals("¥5.0元", text(row, R.id.item_lead_money));
		assertEquals(View.GONE, row.findViewById(R.id.item_lead_lucky).getVisibility());
		// Lets the list lay out its rows before a second account takes the other share.
		frame();
		String second = user(null);
		// The second grab happens behind the open list; only a pull-to-refresh brings it in.
		HomeTest.grab(title);
		pullDown(rows);
		waitFor("the new claimer", () -> text(list, R.id.lead_ticketlist_leaded).equals("已领取 (2/2)"));
		frame();
		// Both claimers must be in the rendered rows; the rendered text is also the failure
		// message.
		assertTrue(screen(rows), screen(rows).contains(second) && screen(rows).contains(claimer));
		// The header's head image opens the owner's detail screen, like the card's own head.
		list.findViewById(R.id.lead_ticketlist_head_iv).performClick();
		assertEquals(card.getIntent().getStringExtra("user_id"), next(UserDetailActivity.class).getIntent().getStringExtra("user_id"));
	}

	@Test
	public void commentsAreReadAndPostedFromPresetPhrasesAndGifs() {
		String title = newTicket(2, -0.0006, -0.0006);
		HashMap<String, Object> qq = new HashMap<>();
		for (String k : new String[] {"nickname", "city", "province", "figureurl_2", "gender"}) {
			qq.put(k, "");
		}
		// The account id is built from the title, so each run uses a QQ id of its own.
		ShareSDK.supplyAccountForTests("QQ", "qq-" + title, "", qq);
		// Clearing the session and the temporary token lets the wait below see the token that this
		// QQ login sets.
		BaseActivity.userInfo = null;
		Appclass.tempToken = null;
		Robolectric.buildActivity(LoginActivity.class).setup().get().findViewById(R.id.login_qq_tv).performClick();
		waitFor("a QQ user without name or phone", () -> Appclass.tempToken != null);
		// The supplied QQ account is removed again so it cannot affect later logins.
		ShareSDK.supplyAccountForTests("QQ", null, null, null);
		// The QQ user posts a plain text comment on the ticket through the server, without the
		// app.
		HomeTest.post("ticketPublicComment/publishPublicComment", "ticketId", HomeTest.ticketId(title), "publicCommentId", "",
				"content", "来晚了");
		String me = user(null);
		// The comment board opens from the owner's card, as the new viewer.
		openCard(title).findViewById(R.id.leave_linear).performClick();
		LeaveMsgActivity board = next(LeaveMsgActivity.class);
		ListView list = board.findViewById(R.id.leave_listview);
		waitFor("comments", () -> list.getAdapter().getCount() == 3); // with the list's header and footer

		// The first type tab opens the panel of preset phrases.
		board.findViewById(R.id.type_leavemsg1).performClick();
		assertEquals(View.VISIBLE, board.findViewById(R.id.leavemsg_content_fl).getVisibility());
		// The phrase list is found by position: the third child of the first child of the content
		// view.
		ListView phrases = (ListView) ((ViewGroup) ((ViewGroup) board.findViewById(R.id.leaveContentView)).getChildAt(0)).getChildAt(2);
		// Tapping the first phrase posts it right away; the board then holds one more row.
		phrases.performItemClick(null, 0, 0);
		waitFor("my phrase", () -> list.getAdapter().getCount() == 4);
		board.findViewById(R.id.type_leavemsg2).performClick();
		((ViewGroup) ((ViewGroup) ((ViewGroup) board.findViewById(R.id.leaveContentView)).getChildAt(0)).getChildAt(0)).getChildAt(2).performClick();
		waitFor("my GIF", () -> list.getAdapter().getCount() == 5);

		// Newest first: row 1 is the GIF, row 2 the phrase, row 3 the QQ user's comment, and row 0
		// the header.
		View gif = list.getAdapter().getView(1, null, list), phrase = list.getAdapter().getView(2, null, list);
		assertEquals(me, text(gif, R.id.nickname_tv));
		// A GIF row shows the image view and hides the text view.
		assertEquals(View.VISIBLE, gif.findViewById(R.id.gif_emoji).getVisibility());
		assertEquals(View.GONE, gif.findViewById(R.id.leave_content_tv).getVisibility());
		assertEquals("谢谢你的粮票！", text(phrase, R.id.leave_content_tv));
		View qqRow = list.getAdapter().getView(3, null, list);
		assertEquals("来晚了", text(qqRow, R.id.leave_content_tv));
		// A commenter without a nickname gets an empty name field.
		assertEquals("", text(qqRow, R.id.nickname_tv));
	}

	@Test
	public void withoutANetworkTheClaimersAndCommentsStopLoading() throws Exception {
		String title = newTicket(2, -0.0012, -0.0012);
		user(null);
		OtherUserInfoActivity card = openCard(title);
		card.findViewById(R.id.lead_ticket_linear).performClick();
		LeadListActivity claimers = next(LeadListActivity.class);
		card.findViewById(R.id.leave_linear).performClick();
		LeaveMsgActivity board = next(LeaveMsgActivity.class);
		// Both lists must first reach their end marker, so they are idle before the network is
		// cut.
		waitFor("both lists", () -> byText(claimers.getWindow().getDecorView(), "没有更多了") != null
				&& byText(board.getWindow().getDecorView(), "没有更多了") != null);
		offline(() -> {
			for (Activity list : new Activity[] { claimers, board }) {
				// The comment board and the claimers list use different list ids, chosen by which
				// screen is being handled.
				pullDown(list.findViewById(list == board ? R.id.leave_listview : R.id.list_leadticket));
				// The refresh header shows as soon as the pull is let go, before any request has
				// failed.
				assertTrue(byText(list.getWindow().getDecorView(), "正在刷新...") != null);
				// Without a network the refresh must still end and clear its header, or the list
				// would stay stuck loading.
				waitFor("the refresh to end", () -> byText(list.getWindow().getDecorView(), "正在刷新...") == null);
			}
			board.findViewById(R.id.type_leavemsg1).performClick();
			ListView phrases = (ListView) ((ViewGroup) ((ViewGroup) board.findViewById(R.id.leaveContentView)).getChildAt(0)).getChildAt(2);
			// Posting a phrase offline opens a progress dialog, which must close again after the
			// failed request.
			phrases.performItemClick(null, 0, 0);
			Dialog posting = ShadowDialog.getLatestDialog();
			waitFor("the post's progress to close", () -> !posting.isShowing());
		});
	}

	/** A frame: the lists lay out their rows. */
	private static void frame() {
		// Runs the main looper for 50 ms of Robolectric's clock, so layout passes that were posted
		// get run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
	}

	/** A finger drawn down a list from its top, and lifted. */
	private static void pullDown(View list) {
		// All events share one timestamp; only their kind and position change.
		long t = SystemClock.uptimeMillis();
		// Starts at (10, 10) near the list's top, where a pull-to-refresh begins.
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		// Eight moves, y = 60, 110, … 410, drag the finger 400 px down in 50 px steps.
		for (int y = 60; y <= 410; y += 50) {
			list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 10, y, 0));
		}
		// Lifting at the lowest point lets go of the pull, which starts the refresh.
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, 410, 0));
	}

	@Test
	public void theTicketRulesPageIsTheServersPage() throws Exception {
		String title = newTicket(2, 0.0006, 0.0012);
		user(null);
		openCard(title).findViewById(R.id.ticket_desc).performClick();
		ShowWebviewActivity page = next(ShowWebviewActivity.class);
		// The web screen's title bar names the page.
		assertEquals("票券说明", text(page, R.id.include_title_tv));
		WebView web = page.findViewById(R.id.show_view_webview);
		String url = shadowOf(web).getLastLoadedUrl();
		// The page loaded is the one on the test server, not a page shipped with the app.
		assertEquals(server.url() + "/treatwo/page/ticketDescription.html", url);
		// The page is also fetched directly, to show that the server serves it with its heading.
		assertTrue(new String(new URL(url).openStream().readAllBytes(), StandardCharsets.UTF_8).contains("<h3>票券说明</h3>"));
		// A loading dialog is open while the page loads.
		Dialog loading = dialog();
		// The page finish is sent by hand through the WebView's client, since Robolectric's shadow
		// WebView does not load pages.
		shadowOf(web).getWebViewClient().onPageFinished(web, url);
		// The finish callback is what closes the loading dialog.
		waitFor("the page", () -> !loading.isShowing());
	}

	@Test
	public void aGrabFromAnotherCityIsRefusedOnThePhone() {
		String title = newTicket(2, -0.0012, 0.0012);
		// The phone's position is set in another city than the ticket's; this property is read for
		// the location.
		System.setProperty("treatme.location", "23.129163,113.264435");
		try {
			user(null);
			OtherUserInfoActivity card = openCard(title);
			card.findViewById(R.id.other_user_ticket_revice_iv).performClick();
			// The refusal comes from the app as a toast, before any request for the grab.
			waitFor("the check", () -> "不在票券所在城市，无法领取".equals(ShadowToast.getTextOfLatestToast()));
			// No dialog is left showing after the refusal.
			assertTrue(!ShadowDialog.getLatestDialog().isShowing());
			// A rebuilt card still shows 0 of 2, so nothing was claimed on the server.
			assertEquals("粮票  领取0/2", text(reopen(card), R.id.other_user_ticket_rate_tv));
		} finally {
			// The location is cleared in finally so a failing assertion cannot leave it set for
			// later tests.
			System.clearProperty("treatme.location");
		}
	}

	@Test
	public void whenTheLastTicketIsTakenMeanwhileTheGrabShowsSoldOut() {
		// The ticket has a single share.
		String title = newTicket(1, 0.0012, 0);
		String me = user(null);
		OtherUserInfoActivity card = openCard(title);
		// The card is loaded while the share is still free, and it keeps showing 0/1 after the
		// share is taken below.
		assertEquals("粮票  领取0/1", text(card, R.id.other_user_ticket_rate_tv));
		user(null);
		// A third account takes the only share while the viewer's card is still open.
		HomeTest.grab(title);
		// user(me) switches back to the viewer's own account, whose card is still on screen.
		user(me);
		// The grab reaches the server after the share has gone, so the server's answer decides the
		// dialog.
		Dialog result = grabResult(card);
		assertTrue(result instanceof TicketResoultDialog);
		// The result dialog's background is the sold-out image.
		assertEquals(R.drawable.img_tiket_food_rob_empty, shadowOf(((ImageView) result.findViewById(R.id.dialog_ticket_resoult_bg_iv))
				.getDrawable()).getCreatedFromResId());
		// The card's status icon switches to its sold-out drawable as well.
		assertEquals(R.drawable.icon_ticket_status_robed_enpty, image(card, R.id.other_user_ticket_status_iv));
	}

	@Test
	public void onMyOwnTicketTheServerRefusesTheGrabAndTheAppRefusesTheFollow() {
		// No account switch follows, so the owner opens the card of their own ticket.
		String title = newTicket(2, 0.0006, -0.0006);
		OtherUserInfoActivity card = openCard(title);
		tapAround(card, R.id.other_user_fans_iv);
		// The follow is refused by the app with a toast.
		assertEquals("不能关注自己", ShadowToast.getTextOfLatestToast());
		// The fans count stays at 0.
		assertEquals("0", text(card, R.id.other_user_fans_tv));
		Dialog refused = grabResult(card);
		// The grab, unlike the follow, reaches the server and comes back as a message dialog.
		assertTrue(refused instanceof MessageDialog);
		assertEquals("不能领取自己发的券", text(refused, R.id.dialog_message_message_tv));
	}
}
