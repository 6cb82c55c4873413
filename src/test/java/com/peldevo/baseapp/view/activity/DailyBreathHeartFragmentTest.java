/*
 * Checks the breath and heart pages of the daily report. Helpers from DailySleepFragmentTest open
 * a page, pick a day, wait for a view's text and ask the backend whether a review was stored. Each
 * test binds a device, uploads samples for chosen days and checks the max, min and average and the
 * rating text.
 */
package com.peldevo.baseapp.view.activity;

import static com.peldevo.baseapp.view.activity.DailySleepFragmentTest.dailyPage;
import static com.peldevo.baseapp.view.activity.DailySleepFragmentTest.daysAgo;
import static com.peldevo.baseapp.view.activity.DailySleepFragmentTest.pageOf;
import static com.peldevo.baseapp.view.activity.DailySleepFragmentTest.pickDay;
import static com.peldevo.baseapp.view.activity.DailySleepFragmentTest.reviewed;
import static com.peldevo.baseapp.view.activity.DailySleepFragmentTest.waitForShown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.jalbelio.healthapp.R;
import com.peldevo.baseapp.AppTestBase;
import com.peldevo.baseapp.model.UserModel;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Daily report, breathing and heart pages: the day's max, min and average and their rating. */
public class DailyBreathHeartFragmentTest extends AppTestBase {

	@Test
	public void showsTheDaysBreathAndHeartRate() throws Exception {
		UserModel user = loggedInNewUser();
		// uploadNight gives breath 12..16 and heart 55..64 over 96 rows. The 30 minutes out of bed
		// are sent as zeros.
		uploadNight(bindDevice(user, "B1B2C3D4E501"), daysAgo(1));
		DailyBreathFragment breath = dailyPage(DailyBreathFragment.class);
		breath.getParentFragment().getView().findViewById(R.id.button_two).performClick();
		waitForShown(breath, R.id.daily_health_max, "16次/分");

		// The min is 12, not 0, so the out-of-bed zero rows are not counted.
		assertEquals("12次/分", text(breath, R.id.daily_health_min));
		assertEquals("14次/分", text(breath, R.id.daily_health_avg));
		waitForShown(breath, R.id.comment_descrip, "相对稳定");

		DailyHeartFragment heart = pageOf(breath.getParentFragment(), DailyHeartFragment.class);
		waitForShown(heart, R.id.daily_health_max, "64次/分");
		assertEquals("55次/分", text(heart, R.id.daily_health_min));
		// The heart average of 59.3 is shown as 59.
		assertEquals("59次/分", text(heart, R.id.daily_health_avg));
		waitForShown(heart, R.id.comment_descrip, "相对稳定");

		// a day without data shows no rating of the day before
		pickDay(breath, daysAgo(5));
		waitForShown(breath, R.id.comment_descrip, "暂无数据");
		pickDay(heart, daysAgo(5));
		waitForShown(heart, R.id.comment_descrip, "暂无数据");
	}

	@Test
	public void reviewsArePostedForThePickedDayWithTheOptionLastTapped() throws Exception {
		UserModel user = loggedInNewUser();
		String device = bindDevice(user, "B1B2C3D4E504");
		sensorUpload(device, new Object[]{daysAgo(3) + "020000", 60, 14, 40, 2, 0});
		sensorUpload(device, new Object[]{daysAgo(4) + "020000", 60, 14, 40, 2, 0});
		DailyBreathFragment breath = dailyPage(DailyBreathFragment.class);
		DailyHeartFragment heart = pageOf(breath.getParentFragment(), DailyHeartFragment.class);

		pickDay(breath, daysAgo(3));
		breath.getView().findViewById(R.id.lay2).performClick();
		// Taps tv1, tv2, tv1 and then ok. Only the option tapped last is posted, and it must show
		// as the review of the picked day.
		for (int option : new int[]{R.id.tip_tv1, R.id.tip_tv2, R.id.tip_tv1, R.id.ok}) {
			breath.getView().findViewById(option).performClick();
		}
		waitForShown(breath, R.id.tip_my_comment, "自我评价：感觉良好");
		assertTrue(reviewed(user, daysAgo(3), "感觉良好"));

		pickDay(heart, daysAgo(4));
		heart.getView().findViewById(R.id.lay2).performClick();
		// tv3 is tapped and then tv1, which gives the same label as before, so the label belongs
		// to tv1 and not to the order.
		for (int option : new int[]{R.id.tip_tv3, R.id.tip_tv1, R.id.ok}) {
			heart.getView().findViewById(option).performClick();
		}
		waitForShown(heart, R.id.tip_my_comment, "自我评价：感觉良好");
		assertTrue(reviewed(user, daysAgo(4), "感觉良好"));
	}

	@Test
	public void aHighHeartRateIsRatedHigh() throws Exception {
		UserModel user = loggedInNewUser();
		String day = daysAgo(1);
		// Two samples: heart 110 and 104 give max 110, min 104 and average 107. Breath 26 and 25
		// are rated high as well.
		sensorUpload(bindDevice(user, "B1B2C3D4E502"), new Object[]{day + "020000", 110, 26, 40, 2, 0},
				new Object[]{day + "020500", 104, 25, 40, 2, 0});
		DailyHeartFragment heart = dailyPage(DailyHeartFragment.class);
		waitForShown(heart, R.id.comment_descrip, "相对偏高");
		waitForShown(heart, R.id.daily_health_max, "110次/分");
		assertEquals("104次/分", text(heart, R.id.daily_health_min));
		assertEquals("107次/分", text(heart, R.id.daily_health_avg));
		waitForShown(pageOf(heart.getParentFragment(), DailyBreathFragment.class), R.id.comment_descrip, "相对偏高");
	}

	@Test
	public void anEmptyDayShowsZeros() throws Exception {
		UserModel user = loggedInNewUser();
		bindDevice(user, "B1B2C3D4E503");
		DailyBreathFragment breath = dailyPage(DailyBreathFragment.class);
		// A bound device with no samples shows zeros and a no-data toast.
		waitForShown(breath, R.id.daily_health_max, "0次/分");

		assertTrue(ShadowToast.showedToast("暂无数据"));
		assertEquals("0次/分", text(breath, R.id.daily_health_avg));
		waitForShown(pageOf(breath.getParentFragment(), DailyHeartFragment.class), R.id.daily_health_max, "0次/分");
	}

	@Test
	public void withoutDeviceTheHeartPageSaysSo() throws Exception {
		loggedInNewUser();
		dailyPage(DailyHeartFragment.class);

		// Without a device the heart page shows the no-device toast.
		assertTrue(ShadowToast.showedToast("用户未绑定设备"));
	}
}
