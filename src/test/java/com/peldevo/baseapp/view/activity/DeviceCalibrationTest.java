/*
 * Walks bed-sensor calibration through SearchCalibrationActivity and DeviceCalibrationActivity
 * against a sensor reached over the network. The search lists the sensor named by MAC, its bind
 * button opens calibration, and each phase is confirmed in a dialog, reports success and a numeric
 * signal, counts down and finishes. countDownUntil advances the main looper one simulated second
 * per 100 ms of real time, so the screen's countdown keeps pace with the sensor's short phases.
 * The sensor's state outlives each test, which is why a test that leaves mid-phase polls the
 * sensor before returning.
 */
package com.peldevo.baseapp.view.activity;

import static com.peldevo.baseapp.view.activity.AddDeviceTest.MAC;
import static com.peldevo.baseapp.view.activity.DeviceManagerActivityTest.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import com.jalbelio.healthapp.R;
import com.peldevo.baseapp.AppTestBase;
import com.peldevo.baseapp.model.BcgModel;
import com.peldevo.baseapp.model.UserModel;
import com.peldevo.baseapp.utils.TcpClient;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Calibrating the bed sensor: the calibration search, then both phases with countdown and signal, and
 * the upload of the parameters. Needs the bed-sensor stand-in running with short phases
 * (SENSOR_OPTS="-Dsensor.phaseSeconds=3", as stubs/test.sh starts it).
 */
public class DeviceCalibrationTest extends AppTestBase {

	/**
	 * Opens the search with deviceName as the "mac" extra. The tests pass userId_MAC, the same
	 * form DeviceManagerActivityTest binds devices under.
	 */
	private static ActivityController<SearchCalibrationActivity> search(String deviceName) {
		return Robolectric.buildActivity(SearchCalibrationActivity.class,
				new Intent().putExtra("mac", deviceName)).setup();
	}

	/** lets the screen's one-second countdown run ten times faster than the sensor's clock until the condition holds */
	private static void countDownUntil(BooleanSupplier condition) throws InterruptedException {
		// The 30 s limit is real time; at one simulated second per 100 ms it allows up to about
		// 300 simulated seconds of countdown, less the time the condition checks take.
		long end = System.currentTimeMillis() + 30000;
		while (!condition.getAsBoolean()) {
			assertTrue("timed out counting down", System.currentTimeMillis() < end);
			// The real sleep lets network replies and background threads progress, and idleFor
			// then runs every main-looper task due within the next simulated second.
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		}
	}

	@Test
	public void runsBothPhasesAndUploadsTheParameters() throws Exception {
		UserModel user = loggedInNewUser();
		ActivityController<SearchCalibrationActivity> search = search(user.getUserId() + "_" + MAC);
		waitForText(search.get(), MAC);
		ListView list = search.get().findViewById(R.id.list_search);
		// The first row's bind button starts calibration for the listed sensor.
		list.getChildAt(0).findViewById(R.id.btn_bind_device).performClick();
		Intent open = started(search.get(), DeviceCalibrationActivity.class);
		search.pause().stop().destroy();
		DeviceCalibrationActivity cali = Robolectric.buildActivity(DeviceCalibrationActivity.class, open).setup().get();

		cali.findViewById(R.id.btn_empty_start).performClick();
		clickInDialog("确定");
		// The phase is under way once the progress line reports success and the signal field has
		// text.
		waitFor(() -> text(cali, R.id.tv_progress).contains("空床校准开始成功") && !text(cali, R.id.tv_signal).isEmpty());
		String signal = text(cali, R.id.tv_signal);
		// The signal must be a plain run of digits, such as 57.
		assertTrue(signal, signal.matches("\\d+"));
		// Two digits from 10 to 59 mean the countdown is showing and running; the next wait lets
		// it run out until the empty-bed phase reports done.
		countDownUntil(() -> text(cali, R.id.tv_time).matches("[1-5]\\d"));
		countDownUntil(() -> text(cali, R.id.tv_progress).contains("空床模式配置完成"));

		// The second dialog's 确定 starts the occupied phase.
		clickInDialog("确定");
		waitFor(() -> text(cali, R.id.tv_progress).contains("有人校准开始成功"));
		countDownUntil(() -> text(cali, R.id.tv_progress).contains("有人模式配置完成"));
		waitFor(() -> "数据上报成功".equals(ShadowToast.getTextOfLatestToast()));
		// Reads the parameters the sensor now holds and checks them against the server's last
		// calibration record for MAC.
		try (InputStream in = new URL("http://10.77.0.2/bcg/pars").openStream()) {
			String pars = new String(in.readAllBytes(), StandardCharsets.UTF_8);
			assertTrue(pars, pars.contains("\"pars\":\"" + server.lastCalibration(MAC) + "\""));
		}
	}

