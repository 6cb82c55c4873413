package com.peldevo.baseapp.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.jalbelio.healthapp.R;
import com.jalbelio.healthapp.wxapi.WXEntryActivity;
import com.peldevo.baseapp.AppTestBase;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The options picker of TestActivity, and the static screens nothing in the app opens. */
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
}
