/*
 * Exercises account flows on Robolectric against the test server: password and third-party login,
 * SMS registration, login and pay password resets, cellphone binding, session expiry, logout, and
 * the token decryption and request signing helpers. Tests type into fields and click views, await
 * replies with waitFor, then check the static login state in BaseActivity.userInfo and
 * Appclass.tempToken. Phone numbers come from the shared counter, so every account in a run is
 * distinct. Third-party sign-ins are fed through ShareSDK.supplyAccountForTests and cleared in a
 * finally block, so one test's account never reaches the next.
 */
package io.cloud.treatme.ui.user.register;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.time.Duration;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import io.cloud.treatme.AppTest;
import io.cloud.treatme.R;
import io.cloud.treatme.bean.TokenBean;
import io.cloud.treatme.platform.aes.EncodeUtil;
import io.cloud.treatme.ui.Appclass;
import io.cloud.treatme.ui.BaseActivity;
import io.cloud.treatme.ui.main.MainActivity;
import io.cloud.treatme.ui.user.setting.SettingActivity;
import io.cloud.treatme.ui.wellcome.DemoPageActivity;
import io.cloud.treatme.utils.MD5Utils;
import io.cloud.treatme.utils.SaveCache;
import io.cloud.treatme.utils.StaticMethod;

/** Jobs 3-10 of issue 7: log in, third-party login, register, reset passwords, bind, expiry, log out. */
public class AccountTest extends AppTest {
	/**
	 * Incremented before each use, it gives every phone number made in a run its own four-digit
	 * suffix; static, so it keeps counting across test instances.
	 */
	private static int numbers;

	/** What else a new process starts without: the screens' shared cache object and the main screen flag. */
	@Before
	public void freshStatics() throws Exception {
		// Runs before every test, so each test starts with the flag set whatever earlier tests
		// did.
		new SaveCache(RuntimeEnvironment.getApplication()).saveCache("isFirstLog", "true"); // main's intro seen
	}

	@Test
	public void logInWithPhoneAndPassword() {
		String phone = account("abc123");
		LoginActivity login = loginScreen();
		logIn(login, phone, "abc123");
		// A successful login finishes the login screen and starts the main one.
		assertTrue(login.isFinishing());
		next(MainActivity.class);
		SaveCache cache = new SaveCache(login);
		// Login must persist the user id as text and the token object in the cache, matching the
		// static state.
		assertEquals("" + BaseActivity.userInfo.id, cache.getCache("current_user_id"));
		assertEquals(Appclass.tempToken.token, ((TokenBean) cache.getCacheObj("save_token")).token);
		// The server accepting a request for this user shows the session is live.
		assertTrue(post("user/findPersonalInfo", BaseActivity.userInfo.id).contains("\"status\":\"success\""));
	}

	@Test
	public void loginChecksAccountAndPasswordRuleThenShowsTheServersRefusal() {
		String phone = account("abc123");
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// Each row holds account, password and the expected toast: a blank or short account fails
		// first, then blank, five-character and spaced passwords fail the format check.
		String[][] refused = { { "", "", "账号错误！" }, { "13700", "abc123", "账号错误！" }, { phone, "", "密码错误！" },
				{ phone, "abc12", "密码错误！" }, { phone, "abc 123", "密码错误！" } };
		for (String[] c : refused) {
			type(login, R.id.login_name_et, c[0]);
			type(login, R.id.login_pwd_et, c[1]);
			login.findViewById(R.id.login_btn).performClick();
			assertEquals(c[0] + "/" + c[1], c[2], ShadowToast.getTextOfLatestToast());
		}
		// The account field still holds the valid phone from the last row, so this well-formed but
		// wrong password reaches the server, whose refusal shows in the message dialog.
		type(login, R.id.login_pwd_et, "abc124");
		login.findViewById(R.id.login_btn).performClick();
		assertEquals("手机号或密码错误", message());
		assertNull(BaseActivity.userInfo);
		assertFalse(login.isFinishing());
	}

