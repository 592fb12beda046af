/*
 * Drives the merchants tab of MainActivity, SearchBusinessActivity and BusinessInfoActivity
 * against the seeded server, asserting the names, texts and intents the screens show. merchantsTab
 * gets past the intro pictures, waits for a cached location, opens the tab and waits for its first
 * page of 9 merchants. names and merchants read the list's adapter and skip any item that is not a
 * MerchantBean. Filters work through the ExpandTabView: tab taps a title, panel returns one of its
 * lists, and pick clicks an item in the last list and then advances the clock a second so the
 * panel closes before the next step.
 */
package io.cloud.treatme.ui.business;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.jalnenex.expandtabview.ExpandTabView;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import io.cloud.treatme.AppTest;
import io.cloud.treatme.R;
import io.cloud.treatme.bean.MerchantBean;
import io.cloud.treatme.ui.main.MainActivity;
import io.cloud.treatme.ui.user.register.LoginActivity;
import io.cloud.treatme.ui.view.ProgressNetowrk;
import io.cloud.treatme.ui.view.ShowWebviewActivity;
import io.cloud.treatme.utils.SaveCache;

/** Jobs 24-26: the merchants tab (filters, paging, cache), the merchant search and a merchant's page. */
public class MerchantsTest extends AppTest {

	@Test
	public void merchantsTabPagesAndFiltersByTypeAndSort() {
		logInAsNewUser();
		MainActivity main = merchantsTab();
		View row = list(main).getChildAt(1);
		assertEquals("正兴湘菜馆", text(row, R.id.business_list_name_tv));
		assertEquals("罗湖区  国贸", text(row, R.id.business_list_address_tv));
		assertEquals("< 80m", text(row, R.id.business_list_distance_tv));
		// the nearest 9 (a page), the footer loads the 10th, then there is no more
		TextView footer = (TextView) list(main).findViewById(R.id.xlistview_footer_hint_tv);
		((View) footer.getParent()).performClick();
		// The footer is clicked through its parent. Page 2 adds one merchant, for 10 in all.
		waitFor("page 2", () -> names(main).size() == 10);
		assertEquals("小肥羊", names(main).get(9));
		((View) footer.getParent()).performClick();
		// A third load finds nothing and the footer turns to no more, so the count stays at 10.
		waitFor("page 3", () -> footer.getText().toString().equals("没有更多了"));
		assertEquals(10, names(main).size());

		// A type filter starts again from page 1 and replaces the whole list.
		pick(main, "全部美食", 3); // 火锅
		waitFor("hot pots", () -> names(main).equals(Arrays.asList("老四川火锅", "小肥羊")));
		// Picking renamed the tab, so it is found by its new title. Item 0 puts back all food
		// before sorting.
		pick(main, "火锅", 0);
		pick(main, "智能排序", 1); // 销量优先
		// Waits on the tab title, a full page and a new first merchant, because the old list stays
		// on screen until the sorted reply lands.
		waitFor("by sales", () -> screen(main.findViewById(R.id.search_expandTab)).contains("\"销量优先\"") && names(main).size() == 9
				&& !names(main).get(0).equals("正兴湘菜馆"));
		List<MerchantBean> shown = merchants(main);
		// Each merchant's consumeCount must be at least the next one's, which means sales run in
		// descending order.
		for (int i = 1; i < shown.size(); i++) {
			assertTrue(names(main).toString(), shown.get(i - 1).consumeCount >= shown.get(i).consumeCount);
		}
		// after the short hot-pot list, a full list pages on again
		((View) footer.getParent()).performClick();
		waitFor("by sales, page 2", () -> names(main).size() == 10);
	}

