/*
 * Shows a friend's profile from the FriendModel passed under the "FriendModel" extra and lets the
 * user edit the remark shown as the nickname. onCreate sets up the title bar, whose right button
 * submits the remark. It then runs initView, which reads the model, fills the views through
 * updataView and wires the scan button to a QR-code dialog of the friend's user id.
 * updateRemakeListener reports the remark update with a toast. asyncHttpgetPhone handles the
 * nursing-home phone request sent by getTelphone and lists each returned number in a dialog built
 * by showDialogPhone.
 */
package com.peldevo.baseapp.view.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.trinea.android.common.util.ToastUtils;

import com.peldevo.baseapp.api.FriendHttpApi;
import com.peldevo.baseapp.core.http.BaseAsyncHttpResponseHandler;
import com.peldevo.baseapp.core.imageloader.BitmapOption;
import com.peldevo.baseapp.core.imageloader.ImageLoader;
import com.peldevo.baseapp.model.FriendModel;
import com.peldevo.baseapp.model.NursingHomeModel;
import com.peldevo.baseapp.utils.AppConfig;
import com.peldevo.baseapp.utils.AppPreferences;
import com.peldevo.baseapp.utils.CodeUtil;
import com.peldevo.baseapp.utils.PaserJson;
import com.peldevo.baseapp.utils.ScanDialog;
import com.peldevo.baseapp.utils.StringUtil;
import com.peldevo.baseapp.view.ABaseActivity;
import com.peldevo.baseapp.view.ABaseFragment;
import com.jalbelio.healthapp.R;

import java.util.HashMap;
import java.util.Map;

/**
 * 好友详情页面
 */
public class FriendDetailInfoActivity extends ABaseActivity {
	private ImageView ivHeader;
	private TextView tvName;
	private TextView tvPhone;
	private TextView tvSex;
	private TextView tvCity;
	private EditText etNickName;
	private Button btnContent;
	private FriendModel friendModel;
	private ImageButton btn_updata_remake;
	private ImageView scanImageBtn;
	/**
	 * Numbers from the last nursing-home reply, split on commas.
	 */
	private String[] phoneStr;

	private final String TAG = "FriendDetailInfoActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.friend_detail_info);
		// initTitleBar runs before initView. Its commit handler is safe to set up first because it
		// reads etNickName and friendModel only when tapped, after initView has set them.
		initTitleBar();
		initView();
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
		title.setText("成员信息");

