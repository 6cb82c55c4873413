package com.peldevo.baseapp.view.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.jalbelio.healthapp.R;
import com.peldevo.baseapp.Abnormal;
import com.peldevo.baseapp.AppTestBase;
import com.peldevo.baseapp.Friend;
import com.peldevo.baseapp.business.db.DataBaseManager;
import com.peldevo.baseapp.model.UserModel;
import com.peldevo.baseapp.utils.AppCommon;
import com.peldevo.baseapp.utils.AppPreferences;
import com.peldevo.baseapp.view.activity.MainActivity;

import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

/**
 * MQTT alarms and friend events: the service MainActivity starts, connected to the broker of the
 * backend stand-in; readings are uploaded as the bed sensor does, friend actions are taken by other users.
 */
public class AbnormalDataMQTTServiceTest extends AppTestBase {

	private final Application app = RuntimeEnvironment.getApplication();
	private ServiceController<AbnormalDataMQTTService> mqtt;

	/** the package of the top task, as ActivityManager tells the service whether the app is in front */
	private void topPackage(String pkg) {
		// Only the package is compared; pkg + ".Top" is just a class name to fill the
		// ComponentName.
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.topActivity = new ComponentName(pkg, pkg + ".Top");
		shadowOf(app.getSystemService(ActivityManager.class)).setTasks(Collections.singletonList(task));
	}

	/** runs the start intent the app sent, and waits until the service has subscribed */
	private void runService(Intent start) throws Exception {
		// Fails if the app started some other intent instead of the start action.
		assertEquals("happ.START", start.getAction());
		// Start id 1; the stop in stopService is delivered as start id 2.
		mqtt = Robolectric.buildService(AbnormalDataMQTTService.class, start).create().startCommand(0, 1);
		SharedPreferences prefs = app.getSharedPreferences(AbnormalDataMQTTService.TAG, 0);
		waitFor(() -> prefs.getBoolean(AbnormalDataMQTTService.PREF_STARTED, false));
	}

	@After
	public void stopService() {
		if (mqtt != null) {
			// actionStop only sends an intent. The service sees it only when it is handed to the
			// controller below, and without this the connection would stay open into the next
			// test.
			AbnormalDataMQTTService.actionStop(app, "appkillservice 测试结束");
			mqtt.withIntent(shadowOf(app).getNextStartedService()).startCommand(0, 2);
		}
	}

	private static String now() {
		// Fourteen digits in the format sensorUpload rows use, e.g. "20260105220000".
		return new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
	}

	private String notification() {
		// The title of notification 0, or null when none was posted.
		Notification n = shadowOf(app.getSystemService(NotificationManager.class)).getNotification(0);
		return n == null ? null : n.extras.getString(Notification.EXTRA_TITLE);
	}

