package io.cloud.treatme.ui.user;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.TextView;


import org.junit.Test;
import org.robolectric.Robolectric;

import io.cloud.treatme.AppTest;
import io.cloud.treatme.R;
import io.cloud.treatme.ui.BaseActivity;
import io.cloud.treatme.ui.ticket.UserDetailActivity;
import io.cloud.treatme.ui.user.fans.MyTyrantActivity;

public class FansTest extends AppTest {

	@Test
	public void myFansAndThePeopleIFollowOpenTheirProfiles() throws Exception {
		// The name returned for the new account is what the lists show as the user's display name.
		String star = logInAsNewUser();
		long starId = BaseActivity.userInfo.id;
		freshProcess(); // another phone
		String fan = logInAsNewUser();
		follow(starId);
		MyTyrantActivity follows = list(false);
		// Only one relation exists, so the first row found is the star.
		assertEquals("我关注的土豪", text(follows.findViewById(R.id.include_title_tv)));
		assertEquals(star, text(follows.findViewById(R.id.local_tyrant_item_name_tv)));
		// A new account shows level 1 in its row.
		assertEquals("爱心等级：1（屌丝）", text(follows.findViewById(R.id.local_tyrant_item_level_tv)));

		freshProcess();
		// Logs back in as the first account to see the same relation from the other side.
		logIn(star, "abc123");
		MyTyrantActivity fans = list(true);
		assertEquals("我的粉丝", text(fans.findViewById(R.id.include_title_tv)));
		assertEquals(fan, text(fans.findViewById(R.id.local_tyrant_item_name_tv)));
		fans.findViewById(R.id.local_tyrant_item_head_iv).performClick();
		assertEquals(fan, text(next(UserDetailActivity.class).findViewById(R.id.user_name)));
	}

	private static MyTyrantActivity list(boolean fans) {
		MyTyrantActivity list = Robolectric.buildActivity(MyTyrantActivity.class, new Intent().putExtra("is_fans", fans)).setup().get();
		// Rows arrive after a server round trip, so the screen is returned only once a name view
		// exists.
		waitFor("list", () -> list.findViewById(R.id.local_tyrant_item_name_tv) != null);
		return list;
	}

	private static String text(android.view.View view) {
		return ((TextView) view).getText().toString();
	}

	/** Follows the user as the card screen's follow button does, through the app's own client. */
	private static void follow(long other) {
		ask("userRelation/addFollow", "activeUserId", "" + BaseActivity.userInfo.id, "passiveUserId", "" + other);
	}
}
