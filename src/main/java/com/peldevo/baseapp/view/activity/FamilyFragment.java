/*
 * Shows the signed-in user's family-circle screen: a swipeable list whose header row is the user's
 * own entry and whose other rows are friends fetched from the server. Each start loads the user's
 * name and avatar, requests the friend list, syncs it into the local friend table, marks friends
 * that have unread abnormal records, and registers a receiver whose handler reloads or repaints
 * the list on broadcasts. A title-bar popup leads to new-friend, find-friend and QR-scan screens;
 * a scan result is confirmed in a dialog before an add-friend request goes out. onActivityCreated
 * must run before onStart, since onStart uses the user, header views and adapter it prepares.
 */
package com.peldevo.baseapp.view.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import cn.trinea.android.common.util.JSONUtils;
import cn.trinea.android.common.util.ToastUtils;

import com.example.swipemenulistview.SwipeMenu;
import com.example.swipemenulistview.SwipeMenuCreator;
import com.example.swipemenulistview.SwipeMenuItem;
import com.example.swipemenulistview.SwipeMenuListView;
import com.example.swipemenulistview.SwipeMenuListView.OnMenuItemClickListener;
import com.peldevo.baseapp.Abnormal;
import com.peldevo.baseapp.Friend;
import com.peldevo.baseapp.api.DeviceBean;
import com.peldevo.baseapp.api.FriendHttpApi;
import com.peldevo.baseapp.business.db.DataBaseManager;
import com.peldevo.baseapp.core.http.BaseAsyncHttpResponseHandler;
import com.peldevo.baseapp.core.imageloader.BitmapOption;
import com.peldevo.baseapp.core.imageloader.ImageLoader;
import com.peldevo.baseapp.model.DeviceModel;
import com.peldevo.baseapp.model.FriendModel;
import com.peldevo.baseapp.model.UserModel;
import com.peldevo.baseapp.utils.AppCommon;
import com.peldevo.baseapp.utils.AppConfig;
import com.peldevo.baseapp.utils.AppPreferences;
import com.peldevo.baseapp.utils.PaserJson;
import com.peldevo.baseapp.utils.StringUtil;
import com.peldevo.baseapp.view.adapter.FriendListAdapter;
import com.peldevo.baseapp.view.broadcast.NewAbnormalBroadcastReciver;
import com.peldevo.baseapp.view.widget.IosDialog;
import com.jalbelio.healthapp.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 朋友圈
 * 
 */
public class FamilyFragment extends Fragment implements OnClickListener {
	private static final String TAG = "FriendsFragment";
	/**
	 * Null until onActivityCreated assigns the activity; onActivityResult assigns it again.
	 * requestFriendListData and deleteFriend check it before sending requests.
	 */
	private Context mContext = null;
	private SwipeMenuListView mFriendListView = null;
	private FriendListAdapter mFriendListAdapter = null;
	/**
	 * Backing list shared with the adapter, so it is cleared and refilled in place rather than
	 * replaced. Because the list view has one header row, element i here is shown at list position
	 * i + 1.
	 */
	private List<FriendModel> mFriendModels = new ArrayList<FriendModel>();
	private UserModel mUser;
	/**
	 * Friend picked for deletion; deleteFriend sets it just before sending the request, and the
	 * success callback reads it when the response arrives, so it holds the most recent
	 * deleteFriend choice.
	 */
	private FriendModel friendModel;
	private NewAbnormalBroadcastReciver abnormalBroadcast;
	/**
	 * Header row for the user's own entry, inflated without a parent and added to the list view in
	 * onActivityCreated.
	 */
	private View view;
	private ImageView ivMyHeader;
	private ImageView ivMyMsg;
	private TextView tvMyName;
	private PopupWindow popupWindow;
	private TextView newPopBtn, addPopBtn,scanPopBtn;

	/**
	 * Badge inside the popup; its visibility is reset from preferences on every popup show.
	 */
	private View newFriendFlag;
	
	/**
	 * Request code for the scanner screen; onActivityResult only acts on this code.
	 */
	private static final int SCANNIN_GREQUEST_CODE = 1;

