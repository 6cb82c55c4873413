/*
 * Shows a one-day health report for either the signed-in user or a family-circle friend: the sleep
 * breakdown and comment, plus the minimum, maximum and average for heart and breath. onCreate
 * picks the subject from the "flag" intent extra, where 1 means the user from AppPreferences and
 * any other value means the serialized "friend" extra. It then shows yesterday and starts two
 * requests. The sleep request fills the sleep rows directly. The device-list request fills
 * mDevices and mDeviceMonitors, then asks for report monitors of those devices; that result is
 * stored in mReportMonitors and drawn by initView. Choosing a date in the popup repeats the sleep
 * and monitor requests for that one day, reusing whatever device list has been loaded.
 */
package com.peldevo.baseapp.view.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bigkoo.pickerview.TimePopupWindow;
import com.peldevo.baseapp.api.DeviceBean;
import com.peldevo.baseapp.api.HealthDataHttpApi;
import com.peldevo.baseapp.core.http.BaseAsyncHttpResponseHandler;
import com.peldevo.baseapp.core.imageloader.BitmapOption;
import com.peldevo.baseapp.core.imageloader.ImageLoader;
import com.peldevo.baseapp.model.DeviceModel;
import com.peldevo.baseapp.model.DeviceMonitor;
import com.peldevo.baseapp.model.FriendModel;
import com.peldevo.baseapp.model.MonitorEnum;
import com.peldevo.baseapp.model.MonitoringModel;
import com.peldevo.baseapp.model.ReportBean;
import com.peldevo.baseapp.model.ReportDataBean;
import com.peldevo.baseapp.model.ReportMonitor;
import com.peldevo.baseapp.model.UserModel;
import com.peldevo.baseapp.utils.AppConfig;
import com.peldevo.baseapp.utils.AppPreferences;
import com.peldevo.baseapp.utils.PaserJson;
import com.peldevo.baseapp.utils.StringUtil;
import com.peldevo.baseapp.view.ABaseActivity;
import com.peldevo.baseapp.view.ABaseFragment;
import com.jalbelio.healthapp.R;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import com.peldevo.baseapp.view.activity.TodayHealthFragment.TestFragmentAdapter;

/**
 * 家庭圈报告类
 */
@SuppressLint({ "SimpleDateFormat", "CutPasteId" })
public class FriendReportActivity extends ABaseActivity {
	private static final String TAG = "FriendReportActivity";

	// Assigned nowhere in this class.
	private TestFragmentAdapter mAdapter;
	private ImageView headerImage;
	private TextView mTvFrienName, mTvReprotTime;
	private ImageView reportImage;
	private TextView mTvDeepPer, mTvLightPer, mTvLightValue, mTvDeepValue,
			mTvLeaveCount, mTvActCount;
	private TextView mTvHeartMax, mTvHeartMin, mTvHeartAvg, mTvBreathMax,
			mTvBreathMin, mTvBreathAvg;
	private TextView mTvHrvValue;
	private TextView tvComment;
	private RelativeLayout mLayReview;
	private LinearLayout mLayMonitors;
	private LinearLayout mLayHint;
	// Set only when flag is not 1. The request methods read mUser instead when flag is 1.
	private FriendModel mFriend;
	private List<DeviceModel> mDevices;
	// One entry per device and monitoring pair, built by initDeviceMonitor. initHRVView searches
	// it for the HRV monitor.
	private ArrayList<DeviceMonitor> mDeviceMonitors;
	// The first HRV entry found by initHRVView. It stays null until a match is found.
	DeviceMonitor hrvDeviceMonitor = null;

	private Context mContext;
	// Read once from the intent in onCreate. 1 selects mUser, and any other value selects mFriend
	// in the request methods.
	private int flag;
	private TextView Comment;
	private UserModel mUser;

