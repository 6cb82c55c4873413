package com.peldevo.baseapp.model;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.trinea.android.common.util.ToastUtils;

import com.peldevo.baseapp.api.DeviceBean;
import com.peldevo.baseapp.core.http.BaseAsyncHttpResponseHandler;
import com.peldevo.baseapp.utils.AppPreferences;
import com.peldevo.baseapp.view.activity.DeviceCalibrationActivity;
import com.peldevo.baseapp.view.widget.IosDialog;
import com.jalbelio.healthapp.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SearchBcgAdapter extends BaseAdapter {

	/**
	 * Replaced in the constructor by the caller's list, which is kept without copying, so changes
	 * the caller makes to that list show up in the adapter.
	 */
	private ArrayList<BcgModel> deviceModels = new ArrayList<BcgModel>();
	private final String TAG = "SearchBcgAdapter";
	private Context context;

	public SearchBcgAdapter(Context context, ArrayList<BcgModel> deviceModels) {
		this.context = context;
		this.deviceModels = deviceModels;

		// The success and failure handlers both parse the device's reply, keep its username as
		// oldName and go on to rename the device, so an HTTP error with a JSON body still
		// continues the chain.
		queryDeviceOldNameHttp = new BaseAsyncHttpResponseHandler(TAG, context) {
			@Override
			public void successDo(String response,
					Map<String, String> responMap) {
				try {
					jsonObject = new JSONObject(response);
					oldName = jsonObject.getString("username");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// jsonObject is only null when no reply has ever been parsed. A parse error leaves
				// any earlier reply in place.
				if (jsonObject == null) {// 设备的回复不是JSON
					ToastUtils.show(context, "绑定失败");
					return;
				}
				// The new name is the user id and the device MAC joined by an underscore, for
				// example u1_AA:BB for user u1 and MAC AA:BB.
				configDeviceNewName(AppPreferences.getUser().getUserId() + "_"
						+ chooiceBcgModel.getMac());
			}

			@Override
			public void failureDo(String response) {
				try {
					jsonObject = new JSONObject(response);
					oldName = jsonObject.getString("username");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				if (jsonObject == null) {// 设备的回复不是JSON
					ToastUtils.show(context, "绑定失败");
					return;
				}
				configDeviceNewName(AppPreferences.getUser().getUserId() + "_"
						+ chooiceBcgModel.getMac());
			}
		};

		configDeviceNewNameHttp = new BaseAsyncHttpResponseHandler(TAG, context) {
			@Override
			public void successDo(String response,
					Map<String, String> responMap) {
				try {
					JSONObject jsonject = new JSONObject(response);
					// An errno of -1 reports the failure. An errno of 0 moves on to the binding.
					// Any other value ends the chain without a message.
					if (jsonject.getInt("errno") == -1) {
						ToastUtils.show(context, "绑定失败");
					} else if (jsonject.getInt("errno") == 0) {
						// Reads username from the shared reply object, which configDeviceNewName
						// has set to the new name, not from this response.
						bindDevice(jsonObject.getString("username"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void failureDo(String response) {
				try {
					JSONObject jsonject = new JSONObject(response);
					if (jsonject.getInt("errno") == -1) {
						ToastUtils.show(context, "绑定失败");
					} else if (jsonject.getInt("errno") == 0) {
						bindDevice(jsonObject.getString("username"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};

		// When binding succeeds, the user is offered calibration. When it fails, the server's
		// returnObject message is shown if present, and the device is renamed back to oldName.
		bindDeviceHttp = new BaseAsyncHttpResponseHandler(TAG, context) {
			@Override
			public void successDo(String response,
					Map<String, String> responMap) {
				ToastUtils.show(context, "绑定成功");
				showCalibraDialog();
			}

			@Override
			public void failureDo(String response) {
				ToastUtils.show(context, "绑定失败");
				try {
					JSONObject jsonject = new JSONObject(response);
					if (!TextUtils.isEmpty(jsonject.getString("returnObject"))) {
						ToastUtils.show(context,
								jsonject.getString("returnObject"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				backDeviceName(oldName);
			}
		};

		// Restoring the old name is best effort: neither outcome is reported to the user.
		backDeviceNameHttp = new BaseAsyncHttpResponseHandler(TAG, context) {
			@Override
			public void successDo(String response,
					Map<String, String> responMap) {

			}

			@Override
			public void failureDo(String response) {

			}
		};
	}

	/**
	 * Casts context to Activity, so the adapter must be built with an Activity. Confirming opens
	 * calibration for the chosen device, passed as the "device" extra; either button finishes the
	 * current Activity.
	 */
	protected void showCalibraDialog() {
		new IosDialog(context)
				.builder()
				.setMsg("设备第一次使用,是否去校准设备以提高设备检测质量?")
				.setPositiveButton("确认", new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						 Intent intent = new Intent(context,
						 DeviceCalibrationActivity.class);
						 intent.putExtra("device", chooiceBcgModel);
						 ((Activity) context).startActivity(intent);
						 ((Activity) context).finish();
					}
				}).setNegativeButton("取消", new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						((Activity) context).finish();
					}
				}).show();
	}

	@Override
	public int getCount() {
		return deviceModels.size();
	}

	@Override
	public Object getItem(int position) {
		return deviceModels.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Reuses the ViewHolder stored in the tag of a recycled row. The bind listener is set again on
	 * each call so that it captures the position and holder this row now shows.
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.search_list_item, null);
			holder = new ViewHolder();
			holder.tvName = (TextView) convertView
					.findViewById(R.id.tv_search_name);
			holder.tvIp = (TextView) convertView
					.findViewById(R.id.tv_search_ip);
			holder.tvMac = (TextView) convertView
					.findViewById(R.id.tv_search_mac);
			holder.llSearch = (LinearLayout) convertView
					.findViewById(R.id.ll_search);
			holder.btnBind = (Button) convertView
					.findViewById(R.id.btn_bind_device);
			holder.etvAlias = (EditText) convertView
					.findViewById(R.id.etv_alias_name);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		holder.tvMac.setText(deviceModels.get(position).getMac());
		holder.tvIp.setText(deviceModels.get(position).getIp());
		holder.tvName.setText(deviceModels.get(position).getHostname());
		
		holder.btnBind.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The chosen model and alias are saved in fields because the later steps run in
				// asynchronous callbacks that receive no arguments.
				chooiceBcgModel = deviceModels.get(position);
				chooiceAlias = holder.etvAlias.getText().toString();
				queryDeviceOldName(chooiceBcgModel.getIp());
			}
		});

		return convertView;
	}

	/**
	 * Chosen row's model and typed alias, set by the bind button and read by every later step of
	 * the binding chain.
	 */
	private BcgModel chooiceBcgModel;
	private String chooiceAlias;

	class ViewHolder {
		private LinearLayout llSearch;
		private TextView tvName;
		private TextView tvIp;
		private TextView tvMac;
		private Button btnBind;
		private EditText etvAlias;
	}

	/**
	 * The device's name before renaming. bindDevice sends it to the server, and backDeviceName
	 * writes it back if binding fails.
	 */
	private String oldName;

	BaseAsyncHttpResponseHandler queryDeviceOldNameHttp;
	BaseAsyncHttpResponseHandler configDeviceNewNameHttp;
	BaseAsyncHttpResponseHandler bindDeviceHttp;
	BaseAsyncHttpResponseHandler backDeviceNameHttp;

	/**
	 * Holds the device's last parsed reply, which configDeviceNewName and backDeviceName edit and
	 * send back.
	 */
	private JSONObject jsonObject;

	private String getUrl(String ip, String path) {
		StringBuilder url = new StringBuilder("http://");
		url.append(ip).append("/").append(path);
		return url.toString();
	}

	/* 查询设备旧名称 */
	protected void queryDeviceOldName(String ip) {
		// An empty IP stops the chain before any request is sent.
		if (TextUtils.isEmpty(ip)) {
			ToastUtils.show(context, "ip地址为空");
			return;
		}
		queryDeviceOldNameHttp.PreparWork();
		DeviceBean.getDeviceBean(context).getServerData(queryDeviceOldNameHttp,
				null, getUrl(ip, "sys/comm"));
	}

	/* 配置设备新名称 */
	protected void configDeviceNewName(String name) {
		// An empty name stops the chain with a message. Otherwise the name is written into the
		// reply object, which jsonObject must already hold.
		if (TextUtils.isEmpty(name)) {
			ToastUtils.show(context, "新设备名为空");
			return;
		} else {
			try {
				jsonObject.put("username", name);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		configDeviceNewNameHttp.PreparWork();
		// Sends the edited reply object to the chosen device's sys/comm path.
		DeviceBean.getDeviceBean(context).getServerData(
				configDeviceNewNameHttp, jsonObject,
				getUrl(chooiceBcgModel.getIp(), "sys/comm"));
	}

	/**
	 * 绑定设备
	 * 
	 * @param newName
	 */
	protected void bindDevice(final String newName) {
		Map<String, String> data = new HashMap<String, String>();
		data.put("userId", AppPreferences.getUser().getUserId());
		data.put("deviceMac", chooiceBcgModel.getMac());
		// An empty alias falls back to the device MAC, so deviceAlias is never empty in the
		// request.
		if (TextUtils.isEmpty(chooiceAlias)) {
			data.put("deviceAlias", chooiceBcgModel.getMac());
		} else {
			data.put("deviceAlias", chooiceAlias);
		}
		data.put("deviceNewName", newName);
		data.put("deviceOldName", oldName);
		bindDeviceHttp.PreparWork();
		DeviceBean.getDeviceBean(context).bindDevice(bindDeviceHttp, data);

	}

	/* 回涨设备旧名称 */
	protected void backDeviceName(String backName) {
		// Writes backName into the same reply object that carried the new name, then sends it to
		// the chosen device.
		try {
			jsonObject.put("username", backName);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		backDeviceNameHttp.PreparWork();
		DeviceBean.getDeviceBean(context).getServerData(backDeviceNameHttp,
				jsonObject, getUrl(chooiceBcgModel.getIp(), "sys/comm"));
	}

}
