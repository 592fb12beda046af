/*
 * Drives the album screens end to end on Robolectric against the server that the AppTest base
 * class gives each test. The tests cover uploading with a caption, paging the gallery, seeing
 * another user's profile and album, the caption and picture limits, and a failed upload. Pictures
 * come from tiny PNG files of a known size that are written to external storage. Each shown image
 * is then identified by its bitmap width, so the width that width() reads back tells which file a
 * screen is displaying. Helpers add pictures as the gallery or camera chooser would, or upload
 * them directly through NetworkCore.
 */
package io.cloud.treatme.ui.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.GridView;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import com.alibaba.fastjson.JSONObject;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import io.cloud.treatme.AppTest;
import io.cloud.treatme.R;
import io.cloud.treatme.bean.UserPicUrlsBean;
import io.cloud.treatme.prop.NetworkProperties;
import io.cloud.treatme.ui.BaseActivity;
import io.cloud.treatme.ui.ticket.UserDetailActivity;
import io.cloud.treatme.ui.user.fans.MyTyrantActivity;
import io.cloud.treatme.ui.user.photo.LookPhotoActivity;
import io.cloud.treatme.utils.NetworkCore;

import io.cloud.treatme.ui.user.photo.AddPhotoActivity;
import io.cloud.treatme.ui.user.photo.PhotoActivity;

public class AlbumTest extends AppTest {

	@Test
	public void photosWithACaptionAreUploadedToMyAlbum() throws IOException {
		logInAsNewUser();
		// The controller is kept so the album can be paused while the upload screen is in front
		// and resumed afterwards, which makes it reload.
		ActivityController<PhotoActivity> album = Robolectric.buildActivity(PhotoActivity.class).setup();
		album.get().findViewById(R.id.uploadPhoto).performClick();
		album.pause();
		AddPhotoActivity add = next(AddPhotoActivity.class);
		// Two pictures of different widths, 40 and 50, let the album check below tell them apart
		// and confirm both arrived.
		fromGallery(add, 40);
		// Advances the main looper clock between the two picks rather than just draining it.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		fromCamera(add, 50);
		shadowOf(Looper.getMainLooper()).idle();
		((GridView) add.findViewById(R.id.add_photo_linear)).getChildAt(0).performClick(); // one viewed full screen
		// Clicking the full-screen image closes the viewer, which returns to the upload screen.
		next(LookPhotoActivity.class).findViewById(R.id.look_img_iv).performClick();
		((EditText) add.findViewById(R.id.add_photo_content_et)).setText("今天的晚餐！");
		// The counter shows the characters left: the six-character caption leaves 58, and the
		// 70-character caption in another test leaves 0, so the asserted values imply a
		// 64-character budget.
		assertEquals("58", text(add, R.id.add_photo_remain_txt_tv));
		click(add.getWindow().getDecorView(), "发布");
		assertEquals("图册上传成功！", message());
		// Confirming the success dialog is what finishes the upload screen.
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_message_confirm_tv).performClick();
		assertTrue(add.isFinishing());

