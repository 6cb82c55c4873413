/*
 * Exercises finding another user by phone on FindFriendActivity and the friend action its result
 * row offers, with the relation then checked on the backend through friendIds. The search helpers
 * type a phone and press btn_cancel, and firstRow waits for the result list, which fills
 * asynchronously. withAvatar gives a user a real picture, so a row can show a downloaded head
 * image instead of the default one. Depending on the relation, the row's button reads 添加 or 接受,
 * and the row shows 等待验证 or 已添加.
 */
package com.peldevo.baseapp.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.jalbelio.healthapp.R;
import com.peldevo.baseapp.AppTestBase;
import com.peldevo.baseapp.model.UserModel;
import com.peldevo.baseapp.utils.AppConfig;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class FindFriendActivityTest extends AppTestBase {

	/**
	 * Opens a fresh screen for each search; the two-argument form reuses one screen so a row can
	 * be checked again after a second search.
	 */
	private FindFriendActivity search(String phone) throws Exception {
		return search(Robolectric.setupActivity(FindFriendActivity.class), phone);
	}

	private static FindFriendActivity search(FindFriendActivity find, String phone) {
		((EditText) find.findViewById(R.id.et_search)).setText(phone);
		// btn_cancel starts the search when the field has text and closes the screen when it is
		// empty, as emptyFieldCancels shows.
		find.findViewById(R.id.btn_cancel).performClick();
		return find;
	}

	private static View firstRow(FindFriendActivity find) throws Exception {
		ListView list = (ListView) find.findViewById(R.id.lv_doctors);
		waitFor(() -> list.getChildCount() > 0);
		return list.getChildAt(0);
	}

	/** gives the user a profile picture, uploaded and set as the profile screen does */
	static void withAvatar(UserModel user) throws Exception {
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		// An 8×8 ARGB bitmap compressed as PNG; PNG is lossless, so the quality of 100 has no
		// effect.
		Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
		HttpURLConnection c = (HttpURLConnection) new URL(AppConfig.getUrlByName("upload")).openConnection();
		c.setDoOutput(true);
		// The multipart body is written by hand with boundary b: a userId field, then a part named
		// file holding the PNG, then the closing --b--.
		c.setRequestProperty("Content-Type", "multipart/form-data; boundary=b");
		try (OutputStream out = c.getOutputStream()) {
			out.write(("--b\r\nContent-Disposition: form-data; name=\"userId\"\r\n\r\n" + user.getUserId()
					+ "\r\n--b\r\nContent-Disposition: form-data; name=\"file\"; filename=\"a.png\"\r\n\r\n").getBytes());
			out.write(png.toByteArray());
			out.write("\r\n--b--\r\n".getBytes());
		}
		String reply = new String(c.getInputStream().readAllBytes(), "UTF-8");
		// The regex keeps only the filePath value of the reply and must match the whole reply. If
		// it does not (no filePath, or a line break, which . does not match), replaceAll returns
		// the reply unchanged and that text is sent as the avatar.
		api("POST", "updateAvatar", "userId", user.getUserId(), "avatar", reply.replaceAll(".*\"filePath\":\"([^\"]*)\".*", "$1"));
	}

	@Test
	public void aUserWithoutAPictureShowsTheDefaultHeadInARowThatShowedOne() throws Exception {
		loggedInNewUser();
		String pictured = newPhone(), plain = newPhone();
		withAvatar(newUser(pictured, "secret1"));
		newUser(plain, "secret1");
		FindFriendActivity find = search(pictured);
		ImageView head = firstRow(find).findViewById(R.id.header_img);
		// A BitmapDrawable marks that the downloaded picture has been set in place of the default
		// head.
		waitFor(() -> head.getDrawable() instanceof BitmapDrawable);

		search(find, plain);
		// the search box shows the phone at once: wait for the list's row
		waitFor(() -> screenText(find.findViewById(R.id.lv_doctors)).contains(plain));
		// The row showed a picture a moment ago, so a non-bitmap drawable here proves it falls
		// back to the default head for a user without one.
		assertFalse(((ImageView) firstRow(find).findViewById(R.id.header_img)).getDrawable() instanceof BitmapDrawable);
	}

	@Test
	public void findsAUserByPhoneAndAsksToBeFriends() throws Exception {
		UserModel me = loggedInNewUser();
		String phone = newPhone();
		UserModel other = newUser(phone, "secret1");
		MainActivity main = openFamily();
		// right_btn opens a popup whose add_pop_btn starts the find screen.
		main.findViewById(R.id.right_btn).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.add_pop_btn).performClick();
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(FindFriendActivity.class.getName(), next.getComponent().getClassName());
		FindFriendActivity find = search(Robolectric.buildActivity(FindFriendActivity.class, next).setup().get(), phone);
		View row = firstRow(find);
		assertTrue(screenText(find).contains(phone));
		// With no relation yet, the button offers 添加.
		assertEquals("添加", ((android.widget.Button) row.findViewById(R.id.btn_relation)).getText().toString());

		row.findViewById(R.id.btn_relation).performClick();
		waitFor(find::isFinishing);
		assertEquals("等待好友验证", ShadowToast.getTextOfLatestToast());
		// The other user now lists a request from me under status "3", awaiting their answer.
		assertEquals(me.getUserId(), friendIds(other, "3"));
	}

	@Test
	public void acceptsARequestTheOtherMade() throws Exception {
		UserModel me = loggedInNewUser();
		String phone = newPhone();
		UserModel other = newUser(phone, "secret1");
		// The other user sends the request to me through the backend; the server's parameter is
		// spelled firendId.
		api("POST", "addFriend", "userId", other.getUserId(), "firendId", me.getUserId());
		FindFriendActivity find = search(phone);
		View row = firstRow(find);
		assertEquals("接受", ((android.widget.Button) row.findViewById(R.id.btn_relation)).getText().toString());

		row.findViewById(R.id.btn_relation).performClick();
		waitFor(find::isFinishing);
		assertEquals("添加好友成功", ShadowToast.getTextOfLatestToast());
		// Accepting makes the relation mutual, and each side lists the other under status "2".
		assertEquals(other.getUserId(), friendIds(me, "2"));
		assertEquals(me.getUserId(), friendIds(other, "2"));
	}

	@Test
	public void showsAWaitingRequestAndAFriendAsText() throws Exception {
		UserModel me = loggedInNewUser();
		String asked = newPhone(), friend = newPhone();
		// One request is sent and left unanswered, and befriend makes the second user a full
		// friend.
		api("POST", "addFriend", "userId", me.getUserId(), "firendId", newUser(asked, "secret1").getUserId());
		befriend(me, newUser(friend, "secret1"));

		FindFriendActivity find = search(asked);
		firstRow(find);
		waitForText(find, "等待验证");
		find = search(friend);
		firstRow(find);
		waitForText(find, "已添加");
	}

	@Test
	public void unknownPhoneFindsNobody() throws Exception {
		loggedInNewUser();
		FindFriendActivity find = search(newPhone());
		// The toast arrives with the reply, and the list stays empty.
		waitFor(() -> ShadowToast.getLatestToast() != null);
		assertEquals("没有查找到该用户", ShadowToast.getTextOfLatestToast());
		assertEquals(0, ((ListView) find.findViewById(R.id.lv_doctors)).getCount());
	}

	@Test
	public void emptyFieldCancels() throws Exception {
		loggedInNewUser();
		FindFriendActivity find = search("");
		// With an empty field the button reads 取消, and pressing it finishes the screen.
		assertEquals("取消", ((android.widget.TextView) find.findViewById(R.id.btn_cancel)).getText().toString());
		assertTrue(find.isFinishing());
	}
}
