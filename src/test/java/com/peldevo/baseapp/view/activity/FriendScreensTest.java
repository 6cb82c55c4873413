/*
 * Opens three friend screens directly from intents and checks them against the test backend.
 * FriendDetailActivity lists the friend's profile and bound devices. FamilyActivity charts the
 * friend's heart and breathing by day and by week and refreshes when the user comes back to it.
 * FriendHealthActivity draws its own sample charts. friendWithDevice and uploadToday prepare a
 * friend with one device and hourly readings for today, and withFriend packs the friend into the
 * "friend" extra. The device id given to sensorUpload is the user id and the MAC joined by an
 * underscore.
 */
package com.peldevo.baseapp.view.activity;

import static com.peldevo.baseapp.view.activity.DailySleepFragmentTest.daysAgo;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ListView;

import com.jalbelio.healthapp.R;
import com.peldevo.baseapp.AppTestBase;
import com.peldevo.baseapp.model.FriendModel;
import com.peldevo.baseapp.model.UserModel;
import com.peldevo.baseapp.utils.PaserJson;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** The friend screens nothing in the app opens: FriendDetailActivity, FamilyActivity, FriendHealthActivity. */
public class FriendScreensTest extends AppTestBase {

	/** a new user named 李华 (sex 0) with a bed sensor aliased 卧室 */
	private static UserModel friendWithDevice(String mac) throws Exception {
		UserModel friend = newUser(newPhone(), "secret1");
		api("POST", "updateUserInfo", "userId", friend.getUserId(), "userName", "李华", "sex", "0");
		api("POST", "bindDevice", "userId", friend.getUserId(), "deviceMac", mac, "deviceAlias", "卧室");
		return friend;
	}

	/** readings of the device every hour of today: heart 60..83, breath 14..17 */
	private static void uploadToday(String device) throws Exception {
		Object[][] day = new Object[24][];
		for (int h = 0; h < 24; h++) {
			// Hour h gives a timestamp of today at h:00:00, a heart rate of 60+h and a breath of
			// 14+h%4. Heart therefore spans 60 to 83, and breath cycles through 14, 15, 16 and 17.
			day[h] = new Object[]{String.format("%s%02d0000", daysAgo(0), h), 60 + h, 14 + h % 4, 40, 2, 0};
		}
		sensorUpload(device, day);
	}

	private static Intent withFriend(Class<?> screen, String userId) {
		// as the friend list hands it on
		FriendModel friend = new PaserJson<FriendModel>().getBean("{\"userId\":\"" + userId + "\"}", FriendModel.class);
		return new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("friend", friend);
	}

	@Test
	public void friendDetailShowsTheFriendAndTheirDevices() throws Exception {
		loggedInNewUser();
		UserModel friend = friendWithDevice("AC:CF:23:00:00:01");
		FriendDetailActivity detail = Robolectric.buildActivity(FriendDetailActivity.class,
				withFriend(FriendDetailActivity.class, friend.getUserId())).setup().get();
		waitForText(detail, "李华");

		String screen = screenText(detail);
		assertTrue(screen, screen.contains("女"));
		ListView devices = detail.findViewById(R.id.lv_device);
		// The device list loads separately from the profile, so its count is waited for on its
		// own.
		waitFor(() -> devices.getAdapter().getCount() == 1);
		assertTrue(screenText(detail).contains("卧室"));
		assertTrue(screenText(detail).contains("心率 呼吸 HRV "));
	}

	@Test
	public void familyChartsTheFriendsHeartAndBreathOfTheDay() throws Exception {
		loggedInNewUser();
		UserModel friend = friendWithDevice("AC:CF:23:00:00:02");
		// the screen asks for today, hour by hour
		uploadToday(friend.getUserId() + "_AC:CF:23:00:00:02");

		FamilyActivity family = Robolectric.buildActivity(FamilyActivity.class,
				withFriend(FamilyActivity.class, friend.getUserId())).setup().get();
		// These are the ranges uploadToday produces: heart 60 to 83 and breath 14 to 17.
		waitForText(family, "最低:60.0最高:83.0");
		waitForText(family, "最低:14.0最高:17.0");

		String screen = screenText(family);
		assertTrue(screen, screen.contains("李华") && screen.contains("心率") && screen.contains("呼吸"));
		assertFalse("HRV gets no chart", screen.contains("HRV"));

		family.findViewById(R.id.btn_week).performClick();
		// a week ending today, labelled by day
		List<String> days = Arrays.asList(daysAgo(6).substring(6) + "日", daysAgo(0).substring(6) + "日");
		// Every chart in the screen's chart map must have data with seven x values before the
		// check passes.
		waitFor(() -> family.mMonitorLineChartMap.values().stream().allMatch(c -> c.getData() != null
				&& c.getData().getXVals().size() == 7 && c.getData().getXVals().containsAll(days)));
	}

	@Test
	public void familyReturnedToShowsEachChartOnceWithTheLatestData() throws Exception {
		loggedInNewUser();
		UserModel friend = friendWithDevice("AC:CF:23:00:00:03");
		String device = friend.getUserId() + "_AC:CF:23:00:00:03";
		uploadToday(device);
		ActivityController<FamilyActivity> screen = Robolectric.buildActivity(FamilyActivity.class,
				withFriend(FamilyActivity.class, friend.getUserId())).setup();
		FamilyActivity family = screen.get();
		waitForText(family, "最低:60.0最高:83.0");

		// a later reading, seen on coming back from another screen
		sensorUpload(device, new Object[]{daysAgo(0) + "003000", 90, 15, 40, 2, 0});
		// Taking the activity through stop and restart stands for leaving the screen and coming
		// back to it.
		screen.pause().stop().restart().resume();
		waitForText(family, "最低:60.0最高:90.0");
		// Two children mean the heart and breath charts were replaced, not added a second time.
		assertEquals(2, ((ViewGroup) family.findViewById(R.id.chart_health)).getChildCount());
	}

	@Test
	public void familyShowsTheServersMessageForAnUnknownFriend() throws Exception {
		loggedInNewUser();
		// The id belongs to no user, so the backend's error message must appear as a toast.
		Robolectric.buildActivity(FamilyActivity.class, withFriend(FamilyActivity.class, "99999999")).setup();
		waitFor(() -> ShadowToast.getLatestToast() != null);

		assertEquals("用户不存在", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void friendHealthDrawsItsSampleHeartAndBreathCharts() throws Exception {
		loggedInNewUser();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), FriendHealthActivity.class)
				.putExtra("friend_id", "1");
		FriendHealthActivity health = Robolectric.buildActivity(FriendHealthActivity.class, intent).setup().get();

		// the range runs from the lowest minimum to the highest maximum
		String screen = screenText(health);
		// The expected strings put each label and its range on separate lines.
		assertTrue(screen, screen.contains("心率\n最低:60.0 最高:73.5"));
		assertTrue(screen, screen.contains("呼吸率\n最低:14.0 最高:31.0"));
	}

	@Test
	public void friendHealthBuildsNoChartsWithoutAUser() {
		// There is no login and no "friend_id" extra, so no range may be drawn.
		FriendHealthActivity health = Robolectric.buildActivity(FriendHealthActivity.class).setup().get();

		assertFalse(screenText(health).contains("最低"));
	}
}
