/*
 * Checks the alarm screen that opens from the family circle. Each test uploads sensor samples to
 * the backend, opens MainActivity's family tab and taps the user's own or a friend's new-message
 * control. next() then builds AbnormalListActivity from the intent MainActivity started. The tests
 * check the header, which shows the alarm stored in the local database, and the history list,
 * which loads in pages after the history layout is tapped. rows() counts only data rows, so the
 * header and the 查看更多 footer are left out.
 */
package com.peldevo.baseapp.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.jalbelio.healthapp.R;
import com.peldevo.baseapp.Abnormal;
import com.peldevo.baseapp.AppTestBase;
import com.peldevo.baseapp.business.db.DataBaseManager;
import com.peldevo.baseapp.model.UserModel;
import com.peldevo.baseapp.utils.AppPreferences;
import com.peldevo.baseapp.utils.PaserJson;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** A tall screen, so the history shows more than one row under the alarm header. */
@Config(qualifiers = "h900dp")
public class AbnormalListActivityTest extends AppTestBase {

	/**
	 * BASIC_ISO_DATE gives eight digits, yyyyMMdd, for the day two days back. It is fixed once,
	 * when the class loads.
	 */
	private static final String DAY = LocalDate.now().minusDays(2).format(DateTimeFormatter.BASIC_ISO_DATE);
	/**
	 * Dashes go in as yyyy-MM-dd, which is how the screen prints the date next to each alarm's
	 * time.
	 */
	private static final String DAY_SHOWN = DAY.substring(0, 4) + "-" + DAY.substring(4, 6) + "-" + DAY.substring(6);

	/** readings of a night two days ago: in range, heart rate 130 at 01:01, in range, breath 40 at 01:03 */
	private static void night(String device) throws Exception {
		// Each row is time, heartRate, breath, hrv, sleepState, motion. Only the second row (heart
		// 130, above the shown range 40,120) and the fourth (breath 40, above 8,30) are out of
		// range, so the history holds two alarms.
		sensorUpload(device, new Object[] {DAY + "010000", 70, 15, 40, 2, 0},
				new Object[] {DAY + "010100", 130, 15, 40, 2, 0},
				new Object[] {DAY + "010200", 70, 15, 40, 2, 0},
				new Object[] {DAY + "010300", 70, 40, 40, 2, 0});
	}

	private static AbnormalListActivity next(MainActivity main) throws Exception {
		// The start may follow a reply, so the test peeks until the intent is there; the next line
		// then takes it off the queue.
		waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(AbnormalListActivity.class.getName(), next.getComponent().getClassName());
		// Building from the started intent passes its extras on, so the screen knows whose alarms
		// to show.
		return Robolectric.buildActivity(AbnormalListActivity.class, next).setup().get();
	}

	private static int rows(AbnormalListActivity list) {
		ListView lv = (ListView) list.findViewById(R.id.lv_abnormal);
		// getCount also counts header and footer views; with no alarms this gives 0.
		return lv.getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount();
	}

	@Test
	public void ownAlarmHistoryFromTheFamilyCircle() throws Exception {
		UserModel me = loggedInNewUser();
		night(bindDevice(me, "AB0000000001"));
		MainActivity main = openFamily();
		main.findViewById(R.id.family_my_new_msg).performClick();
		assertEquals("1", AppPreferences.getMyAbnormal(me.getUserId()));

		AbnormalListActivity list = next(main);
		// Nothing is stored locally for a new user, so the header shows the no-alarm text even
		// though the backend holds two alarms.
		assertEquals("当前没有告警信息", text(list, R.id.abnormal_friend_date));
		list.findViewById(R.id.history_layout).performClick();
		// screenText puts each TextView on its own line, so a label and its value read as
		// "心率\n130".
		waitForText(list, "心率\n130");
		String screen = screenText(list);
		assertEquals(2, rows(list));
		// Newest first: the 01:03 alarm comes before the 01:01 one in the screen text.
		assertTrue(screen, screen.indexOf(DAY_SHOWN + " 01:03") < screen.indexOf(DAY_SHOWN + " 01:01"));
		assertTrue(screen.contains("呼吸\n40"));
		assertTrue(screen.contains("心率\n130"));
		assertTrue(screen.contains("正常范围：40,120"));
	}

	@Test
	public void friendsAlarmHistoryFromTheFriendsRow() throws Exception {
		UserModel me = loggedInNewUser();
		UserModel friend = newUser(newPhone(), "secret1");
		// The name lets the test wait for the friend's row to show on the family list.
		api("POST", "updateUserInfo", "userId", friend.getUserId(), "userName", "周爷爷");
		befriend(me, friend);
		night(bindDevice(friend, "AB0000000002"));
		MainActivity main = openFamily();
		waitForText(main, "周爷爷");
		ListView family = (ListView) main.findViewById(R.id.lv_friend);
		// The new-message control tapped is the one in the list's second visible child.
		family.getChildAt(1).findViewById(R.id.new_msg).performClick();

		AbnormalListActivity list = next(main);
		assertEquals("周爷爷", text(list, R.id.abnormal_friend_nick));
		list.findViewById(R.id.history_layout).performClick();
		waitForText(list, "心率\n130");
		assertEquals(2, rows(list));
	}

