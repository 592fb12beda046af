package io.cloud.treatme.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;

import java.lang.reflect.Field;

import org.junit.Test;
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
		waitFor("user centre", () -> text(main, R.id.user_center_invite_code_tv).length() == 6);
		assertEquals(phone, text(main, R.id.user_center_name_tv));
		assertEquals("20.0", text(main, R.id.user_center_gold_velue_tv));
		assertEquals("1级(0/10)", text(main, R.id.user_center_rate_tv));
		assertEquals("0", text(main, R.id.user_center_localtry_tv));
		assertEquals("0", text(main, R.id.user_center_fans_no_tv));
		assertEquals("未填写", text(main, R.id.user_center_address));

		main.findViewById(R.id.user_info_right_linear).performClick();
		assertEquals(phone, ((UserProfileBean) started(InputUserInfoActivity.class).getSerializableExtra("user_profile")).cellphone);
		main.findViewById(R.id.user_center_fans_linear).performClick();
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
		cache.set(null, null);
		MainActivity main = mainScreen();
		main.findViewById(R.id.main_bottom_user_iv).performClick();
		waitFor("user tab", () -> true);
		started(LoginActivity.class);
	}

	private static Intent started(Class<?> type) {
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return intent;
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