	@Test
	public void leavingDuringAPhaseStopsTheCountdownAndTheSignal() throws Exception {
		loggedInNewUser();
		// A BcgModel built from JSON with the sensor's ip and MAC lets the calibration screen open
		// directly, without the search.
		BcgModel sensor = new BcgModel(new JSONObject("{\"ip\":\"10.77.0.2\",\"mac\":\"" + MAC + "\"}"));
		ActivityController<DeviceCalibrationActivity> cali = Robolectric.buildActivity(DeviceCalibrationActivity.class,
				new Intent().putExtra("device", sensor)).setup();
		cali.get().findViewById(R.id.btn_empty_start).performClick();
		clickInDialog("确定");
		waitFor(() -> !text(cali.get(), R.id.tv_signal).isEmpty());
		// The signal runs on a TcpClient thread, found among all live threads by its isRun flag.
		// The first running one is taken, so no other client should be running at that moment.
		TcpClient signal = (TcpClient) Thread.getAllStackTraces().keySet().stream()
				.filter(t -> t instanceof TcpClient && ((TcpClient) t).isRun).findFirst().get();
		cali.pause().stop().destroy();
		// Destroying the screen must leave none of the handler's messages 20, 30 or 40 pending and
		// must stop the client.
		assertFalse(cali.get().handler.hasMessages(20) || cali.get().handler.hasMessages(30)
				|| cali.get().handler.hasMessages(40));
		assertFalse(signal.isRun);
		// the sensor's phase runs on: the next test can start one once it is over
		long end = System.currentTimeMillis() + 30000;
		// Polls every 500 ms for up to 30 s until the sensor's reply holds "status":0.
		while (!new String(new URL("http://10.77.0.2/bcg/cali").openStream().readAllBytes(), StandardCharsets.UTF_8)
				.contains("\"status\":0")) {
			assertTrue("phase not over", System.currentTimeMillis() < end);
			Thread.sleep(500);
		}
	}

	@Test
	public void aSecondSearchEndsByItsTimeoutAndLeavingEndsTheTimer() throws Exception {
		UserModel user = loggedInNewUser();
		ActivityController<SearchCalibrationActivity> search = search(user.getUserId() + "_" + MAC);
		waitForText(search.get(), MAC);
		// right_btn starts a second search, shown as a waiting dialog that has to close on its
		// own.
		search.get().findViewById(R.id.right_btn).performClick();
		Dialog wait = ShadowDialog.getLatestDialog();
		assertTrue(wait.isShowing());
		waitFor(() -> !wait.isShowing());
		search.pause().stop().destroy();
		// Reuses the reflective check that the screen's timer was cancelled after destroy.
		ForgetPwdActivityTest.assertTimerCancelled(search.get());
	}

	@Test
	public void theOccupiedPhaseWaitsForTheEmptyOne() throws Exception {
		loggedInNewUser();
		BcgModel sensor = new BcgModel(new JSONObject("{\"ip\":\"10.77.0.2\",\"mac\":\"" + MAC + "\"}"));
		DeviceCalibrationActivity cali = Robolectric.buildActivity(DeviceCalibrationActivity.class,
				new Intent().putExtra("device", sensor)).setup().get();

		cali.findViewById(R.id.btn_people_start).performClick();
		// Starting the occupied phase before the empty-bed one is refused with a toast.
		assertEquals("请先进行空床校准", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void listsOnlyTheSensorOfTheDevice() throws Exception {
		loggedInNewUser();
		ActivityController<SearchCalibrationActivity> search = search("1_FFFFFFFFFFFF");
		Thread.sleep(7000);
		waitFor(() -> true);
		ListView list = search.get().findViewById(R.id.list_search);
		// After the search has had seven seconds to run, a null adapter means nothing was listed
		// for the name "1_FFFFFFFFFFFF".
		assertEquals(null, list.getAdapter());
		search.pause().stop().destroy();
	}
}
