/*
 * Opens the day's sleep chart as a user would, from the go view of DailySleepFragment, and checks
 * the stretches SleepLineGraphicView was handed by reading its private lists through reflection.
 * One test uploads a night through uploadNight for a freshly bound device. The other binds a
 * device with no data and expects the no-sleep toast.
 */
package com.peldevo.baseapp.view.activity;

import static com.peldevo.baseapp.view.activity.DailySleepFragmentTest.dailyPage;
import static com.peldevo.baseapp.view.activity.DailySleepFragmentTest.daysAgo;
import static com.peldevo.baseapp.view.activity.DailySleepFragmentTest.waitForShown;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.jalbelio.healthapp.R;
import com.peldevo.baseapp.AppTestBase;
import com.peldevo.baseapp.model.UserModel;
import com.peldevo.baseapp.view.widget.SleepLineGraphicView;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** Sleep chart of the day, opened from the daily sleep page: the deep and light stretches it holds. */
public class SleepChartActivityTest extends AppTestBase {

	/** a list the chart view was handed (it has no getters) */
	private static List<?> chartList(SleepChartActivity chart, String name) {
		try {
			Field f = SleepLineGraphicView.class.getDeclaredField(name);
			f.setAccessible(true);
			return (List<?>) f.get(chart.findViewById(R.id.sleep_graphic));
		} catch (ReflectiveOperationException e) {
			// Wrapping the exception in an AssertionError makes a field that does not exist show
			// up as a failed assertion.
			throw new AssertionError(e);
		}
	}

	/** opens the chart from the sleep page of the logged-in user */
	private static SleepChartActivity openFromSleepPage(String shownDay) throws Exception {
		DailySleepFragment sleep = dailyPage(DailySleepFragment.class);
		// A click made before a listener is attached would start nothing, and
		// getNextStartedActivity would then return null.
		waitFor(() -> sleep.getView().findViewById(R.id.go).hasOnClickListeners());
		sleep.getView().findViewById(R.id.go).performClick();
		Intent next = shadowOf(sleep.getActivity()).getNextStartedActivity();
		assertEquals(SleepChartActivity.class.getName(), next.getComponent().getClassName());
		// The chart is asked for the shown day with "2359" appended.
		assertEquals(shownDay + "2359", next.getStringExtra("time"));
		return Robolectric.buildActivity(SleepChartActivity.class, next).setup().get();
	}

	@Test
	public void showsTheNightsDeepAndLightStretches() throws Exception {
		UserModel user = loggedInNewUser();
		String day = daysAgo(1);
		uploadNight(bindDevice(user, "C1B2C3D4E501"), day);
		SleepChartActivity chart = openFromSleepPage(day);
		waitFor(() -> !chartList(chart, "flagList").isEmpty());

		// There are three stretches in order: 000000–010000, 010000–030000 and 033000–080000 after
		// the day, with flags 1, 2 and 1. The gap between 030000 and 033000 has no entry.
		assertEquals(Arrays.asList("1", "2", "1"), chartList(chart, "flagList"));
		assertEquals(Arrays.asList(day + "000000", day + "010000", day + "033000"), chartList(chart, "beginList"));
		assertEquals(Arrays.asList(day + "010000", day + "030000", day + "080000"), chartList(chart, "endList"));
		assertEquals(View.VISIBLE, chart.findViewById(R.id.sleep_graphic).getVisibility());
	}

	@Test
	public void anEmptyNightSaysThereIsNoSleep() throws Exception {
		UserModel user = loggedInNewUser();
		bindDevice(user, "C1B2C3D4E502");
		SleepChartActivity chart = openFromSleepPage(daysAgo(1));
		waitFor(() -> ShadowToast.showedToast("暂无睡眠数据"));

		// Clicking left_btn finishes the chart even when it has no data.
		chart.findViewById(R.id.left_btn).performClick();
		assertEquals(true, chart.isFinishing());
	}
}