	/** MainActivity started the service; the family circle is open */
	private MainActivity familyCircle() throws Exception {
		// With the app's own package on top, the service treats the app as in front, so an alarm
		// marks the bell instead of posting a notification.
		topPackage(app.getPackageName());
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The tab is clicked only once the first fragment (tag "1") is present.
		waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("1") != null);
		// the tab bar's button (the daily report has a button_three of its own)
		((View) main.findViewById(R.id.button_four).getParent()).findViewById(R.id.button_three).performClick();
		waitFor(() -> main.findViewById(R.id.family_my_new_msg) != null && main.findViewById(R.id.family_my_new_msg).isShown());
		// Robolectric records the service intent but does not run it, so the test starts the
		// service by hand.
		runService(shadowOf(app).getNextStartedService());
		return main;
	}

	@Test
	public void anAbnormalReadingIsStoredAndTurnsTheOwnBellRed() throws Exception {
		UserModel user = loggedInNewUser();
		MainActivity main = familyCircle();
		ImageView bell = main.findViewById(R.id.family_my_new_msg);
		assertEquals(R.drawable.icon_notify_n, shadowOf(bell.getDrawable()).getCreatedFromResId());

		String time = now();
		// No device is bound here; the upload is addressed to the user id plus "_ACCF23000001".
		sensorUpload(user.getUserId() + "_ACCF23000001", new Object[] {time, 131, 15, 40, 2, 0});
		// The bell switches from icon_notify_n to icon_notify_p.
		waitFor(() -> shadowOf(bell.getDrawable()).getCreatedFromResId() == R.drawable.icon_notify_p);
		Abnormal alarm = DataBaseManager.getInstance(app).queryAbnormalById(user.getUserId());
		assertEquals(time, alarm.getTimeStamp());
		assertEquals("131", alarm.getValue());
		assertFalse(alarm.getIsRead());
		// With the app in front, no notification is posted.
		assertEquals(null, notification());
	}

	@Test
	public void anAlarmOfAFriendAcceptedWhileConnectedTurnsTheFriendsBellRed() throws Exception {
		String friendPhone = newPhone();
		UserModel friend = newUser(friendPhone, "secret1");
		UserModel user = loggedInNewUser();
		MainActivity main = familyCircle();
		// accepted in this session: the circle stores her and sends friend_change, the service subscribes her topic
		befriend(user, friend);
		waitForText(main, friendPhone);
		for (int i = 0; i < 5; i++) { // more changes in quick succession: a restart must not cut into the connect under way
			app.sendBroadcast(new Intent(AppCommon.ACTION_FRIEND_CHANGE));
			// The sleeps are 0, 7, 14, 21 and 28 ms, spreading the five broadcasts over 70 ms.
			Thread.sleep(i * 7);
		}

		ListView list = main.findViewById(R.id.lv_friend);
		// An array, so the lambda can move the next upload time.
		long[] next = {0};
		waitFor(() -> {
			// The upload runs at most once a second, with two readings each time, the second being
			// 36.
			if (System.currentTimeMillis() > next[0]) { // her heart rate drops each second until the restarted connection hears it
				next[0] = System.currentTimeMillis() + 1000;
				try {
					sensorUpload(friend.getUserId() + "_ACCF23000001", new Object[] {now(), 70, 15, 40, 2, 0},
							new Object[] {now(), 36, 15, 40, 2, 0});
				} catch (Exception e) {
					throw new AssertionError(e);
				}
			}
			// The friend is expected in the second row of the list.
			View bell = list.getChildAt(1).findViewById(R.id.new_msg);
			return bell.getBackground() != null
					&& shadowOf(bell.getBackground()).getCreatedFromResId() == R.drawable.icon_notify_p;
		});
		// The unread alarm belongs to the friend, not the user.
		assertEquals(friend.getUserId(), DataBaseManager.getInstance(app).searchUnreadAbnormals().get(0).getUser_id());
	}

	@Test
	public void friendRequestAcceptAndDeleteUpdateTheFamilyCircle() throws Exception {
		String askerPhone = newPhone(), friendPhone = newPhone();
		UserModel asker = newUser(askerPhone, "secret1");
		UserModel friend = newUser(friendPhone, "secret1");
		UserModel user = loggedInNewUser();
		MainActivity main = familyCircle();

		api("POST", "addFriend", "userId", asker.getUserId(), "firendId", user.getUserId());
		// A request from another user sets this user's new-friend flag.
		waitFor(() -> AppPreferences.getNewFriendFlag(user.getUserId()));

		api("POST", "addFriend", "userId", user.getUserId(), "firendId", friend.getUserId());
		api("POST", "passFriend", "userId", friend.getUserId(), "firendId", user.getUserId());
		waitForText(main, friendPhone);
		api("POST", "deleteFriend", "userId", friend.getUserId(), "firendId", user.getUserId());
		// Deletion by the friend removes her row from the circle.
		waitFor(() -> !screenText(main).contains(friendPhone));
	}

	@Test
	public void withNoTaskOfItsOwnAFriendRequestBecomesANotification() throws Exception {
		UserModel asker = newUser(newPhone(), "secret1");
		UserModel user = loggedInNewUser();
		// An empty task list means the app has no task of its own.
		shadowOf(app.getSystemService(ActivityManager.class)).setTasks(Collections.emptyList());
		AbnormalDataMQTTService.actionStart(app, "打开应用，开启PushServiceNew");
		runService(shadowOf(app).getNextStartedService());
		api("POST", "addFriend", "userId", asker.getUserId(), "firendId", user.getUserId());
		waitFor(() -> "新的好友请求".equals(notification()));
	}

	@Test
	public void inTheBackgroundAlarmsAndAcceptedRequestsBecomeNotifications() throws Exception {
		String friendPhone = newPhone();
		UserModel friend = newUser(friendPhone, "secret1");
		UserModel user = loggedInNewUser();
		// With the launcher on top, the app counts as in the background.
		topPackage("com.android.launcher");
		AbnormalDataMQTTService.actionStart(app, "打开应用，开启PushServiceNew");
		runService(shadowOf(app).getNextStartedService());

		String time = now();
		sensorUpload(user.getUserId() + "_ACCF23000001", new Object[] {time, 15, 4, 40, 3, 0});
		waitFor(() -> "您有一条新的异常消息".equals(notification()));
		// The alarm is stored even though it was shown as a notification.
		assertEquals(time, DataBaseManager.getInstance(app).queryAbnormalById(user.getUserId()).getTimeStamp());

		api("POST", "addFriend", "userId", user.getUserId(), "firendId", friend.getUserId());
		api("POST", "passFriend", "userId", friend.getUserId(), "firendId", user.getUserId());
		waitFor(() -> (friendPhone + "同意了您的好友申请").equals(notification()));
		// stored once, though the service stores the accepted friend twice
		assertEquals(1, DataBaseManager.getInstance(app).getFriendList(user.getUserId()).size());
		Friend stored = DataBaseManager.getInstance(app).getFriendList(user.getUserId()).get(0);
		assertEquals(friend.getUserId(), stored.getFriendId());
	}
}
