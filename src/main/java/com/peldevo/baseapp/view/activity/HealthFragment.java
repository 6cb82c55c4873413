/*
 * Shows a user's health history as one line chart per device monitor. After the activity is
 * created, it fetches the user's device list and flattens each device's monitorings into
 * DeviceMonitor entries. It then builds a titled chart card for every entry except monitor ids 2,
 * 4 and 5, and requests history for heart (id 1) and breath (id 3) monitors. Each response is
 * parsed into parallel label, min, avg and max lists, stored in maps keyed by the monitor, and
 * drawn by setData. The day/week/month/year radio group sets the span sent with each request and
 * used to format axis labels, then refetches every chart.
 */
package com.peldevo.baseapp.view.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.trinea.android.common.util.JSONUtils;

import com.peldevo.baseapp.api.DeviceBean;
import com.peldevo.baseapp.api.HealthDataHttpApi;
import com.peldevo.baseapp.core.http.BaseAsyncHttpResponseHandler;
import com.peldevo.baseapp.model.BreathModel;
import com.peldevo.baseapp.model.DeviceModel;
import com.peldevo.baseapp.model.DeviceMonitor;
import com.peldevo.baseapp.model.HeartBeatModel;
import com.peldevo.baseapp.model.MonitoringModel;
import com.peldevo.baseapp.model.UserModel;
import com.peldevo.baseapp.utils.AppPreferences;
import com.peldevo.baseapp.utils.DisplayUtil;
import com.peldevo.baseapp.utils.PaserJson;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.jalbelio.healthapp.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

//************************************************************************************************************
// Function: 这个页面用来显示 我的老人的健康数据图像
//************************************************************************************************************
public class HealthFragment extends Fragment implements View.OnClickListener, RadioGroup.OnCheckedChangeListener {
	private static final String TAG = "PersonalFragment";
	@SuppressWarnings("unused")
	private static final int HEART_MONITOR = 1;		// 心率
	private static final int HRV_MONITOR = 2;		// 心率变异
	private static final int BREATH_MONITOR = 3;		// 呼吸
	private static final int BLOOD_LOW_MONITOR = 4;		// 血压-低压
	private static final int BLOOD_HIGH_MONITOR = 5;	// 血压-高压
	private static final int TEMPERATURE_MONITOR = 6;	// 体温
	// 显示历史数据的时间跨度
	private RadioButton rbtnDay;
	private RadioButton rbtnWeek;
	private RadioButton rbtnMonth;
	private RadioButton rbtnYear;
	private RadioGroup segmentText;
	private Context mContext = null; 
	private List<DeviceModel> mDevices = new ArrayList<DeviceModel>();
	private LinearLayout mLayout = null;
	private UserModel mUser = null;
	/**
	 * Sent as the "type" request parameter and also read by getTimeLabelFromRowKey and by the
	 * listeners' reversal check, so all three must agree on the 1–4 meaning.
	 */
	private int mSearchType = 1;		// 当前显示数据的时间跨度, 初始显示的时间跨度为24小时(值=1)，
										// 值=1表示当前时间跨度为24小时, 值=2表示当前时间跨度为1星期, 值=3表示当前时间跨度为1个月，值=4表示当前时间跨度为1年
	private List<DeviceMonitor> mMonitors = new ArrayList<DeviceMonitor>();
	private DeviceModel mDevice = null;
	/**
	 * These maps share one key set: each DeviceMonitor instance from mMonitors. initChartViews
	 * fills the chart and max/min text maps, while the listeners fill the four data maps for the
	 * monitor they were given. setData needs all of them for the same key.
	 */
	HashMap<DeviceMonitor, LineChart> mMonitorLineChartMap = new HashMap<DeviceMonitor, LineChart>();
	HashMap<DeviceMonitor, List<String>> mMonitorXValsMap = new HashMap<DeviceMonitor, List<String>>();
	HashMap<DeviceMonitor, List<Entry>> mMonitorAvgYValsMap = new HashMap<DeviceMonitor, List<Entry>>();
	HashMap<DeviceMonitor, List<Entry>> mMonitorMaxYValsMap = new HashMap<DeviceMonitor, List<Entry>>();
	HashMap<DeviceMonitor, List<Entry>> mMonitorMinYValsMap = new HashMap<DeviceMonitor, List<Entry>>();
	HashMap<DeviceMonitor, TextView> mMonitorTvMaxMin = new HashMap<DeviceMonitor, TextView>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		mLayout = (LinearLayout) inflater.inflate(R.layout.activity_health_data, container, false);
		return mLayout;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// mContext must be set before initTitleBar, which reads text through it, and before
		// requestDeviceList, which returns early when it is null.
		mContext = getActivity();
		mUser = AppPreferences.getUser();
		initTitleBar(mLayout);
		initRadioGroup(mLayout);

