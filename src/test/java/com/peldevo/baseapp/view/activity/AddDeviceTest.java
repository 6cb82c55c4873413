/*
 * Drives the add-device flow for the bed sensor. The device manager's right button opens the type
 * list, a dialog confirms the type, and a hints screen leads to the search screen that lists the
 * sensor found on the network. Each screen is built from the intent the one before it started,
 * using DeviceManagerActivityTest.started. The tests check that binding renames the sensor
 * userId_MAC on the sensor and on the backend, that a sensor bound to another user is refused, and
 * that set-up stops without Wi-Fi. network() sets the connection type the app reads.
 */
package com.peldevo.baseapp.view.activity;

import static com.peldevo.baseapp.view.activity.DeviceManagerActivityTest.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.EditText;
import android.widget.ListView;


import com.jalbelio.healthapp.R;
import com.peldevo.baseapp.AppTestBase;
import com.peldevo.baseapp.model.UserModel;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

/**
 * Adding the bed sensor: type list, set-up hints, UDP search, bind. Needs the bed-sensor stand-in
 * (stubs/sensor/start-sensor.sh) at 10.77.0.2 with MAC ACCF23000001.
 */
public class AddDeviceTest extends AppTestBase {

	/**
	 * The MAC the sensor reports in the search; it is also the second part of the userId_MAC
	 * device name.
	 */
	static final String MAC = "ACCF23000001";

	/**
	 * Reads the username the sensor holds, which binding sets to the device name, through an HTTP
	 * GET on the sensor.
	 */
	static String sensorUsername() throws Exception {
		try (InputStream in = new URL("http://10.77.0.2/sys/comm").openStream()) {
			return cn.trinea.android.common.util.JSONUtils.parseKeyAndValueToMap(
					new String(in.readAllBytes(), StandardCharsets.UTF_8)).get("username");
		}
	}

	/**
	 * Robolectric then reports a connected active network of that type; only TYPE_WIFI lets set-up
	 * go on.
	 */
	private static void network(int type) {
		ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0,
				true, NetworkInfo.State.CONNECTED));
	}

	/** from the "+" of the device manager through the type list to the set-up hints */
	private static SearchDeviceTypeActivity chooseTheBcgType() throws Exception {
		DeviceManagerActivity manager = Robolectric.setupActivity(DeviceManagerActivity.class);
		manager.findViewById(R.id.right_btn).performClick();
		SearchDeviceTypeActivity types = Robolectric.buildActivity(SearchDeviceTypeActivity.class,
				started(manager, SearchDeviceTypeActivity.class)).setup().get();
		waitForText(types, "BCG睡眠监测仪");
		ListView list = types.findViewById(R.id.type_list);
		// Position 0 is the BCG row the line above waited for.
		list.performItemClick(list.getChildAt(0), 0, 0);
		clickInDialog("开始添加");
		return types;
	}

	/** the search screen, once it lists the sensor */
	private static ActivityController<SearchDeviceActivity> searchUntilFound(SearchDeviceTypeActivity types) throws Exception {
		com.peldevo.baseapp.view.murata.MainActivity hints = Robolectric.buildActivity(
				com.peldevo.baseapp.view.murata.MainActivity.class,
				started(types, com.peldevo.baseapp.view.murata.MainActivity.class)).setup().get();
		hints.findViewById(R.id.murata_next).performClick();
		ActivityController<SearchDeviceActivity> search = Robolectric.buildActivity(SearchDeviceActivity.class,
				started(hints, SearchDeviceActivity.class)).setup();
		// The search reply comes in asynchronously, so the test waits for the MAC before checking
		// the sensor's address on screen.
		waitForText(search.get(), MAC);
		assertTrue(screenText(search.get()).contains("10.77.0.2"));
		return search;
	}

	@Test
	public void bindsTheFoundSensorAndNamesItForTheUser() throws Exception {
		UserModel user = loggedInNewUser();
		network(ConnectivityManager.TYPE_WIFI);
		ActivityController<SearchDeviceActivity> search = searchUntilFound(chooseTheBcgType());
		ListView list = search.get().findViewById(R.id.list_search);
		((EditText) list.getChildAt(0).findViewById(R.id.etv_alias_name)).setText("主卧");
		list.getChildAt(0).findViewById(R.id.btn_bind_device).performClick();
		waitFor(() -> "绑定成功".equals(ShadowToast.getTextOfLatestToast()));
		// After a successful bind a dialog asks what to do next; cancelling it finishes the search
		// screen.
		clickInDialog("取消");
		assertTrue(search.get().isFinishing());
		// Destroying the screen must cancel its timer, which the ForgetPwdActivityTest helper
		// checks.
		search.pause().stop().destroy();
		ForgetPwdActivityTest.assertTimerCancelled(search.get());

		String name = user.getUserId() + "_" + MAC;
		assertEquals(name, sensorUsername());
		String devices = api("GET", "getDeviceList", "userId", user.getUserId()).get("returnObject");
		assertTrue(devices, devices.contains("\"deviceName\":\"" + name + "\"") && devices.contains("主卧"));
	}

	@Test
	public void aSensorOfAnotherUserIsNotBoundAndKeepsItsName() throws Exception {
		UserModel other = newUser(newPhone(), "secret1");
		// A direct backend call binds the MAC to another user first, so the app's bind attempt is
		// refused.
		Map<String, String> owned = api("POST", "bindDevice", "userId", other.getUserId(), "deviceMac", MAC,
				"deviceNewName", other.getUserId() + "_" + MAC);
		loggedInNewUser();
		network(ConnectivityManager.TYPE_WIFI);
		String before = sensorUsername();
		ActivityController<SearchDeviceActivity> search = searchUntilFound(chooseTheBcgType());
		ListView list = search.get().findViewById(R.id.list_search);
		list.getChildAt(0).findViewById(R.id.btn_bind_device).performClick();
		waitFor(() -> "该设备已被其他用户绑定".equals(ShadowToast.getTextOfLatestToast()));
		search.pause().stop().destroy();
		// The regex keeps the digits of deviceId from the reply JSON; the next line needs them to
		// unbind.
		String deviceId = owned.get("returnObject").replaceAll(".*\"deviceId\":\"(\\d+)\".*", "$1");
		api("POST", "deteleDevice", "userId", other.getUserId(), "deviceId", deviceId);
		// BooleanSupplier cannot throw checked exceptions, so they are wrapped. The wait ends once
		// the sensor again reports the name it had before the attempt.
		waitFor(() -> {
			try {
				return before.equals(sensorUsername());
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
	}

	@Test
	public void setUpNeedsWifi() throws Exception {
		loggedInNewUser();
		SearchDeviceTypeActivity types = chooseTheBcgType();
		assertEquals("必须在wifi网络下才能添加设备", ShadowToast.getTextOfLatestToast());
		// With no network set, only the toast shows and no next screen is started.
		assertEquals(null, shadowOf(types).getNextStartedActivity());
	}
}
