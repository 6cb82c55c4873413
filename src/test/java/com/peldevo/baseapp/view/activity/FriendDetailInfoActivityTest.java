/*
 * Drives the friend detail screen against the test backend. familyWithFriend creates a logged-in
 * user and a friend with a name, sex and area, links the two and opens the family list. openDetail
 * then taps the friend's avatar and builds the detail activity from the captured intent. The tests
 * check the shown profile, saving a remark, the empty-remark guard, a save after the friendship
 * has ended, and the dial intent of the row's phone button. The fields me and friend are set only
 * by familyWithFriend and must be read after it has run.
 */
package com.peldevo.baseapp.view.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.jalbelio.healthapp.R;
import com.peldevo.baseapp.AppTestBase;
import com.peldevo.baseapp.model.UserModel;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class FriendDetailInfoActivityTest extends AppTestBase {

	private UserModel me, friend;

	private MainActivity familyWithFriend() throws Exception {
		me = loggedInNewUser();
		friend = newUser(newPhone(), "secret1");
		api("POST", "updateUserInfo", "userId", friend.getUserId(), "userName", "孙大妈", "sex", "0",
				"provinceId", "330000", "cityId", "330200", "countyId", "330212");
		befriend(me, friend);
		MainActivity main = openFamily();
		// Waiting for the friend's name makes sure the list has loaded from the backend, so the
		// rows read by openDetail exist.
		waitForText(main, "孙大妈");
		return main;
	}

	private FriendDetailInfoActivity openDetail(MainActivity main) {
		ListView list = (ListView) main.findViewById(R.id.lv_friend);
		// Row 0 is the user's own row, so the friend sits in row 1.
		list.getChildAt(1).findViewById(R.id.iv_friend_header).performClick();
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(FriendDetailInfoActivity.class.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(FriendDetailInfoActivity.class, next).setup().get();
	}

	@Test
	public void detailsShowAndARemarkIsSaved() throws Exception {
		MainActivity main = familyWithFriend();
		FriendDetailInfoActivity detail = openDetail(main);
		assertEquals("孙大妈", text(detail, R.id.name));
		assertEquals(friend.getTelephone(), text(detail, R.id.phone));
		// The sex sent as "0" is expected to show as "女".
		assertEquals("女", text(detail, R.id.sex));
		assertEquals("浙江省 宁波市 鄞州区", text(detail, R.id.city));

		((EditText) detail.findViewById(R.id.nickname)).setText("干妈");
		detail.findViewById(R.id.right_btn).performClick();
		waitFor(() -> "修改成功".equals(ShadowToast.getTextOfLatestToast()));
		// The saved remark is read back from the backend by pulling the "remark" value out of the
		// returned JSON text with a regex.
		assertEquals("干妈", api("GET", "getFriendInfo", "firendId", friend.getUserId(), "userId", me.getUserId())
				.get("returnObject").replaceAll(".*\"remark\":\"([^\"]*)\".*", "$1"));
		MainActivity again = openFamily();
		waitForText(again, "干妈");
	}

	@Test
	public void anEmptyRemarkIsNotSent() throws Exception {
		FriendDetailInfoActivity detail = openDetail(familyWithFriend());
		detail.findViewById(R.id.right_btn).performClick();
		assertEquals("请填写昵称", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aRemarkForSomeoneNoLongerAFriendFails() throws Exception {
		FriendDetailInfoActivity detail = openDetail(familyWithFriend());
		// The friendship is ended from the friend's side after the screen is already open, so the
		// later save must fail on the server.
		api("POST", "deleteFriend", "userId", friend.getUserId(), "firendId", me.getUserId());
		((EditText) detail.findViewById(R.id.nickname)).setText("干妈");
		detail.findViewById(R.id.right_btn).performClick();
		waitFor(() -> "修改失败".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void thePhoneButtonDialsTheFriend() throws Exception {
		MainActivity main = familyWithFriend();
		ListView list = (ListView) main.findViewById(R.id.lv_friend);
		list.getChildAt(1).findViewById(R.id.new_phone).performClick();
		Intent dial = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:" + friend.getTelephone(), dial.getDataString());
	}
}