		// Charts are built only after the device list arrives, so nothing is drawn until that
		// response succeeds.
		requestDeviceList();
	}

	private void initTitleBar(View layout) {
		((ImageView)layout.findViewById(R.id.left_btn)).setVisibility(View.INVISIBLE);

		TextView title = (TextView)layout.findViewById(R.id.title);
		title.setText(mContext.getText(R.string.tab_one_name));
	}
	
	private void initRadioGroup(View layout){
		segmentText = (RadioGroup) layout.findViewById(R.id.segment_radio_group);
		rbtnDay = (RadioButton) layout.findViewById(R.id.btn_day);
		rbtnWeek = (RadioButton) layout.findViewById(R.id.btn_week);
		rbtnMonth = (RadioButton) layout.findViewById(R.id.btn_month);
		rbtnYear = (RadioButton) layout.findViewById(R.id.btn_year);
		segmentText.setOnCheckedChangeListener(this);
	}

	/**
	 * Returns 0 for a null or empty list. Otherwise it starts from the first value rather than 0,
	 * so an all-negative list still yields its true maximum.
	 */
	private float getMaxWithListEntry(List<Entry> lstEntry){
		float max	= 0;
		if(lstEntry != null && lstEntry.size() > 0){
			max	= lstEntry.get(0).getVal();
			for (Entry entry : lstEntry) {
				if (max >= entry.getVal()) {
					continue;
				}
				max = entry.getVal();
			}
		}
		return max;
	}

	/**
	 * Mirror of getMaxWithListEntry: 0 for null or empty, else the smallest value, seeded from the
	 * first entry so positive-only lists do not report 0.
	 */
	private float getMinWithListEntry(List<Entry> lstEntry){
		float min	= 0;
		if(lstEntry != null && lstEntry.size() > 0){
			min	= lstEntry.get(0).getVal();
			for (Entry entry : lstEntry) {
				if (min <= entry.getVal()) {
					continue;
				}
				min = entry.getVal();
			}
		}
		return min;
	}

	@SuppressLint("NewApi")
	private void initChartViews(LinearLayout lay) {
		// monitorModel is final because the click listener below captures it and passes that same
		// monitor to the realtime screen.
		for (final DeviceMonitor monitorModel : mMonitors) {
			// Monitors with ids 2, 4 and 5 get no card or chart. Other ids get a card even if
			// requestHealthData never fetches data for them, so such a chart stays empty.
			if (monitorModel.monitorId.equals("2") || monitorModel.monitorId.equals("4") || monitorModel.monitorId.equals("5"))
				continue;
			LinearLayout layTitle = new LinearLayout(mContext);
			TextView tvTitle = new TextView(mContext);
			tvTitle.setText(monitorModel.monitorName);
			tvTitle.setTextSize(20);
			tvTitle.setPadding(20, 0, 0, 0);
			tvTitle.setTextColor(getResources().getColor(R.color.white));
			layTitle.addView(tvTitle);
			TextView tvMaxMin = new TextView(mContext);
			tvMaxMin.setTextColor(getResources().getColor(R.color.white));
			tvMaxMin.setTextSize(14);
			tvMaxMin.setPadding(20, 0, 0, 0);
			// Registered so setData can later write the "最低/最高" summary for this monitor.
			mMonitorTvMaxMin.put(monitorModel, tvMaxMin);

			LinearLayout linearLayout = new LinearLayout(mContext);
			linearLayout.setId(1991);
			LineChart lineChart = createChartView();
			// The chart must be in this map before any response arrives, because setData looks it
			// up by the same monitor key.
			mMonitorLineChartMap.put(monitorModel, lineChart);
			// Fixed chart height of 130 dp converted to pixels; the title and summary rows above
			// it use their default heights.
			ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DisplayUtil.dip2px(mContext, 130));
			linearLayout.setBackgroundResource(R.drawable.shape_corner_no_line);
			linearLayout.setOrientation(LinearLayout.VERTICAL);
			linearLayout.addView(layTitle);
			linearLayout.addView(tvMaxMin);
			linearLayout.addView(lineChart, layoutParams);
			linearLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.putExtra("user_id", mUser.getUserId());
					intent.putExtra("device_monitor", monitorModel);
					intent.setClass(mContext, MonitorRealtimeActivity.class);
					mContext.startActivity(intent);
				}
			});

			// Cards are appended to the container in mMonitors order. Each successful device-list
			// response appends another set.
			lay.addView(linearLayout);
			// Margins are set after addView because the parent's addView assigns the
			// LinearLayout.LayoutParams, a MarginLayoutParams subtype, that setMargins requires.
			setMargins(linearLayout, 10, 20, 10, 20);
		}
	}

	public void setMargins (View v, int l, int t, int r, int b) {
		// Views whose params are not MarginLayoutParams, including ones not yet attached, are left
		// unchanged without error.
		if (v.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
			ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams)v.getLayoutParams();
			p.setMargins(l, t, r, b);
			v.requestLayout();
		}
	}

	private void initChartsData() {
		// Clears the old lists before refetching so a stale series is not mixed with the new span.
		// Keys stay, so a failure callback redraws from empty lists.
		cleanChartsData();
		for (DeviceMonitor monitorModel : mMonitors) {
			requestHealthData(monitorModel);
		}
	}

	/**
	 * Draws min, avg and max series for one monitor. It needs all four lists present and equal in
	 * length.
	 */
	private void setData(DeviceMonitor monitor) {
		List<String> xValues = mMonitorXValsMap.get(monitor);
		List<Entry> avgYValues = mMonitorAvgYValsMap.get(monitor);
		List<Entry> maxYValues = mMonitorMaxYValsMap.get(monitor);
		List<Entry> minYValues = mMonitorMinYValsMap.get(monitor);
		LineChart lineChart = mMonitorLineChartMap.get(monitor);
		// Size mismatch happens when a row's values fail to parse partway through. Example: 3 rows
		// where one max value is malformed give 3 labels, 3 avg entries and 2 max entries, so the
		// method returns and the chart keeps its previous content.
		if (xValues == null || avgYValues == null || maxYValues == null || minYValues == null ||
			xValues.size() != minYValues.size() || xValues.size() != avgYValues.size() || xValues.size() != maxYValues.size())
			return;

		float maxValue = getMaxWithListEntry(maxYValues);
		// The axis is padded by 5 on each side of the extremes. Example: min 55 and max 92 give an
		// axis from 50 to 97 and the text "最低:55.0最高:92.0". Empty lists give 0 for both, so the
		// axis runs from -5 to 5.
		lineChart.getAxisLeft().setAxisMaxValue(maxValue + 5f);

		float minValue = getMinWithListEntry(minYValues);
		lineChart.getAxisLeft().setAxisMinValue(minValue - 5f);

		TextView tvMaxMin = mMonitorTvMaxMin.get(monitor);
		tvMaxMin.setText("最低:" + minValue + "最高:" + maxValue);

		LineDataSet avgLineDataSet = new LineDataSet(avgYValues, "avg");
		avgLineDataSet.setDrawCubic(false);
		avgLineDataSet.setCubicIntensity(0.2f);
		avgLineDataSet.setDrawFilled(false);
		avgLineDataSet.setDrawCircles(false);
		avgLineDataSet.setLineWidth(1f);
		avgLineDataSet.setCircleSize(3f);
		avgLineDataSet.setDrawValues(false);
		avgLineDataSet.setHighLightColor(Color.rgb(244, 117, 117));
		avgLineDataSet.setColor(Color.rgb(104, 34, 175));

		LineDataSet minLineDataSet = new LineDataSet(minYValues, "min");
		minLineDataSet.setDrawCubic(false);
		minLineDataSet.setCubicIntensity(0.2f);
		minLineDataSet.setDrawFilled(false);
		minLineDataSet.setDrawCircles(false);
		minLineDataSet.setLineWidth(1f);
		minLineDataSet.setCircleSize(3f);
		minLineDataSet.setDrawValues(false);
		minLineDataSet.setHighLightColor(Color.rgb(244, 117, 117));
		minLineDataSet.setColor(Color.rgb(44, 41, 75));

		LineDataSet maxLineDataSet = new LineDataSet(maxYValues, "max");
		maxLineDataSet.setDrawCubic(false);
		maxLineDataSet.setCubicIntensity(0.2f);
		maxLineDataSet.setDrawFilled(false);
		maxLineDataSet.setDrawCircles(false);
		maxLineDataSet.setLineWidth(1f);
		maxLineDataSet.setCircleSize(3f);
		maxLineDataSet.setHighLightColor(Color.rgb(244, 117, 117));
		maxLineDataSet.setDrawValues(false);
		maxLineDataSet.setColor(Color.rgb(123, 141, 75));

		// Series are added in min, avg, max order, which fixes their drawing and legend order. All
		// three share the x labels by index.
		ArrayList<LineDataSet> lineDataSets = new ArrayList<LineDataSet>();
		lineDataSets.add(minLineDataSet);
		lineDataSets.add(avgLineDataSet);
		lineDataSets.add(maxLineDataSet);
		LineData lineData = new LineData(xValues, lineDataSets);

		lineChart.setData(lineData);
		lineChart.invalidate();
	}

	private LineChart createChartView() {
		LineChart lineChart = new LineChart(mContext);

		lineChart.setDescription("");
		lineChart.setScaleEnabled(false);
		lineChart.setBackgroundColor(Color.TRANSPARENT);
		lineChart.setDrawGridBackground(false);

		XAxis xAxis = lineChart.getXAxis();
		xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
		xAxis.setDrawGridLines(false);
		xAxis.setAvoidFirstLastClipping(true);
		xAxis.setDrawAxisLine(true);
		xAxis.setSpaceBetweenLabels(0);

		YAxis leftAxis = lineChart.getAxisLeft();
		// Placeholder bounds of 0 to 500; setData replaces them once real values arrive.
		leftAxis.setAxisMaxValue(500f);
		leftAxis.setDrawTopYLabelEntry(true);
		leftAxis.setDrawAxisLine(false);
		// The second argument forces exactly 3 evenly spaced labels across the axis range.
		leftAxis.setLabelCount(3, true);
		leftAxis.setAxisMinValue(0f);
		leftAxis.setStartAtZero(false);
		leftAxis.enableGridDashedLine(3f, 3f, 0f);
		leftAxis.setDrawLimitLinesBehindData(false);

		lineChart.getAxisRight().setEnabled(false);
		lineChart.setVisibleYRangeMaximum(5f, YAxis.AxisDependency.LEFT);

		return lineChart;
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Only the span selector is handled. An unrecognised checked id keeps the previous
		// mSearchType but still triggers a refetch.
		if (group == segmentText) {
			switch (checkedId) {
				case R.id.btn_day:
					mSearchType = 1;
					break;
				case R.id.btn_week:
					mSearchType = 2;
					break;
				case R.id.btn_month:
					mSearchType = 3;
					break;
				case R.id.btn_year:
					mSearchType = 4;
					break;
			}
			initChartsData();
		}
	}

	private void cleanChartsData() {
		// Lists are cleared in place rather than removed; listeners later replace them with new
		// lists through put.
		for (Map.Entry<DeviceMonitor, List<String>> entry: mMonitorXValsMap.entrySet()) {
			List<String> list = entry.getValue();
			list.clear();
		}
		for (Map.Entry<DeviceMonitor, List<Entry>> entry: mMonitorAvgYValsMap.entrySet()) {
			List<Entry> list = entry.getValue();
			list.clear();
		}
		for (Map.Entry<DeviceMonitor, List<Entry>> entry: mMonitorMinYValsMap.entrySet()) {
			List<Entry> list = entry.getValue();
			list.clear();
		}
		for (Map.Entry<DeviceMonitor, List<Entry>> entry: mMonitorMaxYValsMap.entrySet()) {
			List<Entry> list = entry.getValue();
			list.clear();
		}
	}

	private void requestHealthData(DeviceMonitor monitor) {
		try {
			// A non-numeric monitorId throws NumberFormatException here, which the catch below
			// swallows, so that monitor gets no request.
			int id = Integer.parseInt(monitor.monitorId);
			// The current local time, formatted to the minute, is sent as the request's reference
			// time together with mSearchType.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmm");
			String timeStr = sdf.format(new Date());
			// Only heart (1) and breath (3) monitors are fetched; every other id falls through
			// with no request.
			switch (id) {
				case HEART_MONITOR:
					requestHeartBeat(monitor, timeStr);
					break;
				case BREATH_MONITOR:
					requestBreath(monitor, timeStr);
					break;
				default:
					break;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Bound to one monitor through setPMonitor, which must run before the request is sent because
	 * both callbacks read pMonitor.
	 */
	class HeartBeatHttpListener extends BaseAsyncHttpResponseHandler {
		private DeviceMonitor  pMonitor	= null;

		public HeartBeatHttpListener(String strTag, Context context) {
			super(strTag, context);
		}
		public void setPMonitor(DeviceMonitor monitor){
			pMonitor	= monitor;
		}

		@Override
		public void successDo(String response, Map<String, String> responMap) {
			Log.d(TAG, response);
			// An empty or missing returnObject leaves this monitor's lists untouched and the chart
			// is not redrawn.
			if(!TextUtils.isEmpty(responMap.get("returnObject"))){
				PaserJson<HeartBeatModel> pJson = new PaserJson<HeartBeatModel>();
				List<HeartBeatModel> heartBeatList = pJson.getBeanList(responMap.get("returnObject"), HeartBeatModel.class);
				if (heartBeatList == null)
					return;

				// For day and week spans the parsed list is reversed before plotting; month and
				// year keep the order received.
				if (mSearchType == 1 || mSearchType == 2) {
					Collections.reverse(heartBeatList);
				}

				ArrayList<String> heartBeatXVals = new ArrayList<String>();
				ArrayList<Entry> heartBeatAvgYVals = new ArrayList<Entry>();
				ArrayList<Entry> heartBeatMaxYVals = new ArrayList<Entry>();
				ArrayList<Entry> heartBeatMinYVals = new ArrayList<Entry>();
				for (int i = 0; i < heartBeatList.size(); i++) {
					HeartBeatModel heartBeat = heartBeatList.get(i);
					// The label is added before the try, so a row whose values fail to parse still
					// adds a label. That makes the lists unequal, and setData will skip the chart.
					heartBeatXVals.add(getTimeLabelFromRowKey(heartBeat.getRowKey()));
					try {
						// The x index is the row position after any reversal, so label i and entry
						// i refer to the same row.
						heartBeatAvgYVals.add(new Entry(Float.parseFloat(heartBeat.getAvgValue()), i));
						heartBeatMaxYVals.add(new Entry(Float.parseFloat(heartBeat.getMaxValue()), i));
						heartBeatMinYVals.add(new Entry(Float.parseFloat(heartBeat.getMinValue()), i));
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}

				// These put calls replace the lists cleared by cleanChartsData with new lists, so
				// the previous series objects are no longer reached through the maps.
				mMonitorXValsMap.put(pMonitor, heartBeatXVals);
				mMonitorAvgYValsMap.put(pMonitor, heartBeatAvgYVals);
				mMonitorMinYValsMap.put(pMonitor, heartBeatMinYVals);
				mMonitorMaxYValsMap.put(pMonitor, heartBeatMaxYVals);

				setData(pMonitor);
			}
		}
		@Override
		public void failureDo(String error) {
			JSONUtils.parseKeyAndValueToMap(error);
			// On failure it redraws from whatever lists the maps still hold: none before the first
			// success (setData returns), or empty cleared lists after a span change.
			setData(pMonitor);
		}
	}

	private void requestHeartBeat(DeviceMonitor monitor, String time){
		Map<String, String> data = new HashMap<String, String>();
		data.put("userId", AppPreferences.getUser().getUserId());
		data.put("deviceName", monitor.deviceName);
		data.put("time", time);
		// The numeric span 1–4 is sent as text.
		data.put("type", String.valueOf(mSearchType));

		HeartBeatHttpListener heartBeatHttpListener = new HeartBeatHttpListener(TAG + ":heart", mContext);
		// PreparWork is called on the handler before the request is issued; the same order is used
		// for breath requests.
		heartBeatHttpListener.PreparWork();
		heartBeatHttpListener.setPMonitor(monitor);
		HealthDataHttpApi.getInstance(mContext).requestHeartBeats(heartBeatHttpListener, data);
	}

	/**
	 * Uses the segment after the last "_" in the row key as a timestamp string, read by fixed
	 * positions: characters 8–9 for the hour, 6–7 for the day and 4–5 for the month. A segment too
	 * short for the slice throws StringIndexOutOfBoundsException, and the listeners call this
	 * outside their per-row try.
	 */
	private String getTimeLabelFromRowKey(String rowKey) {
		String label = "";
		String[] rowKeys = rowKey.split("_");
		String timeStr = rowKeys[rowKeys.length - 1];
		Log.e(TAG, "time=" + timeStr);
		// Day span labels by hour, week by day plus "日", month as "MM/DD", and year as month plus
		// "月". Any other mSearchType gives an empty label.
		switch (mSearchType) {
			case 1:
				String hour = timeStr.substring(8, 10);
				label = hour;
				break;
			case 2:
				String day = timeStr.substring(6, 8);
				label = day + "日";
				break;
			case 3:
				String month = timeStr.substring(4, 6);
				day = timeStr.substring(6, 8);
				label = month + "/" + day;
				break;
			case 4:
				month = timeStr.substring(4, 6);
				label = month + "月";
				break;
		}

		return label;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}
	
	@Override
	public void onClick(View v) {

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Refreshes mContext from the hosting activity after a result returns.
		mContext = getActivity();
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	private void requestDeviceList() {
		if(mContext == null) {
            Log.e(TAG, "mContext == null");
            return;
        }

		// Without a stored user nothing is requested and no charts are built.
		if(AppPreferences.getUser() == null) {
            Log.e(TAG, "user is null");
            return;
        }

		BaseAsyncHttpResponseHandler requestDeviceListHttpListener = new BaseAsyncHttpResponseHandler(TAG + ":requestDeviceListHttpListener", mContext) {
			@Override
			public void successDo(String response, Map<String, String> responMap) {
				Log.d("TAG", response);
				if (!TextUtils.isEmpty(responMap.get("returnObject"))) {
					PaserJson<DeviceModel> pJson = new PaserJson<DeviceModel>();
					List<DeviceModel> deviceList = pJson.getBeanList(responMap.get("returnObject"), DeviceModel.class);
					if (deviceList != null) {
						// The device list is replaced, not appended, and initDeviceMonitor then
						// rebuilds mMonitors from it.
						mDevices.clear();
						mDevices.addAll(deviceList);

						// Order matters: monitors must exist before chart cards are built, and
						// charts must be registered before initChartsData, since responses look
						// them up.
						initDeviceMonitor();
						initChartViews((LinearLayout) mLayout.findViewById(R.id.chart_health));
						initChartsData();
					}
				}
			}

			@Override
			public void failureDo(String error) {
				// A failed device-list request only parses the error; no chart is built and
				// mDevices keeps its previous content.
				JSONUtils.parseKeyAndValueToMap(error);
			}
		};

		Map<String, String> data = new HashMap<String, String>();
		data.put("userId", AppPreferences.getUser().getUserId());

		// Users with a nursing-home id use the nursing-home device lookup; others use the per-user
		// lookup. Both use the same handler and userId payload.
		if (!TextUtils.isEmpty(AppPreferences.getUser().getNursinghomeId()))
			DeviceBean.getDeviceBean(mContext).requestDeviceByNursinghomeUserId(requestDeviceListHttpListener, data);
		else
			DeviceBean.getDeviceBean(mContext).requestDeviceByUserId(requestDeviceListHttpListener, data);
	}

	/**
	 * Rebuilds mMonitors from mDevices, so a second successful device response adds no duplicates.
	 */
	public void initDeviceMonitor() {
		mMonitors.clear();
		for (DeviceModel device: mDevices) {
			// Each device yields one entry per monitoring, copying the device id, name and alias
			// so requests can send deviceName without looking up the device again.
			for (MonitoringModel monitor: device.getMonitorings()) {
				DeviceMonitor dm = new DeviceMonitor();
				dm.deviceId = device.getDeviceId();
				dm.deviceName = device.getDeviceName();
				dm.deviceAlias = device.getDeviceAlias();
				dm.monitorId = monitor.getMonitoringId();
				dm.monitorName = monitor.getMonitoringName();
				mMonitors.add(dm);
			}
		}
	}

	/**
	 * Same flow as HeartBeatHttpListener but for breath rows. A row that fails to parse is skipped
	 * silently instead of being printed.
	 */
	class BreathHttpListener extends BaseAsyncHttpResponseHandler {
		private DeviceMonitor  pMonitor = null;

		public BreathHttpListener(String strTag, Context context) {
			super(strTag, context);
		}

		public void setPMonitor(DeviceMonitor monitor){
			pMonitor = monitor;
		}

		@Override
		public void successDo(String response, Map<String, String> responMap) {
			Log.d(TAG, response);
			if (!TextUtils.isEmpty(responMap.get("returnObject"))) {
				PaserJson<BreathModel> pJson = new PaserJson<BreathModel>();
				List<BreathModel> breathList = pJson.getBeanList(responMap.get("returnObject"), BreathModel.class);
				if (breathList == null)
					return;

				// The same reversal rule as for heart data, so both chart types order day and week
				// points the same way.
				if (mSearchType == 1 || mSearchType == 2) {
					Collections.reverse(breathList);
				}

				ArrayList<String> breathXVals = new ArrayList<String>();
				ArrayList<Entry> breathMinYVals = new ArrayList<Entry>();
				ArrayList<Entry> breathAvgYVals = new ArrayList<Entry>();
				ArrayList<Entry> breathMaxYVals = new ArrayList<Entry>();
				for (int i = 0; i < breathList.size(); i++) {
					BreathModel breathModel = breathList.get(i);
					breathXVals.add(getTimeLabelFromRowKey(breathModel.getRowKey()));
					try {
						breathAvgYVals.add(new Entry(Float.parseFloat(breathModel.getAvgValue()), i));
						breathMaxYVals.add(new Entry(Float.parseFloat(breathModel.getMaxValue()), i));
						breathMinYVals.add(new Entry(Float.parseFloat(breathModel.getMinValue()), i));
					} catch (Exception ex) {
					}
				}

				// Stored under the monitor bound at request time, so a reply fills only the chart
				// for the monitor that asked for it.
				mMonitorXValsMap.put(pMonitor, breathXVals);
				mMonitorAvgYValsMap.put(pMonitor, breathAvgYVals);
				mMonitorMinYValsMap.put(pMonitor, breathMinYVals);
				mMonitorMaxYValsMap.put(pMonitor, breathMaxYVals);

				setData(pMonitor);
			}
		}

		@Override
		public void failureDo(String error) {
			JSONUtils.parseKeyAndValueToMap(error);
			// Redraws from the lists currently stored for this monitor, as the heart listener
			// does.
			setData(pMonitor);
		}
	}

	private void requestBreath(DeviceMonitor monitor, String time){
		Map<String, String> data = new HashMap<String, String>();
		data.put("userId", AppPreferences.getUser().getUserId());
		data.put("deviceName", monitor.deviceName);
		data.put("time", time);
		// Reads mSearchType at send time, so a reply reflects the span that was current when the
		// request was made.
		data.put("type", String.valueOf(mSearchType));

		BreathHttpListener breathHttpListener = new BreathHttpListener(TAG + ":breath", mContext);
		breathHttpListener.PreparWork();
		// The monitor must be bound before the request is sent, since both callbacks read it.
		breathHttpListener.setPMonitor(monitor);
		HealthDataHttpApi.getInstance(mContext).requestBreaths(breathHttpListener, data);
	}
}
