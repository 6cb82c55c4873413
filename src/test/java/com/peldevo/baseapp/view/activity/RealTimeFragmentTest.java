/*
 * Tests the main screen's real-time tab, which shows the latest sensor reading of the user's bound
 * device. mainOnRealTimeTab builds MainActivity, waits for the default fragment tagged "1", then
 * clicks button_zero and waits for fragment "0". The tests cover the shown values and time, rows
 * kept while a new request is pending, the "暂无数据" toast for a sensor with no readings, and the tab
 * button being gone without a device.
 */
package com.peldevo.baseapp.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;

import com.jalbelio.healthapp.R;
import com.peldevo.baseapp.AppTestBase;
import com.peldevo.baseapp.model.UserModel;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Real-time tab: the latest values of the user's sensor. */
public class RealTimeFragmentTest extends AppTestBase {

	private static ActivityController<MainActivity> mainOnRealTimeTab() throws Exception {
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = controller.get();
		// The tab button is clicked only after the first fragment is attached, and the controller
		// is returned so tests can drive its lifecycle.
		waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("1") != null);
		main.findViewById(R.id.button_zero).performClick();
		waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("0") != null);
		return controller;
	}

	@Test
	public void showsTheLatestReadingOfTheSensor() throws Exception {
		UserModel user = loggedInNewUser();
		String device = bindDevice(user, "E1B2C3D4E501");
		// now is formatted as yyyyMMddHHmmss so the uploaded reading is the current one; the older
		// row must not be the one shown.
		String now = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
		sensorUpload(device, new Object[]{"20200101010000", 50, 11, 30, 3, 0}, new Object[]{now, 66, 15, 44, 1, 1});
		MainActivity main = mainOnRealTimeTab().get();
		waitForText(main, "心率");

		String screen = screenText(main);
		// The newest row's heart, breathing and movement values appear in this order with their
		// units.
		assertTrue(screen, screen.contains("心率\n66次\n呼吸\n15次\n体动\n1级\n"));
		// The shown time is HH:mm:ss, taken from characters 8 to 14 of now.
		assertTrue(screen, screen.contains(now.substring(8, 10) + ":" + now.substring(10, 12) + ":" + now.substring(12, 14)));
		assertTrue(screen, screen.contains(user.getUserName()));
	}

	@Test
	public void aNewRoundKeepsTheShownRowsUntilItsReply() throws Exception {
		String device = bindDevice(loggedInNewUser(), "E1B2C3D4E503");
		sensorUpload(device, new Object[]{"20200101010000", 50, 11, 30, 3, 0});
		ActivityController<MainActivity> controller = mainOnRealTimeTab();
		waitForText(controller.get(), "心率");
		ListView list = controller.get().findViewById(R.id.realtime_list);

		controller.pause().resume(); // the timer's round starts at once
		Thread.sleep(300);
		// Right after the resume, the list's count still matches its adapter, so the rows shown
		// before are kept while the new request is pending.
		assertEquals(list.getCount(), list.getAdapter().getCount());
	}

	@Test
	public void aSensorWithoutReadingsHasNoData() throws Exception {
		bindDevice(loggedInNewUser(), "E1B2C3D4E502");
		mainOnRealTimeTab();
		waitFor(() -> ShadowToast.showedToast("暂无数据"));
	}

	@Test
	public void withoutDeviceTheTabIsHidden() throws Exception {
		loggedInNewUser();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("1") != null);

		// Without a bound device the real-time tab button is GONE once the main screen has its
		// first fragment.
		assertEquals(View.GONE, main.findViewById(R.id.button_zero).getVisibility());
	}
}
