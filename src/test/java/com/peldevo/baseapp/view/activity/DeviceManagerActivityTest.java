/*
 * Covers the device screens. bind registers a device for a user through the backend under the name
 * userId_mac, the manager lists it, a row click opens DeviceDetailActivity for renaming, and the
 * row's swipe menu deletes. started picks the intent of a given class out of those a screen
 * started, and the calibration tests use it too. Deletes are confirmed against the backend's
 * device list, not just the screen.
 */
package com.peldevo.baseapp.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;

import com.example.swipemenulistview.SwipeMenuListView;
import com.jalbelio.healthapp.R;
import com.peldevo.baseapp.AppTestBase;
import com.peldevo.baseapp.model.DeviceModel;
import com.peldevo.baseapp.model.UserModel;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Device management: list, rename and delete the own devices. */
public class DeviceManagerActivityTest extends AppTestBase {

	/**
	 * The tests build each MAC from the user id, so users do not collide. deviceNewName,
	 * userId_mac, is the name the detail and calibration screens later show or pass on.
	 */
	private static void bind(UserModel user, String mac, String alias) throws Exception {
		api("POST", "bindDevice", "userId", user.getUserId(), "deviceMac", mac, "deviceAlias", alias,
				"deviceNewName", user.getUserId() + "_" + mac);
	}

	/** the next activity the screen started, which must be of this class */
	static Intent started(Activity from, Class<?> cls) {
		// Intents of other classes are drained and dropped along the way, so a later call cannot
		// see them. Running out of intents gives null, which fails the assertion.
		Intent next = shadowOf(from).getNextStartedActivity();
		while (next != null && !next.getComponent().getClassName().equals(cls.getName())) {
			next = shadowOf(from).getNextStartedActivity();
		}
		assertTrue("no " + cls.getSimpleName() + " started", next != null);
		return next;
	}

	@Test
	public void opensFromTheSleepTabThenListsRenamesAndDeletesADevice() throws Exception {
		UserModel user = loggedInNewUser();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// bind_now can be missing or hidden until the sleep page has loaded, so both are checked.
		waitFor(() -> main.findViewById(R.id.bind_now) != null && main.findViewById(R.id.bind_now).isShown());
		main.findViewById(R.id.bind_now).performClick();
		Intent open = started(main, DeviceManagerActivity.class);

		// The device is bound after the manager's intent is taken but before the manager is built,
		// so its first list load includes it.
		String mac = "DD" + user.getUserId() + "01";
		bind(user, mac, "卧室");
		ActivityController<DeviceManagerActivity> controller = Robolectric.buildActivity(DeviceManagerActivity.class, open)
				.setup();
		DeviceManagerActivity manager = controller.get();
		waitForText(manager, "卧室");
		assertTrue(screenText(manager).contains("心率 呼吸 HRV "));

		SwipeMenuListView list = manager.findViewById(R.id.swipemenulistview);
		// A click on row 0 opens the detail screen with the DeviceModel as a serializable extra,
		// and its device name is the one given at bind.
		list.performItemClick(list.getChildAt(0), 0, 0);
		Intent detailIntent = started(manager, DeviceDetailActivity.class);
		assertEquals(user.getUserId() + "_" + mac, ((DeviceModel) detailIntent.getSerializableExtra("deviceModel")).getDeviceName());
		DeviceDetailActivity detail = Robolectric.buildActivity(DeviceDetailActivity.class, detailIntent).setup().get();
		assertTrue(screenText(detail).contains("BCG睡眠监测仪"));
		((EditText) detail.findViewById(R.id.etv_alias_name)).setText("客厅");
		detail.findViewById(R.id.btn_detail_ok).performClick();
		// The detail screen finishes after a successful rename and reports it in a toast.
		waitFor(detail::isFinishing);
		assertEquals("修改成功", ShadowToast.getTextOfLatestToast());

		// Pauses and resumes the manager before waiting for the new alias in the list.
		controller.pause().resume();
		waitForText(manager, "客厅");
		FamilyFragmentTest.swipeLeft(list, list.getChildAt(0));
		// The swipe menu is the row's second child; the wait makes sure it exists and holds its
		// buttons before its first button, delete, is clicked.
		waitFor(() -> list.getChildCount() > 0 && ((ViewGroup) list.getChildAt(0)).getChildCount() > 1
				&& ((ViewGroup) ((ViewGroup) list.getChildAt(0)).getChildAt(1)).getChildCount() > 0);
		((ViewGroup) ((ViewGroup) list.getChildAt(0)).getChildAt(1)).getChildAt(0).performClick();
		waitFor(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast()));
		waitFor(() -> !screenText(manager).contains("客厅"));
		// An empty device list from the backend confirms the delete reached it.
		assertEquals("[]", api("GET", "getDeviceList", "userId", user.getUserId()).get("returnObject"));
	}

	@Test
	public void twoDeletesBeforeTheirRepliesRemoveBothRows() throws Exception {
		UserModel user = loggedInNewUser();
		bind(user, "DD" + user.getUserId() + "03", "卧室");
		bind(user, "DD" + user.getUserId() + "04", "客厅");
		DeviceManagerActivity manager = Robolectric.setupActivity(DeviceManagerActivity.class);
		waitFor(() -> screenText(manager).contains("卧室") && screenText(manager).contains("客厅"));
		// Both deletes are requested back to back, by index into the list as it stands, before
		// either reply arrives.
		manager.deleteDevice(0);
		manager.deleteDevice(1);
		waitFor(() -> !screenText(manager).contains("卧室") && !screenText(manager).contains("客厅"));
		assertEquals("[]", api("GET", "getDeviceList", "userId", user.getUserId()).get("returnObject"));
	}

	@Test
	public void renameNeedsAnAliasAndCalibrationGetsTheDeviceName() throws Exception {
		UserModel user = loggedInNewUser();
		String mac = "DD" + user.getUserId() + "02";
		bind(user, mac, "卧室");
		DeviceManagerActivity manager = Robolectric.setupActivity(DeviceManagerActivity.class);
		waitForText(manager, "卧室");
		SwipeMenuListView list = manager.findViewById(R.id.swipemenulistview);
		list.performItemClick(list.getChildAt(0), 0, 0);
		DeviceDetailActivity detail = Robolectric.buildActivity(DeviceDetailActivity.class,
				started(manager, DeviceDetailActivity.class)).setup().get();

		// An empty alias is refused with a toast, and the detail screen stays open.
		detail.findViewById(R.id.btn_detail_ok).performClick();
		assertEquals("请填写设备别名", ShadowToast.getTextOfLatestToast());
		assertFalse(detail.isFinishing());

		detail.findViewById(R.id.right_btn).performClick();
		// right_btn opens the calibration search with the device name userId_mac as its "mac"
		// extra.
		assertEquals(user.getUserId() + "_" + mac, started(detail, SearchCalibrationActivity.class).getStringExtra("mac"));
	}
}
