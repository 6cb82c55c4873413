/*
 * Tests incoming friend requests: another user sends addFriend to the logged-in user through the
 * backend, the family tab's popup shows the new-request mark from a per-user preference flag, and
 * NewFriendActivity lists and accepts the request. Acceptance is checked on screen, by toast, and
 * in the backend through friendIds of both users under "2". The second test sets up a request sent
 * by the user, an existing friendship and one request to the user, and expects only the last
 * listed.
 */
package com.peldevo.baseapp.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.jalbelio.healthapp.R;
import com.peldevo.baseapp.AppTestBase;
import com.peldevo.baseapp.model.UserModel;
import com.peldevo.baseapp.utils.AppPreferences;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class NewFriendActivityTest extends AppTestBase {

	@Test
	public void aRequestFromTheFamilyPopupIsAccepted() throws Exception {
		UserModel me = loggedInNewUser();
		String phone = newPhone();
		UserModel other = newUser(phone, "secret1");
		api("POST", "updateUserInfo", "userId", other.getUserId(), "userName", "赵阿姨");
		api("POST", "addFriend", "userId", other.getUserId(), "firendId", me.getUserId());
		// The popup shows view_new_flag from this per-user flag, and clicking through must clear
		// it.
		AppPreferences.setNewFriendFlag(me.getUserId(), true);

		MainActivity main = openFamily();
		main.findViewById(R.id.right_btn).performClick();
		View pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		assertEquals(View.VISIBLE, pop.findViewById(R.id.view_new_flag).getVisibility());
		pop.findViewById(R.id.new_pop_btn).performClick();
		assertFalse(AppPreferences.getNewFriendFlag(me.getUserId()));
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(NewFriendActivity.class.getName(), next.getComponent().getClassName());

		NewFriendActivity requests = Robolectric.buildActivity(NewFriendActivity.class, next).setup().get();
		waitForText(requests, "赵阿姨");
		assertTrue(screenText(requests).contains(phone));
		ListView list = (ListView) requests.findViewById(R.id.new_friend_list);
		// getChildAt(0) is the first laid-out row, present once waitForText has seen the
		// requester's name.
		list.getChildAt(0).findViewById(R.id.new_friend_accept).performClick();
		waitForText(requests, "暂无新的好友请求");
		assertEquals("添加好友成功", ShadowToast.getTextOfLatestToast());
		assertEquals(other.getUserId(), friendIds(me, "2"));
		assertEquals(me.getUserId(), friendIds(other, "2"));
		// A freshly opened family tab must list the accepted friend by the name set through
		// updateUserInfo.
		waitForText(openFamily(), "赵阿姨");
	}

	@Test
	public void onlyRequestsToMeAreListed() throws Exception {
		UserModel me = loggedInNewUser();
		api("POST", "addFriend", "userId", me.getUserId(), "firendId", newUser(newPhone(), "secret1").getUserId());
		befriend(me, newUser(newPhone(), "secret1"));
		UserModel asking = newUser(newPhone(), "secret1");
		api("POST", "addFriend", "userId", asking.getUserId(), "firendId", me.getUserId());
		NewFriendActivity requests = Robolectric.setupActivity(NewFriendActivity.class);
		waitForText(requests, asking.getTelephone());
		// Of the three other users only the one who asked shows, so the list has exactly one row.
		assertEquals(1, ((ListView) requests.findViewById(R.id.new_friend_list)).getCount());
	}
}
