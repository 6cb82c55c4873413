/*
 * Tests the personal info screen: editing name, sex and area, the empty-name guard, uploading an
 * avatar through pick and crop, and logging out. openFromMyTab reaches the screen through the main
 * screen's fourth tab and keeps the main activity in the field main, which the logout test checks
 * afterwards. The area test needs the area tables imported into the app database first, and it
 * picks values on the wheels of AreaSelectActivity with synthetic touches. commitAndToast presses
 * save and returns the first toast that follows. Saved values are read back from AppPreferences
 * and from the backend.
 */
package com.peldevo.baseapp.view.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalbelio.healthapp.R;
import com.peldevo.baseapp.AppTestBase;
import com.peldevo.baseapp.model.UserModel;
import com.peldevo.baseapp.utils.AppPreferences;
import com.peldevo.baseapp.utils.MD5Util;
import com.peldevo.baseapp.utils.PaserJson;
import com.telrivia.city.AreaSelectActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class ModifyInfoActivityTest extends AppTestBase {

	/**
	 * Set by openFromMyTab, so only tests that call it can use it.
	 */
	private MainActivity main;

	/** opens 个人信息 from the fourth tab of the main screen, as the user does */
	private ModifyInfoActivity openFromMyTab() throws Exception {
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("1") != null);
		main.findViewById(R.id.button_four).performClick();
		waitForText(main, "个人信息");
		main.findViewById(R.id.layout_my_info).performClick();
		// The personal info row starts the screen, and its intent is built into a real activity.
		Intent next = shadowOf(main).getNextStartedActivity();
		return Robolectric.buildActivity(ModifyInfoActivity.class, next).setup().get();
	}

	/** waits until the background import of the area tables from the assets has finished */
	private static void waitForAreaImport() throws Exception {
		// The area tables live in the app database "air2-db" and are imported from the assets in
		// the background.
		SQLiteDatabase db = app().openOrCreateDatabase("air2-db", 0, null);
		waitFor(() -> {
			try (Cursor c = db.rawQuery("SELECT COUNT(*) FROM COUNTY", null)) {
				// The import counts as done once COUNTY holds the 27 rows the test expects.
				// try-with-resources closes the cursor on every poll.
				return c.moveToFirst() && c.getInt(0) == 27;
			}
		});
	}

	private static Context app() {
		return RuntimeEnvironment.getApplication();
	}

	/** taps a wheel the given number of rows below its middle row */
	private static void tapWheel(View wheel, int rows) {
		// Each row is taken as a fifth of the wheel's height. For example, a 500 px wheel with
		// rows 1 gives y = 250 + 100 = 350, one row below the middle.
		float y = wheel.getHeight() / 2f + rows * wheel.getHeight() / 5f;
		long t = SystemClock.uptimeMillis();
		// A down and an up at the same point and time make a tap rather than a fling.
		wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, y, 0));
		wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, y, 0));
	}

	private static String commitAndToast(ModifyInfoActivity info) throws Exception {
		// Clearing toasts first makes sure the toast that is read was shown by this save.
		ShadowToast.reset();
		info.findViewById(R.id.right_btn).performClick();
		waitFor(() -> ShadowToast.getLatestToast() != null);
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void editsNameSexAndAreaPickedOnTheWheels() throws Exception {
		UserModel user = loggedInNewUser();
		// The area wheels read the imported tables, so the import must finish before the screen
		// opens.
		waitForAreaImport();
		ModifyInfoActivity info = openFromMyTab();
		assertEquals(user.getTelephone(), ((TextView) info.findViewById(R.id.phone)).getText().toString());
		// A new user shows "男" before any edit.
		assertEquals("男", ((TextView) info.findViewById(R.id.my_sex)).getText().toString());

		((EditText) info.findViewById(R.id.name)).setText("张三");
		info.findViewById(R.id.my_sex).performClick();
		// The sex choice appears in a dialog; waiting for its text makes sure the dialog is open
		// before clicking.
		waitForText(info, "女");
		clickText(info.getWindow().getDecorView(), "女");
		assertEquals("女", ((TextView) info.findViewById(R.id.my_sex)).getText().toString());

		info.findViewById(R.id.my_area).performClick();
		// The area picker is started for a result, so the test takes its intent and builds the
		// picker by hand.
		Intent areaIntent = shadowOf(info).getNextStartedActivityForResult().intent;
		AreaSelectActivity area = Robolectric.buildActivity(AreaSelectActivity.class, areaIntent).setup().get();
		View province = area.findViewById(R.id.province);
		// Touches need a laid-out wheel, so the test waits until the wheel has a height.
		waitFor(() -> province.getHeight() > 0);
		tapWheel(province, 1); // 北京市 -> 上海市, whose city and counties follow
		tapWheel(area.findViewById(R.id.couny), 2); // 黄浦区 -> 浦东新区
		area.findViewById(R.id.btnSubmit).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(area).getResultCode());
		// The result goes back to the info screen under the intent that started the picker.
		shadowOf(info).receiveResult(areaIntent, Activity.RESULT_OK, shadowOf(area).getResultIntent());
		// The freshly picked area joins its names with two spaces. The screen opened again below
		// joins them with one space and ends with a trailing space.
		assertEquals("上海市  上海市  浦东新区", ((TextView) info.findViewById(R.id.city)).getText().toString());

		assertEquals("修改成功", commitAndToast(info));
		UserModel saved = AppPreferences.getUser();
		assertEquals("张三", saved.getUserName());
		// The choice "女" is saved as sex "0".
		assertEquals("0", saved.getSex());
		assertEquals("310115", saved.getCountyId());
		// the screen opened again shows the stored user, the area looked up in the area tables
		ModifyInfoActivity again = Robolectric.buildActivity(ModifyInfoActivity.class).setup().get();
		assertEquals("张三", ((EditText) again.findViewById(R.id.name)).getText().toString());
		assertEquals("女", ((TextView) again.findViewById(R.id.my_sex)).getText().toString());
		assertEquals("上海市 上海市 浦东新区 ", ((TextView) again.findViewById(R.id.city)).getText().toString());
	}

	@Test
	public void nameMustNotBeEmpty() throws Exception {
		loggedInNewUser();
		ModifyInfoActivity info = Robolectric.buildActivity(ModifyInfoActivity.class).setup().get();
		((EditText) info.findViewById(R.id.name)).setText("  ");
		assertEquals("用户名不能为空", commitAndToast(info));
	}

	@Test
	public void uploadsTheCroppedAvatarAndShowsItFromTheBackend() throws Exception {
		UserModel user = loggedInNewUser();
		Intent cropAction = new Intent("com.android.camera.action.CROP").setType("image/*");
		ResolveInfo crop = new ResolveInfo();
		crop.activityInfo = new ActivityInfo();
		crop.activityInfo.packageName = "com.example.gallery";
		crop.activityInfo.name = "com.example.gallery.CropActivity";
		// Registering an activity for the crop action lets the app find one, so it goes on to
		// start the crop step.
		shadowOf(app().getPackageManager()).addResolveInfoForIntent(cropAction, crop);

		ModifyInfoActivity info = Robolectric.buildActivity(ModifyInfoActivity.class).setup().get();
		// a new name saved first in the same visit stays after the avatar upload
		((EditText) info.findViewById(R.id.name)).setText("王五");
		assertEquals("修改成功", commitAndToast(info));
		info.findViewById(R.id.header_img).performClick();
		waitForText(info, "系统相册");
		clickText(info.getWindow().getDecorView(), "系统相册");
		Intent pick = shadowOf(info).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		Bitmap photo = Bitmap.createBitmap(120, 90, Bitmap.Config.ARGB_8888);
		File photoFile = new File(app().getCacheDir(), "photo.jpg");
		try (FileOutputStream out = new FileOutputStream(photoFile)) {
			// The picked photo is written as a real JPEG in the cache dir, so the app can read it
			// through a file URI.
			photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		Uri picked = Uri.fromFile(photoFile);
		shadowOf(info).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));

		Intent cropIntent = shadowOf(info).getNextStartedActivityForResult().intent;
		// The crop request must carry the picked photo's URI.
		assertEquals(picked, cropIntent.getData());
		Bitmap cropped = Bitmap.createBitmap(60, 60, Bitmap.Config.ARGB_8888);
		cropped.eraseColor(Color.RED);
		// The crop result returns the cropped bitmap in the "data" extra.
		shadowOf(info).receiveResult(cropIntent, Activity.RESULT_OK, new Intent().putExtra("data", cropped));
		waitFor(() -> "头像修改成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("王五", AppPreferences.getUser().getUserName());

		String avatar = AppPreferences.getUser().getAvatar();
		Map<String, String> login = api("POST", "loginByPhone", "telephone", user.getTelephone(),
				"password", MD5Util.MD5("secret1"));
		// A fresh login against the backend must return the same avatar value the app stored.
		assertEquals(avatar, new PaserJson<UserModel>().getBean(login.get("returnObject"), UserModel.class).getAvatar());
		// the header shows the picture ImageLoader fetched from the backend: the bytes the app saved and sent
		ImageView header = info.findViewById(R.id.header_img);
		waitFor(() -> header.getDrawable() instanceof BitmapDrawable);
		String url = (String) header.getTag();
		// The header's tag holds the loaded URL, whose query ends with the user id and the avatar.
		assertTrue(url.endsWith("?userId=" + user.getUserId() + "&avatar=" + avatar));
		// Exactly one file is saved under files/img. Its bytes must match the cached download,
		// which is named by the MD5 of the URL.
		File[] saved = new File(app().getFilesDir(), "img").listFiles();
		assertEquals(1, saved.length);
		assertArrayEquals(Files.readAllBytes(saved[0].toPath()),
				Files.readAllBytes(new File(new File(app().getCacheDir(), "img"), MD5Util.MD5(url)).toPath()));
	}

	@Test
	public void logsOutToTheLoginScreenAndForgetsTheUser() throws Exception {
		loggedInNewUser();
		ModifyInfoActivity info = openFromMyTab();
		info.findViewById(R.id.btn_loginout).performClick();
		View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
		assertTrue(screenText(dialog).contains("是否确定退出登录?"));
		clickText(dialog, "确定");

		assertTrue(info.isFinishing());
		// Logging out finishes both the info screen and the main screen kept from openFromMyTab,
		// and it clears the stored user.
		assertTrue(main.isFinishing());
		assertNull(AppPreferences.getUser());
		Intent next = shadowOf(info).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
		assertTrue(screenText(login).contains("登录"));
		// With no stored user, the login screen starts nothing on its own.
		assertNull(shadowOf(login).getNextStartedActivity());
	}
}