		ImageView rightButton = (ImageView) findViewById(R.id.right_btn);
		// The right button is shown with a commit image, and a tap submits the remark.
		rightButton.setImageResource(R.drawable.top_commit_but);
		rightButton.setVisibility(View.VISIBLE);
		rightButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				updateFriendRemake();
			}
		});
	}

	/**
	 * 下发修改备注
	 */
	protected void updateFriendRemake() {
		// Empty text stops the request and toasts a prompt for the nickname. Text made only of
		// spaces is not empty here, so it is still sent.
		if (TextUtils.isEmpty(etNickName.getText().toString())) {
			ToastUtils.show(this, "请填写昵称");
		} else {
			Map<String, String> data = new HashMap<String, String>();
			data.put("userId", AppPreferences.getUser().getUserId());
			data.put("firendId", friendModel.getUserId());
			data.put("remark", etNickName.getText().toString());
			updateRemakeListener.PreparWork();
			FriendHttpApi.getInstance(this).updataFriendRemakeHttpApi(updateRemakeListener, data);
		}
	}

	private void initView() {
		// Both getExtras() and the "FriendModel" entry must be present. This model feeds every
		// view and every request that uses the friend's id.
		friendModel = (FriendModel) getIntent().getExtras().get("FriendModel");
		ivHeader = (ImageView) this.findViewById(R.id.friend_detail_ivhead);
		tvName = (TextView) this.findViewById(R.id.name);
		tvPhone = (TextView) this.findViewById(R.id.phone);
		tvCity = (TextView) this.findViewById(R.id.city);
		tvSex = (TextView) this.findViewById(R.id.sex);
		etNickName = (EditText) this.findViewById(R.id.nickname);
		scanImageBtn = (ImageView) findViewById(R.id.scan_image_click);
		updataView();
		final BitmapOption bmpOpt = new BitmapOption();
		bmpOpt.isCircles = true;

		scanImageBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ScanDialog scanDialog = new ScanDialog(FriendDetailInfoActivity.this, CodeUtil.createQRImage(
						friendModel.getUserId(), 400, 400));
				scanDialog.show();
			}
		});
	}

	BaseAsyncHttpResponseHandler updateRemakeListener = new BaseAsyncHttpResponseHandler(TAG, this) {

		@Override
		public void successDo(String arg0, Map<String, String> responMap) {
			Log.d("TAG", arg0);
			ToastUtils.show(FriendDetailInfoActivity.this, "修改成功");
		}

		@Override
		public void failureDo(String arg0) {
			ToastUtils.show(FriendDetailInfoActivity.this, "修改失败");
		}

	};
	BaseAsyncHttpResponseHandler asyncHttpgetPhone = new BaseAsyncHttpResponseHandler(TAG, this) {

		@Override
		public void failureDo(String arg0) {
		}

		@Override
		public void successDo(String arg0, Map<String, String> responMap) {
			// An empty returnObject and the literal text "null" both count as no data.
			if (TextUtils.isEmpty(responMap.get("returnObject"))
					|| responMap.get("returnObject").equals("null")) {
				ToastUtils.show(FriendDetailInfoActivity.this, "暂无数据");
			} else {
				PaserJson<NursingHomeModel> pj = new PaserJson<NursingHomeModel>();
				NursingHomeModel nr = pj.getBean(responMap.get("returnObject"), NursingHomeModel.class);
				// A reply that does not parse, or a home with no phone_nos, gets its own toast
				// instead of the dialog.
				if (nr == null || TextUtils.isEmpty(nr.getPhone_nos())) {
					ToastUtils.show(FriendDetailInfoActivity.this, "该养老院没有联系方式");
				} else {
					// phone_nos is a comma-separated list. For example, "111,222" gives two
					// entries, and the dialog shows two rows.
					phoneStr = nr.getPhone_nos().split(",");
					showDialogPhone(phoneStr);
				}
			}
		}

	};

	/**
	 * 请求服务器获取养老院的电话号码
	 */
	protected void getTelphone() {
		Map<String, String> map = new HashMap<String, String>();
		// The nursing-home id comes from the signed-in user, not from the friend shown on this
		// screen.
		map.put("nursinghome_id", AppPreferences.getUser().getNursinghomeId());
		FriendHttpApi.getInstance(this).nursingGet(asyncHttpgetPhone, map);
	}

	private void updataView() {
		// 裁剪成圆形
		final BitmapOption bmpOpt = new BitmapOption();
		bmpOpt.isCircles = true;

		// Uses the same URL form as the detail screen: the getAvatar address with userId and
		// avatar query values, with circular cropping.
		ImageLoader.getInstance(this).loadImage(
				AppConfig.getUrlByName("getAvatar") + "?userId=" + friendModel.getUserId() + "&avatar="
						+ friendModel.getAvatar(), ivHeader, true, bmpOpt);

		if (!TextUtils.isEmpty(friendModel.getUserName())) {
			tvName.setText(StringUtil.getUtf8String(friendModel.getUserName()));
		} else {
			tvName.setText("暂无数据");
		}

		if (!TextUtils.isEmpty(friendModel.getTelephone())) {
			tvPhone.setText(friendModel.getTelephone());
		} else {
			tvPhone.setText("暂无数据");
		}

		// Sex is an int here: 1 shows male, and any other value shows female.
		if (friendModel.getSex() == 1) {
			tvSex.setText("男");
		} else {
			tvSex.setText("女");
		}

		// Only non-empty parts are added, and the province and city each get a trailing space. For
		// example, province P and county D give "P D", while P and city C alone give "P C " with a
		// space at the end.
		String area = "";
		if (!TextUtils.isEmpty(friendModel.getProvinceName())) {
			area += friendModel.getProvinceName() + " ";
		}
		if (!TextUtils.isEmpty(friendModel.getCityName())) {
			area += friendModel.getCityName() + " ";
		}
		if (!TextUtils.isEmpty(friendModel.getCountyName())) {
			area += friendModel.getCountyName();
		}

		// An existing remark prefills the editable nickname field, so the user starts from the
		// current value.
		if (!TextUtils.isEmpty(friendModel.getRemark())) {
			etNickName.setText(StringUtil.getUtf8String(friendModel.getRemark()));
		}

		// If all three parts are empty, area stays "" and the no-data text is shown instead.
		if (!TextUtils.isEmpty(area)) {
			tvCity.setText(area);
		} else {
			tvCity.setText("暂无数据");
		}
	}

	protected void showDialogPhone(String[] phoneNumbers) {
		final Dialog dialog = new Dialog(this);
		View superView = View.inflate(this, R.layout.content_nursinghome_dialog, null);
		LinearLayout linearLayout = (LinearLayout) superView.findViewById(R.id.phone_ll);
		superView.findViewById(R.id.btn_close).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		// Appends one inflated row per number to phone_ll, each with its own text view and call
		// button.
		for (int i = 0; i < phoneNumbers.length; i++) {
			View view = View.inflate(this, R.layout.phone_dialog_view, null);
			TextView phone_nos = (TextView) view.findViewById(R.id.tv_phone_nos);
			phone_nos.setText(phoneNumbers[i]);
			view.findViewById(R.id.btn_call_phone).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
				}
			});
			linearLayout.addView(view);
		}

		dialog.setContentView(superView);
		dialog.show();
	}

	/**
	 * Both overloads do nothing here.
	 */
	@Override
	public void replaceContentWith(int layoutResID, ABaseFragment fragment) {

	}

	@Override
	public void replaceContentWith(ABaseFragment fragment) {

	}
}
