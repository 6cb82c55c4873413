package com.peldevo.baseapp.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import com.jalbelio.healthapp.R;
import com.peldevo.baseapp.Abnormal;
import com.peldevo.baseapp.AppTestBase;
import com.peldevo.baseapp.Friend;
import com.peldevo.baseapp.business.db.DataBaseManager;
import com.peldevo.baseapp.model.UserModel;
import com.peldevo.baseapp.utils.AppPreferences;

import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class FamilyFragmentTest extends AppTestBase {

	/**
	 * The friends kept in the local database for this user, separate from the backend's list.
	 */
	private static List<Friend> storedFriends(UserModel user) {
		return DataBaseManager.getInstance(RuntimeEnvironment.getApplication()).getFriendList(user.getUserId());
	}

	private static UserModel friendNamed(UserModel me, String name) throws Exception {
		// A fresh user renamed on the backend and made a friend of me on both sides.
		UserModel friend = newUser(newPhone(), "secret1");
		api("POST", "updateUserInfo", "userId", friend.getUserId(), "userName", name);
		befriend(me, friend);
		return friend;
	}

	static void swipeLeft(ListView list, View row) {
		long t = SystemClock.uptimeMillis();
		// Touches at mid-row, 10 px inside the right edge, then moves 200 px left within 150 ms,
		// enough to open the row's swipe menu.
		float y = row.getTop() + row.getHeight() / 2f, x = list.getWidth() - 10;
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x - 60, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, x - 200, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, x - 200, y, 0));
	}

	@Test
	public void showsOwnRowAndFriendsFromTheBackend() throws Exception {
		UserModel me = loggedInNewUser();
		UserModel friend = friendNamed(me, "王小明");
		// A request the other user never accepted, so it must appear neither on screen nor in the
		// local table.
		api("POST", "addFriend", "userId", me.getUserId(), "firendId", newUser(newPhone(), "secret1").getUserId());

		MainActivity main = openFamily();
		waitForText(main, "王小明");
		assertTrue(screenText(main).contains(me.getUserName()));
		// The adapter's first row is the user's own, hence the minus one.
		assertEquals(1, ((ListView) main.findViewById(R.id.lv_friend)).getAdapter().getCount() - 1);
		List<Friend> stored = storedFriends(me);
		assertEquals(1, stored.size());
		assertEquals(friend.getUserId(), stored.get(0).getFriendId());
		assertEquals("王小明", stored.get(0).getFriendName());
	}

	@Test
	public void aFriendWithoutAPictureShowsTheDefaultHeadInARowThatShowedOne() throws Exception {
		UserModel me = loggedInNewUser();
		UserModel pictured = friendNamed(me, "有头像");
		FindFriendActivityTest.withAvatar(pictured);
		friendNamed(me, "无头像");
		MainActivity main = openFamily();
		waitForText(main, "无头像");
		ListView list = (ListView) main.findViewById(R.id.lv_friend);
		// Row 1 is the first friend, the pictured one, since row 0 is the user's own.
		waitFor(() -> head(list, 1).getDrawable() instanceof BitmapDrawable);

		// After the pictured friend is gone, row 1 reuses the view that showed a picture and must
		// show the default head for the friend without one.
		api("POST", "deleteFriend", "userId", pictured.getUserId(), "firendId", me.getUserId());
		main.sendBroadcast(new Intent("friend_delete"));
		waitFor(() -> !screenText(main).contains("有头像"));
		assertFalse(head(list, 1).getDrawable() instanceof BitmapDrawable);
	}

	private static ImageView head(ListView list, int row) {
		return (ImageView) list.getChildAt(row).findViewById(R.id.iv_friend_header);
	}

	@Test
	public void aRemarkIsShownInPlaceOfTheName() throws Exception {
		UserModel me = loggedInNewUser();
		UserModel friend = friendNamed(me, "王小明");
		api("POST", "updateRemark", "userId", me.getUserId(), "firendId", friend.getUserId(), "remark", "爸爸");
		MainActivity main = openFamily();
		waitForText(main, "爸爸");
		assertFalse(screenText(main).contains("王小明"));
	}

	@Test
	public void unreadAlarmsMarkTheBells() throws Exception {
		UserModel me = loggedInNewUser();
		UserModel friend = friendNamed(me, "王小明");
		friendNamed(me, "李四");
		UserModel third = friendNamed(me, "张三");
		// friends' alarms as the MQTT service stores them on arrival (王小明 twice), and the user's own unread mark
		for (UserModel f : new UserModel[] {friend, third, friend}) {
			Abnormal alarm = new Abnormal();
			alarm.setUser_id(f.getUserId());
			alarm.setIsRead(false);
			DataBaseManager.getInstance(RuntimeEnvironment.getApplication()).updateAbnormal(alarm);
		}
		AppPreferences.setMyAbnormal(me.getUserId(), "0");

		MainActivity main = openFamily();
		waitForText(main, "张三");
		ListView list = (ListView) main.findViewById(R.id.lv_friend);
		assertEquals(R.drawable.icon_notify_p, shadowOf(((ImageView) main.findViewById(R.id.family_my_new_msg))
				.getDrawable()).getCreatedFromResId());
		assertEquals(R.drawable.icon_notify_p, bell(list, 1));
		assertEquals(R.drawable.icon_notify_n, bell(list, 2));
		assertEquals(R.drawable.icon_notify_p, bell(list, 3));
	}

	private static int bell(ListView list, int row) {
		return shadowOf(list.getChildAt(row).findViewById(R.id.new_msg).getBackground()).getCreatedFromResId();
	}

	@Test
	public void theOwnAlarmMessageOfTheMqttServiceMarksTheOwnBell() throws Exception {
		UserModel me = loggedInNewUser();
		MainActivity main = openFamily();

		// the broadcast the service sends while the app is in front
		main.sendBroadcast(new Intent("my_abnormal"));
		// The broadcast must store "0" as the user's own mark before the bell is checked.
		waitFor(() -> "0".equals(AppPreferences.getMyAbnormal(me.getUserId())));
		assertEquals(R.drawable.icon_notify_p, shadowOf(((ImageView) main.findViewById(R.id.family_my_new_msg))
				.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void aFriendGoneOnTheBackendLeavesTheLocalTable() throws Exception {
		UserModel me = loggedInNewUser();
		UserModel friend = friendNamed(me, "王小明");
		openFamily();
		waitFor(() -> storedFriends(me).size() == 1);
		api("POST", "deleteFriend", "userId", friend.getUserId(), "firendId", me.getUserId());

		MainActivity again = openFamily();
		// Reopening must drop from the local table a friend the backend no longer lists.
		waitFor(() -> storedFriends(me).isEmpty());
		assertFalse(screenText(again).contains("王小明"));
	}

	@Test
	public void swipeMenuDeletesAFriendEverywhere() throws Exception {
		UserModel me = loggedInNewUser();
		UserModel keep = friendNamed(me, "留下的");
		UserModel gone = friendNamed(me, "删掉的");
		MainActivity main = openFamily();
		waitForText(main, "删掉的");
		waitFor(() -> storedFriends(me).size() == 2);
		ListView list = (ListView) main.findViewById(R.id.lv_friend);
		// Row 2 is the second friend, the one to delete; row 0 is the user's own.
		swipeLeft(list, list.getChildAt(2));
		waitFor(() -> list.getChildCount() > 2 && ((ViewGroup) list.getChildAt(2)).getChildCount() > 1
				&& ((ViewGroup) ((ViewGroup) list.getChildAt(2)).getChildAt(1)).getChildCount() > 0);
		((ViewGroup) ((ViewGroup) list.getChildAt(2)).getChildAt(1)).getChildAt(0).performClick();

		waitFor(() -> !screenText(main).contains("删掉的"));
		assertTrue(screenText(main).contains("留下的"));
		// The deletion must reach the backend for both users, not just the screen and the local
		// table.
		assertEquals(keep.getUserId(), friendIds(me, "2"));
		assertEquals("", friendIds(gone, "2"));
		assertEquals(1, storedFriends(me).size());
		assertEquals(keep.getUserId(), storedFriends(me).get(0).getFriendId());
	}
}
