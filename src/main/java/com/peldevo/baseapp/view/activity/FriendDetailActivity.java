/*
 * Shows one friend's profile and devices. onCreate reads the FriendModel passed under the "friend"
 * extra. Each onStart binds the views and then sends a profile request and a device-list request.
 * The two BaseAsyncHttpResponseHandler fields receive those replies: the profile reply fills the
 * header, name, sex and area views, and the device reply refills mDevices and refreshes the list
 * adapter. Tapping a device opens HealthDataActivity with the friend's user id and that device.
 * Both requests and the tap handler read mFriendModel, so the launching Intent must carry the
 * "friend" extra.
 */
package com.peldevo.baseapp.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.trinea.android.common.util.JSONUtils;
import cn.trinea.android.common.util.ToastUtils;

import com.peldevo.baseapp.api.DeviceBean;
import com.peldevo.baseapp.api.FriendHttpApi;
import com.peldevo.baseapp.core.http.BaseAsyncHttpResponseHandler;
import com.peldevo.baseapp.core.imageloader.BitmapOption;
import com.peldevo.baseapp.core.imageloader.ImageLoader;
import com.peldevo.baseapp.model.DeviceModel;
import com.peldevo.baseapp.model.FriendDetailModel;
import com.peldevo.baseapp.model.FriendModel;
import com.peldevo.baseapp.utils.AppConfig;
import com.peldevo.baseapp.utils.AppPreferences;
import com.peldevo.baseapp.utils.PaserJson;
import com.peldevo.baseapp.view.ABaseActivity;
import com.peldevo.baseapp.view.ABaseFragment;
import com.peldevo.baseapp.view.adapter.DeviceListAdapter;
import com.jalbelio.healthapp.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 好友详情界面
 */
public class FriendDetailActivity extends ABaseActivity {

	private static final String TAG = "FriendDetailActivity";

	/**
	 * Holds the last profile that parsed. It is set only when a parse returns a non-null result,
	 * so a failed reply keeps the previous value.
	 */
	private FriendDetailModel mFriendDetailModel = null;

	private ListView mDeviceListView = null;
	private DeviceListAdapter mDeviceListAdapter = null;
	/**
	 * Backs the device list. The device reply clears and refills this list in place instead of
	 * replacing it, and the click position indexes straight into it.
	 */
	private List<DeviceModel> mDevices = new ArrayList<DeviceModel>();

	private ImageView ivFriendHeader = null;
	private TextView tvFriendName = null;
	private TextView tvFriendSex = null;
	private TextView tvFriendArea = null;