	/**
	 * One handler shared by every addNewFriend call. On success it shows a
	 * waiting-for-confirmation toast; on failure it shows the error body's returnObject value.
	 */
	BaseAsyncHttpResponseHandler addFriendHttpListener = new BaseAsyncHttpResponseHandler(
			TAG, mContext) {
		@Override
		public void successDo(String response, Map<String, String> responMap) {
			ToastUtils.show(getActivity(), "等待好友验证");
		}

		@Override
		public void failureDo(String response) {
			// The failure body is parsed as JSON key/value pairs so that its returnObject text can
			// be shown.
			Map<String, String> responMap = JSONUtils
					.parseKeyAndValueToMap(response);
			ToastUtils.show(getActivity(),
					responMap.get("returnObject"));
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Only the title bar and the list view's swipe menu and click handlers are set up here;
		// the adapter and header row are attached later, in onActivityCreated, once the activity
		// exists.
		LinearLayout layout = (LinearLayout) inflater.inflate(
				R.layout.fragment_friend, container, false);
		initTitleBar(layout);
		initView(layout);
		return layout;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mContext = getActivity();
		mFriendListAdapter = new FriendListAdapter(mContext, mFriendModels);
		mUser = AppPreferences.getUser();

		// The header is inflated here, not in onCreateView, so it can be added to the list view
		// before the adapter is set.
		view = ((LayoutInflater) getActivity().getSystemService(
				getActivity().LAYOUT_INFLATER_SERVICE))
				.inflate(R.layout.item_list_friend_benren, null);
		ivMyHeader = (ImageView) view
				.findViewById(R.id.family_my_name_header);
		ivMyMsg = (ImageView) view.findViewById(R.id.family_my_new_msg);
		tvMyName = (TextView) view.findViewById(R.id.family_my_name);

		// A stored "0" means unread alerts and shows the icon_notify_p image; any other stored
		// value shows icon_notify_n.
		if (AppPreferences.getMyAbnormal(mUser.getUserId()).equals("0")) {
			ivMyMsg.setImageResource(R.drawable.icon_notify_p);
		} else {
			ivMyMsg.setImageResource(R.drawable.icon_notify_n);
		}
		ivMyMsg.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The record returned here is passed to the alert list as an extra even when it is
				// null; a null result is only logged.
				Abnormal abnormal = DataBaseManager.getInstance(mContext)
						.updateAbnormal(mUser.getUserId());
				if (abnormal == null) {
					Log.v("huanghao", "abnormal is null");
				}
				// Device names are kept as one comma-separated string; empty or all spaces after
				// trimming means no bound device, so only a toast is shown.
				if (TextUtils.isEmpty(AppPreferences.getDeviceName(mUser.getUserId()).trim())) {
					Toast.makeText(getActivity(), "用户未绑定设备",
							Toast.LENGTH_SHORT).show();
				} else {
					// Only the first name is passed on; for a stored "A,B" the extra is "A".
					String[] dmNames = AppPreferences.getDeviceName(
							AppPreferences.getUser().getUserId()).trim()
							.split(",");
					
					// The icon is marked read before the list opens. Broadcast message MSG_MY_ABNORMAL is what
					// turns it back to unread.
					AppPreferences.setMyAbnormal(mUser.getUserId(), "1");
					ivMyMsg.setImageResource(R.drawable.icon_notify_n);
					Intent intent = new Intent();
					intent.setClass(mContext, AbnormalListActivity.class);
					intent.putExtra("abnormal", abnormal);
					intent.putExtra("deviceName", dmNames[0]);
					intent.putExtra("flag", 1);
					mContext.startActivity(intent);
				}
			}
		});
		// Adding the header before setAdapter keeps it at position 0, which the item click handler
		// relies on.
		mFriendListView.addHeaderView(view, null, true);
		mFriendListView.setAdapter(mFriendListAdapter);

	}

	@Override
	public void onStart() {
		super.onStart();
		// onStart runs on every return to the screen, so the name, avatar and friend list are
		// refreshed each time.
		tvMyName.setText(StringUtil.getUtf8String(mUser.getUserName()));
		BitmapOption option = new BitmapOption();
		option.isCircles = true;
		// The avatar URL is the getAvatar endpoint plus userId and avatar query parameters; no
		// load is started when the user has no avatar.
		if (mUser.getAvatar() != null) {
			ImageLoader
					.getInstance(getActivity())
					.loadImage(
							AppConfig.getUrlByName("getAvatar")
									+ "?userId=" + mUser.getUserId()
									+ "&avatar=" + mUser.getAvatar(),
							ivMyHeader, true, option);

		}
		// The receiver is registered after the request is sent; it is unregistered in onStop.
		requestFriendListData();
		registBroadcast();
	}

	/**
	 * 初始化标题栏
	 * 
	 * @param layout
	 */
	private void initTitleBar(View layout) {
		ImageView leftButton = (ImageView) layout.findViewById(R.id.left_btn);
		// INVISIBLE rather than GONE keeps the button's space, so the title layout does not shift.
		leftButton.setVisibility(View.INVISIBLE);

		TextView mTitle = (TextView) layout.findViewById(R.id.title);
		mTitle.setText("家庭圈");

		ImageView rightButton = (ImageView) layout.findViewById(R.id.right_btn);
		rightButton.setVisibility(View.VISIBLE);
		rightButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				initIntentPopuptWindow(v);
			}
		});
	}

	/**
	 * 右上角选择列表
	 * 
	 * @param rightView
	 */
	@SuppressLint("InlinedApi")
	protected void initIntentPopuptWindow(View rightView) {
		// The popup and its buttons are built once and reused; rebuilding happens only when the
		// popup or the badge view is still null.
		if (popupWindow == null || newFriendFlag == null) {
			// 获取自定义布局文件selecttype_pop.xml的视图
			View popupWindow_view = LayoutInflater.from(getActivity()).inflate(
					R.layout.selecttype_pop, null, false);
			newFriendFlag = popupWindow_view.findViewById(R.id.view_new_flag);
			// 创建PopupWindow实例
			popupWindow = new PopupWindow(popupWindow_view, LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT, true);
			// 动画效果
			popupWindow.setAnimationStyle(R.style.mypopwindow_anim_style);
			// Outside-touchable together with a background drawable lets a tap outside the popup
			// dismiss it.
			popupWindow.setFocusable(true);
			popupWindow.setOutsideTouchable(true);
			popupWindow.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.title_drop_downlist_bg));
			popupWindow.update();

			newPopBtn = (TextView) popupWindow_view
					.findViewById(R.id.new_pop_btn);
			addPopBtn = (TextView) popupWindow_view
					.findViewById(R.id.add_pop_btn);
			scanPopBtn = (TextView) popupWindow_view
					.findViewById(R.id.scan_pop_btn);

			// All three popup buttons are routed to this fragment's onClick, which tells them
			// apart by view id.
			newPopBtn.setOnClickListener(this);
			addPopBtn.setOnClickListener(this);
			scanPopBtn.setOnClickListener(this);
		}

		// The new-friend badge follows a per-user preference, which onClick clears when the
		// new-friend entry is opened.
		if (AppPreferences.getNewFriendFlag(mUser.getUserId())) {
			newFriendFlag.setVisibility(View.VISIBLE);
		} else {
			newFriendFlag.setVisibility(View.INVISIBLE);
		}

		// 显示PopupWindow
		popupWindow.showAsDropDown(rightView);
	}

	/**
	 * Converts dp to pixels with the display density and truncates; at density 2.0, 100 dp gives
	 * 200 px.
	 */
	private int dp2px(int dp) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
				getResources().getDisplayMetrics());
	}

	private void initView(LinearLayout layout) {
		mFriendListView = (SwipeMenuListView) layout
				.findViewById(R.id.lv_friend);

		SwipeMenuCreator creator = new SwipeMenuCreator() {

			@Override
			public void create(SwipeMenu menu) {
				// Each row gets a single delete item, so the listener below ignores the item index
				// and always deletes.
				SwipeMenuItem deleteItem = new SwipeMenuItem(mContext);
				deleteItem
						.setBackground(new ColorDrawable(Color.rgb(249, 63, 37)));
				deleteItem.setWidth(dp2px(100));
				deleteItem.setIcon(R.drawable.ic_delete);
				menu.addMenuItem(deleteItem);
			}
		};

		mFriendListView.setMenuCreator(creator);
		mFriendListView
				.setOnMenuItemClickListener(new OnMenuItemClickListener() {
					@Override
					public boolean onMenuItemClick(int position, SwipeMenu menu,
							int index) {
						// The swipe menu's position is passed straight to deleteFriend, which uses
						// it as an index into mFriendModels.
						deleteFriend(position);
						return false;
					}
				});

		mFriendListView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Position 0 is the header row; the user's own report opens only when a device
				// name is stored for the user.
				if (position == 0) {
					if (TextUtils.isEmpty(AppPreferences.getDeviceName(mUser.getUserId()).trim())) {
						Toast.makeText(getActivity(), "用户未绑定设备",
								Toast.LENGTH_SHORT).show();
					} else {
						jumpMyDetail();
					}
				} else {
					// Any other row checks the friend's devices on the server before opening that
					// friend's report.
					requestDeviceList(position);
				}
			}
		});
	}

	/**
	 * 请求好友设备消息
	 * 
	 * @param position
	 */
	private void requestDeviceList(final int position) {

		// A new handler per tap, so each response is tied to the position that was tapped.
		BaseAsyncHttpResponseHandler requestDeviceListHttpListener = new BaseAsyncHttpResponseHandler(
				"FriendsFragment:requestDeviceListHttpListener", getActivity()) {

			@SuppressLint("SimpleDateFormat")
			@Override
			public void successDo(String response,
					Map<String, String> responMap) {
				Log.d("TAG", response);
				// An empty returnObject ends the callback with no toast and no navigation.
				if (!TextUtils.isEmpty(responMap
						.get("returnObject"))) {
					PaserJson<DeviceModel> pJson = new PaserJson<DeviceModel>();
					List<DeviceModel> deviceList = pJson.getBeanList(
							responMap.get("returnObject"),
							DeviceModel.class);
					// The friend's report opens only when at least one device comes back; an empty
					// list gives a toast.
					if (deviceList.size()>0) {
						FriendModel friend = mFriendModels.get(position - 1);
						jumpFriendDetail(friend);
					} else {
						Toast.makeText(getActivity(), "此好友未绑定设备",
								Toast.LENGTH_SHORT).show();
					}
				}
			}

			@Override
			public void failureDo(String response) {
				Toast.makeText(getActivity(), response, Toast.LENGTH_SHORT)
						.show();
			}
		};

		Map<String, String> data = new HashMap<String, String>();
		// The header offset is removed here; tapping position 3 sends the userId of mFriendModels
		// element 2, the third friend.
		data.put("userId", mFriendModels.get(position - 1).getUserId());
		
		// Friends with a nursinghomeId are looked up through the nursing-home device request; the
		// others by plain user id.
		if (!TextUtils.isEmpty(mFriendModels.get(position - 1).getNursinghomeId())) {
			DeviceBean.getDeviceBean(getActivity()).requestDeviceByNursinghomeUserId(
					requestDeviceListHttpListener, data);
		} else {
			DeviceBean.getDeviceBean(getActivity()).requestDeviceByUserId(
					requestDeviceListHttpListener, data);
		}

	}

	/**
	 * Flag 1 opens the report screen for the user's own data, with no friend extra.
	 */
	private void jumpMyDetail() {
		Intent intent = new Intent();
		intent.setClass(mContext, FriendReportActivity.class);
		intent.putExtra("flag", 1);
		startActivity(intent);
	}

	/**
	 * Flag 2 opens the report screen for a friend, whose model travels as the "friend" extra.
	 */
	private void jumpFriendDetail(FriendModel friendModel) {
		Intent intent = new Intent();
		intent.setClass(mContext, FriendReportActivity.class);
		intent.putExtra("friend", friendModel);
		intent.putExtra("flag", 2);
		startActivity(intent);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onClick(View v) {
		// Popup entries and nothing else reach this listener, since the fragment registers itself
		// only on the three popup buttons.
		switch (v.getId()) {
		case R.id.new_pop_btn:
			popupWindow.dismiss();
			// Clearing the per-user flag hides the new-friend badge the next time the popup opens.
			AppPreferences.setNewFriendFlag(mUser.getUserId(), false);
			Intent intent = new Intent();
			intent.setClass(getActivity(), NewFriendActivity.class);
			startActivity(intent);
			break;
		case R.id.add_pop_btn:
			popupWindow.dismiss();
			Intent it = new Intent();
			it.setClass(getActivity(), FindFriendActivity.class);
			startActivity(it);
			break;
		case R.id.scan_pop_btn:
			// The popup stays open for the scanner; onActivityResult dismisses it when the scan
			// returns.
			Intent mIntent = new Intent();
			mIntent.setClass(getActivity(), MipcaActivityCapture.class);
			mIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivityForResult(mIntent, SCANNIN_GREQUEST_CODE);
			break;
		default:
			break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The context is read again because this callback can run before the fields set in
		// onActivityCreated are used.
		mContext = getActivity();
		switch (requestCode) {
		case SCANNIN_GREQUEST_CODE:
			// The popup is closed whatever the scanner returns; only result code 1 goes on to the
			// confirmation dialog.
			popupWindow.dismiss();
			if (resultCode == 1) {
				final IosDialog iosDialog=new IosDialog(getActivity());
				iosDialog.builder().setMsg("是否通过二维码添加好友?")
						.setPositiveButton("取消", new OnClickListener() {
							@Override
							public void onClick(View v) {
							}
						})
						.setNegativeButton("确定", new OnClickListener() {
							@Override
							public void onClick(View v) {
								// The scanned text is read from the "result" extra and sent as the
								// friend's id.
								Bundle bundle = data.getExtras();
								addNewFriend(bundle.getString("result"));
							}
						}).show();
			}
			break;
		}
	
	}

	/**
	 * 添加新朋友
	 * 
	 * @param friendId
	 */
	private void addNewFriend(String friendId) {
		// The request carries the scanned id and the current user's id; the response is handled by
		// addFriendHttpListener.
		Map<String, String> data = new HashMap<String, String>();
		data.put("firendId", friendId);
		data.put("userId", AppPreferences.getUser().getUserId());
		FriendHttpApi.getInstance(getActivity()).addFriendHttpApi(
				addFriendHttpListener, data);
	}

	/**
	 * 请求friendfragment需要的数据
	 */
	private void requestFriendListData() {
		// Without a context or a saved user, nothing is sent and the list stays as it was.
		if (mContext == null) {
			Log.e(TAG, "mContext is null");
		} else if (AppPreferences.getUser() == null) {
			Log.e(TAG, "user is null");
		} else {
			BaseAsyncHttpResponseHandler requestFriendListHttpListener = new BaseAsyncHttpResponseHandler(
					TAG, mContext) {
				@Override
				public void successDo(String response,
						Map<String, String> responMap) {
					Log.d("TAG", response);
					PaserJson<FriendModel> pJson = new PaserJson<FriendModel>();
					ArrayList<FriendModel> friendModelList = pJson.getBeanList(
							responMap.get("returnObject"),
							FriendModel.class);

					// A null parse result leaves the rows and the local table untouched.
					if (friendModelList != null) {
						mFriendModels.clear();
						mFriendModels.addAll(friendModelList);
						// 拿到好友数据 与数据库进行对比，看是不是好友有变化
						comparerDataWithDataBase(mFriendModels);
						// Unread marks are applied after the sync and before the adapter is told
						// to redraw, so the refreshed rows already show them.
						initDataSource();
						mFriendListAdapter.notifyDataSetChanged();
					}
				}

				@Override
				public void failureDo(String response) {
					JSONUtils.parseKeyAndValueToMap(response);
				}
			};
			Map<String, String> data = new HashMap<String, String>();
			data.put("user_id", AppPreferences.getUser().getUserId());
			data.put("state", "2");
			FriendHttpApi.getInstance(mContext).requestFriendList(
					requestFriendListHttpListener, data);
		}
	}

	/**
	 * Two-way diff by id between the local friend table and the server list. With local {a, b} and
	 * server {b, c}, a is deleted, c is inserted, and one friend_change broadcast is sent.
	 */
	protected void comparerDataWithDataBase(List<FriendModel> mFriendModels) {
		boolean isChangeFriend = false;
		List<Friend> friends = DataBaseManager.getInstance(mContext)
				.getFriendList(AppPreferences.getUser().getUserId());

		ArrayList<String> friendId = new ArrayList<String>();
		ArrayList<String> friendModelId = new ArrayList<String>();
		for (Friend friend : friends) {
			friendId.add(friend.getFriendId());
		}
		for (FriendModel friendModel : mFriendModels) {
			friendModelId.add(friendModel.getUserId());
		}

		// Local rows whose friend id is absent from the server list are removed from the table.
		for (Friend friend : friends) {
			if (!friendModelId.contains(friend.getFriendId())) {
				// 如果不匹配
				Log.v("guangbo", "删除friend.getFriendId()" + friend.getFriendId());
				DataBaseManager.getInstance(mContext).deleteFriend(friend);
				isChangeFriend = true;
			}
		}
		// Server friends missing from the table are inserted with their profile and address fields
		// under the current user's id.
		for (FriendModel friendModel : mFriendModels) {
			if (!friendId.contains(friendModel.getUserId())) {
				Log.v("guangbo", "增加friendModel.getUserId()" + friendModel.getUserId());
				// 如果不匹配
				Friend friend = new Friend();
				friend.setUserId(AppPreferences.getUser().getUserId());
				friend.setRelationId(friendModel.getRelationId());
				friend.setFriendId(friendModel.getUserId());
				friend.setFriendName(friendModel.getUserName());
				friend.setAvatar(friendModel.getAvatar());
				friend.setProvinceName(friendModel.getProvinceName());
				friend.setCityName(friendModel.getCityName());
				friend.setCountyName(friendModel.getCountyName());
				friend.setNursinghomeId(friendModel.getNursinghomeId());
				DataBaseManager.getInstance(mContext).insertFriend(friend,
						AppPreferences.getUser().getUserId());
				isChangeFriend = true;
			}
		}
		// The broadcast goes out at most once per sync, and only when a row was added or removed.
		if (isChangeFriend) {// 如果朋友关系有变化，需要重新发广播，然后重启MQTT
			Log.v("guangbo", "更新好友关系变化,广播发出，重启MQTT");
			sendFriendChangeBroadCast();
		}
	}

	/**
	 * 删除好友
	 * 
	 * @param position
	 */
	private void deleteFriend(final int position) {
		// Without a context the delete is only logged; no request is sent.
		if (mContext == null) {
			Log.e(TAG, "mContext is null");
		} else {
			BaseAsyncHttpResponseHandler deleteFriendHttpListener = new BaseAsyncHttpResponseHandler(
					TAG, mContext) {
				@Override
				public void successDo(String response,
						Map<String, String> responMap) {
					Log.d("TAG", response);
					// 删除数据库好友
					Friend friend = new Friend();
					friend.setUserId(AppPreferences.getUser().getUserId());
					friend.setRelationId(friendModel.getRelationId());
					friend.setFriendId(friendModel.getUserId());
					friend.setFriendName(friendModel.getUserName());
					friend.setAvatar(friendModel.getAvatar());
					friend.setProvinceName(friendModel.getProvinceName());
					friend.setCityName(friendModel.getCityName());
					friend.setCountyName(friendModel.getCountyName());
					friend.setNursinghomeId(friendModel.getNursinghomeId());

					DataBaseManager.getInstance(mContext).deleteFriendById(
							friend.getFriendId(),
							AppPreferences.getUser().getUserId());
					Log.v("guangbo", "删除好友,广播发出，重启MQTT");
					sendFriendChangeBroadCast();
					// The row is removed from the list only after the server confirms, then the
					// adapter redraws.
					mFriendModels.remove(position);
					mFriendListAdapter.notifyDataSetChanged();
				}

				@Override
				public void failureDo(String response) {
				}
			};

			Map<String, String> data = new HashMap<String, String>();
			// Stored for the success callback, which reads the friend's fields when the response
			// arrives.
			this.friendModel = mFriendModels.get(position);
			data.put("firendId", mFriendModels.get(position).getUserId());
			data.put("userId", AppPreferences.getUser().getUserId());
			deleteFriendHttpListener.PreparWork();
			FriendHttpApi.getInstance(mContext).deleteFriendHttpApi(
					deleteFriendHttpListener, data);
		}
	}

	/**
	 * Sends the friend_change action through the context's sendBroadcast; any receiver registered
	 * for that action gets it.
	 */
	private void sendFriendChangeBroadCast() {
		Intent intent = new Intent();
		intent.setAction("friend_change");
		mContext.sendBroadcast(intent);
	}

	/**
	 * Nested scan of friends against all unread abnormal records. A match only sets the count to
	 * 1, so a friend with three unread records still shows 1, and counts are never lowered here.
	 */
	private void initDataSource() {
		List<Abnormal> mAbnormals = DataBaseManager.getInstance(mContext)
				.searchUnreadAbnormals();
		Log.v("pengyouquan", "huanghao" + mAbnormals.size());
		for (FriendModel friend : mFriendModels) {
			Log.v("pengyouquan", "pengyouquan1111");
			for (Abnormal abnormal : mAbnormals) {
				Log.v("pengyouquan", "friend" + friend.getUserId()
						+ "mAbnormals" + abnormal.getUser_id());
				if (friend.getUserId().equals(abnormal.getUser_id())) {
					Log.v("pengyouquan", "pengyouquan22222");
					friend.setAbnormalCount(1);
				}
			}
		}
	}

	/**
	 * This registers in onStart and unregisters in onStop, so a pause and resume in between keeps
	 * the one registration. The try/catch in unregistBroadcast covers an unregister that finds no
	 * registration.
	 */
	private void registBroadcast() {
		// The receiver object is made once and reused, so onStop unregisters the same instance
		// that onStart registered.
		if (abnormalBroadcast == null) {
			abnormalBroadcast = new NewAbnormalBroadcastReciver(mHandler);
		}
		Log.v("friendadd", "注册异常广播");
		IntentFilter filter = new IntentFilter();
		// These four actions are the broadcasts the receiver turns into messages for mHandler.
		filter.addAction("new_abnormal");
		filter.addAction("friend_agree");
		filter.addAction("friend_delete");
		filter.addAction("my_abnormal");
		getActivity().registerReceiver(abnormalBroadcast, filter);
	}

	private void unregistBroadcast() {
		if (abnormalBroadcast != null) {
			try {
				Log.v("friendadd", "解除注册异常广播");
				getActivity().unregisterReceiver(abnormalBroadcast);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	@SuppressLint("HandlerLeak")
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// The AppCommon message codes below come from NewAbnormalBroadcastReciver, which is
			// given this handler. Both the add and delete cases just reload the whole list from
			// the server.
			case AppCommon.MSG_NEW_ABNORMAL:
				// 如果有添加朋友消息需要对图标进行处理
				initDataSource();
				// Both calls are made after the counts change, so the list redraws with the new
				// marks.
				mFriendListAdapter.notifyDataSetChanged();
				mFriendListAdapter.notifyDataSetInvalidated();
				break;
			case AppCommon.MSG_FRIEND_ADD:// 增加朋友
				Log.v("friendadd", "增加朋友消息");
				requestFriendListData();
				break;
			case AppCommon.MSG_FRIEND_DELETE:
				Log.v("friendadd", "删除朋友消息");
				requestFriendListData();
				break;
			case AppCommon.MSG_MY_ABNORMAL:
				Log.v("friendadd", "我的告警消息更新");
				// Stores "0", the unread value that onActivityCreated checks, and switches the
				// header icon to match.
				AppPreferences.setMyAbnormal(mUser.getUserId(), "0");
				ivMyMsg.setImageResource(R.drawable.icon_notify_p);
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onStop() {
		super.onStop();
		// Paired with the registration in onStart, so each start/stop cycle has one registration.
		unregistBroadcast();
	}

}
