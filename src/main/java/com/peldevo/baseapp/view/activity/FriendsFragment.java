/*
 * Shows the signed-in user's friend list in a swipe-menu list, where rows can be opened as a
 * friend report or deleted, and offers a drop-down popup for new friend requests and friend
 * search. onCreateView builds the title bar and list, onActivityCreated stores the context and
 * attaches an adapter over the shared friends list, and each onStart requests the list from the
 * server and registers a broadcast receiver that onStop unregisters. Helper listeners, callbacks
 * and the handler are built with this fragment and reach back into it through the package-level
 * and protected methods. syncFriendsToDb mirrors a server list into the local friend table, and
 * markAbnormalFriends flags friends that have stored abnormal records.
 */
package com.peldevo.baseapp.view.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.example.swipemenulistview.SwipeMenuListView;
import com.peldevo.baseapp.AbnormalRecord;
import com.peldevo.baseapp.FriendEntity;
import com.peldevo.baseapp.api.FriendHttpApi;
import com.peldevo.baseapp.business.db.DataBaseManager;
import com.peldevo.baseapp.core.http.HttpRequestCallback;
import com.peldevo.baseapp.model.FriendModel;
import com.peldevo.baseapp.utils.UserPreferences;
import com.peldevo.baseapp.view.adapter.FriendListAdapter;
import com.peldevo.baseapp.view.broadcast.NewAbnormalBroadcastReciver;
import com.jalbelio.healthapp.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FriendsFragment extends Fragment implements View.OnClickListener {

	private static final String TAG = "FriendsFragment";

	/**
	 * Stays null until onActivityCreated, so loadFriendList and deleteFriend check it before
	 * making a request.
	 */
	Context mContext = null;

	private SwipeMenuListView friendListView = null;

	FriendListAdapter friendAdapter = null;

	/**
	 * The same list instance is handed to the adapter, and deleteFriend reads it by row position,
	 * so positions must match what the list shows.
	 */
	List<FriendModel> friends = new ArrayList<FriendModel>();

	/**
	 * Set by deleteFriend to the row being removed before its request is sent.
	 */
	FriendModel selectedFriend;

	private PopupWindow popupWindow;

	private Button newPopButton;

	private Button addPopButton;

	private View newFlagView;

	/**
	 * Passed to the broadcast receiver, so broadcasts are handled through FriendsHandler.
	 */
	@SuppressLint("HandlerLeak")
	Handler handler = new FriendsHandler(this);

	private NewAbnormalBroadcastReciver abnormalReceiver;

	/**
	 * Scales by display density and truncates: at density 2.0, 10 dp gives 20 px, and at 1.5, 3 dp
	 * gives 4 px (4.5 truncated).
	 */
	private int dipToPx(int dip) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				dip, getResources().getDisplayMetrics());
	}

	final void loadFriendList() {
		if (mContext == null) {
			Log.e(TAG, "mContext is null");
			return;
		}
		// The user id is a required request parameter, so without a stored user no request is
		// made.
		if (UserPreferences.getInstance(mContext).getUser() == null) {
			Log.e(TAG, "user is null");
			return;
		}
		FriendListCallback httpCallBack = new FriendListCallback(this, TAG, mContext);
		Map<String, String> params = new HashMap<String, String>();
		params.put("user_id", UserPreferences.getInstance(mContext)
				.getUser().getUserId());
		params.put("state", "2");
		FriendHttpApi.getInstance(mContext).requestFriendList(
				httpCallBack, params);
	}

	private void initListView(LinearLayout root) {
		// Relies on root being inflated from fragment_friend, which holds the lv_friend view.
		friendListView = (SwipeMenuListView) root.findViewById(R.id.lv_friend);
		FriendMenuCreator creator = new FriendMenuCreator(this);
		friendListView
		// set creator
		.setMenuCreator(creator);
		friendListView.setOnMenuItemClickListener(new MenuItemClickListener(this));

		friendListView.setOnItemClickListener(new ItemClickListener(this));

	}

	private void openFriendReport(FriendModel friend) {
		Intent intent = new Intent();
		intent.setClass(mContext, FriendReportActivity.class);
		// This putExtra overload only compiles if FriendModel is Serializable or Parcelable.
		intent.putExtra("friend", friend);
		this.startActivity(intent);
	}


	final void sendFriendChangedBroadcast() {
		Intent intent = new Intent();
		intent.setAction("friend_change");
		mContext.sendBroadcast(intent);
	}

	/**
	 * pos must be a valid index into friends. The stored user is dereferenced without a null
	 * check, so a signed-in user is required.
	 */
	private void deleteFriend(int pos) {
		if (mContext == null) {
			Log.e(TAG, "mContext is null");
			return;
		}
		// The callback receives pos so it can tell which row the response refers to.
		HttpRequestCallback httpCallBack = new DeleteFriendCallback(this, TAG, mContext, pos);
		Map<String, String> params = new HashMap<String, String>();
		selectedFriend = friends.get(pos);
		params.put("firendId", friends.get(pos).getUserId());
		params.put("userId", UserPreferences.getInstance(mContext)
				.getUser().getUserId());

		// The callback's preparation step runs before the request is started.
		httpCallBack.PreparWork();
		FriendHttpApi.getInstance(mContext).deleteFriendHttpApi(httpCallBack,
				params);
	}

	private void initTitleBar(View root) {
		ImageView leftBtn = (ImageView) root.findViewById(R.id.left_btn);
		// INVISIBLE keeps the button's space in the layout, so the title stays where it is.
		leftBtn.setVisibility(View.INVISIBLE);
		TextView title = (TextView) root.findViewById(R.id.title);
		title.setText("家庭圈");
		ImageView rightBtn = (ImageView) root.findViewById(R.id.right_btn);
		rightBtn.setVisibility(View.VISIBLE);
		rightBtn.setOnClickListener(new AddClickListener(this));
	}

	/**
	 * Flags every friend that has an abnormal record stored in the local database.
	 */
	final void markAbnormalFriends() {
		// Compares every friend with every record, so the cost grows with the product of both list
		// sizes.
		List<AbnormalRecord> abnormals = DataBaseManager.getInstance(mContext).getAbnormals();
		Log.v("pengyouquan","huanghao" + abnormals.size());
		for (FriendModel friendModel : friends) {
			Log.v("pengyouquan","pengyouquan1111");
			for (AbnormalRecord abnormalData : abnormals) {
				Log.v("pengyouquan","friend" + friendModel.getUserId() + "mAbnormals" + abnormalData.getUserId());
				if (friendModel.getUserId().equals(abnormalData.getUserId())) {
					Log.v("pengyouquan","pengyouquan22222");
					// The count is set to 1, not added to, so three matching records still give 1.
					// Friends without a match keep whatever count they already had.
					friendModel.setAbnormalCount(1);
				}
			}
		}
	}



	private void registerAbnormalReceiver() {
		// The receiver is created once and reused on every later onStart.
		if (abnormalReceiver == null) {
			abnormalReceiver = new NewAbnormalBroadcastReciver(handler);
		}
		Log.v("friendadd", "注册异常广播");
		IntentFilter filter = new IntentFilter();
		filter.addAction("new_abnormal");
		filter.addAction("friend_agree");
		filter.addAction("friend_delete");
		// Registered on the activity, so it must be unregistered from the same activity, which
		// onStop does.
		getActivity().registerReceiver(abnormalReceiver, filter);
	}

	private void unregisterAbnormalReceiver() {
		if (abnormalReceiver != null) {
			// unregisterReceiver throws if the receiver is not registered. The exception is caught
			// and only printed.
			try {
				Log.v("friendadd", "解除注册异常广播");
				getActivity().unregisterReceiver(abnormalReceiver);
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// friendListView already exists here because onCreateView runs before onActivityCreated.
		mContext = getActivity();
		friendAdapter = new FriendListAdapter(mContext,
				friends);
		friendListView.setAdapter(friendAdapter);

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		mContext = getActivity();

	}

	@Override
	public void onClick(View v) {
		// Handles the two popup buttons, which showAddPopup wires to this listener. Each one
		// closes the popup before starting its activity.
		switch (v.getId()) {
		case R.id.new_pop_btn: {

			popupWindow.dismiss();
			// Clearing the flag hides the new-request marker the next time the popup is shown.
			UserPreferences.getInstance(getActivity()).setHasNewFriendRequest(
					false);
			Intent intent = new Intent();
			intent.setClass(getActivity(), NewFriendActivity.class);
			this.startActivity(intent);
			break;
		}
		case R.id.add_pop_btn: {
			popupWindow.dismiss();
			Intent intent = new Intent();
			intent.setClass(getActivity(), FindFriendActivity.class);
			this.startActivity(intent);
			break;
		}
		default:
			break;
		}

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		LinearLayout root = (LinearLayout) inflater.inflate(
				R.layout.fragment_friend, container, false);
		initTitleBar(root);
		initListView(root);
		return root;

	}

	@SuppressLint("InlinedApi")
	protected void showAddPopup(View v) {
		// The popup is built once and reused. The marker's visibility below is updated on every
		// show.
		if (popupWindow == null || newFlagView == null) {
			View selectView = LayoutInflater.from(getActivity()).inflate(
					R.layout.selecttype_pop, null, false);
			newFlagView = selectView.findViewById(R.id.view_new_flag);
			// With focusable set, a background drawable and outside touch enabled, a tap outside
			// the popup dismisses it.
			popupWindow = new PopupWindow(selectView, ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT, true);
			popupWindow.setAnimationStyle(R.style.mypopwindow_anim_style);
			popupWindow.setFocusable(true);
			popupWindow.setOutsideTouchable(true);
			popupWindow.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.title_drop_downlist_bg));
			popupWindow.update();

			newPopButton = (Button) selectView
					.findViewById(R.id.new_pop_btn);
			addPopButton = (Button) selectView
					.findViewById(R.id.add_pop_btn);
			newPopButton.setOnClickListener(this);
			addPopButton.setOnClickListener(this);
		}

		// Shows the marker only while a new friend request is pending.
		if (UserPreferences.getInstance(getActivity()).hasNewFriendRequest()) {
			newFlagView.setVisibility(View.VISIBLE);
		}else{
			newFlagView.setVisibility(View.INVISIBLE);
		}
		
		popupWindow.showAsDropDown(v);

	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);

	}

	@Override
	public void onStart() {
		super.onStart();
		
		// Each time the fragment starts, the list is requested again, so returning from another
		// screen reloads it.
		loadFriendList();
		registerAbnormalReceiver();

	}

	/**
	 * Brings the local friend table in line with the server's list and
	 * broadcasts a change when any friend was added or removed.
	 */
	protected void syncFriendsToDb(List<FriendModel> models) {
		// Becomes true once any row is deleted or inserted, and controls the single broadcast at
		// the end.
		boolean refreshMQTT = false;
		List<FriendEntity> dbFriendEntities = DataBaseManager
				.getInstance(mContext).getFriends(UserPreferences.getInstance(mContext)
						.getUser().getUserId());
		// Holds ids only, so membership checks compare friend ids rather than objects. Each
		// contains call is a linear scan.
		List<String> dbFriends = new ArrayList<String>();
		List<String> remoteFriends = new ArrayList<String>();
		for (FriendEntity friend : dbFriendEntities) {
			dbFriends.add(friend.getFriendId());
		}
		for (FriendModel friend : models) {
			remoteFriends.add(friend.getUserId());
		}
		// Removes local rows whose friend is no longer on the server. For example, with local
		// {A,B} and server {B,C}, A is deleted here and C is inserted below.
		for (FriendEntity friend : dbFriendEntities) {
			if (!remoteFriends.contains(friend.getFriendId())) {
				Log.v("guangbo", "删除friend.getFriendId()" + friend.getFriendId());
				DataBaseManager
						.getInstance(mContext)
						.deleteFriend(friend);
				refreshMQTT = true;
			}
		}
		for (FriendModel friendModel : models) {
			// dbFriends is not updated inside this loop, so an id listed twice by the server and
			// missing locally is inserted twice.
			if (!dbFriends.contains(friendModel.getUserId())) {
				Log.v("guangbo", "增加friendModel.getUserId()"
						+ friendModel.getUserId());
				FriendEntity friendEntity = new FriendEntity();
				friendEntity.setUserId(UserPreferences
						.getInstance(mContext).getUser()
						.getUserId());
				friendEntity.setRelationId(friendModel.getRelationId());
				friendEntity.setFriendId(friendModel.getUserId());
				friendEntity.setFriendName(friendModel.getUserName());
				friendEntity.setAvatar(friendModel.getAvatar());
				friendEntity.setProvinceName(friendModel.getProvinceName());
				friendEntity.setCityName(friendModel.getCityName());
				friendEntity.setCountyName(friendModel.getCountyName());
				friendEntity.setNursingHomeId(friendModel.getNursingHomeId());
				DataBaseManager
						.getInstance(mContext)
						.insertFriend(friendEntity,
								UserPreferences.getInstance(mContext)
								.getUser().getUserId());
				refreshMQTT = true;
			}
		}

		// Sends at most one broadcast however many rows changed, and none when both lists already
		// match.
		if (refreshMQTT) {
			Log.v("guangbo", "更新好友关系变化,广播发出，重启MQTT");
			sendFriendChangedBroadcast();
		}
	}

	@Override
	public void onStop() {
		super.onStop();

		// Matches the registration in onStart, so the receiver is only active between start and
		// stop.
		unregisterAbnormalReceiver();

	}

}