	@Test
	public void businessCentreFilterNoResultAndCachedFirstPage() {
		logInAsNewUser();
		MainActivity main = merchantsTab();
		tab(main, "全部商圈");
		// The panel's adapter stays null until the zones arrive, so the wait checks it first.
		waitFor("the zones", () -> panel(main, 0).getAdapter() != null && items(panel(main, 0)).contains("南山区"));
		// Position and id are both 2, and the handler gets no view.
		panel(main, 0).performItemClick(null, 2, 2); // 南山区
		// Picking a zone fills the second list with the all-centres entry first, followed by that
		// zone's centres.
		waitFor("its centres", () -> items(panel(main, 1)).equals(Arrays.asList("全部商圈", "海岸城")));
		panel(main, 1).performItemClick(null, 1, 1);
		waitFor("海岸城", () -> names(main).equals(Arrays.asList("海岸牛排", "小肥羊")));
		pick(main, "全部美食", 5); // 咖啡甜品
		// An empty result shows only a toast, and the list is emptied.
		waitFor("no result", () -> "没有搜索结果".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(names(main).isEmpty());

		// the last first page is kept and shows at once when the tab opens again
		pick(main, "咖啡甜品", 0);
		// Going back to all food gives the two merchants again, and that becomes the last first
		// page kept.
		waitFor("海岸城 again", () -> names(main).size() == 2);
		// A second MainActivity starts with the kept page.
		MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
		again.findViewById(R.id.main_bottom_business_iv).performClick();
		// runOneTask steps one task at a time, so the check sees the list before the fresh
		// request's reply replaces the kept page.
		while (again.findViewById(R.id.business_fragment_listview) == null) {
			shadowOf(Looper.getMainLooper()).runOneTask(); // up to the tab's view, before any reply
		}
		assertEquals(Arrays.asList("海岸牛排", "小肥羊"), names(again));
		// The fresh, unfiltered first page then replaces the kept one with 9 merchants.
		waitFor("the first page", () -> names(again).size() == 9);
	}

	@Test
	public void aZoneWithoutCentresOffersAllCentresAlone() {
		logInAsNewUser();
		// The zone check runs on the search screen and on the merchants tab, because both use the
		// search_expandTab filter.
		for (Activity screen : new Activity[] { Robolectric.buildActivity(SearchBusinessActivity.class).setup().get(), merchantsTab() }) {
			tab(screen, "全部商圈");
			waitFor("the zones", () -> panel(screen, 0).getAdapter() != null && items(panel(screen, 0)).contains("宝安区"));
			// This zone has no centres, so only the all-centres entry follows.
			panel(screen, 0).performItemClick(null, 3, 3); // 宝安区
			waitFor("its centres", () -> items(panel(screen, 1)).equals(Arrays.asList("全部商圈")));
		}
	}

	@Test
	public void aFilterPickedOnceTheSessionEndedLeadsToLoginAndDropsItsProgress() throws Exception {
		logInAsNewUser();
		MainActivity main = merchantsTab();
		// After the reset, the server no longer knows the app's session while the app still holds
		// its token.
		server.reset(); // the server has forgotten the session
		pick(main, "智能排序", 1);
		// peek leaves the intent in place for getNextStartedActivity below.
		waitFor("login", () -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		assertEquals(LoginActivity.class.getName(),
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
		// No progress dialog may still be showing once the login screen has started.
		assertFalse(ShadowDialog.getLatestDialog() instanceof ProgressNetowrk && ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void searchByKeywordHotKeyAndHistory() {
		logInAsNewUser();
		merchantsTab().findViewById(R.id.search_bar).performClick();
		SearchBusinessActivity search = next(SearchBusinessActivity.class);
		EditText keyword = (EditText) search.findViewById(R.id.search_edt);
		keyword.setText("咖啡");
		// IME_ACTION_SEND is the keyboard action that runs the search.
		keyword.onEditorAction(EditorInfo.IME_ACTION_SEND);
		waitFor("results", () -> results(search).equals(Arrays.asList("东门咖啡屋")));
		assertEquals(View.GONE, search.findViewById(R.id.layout_search).getVisibility());

		// Back returns from the results to the hot keys and the history without leaving the
		// screen.
		search.findViewById(R.id.search_back).performClick();
		((GridView) search.findViewById(R.id.grid_hot_search)).performItemClick(null, 5, 5); // 肯德基
		waitFor("hot key", () -> results(search).equals(Arrays.asList("肯德基")));
		search.findViewById(R.id.search_back).performClick();
		ListView history = (ListView) search.findViewById(R.id.search_history);
		// History lists the newest first, so the hot key picked last comes before the typed
		// keyword.
		assertEquals(Arrays.asList("肯德基", "咖啡"), items(history).subList(0, 2));
		// Clicking a history row puts its word back into the box and searches again.
		history.performItemClick(null, 1, 1);
		waitFor("咖啡 again", () -> results(search).equals(Arrays.asList("东门咖啡屋")));
		assertEquals("咖啡", keyword.getText().toString());
	}

	@Test
	public void searchWithoutKeywordOrResult() {
		logInAsNewUser();
		SearchBusinessActivity search = Robolectric.buildActivity(SearchBusinessActivity.class).setup().get();
		EditText keyword = (EditText) search.findViewById(R.id.search_edt);
		// With an empty box, the search only shows a toast.
		keyword.onEditorAction(EditorInfo.IME_ACTION_SEND);
		assertEquals("请输入要搜索的关键字", ShadowToast.getTextOfLatestToast());
		keyword.setText("火星餐厅");
		keyword.onEditorAction(EditorInfo.IME_ACTION_SEND);
		waitFor("no result", () -> search.findViewById(R.id.layout_search_noresult).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, search.findViewById(R.id.list_search_result).getVisibility());
		// The no-result reply must also have closed the progress dialog.
		assertFalse(ShadowDialog.getLatestDialog().isShowing()); // the progress
	}

	@Test
	public void merchantPageCallsNavigatesShowsRulesAndShares() {
		logInAsNewUser();
		list(merchantsTab()).getChildAt(1).performClick();
		BusinessInfoActivity info = next(BusinessInfoActivity.class);
		// The taste mark comes from the detail reply, so seeing it shows the details have arrived.
		waitFor("details", () -> text(info, R.id.business_taste_mark).equals("4.6"));
		assertEquals("正兴湘菜馆", text(info, R.id.include_title_tv));
		assertEquals("深圳市罗湖区人民南路 3002 号", text(info, R.id.business_lacal_position));
		assertEquals("剁椒鱼头", text(info, R.id.business_sale_main));
		assertEquals(View.GONE, info.findViewById(R.id.business_info_parking_iv).getVisibility());

		info.findViewById(R.id.business_info_navigation_layout).performClick();
		BusinessNaviActivity navi = next(BusinessNaviActivity.class);
		assertEquals("正兴湘菜馆", text(navi, R.id.include_title_tv));
		assertEquals("距您79m", text(navi, R.id.navi_distance_tv));

		info.findViewById(R.id.business_telephone_layout).performClick();
		ListView numbers = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.cell_list);
		// Both numbers are listed, each behind a call prefix.
		assertEquals(Arrays.asList("呼叫：0755-82220001", "呼叫：13800138001"), items(numbers));
		numbers.performItemClick(null, 0, 0);
		Intent call = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		// The call dials only the part after the dash: 0755-82220001 becomes tel:82220001.
		assertEquals(Intent.ACTION_CALL + " tel:82220001", call.getAction() + " " + call.getData());
		// Dismissed so the wait below finds the share's dialog, not this number list.
		ShadowDialog.getLatestDialog().dismiss();

		info.findViewById(R.id.business_privilege_show_detail).performClick();
		ShowWebviewActivity rules = next(ShowWebviewActivity.class);
		// The rules page address is built on the server's URL and passed in the intent extras.
		assertTrue(rules.getIntent().getExtras().toString().contains(server.url() + "/app/mobile/discountRules.html"));

		info.findViewById(R.id.business_share).performClick();
		// Waits until the latest dialog is the message dialog rather than the dismissed number
		// list.
		waitFor("shared", () -> ShadowDialog.getLatestDialog().findViewById(R.id.dialog_message_message_tv) != null);
		assertEquals("分享成功，感谢您的分享！", text(ShadowDialog.getLatestDialog().getWindow().getDecorView(),
				R.id.dialog_message_message_tv));
	}

	@Test
	public void aMerchantWithoutAPhoneNumberListsNoneToCall() {
		logInAsNewUser();
		MerchantBean merchant = new MerchantBean();
		// Merchant 2 has no phone number in the seed, so the call list opens empty.
		merchant.id = 2;
		merchant.name = "东门咖啡屋";
		BusinessInfoActivity info = Robolectric.buildActivity(BusinessInfoActivity.class,
				new Intent().putExtra("merchantBean", merchant)).setup().get();
		info.findViewById(R.id.business_telephone_layout).performClick();
		assertEquals(0, ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.cell_list)).getCount());
	}

	/** The main screen (past the first-run pictures), on its merchants tab with its first page. */
	private static MainActivity merchantsTab() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The first child of the content view is the intro. It is clicked up to three times, until
		// the main layout with its bottom bar replaces it.
		View intro = ((ViewGroup) main.findViewById(android.R.id.content)).getChildAt(0);
		for (int i = 0; i < 3 && main.findViewById(R.id.main_bottom_business_iv) == null; i++) {
			intro.performClick();
		}
		// The merchant request needs a location, so the tab opens only once lat is cached.
		waitFor("located", () -> new SaveCache(main).getCache("lat").length() > 0);
		main.findViewById(R.id.main_bottom_business_iv).performClick();
		// The list view exists only once the tab's fragment has made its view, which is why it is
		// checked before the names.
		waitFor("the merchants", () -> main.findViewById(R.id.business_fragment_listview) != null && names(main).size() == 9);
		return main;
	}

	private static ListView list(MainActivity main) {
		return (ListView) main.findViewById(R.id.business_fragment_listview);
	}

	private static List<MerchantBean> merchants(MainActivity main) {
		List<MerchantBean> out = new ArrayList<>();
		// The adapter's count includes items that are not merchants, and these are skipped.
		for (int i = 0; i < list(main).getAdapter().getCount(); i++) {
			Object item = list(main).getAdapter().getItem(i);
			if (item instanceof MerchantBean) {
				out.add((MerchantBean) item);
			}
		}
		return out;
	}

	private static List<String> names(MainActivity main) {
		List<String> out = new ArrayList<>();
		for (MerchantBean m : merchants(main)) {
			out.add(m.name);
		}
		return out;
	}

	private static List<String> results(SearchBusinessActivity search) {
		ListView list = (ListView) search.findViewById(R.id.list_search_result);
		List<String> out = new ArrayList<>();
		// A hidden result list counts as no results, whatever its adapter holds.
		for (int i = 0; list.getVisibility() == View.VISIBLE && i < list.getAdapter().getCount(); i++) {
			if (list.getAdapter().getItem(i) instanceof MerchantBean) {
				out.add(((MerchantBean) list.getAdapter().getItem(i)).name);
			}
		}
		return out;
	}

	private static List<String> items(ListView list) {
		List<String> out = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Items are compared by their String.valueOf text.
			out.add(String.valueOf(list.getAdapter().getItem(i)));
		}
		return out;
	}

