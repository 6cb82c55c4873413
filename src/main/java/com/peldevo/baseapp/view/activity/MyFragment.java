/*
 * The "Me" tab. onCreateView builds the title bar and wires three entry rows. onResume refreshes
 * the name and avatar from the stored user every time the fragment resumes. Each row opens its own
 * activity: profile editing, device list and app update.
 */
package com.peldevo.baseapp.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.peldevo.baseapp.core.imageloader.BitmapOption;
import com.peldevo.baseapp.core.imageloader.ImageLoader;
import com.peldevo.baseapp.model.UserModel;
import com.peldevo.baseapp.utils.AppConfig;
import com.peldevo.baseapp.utils.AppPreferences;
import com.peldevo.baseapp.utils.StringUtil;
import com.jalbelio.healthapp.R;

/**
 * 我的：头像、姓名，以及个人信息、我的设备、版本更新的入口
 */
public class MyFragment extends Fragment implements View.OnClickListener {

	private View mLayout;
	private ImageView ivHeader;
	private TextView tvName;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mLayout = inflater.inflate(R.layout.fragment_my, container, false);
		// Both side buttons are INVISIBLE rather than GONE, so they keep their space in the title
		// bar.
		mLayout.findViewById(R.id.left_btn).setVisibility(View.INVISIBLE);
		mLayout.findViewById(R.id.right_btn).setVisibility(View.INVISIBLE);
		((TextView) mLayout.findViewById(R.id.title)).setText("我的");
		ivHeader = (ImageView) mLayout.findViewById(R.id.iv_my_header);
		tvName = (TextView) mLayout.findViewById(R.id.tv_my_name);
		mLayout.findViewById(R.id.layout_my_info).setOnClickListener(this);
		mLayout.findViewById(R.id.layout_my_device).setOnClickListener(this);
		mLayout.findViewById(R.id.layout_my_update).setOnClickListener(this);
		return mLayout;
	}

	@Override
	public void onResume() {
		super.onResume();
		UserModel user = AppPreferences.getUser();
		// With no stored user, the views keep their inflated defaults.
		if (user == null) {
			return;
		}
		// The name is URL-decoded before display; a name that fails to decode is shown as stored.
		tvName.setText(StringUtil.getUtf8String(user.getUserName()));
		// When the user has no avatar, the header image is left as it is.
		if (user.getAvatar() != null) {
			BitmapOption option = new BitmapOption();
			option.isCircles = true;
			// Builds the avatar URL from the getAvatar address plus query parameters; a user 12
			// with avatar a.jpg gives "...?userId=12&avatar=a.jpg". The values are appended
			// without URL encoding.
			ImageLoader.getInstance(getActivity()).loadImage(
					AppConfig.getUrlByName("getAvatar") + "?userId=" + user.getUserId()
							+ "&avatar=" + user.getAvatar(), ivHeader, true, option);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_my_info:
			startActivity(new Intent(getActivity(), ModifyInfoActivity.class));
			break;
		case R.id.layout_my_device:
			startActivity(new Intent(getActivity(), MyDeviceActivity.class));
			break;
		case R.id.layout_my_update:
			startActivity(new Intent(getActivity(), AppUpdateActivity.class));
			break;
		}
	}
}