	@Test
	public void theLatestStoredAlarmHeadsTheListAndOlderOnesFollow() throws Exception {
		UserModel me = loggedInNewUser();
		String device = bindDevice(me, "AB0000000003");
		night(device);
		// the alarm as the MQTT service stores it on arrival: the newest one, breath 40
		String page = api("GET", "queryHisTotalPage", "userId", me.getUserId(), "deviceName", device, "count", "20")
				.get("returnObject");
		// The regex keeps the quoted value of key "1" in the reply, a comma-separated pair. For
		// example, ..."1":"a,b"... splits to start key a and end key b.
		String[] keys = page.replaceAll(".*\"1\":\"([^\"]*)\".*", "$1").split(",");
		List<Abnormal> alarms = new PaserJson<Abnormal>().getBeanList(
				api("GET", "hisQuery", "startRowKey", keys[0], "endRowKey", keys[1]).get("returnObject"), Abnormal.class);
		// Marking the alarm unread and writing it to the local database makes it the header alarm,
		// as when it arrives by MQTT. Index 0 is the breath 40 alarm, as the header checks below
		// show.
		alarms.get(0).setIsRead(false);
		DataBaseManager.getInstance(RuntimeEnvironment.getApplication()).updateAbnormal(alarms.get(0));

		MainActivity main = openFamily();
		main.findViewById(R.id.family_my_new_msg).performClick();
		AbnormalListActivity list = next(main);
		assertEquals(DAY_SHOWN, text(list, R.id.abnormal_friend_date));
		assertEquals("01:03:00", text(list, R.id.abnormal_friend_time));
		assertEquals("呼吸", text(list, R.id.abnormal_friend_sign));
		assertEquals("40次/分", text(list, R.id.abnormal_friend_sign_value));
		assertEquals("正常范围：8,30", text(list, R.id.abnormal_friend_normal_value));
		list.findViewById(R.id.history_layout).performClick();
		waitForText(list, "心率\n130");
		// Two alarms but one row: the alarm shown in the header is left out of the history.
		assertEquals(1, rows(list));
	}

	@Test
	public void historyPagesByTwenty() throws Exception {
		UserModel me = loggedInNewUser();
		String device = bindDevice(me, "AB0000000004");
		List<Object[]> samples = new ArrayList<>();
		for (int i = 0; i < 41; i++) {
			// There are 41 alarms (heart 130), each followed one minute later by a normal row. i
			// 0..29 fall at 02:00..02:58. For i 30..40 the hour is 3 and the minute is 2*i%60, so
			// i=31 gives 030200 and 030300. Pages of 20 then give 20, 40, 41 rows.
			samples.add(new Object[] {DAY + String.format("%02d%02d00", 2 + i / 30, 2 * i % 60), 130, 15, 40, 2, 0});
			samples.add(new Object[] {DAY + String.format("%02d%02d00", 2 + i / 30, 2 * i % 60 + 1), 70, 15, 40, 2, 0});
		}
		sensorUpload(device, samples.toArray(new Object[0][]));
		MainActivity main = openFamily();
		main.findViewById(R.id.family_my_new_msg).performClick();
		AbnormalListActivity list = next(main);
		// Both taps happen before the looper runs again. The footer tap therefore comes before any
		// page range is known, and only one page of 20 is expected.
		synchronized (server) { // more asked for before the pages are known: nothing to load yet
			list.findViewById(R.id.history_layout).performClick();
			clickFooter(list);
		}
		waitFor(() -> rows(list) == 20);
		clickFooter(list);
		waitFor(() -> rows(list) == 40);
		clickFooter(list);
		waitFor(() -> rows(list) == 41);

		// closed and opened again, the history starts again from its first page
		list.findViewById(R.id.history_layout).performClick();
		list.findViewById(R.id.history_layout).performClick();
		waitFor(() -> rows(list) == 20);
		clickFooter(list);
		waitFor(() -> rows(list) == 40);
	}

	/** taps the 查看更多 footer at the end of the history */
	private static void clickFooter(AbnormalListActivity list) {
		ListView lv = (ListView) list.findViewById(R.id.lv_abnormal);
		// The footer is the adapter's last position. getView builds a new view for it, and its
		// first child is the label that takes the click.
		ViewGroup footer = (ViewGroup) lv.getAdapter().getView(lv.getCount() - 1, null, lv);
		assertEquals("查看更多", ((TextView) footer.getChildAt(0)).getText().toString());
		footer.getChildAt(0).performClick();
	}

	@Test
	public void noAlarmsAndNoDevice() throws Exception {
		UserModel me = loggedInNewUser();
		MainActivity main = openFamily();
		// The count before the tap lets the test check that exactly one toast is shown.
		int toasts = ShadowToast.shownToastCount();
		main.findViewById(R.id.family_my_new_msg).performClick();
		assertEquals(toasts + 1, ShadowToast.shownToastCount());
		assertEquals("用户未绑定设备", ShadowToast.getTextOfLatestToast());

		bindDevice(me, "AB0000000005");
		// A fresh MainActivity loads the device list again, so it sees the device bound after the
		// first one opened.
		MainActivity again = openFamily();
		again.findViewById(R.id.family_my_new_msg).performClick();
		AbnormalListActivity list = next(again);
		list.findViewById(R.id.history_layout).performClick();
		// With a device but no alarms, the history shows a no-data toast and stays empty.
		waitFor(() -> "暂无数据".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(0, rows(list));
	}
}
