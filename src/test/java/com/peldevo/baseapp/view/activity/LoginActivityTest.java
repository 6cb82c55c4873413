/*
 * Tests login and what follows it. A correct phone and password store the user and the MD5 of the
 * password, finish the login screen and start the main screen, whose fourth tab shows the personal
 * info. A wrong password shows the backend's message and stores no user. A third test taps a tab
 * of the main screen before the device list has been answered and checks that every bound device
 * name is still stored.
 */
package com.peldevo.baseapp.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.jalbelio.healthapp.R;
import com.peldevo.baseapp.AppTestBase;
import com.peldevo.baseapp.model.UserModel;
import com.peldevo.baseapp.utils.AppPreferences;
import com.peldevo.baseapp.utils.MD5Util;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class LoginActivityTest extends AppTestBase {

	@Test
	public void logsInAndOpensMainWithItsTabs() throws Exception {
		String phone = newPhone();
		String userId = newUser(phone, "secret1").getUserId();
		LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
		((EditText) login.findViewById(R.id.etv_phone_login)).setText(phone);
		((EditText) login.findViewById(R.id.etv_pwd_login)).setText("secret1");
		login.findViewById(R.id.btn_login).performClick();
		// The login screen finishes itself on success, so waiting for that means the backend reply
		// has been handled.
		waitFor(login::isFinishing);

		assertEquals(userId, AppPreferences.getUser().getUserId());
		// The password is stored as its MD5 hash, keyed by user id.
		assertEquals(MD5Util.MD5("secret1"), AppPreferences.getPwd(userId));
		Intent next = shadowOf(login).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
		// Fragment tag "1" marks the first tab as loaded before the fourth is tapped.
		waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("1") != null);
		main.findViewById(R.id.button_four).performClick();
		waitForText(main, "个人信息");
	}

	@Test
	public void mainIgnoresATabBeforeItsDevicesAndStoresEveryDeviceName() throws Exception {
		UserModel user = loggedInNewUser();
		String first = bindDevice(user, "AC0000000001"), second = bindDevice(user, "AC0000000002");
		MainActivity main;
		synchronized (server) { // the backend answers the device list only after the tap
			main = Robolectric.buildActivity(MainActivity.class).setup().get();
			main.findViewById(R.id.button_four).performClick();
		}
		waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("1") != null);
		String names = AppPreferences.getDeviceName(user.getUserId());
		// The stored names hold each device id followed by a comma.
		assertTrue(names, names.contains(first + ",") && names.contains(second + ","));
	}

	@Test
	public void wrongPasswordShowsTheServersMessage() throws Exception {
		String phone = newPhone();
		newUser(phone, "secret1");
		LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
		((EditText) login.findViewById(R.id.etv_phone_login)).setText(phone);
		((EditText) login.findViewById(R.id.etv_pwd_login)).setText("wrong11");
		login.findViewById(R.id.btn_login).performClick();
		waitFor(() -> ShadowToast.getLatestToast() != null);

		assertEquals("密码错误", ShadowToast.getTextOfLatestToast());
		// A failed login leaves no user stored.
		assertNull(AppPreferences.getUser());
	}
}
