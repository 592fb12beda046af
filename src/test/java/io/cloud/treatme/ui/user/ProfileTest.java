/*
 * Exercises the user-centre profile editor on Robolectric against the test server. The tests cover
 * editing nickname, gender, industry, career, birthday and interests and then reopening the editor
 * to see them reloaded. They also cover picking, cropping and uploading an avatar, refusing an
 * empty nickname, and the one-to-five interest limit. userCentre() gets past the intro screens and
 * opens the user tab, and edit() starts the editor from it. Most input goes through the latest
 * dialog, found by ShadowDialog, with tap() and click() climbing to the row that holds the click
 * listener.
 */
package io.cloud.treatme.ui.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import io.cloud.treatme.AppTest;
import io.cloud.treatme.R;
import io.cloud.treatme.ui.main.MainActivity;
import io.cloud.treatme.ui.user.detial.InputInterestActivity;
import io.cloud.treatme.ui.user.detial.InputUserInfoActivity;

public class ProfileTest extends AppTest {

	@Test
	public void editedProfileIsSavedAndShownAgain() {
		logInAsNewUser();
		// The main screen's controller is kept so it can be resumed after the editor closes, which
		// makes it refresh from the server.
		ActivityController<MainActivity> main = userCentre();
		ActivityController<InputUserInfoActivity> edit = edit(main);
		InputUserInfoActivity screen = edit.get();
		tap(screen.findViewById(R.id.input_user_nickname_tv));
		type("小明");
		// The new name shows only after the server accepts it, so the test waits rather than
		// asserting right away.
		waitFor("nickname saved", () -> text(screen, R.id.input_user_nickname_tv).equals("小明"));
		tap(screen.findViewById(R.id.input_user_gender_tv));
		click(dialog(), "男");
		tap(screen.findViewById(R.id.input_user_info_vocation_tv));
		click(dialog(), "教育/培训");
		tap(screen.findViewById(R.id.input_user_info_career_tv));
		// Career is a two-step choice: a category first, then a job inside it.
		click(dialog(), "技术");
		click(dialog(), "设计师");
		tap(screen.findViewById(R.id.input_user_borthday_tv));
		((DatePicker) dialog().findViewById(R.id.date_set_dialog_dp)).updateDate(1990, 4, 20);
		dialog().findViewById(R.id.date_set_dialog_confirm_tv).performClick();
		tap(screen.findViewById(R.id.input_user_interest_tv));
		// The editor is paused because the interest screen now comes in front of it.
		edit.pause();
		InputInterestActivity interests = next(InputInterestActivity.class);
		click(interests.getWindow().getDecorView(), "电影");
		click(interests.getWindow().getDecorView(), "时尚");
		click(interests.getWindow().getDecorView(), "确定");
		waitFor("interests saved", () -> dialog().findViewById(R.id.dialog_message_message_tv) != null);
		assertEquals("修改成功", text(dialog(), R.id.dialog_message_message_tv));
		dialog().findViewById(R.id.dialog_message_confirm_tv).performClick();
		assertTrue(interests.isFinishing());
		// Resuming the editor shows the interests the other screen saved.
		edit.resume();
		assertEquals("电影;时尚", text(screen, R.id.input_user_interest_tv));
		// The editor is torn down before the main screen resumes, as it would be when going back.
		edit.pause().stop().destroy();

		main.resume();
		waitFor("user centre again", () -> text(main.get(), R.id.user_center_name_tv).equals("小明"));
		// A second, fresh editor proves the values come back from the server and not from the
		// first screen's state.
		InputUserInfoActivity again = edit(main).get();
		assertEquals("小明", text(again, R.id.input_user_nickname_tv));
		assertEquals("男", text(again, R.id.input_user_gender_tv));
		assertEquals("1990年05月20日", text(again, R.id.input_user_borthday_tv));
		assertEquals("教育/培训", text(again, R.id.input_user_info_vocation_tv));
		assertEquals("设计师", text(again, R.id.input_user_info_career_tv));
		assertEquals("电影;时尚", text(again, R.id.input_user_interest_tv));
	}

