/*
 * Tests the user centre tab of the main screen: a new user's figures, the screens its rows start,
 * and the redirect to login with no user or after a log-out. It also tests the photo previews
 * filled from the server's photo list. Started screens are checked through started(), which takes
 * activities from the application's started queue in order, so each tap must be checked before the
 * next one.
 */
package io.cloud.treatme.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import java.lang.reflect.Field;
import java.util.List;

import org.junit.Test;

import com.alibaba.fastjson.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import io.cloud.treatme.AppTest;
import io.cloud.treatme.R;
import io.cloud.treatme.bean.UserProfileBean;
import io.cloud.treatme.ui.BaseActivity;
import io.cloud.treatme.ui.main.MainActivity;
import io.cloud.treatme.ui.user.detial.InputUserInfoActivity;
import io.cloud.treatme.ui.user.fans.MyTyrantActivity;
import io.cloud.treatme.ui.user.photo.PhotoActivity;
import io.cloud.treatme.ui.user.register.LoginActivity;

public class UserCenterTest extends AppTest {

	@Test
	public void userCentreShowsMyAccountAndOpensMyScreens() {
		String phone = logInAsNewUser();
		MainActivity main = mainScreen();
		main.findViewById(R.id.main_bottom_user_iv).performClick();
		// The six-character invite code arrives with the user's data, so it marks the tab as
		// loaded.
		waitFor("user centre", () -> text(main, R.id.user_center_invite_code_tv).length() == 6);
		assertEquals(phone, text(main, R.id.user_center_name_tv));
		// A new account has 20 coins, level 1 with 0 of 10 toward the next level, no locals or
		// fans and no address.
		assertEquals("20.0", text(main, R.id.user_center_gold_velue_tv));
		assertEquals("1级(0/10)", text(main, R.id.user_center_rate_tv));
		assertEquals("0", text(main, R.id.user_center_localtry_tv));
		assertEquals("0", text(main, R.id.user_center_fans_no_tv));
		assertEquals("未填写", text(main, R.id.user_center_address));

		main.findViewById(R.id.user_info_right_linear).performClick();
		assertEquals(phone, ((UserProfileBean) started(InputUserInfoActivity.class).getSerializableExtra("user_profile")).cellphone);
		main.findViewById(R.id.user_center_fans_linear).performClick();
		// The default passed is the opposite of the expected value, so a missing extra fails the
		// check.
		assertEquals(true, started(MyTyrantActivity.class).getBooleanExtra("is_fans", false));
		main.findViewById(R.id.user_center_tyrant_linear).performClick();
		assertEquals(false, started(MyTyrantActivity.class).getBooleanExtra("is_fans", true));
		main.findViewById(R.id.user_center_photo_linear).performClick();
		started(PhotoActivity.class);
	}

	@Test
	public void withoutAUserTheUserCentreLeadsToLogin() throws Exception {
		Field cache = BaseActivity.class.getDeclaredField("mSaveCache"); // a new process has no cache object yet
		cache.setAccessible(true);
		// The field is static, so set takes null as its object. With the field nulled, the tab
		// finds no saved user.
		cache.set(null, null);
		MainActivity main = mainScreen();
		main.findViewById(R.id.main_bottom_user_iv).performClick();
		// An always-true wait only lets queued work run once before the queue is checked.
		waitFor("user tab", () -> true);
		started(LoginActivity.class);
	}

	@Test
	public void afterALogOutTheUserCentreStillLeadsToLogin() {
		logInAsNewUser();
		MainActivity main = mainScreen();
		main.findViewById(R.id.main_bottom_user_iv).performClick();
		waitFor("user centre", () -> text(main, R.id.user_center_invite_code_tv).length() == 6); // its page is kept
		// The log-out runs on the activity whose page was kept. A newly built main screen must
		// then still send the user tab to login.
		main.doLogout();
		mainScreen().findViewById(R.id.main_bottom_user_iv).performClick();
		waitFor("user tab", () -> true);
		started(LoginActivity.class);
	}

	@Test
	public void theUserCentreShowsMyFirstThreePhotosAndNoneWhenIHaveNone() throws Exception {
		logInAsNewUser();
		@SuppressWarnings("unchecked")
		List<JSONObject> photos = (List<JSONObject>) serverStore("photos"); // the server's albums
		for (int i = 0; i < 4; i++) {
			// Four album entries of this user go into the server's list, but the tab fills only
			// three preview slots.
			photos.add(new JSONObject().fluentPut("id", i).fluentPut("userId", BaseActivity.userInfo.id)
					.fluentPut("type", "SelfAlbum").fluentPut("picUrl", "/treatwofile/uploadfile/album" + i + ".png"));
		}
		MainActivity main = mainScreen();
		main.findViewById(R.id.main_bottom_user_iv).performClick();
		int[] pics = {R.id.user_center_pic1_iv, R.id.user_center_pic2_iv, R.id.user_center_pic3_iv};
		for (int pic : pics) {
			waitFor("a preview", () -> main.findViewById(pic).getBackground() != null);
		}

		photos.clear(); // deleted elsewhere; the user centre is opened again
		main.findViewById(R.id.main_bottom_home_iv).performClick();
		// The home tab replaces the user centre, so its picture views disappear. Opening the tab
		// again reloads from the emptied list, and the views come back hidden.
		waitFor("home tab", () -> main.findViewById(pics[0]) == null);
		main.findViewById(R.id.main_bottom_user_iv).performClick();
		for (int pic : pics) {
			waitFor("no preview", () -> main.findViewById(pic) != null && main.findViewById(pic).getVisibility() != View.VISIBLE);
		}
	}

	private static Intent started(Class<?> type) {
		// Takes rather than peeks, so repeated calls walk the started screens in order.
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return intent;
	}

	/** The main screen, past its first-run intro (three taps) where it shows it. */
	private static MainActivity mainScreen() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// There is no limit on the taps, so an intro that never ends would hang the test.
		while (main.findViewById(R.id.main_bottom_user_iv) == null) {
			((ViewGroup) main.findViewById(android.R.id.content)).getChildAt(0).performClick();
		}
		return main;
	}

}