	// Initialised here so initView can run before any response has arrived. Each report-monitor
	// response clears and refills it.
	private ArrayList<ReportMonitor> mReportMonitors = new ArrayList<>();
	// Yesterday as eight digits (yyyyMMdd), the form the requests expect.
	private String mCurDate = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_report_new);
		mDevices = new ArrayList<DeviceModel>();
		mDeviceMonitors = new ArrayList<DeviceMonitor>();
		// findView must run before the flag branch below, because it loads mUser, which that
		// branch reads.
		initTitleBar();
		findView();
		mContext = this;
		mLayMonitors = (LinearLayout) findViewById(R.id.lay_monitors);
		if (getIntent() != null) {

			// 默认显示昨天的报告
			Calendar calendar = Calendar.getInstance();
			// Subtracting one day through Calendar rolls over correctly across month and year
			// boundaries.
			calendar.add(Calendar.DATE, -1); // 得到前一天
			Date date = calendar.getTime();
			// The same day is formatted twice: with dashes for the label, and as eight digits for
			// the request.
			DateFormat df1 = new SimpleDateFormat("yyyy-MM-dd");
			mTvReprotTime.setText("报告日期：" + df1.format(date));

			DateFormat df = new SimpleDateFormat("yyyyMMdd");
			mCurDate = df.format(date);

			BitmapOption option = new BitmapOption();
			// Asks the image loader to draw the avatar as a circle.
			option.isCircles = true;
			flag = getIntent().getIntExtra("flag", 0);

			if (flag == 1) {
				if (mUser.getAvatar() != null) {
					ImageLoader.getInstance(mContext).loadImage(
							AppConfig.getUrlByName("getAvatar") + "?userId="
									+ mUser.getUserId() + "&avatar="
									+ mUser.getAvatar(), headerImage, true,
							option);
				}
				// The user's own name is shown here. For a friend, the remark below takes
				// precedence over the user name.
				mTvFrienName.setText(StringUtil.getUtf8String(mUser
						.getUserName()));
			} else {
				mFriend = (FriendModel) getIntent().getSerializableExtra(
						"friend");
				if (mFriend.getAvatar() != null) {
					ImageLoader.getInstance(mContext).loadImage(
							AppConfig.getUrlByName("getAvatar") + "?userId="
									+ mFriend.getUserId() + "&avatar="
									+ mFriend.getAvatar(), headerImage, true,
							option);
				}
				if (mFriend.getRemark() != null) {
					mTvFrienName.setText(StringUtil.getUtf8String(mFriend
							.getRemark()));
				} else {

					mTvFrienName.setText(StringUtil.getUtf8String(mFriend
							.getUserName()));
				}

			}

			// Both requests run at once. The sleep rows do not depend on devices, but the heart
			// and breath rows wait until the device list has loaded.
			requestDeviceList();
			// The same date is used as start and end, so the request covers a single day. The
			// dialog flag is false at start-up.
			requestData(mCurDate, mCurDate, false);
		}
	}

	// Loads mUser from AppPreferences along with the views, so every later read of mUser sees the
	// stored user.
	private void findView() {
		mUser = AppPreferences.getUser();
		headerImage = (ImageView) findViewById(R.id.iv_friend_header);
		mTvFrienName = (TextView) findViewById(R.id.tv_friend_name);
		reportImage = (ImageView) findViewById(R.id.friend_report_image);
		mTvReprotTime = (TextView) findViewById(R.id.friend_report_text);
		mTvDeepPer = (TextView) findViewById(R.id.tv_deep_per);
		mTvLightPer = (TextView) findViewById(R.id.tv_light_per);
		mTvLightValue = (TextView) findViewById(R.id.tv_light_value);
		mTvDeepValue = (TextView) findViewById(R.id.tv_deep_value);
		mTvLeaveCount = (TextView) findViewById(R.id.tv_leave_count);
		mTvActCount = (TextView) findViewById(R.id.tv_act_count);
		tvComment = (TextView) findViewById(R.id.sys_comment);

		mTvBreathMax = (TextView) findViewById(R.id.tv_value_breath_max);
		mTvBreathMin = (TextView) findViewById(R.id.tv_value_breath_min);
		mTvBreathAvg = (TextView) findViewById(R.id.tv_value_breath_avg);

		mTvHeartMin = (TextView) findViewById(R.id.tv_value_heart_min);
		mTvHeartMax = (TextView) findViewById(R.id.tv_value_heart_max);
		mTvHeartAvg = (TextView) findViewById(R.id.tv_value_heart_avg);

		// Tapping either the report image or the date label opens the same date picker.
		reportImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popTimePicker(reportImage);
			}
		});

		mTvReprotTime.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popTimePicker(mTvReprotTime);
			}
		});

	}

	// The picker opens on the current date. Each selection updates the label and reloads both
	// sleep data and report monitors for that single day, with the dialog flag set.
	protected void popTimePicker(View view) {
		TimePopupWindow pwTime = new TimePopupWindow(mContext,
				TimePopupWindow.Type.YEAR_MONTH_DAY);
		pwTime.setTime(new Date());
		// 时间选择后回调
		pwTime.setOnTimeSelectListener(new TimePopupWindow.OnTimeSelectListener() {
			@SuppressLint("SimpleDateFormat")
			@Override
			public void onTimeSelect(Date date) {

				SimpleDateFormat allTime = new SimpleDateFormat("yyyy-MM-dd");
				mTvReprotTime.setText("报告日期:" + allTime.format(date));
				// 格式化日期
				SimpleDateFormat curDate = new SimpleDateFormat("yyyyMMdd");
				// No new device list is fetched here. requestReportMonitors uses mDevices as
				// loaded at start-up, and does nothing if that list is empty.
				requestData(curDate.format(date), curDate.format(date), true);
				requestReportMonitors(curDate.format(date), curDate.format(date),
						true);
			}
		});
		pwTime.showAtLocation(view, Gravity.BOTTOM, 0, 0, new Date());
	}

	private void initTitleBar() {
		ImageView ivBack = (ImageView) findViewById(R.id.left_btn);
		ivBack.setVisibility(View.VISIBLE);

		ivBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				finish();

			}
		});
		TextView tvTitle = (TextView) findViewById(R.id.title);
		tvTitle.setText("家庭圈");

		// This fetches the same left_btn view again. Its listener replaces the one set above, and
		// both simply finish the activity.
		ImageView ivHistory = (ImageView) findViewById(R.id.left_btn);
		ivHistory.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// INVISIBLE rather than GONE keeps the button's space, so the title layout stays
		// unchanged.
		findViewById(R.id.right_btn).setVisibility(View.INVISIBLE);
	}

	@SuppressWarnings("static-access")
	private void requestDeviceList() {

		if (mContext == null) {
			Log.e(TAG, "mContext == null");
			return;
		}

		if (flag == 2 && mFriend == null) {
			Log.e(TAG, "user is null");
			return;
		}

		BaseAsyncHttpResponseHandler requestDeviceListHttpListener = new BaseAsyncHttpResponseHandler(
				"FriendReportActivity:requestDeviceListHttpListener", mContext) {

			@SuppressLint("SimpleDateFormat")
			@Override
			public void successDo(String response, Map<String, String> responMap) {
				Log.d("TAG", response);
				// An empty or missing returnObject leaves mDevices and every view unchanged.
				if (!TextUtils.isEmpty(responMap.get("returnObject"))) {
					PaserJson<DeviceModel> pJson = new PaserJson<DeviceModel>();
					List<DeviceModel> deviceList = pJson.getBeanList(
							responMap.get("returnObject"), DeviceModel.class);

					if (deviceList != null) {
						// Replaces the device list instead of appending to it.
						mDevices.clear();
						mDevices.addAll(deviceList);
						// Adds to mDeviceMonitors and redraws heart and breath with the current
						// mReportMonitors, which are still empty at start-up, so they show "--".
						initDeviceMonitor();

						Calendar calendar = Calendar.getInstance();
						calendar.add(Calendar.DATE, -1); // 得到前一天
						Date date = calendar.getTime();
						/** 默认显示昨天的报告 **/
						DateFormat df = new SimpleDateFormat("yyyyMMdd");
						// The monitor request has to follow the device list, because it sends the
						// device names. It always asks for yesterday, whatever date is currently
						// selected.
						requestReportMonitors(df.format(date), df.format(date),
								true);
					}

				}
			}

			@Override
			public void failureDo(String message) {

			}

		};

		Map<String, String> data = new HashMap<String, String>();
		if (flag == 1) {
			data.put("userId", mUser.getUserId());
			if (!TextUtils.isEmpty(mUser.getNursinghomeId())) {
				DeviceBean.getDeviceBean(mContext)
						.requestDeviceByNursinghomeUserId(
								requestDeviceListHttpListener, data);
			} else {
				DeviceBean.getDeviceBean(mContext).requestDeviceByUserId(
						requestDeviceListHttpListener, data);
			}
		} else {
			data.put("userId", mFriend.getUserId());
			if (!TextUtils.isEmpty(mFriend.getNursinghomeId())) {
				DeviceBean.getDeviceBean(mContext)
						.requestDeviceByNursinghomeUserId(
								requestDeviceListHttpListener, data);
			} else {
				DeviceBean.getDeviceBean(mContext).requestDeviceByUserId(
						requestDeviceListHttpListener, data);
			}
		}
	}

	// Does nothing without devices. Otherwise it sends every device name joined by commas,
	// together with the date range.
	private void requestReportMonitors(String beginTime, String endTime,
			boolean showDialog) {
		if (mDevices != null && mDevices.size() != 0) {
			String dmNames = "";
			for (DeviceModel dm : mDevices) {
				dmNames += dm.getDeviceName() + ",";
			}
			// Drops the trailing comma. For devices named A and B the loop builds "A,B,", and this
			// gives "A,B".
			dmNames = dmNames.substring(0, dmNames.length() - 1);

			HashMap<String, String> data = new HashMap<String, String>();
			data.put("deviceName", dmNames);
			data.put("startTime", beginTime);
			data.put("endTime", endTime);

			BaseAsyncHttpResponseHandler httpListener = new BaseAsyncHttpResponseHandler(
					"FriendReportActivity:requestReportMonitors", mContext) {

				@Override
				public void successDo(String response,
						Map<String, String> responMap) {
					Log.d("TAG", response);
					if (!TextUtils.isEmpty(responMap.get("returnObject"))) {
						PaserJson<ReportBean> pJson = new PaserJson<ReportBean>();
						List<ReportBean> reportBeans = pJson.getBeanList(
								responMap.get("returnObject"), ReportBean.class);
						// The monitors of an earlier day are dropped first, so a day without a
						// report or without heart or breath data shows "--" for them.
						mReportMonitors.clear();
						if (reportBeans != null && reportBeans.size() > 0) {
							// Only the first report in the list is used.
							ReportBean reportBean = reportBeans.get(0);

							// Both branches redraw.
							if (reportBean.getData() == null) {
								initView();
							} else {
								mReportMonitors.addAll(reportBean.getData());
								initView();
							}
						} else {
							initView();
						}
					}

				}

				@Override
				public void failureDo(String message) {
					// On failure, initView redraws from the monitors already stored, so a
					// previously shown day's values can stay visible.
					initView();

				}

			};

			if (showDialog) {
				// PreparWork runs on the handler before the request, and only when showDialog is
				// true.
				httpListener.PreparWork();
			}

			HealthDataHttpApi.getInstance(mContext).requestReportMonitors(
					httpListener, data);
		} else {
			Log.i("FriendReportActivity", "requestReportMonitors  no device");
			return;
		}
	}

	/**
	 * 获取睡眠数据
	 * 
	 * @param showDialog
	 */
	private void requestData(String beginTime, String endTime,
			boolean showDialog) {

		// When flag is 1, the check is skipped and mUser is used instead.
		if (flag == 2 && mFriend == null) {
			Log.e(TAG, "requestData mUser is null");
			return;
		}

		HashMap<String, String> data = new HashMap<String, String>();

		if (flag == 1) {
			data.put("userId", mUser.getUserId());
		} else {
			data.put("userId", mFriend.getUserId());

		}
		data.put("startTime", beginTime);
		data.put("endTime", endTime);

		BaseAsyncHttpResponseHandler httpListener = new BaseAsyncHttpResponseHandler(
				"FriendReportActivity:requestData", mContext) {

			@Override
			public void successDo(String response,
					Map<String, String> responMap) {
				Log.d("TAG", response);
				// An empty returnObject leaves the sleep rows unchanged, and so does a failure,
				// since failureDo is empty.
				if (!TextUtils.isEmpty(responMap.get("returnObject"))) {
					PaserJson<ReportDataBean> pJson = new PaserJson<ReportDataBean>();
					List<ReportDataBean> reportDataBeans = pJson.getBeanList(
							responMap.get("returnObject"),
							ReportDataBean.class);

					// Only the first entry is shown. An empty list resets every sleep field to
					// "--".
					if (reportDataBeans.size() > 0) {
						ReportDataBean bean = reportDataBeans.get(0);
						initSleepView(bean);
					} else {
						initSleepView(null);
					}
				}
			}

			@Override
			public void failureDo(String message) {
			}

		};

		if (showDialog) {
			httpListener.PreparWork();
		}

		HealthDataHttpApi.getInstance(mContext).requestData(httpListener, data);
	}

	// A null bean resets every sleep field to "--". The system comment keeps its previous text in
	// that case.
	private void initSleepView(ReportDataBean reportDataBean) {
		if (reportDataBean == null) {
			mTvDeepPer.setText("--");
			mTvLightPer.setText("--");
			mTvDeepValue.setText("--");
			mTvLightValue.setText("--");
			mTvLeaveCount.setText("--");
			mTvActCount.setText("--");
		} else {
			float deepPercent = (float) 0.0;
			try {
				// Deep minutes divided by total minutes plus 0.1, which keeps a zero total from
				// dividing by zero. For example, deep 120 and light 280 give 120 / 400.1 = 0.2999.
				// Any parse failure leaves the value at 0.
				deepPercent = (float) (Integer.parseInt(reportDataBean.getDeepSleep())
						/ (Integer.parseInt(reportDataBean.getDeepSleep())
								+ Integer.parseInt(reportDataBean
										.getLightSleep()) + 0.1));
			} catch (Exception e) {
			}
			if (reportDataBean.getSystemComment() == null) {
				tvComment.setText("暂无数据");
			} else {
				tvComment.setText(reportDataBean.getSystemComment());
			}

			// Truncation, not rounding. Continuing the example, 0.2999 gives 29% deep and 71%
			// light, so the two always add up to 100.
			int per = (int) (deepPercent * 100);
			mTvDeepPer.setText(per + "%,");
			mTvLightPer.setText((100 - per) + "%,");
			mTvDeepValue.setText(getHour(reportDataBean.getDeepSleep()) + "小时");
			mTvLightValue.setText(getHour(reportDataBean.getLightSleep())
					+ "小时");
			// These counts are shown as the raw strings from the bean.
			mTvLeaveCount.setText(reportDataBean.getLeaveCount());
			mTvActCount.setText(reportDataBean.getMotionCount());
		}
	}

	// Converts minutes to hours rounded to one decimal. For example, 95 gives 1.583, then
	// round(15.83) = 16, then 1.6. A missing or non-numeric value gives "--".
	private String getHour(String time) {
		try {
			double temp = Integer.parseInt(time) / 60.0;
			return String.valueOf((double) Math.round(temp * 10) / 10);
		} catch (Exception e) {
			return "--";
		}
	}

	// Flattens each device's monitorings into one DeviceMonitor per pair, appending to
	// mDeviceMonitors. It then redraws the heart and breath rows.
	public void initDeviceMonitor() {
		for (DeviceModel device : mDevices) {
			for (MonitoringModel monitor : device.getMonitorings()) {
				DeviceMonitor dm = new DeviceMonitor();
				dm.deviceId = device.getDeviceId();
				dm.deviceName = device.getDeviceName();
				dm.deviceAlias = device.getDeviceAlias();
				dm.monitorId = monitor.getMonitoringId();
				dm.monitorName = monitor.getMonitoringName();
				mDeviceMonitors.add(dm);
			}
		}
		initView();
	}

	// Both replaceContentWith overrides are left empty here, so calls to them change nothing.
	@Override
	public void replaceContentWith(int id, ABaseFragment fragment) {

	}

	@Override
	public void replaceContentWith(ABaseFragment fragment) {

	}

	@SuppressWarnings("deprecation")
	private void initHeartView(ReportMonitor rm) {
		if (rm == null) {
			mTvHeartMin.setText("--");
			mTvHeartMax.setText("--");
			mTvHeartAvg.setText("--");
		} else {
			mTvHeartMin.setText(rm.getMinValue());
			mTvHeartMax.setText(rm.getMaxValue());
			// Averages are parsed as decimals and truncated toward zero. For example, "72.8" is
			// shown as 72. Minimum and maximum are shown as the raw strings.
			int avg = (int) Double.parseDouble((rm.getAvgValue()));
			mTvHeartAvg.setText(String.valueOf(avg));
		}
	}

	// Keeps the first monitor whose id equals the HRV enum value. If none matches, the field keeps
	// its previous value. The bean parameter is not read.
	private void initHRVView(ReportDataBean rdb) {
		for (DeviceMonitor dm : mDeviceMonitors) {
			if (dm.monitorId
					.equals(String.valueOf(MonitorEnum.HRV_MONITOR.getValue()))) {
				hrvDeviceMonitor = dm;
				break;
			}
		}
	}

	private void initBreathView(ReportMonitor rm) {
		if (rm == null) {
			mTvBreathMax.setText("--");
			mTvBreathMin.setText("--");
			mTvBreathAvg.setText("--");
		} else {
			mTvBreathMax.setText(rm.getMaxValue());
			mTvBreathMin.setText(rm.getMinValue());
			// Truncated in the same way as the heart average.
			int avg = (int) Double.parseDouble((rm.getAvgValue()));
			mTvBreathAvg.setText(String.valueOf(avg));
		}

	}

	// Routes each report monitor to the heart or breath row by its monitor id, after both rows
	// are set to "--". Other ids are ignored. If several entries share an id, the later one wins,
	// because each call overwrites the same fields.
	@SuppressWarnings("deprecation")
	private void initView() {
		initHeartView(null);
		initBreathView(null);
		for (int i = 0; i < mReportMonitors.size(); i++) {
			ReportMonitor rm = mReportMonitors.get(i);
			if (rm.getMonitorId().equals(
					String.valueOf(MonitorEnum.HEART_MONITOR.getValue()))) {
				initHeartView(rm);
			} else if (rm.getMonitorId().equals(
					String.valueOf(MonitorEnum.BREATH_MONITOR.getValue()))) {
				initBreathView(rm);
			}
		}
	}

	// Changes the margins only when the view's layout params support them. requestLayout makes the
	// new margins take effect on the next layout pass.
	public void setMargins(View v, int l, int t, int r, int b) {
		if (v.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
			ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
			p.setMargins(l, t, r, b);
			v.requestLayout();
		}
	}
}