	@Test
	public void thirdPartyLoginIsCancelledUnlessTheSignInGivesAnAccount() {
		LoginActivity login = loginScreen();
		login.findViewById(R.id.login_wx_tv).performClick();
		// With no account supplied for the platform, the sign-in is cancelled and nobody logs in.
		waitFor("the cancel", () -> "取消授权登入".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(BaseActivity.userInfo);
		// Each row holds the platform name, its button and the profile the sign-in returns; the
		// profiles spell gender differently, yet each must map to Male.
		Object[][] platforms = {
				{ "Wechat", R.id.login_wx_tv, map("nickname", "微信友", "sex", "1", "city", "深圳", "province", "广东", "headimgurl", "http://wx/1.png") },
				{ "QQ", R.id.login_qq_tv, map("nickname", "QQ友", "gender", "男", "city", "深圳", "province", "广东", "figureurl_2", "http://qq/1.png") },
				{ "Facebook", R.id.login_fb_tv, map("name", "Fb Friend", "gender", "male") } };
		for (Object[] p : platforms) {
			HashMap<String, Object> info = (HashMap<String, Object>) p[2];
			// The Facebook profile carries name instead of nickname.
			String nickname = (String) info.getOrDefault("nickname", info.get("name"));
			ShareSDK.supplyAccountForTests((String) p[0], "openid-" + p[0] + System.nanoTime(), "http://fb/1.png", info);
			// A fresh login screen per platform, since each successful login finishes the screen.
			LoginActivity screen = Robolectric.buildActivity(LoginActivity.class, login.getIntent()).setup().get();
			try {
				screen.findViewById((Integer) p[1]).performClick();
				waitFor(p[0] + " login", () -> screen.isFinishing());
			} finally {
				// Cleared in finally, so a failed wait leaves no account behind for later tests.
				ShareSDK.supplyAccountForTests((String) p[0], null, null, null);
			}
			assertEquals(nickname, BaseActivity.userInfo.nickname);
			assertEquals("Male", BaseActivity.userInfo.gender);
			// Third-party accounts start without a cellphone.
			assertNull(BaseActivity.userInfo.cellphone);
			next(MainActivity.class);
		}
	}

	@Test
	public void aSignInErrorWithoutAMessageIsShown() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// The listener is private, so reflection reaches it to raise an error directly.
		Field listener = LoginActivity.class.getDeclaredField("paListener");
		listener.setAccessible(true);
		((PlatformActionListener) listener.get(login)).onError(ShareSDK.getPlatform(login, "Wechat"), Platform.ACTION_USER_INFOR,
				new IllegalStateException());
		// The error is handled on the main looper; the toast must equal what toString gives for a
		// message-less exception, the class name.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("java.lang.IllegalStateException", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void registerWithAnSmsCode() {
		LoginActivity login = loginScreen();
		login.findViewById(R.id.login_register_tv).performClick();
		RegisterActivity register = next(RegisterActivity.class);
		register.findViewById(R.id.register_country_linear).performClick();
		ListView countries = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.pop_list);
		// Item 1 of the country list must be Hong Kong at +852, which the server later stores as
		// the user's country.
		shadowOf(countries).performItemClick(1);
		assertEquals("中国香港 +852", text(register, R.id.register_country_show) + " " + text(register, R.id.register_country_telephone));
		// The 1770701 prefix keeps registered numbers apart from the 1770700 ones that account
		// makes.
		String phone = "1770701" + String.format("%04d", ++numbers);
		String code = sendCode(register, R.id.register_phone_et, R.id.register_phone_code_btn, phone);
		// Right after the code is sent, the button counts down from 60.
		assertEquals("重新发送(60)", text(register, R.id.register_phone_code_btn));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61)); // each tick is posted a second after the last ran
		assertEquals("获取验证码", text(register, R.id.register_phone_code_btn));
		type(register, R.id.register_code_et, code);
		type(register, R.id.register_pwd_et, "abc_123");
		// This invite code is accepted, while the four-character one in the next test is refused.
		type(register, R.id.register_invite_code_et, "PIAOGZ");
		tap(register, "注册");
		waitFor("registration", () -> BaseActivity.userInfo != null);
		assertEquals(phone, BaseActivity.userInfo.cellphone);
		// Registering finishes both the register screen and the login screen beneath it.
		assertTrue(register.isFinishing() && login.isFinishing());
		next(MainActivity.class);
		assertTrue(post("user/findPersonalInfo", BaseActivity.userInfo.id).contains("\"country\":\"香港\""));
	}

	@Test
	public void registerRefusesABadPasswordShortOrWrongCodeAndABadInviteCode() {
		RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		String code = sendCode(register, R.id.register_phone_et, R.id.register_phone_code_btn,
				"1770701" + String.format("%04d", ++numbers));
		// Each row holds password, code, invite code and the expected toast; a spaced password, a
		// five-digit code and a short invite code are each refused by the screen.
		String[][] refused = { { "abc 123", code, "", "密码格式不正确！" }, { "abc123", "12345", "", "验证码不正确！" },
				{ "abc123", code, "PIAO", "邀请码不正确！" } };
		for (String[] c : refused) {
			type(register, R.id.register_pwd_et, c[0]);
			type(register, R.id.register_code_et, c[1]);
			type(register, R.id.register_invite_code_et, c[2]);
			tap(register, "注册");
			assertEquals(c[3], ShadowToast.getTextOfLatestToast());
		}
		type(register, R.id.register_invite_code_et, "");
		// A six-digit code that differs from the real one, so only the server can tell it is
		// wrong.
		type(register, R.id.register_code_et, code.equals("000000") ? "111111" : "000000");
		tap(register, "注册");
		assertEquals("验证码不正确", message());
		assertNull(BaseActivity.userInfo);
	}

	@Test
	public void resetTheLoginPasswordBySms() {
		String phone = account("abc123");
		LoginActivity login = loginScreen();
		login.findViewById(R.id.login_gorgetPwd_tv).performClick();
		ForgetPwdActivity forget = next(ForgetPwdActivity.class);
		type(forget, R.id.forget_code_et, sendCode(forget, R.id.forget_phone_et, R.id.forget_phone_code_btn, phone));
		type(forget, R.id.forget_pwd_new_et, "new_456");
		forget.findViewById(R.id.btn_reset_pwd).performClick();
		waitFor("the reset", () -> "成功修改密码！".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(forget.isFinishing());
		// The earlier login screen is reused, and the new password must now log in.
		logIn(login, phone, "new_456");
		next(MainActivity.class);
	}

	@Test
	public void resetThePayPasswordBySmsFromSettings() {
		String phone = logInAsNewUser();
		SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
		tap(settings, "修改支付密码");
		ForgetPwdActivity forget = next(ForgetPwdActivity.class);
		// The same screen class serves pay passwords, told apart by its title.
		assertEquals(forget.getString(R.string.forget_pay_pwd), text(forget, R.id.include_title_tv));
		type(forget, R.id.forget_code_et, sendCode(forget, R.id.forget_phone_et, R.id.forget_phone_code_btn, phone));
		type(forget, R.id.forget_pwd_new_et, "pay_456");
		forget.findViewById(R.id.btn_reset_pwd).performClick();
		waitFor("the reset", () -> "成功修改密码！".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(forget.isFinishing());
		// After a pay-password reset the login password still works; it is sent as its MD5 hash.
		assertTrue(post("user/login", 0, "cellphone", phone, "password", MD5Utils.getMD5("abc123")).contains("\"status\":\"success\""));
	}

	@Test
	public void resetAndBindRefuseAShortCodeAndAPasswordLoginWouldRefuse() {
		logInAsNewUser();
		// Both screens use the forget screen's field ids and apply the same checks.
		Activity[] screens = { Robolectric.buildActivity(ForgetPwdActivity.class).setup().get(),
				Robolectric.buildActivity(BindingCellphoneActivity.class).setup().get() };
		for (Activity screen : screens) {
			type(screen, R.id.forget_phone_et, "13700000000");
			// A five-digit code is refused first; then a six-digit code passes that check and the
			// spaced password is refused.
			type(screen, R.id.forget_code_et, "12345");
			type(screen, R.id.forget_pwd_new_et, "abc123");
			screen.findViewById(R.id.btn_reset_pwd).performClick();
			assertEquals("验证码错误！", ShadowToast.getTextOfLatestToast());
			type(screen, R.id.forget_code_et, "123456");
			type(screen, R.id.forget_pwd_new_et, "abc 1234");
			screen.findViewById(R.id.btn_reset_pwd).performClick();
			assertEquals("密码格式不正确！", ShadowToast.getTextOfLatestToast());
		}
	}

	@Test
	public void bindACellphoneWhenTheAccountHasNone() {
		thirdPartyUser();
		// A user without a cellphone gets a bind prompt as soon as the main screen is set up.
		Robolectric.buildActivity(MainActivity.class).setup();
		AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(prompt.isShowing());
		prompt.findViewById(R.id.btn_bind).performClick();
		BindingCellphoneActivity bind = next(BindingCellphoneActivity.class);
		String phone = "1770701" + String.format("%04d", ++numbers);
		type(bind, R.id.forget_code_et, sendCode(bind, R.id.forget_phone_et, R.id.forget_phone_code_btn, phone));
		type(bind, R.id.forget_pwd_new_et, "abc123");
		bind.findViewById(R.id.btn_reset_pwd).performClick();
		waitFor("the binding", () -> "手机号绑定成功！".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(phone, BaseActivity.userInfo.cellphone);
		assertTrue(bind.isFinishing());
		// The bound phone now logs in with the password set while binding.
		assertTrue(post("user/login", 0, "cellphone", phone, "password", MD5Utils.getMD5("abc123")).contains("\"status\":\"success\""));
	}

	@Test
	public void logOutFromTheBindScreenInstead() {
		thirdPartyUser();
		BindingCellphoneActivity bind = Robolectric.buildActivity(BindingCellphoneActivity.class).setup().get();
		bind.findViewById(R.id.include_exit_tv).performClick();
		// confirm presses the negative button, which in this dialog carries the logout.
		confirm("确定不绑定手机而要退出吗？");
		waitFor("the logout", () -> bind.isFinishing());
		assertNull(BaseActivity.userInfo);
		next(LoginActivity.class);
	}

	@Test
	public void anExpiredSessionReopensLoginWithThePhoneAndLoggingInAgainReturnsToMain() throws InterruptedException {
		String phone = logInAsNewUser();
		// Logging in again outside the app replaces the session, so the token the app holds goes
		// stale.
		assertTrue(post("user/login", 0, "cellphone", phone, "password", MD5Utils.getMD5("abc123")).contains("\"status\":\"success\""));
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The main screen's first request meets the stale session, and the screen finishes.
		waitFor("the expired session", () -> main.isFinishing());
		assertNull(BaseActivity.userInfo);
		LoginActivity login = next(LoginActivity.class);
		assertEquals(phone, text(login, R.id.login_name_et));
		assertEquals("", text(login, R.id.login_pwd_et)); // the password is not kept on the phone
		// No cached preference value may equal the plain password.
		assertFalse(login.getSharedPreferences("treatme_cache", 0).getAll().containsValue("abc123"));
		type(login, R.id.login_pwd_et, "abc123");
		Thread.sleep(1000); // the user reads the form while the main screen's other replies come back
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the login button ignores taps within a second of the last
		login.findViewById(R.id.login_btn).performClick();
		waitFor("login", () -> BaseActivity.userInfo != null);
		next(MainActivity.class);
	}

	@Test
	public void logOutFromSettings() {
		logInAsNewUser();
		long id = BaseActivity.userInfo.id;
		SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
		tap(settings, "退出登录");
		confirm("确定退出当前账号？");
		waitFor("the logout", () -> settings.isFinishing());
		assertNull(BaseActivity.userInfo);
		// Logging out blanks the cached user id.
		assertEquals("", new SaveCache(settings).getCache("current_user_id"));
		next(LoginActivity.class);
		// The server now refuses requests for the old user id with a refusal code.
		assertTrue(post("user/findPersonalInfo", id).contains("\"code\":200025"));
	}

	@Test
	public void theTokenDecryptsOnlyWithItsTimestampAndTheSignCoversPathTokenAndTime() throws Exception {
		long ts = 1420070400000L;
		// The key is the MD5 digest of the decimal timestamp, 16 bytes for AES-128, with ECB and
		// PKCS5 padding as aesDecrypt expects.
		Cipher aes = Cipher.getInstance("AES/ECB/PKCS5Padding");
		aes.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(MessageDigest.getInstance("MD5")
				.digest(String.valueOf(ts).getBytes(StandardCharsets.UTF_8)), "AES"));
		String cipher = Base64.getEncoder().encodeToString(aes.doFinal("abc".getBytes(StandardCharsets.UTF_8)));
		assertEquals("abc", EncodeUtil.aesDecrypt(cipher, ts));
		// A timestamp one millisecond off gives a different key, and aesDecrypt then returns null
		// rather than throwing, as it also does for null input.
		assertNull(EncodeUtil.aesDecrypt(cipher, ts + 1));
		assertNull(EncodeUtil.aesDecrypt(null, ts));
		TokenBean token = new TokenBean();
		token.token = cipher;
		token.timestamp = new Date(ts);
		assertEquals("e10adc3949ba59abbe56e057f20f883e", MD5Utils.getMD5("123456"));
		// The sign hashes the REST path with the decrypted token, abc, not the cipher text, and
		// the millisecond timestamp as query parameters.
		assertEquals(MD5Utils.getMD5("/treatwo/rest/sms/sendSms?token=abc&timestamp=1420070400000"),
				StaticMethod.getTokenParams("sms/sendSms", token));
	}

	// ---- helpers

	private static String account(String password) {
		// Registers the user on the test server under the MD5 of the password, the form the app
		// sends at login.
		String phone = "1770700" + String.format("%04d", ++numbers);
		server.addUser(phone, MD5Utils.getMD5(password));
		return phone;
	}

	/** The login screen as the new-user guide opens it. */
	private static LoginActivity loginScreen() {
		DemoPageActivity demo = Robolectric.buildActivity(DemoPageActivity.class).setup().get();
		demo.findViewById(R.id.demo_page_iv).performClick();
		// Clicking the guide's image opens login after a delay, which 2.5 s of looper time covers.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
		return next(LoginActivity.class);
	}

	private static void logIn(LoginActivity login, String phone, String password) {
		type(login, R.id.login_name_et, phone);
		type(login, R.id.login_pwd_et, password);
		login.findViewById(R.id.login_btn).performClick();
		// Waits on the static user, which is set once the server accepts the login.
		waitFor("login", () -> BaseActivity.userInfo != null);
	}

	/** A WeChat user without a cellphone, logged in through the login screen. */
	private static void thirdPartyUser() {
		// Sex 2 with a blank avatar URL; the account is cleared in finally even if the login wait
		// fails.
		ShareSDK.supplyAccountForTests("Wechat", "openid-" + System.nanoTime(), "",
				map("nickname", "微信友", "sex", "2", "city", "深圳", "province", "广东", "headimgurl", "http://wx/2.png"));
		try {
			Robolectric.buildActivity(LoginActivity.class).setup().get().findViewById(R.id.login_wx_tv).performClick();
			waitFor("WeChat login", () -> BaseActivity.userInfo != null);
		} finally {
			ShareSDK.supplyAccountForTests("Wechat", null, null, null);
		}
	}

	/** Asks for a code on the screen and returns the code the server sent. */
	private static String sendCode(Activity screen, int phoneField, int button, String phone) {
		type(screen, phoneField, phone);
		screen.findViewById(button).performClick();
		waitFor("the SMS code", () -> "验证码发送成功，请注意查看验证短信！".equals(ShadowToast.getTextOfLatestToast()));
		// The toast shows the request succeeded; the code is read from the server's record for
		// that phone, not from the screen.
		return server.lastSmsCode(phone);
	}

	/** A request to the server outside the screens (e.g. from another device); its reply text. */
	private static String post(String path, long userId, String... pairs) {
		return ask(userId, path, pairs);
	}

	private static void confirm(String question) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(question, shadowOf(dialog).getMessage().toString());
		// In these dialogs the negative button carries the confirming action, as the logout tests
		// rely on.
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
	}

	/** The text of the app's message dialog, once it shows. */
	private static String message() {
		// Waits until the latest dialog is the app's message dialog, since a progress dialog may
		// be the latest one first.
		waitFor("the message", () -> ShadowDialog.getLatestDialog() != null
				&& ShadowDialog.getLatestDialog().findViewById(R.id.dialog_message_message_tv) != null);
		Dialog dialog = ShadowDialog.getLatestDialog();
		return ((TextView) dialog.findViewById(R.id.dialog_message_message_tv)).getText().toString();
	}

	private static void type(Activity screen, int id, String text) {
		((EditText) screen.findViewById(id)).setText(text);
	}

	/** Clicks the view showing this text, or the row holding it (the layouts' XML handlers). */
	private static void tap(Activity screen, String text) {
		// If no view holding the text has a click listener, find returns null and the test fails
		// with a NullPointerException.
		find(screen.getWindow().getDecorView(), text).performClick();
	}

	private static View find(View view, String text) {
		// Checks for click listeners instead of isClickable, walking up until the parent is no
		// longer a View; invisible views can match as well.
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
			for (View v = view; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
				if (v.hasOnClickListeners()) {
					return v;
				}
			}
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			View found = find(((ViewGroup) view).getChildAt(i), text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	private static HashMap<String, Object> map(String... pairs) {
		HashMap<String, Object> map = new HashMap<String, Object>();
		// Arguments alternate key then value; an odd count throws at the last key.
		for (int i = 0; i < pairs.length; i += 2) {
			map.put(pairs[i], pairs[i + 1]);
		}
		return map;
	}
}
