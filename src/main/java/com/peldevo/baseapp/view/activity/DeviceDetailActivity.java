/*
 * Shows the details of one device passed in the intent and lets the user rename it. The alias,
 * user id and device id go to DeviceBean.modifyAlias through the shared handler updataDeviceList,
 * which shows a toast and closes the screen on success. The title bar's right button opens
 * calibration for this device, and the left button closes the screen.
 */
package com.peldevo.baseapp.view.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.trinea.android.common.util.ToastUtils;

import com.peldevo.baseapp.api.DeviceBean;
import com.peldevo.baseapp.core.http.BaseAsyncHttpResponseHandler;
import com.peldevo.baseapp.model.DeviceModel;
import com.peldevo.baseapp.utils.AppPreferences;
import com.jalbelio.healthapp.R;

import java.util.HashMap;
import java.util.Map;

public class DeviceDetailActivity extends Activity {
	private EditText etvAlias;
	private DeviceModel deviceModel;
	private final String	TAG	= "DeviceDetailActivity";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.device_detail_layout);
		initTitlebar();
		etvAlias = (EditText) findViewById(R.id.etv_alias_name);
		// The starting intent must carry extras with a DeviceModel under "deviceModel"; initView
		// and every click handler read it.
		deviceModel = (DeviceModel) getIntent().getExtras().get("deviceModel");
		initView();
		findViewById(R.id.btn_detail_ok).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				updataName();
			}
		});
	}
	
	private void initView() {
		TextView tvDevicealias = (TextView) findViewById(R.id.tv_device_alias);
		TextView tvDeviceType = (TextView) findViewById(R.id.tv_device_type);
		TextView tvDevicemointor = (TextView) findViewById(R.id.tv_device_mointor);
		
		if (!TextUtils.isEmpty(deviceModel.getDeviceAlias())) {
			tvDevicealias.setText(deviceModel.getDeviceAlias());
		}
		
		if (!TextUtils.isEmpty(deviceModel.getDeviceName())) {
			tvDeviceType.setText(deviceModel.getTypeName());
		}
		
		// Joins monitoring names with commas and drops the last comma: names A and B build "A,B,"
		// and show "A,B". With no names the text keeps its layout value.
		if (deviceModel.getMonitorings().size() > 0) {
			StringBuilder stringBuilder = new StringBuilder();
			for (int i =0;i<deviceModel.getMonitorings().size();i++) {
				stringBuilder.append(deviceModel.getMonitorings().get(i).getMonitoringName()).append(",");
			}
			tvDevicemointor.setText(stringBuilder.substring(0, stringBuilder.toString().length()-1));
		}else {
			return;
		}
	}
	
	private void initTitlebar() {
		TextView title = (TextView) findViewById(R.id.title);
		title.setText("设备详情");
		TextView rightText = (TextView) findViewById(R.id.right_btn);
		rightText.setVisibility(View.VISIBLE);
		rightText.setText("设备校准");
		rightText.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(DeviceDetailActivity.this,SearchCalibrationActivity.class);
				// The device name is what the calibration screen receives under "mac".
				intent.putExtra("mac", deviceModel.getDeviceName());
				startActivity(intent);
			}
		});
		findViewById(R.id.left_btn).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				DeviceDetailActivity.this.finish();
			}
		});
	}
	
	protected void updataName() {
		// Checks run in order: a missing device id stops first, then an empty alias, and only then
		// is the request sent.
		if (deviceModel == null || TextUtils.isEmpty(deviceModel.getDeviceId())) {
			ToastUtils.show(this, "设备id为空");
		} else if(TextUtils.isEmpty(etvAlias.getText().toString())) {
			ToastUtils.show(this, "请填写设备别名");
		} else {
			Map<String, String> map = new HashMap<String, String>();
			map.put("userId", AppPreferences.getUser().getUserId());
			map.put("deviceId", deviceModel.getDeviceId());
			map.put("deviceAlias", etvAlias.getText().toString());
			// PreparWork is called on the handler before every request, including repeated taps
			// that reuse it.
			updataDeviceList.PreparWork();
			DeviceBean.getDeviceBean(this).modifyAlias(updataDeviceList, map);
		}
	}
	
	/**
	 * A single handler is built when the activity instance is created and is reused for every
	 * rename request.
	 */
	BaseAsyncHttpResponseHandler updataDeviceList = new  BaseAsyncHttpResponseHandler(TAG, this) {
		
		@Override
		public void successDo(String response, Map<String, String> responMap) {
			ToastUtils.show(DeviceDetailActivity.this, "修改成功");
			DeviceDetailActivity.this.finish();
		}
		
		@Override
		public void failureDo(String errorMessage) {
			// On failure the screen stays open with the typed alias, so the user can tap ok again.
			ToastUtils.show(DeviceDetailActivity.this, "修改失败，请重试");
		}
	};
}
