/*
 * Checks the friend report screen, which shows one night's minimum, maximum and average heart rate
 * and its average breathing. Each test binds a device and uploads readings through night or
 * sensorUpload. It then opens the report, either from a family-list row captured by next or
 * straight from an intent, and waits for the values the backend computes. pick drives the date
 * popup so that another day loads. Rows whose user has no device must show a toast and start
 * nothing.
 */
package com.peldevo.baseapp.view.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.NumberPicker;

import com.jalbelio.healthapp.R;
import com.peldevo.baseapp.AppTestBase;
import com.peldevo.baseapp.model.UserModel;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class FriendReportActivityTest extends AppTestBase {

	/**
	 * Computed once when the class loads, in yyyyMMdd form, so the readings carry the calendar day
	 * before the run.
	 */
	private static final String YESTERDAY = LocalDate.now().minusDays(1).format(DateTimeFormatter.BASIC_ISO_DATE);

	/** three readings of yesterday night with these heart rates and breaths */
	private static void night(String device, int hr1, int hr2, int hr3, int br) throws Exception {
		// The readings fall at 02:00, 02:01 and 02:02, and only heart rate and breath vary while
		// the other columns stay fixed. For example, 60, 70 and 80 give a minimum of 60, a maximum
		// of 80 and an average of 70.
		sensorUpload(device, new Object[] {YESTERDAY + "020000", hr1, br, 40, 3, 0},
				new Object[] {YESTERDAY + "020100", hr2, br, 40, 3, 0},
				new Object[] {YESTERDAY + "020200", hr3, br, 40, 2, 1});
	}

	private static ListView friendList(MainActivity main) {
		return (ListView) main.findViewById(R.id.lv_friend);
	}

	private static FriendReportActivity next(MainActivity main) throws Exception {
		// Waiting until some activity has been recorded as started lets this helper work whether
		// the row click starts the report at once or later.
		waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(FriendReportActivity.class.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(FriendReportActivity.class, next).setup().get();
	}

	@Test
	public void ownRowOpensOwnReportOfYesterday() throws Exception {
		UserModel me = loggedInNewUser();
		night(bindDevice(me, "AA0000000001"), 60, 70, 80, 14);
		MainActivity main = openFamily();
		ListView list = friendList(main);
		// Position 0 is the logged-in user's own row.
		list.performItemClick(list.getChildAt(0), 0, 0);

		FriendReportActivity report = next(main);
		// Waiting on the maximum lets the report's data arrive before the other values are read.
		waitFor(() -> text(report, R.id.tv_value_heart_max).equals("80"));
		assertEquals(me.getUserName(), text(report, R.id.tv_friend_name));
		assertEquals("60", text(report, R.id.tv_value_heart_min));
		assertEquals("70", text(report, R.id.tv_value_heart_avg));
		assertEquals("14", text(report, R.id.tv_value_breath_avg));
	}

	/** picks the day in the picker the date label opens */
	private static void pick(FriendReportActivity report, LocalDate day) {
		report.findViewById(R.id.friend_report_text).performClick();
		// The popup's content holds the button row at child 0 and the wheels at child 1. The year,
		// month and day wheels sit at indices 0, 2 and 4, and child 2 of the button row confirms
		// the choice.
		ViewGroup picker = (ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		ViewGroup wheels = (ViewGroup) picker.getChildAt(1);
		((NumberPicker) wheels.getChildAt(0)).setValue(day.getYear());
		((NumberPicker) wheels.getChildAt(2)).setValue(day.getMonthValue());
		((NumberPicker) wheels.getChildAt(4)).setValue(day.getDayOfMonth());
		((ViewGroup) picker.getChildAt(0)).getChildAt(2).performClick();
	}

	@Test
	public void aDayWithoutReadingsShowsNoHeartOrBreathOfTheDayBefore() throws Exception {
		UserModel me = loggedInNewUser();
		night(bindDevice(me, "AA0000000004"), 60, 70, 80, 14);
		FriendReportActivity report = Robolectric.buildActivity(FriendReportActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), FriendReportActivity.class).putExtra("flag", 1)).setup().get();
		waitFor(() -> text(report, R.id.tv_value_heart_max).equals("80"));

		pick(report, LocalDate.now().minusDays(3));
		// The picked day has no readings, so both values must fall back to "--" and must not keep
		// the previous night's numbers.
		waitFor(() -> text(report, R.id.tv_value_heart_max).equals("--"));
		assertEquals("--", text(report, R.id.tv_value_breath_avg));
	}

	@Test
	public void anotherDayIsPickedFromTheDateLabel() throws Exception {
		UserModel me = loggedInNewUser();
		String device = bindDevice(me, "AA0000000003");
		night(device, 60, 70, 80, 14);
		LocalDate earlier = LocalDate.now().minusDays(3);
		String day = earlier.format(DateTimeFormatter.BASIC_ISO_DATE);
		sensorUpload(device, new Object[] {day + "030000", 90, 20, 40, 3, 0},
				new Object[] {day + "030100", 100, 20, 40, 2, 0});
		MainActivity main = openFamily();
		ListView list = friendList(main);
		list.performItemClick(list.getChildAt(0), 0, 0);
		FriendReportActivity report = next(main);
		waitFor(() -> text(report, R.id.tv_value_heart_max).equals("80"));

		pick(report, earlier);
		// The label shows the picked date in LocalDate's default form after the prefix.
		assertEquals("报告日期:" + earlier, text(report, R.id.friend_report_text));
		waitFor(() -> text(report, R.id.tv_value_heart_max).equals("100"));
		assertEquals("90", text(report, R.id.tv_value_heart_min));
		// The two readings of that day, 90 and 100, average to 95.
		assertEquals("95", text(report, R.id.tv_value_heart_avg));
		assertEquals("20", text(report, R.id.tv_value_breath_avg));
	}

	@Test
	public void friendRowOpensTheFriendsReport() throws Exception {
		UserModel me = loggedInNewUser();
		UserModel friend = newUser(newPhone(), "secret1");
		api("POST", "updateUserInfo", "userId", friend.getUserId(), "userName", "李奶奶");
		befriend(me, friend);
		night(bindDevice(friend, "AA0000000002"), 50, 55, 66, 12);
		MainActivity main = openFamily();
		waitForText(main, "李奶奶");
		ListView list = friendList(main);
		// Position 1 is the friend's row.
		list.performItemClick(list.getChildAt(1), 1, 0);

		FriendReportActivity report = next(main);
		waitFor(() -> text(report, R.id.tv_value_heart_max).equals("66"));
		assertEquals("李奶奶", text(report, R.id.tv_friend_name));
		assertEquals("50", text(report, R.id.tv_value_heart_min));
		// 50, 55 and 66 sum to 171, which averages to 57.
		assertEquals("57", text(report, R.id.tv_value_heart_avg));
	}

	@Test
	public void rowsWithoutADeviceOpenNoReport() throws Exception {
		UserModel me = loggedInNewUser();
		UserModel friend = newUser(newPhone(), "secret1");
		api("POST", "updateUserInfo", "userId", friend.getUserId(), "userName", "张三");
		befriend(me, friend);
		MainActivity main = openFamily();
		waitForText(main, "张三");
		ListView list = friendList(main);
		// Counting toasts before and after proves that the own-row click shows exactly one toast
		// right away.
		int toasts = ShadowToast.shownToastCount();
		list.performItemClick(list.getChildAt(0), 0, 0);
		assertEquals(toasts + 1, ShadowToast.shownToastCount());
		assertEquals("用户未绑定设备", ShadowToast.getTextOfLatestToast());

		list.performItemClick(list.getChildAt(1), 1, 0);
		// The friend row's message arrives later, so the test waits for it. Afterwards, no
		// activity may have been started by either click.
		waitFor(() -> "此好友未绑定设备".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(null, shadowOf(main).getNextStartedActivity());
	}
}
