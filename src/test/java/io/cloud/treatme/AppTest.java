/*
 * Gives every test class one shared Server, started once per JVM and handed to the app through the
 * treatme.server system property, and resets both the server and the app's static fields before
 * each test. Tests drive screens with Robolectric and wait through waitFor, which idles the main
 * looper between real sleeps because server replies come back on worker threads. logIn and ask go
 * through the app's own screens and NetworkCore, so the session and the signing are the app's.
 * freshProcess, offline and serverStore reach private static fields by reflection, so renaming
 * those fields breaks tests only when they run.
 */
package io.cloud.treatme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import io.cloud.treatme.ui.Appclass;
import io.cloud.treatme.ui.BaseActivity;
import io.cloud.treatme.ui.main.MainActivity;
import io.cloud.treatme.ui.user.register.LoginActivity;
import io.cloud.treatme.utils.CountTime;
import io.cloud.treatme.utils.MD5Utils;
import io.cloud.treatme.utils.NetworkCore;
import server.Server;

/**
 * Base of the app's tests: one stand-in server on a free loopback port for the whole run, the app
 * pointed at it by the treatme.server setting before any of its classes reads it, and the waits
 * and screen readings the tests share.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	protected static Server server;

	@BeforeClass
	public static void startServer() throws IOException {
		// server is static, so this check keeps one server across all subclasses even though
		// @BeforeClass runs once per test class.
		if (server == null) {
			server = Server.start(0);
			System.setProperty("treatme.server", server.url());
		}
	}

	/** Each test meets the server as seeded, whatever the tests before it did. */
	@Before
	public void freshServer() throws IOException {
		server.reset();
	}

	/** A new process: the app's static state as Android would have it at a cold start. */
	@Before
	public void freshProcess() throws Exception {
		BaseActivity.userInfo = null;
		Appclass.tempToken = null;
		MainActivity.isShow = false;
		// mSaveCache is private, so it is cleared by reflection; a static field takes null as its
		// object.
		Field cache = BaseActivity.class.getDeclaredField("mSaveCache");
		cache.setAccessible(true);
		cache.set(null, null);
		// These CountTime maps are static; clearing them, rather than replacing them, keeps the
		// instances the class already holds.
		for (String name : new String[] { "lastTimes", "startTimes" }) {
			Field field = CountTime.class.getDeclaredField(name);
			field.setAccessible(true);
			((Map<?, ?>) field.get(null)).clear();
		}
	}

	/**
	 * Runs the main looper until the condition holds (replies arrive from worker threads). Counts
	 * real sleeps, as the app's clock is Robolectric's.
	 */
	public static void waitFor(String what, BooleanSupplier condition) {
		// The condition is checked before any sleep, so one that already holds costs none. Sleeps
		// happen at i = 0 through 750, 751 of them at 20 ms, about 15 seconds, before the check at
		// i = 751 fails.
		for (int i = 0; ; i++) {
			// idle runs every task posted to the main looper, including Handler messages that
			// worker threads posted.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (i > 750) {
				throw new AssertionError("timed out waiting for " + what);
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** A new account on the server (as registration leaves it), logged in on the login screen. */
	public static String logInAsNewUser() {
		// The counter makes each number unique within the run: the first call gives "139" +
		// "00000001" = 13900000001, and %08d keeps it at 11 digits.
		String cellphone = "139" + String.format("%08d", ++accounts);
		// The server stores the MD5 of the password, while logIn types the plain password into the
		// login screen.
		server.addUser(cellphone, MD5Utils.getMD5("abc123"));
		logIn(cellphone, "abc123");
		return cellphone;
	}

	private static int accounts;

	/** Logs in on the login screen as a user does, and waits until the app holds the session. */
	public static LoginActivity logIn(String cellphone, String password) {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.login_name_et)).setText(cellphone);
		((EditText) login.findViewById(R.id.login_pwd_et)).setText(password);
		login.findViewById(R.id.login_btn).performClick();
		// Waits on both the user and the token, and checks the number so that a session from an
		// earlier login in the same test does not count.
		waitFor("login", () -> BaseActivity.userInfo != null && cellphone.equals(BaseActivity.userInfo.cellphone)
				&& Appclass.tempToken != null);
		return login;
	}

	/** The next screen the app started, which must be of the given class, opened as Android would. */
	public static <T extends Activity> T next(Class<T> type) {
		// getNextStartedActivity removes the intent it returns, so each started screen can be
		// taken only once.
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertNotNull("no screen was started", intent);
		assertEquals(type.getName(), intent.getComponent().getClassName());
		// Building with the started intent passes its extras on to the screen.
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** A request through the app's own client (NetworkCore), signed for the user as the app signs; the reply. */
	public static String ask(long userId, String path, String... pairs) {
		CopyOnWriteArrayList<NameValuePair> params = new CopyOnWriteArrayList<>();
		// pairs alternate name and value: ("pageIndex", "1", "pageSize", "9") gives two params. An
		// odd count throws on the last name.
		for (int i = 0; i < pairs.length; i += 2) {
			params.add(new BasicNameValuePair(pairs[i], pairs[i + 1]));
		}
		// The one-slot array lets the anonymous handler store the reply that the lambda below
		// reads.
		Message[] reply = new Message[1];
		NetworkCore.doPost(path, params, new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				// The message is copied, because the looper recycles the original once
				// handleMessage returns.
				reply[0] = Message.obtain(msg);
			}
		}, 1, userId);
		waitFor(path, () -> reply[0] != null);
		// A reply whose what is 0 or below fails the test, with its obj in the message.
		assertTrue(path + ": " + reply[0].obj, reply[0].what > 0);
		return "" + reply[0].obj;
	}

	/** The same, as the logged-in user. */
	public static String ask(String path, String... pairs) {
		// Needs a logged-in user; with userInfo null this throws a NullPointerException.
		return ask(BaseActivity.userInfo.id, path, pairs);
	}

	/** A finger put down and lifted at (x, y) of the view. */
	public static void touch(View view, int x, int y) {
		long t = SystemClock.uptimeMillis();
		// Both events share the down time t, and the up event comes 80 ms later, which makes a
		// short tap.
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 80, MotionEvent.ACTION_UP, x, y, 0));
	}

	/** The text of a TextView in a screen, a dialog or a view. */
	public static String text(Object in, int id) {
		View v = in instanceof Activity ? ((Activity) in).findViewById(id)
				: in instanceof Dialog ? ((Dialog) in).findViewById(id) : ((View) in).findViewById(id);
		return ((TextView) v).getText().toString();
	}

	/** The view showing this text, or null. */
	public static View byText(View view, String text) {
		// The search is depth-first with children in order, so the first matching view in layout
		// order wins.
		if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) {
			return view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			View found = byText(((ViewGroup) view).getChildAt(i), text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** Runs the steps with the app's server out of reach (nothing answers there), then points the app back at it. */
	public static void offline(Runnable steps) throws Exception {
		Field base = NetworkCore.class.getDeclaredField("tempBaseIp");
		base.setAccessible(true);
		Object ours = base.get(null);
		// Nothing listens on port 1 of loopback, so every request fails to connect.
		base.set(null, "http://127.0.0.1:1");
		try {
			steps.run();
		} finally {
			// The address is restored in finally, so a failing step does not leave later tests
			// offline.
			base.set(null, ours);
		}
	}

	/** A part of the stand-in server's store (a field of its Api), for a state only a test sets up. */
	public static Object serverStore(String name) throws Exception {
		Field api = Server.class.getDeclaredField("api");
		api.setAccessible(true);
		Object store = api.get(server);
		// getDeclaredField looks only at the store's own class, not its superclasses.
		Field field = store.getClass().getDeclaredField(name);
		field.setAccessible(true);
		return field.get(store);
	}

	/** What a screen shows: one line per visible view, with its id and text. */
	public static String screen(View view) {
		StringBuilder out = new StringBuilder();
		dump(view, "", out);
		return out.toString();
	}

	private static void dump(View view, String indent, StringBuilder out) {
		// An invisible or gone view is skipped together with its whole subtree.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		out.append(indent).append(view.getClass().getSimpleName());
		// A view without an id has View.NO_ID (-1) and prints no name.
		if (view.getId() > 0) {
			try {
				// getResourceEntryName throws for ids that are not in the resources.
				out.append(" #").append(view.getResources().getResourceEntryName(view.getId()));
			} catch (RuntimeException e) {
				// an id made in code
			}
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			out.append(" \"").append(((TextView) view).getText()).append('"');
		}
		out.append('\n');
		// Each level of children is indented two spaces more than its parent.
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				dump(group.getChildAt(i), indent + "  ", out);
			}
		}
	}
}
