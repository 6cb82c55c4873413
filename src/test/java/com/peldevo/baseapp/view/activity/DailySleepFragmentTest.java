/*
 * Drives the sleep page of the daily report through Robolectric against the backend the tests
 * call. Each test logs in a new user, may bind a sensor and upload nights, then opens the main
 * screen and reaches the sleep page. dailyPage builds the main screen and digs out the page, and
 * pickDay moves it to another night. Because the page fills in asynchronously, the tests wait for
 * one known figure before asserting the rest. reviewed and api read back from the backend what the
 * comment panel posted, with days passed as yyyyMMdd strings from daysAgo.
 */
package com.peldevo.baseapp.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;

import com.bigkoo.pickerview.TimePopupWindow;
import com.jalbelio.healthapp.R;
import com.peldevo.baseapp.AppTestBase;
import com.peldevo.baseapp.model.UserModel;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Daily report, sleep page: the night's figures, a picked date, the comment panel with the self-review, no device. */
public class DailySleepFragmentTest extends AppTestBase {

	/**
	 * Returns the calendar day n days before now as yyyyMMdd, and n=0 gives today. Calendar.add
	 * rolls over month and year, so on the first of a month n=1 gives the last day of the month
	 * before.
	 */
	static String daysAgo(int n) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_MONTH, -n);
		return new SimpleDateFormat("yyyyMMdd").format(c.getTime());
	}

	/** the main screen of the logged-in user once its daily report is up, on the page of the given class */
	static <T extends Fragment> T dailyPage(Class<T> page) throws Exception {
		// setup() runs the activity through create, start and resume, but the report fragment
		// tagged "1" appears later, so it is waited for before its child pages are read.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("1") != null);
		Fragment daily = main.getSupportFragmentManager().findFragmentByTag("1");
		// getFragments() can still be null before the report adds its pages, and pageOf would then
		// fail on null instead of with a clear assertion, so this waits first.
		waitFor(() -> daily.getChildFragmentManager().getFragments() != null);
		return pageOf(daily, page);
	}

	/** the page of the given class among the pages of a report fragment */
	static <T extends Fragment> T pageOf(Fragment pages, Class<T> page) {
		// Returns the first child fragment that is an instance of the class, so a subclass of the
		// requested page also matches. If none matches, the AssertionError names the class.
		for (Fragment f : pages.getChildFragmentManager().getFragments()) {
			if (page.isInstance(f)) {
				return page.cast(f);
			}
		}
		throw new AssertionError(page + " not shown");
	}

	static void waitForShown(Fragment f, int id, String text) throws InterruptedException {
		// Compares the view's text exactly, so units and trailing punctuation such as "%," belong
		// in the expected value.
		waitFor(() -> text(f, id).equals(text));
	}

	/** picks the day (yyyyMMdd) in the page's date picker and confirms it */
	static void pickDay(Fragment page, String day) throws Exception {
		// lay1 opens the date picker as a popup window, and the shadow application reports the
		// most recent popup, so nothing else may open one in between.
		page.getView().findViewById(R.id.lay1).performClick();
		TimePopupWindow picker = (TimePopupWindow) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(picker.isShowing());
		// Sets the picker to midnight of the given day in the default time zone; a string not in
		// yyyyMMdd form makes parse throw ParseException.
		picker.setTime(new SimpleDateFormat("yyyyMMdd").parse(day));
		// the bar's 确定
		((ViewGroup) ((ViewGroup) picker.getContentView()).getChildAt(0)).getChildAt(2).performClick();
	}

	/** the self-review the backend keeps for the user's day (yyyyMMdd) */
	static boolean reviewed(UserModel user, String day, String review) throws Exception {
		// Matches the raw JSON text of returnObject, so the review has to appear exactly as the
		// backend serializes it; a review holding characters that JSON escapes, such as quotes,
		// would not be found.
		return api("GET", "requestData", "userId", user.getUserId(), "startTime", day).get("returnObject")
				.contains("\"review\":\"" + review + "\"");
	}

	@Test
	public void showsLastNightsSleepFromTheSensor() throws Exception {
		UserModel user = loggedInNewUser();
		// bindDevice returns the device that uploadNight writes yesterday's night for, the night
		// the page opens on.
		uploadNight(bindDevice(user, "A1B2C3D4E501"), daysAgo(1));
		DailySleepFragment sleep = dailyPage(DailySleepFragment.class);
		// Waiting on one figure of the uploaded night means the assertions below run against the
		// loaded night.
		waitForShown(sleep, R.id.daily_sleep_deep_time, "2.0小时");

		assertEquals("5.5小时", text(sleep, R.id.daily_sleep_light_time));
		// The night holds 2.0 deep and 5.5 light hours, 7.5 in all. 2.0/7.5 is about 26.7% and
		// 5.5/7.5 about 73.3%, which the page shows as 26% and 74%.
		assertEquals("26%,", text(sleep, R.id.daily_sleep_deep_percent));
		assertEquals("74%,", text(sleep, R.id.daily_sleep_light_percent));
		assertEquals("1次", text(sleep, R.id.daily_sleep_leave));
		assertEquals("3次", text(sleep, R.id.daily_sleep_action));
		assertEquals("睡眠良好", text(sleep, R.id.sleep_comment));
		// The date label shows the day as MM月dd日, so yesterday's yyyyMMdd string is parsed and
		// reformatted the same way here.
		assertEquals(new SimpleDateFormat("MM月dd日").format(new SimpleDateFormat("yyyyMMdd").parse(daysAgo(1))),
				text(sleep, R.id.daily_sleep_time));
	}

	@Test
	public void aPickedDateShowsThatNight() throws Exception {
		UserModel user = loggedInNewUser();
		String device = bindDevice(user, "A1B2C3D4E502");
		uploadNight(device, daysAgo(1));
		// Two sensor rows three nights back, five minutes apart (01:00:00 and 01:05:00); five
		// minutes is about 0.08 hours, which the page shows as 0.1 hours of deep sleep.
		sensorUpload(device, new Object[]{daysAgo(3) + "010000", 60, 14, 40, 3, 0},
				new Object[]{daysAgo(3) + "010500", 62, 15, 41, 1, 1});
		DailySleepFragment sleep = dailyPage(DailySleepFragment.class);
		// Yesterday's night is on screen before the pick, so the later change to 0.1 hours shows
		// that the picked night replaced it.
		waitForShown(sleep, R.id.daily_sleep_deep_time, "2.0小时");

		pickDay(sleep, daysAgo(3));
		waitForShown(sleep, R.id.daily_sleep_deep_time, "0.1小时");

		assertEquals("0.0小时", text(sleep, R.id.daily_sleep_light_time));
		assertEquals("1次", text(sleep, R.id.daily_sleep_action));
		assertEquals("0次", text(sleep, R.id.daily_sleep_leave));
		assertEquals("睡眠较差", text(sleep, R.id.sleep_comment));
		assertEquals("98%,", text(sleep, R.id.daily_sleep_deep_percent));
		assertEquals("0%,", text(sleep, R.id.daily_sleep_light_percent));

		// a night without data shows no figures of the night before
		pickDay(sleep, daysAgo(5));
		// The action count goes from 1 to 0, so waiting on it proves the empty night replaced the
		// one three days back before the other figures are checked.
		waitForShown(sleep, R.id.daily_sleep_action, "0次");
		assertEquals("0.0小时", text(sleep, R.id.daily_sleep_deep_time));
		assertEquals("0%,", text(sleep, R.id.daily_sleep_deep_percent));
		assertEquals("暂无数据", text(sleep, R.id.sleep_comment));
	}

	@Test
	public void selfReviewIsPostedAndShown() throws Exception {
		UserModel user = loggedInNewUser();
		uploadNight(bindDevice(user, "A1B2C3D4E503"), daysAgo(1));
		DailySleepFragment sleep = dailyPage(DailySleepFragment.class);
		waitForShown(sleep, R.id.daily_sleep_deep_time, "2.0小时");

		// lay2 opens the comment panel at once, but its summary text arrives later, hence the
		// wait.
		sleep.getView().findViewById(R.id.lay2).performClick();
		assertEquals(View.VISIBLE, sleep.getView().findViewById(R.id.tip).getVisibility());
		// The summary restates the night: 7 hours 30 minutes is the 2.0 deep plus 5.5 light hours,
		// with the same leave count (1) and movement count (3) as the figures above.
		waitFor(() -> text(sleep, R.id.tip_text_01).startsWith("睡眠7小时30分钟，其中深睡2小时0分钟；离床1次，体动3次，睡眠良好。"));
		// tip_tv2 selects an option, and ok posts it for the night on screen; the panel then shows
		// it as the self-review.
		sleep.getView().findViewById(R.id.tip_tv2).performClick();
		sleep.getView().findViewById(R.id.ok).performClick();
		waitForShown(sleep, R.id.tip_my_comment, "自我评价：一般");

		// Once the review shows, the option layout is hidden.
		assertEquals(View.GONE, sleep.getView().findViewById(R.id.tip_my_layout).getVisibility());
		assertTrue(api("GET", "requestData", "userId", user.getUserId(), "startTime", daysAgo(1))
				.get("returnObject").contains("\"review\":\"一般\""));
	}

	@Test
	public void theReviewIsPostedForThePickedNightWithTheOptionLastTapped() throws Exception {
		UserModel user = loggedInNewUser();
		String device = bindDevice(user, "A1B2C3D4E505");
		uploadNight(device, daysAgo(1));
		uploadNight(device, daysAgo(3));
		DailySleepFragment sleep = dailyPage(DailySleepFragment.class);
		waitForShown(sleep, R.id.daily_sleep_deep_time, "2.0小时");
		// Both nights hold the same data, so the figures cannot confirm the pick; the review found
		// on the night three days back does.
		pickDay(sleep, daysAgo(3));

		sleep.getView().findViewById(R.id.lay2).performClick();
		sleep.getView().findViewById(R.id.tip_tv2).performClick();
		// tv2 and then tv1 are tapped, and the later tap replaces the earlier one, so the shown
		// and posted review is tv1's option.
		sleep.getView().findViewById(R.id.tip_tv1).performClick();
		sleep.getView().findViewById(R.id.ok).performClick();
		waitForShown(sleep, R.id.tip_my_comment, "自我评价：感觉良好");

		assertTrue(reviewed(user, daysAgo(3), "感觉良好"));
	}

	@Test
	public void anEmptyReviewIsRefused() throws Exception {
		UserModel user = loggedInNewUser();
		// A device is bound but no night is uploaded, so the panel has nothing to summarize and ok
		// is pressed with no option tapped.
		bindDevice(user, "A1B2C3D4E504");
		DailySleepFragment sleep = dailyPage(DailySleepFragment.class);

		sleep.getView().findViewById(R.id.lay2).performClick();
		waitForShown(sleep, R.id.tip_text_01, "暂无数据");
		sleep.getView().findViewById(R.id.ok).performClick();

		// The refusal shows as a toast, and Robolectric keeps the latest one.
		assertEquals("评价不能为空", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void withoutDeviceShowsTheTipWithProductAndBindLinks() throws Exception {
		// No device is bound, so the page shows the bind tip in place of lay5.
		loggedInNewUser();
		DailySleepFragment sleep = dailyPage(DailySleepFragment.class);

		assertEquals(View.VISIBLE, sleep.getView().findViewById(R.id.dialy_sleep_tip).getVisibility());
		assertEquals(View.GONE, sleep.getView().findViewById(R.id.lay5).getVisibility());
		sleep.getView().findViewById(R.id.product_descrip).performClick();
		Intent next = shadowOf(sleep.getActivity()).getNextStartedActivity();
		assertEquals(ProductIntroActivity.class.getName(), next.getComponent().getClassName());
		// Building the started product screen with its intent checks that it sets up from what the
		// link passed.
		Robolectric.buildActivity(ProductIntroActivity.class, next).setup();
		sleep.getView().findViewById(R.id.bind_now).performClick();
		// getNextStartedActivity consumes started intents in order, so each link's intent is read
		// right after its own click.
		next = shadowOf(sleep.getActivity()).getNextStartedActivity();
		assertEquals(DeviceManagerActivity.class.getName(), next.getComponent().getClassName());
		sleep.getView().findViewById(R.id.purchase_phone).performClick();
		// purchase_phone starts an activity whose data is a tel: URI for the number the tip
		// offers.
		assertEquals("tel:10086", shadowOf(sleep.getActivity()).getNextStartedActivity().getDataString());

		// tip_cancel closes the tip and brings lay5 back in its place.
		sleep.getView().findViewById(R.id.tip_cancel).performClick();
		assertEquals(View.GONE, sleep.getView().findViewById(R.id.dialy_sleep_tip).getVisibility());
		assertEquals(View.VISIBLE, sleep.getView().findViewById(R.id.lay5).getVisibility());
	}
}
