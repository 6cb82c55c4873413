/*
 * Builds each screen directly with Robolectric and checks what it shows. The two fragment tests
 * show their fragment a second time, one through a stop and restart and one through a detach and
 * attach, and check that the pages and charts are not duplicated.
 */
package com.peldevo.baseapp.view.activity;

import static com.peldevo.baseapp.view.activity.DailySleepFragmentTest.daysAgo;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.ViewGroup;

import com.github.mikephil.charting.charts.LineChart;
import com.jalbelio.healthapp.R;
import com.jalbelio.healthapp.wxapi.WXEntryActivity;
import com.peldevo.baseapp.AppTestBase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** The options picker of TestActivity, the static screens, and the today and health chart fragments nothing in the app opens. */
public class UnlinkedScreensTest extends AppTestBase {

	@Test
	public void tappingTheTextOpensTheOptionsPicker() {
		TestActivity test = Robolectric.setupActivity(TestActivity.class);
		test.findViewById(R.id.tvOptions).performClick();
		// pwOptions is read straight from the activity, and the click alone must have shown it.
		assertTrue(test.pwOptions.isShowing());
	}

	@Test
	public void staticScreensOpen() {
		assertTrue(screenText(Robolectric.setupActivity(HealthReportActivty.class)).contains("健康报告"));
		assertTrue(screenText(Robolectric.setupActivity(AbnormalDetailActivity.class)).contains("报警详情"));
		// HealthStatisticsActivity shows no text at all, so screenText gives the empty string.
		assertEquals("", screenText(Robolectric.setupActivity(HealthStatisticsActivity.class)));
		// WXEntryActivity only has to start without throwing.
		Robolectric.setupActivity(WXEntryActivity.class);
	}

	@Test
	public void todaysPagesAndChartsStayTheSameWhenShownAgain() throws Exception {
		loggedInNewUser();
		ActivityController<FragmentActivity> host = Robolectric.buildActivity(FragmentActivity.class).setup();
		TodayHealthFragment today = new TodayHealthFragment();
		// A bare FragmentActivity hosts the fragment in the content frame.
		host.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, today).commit();
		waitFor(() -> today.getChildFragmentManager().getFragments() != null);
		// Stopping and restarting the host shows the fragment again, so the checks below see the
		// state after this second showing.
		host.pause().stop().restart().start().resume();
		waitFor(() -> today.getChildFragmentManager().getFragments() != null);

		assertEquals(2, today.mAdapter.getCount());
		TodayDetailFragment heart = (TodayDetailFragment) today.getChildFragmentManager().getFragments().get(0);
		// The line chart of the first child page holds 12 x values after being shown twice.
		assertEquals(12, ((LineChart) heart.getView().findViewById(R.id.line_chart)).getData().getXVals().size());
	}

	@Test
	public void healthFragmentChartsTodayOncePerMonitor() throws Exception {
		String device = bindDevice(loggedInNewUser(), "C1B2C3D4E503");
		sensorUpload(device, new Object[]{daysAgo(0) + "010000", 60, 14, 40, 2, 0});
		FragmentManager fm = Robolectric.buildActivity(MainActivity.class).setup().get().getSupportFragmentManager();
		HealthFragment health = new HealthFragment();
		fm.beginTransaction().add(android.R.id.content, health).commit();
		// Running the commit now makes health.getView() exist before the wait reads its text.
		fm.executePendingTransactions();
		// both replies, breath and heart
		waitFor(() -> screenText(health.getView()).contains("最高:14.0")
				&& screenText(health.getView()).contains("最低:0.0最高:60.0"));

		// its view made again asks for the devices again: still one chart per monitor, heart and breath
		fm.beginTransaction().detach(health).commit();
		// Each transaction is executed before the next one, so the view is destroyed and then
		// rebuilt.
		fm.executePendingTransactions();
		fm.beginTransaction().attach(health).commit();
		fm.executePendingTransactions();
		ViewGroup charts = (ViewGroup) health.getView().findViewById(R.id.chart_health);
		waitFor(() -> charts.getChildCount() > 0);
		// There must be exactly two charts for the one bound device.
		assertEquals(2, charts.getChildCount());
	}
}
