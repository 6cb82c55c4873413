/*
 * Runs a two-phase calibration of a device reached by its IP address: first an empty-bed phase,
 * then an occupied phase. Each phase starts when the user confirms a dialog, which posts a JSON
 * "phase" value to the device's bcg/cali path, and each start reply leads to queryProgress. The
 * query handler branches on the returned status. While calibration runs it shows a wait dialog,
 * opens a TcpClient that feeds signal text to handler2, and runs a one-second countdown in handler
 * that ends by querying again. The flags isEmpty, isExist and isClick are shared by all handlers
 * and choose the next step and message. When the occupied phase completes, parameters are read
 * from bcg/pars and uploaded through DeviceBean.revise, and every outcome is appended to a running
 * log.
 */
package com.peldevo.baseapp.view.activity;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import cn.trinea.android.common.util.ToastUtils;

import com.peldevo.baseapp.api.DeviceBean;
import com.peldevo.baseapp.core.http.BaseAsyncHttpResponseHandler;
import com.peldevo.baseapp.core.http.WaitProgressDialog;
import com.peldevo.baseapp.model.BcgModel;
import com.peldevo.baseapp.utils.AppPreferences;
import com.peldevo.baseapp.utils.TcpClient;
import com.peldevo.baseapp.view.ABaseActivity;
import com.peldevo.baseapp.view.ABaseFragment;
import com.peldevo.baseapp.view.widget.IosDialog;
import com.jalbelio.healthapp.R;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceCalibrationActivity extends ABaseActivity {

	private TextView tv_time;
	private TextView tv_progress;
	private TextView tv_signal;
	private final String TAG = "DeviceCalibrationActivity";
	/**
	 * The device under calibration, taken from the "device" intent extra. Its IP builds every
	 * device URL, and its MAC names the device in the final upload.
	 */
	private BcgModel deviceModel;
	/**
	 * Non-null only while the query handler has seen status -1 with a step other than 255. It is
	 * stopped and cleared at step 255 or in onDestroy.
	 */
	private TcpClient tcpClient;
	private WaitProgressDialog waitProgressDialog;
	/**
	 * isEmpty becomes true after a status-0 phase-1 query reply; it unlocks the occupied button
	 * and the phase-2 completion branch. isExist becomes true once configOccupied sends phase 2.
	 */
	private Boolean isEmpty = false, isExist = false;
	/**
	 * Running log of every progress message, appended to and never cleared, so tv_progress always
	 * shows the full history for this screen.
	 */
	private StringBuilder totalstr = new StringBuilder();
	/**
	 * Set only when the user confirms the empty-bed dialog; it picks which status -2 message is
	 * shown.
	 */
	private boolean isClick = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.calibration_layout);
		// The screen must be started with extras holding a BcgModel under "device". A null model
		// or blank IP is caught later, in each request method, by a toast.
		deviceModel = (BcgModel) getIntent().getExtras().get("device");
		initTitleBar();
		tv_time = (TextView) findViewById(R.id.tv_time);
		tv_progress = (TextView) findViewById(R.id.tv_progress);
		// Lets the growing log in tv_progress scroll instead of being clipped.
		tv_progress.setMovementMethod(ScrollingMovementMethod.getInstance());
		tv_signal = (TextView) findViewById(R.id.tv_signal);
		waitProgressDialog = new WaitProgressDialog(this, "");

		findViewById(R.id.btn_empty_start).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startdialog();
			}
		});

		// The occupied phase can only be started by hand after the empty phase has been marked
		// done; otherwise a toast asks for the empty-bed calibration first.
		findViewById(R.id.btn_people_start).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (isEmpty) {
					occupiedDialog();
				} else {
					ToastUtils.show(DeviceCalibrationActivity.this, "请先进行空床校准");
				}

			}
		});

		// Manual query button, the way to check progress after the "please tap query" messages.
		findViewById(R.id.button1).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				queryProgress();
			}
		});
	}

	private void initTitleBar() {
		ImageView leftButton = (ImageView) findViewById(R.id.left_btn);
		leftButton.setVisibility(View.VISIBLE);
		leftButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				DeviceCalibrationActivity.this.finish();
			}
		});
		((TextView) findViewById(R.id.title)).setText("设备校准");
		// The right title button is hidden but keeps its space in the layout, because it is
		// INVISIBLE rather than GONE.
		final ImageView rightButton = (ImageView) findViewById(R.id.right_btn);
		rightButton.setVisibility(View.INVISIBLE);
	}

	protected void startdialog() {
		IosDialog iosDialog = new IosDialog(this);
		// The positive slot carries the cancel label and does nothing; only the negative slot,
		// labelled confirm, starts calibration.
		iosDialog.builder()
				.setMsg("进行空床校准开始前,需将设备搁置在无人使用环境，否则会导致校准失败")
				.setPositiveButton("取消", new OnClickListener() {

					@Override
					public void onClick(View v) {

					}
				}).setNegativeButton("确定", new OnClickListener() {

					@Override
					public void onClick(View v) {
						isClick = true;
						startEmpty();
					}
				}).show();
	}

	/**
	 * Sends phase 1 to bcg/cali through emptyHttp. PreparWork is called on the handler before each
	 * request, and the reply drives what happens next.
	 */
	protected void startEmpty() {
		if (deviceModel != null && !TextUtils.isEmpty(deviceModel.getIp())) {
			JSONObject jsonObject = new JSONObject();
			try {
				jsonObject.put("phase", 1);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			emptyHttp.PreparWork();
			DeviceBean.getDeviceBean(this).getServerData(emptyHttp, jsonObject, getUrl(deviceModel.getIp(), "bcg/cali"));
		} else {
			ToastUtils.show(this, "设备为空");
		}

	}

	/**
	 * Handles the empty-bed start reply by its "errno" field. Only 0 moves on to queryProgress; -2
	 * asks the user to query by hand. Other codes only toast, and unknown codes do nothing.
	 */
	BaseAsyncHttpResponseHandler emptyHttp = new BaseAsyncHttpResponseHandler(TAG, this) {

		@Override
		public void successDo(String response, Map<String, String> responMap) {
			try {
				JSONObject jsonObject = new JSONObject(response);
				int result = jsonObject.getInt("errno");
				switch (result) {
				case 0:// 空床开始校准成功
					totalstr.append("空床校准开始成功" + "\n");
					tv_progress.setText(totalstr.toString());
					ToastUtils.show(DeviceCalibrationActivity.this, "空床校准开始成功");
					queryProgress();
					break;
				case -1:// 空床校准开始失败
					ToastUtils.show(DeviceCalibrationActivity.this, "空床校准开始失败");
					break;
				case -2:// 并且提示，空床校准正在进行中，请点击查询按钮
					ToastUtils.show(DeviceCalibrationActivity.this, "空床校准正在进行中,请点击查询按钮");
					totalstr.append("空床校准正在进行中,请点击查询按钮" + "\n");
					tv_progress.setText(totalstr.toString());
					break;
				case -3:// 并且提示，url错误
					ToastUtils.show(DeviceCalibrationActivity.this, "url错误");
					break;

				default:
					break;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void failureDo(String response) {
			try {
				JSONObject jsonObject = new JSONObject(response);
				int result = jsonObject.getInt("errno");
				switch (result) {
				case 0:// 空床开始校准成功
					totalstr.append("空床校准开始成功" + "\n");
					tv_progress.setText(totalstr.toString());
					ToastUtils.show(DeviceCalibrationActivity.this, "空床校准开始成功");
					queryProgress();
					break;
				case -1:// 空床校准开始失败
					ToastUtils.show(DeviceCalibrationActivity.this, "空床校准开始失败");
					break;
				case -2:// 并且提示，空床校准正在进行中，请点击查询按钮
					ToastUtils.show(DeviceCalibrationActivity.this, "空床校准正在进行中,请点击查询按钮");
					totalstr.append("空床校准正在进行中,请点击查询按钮" + "\n");
					tv_progress.setText(totalstr.toString());
					break;
				case -3:// 并且提示，url错误
					ToastUtils.show(DeviceCalibrationActivity.this, "url错误");
					break;

				default:
					break;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	};

	private String getUrl(String ip, String pathFormat) {
		StringBuilder url = new StringBuilder();
		url.append("http://").append(ip).append("/").append(pathFormat);
		return url.toString();
	}

	/**
	 * Polls calibration state from the same bcg/cali path, passing no JSON body, and hands the
	 * reply to queryHttp.
	 */
	protected void queryProgress() {
		if (deviceModel != null && !TextUtils.isEmpty(deviceModel.getIp())) {
			queryHttp.PreparWork();
			DeviceBean.getDeviceBean(this).getServerData(queryHttp, null, getUrl(deviceModel.getIp(), "bcg/cali"));
		} else {
			ToastUtils.show(this, "设备为空");
		}
	}

	/**
	 * Central state machine. It branches on "status", and for status 0 on "phase" together with
	 * the isEmpty and isExist flags, to decide whether to advance to the next phase, finish,
	 * re-query or count down.
	 */
	BaseAsyncHttpResponseHandler queryHttp = new BaseAsyncHttpResponseHandler(TAG, this) {
		@Override
		public void successDo(String response, Map<String, String> responMap) {
			try {
				JSONObject jsonObject = new JSONObject(response);
				int result = jsonObject.getInt("status");

				// The wait dialog tracks status -1 alone: any other status dismisses it, so it
				// stays up only while calibration is running.
				if (result == -1) {
					waitProgressDialog.show();
				} else {
					if (waitProgressDialog.isShowing()) {
						waitProgressDialog.dismiss();
					}
				}
				switch (result) {
				case 0:// 空床或有人校准成功
					// The first phase-1 success marks the empty phase done and offers the occupied
					// dialog at once. The early break skips the isExist check below.
					if (jsonObject.getInt("phase") == 1 && !isEmpty) {
						totalstr.append("空床模式配置完成" + "\n");
						tv_progress.setText(totalstr.toString());
						isEmpty = true;
						occupiedDialog();
						break;
					} else if (jsonObject.getInt("phase") == 2 && isEmpty) {
						totalstr.append("有人模式配置完成" + "\n");
						tv_progress.setText(totalstr.toString());
						ToastUtils.show(DeviceCalibrationActivity.this, "配置完成");
						searchDeviceInfo();
					} else if (!isEmpty) {
						totalstr.append("空床开始成功，请点击查询按钮" + "\n");
						tv_progress.setText(totalstr.toString());
						ToastUtils.show(DeviceCalibrationActivity.this, "请点击查询按钮");
					} else {
						// Status 0 with isEmpty already true but no completed phase 2 (for example
						// phase 1 again after the occupied start) re-queries after one second.
						handler.sendEmptyMessageDelayed(40, 1000);
					}
					if (jsonObject.getInt("phase") == 1 && isExist) {
						totalstr.append("有人开始成功，请点击查询按钮" + "\n");
						tv_progress.setText(totalstr.toString());
						ToastUtils.show(DeviceCalibrationActivity.this, "请点击查询按钮");
					}
					break;
				case 1:// 前端显示(请先进行空床校验,请重试)
					ToastUtils.show(DeviceCalibrationActivity.this, "请先进行空床校验,请重试");
					totalstr.append("请先进行空床校验,请重试" + "\n");
					tv_progress.setText(totalstr.toString());
					break;
				case 2:// 前端显示(设备位置不对,请重试)
					ToastUtils.show(DeviceCalibrationActivity.this, "设备位置不对,请重试");
					totalstr.append("设备位置不对,请重试" + "\n");
					tv_progress.setText(totalstr.toString());
					break;
				case 7:// 前端显示(信号弱或设备位置不对,请重试)
					ToastUtils.show(DeviceCalibrationActivity.this, "信号弱或设备位置不对,请重试");
					totalstr.append("信号弱或设备位置不对,请重试" + "\n");
					tv_progress.setText(totalstr.toString());
					break;
				case 3:// 前端显示(信号弱,请重试)
					ToastUtils.show(DeviceCalibrationActivity.this, "信号弱,请重试");
					totalstr.append("信号弱,请重试" + "\n");
					tv_progress.setText(totalstr.toString());
					break;
				case 8:// 前端显示(失败,设备没有响应,请重试)
					ToastUtils.show(DeviceCalibrationActivity.this, "失败,设备没有响应,请重试");
					totalstr.append("失败,设备没有响应,请重试" + "\n");
					tv_progress.setText(totalstr.toString());
					break;
				case -1:// 校准进行中，step 为 255 时结束并重新查询，否则倒计时
					// Step 255 means this run has ended: the signal stream is closed and a
					// re-query is scheduled for one second later to read the final status.
					if (jsonObject.getInt("step") == 255) {
						if (tcpClient != null) {
							tcpClient.isRun = false;
							tcpClient.stop();
							tcpClient = null;
						}
						handler.sendEmptyMessageDelayed(40, 1000);
						break;
					} else {
						// Only one TcpClient is opened per run; later -1 replies reuse it.
						if (tcpClient == null) {
							tcpClient = new TcpClient(deviceModel.getIp(), handler2);
							tcpClient.start();
						}
						// Remaining seconds are 62 minus the reported step. For step 10, endTime
						// is 52; message 30 then triggers a tick every second until 0 is shown,
						// and the following tick sends 40 to query again about 53 seconds later.
						endTime = 60 - jsonObject.getInt("step") + 2;
						handler.sendEmptyMessage(30);
						break;
					}
				case -2:// 前端显示，在控制界面中显示(您还没有过校准操作)
					// A user who never confirmed the empty dialog is told to calibrate; one who
					// did is told to query again.
					if (!isClick) {
						ToastUtils.show(DeviceCalibrationActivity.this, "您还没有过校准操作,请校准");
						totalstr.append("您还没有过校准操作,请校准" + "\n");
					} else {
						ToastUtils.show(DeviceCalibrationActivity.this, "您还没有过校准操作,请点击查询按钮");
						totalstr.append("您还没有过校准操作,请点击查询按钮" + "\n");
					}
					tv_progress.setText(totalstr.toString());
					break;
				default:
					break;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void failureDo(String response) {
			try {
				JSONObject jsonObject = new JSONObject(response);
				int result = jsonObject.getInt("status");

				if (result == -1) {
					waitProgressDialog.show();
				} else {
					if (waitProgressDialog.isShowing()) {
						waitProgressDialog.dismiss();
					}
				}
				switch (result) {
				case 0:// 空床或有人校准成功
					if (jsonObject.getInt("phase") == 1 && !isEmpty) {
						totalstr.append("空床模式配置完成" + "\n");
						tv_progress.setText(totalstr.toString());
						isEmpty = true;
						occupiedDialog();
						break;
					} else if (jsonObject.getInt("phase") == 2 && isEmpty) {
						totalstr.append("有人模式配置完成" + "\n");
						tv_progress.setText(totalstr.toString());
						ToastUtils.show(DeviceCalibrationActivity.this, "配置完成");
						searchDeviceInfo();
					} else if (!isEmpty) {
						totalstr.append("空床开始成功，请点击查询按钮" + "\n");
						tv_progress.setText(totalstr.toString());
						ToastUtils.show(DeviceCalibrationActivity.this, "请点击查询按钮");
					} else {
						handler.sendEmptyMessageDelayed(40, 1000);
					}
					if (jsonObject.getInt("phase") == 1 && isExist) {
						totalstr.append("有人开始成功，请点击查询按钮" + "\n");
						tv_progress.setText(totalstr.toString());
						ToastUtils.show(DeviceCalibrationActivity.this, "请点击查询按钮");
					}
					break;
				case 1:// 前端显示(请先进行空床校验,请重试)
					ToastUtils.show(DeviceCalibrationActivity.this, "请先进行空床校验,请重试");
					totalstr.append("请先进行空床校验,请重试" + "\n");
					tv_progress.setText(totalstr.toString());
					break;
				case 2:// 前端显示(设备位置不对,请重试)
					ToastUtils.show(DeviceCalibrationActivity.this, "设备位置不对,请重试");
					totalstr.append("设备位置不对,请重试" + "\n");
					tv_progress.setText(totalstr.toString());
					break;
				case 7:// 前端显示(信号弱或设备位置不对,请重试)
					ToastUtils.show(DeviceCalibrationActivity.this, "信号弱或设备位置不对,请重试");
					totalstr.append("信号弱或设备位置不对,请重试" + "\n");
					tv_progress.setText(totalstr.toString());
					break;
				case 3:// 前端显示(信号弱,请重试)
					ToastUtils.show(DeviceCalibrationActivity.this, "信号弱,请重试");
					totalstr.append("信号弱,请重试" + "\n");
					tv_progress.setText(totalstr.toString());
					break;
				case 8:// 前端显示(失败,设备没有响应,请重试)
					ToastUtils.show(DeviceCalibrationActivity.this, "失败,设备没有响应,请重试");
					totalstr.append("失败,设备没有响应,请重试" + "\n");
					tv_progress.setText(totalstr.toString());
					break;
				case -1:// 校准进行中，step 为 255 时结束并重新查询，否则倒计时
					if (jsonObject.getInt("step") == 255) {
						if (tcpClient != null) {
							tcpClient.isRun = false;
							tcpClient.stop();
							tcpClient = null;
						}
						handler.sendEmptyMessageDelayed(40, 1000);
						break;
					} else {
						if (tcpClient == null) {
							tcpClient = new TcpClient(deviceModel.getIp(), handler2);
							tcpClient.start();
						}
						endTime = 60 - jsonObject.getInt("step") + 2;
						handler.sendEmptyMessage(30);
						break;
					}
				case -2:// 前端显示，在控制界面中显示(您还没有过校准操作)
					if (!isClick) {
						ToastUtils.show(DeviceCalibrationActivity.this, "您还没有过校准操作,请校准");
						totalstr.append("您还没有过校准操作,请校准" + "\n");
					} else {
						ToastUtils.show(DeviceCalibrationActivity.this, "您还没有过校准操作,请点击查询按钮");
						totalstr.append("您还没有过校准操作,请点击查询按钮" + "\n");
					}
					tv_progress.setText(totalstr.toString());
					break;
				default:
					break;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	};

	protected void occupiedDialog() {
		IosDialog iosDialog = new IosDialog(this);
		iosDialog.builder()
				.setMsg("进行有人校准开始前,需将设备搁置在采集数据环境下，否则会导致校准失败")
				.setPositiveButton("取消", new OnClickListener() {
					@Override
					public void onClick(View v) {
					}
				}).setNegativeButton("确定", new OnClickListener() {
					@Override
					public void onClick(View v) {
						configOccupied();
					}
				}).show();
	}

	/**
	 * isExist is set before the request is sent, so it stays true even if the start fails. It
	 * makes later phase-1 status replies add the occupied-start message.
	 */
	protected void configOccupied() {
		if (deviceModel != null && !TextUtils.isEmpty(deviceModel.getIp())) {
			JSONObject jsonObject = new JSONObject();
			try {
				jsonObject.put("phase", 2);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			isExist = true;
			occupiedHttp.PreparWork();
			DeviceBean.getDeviceBean(this).getServerData(occupiedHttp, jsonObject, getUrl(deviceModel.getIp(), "bcg/cali"));
		} else {
			ToastUtils.show(this, "设备为空");
		}

	}

	/**
	 * errno 0 and -2 both continue to queryProgress, so an occupied run that is already in
	 * progress is simply followed rather than restarted.
	 */
	BaseAsyncHttpResponseHandler occupiedHttp = new BaseAsyncHttpResponseHandler(TAG, this) {

		@Override
		public void successDo(String response, Map<String, String> responMap) {
			try {
				JSONObject jsonObject = new JSONObject(response);
				int result = jsonObject.getInt("errno");
				switch (result) {
				case 0:// 有人校准开始成功
					totalstr.append("有人校准开始成功" + "\n");
					tv_progress.setText(totalstr.toString());
					ToastUtils.show(DeviceCalibrationActivity.this, "有人校准开始成功");
					queryProgress();
					break;
				case -1:// 有人校准开始失败
					ToastUtils.show(DeviceCalibrationActivity.this, "有人校准开始失败");
					break;
				case -2:// 并且提示，有人校准正在进行中
					ToastUtils.show(DeviceCalibrationActivity.this, "有人校准正在进行中");
					totalstr.append("有人校准正在进行中" + "\n");
					tv_progress.setText(totalstr.toString());
					queryProgress();
					break;
				case -3:// url错误
					ToastUtils.show(DeviceCalibrationActivity.this, "url错误");
					break;

				default:
					break;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void failureDo(String response) {
			try {
				JSONObject jsonObject = new JSONObject(response);
				int result = jsonObject.getInt("errno");
				switch (result) {
				case 0:// 有人校准开始成功
					totalstr.append("有人校准开始成功" + "\n");
					tv_progress.setText(totalstr.toString());
					ToastUtils.show(DeviceCalibrationActivity.this, "有人校准开始成功");
					queryProgress();
					break;
				case -1:// 有人校准开始失败
					ToastUtils.show(DeviceCalibrationActivity.this, "有人校准开始失败");
					break;
				case -2:// 并且提示，有人校准正在进行中
					ToastUtils.show(DeviceCalibrationActivity.this, "有人校准正在进行中");
					totalstr.append("有人校准正在进行中" + "\n");
					tv_progress.setText(totalstr.toString());
					queryProgress();
					break;
				case -3:// url错误
					ToastUtils.show(DeviceCalibrationActivity.this, "url错误");
					break;

				default:
					break;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
	};

	/**
	 * Reached only from the phase-2 completion branch. It reads the calibrated parameters from
	 * bcg/pars and passes the "pars" string to sendCalibra.
	 */
	protected void searchDeviceInfo() {
		if (deviceModel != null && !TextUtils.isEmpty(deviceModel.getIp())) {
			queryCalibra.PreparWork();
			DeviceBean.getDeviceBean(this).getServerData(queryCalibra, null, getUrl(deviceModel.getIp(), "bcg/pars"));
		} else {
			ToastUtils.show(this, "设备为空");
		}
	}

	BaseAsyncHttpResponseHandler queryCalibra = new BaseAsyncHttpResponseHandler(TAG, this) {

		@Override
		public void successDo(String response, Map<String, String> responMap) {
			try {
				JSONObject jsonObject = new JSONObject(response);
				String pars = jsonObject.getString("pars");
				sendCalibra(pars);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void failureDo(String response) {
			try {
				JSONObject jsonObject = new JSONObject(response);
				String pars = jsonObject.getString("pars");
				sendCalibra(pars);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * Uploads the parameters under the current user's ID and the device's MAC. deviceModel is not
	 * checked here because searchDeviceInfo already checked it.
	 */
	protected void sendCalibra(String pars) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("operaterId", AppPreferences.getUser().getUserId());
		map.put("deviceName", deviceModel.getMac());
		map.put("operaterType", "1");
		map.put("properties", pars);

		caliHttp.PreparWork();

		DeviceBean.getDeviceBean(this).revise(caliHttp, map);
	}

	/**
	 * Only responseCode 200 gives feedback; other codes and failures are silent.
	 */
	BaseAsyncHttpResponseHandler caliHttp = new BaseAsyncHttpResponseHandler(TAG, this) {

		@Override
		public void successDo(String response, Map<String, String> responMap) {
			try {
				JSONObject jsonObject = new JSONObject(response);
				int result = jsonObject.getInt("responseCode");
				switch (result) {
				case 200:
					ToastUtils.show(DeviceCalibrationActivity.this, "数据上报成功");
					break;
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void failureDo(String response) {

		}
	};

	/**
	 * Seconds left in the current countdown, set by the query handler and lowered once per tick.
	 */
	private int endTime;
	/**
	 * Message 30 schedules a tick (20) one second later. A tick lowers and shows endTime and
	 * schedules the next tick, or sends 40 once endTime is at or below 0. Message 40 runs
	 * queryProgress.
	 */
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 20:
				if (endTime <= 0) {
					handler.sendEmptyMessage(40);
				} else {
					endTime--;
					tv_time.setText(endTime + "");
					handler.sendEmptyMessage(30);
				}
				break;
			case 30:
				handler.sendEmptyMessageDelayed(20, 1000);
				break;
			case 40:
				queryProgress();
				break;

			default:
				break;
			}
		};
	};

	/**
	 * Receives messages from the TcpClient built with it. Message 100 shows its obj text as the
	 * current signal.
	 */
	Handler handler2 = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 100:
				tv_signal.setText(msg.obj.toString());
				break;

			default:
				break;
			}
		};
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// the countdown and re-queries end with the screen, and so does the signal stream
		handler.removeCallbacksAndMessages(null);
		if (tcpClient != null) {
			tcpClient.isRun = false;
			tcpClient.stop();
			tcpClient = null;
		}
	}

	/**
	 * Left empty, so both replaceContentWith overloads do nothing on this screen.
	 */
	@Override
	public void replaceContentWith(int id, ABaseFragment fragment) {

	}

	@Override
	public void replaceContentWith(ABaseFragment fragment) {

	}
}