	@Test
	public void newAvatarFromTheCameraIsCroppedUploadedAndShown() throws IOException {
		logInAsNewUser();
		ActivityController<MainActivity> main = userCentre();
		ActivityController<InputUserInfoActivity> editor = edit(main);
		InputUserInfoActivity edit = editor.get();
		tap(edit.findViewById(R.id.input_user_head_iv));
		// Item 1 of the chooser is the gallery.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		Intent gallery = shadowOf(edit).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, gallery.getAction());
		Uri picked = Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "DCIM/picked.png"));
		png(picked, 40);
		shadowOf(edit).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(picked));
		Intent crop = shadowOf(edit).getNextStartedActivityForResult().intent;
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		// The app names the crop output file itself, and the test writes a 30-pixel picture there
		// in place of the crop step.
		File cropped = new File(((Uri) crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		png(Uri.fromFile(cropped), 30);
		shadowOf(edit).receiveResult(crop, Activity.RESULT_OK, new Intent());
		// A width of 30 shows the cropped picture, not the 40-pixel original, is the one
		// displayed.
		assertEquals(30, shown(edit.findViewById(R.id.input_user_head_iv)));
		waitFor("upload", () -> !cropped.exists()); // the app deletes its file once the server took it
		editor.pause().stop().destroy();
		main.resume();
		waitFor("avatar from the server", () -> shown(main.get().findViewById(R.id.user_center_head_iv)) == 30);
	}

	@Test
	public void anEmptyNicknameIsRefused() {
		logInAsNewUser();
		InputUserInfoActivity edit = edit(userCentre()).get();
		tap(edit.findViewById(R.id.input_user_nickname_tv));
		type("");
		assertEquals("输入内容不能为空", ShadowToast.getTextOfLatestToast());
		// After the refusal the input dialog is still open, so the user can try again.
		assertTrue(dialog().isShowing());
		dialog().findViewById(R.id.input_complete_cancle_tv).performClick();
		// Cancelling leaves the nickname unset, which shows as the placeholder text.
		assertEquals("未填写", text(edit, R.id.input_user_nickname_tv));
	}

	@Test
	public void interestsAreOneToFive() {
		logInAsNewUser();
		InputUserInfoActivity edit = edit(userCentre()).get();
		tap(edit.findViewById(R.id.input_user_interest_tv));
		InputInterestActivity interests = next(InputInterestActivity.class);
		View screen = interests.getWindow().getDecorView();
		click(screen, "确定");
		// Confirming with nothing selected shows a message dialog.
		assertEquals("你没有选择任何兴趣爱好!", text(dialog(), R.id.dialog_message_message_tv));
		dialog().dismiss();
		for (String name : new String[] {"美食", "旅游", "电影", "音乐", "阅读", "时尚"}) {
			click(screen, name);
		}
		// The first five picks are taken, and the sixth is refused with this toast.
		assertEquals("最多选择5个兴趣", ShadowToast.getTextOfLatestToast());
	}

	private static int shown(View view) {
		// Returns -1 when there is no bitmap, so a comparison with an expected width fails rather
		// than throwing.
		android.graphics.drawable.Drawable d = ((ImageView) view).getDrawable();
		return d instanceof BitmapDrawable ? ((BitmapDrawable) d).getBitmap().getWidth() : -1;
	}

	private static void png(Uri to, int size) throws IOException {
		new File(to.getPath()).getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(to.getPath())) {
			Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	/** The main screen on its user-centre tab, showing my profile from the server. */
	private static ActivityController<MainActivity> userCentre() {
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		while (main.get().findViewById(R.id.main_bottom_user_iv) == null) { // the first-run intro: three taps
			((ViewGroup) main.get().findViewById(android.R.id.content)).getChildAt(0).performClick();
		}
		main.get().findViewById(R.id.main_bottom_user_iv).performClick();
		// The user tab is ready once the invite code has loaded from the server.
		waitFor("user centre", () -> text(main.get(), R.id.user_center_invite_code_tv).length() > 0);
		return main;
	}

	/** Taps my name in the user centre and opens the profile editor it starts. */
	private static ActivityController<InputUserInfoActivity> edit(ActivityController<MainActivity> main) {
		main.get().findViewById(R.id.user_info_right_linear).performClick();
		main.pause();
		// Robolectric only records the started intent, so the editor is built from it by hand so
		// that it gets the same extras.
		Intent intent = shadowOf(main.get()).getNextStartedActivity();
		assertEquals(InputUserInfoActivity.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(InputUserInfoActivity.class, intent).setup();
	}

	private static void type(String text) {
		((EditText) dialog().findViewById(R.id.input_complete_et)).setText(text);
		dialog().findViewById(R.id.input_complete_confirm_tv).performClick();
	}

	private static android.app.Dialog dialog() {
		return ShadowDialog.getLatestDialog();
	}

	private static void click(Object where, String text) {
		shadowOf(Looper.getMainLooper()).idle();
		// Accepts a View or a Dialog, and for a dialog searches its window's view tree.
		View root = where instanceof View ? (View) where : ((android.app.Dialog) where).getWindow().getDecorView();
		ArrayList<View> found = new ArrayList<>();
		root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
		// Uses the first view whose text contains the string. When nothing matches, get(0) throws
		// IndexOutOfBoundsException.
		tap(found.get(0));
	}

	/** Clicks the view, or the nearest row around it that handles clicks (the layouts' onClick rows). */
	private static void tap(View view) {
		while (!view.hasOnClickListeners()) {
			view = (View) view.getParent();
		}
		view.performClick();
	}
}
