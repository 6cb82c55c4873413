/*
 * Checks the trends tab of the main screen, where the heart and breathing pages load the logged-in
 * user's readings for day, week, month and year into a LineGraphicView. trendTab opens the tab and
 * pageOf picks a page. chart reads the view's private lists through reflection, since the view has
 * no getters. userWithReadings spreads readings over yesterday and over 3, 20 and 100 days ago, so
 * each range selects a different subset. Two tests tap two ranges in quick succession and use
 * settle to show that the first tap's reply does not overwrite the second.
 */
package com.peldevo.baseapp.view.activity;

import static com.peldevo.baseapp.view.activity.DailySleepFragmentTest.daysAgo;
import static com.peldevo.baseapp.view.activity.DailySleepFragmentTest.pageOf;
import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.app.Fragment;

import com.jalbelio.healthapp.R;
import com.peldevo.baseapp.AppTestBase;
import com.peldevo.baseapp.model.UserModel;
import com.peldevo.baseapp.view.widget.LineGraphicView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TreeSet;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Trends tab: heart and breathing curves for day, week, month and year, as the chart holds them. */
public class HealthTrendFragmentTest extends AppTestBase {

	/** the trends tab of the logged-in user's main screen */
	private static Fragment trendTab() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The first tab's fragment, tag "1", shows the screen is ready before the second tab is
		// tapped.
		waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("1") != null);
		main.findViewById(R.id.bottom_lay).findViewById(R.id.button_two).performClick();
		waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("2") != null
				&& main.getSupportFragmentManager().findFragmentByTag("2").getChildFragmentManager().getFragments() != null);
		return main.getSupportFragmentManager().findFragmentByTag("2");
	}

	/** a list the chart view was handed (it has no getters): xDatas, maxData, avgData or minData */
	private static List<?> chart(Fragment page, String name) {
		try {
			Field f = LineGraphicView.class.getDeclaredField(name);
			f.setAccessible(true);
			// Copying takes a snapshot, so later updates by the view do not change a list that is
			// being compared.
			return new ArrayList<>((List<?>) f.get(page.getView().findViewById(R.id.line_graphic)));
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	/** the x label of a day: MM/dd, or yyyy/MM in the year view */
	private static String label(int daysAgo, boolean year) {
		String d = daysAgo(daysAgo);
		// The day string is yyyyMMdd, so characters 0-4 are the year, 4-6 the month and 6-8 the
		// day.
		return year ? d.substring(0, 4) + "/" + d.substring(4, 6) : d.substring(4, 6) + "/" + d.substring(6, 8);
	}

	/** lets a reply still under way arrive */
	private static void settle() throws InterruptedException {
		// Waits half a second of wall time through waitFor. A reply already on its way therefore
		// lands before the following asserts.
		long end = System.currentTimeMillis() + 500;
		waitFor(() -> System.currentTimeMillis() > end);
	}

	private static UserModel userWithReadings(String mac) throws Exception {
		UserModel user = loggedInNewUser();
		String device = bindDevice(user, mac);
		// uploadNight, from the base class, fills yesterday's night, and its values set the day
		// view checked below.
		uploadNight(device, daysAgo(1));
		// Day 3 holds two readings: heart 70 and 74, with breath 18 and 20. Days 20 and 100 hold
		// one reading each.
		sensorUpload(device, new Object[]{daysAgo(3) + "020000", 70, 18, 40, 2, 0},
				new Object[]{daysAgo(3) + "020500", 74, 20, 40, 2, 0},
				new Object[]{daysAgo(20) + "020000", 80, 22, 40, 2, 0},
				new Object[]{daysAgo(100) + "020000", 50, 10, 40, 2, 0});
		return user;
	}

	@Test
	public void heartCurvesForDayWeekMonthAndYear() throws Exception {
		userWithReadings("D1B2C3D4E501");
		Fragment trend = trendTab();
		// button_two inside the trends fragment switches it to the heart page.
		trend.getView().findViewById(R.id.button_two).performClick();
		HealthTrendHeartFragment heart = pageOf(trend, HealthTrendHeartFragment.class);
		// The day view has one slot per hour, giving 24 labels that start at "00".
		waitFor(() -> chart(heart, "xDatas").size() == 24);

		assertEquals("00", chart(heart, "xDatas").get(0));
		assertEquals(64.0, chart(heart, "maxData").get(0));
		assertEquals(57.0, chart(heart, "minData").get(3));
		assertEquals(59.5, chart(heart, "avgData").get(3));
		// An hour without readings is charted as 0.0 and is not left out.
		assertEquals(0.0, chart(heart, "maxData").get(8));
		assertEquals("64", text(heart, R.id.tv_value_max));
		assertEquals("55", text(heart, R.id.tv_value_min));
		assertEquals("59", text(heart, R.id.tv_value_avg));

		heart.getView().findViewById(R.id.btn_week).performClick();
		waitFor(() -> chart(heart, "xDatas").size() == 2);
		// The week lists only days with readings, days 3 and 1, oldest first. Day 3's maximum of
		// 74 and minimum of 70 come from its two readings.
		assertEquals(Arrays.asList(label(3, false), label(1, false)), chart(heart, "xDatas"));
		assertEquals(Arrays.asList(74.0, 64.0), chart(heart, "maxData"));
		assertEquals(Arrays.asList(70.0, 55.0), chart(heart, "minData"));
		assertEquals("65", text(heart, R.id.tv_value_avg));

		// the year asked just before the month: only the month's reply fills the chart
		heart.getView().findViewById(R.id.btn_year).performClick();
		heart.getView().findViewById(R.id.btn_month).performClick();
		// At least three labels means the month reply has arrived. settle then gives the earlier
		// year reply time to arrive too, and the exact list proves it was dropped.
		waitFor(() -> chart(heart, "xDatas").size() >= 3);
		settle();
		// The month holds days 20, 3 and 1; day 100 lies outside it.
		assertEquals(Arrays.asList(label(20, false), label(3, false), label(1, false)), chart(heart, "xDatas"));
		assertEquals("80", text(heart, R.id.tv_value_max));

		heart.getView().findViewById(R.id.btn_year).performClick();
		// A sorted set gives one yyyy/MM label per month, in order, even when two of the days
		// share a month.
		TreeSet<String> months = new TreeSet<>();
		for (int d : new int[]{1, 3, 20, 100}) {
			months.add(label(d, true));
		}
		waitFor(() -> chart(heart, "xDatas").equals(new ArrayList<>(months)));
		assertEquals("80", text(heart, R.id.tv_value_max));
		assertEquals("50", text(heart, R.id.tv_value_min));
	}

	@Test
	public void breathingCurvesForDayAndWeek() throws Exception {
		userWithReadings("D1B2C3D4E502");
		// The breath page is taken without tapping any page button.
		HealthTrendBreathFragment breath = pageOf(trendTab(), HealthTrendBreathFragment.class);
		waitFor(() -> chart(breath, "xDatas").size() == 24);

		assertEquals(16.0, chart(breath, "maxData").get(0));
		assertEquals(12.0, chart(breath, "minData").get(0));
		assertEquals(0.0, chart(breath, "avgData").get(12));
		assertEquals("16", text(breath, R.id.tv_value_max));

		// the month asked just before the week: only the week's reply fills the chart
		breath.getView().findViewById(R.id.btn_month).performClick();
		breath.getView().findViewById(R.id.btn_week).performClick();
		waitFor(() -> chart(breath, "xDatas").size() >= 2);
		settle();
		// Day 3's breaths of 18 and 20 give a maximum of 20 and an average of 19.
		assertEquals(Arrays.asList(label(3, false), label(1, false)), chart(breath, "xDatas"));
		assertEquals(Arrays.asList(20.0, 16.0), chart(breath, "maxData"));
		assertEquals(Arrays.asList(19.0, 14.0), chart(breath, "avgData"));
		assertEquals("20", text(breath, R.id.tv_value_max));
		assertEquals("12", text(breath, R.id.tv_value_min));
		assertEquals("16", text(breath, R.id.tv_value_avg));
	}

	@Test
	public void theMonthOf31DaysIsLabelled() {
		LineGraphicView view = new LineGraphicView(RuntimeEnvironment.getApplication());
		ArrayList<String> days = new ArrayList<>();
		ArrayList<Double> values = new ArrayList<>();
		for (int d = 1; d <= 31; d++) {
			days.add("01/" + d);
			values.add(60.0);
		}
		// Thirty-one equal values draw a flat line, so only the x labels matter here.
		view.setData(days, values, values, values, "100", 3, 2);
		view.layout(0, 0, 720, 400);
		List<String> drawn = new ArrayList<>();
		// A Canvas subclass records every drawText call instead of drawing, so the drawn labels
		// can be compared.
		view.draw(new Canvas(Bitmap.createBitmap(720, 400, Bitmap.Config.ARGB_8888)) {
			@Override
			public void drawText(String text, float x, float y, Paint paint) {
				drawn.add(text);
			}
		});
		// Out of 31 days, every fifth label from the first is drawn: 1, 6, 11 and so on up to 31,
		// seven labels in all.
		assertEquals(Arrays.asList("01/1", "01/6", "01/11", "01/16", "01/21", "01/26", "01/31"), drawn);
	}

	@Test
	public void withoutDeviceSaysSo() throws Exception {
		loggedInNewUser();
		trendTab();
		// With no bound device, the tab must say so in a toast.
		waitFor(() -> ShadowToast.showedToast("用户未绑定设备"));
	}
}