		album.resume();
		Gallery gallery = album.get().findViewById(R.id.photo_scan_gallery);
		// Summing the two widths (40 + 50 = 90) checks that both uploaded pictures are shown,
		// whatever order the gallery puts them in.
		waitFor("album", () -> gallery.getChildCount() == 2 && width(gallery.getChildAt(0)) + width(gallery.getChildAt(1)) == 90);
		assertEquals("今天的晚餐！", text(album.get(), R.id.photo_scan_content_tv));
	}

	@Test
	public void albumPagesOnAndShowsAPhotoFullScreen() throws IOException {
		logInAsNewUser();
		// Ten photos in all, one older upload and nine newer, are enough to need a second page.
		upload(1, "最早的一张");
		upload(9, "最近的");
		PhotoActivity album = Robolectric.buildActivity(PhotoActivity.class).setup().get();
		Gallery gallery = album.findViewById(R.id.photo_scan_gallery);
		// The first page holds nine photos, newest first, so the newest caption shows.
		waitFor("first page", () -> gallery.getCount() == 9);
		assertEquals("最近的", text(album, R.id.photo_scan_content_tv));
		// Selecting near the end of the first page (position 7 of 9) loads the next page, which
		// brings the count to 10.
		gallery.setSelection(7);
		waitFor("next page", () -> gallery.getCount() == 10);
		gallery.setSelection(9);
		waitFor("oldest photo", () -> text(album, R.id.photo_scan_content_tv).equals("最早的一张"));
		// The test waits for the big image to get its click listener, because clicking before then
		// would not open the viewer.
		waitFor("big image", () -> album.findViewById(R.id.photo_scan_img_iv).hasOnClickListeners());
		album.findViewById(R.id.photo_scan_img_iv).performClick();
		LookPhotoActivity look = next(LookPhotoActivity.class);
		assertEquals("最早的一张", text(look, R.id.look_img_title_tv));
		// Every picture that upload() sends is 20 pixels wide.
		assertEquals(20, width(look.findViewById(R.id.look_img_iv)));
	}

	@Test
	public void returningFromAnUploadAfterPagingOnShowsTheFirstPageAgain() throws IOException {
		logInAsNewUser();
		// Ten photos make a second page, so paging on changes the gallery's count.
		upload(10, "旧的");
		ActivityController<PhotoActivity> album = Robolectric.buildActivity(PhotoActivity.class).setup();
		Gallery gallery = album.get().findViewById(R.id.photo_scan_gallery);
		waitFor("first page", () -> gallery.getCount() == 9);
		gallery.setSelection(7);
		waitFor("next page", () -> gallery.getCount() == 10);
		album.get().findViewById(R.id.uploadPhoto).performClick();
		album.pause();
		upload(1, "新的");
		album.resume();
		// After the upload screen returns, the album drops the paged-in items and reloads page one
		// (9 items), with the newest upload first.
		waitFor("the first page again", () -> gallery.getCount() == 9);
		assertEquals("新的", ((UserPicUrlsBean) gallery.getItemAtPosition(0)).remark);
	}

	@Test
	public void anotherUsersProfileShowsTheirDetailsAndAlbum() throws Exception {
		logInAsNewUser();
		long other = BaseActivity.userInfo.id;
		// GregorianCalendar months are zero-based, so month 4 is May and the profile shows
		// "05月20日". The numeric ids are shown by the detail screen as the names asserted below.
		ask("user/perfectPersonalInfo", "id", "" + other, "nickname", "小红", "gender", "Female", "birthday",
				"" + new GregorianCalendar(1990, 4, 20).getTimeInMillis(), "userSignature", "爱吃", "detailAddress", "深圳",
				"company", "某公司", "industryId", "4", "occupationId", "7", "qualificationId", "5", "interestIds", "3,20");
		upload(3, "海边");
		@SuppressWarnings("unchecked") // an oldest, fourth photo whose file is gone: it must not be shown
		List<JSONObject> photos = (List<JSONObject>) serverStore("photos");
		photos.add(new JSONObject().fluentPut("id", 0).fluentPut("userId", other).fluentPut("type", "SelfAlbum")
				.fluentPut("picUrl", "/treatwofile/uploadfile/gone.png"));
		// The first user's id is kept in other; freshProcess() and the second login give a
		// different viewer.
		freshProcess(); // another phone
		logInAsNewUser();
		ask("userRelation/addFollow", "activeUserId", "" + BaseActivity.userInfo.id, "passiveUserId", "" + other);
		MyTyrantActivity follows = Robolectric.buildActivity(MyTyrantActivity.class, new Intent().putExtra("is_fans", false)).setup().get();
		waitFor("my follows", () -> follows.findViewById(R.id.local_tyrant_item_name_tv) != null);
		click(follows.getWindow().getDecorView(), "小红");
		UserDetailActivity detail = next(UserDetailActivity.class);
		waitFor("profile", () -> text(detail, R.id.person_language).equals("爱吃"));
		assertEquals("小红", text(detail, R.id.user_name));
		assertEquals("05月20日", text(detail, R.id.birthday_time));
		assertEquals("深圳", text(detail, R.id.area_show));
		assertEquals("某公司", text(detail, R.id.company_show));
		assertEquals("本科", text(detail, R.id.education_show));
		assertEquals("教育/培训", text(detail, R.id.vocation_show));
		assertEquals("设计师", text(detail, R.id.career_show));
		assertEquals("电影;时尚", text(detail, R.id.interest_hob));
		// Only three thumbnails exist, and the three real 20-pixel photos fill them while the
		// broken fourth one does not. The loop variable is effectively final, so the lambda can
		// capture it.
		for (int pic : new int[] {R.id.user_image_one, R.id.user_image_two, R.id.user_image_three}) {
			waitFor("the newest three photos", () -> width(detail.findViewById(pic)) == 20);
		}
		detail.findViewById(R.id.imageLinear).performClick();
		PhotoActivity album = next(PhotoActivity.class);
		// The upload button is hidden when the album belongs to someone else.
		assertEquals(View.GONE, album.findViewById(R.id.uploadPhoto).getVisibility());
		waitFor("their album", () -> text(album, R.id.photo_scan_content_tv).equals("海边"));
	}

	@Test
	public void captionAndPictureRulesAreKept() throws IOException {
		logInAsNewUser();
		AddPhotoActivity add = Robolectric.buildActivity(AddPhotoActivity.class).setup().get();
		EditText caption = add.findViewById(R.id.add_photo_content_et);
		caption.setText("晚餐 <b>好吃</b>");
		click(add.getWindow().getDecorView(), "发布");
		assertEquals("输入内容含有非法字符！", ShadowToast.getTextOfLatestToast());
		caption.setText(new String(new char[70]).replace('\0', '饭'));
		assertEquals("0", text(add, R.id.add_photo_remain_txt_tv));
		click(add.getWindow().getDecorView(), "发布");
		assertEquals("图片不能为空！", ShadowToast.getTextOfLatestToast());
		for (int i = 1; i <= 9; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
			fromGallery(add, 10 + i);
		}
		click(add.getWindow().getDecorView(), "添加图片");
		assertEquals("最多只能传9张图片！", ShadowToast.getTextOfLatestToast());
		assertEquals(9, ((GridView) add.findViewById(R.id.add_photo_linear)).getCount());
	}

	@Test
	public void aFailedUploadShowsTheServersMessageAndStays() throws IOException {
		logInAsNewUser();
		AddPhotoActivity add = Robolectric.buildActivity(AddPhotoActivity.class).setup().get();
		File kept = fromGallery(add, 40);
		assertTrue(kept.delete()); // the picture is gone from storage before it is sent
		click(add.getWindow().getDecorView(), "发布");
		assertEquals("没有上传的文件", message());
		assertFalse(add.isFinishing());
		// The server's picture list for this user is still empty, so nothing was stored by the
		// failed send.
		assertTrue(ask("userPicUrl/findUserPic", "userId", "" + BaseActivity.userInfo.id, "pageSize", "9", "pageNum", "1")
				.contains("\"UserPicUrls\":[]"));
	}

	/** The text of the message dialog the app shows once the server replied. */
	private static String message() {
		// The wait is needed because the dialog only appears after the asynchronous server reply
		// arrives.
		waitFor("message", () -> ShadowDialog.getLatestDialog().findViewById(R.id.dialog_message_message_tv) != null);
		return text(ShadowDialog.getLatestDialog(), R.id.dialog_message_message_tv);
	}

	/** Picks a picture in the gallery; returns the app's own copy of it. */
	private static File fromGallery(Activity screen, int size) throws IOException {
		// Item 1 of the chooser is the gallery and item 0 is the camera, as fromCamera uses.
		click(screen.getWindow().getDecorView(), "添加图片");
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		Intent pick = shadowOf(screen).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		// The file name carries the size, so repeated picks of different sizes don't overwrite
		// each other's source file.
		File picked = new File(Environment.getExternalStorageDirectory(), "DCIM/p" + size + ".png");
		png(picked, size);
		shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
		// The pick intent's output extra names the file the app copies the picked picture into,
		// and callers use that copy, for example to delete it.
		return new File(((Uri) pick.getParcelableExtra("output")).getPath());
	}

	private static void fromCamera(Activity screen, int size) throws IOException {
		Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
		click(screen.getWindow().getDecorView(), "添加图片");
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Intent camera = shadowOf(screen).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// The app chose the camera's output path, so the picture is written exactly where it
		// expects it.
		png(new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()), size);
		// A camera that writes to EXTRA_OUTPUT returns no data intent, so null is passed.
		shadowOf(screen).receiveResult(camera, Activity.RESULT_OK, null);
	}

	/** The media scan Android runs on a camera's file:// output (Robolectric has no media provider). */
	public static class MediaScanner extends ContentProvider {
		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
			return out;
		}

		@Override
		public boolean onCreate() {
			// Returning true tells the framework the provider loaded successfully.
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			return null;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/** Album photos of the logged-in user, uploaded through the app's own client. */
	private static void upload(int count, String caption) throws IOException {
		// Files are named u0 to u(count-1), so each call overwrites the previous call's files.
		// That is harmless because each upload finishes before the next call starts.
		ArrayList<String> files = new ArrayList<>();
		for (int i = 0; i < count; i++) {
			File file = new File(Environment.getExternalStorageDirectory(), "DCIM/u" + i + ".png");
			png(file, 20);
			files.add(file.getPath());
		}
		CopyOnWriteArrayList<NameValuePair> params = new CopyOnWriteArrayList<>();
		params.add(new BasicNameValuePair("id", "" + BaseActivity.userInfo.id));
		params.add(new BasicNameValuePair("photoAlbumType", "SelfAlbum"));
		params.add(new BasicNameValuePair("content", caption));
		// The callback stores its result in this one-element array because the anonymous class can
		// only capture effectively final locals. It holds the response body on success and the
		// error message on failure.
		String[] reply = new String[1];
		NetworkCore.uploadFileArray(files, NetworkProperties.UPLOAD_IMG_URI, params, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> response) {
				reply[0] = response.result;
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				reply[0] = msg;
			}
		});
		waitFor("upload", () -> reply[0] != null);
		// The reply text is used as the assertion message, so a failed upload reports what the
		// server said.
		assertTrue(reply[0], reply[0].contains("success"));
	}

	private static int width(View view) {
		Drawable drawable = ((ImageView) view).getDrawable();
		// Returns -1 when the view holds no bitmap, for example before loading or with no
		// drawable, so width comparisons fail instead of throwing.
		return drawable instanceof BitmapDrawable ? ((BitmapDrawable) drawable).getBitmap().getWidth() : -1;
	}

	private static void png(File to, int size) throws IOException {
		to.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(to)) {
			// A blank square of size by size pixels, whose width is the only thing the tests read
			// back.
			Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	private static void click(View root, String text) {
		// Draining the looper first lets pending dialogs and list rows be laid out before
		// searching for them.
		shadowOf(Looper.getMainLooper()).idle();
		ArrayList<View> found = new ArrayList<>();
		// The search finds every view whose text contains the string, and the first match is used.
		// If nothing matches, get(0) throws IndexOutOfBoundsException.
		root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
		View view = found.get(0);
		// Text views inside rows often have no listener of their own, so the search climbs to the
		// nearest parent that handles the click.
		while (!view.hasOnClickListeners()) {
			view = (View) view.getParent();
		}
		view.performClick();
	}
}
