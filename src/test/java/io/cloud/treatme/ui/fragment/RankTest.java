package io.cloud.treatme.ui.fragment;

import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import io.cloud.treatme.AppTest;
import io.cloud.treatme.R;
import io.cloud.treatme.ui.BaseActivity;
import io.cloud.treatme.ui.main.MainActivity;
import io.cloud.treatme.ui.ticket.UserDetailActivity;

public class RankTest extends AppTest {

	@Test
	public void rankTabShowsTheRankingAndMyRank() throws Exception {
		String rich = logInAsNewUser();
		issue("20");
		long richId = BaseActivity.userInfo.id;
		freshProcess(); // another phone
		String me = logInAsNewUser();
		MainActivity main = mainScreen();
		main.findViewById(R.id.main_bottom_tyrant_iv).performClick();
		waitFor("ranking", () -> text(main, R.id.rank_my_value_tv).length() > 0);
		assertEquals("相信自己，你也能上榜！", text(main, R.id.rank_my_value_tv));
		assertEquals(me.substring(0, 3) + "****" + me.substring(7), text(main, R.id.rank_my_name_tv));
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
		list.getAdapter().getView(2, null, list).performClick();
		assertEquals("月排行", text(main, R.id.rank_type_tv));
		waitFor("monthly ranking", () -> rows(main).size() == 2);
		((ListView) main.findViewById(R.id.myRankListView)).getChildAt(1).performClick();
		assertEquals(rich, ((TextView) next(UserDetailActivity.class).findViewById(R.id.user_name)).getText().toString());
	}

	/** The ranking's rows as shown: number, name and amount. */
	private static List<String> rows(MainActivity main) {
		List<String> rows = new ArrayList<>();
		ListView list = main.findViewById(R.id.myRankListView);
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
		ask("pay/reliefByCoin", "ticketType", "2", "reliefAmount", amount, "reliefNumber", "1", "zoneX", "114.12", "zoneY", "22.54");
	}

	/** The main screen, past its first-run intro (three taps) where it shows it. */
	private static MainActivity mainScreen() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		while (main.findViewById(R.id.main_bottom_user_iv) == null) {
			((ViewGroup) main.findViewById(android.R.id.content)).getChildAt(0).performClick();
		}
		return main;
	}

}
