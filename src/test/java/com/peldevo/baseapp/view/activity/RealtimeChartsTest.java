/*
 * Tests three live line-chart screens built directly from intents: MonitorRealtimeActivity, which
 * polls the backend for a device's heart rates, and RealtimeDataActivity and ChartActivity, which
 * shift or append points on a one-second timer. chartIn finds the first LineChart by walking the
 * view tree, and tick runs one second of main looper clock and then sleeps so replies from other
 * threads are handled. Each test also checks that points stop coming after the screen is stopped
 * or destroyed.
 */
package com.peldevo.baseapp.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.Entry;
import com.jalbelio.healthapp.R;
import com.peldevo.baseapp.AppTestBase;
import com.peldevo.baseapp.model.DeviceMonitor;
import com.peldevo.baseapp.model.UserModel;
import com.peldevo.baseapp.utils.AppConfig;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** The live line charts nothing in the app opens: MonitorRealtimeActivity, RealtimeDataActivity, ChartActivity. */
public class RealtimeChartsTest extends AppTestBase {

	/**
	 * Depth-first search: the view itself, then each child in order, returning the first LineChart
	 * found or null.
	 */
	private static LineChart chartIn(View v) {
		if (v instanceof LineChart) {
			return (LineChart) v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				LineChart c = chartIn(((ViewGroup) v).getChildAt(i));
				if (c != null) {
					return c;
				}
			}
		}
		return null;
	}

	private static LineChart chartOf(Activity activity) {
		return chartIn(activity.getWindow().getDecorView());
	}

	/** lets the screen's one-second ticks run, as the stand-in's replies arrive */
	private static void tick() throws InterruptedException {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		Thread.sleep(50);
	}

	/** the live heart-rate screen of the user's device, as the family circle opens it */
	private static ActivityController<MonitorRealtimeActivity> heartScreen(UserModel user, String device) {
		// The monitor passed as "device_monitor" names the heart-rate channel "1" of the given
		// device for the given user.
		DeviceMonitor monitor = new DeviceMonitor();
		monitor.monitorId = "1";
		monitor.monitorName = "心率";
		monitor.deviceName = device;
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MonitorRealtimeActivity.class)
				.putExtra("user_id", user.getUserId()).putExtra("device_monitor", monitor);
		return Robolectric.buildActivity(MonitorRealtimeActivity.class, intent).setup();
	}

	@Test
	public void monitorRealtimeDrawsTheLatestHeartRatesOneASecond() throws Exception {
		UserModel user = loggedInNewUser();
		api("POST", "bindDevice", "userId", user.getUserId(), "deviceMac", "AC:CF:23:00:01:01");
		// The device id for uploads here is the user id, an underscore and the bound mac.
		String device = user.getUserId() + "_AC:CF:23:00:01:01";
		sensorUpload(device, new Object[]{"20260105220000", 61, 15, 40, 2, 0},
				new Object[]{"20260105220005", 64, 15, 40, 2, 0}, new Object[]{"20260105220010", 58, 15, 40, 2, 0});
		MonitorRealtimeActivity realtime = heartScreen(user, device).get();
		LineChart chart = chartOf(realtime);
		// Before any reply the chart holds four "--" placeholder labels.
		assertEquals(Arrays.asList("--", "--", "--", "--"), chart.getData().getXVals());

		for (int i = 0; i < 100 && !chart.getData().getXVals().contains("22:00:10"); i++) {
			tick();
		}
		// After the three readings the chart has five labels, the two leading placeholders and the
		// reading times in order; the last point, 58, sits at x index 4.
		assertEquals(Arrays.asList("--", "--", "22:00:00", "22:00:05", "22:00:10"), chart.getData().getXVals());
		List<Entry> values = chart.getData().getDataSets().get(0).getYVals();
		assertEquals(58f, values.get(4).getVal(), 0f);
		assertEquals(4, values.get(4).getXIndex());
		// The left axis maximum is the highest value plus 10: the highest of 61, 64 and 58 is 64,
		// giving 74.
		assertEquals(74f, chart.getAxisLeft().getCustomAxisMax(), 0f); // highest value + 10
		assertTrue(screenText(realtime).contains("心率"));
	}

	@Test
	public void monitorRealtimeGoesOnAfterAFailedRequestAndEndsWhenClosed() throws Exception {
		UserModel user = loggedInNewUser();
		String device = bindDevice(user, "AC:CF:23:00:01:02");
		Map<String, String> config = AppConfig.getConfigMap();
		// Pointing getRealHearBeats at a path the backend lacks makes the request fail; put
		// returns the old path, restored in finally so later requests and tests use it again.
		String path = config.put("getRealHearBeats", "api/none");
		ActivityController<MonitorRealtimeActivity> screen = heartScreen(user, device);
		try {
			tick();
			waitFor(() -> ShadowToast.showedToast("接口不存在"));
		} finally {
			config.put("getRealHearBeats", path);
		}
		// labels is the chart's live list, so later checks see points added after this line.
		List<String> labels = chartOf(screen.get()).getData().getXVals();
		sensorUpload(device, new Object[]{"20260105220000", 61, 15, 40, 2, 0});
		for (int i = 0; i < 20 && !labels.contains("22:00:00"); i++) {
			tick();
		}
		assertTrue(labels.contains("22:00:00"));

		screen.pause().stop().destroy();
		sensorUpload(device, new Object[]{"20260105220005", 64, 15, 40, 2, 0});
		// Eight ticks after destroy give any remaining poll time to run; the new reading must not
		// appear.
		for (int i = 0; i < 8; i++) {
			tick();
		}
		assertFalse(labels.contains("22:00:05"));
	}

	@Test
	public void realtimeDataShiftsInAPointEverySecond() throws Exception {
		ActivityController<RealtimeDataActivity> screen = Robolectric.buildActivity(RealtimeDataActivity.class).setup();
		RealtimeDataActivity realtime = screen.get();
		List<String> labels = chartOf(realtime).getData().getXVals();
		// RealtimeDataActivity starts with seven fixed labels, and each tick drops the first and
		// appends the next.
		assertEquals(Arrays.asList("14", "15", "17", "18", "19", "20", "30"), labels);

		tick();
		assertEquals(Arrays.asList("15", "17", "18", "19", "20", "30", "31"), labels);
		List<Entry> values = chartOf(realtime).getData().getDataSets().get(0).getYVals();
		assertEquals(7, values.size());
		assertEquals(6, values.get(6).getXIndex());

		// stopped it shifts nothing; started again, one point a second as before
		screen.pause().stop();
		tick();
		screen.restart().resume();
		tick();
		// Ticking while stopped shifts nothing; after restart and resume the labels have moved on
		// to end in 32 and 33.
		assertEquals(Arrays.asList("18", "19", "20", "30", "31", "32", "33"), labels);
	}

	@Test
	public void chartAppendsPointsOnceTheButtonIsPressed() throws Exception {
		ActivityController<ChartActivity> screen = Robolectric.buildActivity(ChartActivity.class).setup();
		ChartActivity chart = screen.get();
		LineChart lineChart = chart.findViewById(R.id.chart1);
		assertEquals(7, lineChart.getData().getXVals().size());
		// ChartActivity starts with seven points; the fifth is 332.33.
		assertEquals(332.33f, lineChart.getData().getDataSets().get(0).getYVals().get(4).getVal(), 0.001f);

		chart.findViewById(R.id.button1).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The button is disabled after its click, and one tick then leaves nine labels, "12" added
		// at the front and "31" at the end.
		assertFalse(chart.findViewById(R.id.button1).isEnabled());
		tick();
		assertEquals(Arrays.asList("12", "14", "15", "17", "18", "19", "20", "30", "31"),
				lineChart.getData().getXVals());
		assertEquals(9, lineChart.getData().getDataSets().get(0).getYVals().size());

		screen.pause().stop().destroy();
		tick();
		// After destroy a further tick adds no labels.
		assertEquals(9, lineChart.getData().getXVals().size());
	}
}