	/** Opens a filter tab by its title (as a tap on it); its lists are then in the tab's panel. */
	private static void tab(Activity main, String title) {
		// The title's parent is the clickable tab button.
		ExpandTabView tabs = (ExpandTabView) main.findViewById(R.id.search_expandTab);
		((View) byText(tabs, title).getParent()).performClick();
	}

	/** A list of the open tab's panel: 0 the zones or the only list, 1 the centres. */
	private static ListView panel(Activity main, int index) {
		// getCustomView is the open panel, and its children are its lists in order.
		return (ListView) ((ViewGroup) ((ExpandTabView) main.findViewById(R.id.search_expandTab)).getCustomView()).getChildAt(index);
	}

	/** Picks an item of the last list in a filter tab's panel. */
	private static void pick(MainActivity main, String title, int item) {
		tab(main, title);
		ViewGroup content = (ViewGroup) ((ExpandTabView) main.findViewById(R.id.search_expandTab)).getCustomView();
		// The last child holds the values to pick: the only list, or the centres list in a
		// two-level panel.
		ListView list = (ListView) content.getChildAt(content.getChildCount() - 1);
		// Waits until the list holds the item, since some lists are filled from the server.
		waitFor(title + "'s list", () -> list.getAdapter() != null && list.getAdapter().getCount() > item);
		list.performItemClick(null, item, item);
		// Advances Robolectric's clock a second and runs the delayed tasks, so the panel has
		// closed before the next tap or check.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the panel closes
	}

}
