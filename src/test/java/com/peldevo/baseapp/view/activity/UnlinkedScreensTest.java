package com.peldevo.baseapp.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.FragmentActivity;

import com.github.mikephil.charting.charts.LineChart;
import com.jalbelio.healthapp.R;
import com.jalbelio.healthapp.wxapi.WXEntryActivity;
import com.peldevo.baseapp.AppTestBase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** The options picker of TestActivity, and the screens nothing in the app opens. */
public class UnlinkedScreensTest extends AppTestBase {

	@Test
	public void tappingTheTextOpensTheOptionsPicker() {
		TestActivity test = Robolectric.setupActivity(TestActivity.class);
		test.findViewById(R.id.tvOptions).performClick();
		assertTrue(test.pwOptions.isShowing());
	}

	@Test
	public void staticScreensOpen() {
		assertTrue(screenText(Robolectric.setupActivity(HealthReportActivty.class)).contains("健康报告"));
		assertTrue(screenText(Robolectric.setupActivity(AbnormalDetailActivity.class)).contains("报警详情"));
		assertEquals("", screenText(Robolectric.setupActivity(HealthStatisticsActivity.class)));
		Robolectric.setupActivity(WXEntryActivity.class);
	}

	@Test
	public void todaysPagesAndChartsStayTheSameWhenShownAgain() throws Exception {
		loggedInNewUser();
		ActivityController<FragmentActivity> host = Robolectric.buildActivity(FragmentActivity.class).setup();
		TodayHealthFragment today = new TodayHealthFragment();
		host.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, today).commit();
		waitFor(() -> today.getChildFragmentManager().getFragments() != null);
		host.pause().stop().restart().start().resume();
		waitFor(() -> today.getChildFragmentManager().getFragments() != null);

		assertEquals(2, today.mAdapter.getCount());
		TodayDetailFragment heart = (TodayDetailFragment) today.getChildFragmentManager().getFragments().get(0);
		assertEquals(12, ((LineChart) heart.getView().findViewById(R.id.line_chart)).getData().getXVals().size());
	}
}
