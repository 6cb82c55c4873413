/*
 * Drives the device screens of a logged-in user with a bound device under Robolectric: the device
 * list opened from the main screen, the device's history charts in HealthDataActivity, and its
 * live charts in RealTimeHealthActivity. Each step clicks a view, takes the started intent from
 * the shadow activity and builds the next activity from it, so extras pass along as in the app.
 * chart and values read a titled LineChart's data sets so uploaded readings can be compared point
 * by point. waitWhileTimePasses advances the main looper's clock, which the live screen needs for
 * its delayed requests.
 */
package com.peldevo.baseapp.view.activity;

import static com.peldevo.baseapp.view.activity.DailySleepFragmentTest.daysAgo;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.Entry;
import com.jalbelio.healthapp.R;
import com.peldevo.baseapp.AppTestBase;
import com.peldevo.baseapp.model.UserModel;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** My devices (from 我的 → 我的设备) → the device's history charts → its live charts. */
public class MyDeviceActivityTest extends AppTestBase {

	/** the device list, opened from the 我的 tab of the logged-in user's main screen */
	private static MyDeviceActivity openMyDevices() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The tab button is clicked only once the fragment tagged "1" is attached, so the click
		// acts on a fully set-up main screen.
		waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("1") != null);
		main.findViewById(R.id.button_four).performClick();
		waitForText(main, "我的设备");
		main.findViewById(R.id.layout_my_device).performClick();
		// Robolectric does not start the activity itself; the intent is checked and then handed to
		// buildActivity so the device screen sees the same extras.
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(MyDeviceActivity.class.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(MyDeviceActivity.class, next).setup().get();
	}

	/** the chart under the given title on a chart screen */
	private static LineChart chart(Activity activity, String title) {
		// Each child of chart_health is read as a box holding the title TextView at index 0 and
		// the LineChart at index 1; the first box with a matching title is used.
		ViewGroup charts = (ViewGroup) activity.findViewById(R.id.chart_health);
		for (int i = 0; i < charts.getChildCount(); i++) {
			ViewGroup box = (ViewGroup) charts.getChildAt(i);
			if (((TextView) box.getChildAt(0)).getText().toString().equals(title)) {
				return (LineChart) box.getChildAt(1);
			}
		}
		throw new AssertionError("no chart " + title);
	}

	/**
	 * Returns the y values of data set number set, in x order; the heart chart is read as sets 0,
	 * 1 and 2.
	 */
	private static List<Float> values(LineChart chart, int set) {
		List<Float> out = new ArrayList<>();
		for (Entry e : chart.getData().getDataSets().get(set).getYVals()) {
			out.add(e.getVal());
		}
		return out;
	}

	/** like waitFor, but lets the main looper's clock run so delayed messages are handled */
	private static void waitWhileTimePasses(BooleanSupplier condition) throws InterruptedException {
		// The deadline is 20 seconds of wall time; each pass moves the looper clock 250 ms so
		// delayed messages fall due, and the short sleep lets replies from other threads arrive.
		long end = System.currentTimeMillis() + 20000;
		while (!condition.getAsBoolean()) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
			assertTrue("timed out waiting", System.currentTimeMillis() < end);
			Thread.sleep(20);
		}
	}

	@Test
	public void devicesHistoryAndLiveCharts() throws Exception {
		UserModel user = loggedInNewUser();
		String device = bindDevice(user, "F1B2C3D4E501");
		String today = daysAgo(0);
		// Each row is a time stamp followed by five numbers; the asserts below read the second as
		// the heart value and the third as the breathing value. Two rows fall in today's hour 01,
		// one two days back.
		sensorUpload(device, new Object[]{daysAgo(2) + "020000", 80, 20, 45, 2, 0},
				new Object[]{today + "010000", 60, 14, 40, 2, 0}, new Object[]{today + "010500", 70, 16, 42, 3, 0});
		MyDeviceActivity devices = openMyDevices();
		ListView list = (ListView) devices.findViewById(R.id.lv_device);
		// The list fills asynchronously, so the click waits until the adapter holds the one bound
		// device.
		waitFor(() -> list.getAdapter().getCount() == 1);
		waitForText(devices, "F1B2C3D4E501");

		// performItemClick needs a row view, so the adapter builds one for position 0.
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		Intent next = shadowOf(devices).getNextStartedActivity();
		assertEquals(HealthDataActivity.class.getName(), next.getComponent().getClassName());
		HealthDataActivity history = Robolectric.buildActivity(HealthDataActivity.class, next).setup().get();
		waitFor(() -> chart(history, "心率").getData() != null && chart(history, "呼吸").getData() != null);
		assertFalse(screenText(history).contains("HRV"));
		LineChart heart = chart(history, "心率");
		// The day chart has one label per hour, 24 in all, and the label index is the hour, so the
		// 01:00 and 01:05 readings land at index 1.
		assertEquals(24, heart.getData().getXVals().size());
		assertEquals("01", heart.getData().getXVals().get(1));
		assertEquals("13", heart.getData().getXVals().get(13));
		// For hour 01 with readings 60 and 70, sets 0, 1 and 2 hold 60, 65 and 70; hour 02 has no
		// reading, so set 2 is 0 there.
		assertEquals(60f, values(heart, 0).get(1), 0f);
		assertEquals(65f, values(heart, 1).get(1), 0f);
		assertEquals(70f, values(heart, 2).get(1), 0f);
		assertEquals(0f, values(heart, 2).get(2), 0f);
		assertEquals(16f, values(chart(history, "呼吸"), 2).get(1), 0f);

		// The week view has seven day labels with today at index 6, so the reading two days back
		// sits at index 4, labelled with daysAgo(2) from index 6 on plus "日".
		history.findViewById(R.id.btn_week).performClick();
		waitFor(() -> chart(history, "心率").getData().getXVals().size() == 7);
		assertEquals(daysAgo(2).substring(6) + "日", chart(history, "心率").getData().getXVals().get(4));
		assertEquals(80f, values(chart(history, "心率"), 2).get(4), 0f);
		assertEquals(70f, values(chart(history, "心率"), 2).get(6), 0f);

		history.findViewById(R.id.right_btn).performClick();
		next = shadowOf(history).getNextStartedActivity();
		assertEquals(RealTimeHealthActivity.class.getName(), next.getComponent().getClassName());
		ActivityController<RealTimeHealthActivity> liveScreen = Robolectric.buildActivity(RealTimeHealthActivity.class, next).setup();
		RealTimeHealthActivity live = liveScreen.get();
		LineChart liveHeart = chart(live, "心率");
		// The live chart starts with 10 labels; once the readings arrive set 0 holds 11 values,
		// eight zeros then 80, 60 and 70 in time order, and the added label is "00".
		assertEquals(10, liveHeart.getData().getXVals().size());
		waitWhileTimePasses(() -> values(liveHeart, 0).equals(List.of(0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 80f, 60f, 70f)));
		assertEquals("00", liveHeart.getData().getXVals().get(10));
		waitWhileTimePasses(() -> {
			List<Float> breath = values(chart(live, "呼吸"), 0);
			return breath.size() == 11 && breath.subList(8, 11).equals(List.of(20f, 14f, 16f));
		});
		assertTrue(screenText(live).contains("HRV"));

		// closed, it asks for no more points
		liveScreen.pause().stop().destroy();
		// A reading uploaded after destroy is given about two seconds of running looper clock and
		// must then be absent from the chart kept from before.
		sensorUpload(device, new Object[]{today + "011000", 90, 18, 40, 2, 0});
		long end = System.currentTimeMillis() + 2000;
		waitWhileTimePasses(() -> System.currentTimeMillis() > end);
		assertFalse(values(liveHeart, 0).contains(90f));
	}

	@Test
	public void aDeviceWithoutReadingsHasFlatZeroCurves() throws Exception {
		bindDevice(loggedInNewUser(), "F1B2C3D4E502");
		MyDeviceActivity devices = openMyDevices();
		ListView list = (ListView) devices.findViewById(R.id.lv_device);
		waitFor(() -> list.getAdapter().getCount() == 1);
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		HealthDataActivity history = Robolectric.buildActivity(HealthDataActivity.class,
				shadowOf(devices).getNextStartedActivity()).setup().get();
		waitFor(() -> chart(history, "心率").getData() != null);

		// With no readings the history still draws all 24 hourly points of set 2, each at 0.
		assertEquals(24, values(chart(history, "心率"), 2).size());
		assertTrue(values(chart(history, "心率"), 2).stream().allMatch(v -> v == 0f));
	}
}