	private FriendModel mFriendModel;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_friend_detail);

		initTitleBar();

		if (getIntent() != null) {
			// Read in onCreate, which runs before onStart, so mFriendModel is set by the time the
			// requests are sent.
			mFriendModel = (FriendModel) getIntent().getSerializableExtra("friend");
		}
	}

	@Override
	protected void onStart() {
		super.onStart();

		// Runs on every start, not only the first. Returning to this screen rebinds the views with
		// a new adapter over the same mDevices and sends both requests again, which refreshes the
		// data.
		initView();
		requestFriendInfo();
		requestDeviceList();
	}

	private void initView() {
		ivFriendHeader = (ImageView) findViewById(R.id.iv_friend_header);
		tvFriendArea = (TextView) findViewById(R.id.tv_friend_area);
		tvFriendName = (TextView) findViewById(R.id.tv_friend_name);
		tvFriendSex = (TextView) findViewById(R.id.tv_friend_sex);
		mDeviceListView = (ListView) findViewById(R.id.lv_device);
		mDeviceListAdapter = new DeviceListAdapter(this, mDevices);
		mDeviceListView.setAdapter(mDeviceListAdapter);
		mDeviceListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				DeviceModel device = mDevices.get(position);
				jumpHealth(device);
			}
		});
	}

	private void jumpHealth(DeviceModel device) {
		Intent intent = new Intent();
		// The health screen gets the friend's id, not the signed-in user's id, together with the
		// tapped DeviceModel.
		intent.putExtra("user_id", mFriendModel.getUserId());
		intent.putExtra("device", device);
		intent.setClass(this, HealthDataActivity.class);
		startActivity(intent);
	}

	private void initTitleBar() {
		ImageView leftButton = (ImageView) findViewById(R.id.left_btn);
		leftButton.setVisibility(View.VISIBLE);
		leftButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});

		TextView title = (TextView) findViewById(R.id.title);
		title.setText(getResources().getString(R.string.title_friend_detail));

		ImageView rightButton = (ImageView) findViewById(R.id.right_btn);
		// INVISIBLE rather than GONE, so the button still takes its space in the title bar.
		rightButton.setVisibility(View.INVISIBLE);
	}

	/**
	 * Both overloads do nothing, so a call leaves the current layout as it is.
	 */
	@Override
	public void replaceContentWith(int layoutResID, ABaseFragment fragment) {
	}

	@Override
	public void replaceContentWith(ABaseFragment fragment) {
	}

	BaseAsyncHttpResponseHandler requestFriendInfoHttpListener = new BaseAsyncHttpResponseHandler(TAG, this) {

		@Override
		public void successDo(String arg0, Map<String, String> responMap) {
			Log.d("TAG", arg0);
			PaserJson<FriendDetailModel> pJson = new PaserJson<FriendDetailModel>();
			// The profile sits under "returnObject". If it does not parse, the views keep what
			// they already show.
			FriendDetailModel friendDetailModel = pJson.getBean(responMap.get("returnObject"), FriendDetailModel.class);
			if (friendDetailModel != null) {
				mFriendDetailModel = friendDetailModel;
				initViewData(friendDetailModel);
			}
		}

		@Override
		public void failureDo(String arg0) {
			// The error body is parsed as a key/value map, and its "returnObject" text is toasted
			// as the message.
			Map<String, String> responMap = JSONUtils.parseKeyAndValueToMap(arg0);
			ToastUtils.show(FriendDetailActivity.this, responMap.get("returnObject"));
		}

	};

	private void requestFriendInfo() {
		Map<String, String> data = new HashMap<String, String>();
		// The friend's id goes under the key "firendId" and the signed-in user's id under
		// "userId". The request reads these key names exactly as written.
		data.put("firendId", mFriendModel.getUserId());
		data.put("userId", AppPreferences.getUser().getUserId());
		FriendHttpApi.getInstance(this).requestFriendById(requestFriendInfoHttpListener, data);
	}

	private void initViewData(FriendDetailModel friendDetailModel) {
		String avatar = friendDetailModel.getAvatar();
		if (avatar != null) {
			BitmapOption option = new BitmapOption();
			option.isCircles = true;
			// The avatar URL is the configured getAvatar address plus a query string. For example,
			// user id 12 and avatar a.png give ...?userId=12&avatar=a.png. isCircles crops the
			// image to a circle.
			ImageLoader.getInstance(this).loadImage(
					AppConfig.getUrlByName("getAvatar") + "?userId=" + friendDetailModel.getUserId() + "&avatar="
							+ avatar, ivFriendHeader, true, option);
		}

		// The parts are joined with single spaces. For example, province P, city C and county D
		// show as "P C D".
		String area = friendDetailModel.getProvinceName() + " " + friendDetailModel.getCityName() + " "
				+ friendDetailModel.getCountyName();
		tvFriendArea.setText(area);
		tvFriendName.setText(friendDetailModel.getUserName());
		String sex = null;
		// Only the string "0" maps to female; any other value, including an empty string or none,
		// shows male.
		if ("0".equals(friendDetailModel.getSex())) {
			sex = "女";
		} else {
			sex = "男";
		}
		tvFriendSex.setText(sex);
	}

	BaseAsyncHttpResponseHandler requestDeviceListHttpListener = new BaseAsyncHttpResponseHandler(TAG, this) {

		@Override
		public void successDo(String arg0, Map<String, String> responMap) {
			Log.d("TAG", arg0);
			PaserJson<DeviceModel> pJson = new PaserJson<DeviceModel>();
			List<DeviceModel> deviceList = pJson.getBeanList(responMap.get("returnObject"), DeviceModel.class);
			// Only a parsed list replaces the rows. A null parse leaves the current rows, and an
			// empty list clears them all.
			if (deviceList != null) {
				mDevices.clear();
				mDevices.addAll(deviceList);
				mDeviceListAdapter.notifyDataSetChanged();
			}
		}

		@Override
		public void failureDo(String arg0) {
			Map<String, String> responMap = JSONUtils.parseKeyAndValueToMap(arg0);
			ToastUtils.show(FriendDetailActivity.this, responMap.get("returnObject"));
		}

	};

	private void requestDeviceList() {
		Map<String, String> data = new HashMap<String, String>();
		data.put("userId", mFriendModel.getUserId());

		// A friend with a non-empty nursing-home id gets devices from the nursing-home endpoint;
		// any other friend uses the per-user endpoint. Both replies go to the same listener.
		if (!TextUtils.isEmpty(mFriendModel.getNursinghomeId())) {
			DeviceBean.getDeviceBean(this).requestDeviceByNursinghomeUserId(requestDeviceListHttpListener, data);
		} else {
			DeviceBean.getDeviceBean(this).requestDeviceByUserId(requestDeviceListHttpListener, data);
		}
	}
}
