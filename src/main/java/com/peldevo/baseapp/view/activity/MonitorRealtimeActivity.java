/*
 * Shows one health monitor's readings as a live line chart that scrolls through its latest points.
 * onCreate reads the user id and DeviceMonitor from the intent and builds the chart. The first
 * onStart seeds placeholder points and starts a DataChangeHandler loop. REQUEST_DATA fetches
 * points for the monitor's id; the matching HTTP listener appends them to the shared mPoints
 * queue, and its onFinish sends POST_DATA. POST_DATA draws one queued point per second through
 * refreshView and fetches again once the queue is empty, sending the last drawn timestamp.
 */
package com.peldevo.baseapp.view.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.trinea.android.common.util.JSONUtils;
import cn.trinea.android.common.util.ToastUtils;

import com.peldevo.baseapp.api.HealthDataHttpApi;
import com.peldevo.baseapp.core.http.BaseAsyncHttpResponseHandler;
import com.peldevo.baseapp.model.DeviceMonitor;
import com.peldevo.baseapp.utils.DisplayUtil;
import com.peldevo.baseapp.utils.PaserJson;
import com.peldevo.baseapp.view.ABaseActivity;
import com.peldevo.baseapp.view.ABaseFragment;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.utils.ValueFormatter;
import com.jalbelio.healthapp.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MonitorRealtimeActivity extends ABaseActivity {
	private static final String TAG = "MonitorRealtimeActivity";
	
	/**
	 * Handler message codes: REQUEST_DATA starts a network fetch, while POST_DATA takes the next
	 * queued point off mPoints and draws it.
	 */
	private static final int REQUEST_DATA = 1;
	private static final int POST_DATA = 2;

	private static final int HEART_MONITOR = 1;
	private static final int HRV_MONITOR = 2;
	private static final int BREATH_MONITOR = 3;
	private static final int BLOOD_LOW_MONITOR = 4;
	private static final int BLOOD_HIGH_MONITOR = 5;
	private static final int TEMPERATURE_MONITOR = 6;
	
	/**
	 * Set by the first onStart, so later restarts of the screen neither reset the chart nor start
	 * a second polling loop.
	 */
	private boolean mHasStart = false;
	private String mUserId = "";
	/**
	 * Number of placeholder points seeded by initData; refreshView trims only when the window
	 * grows past this, so five points show once data flows.
	 */
	private static final int PAGE_COUNT = 4;
	private List<String> mXLabels = new ArrayList<String>();
	private List<Entry> mYVals = new ArrayList<Entry>();
	/**
	 * Points returned by the server and not yet drawn; listeners append to the end and
	 * DataChangeHandler removes from the front.
	 */
	private List<Point> mPoints = new ArrayList<Point>();
	
	private DeviceMonitor mDeviceMonitor;
	private LineChart mLineChart;

	@Override
	public void replaceContentWith(int id, ABaseFragment fragment) {
	    
	}

	@Override
	public void replaceContentWith(ABaseFragment fragment) {

	}

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_realtime_health_data);

        // The monitor extra is dereferenced in initChartViews and initData, so the caller must
        // pass device_monitor.
        if (getIntent() != null) {
        	mUserId = getIntent().getStringExtra("user_id");
        	mDeviceMonitor = (DeviceMonitor) getIntent().getSerializableExtra("device_monitor");
        }
        
        initTitleBar();
        
        LinearLayout layHealthChart = (LinearLayout) findViewById(R.id.chart_health);
        initChartViews(layHealthChart);
    }
    
    @Override
    protected void onStart() {
    	super.onStart();
    	if (!mHasStart) {
    		mHasStart = true;
    		initChartsData();
    	}
    }

	private void initTitleBar() {
		ImageView leftButton = (ImageView) findViewById(R.id.left_btn);
		leftButton.setVisibility(View.VISIBLE);
		leftButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		TextView title = (TextView) findViewById(R.id.title);
		title.setText(getText(R.string.health_realtime_title));
		ImageView rightButton = (ImageView) findViewById(R.id.right_btn);
		rightButton.setVisibility(View.INVISIBLE);
	}
	
	/**
	 * Stacks the monitor name above a 130dp chart inside a rounded card, adds the card to the
	 * given container, then sets margins on the card.
	 */
	@SuppressLint("NewApi")
	private void initChartViews(LinearLayout lay) {
		TextView tvTitle =  new TextView(this);
		tvTitle.setText(mDeviceMonitor.monitorName);
		tvTitle.setTextSize(20);
		tvTitle.setTextColor(getResources().getColor(R.color.white));
		
		LinearLayout linearLayout = new LinearLayout(this);
		mLineChart = createChartView();
		ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
																		DisplayUtil.dip2px(this, 130));


		
		linearLayout.setBackgroundResource(R.drawable.shape_corner_no_line);
		linearLayout.setOrientation(LinearLayout.VERTICAL);
		linearLayout.addView(tvTitle);
		linearLayout.addView(mLineChart, layoutParams);
		
		// The card is added before setMargins because the container then gives it LinearLayout
		// params, which are MarginLayoutParams; the margins are raw pixels, not dp.
		lay.addView(linearLayout);
		// 设置边距
		setMargins(linearLayout, 10, 20, 10, 20);

	}
	
	/**
	 * 设置控件的上下左右的边距
	 * @param v view
	 * @param l left margin
	 * @param t top margin
	 * @param r right margin
	 * @param b bottom margin
	 */
	public void setMargins (View v, int l, int t, int r, int b) {
	    // Views whose params are not MarginLayoutParams, such as a view not yet added to a parent,
	    // are left unchanged.
	    if (v.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
	    	ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
	        p.setMargins(l, t, r, b);
	        v.requestLayout();
	    }
	} 
	
	/**
	 * Builds a non-zoomable transparent chart with labels along the bottom, a dashed-grid left
	 * axis and no right axis; the 0–500 left range is replaced in initData and refreshView.
	 */
	private LineChart createChartView() {
		LineChart lineChart = new LineChart(this);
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
		leftAxis.setAxisMaxValue(500);
		leftAxis.setDrawTopYLabelEntry(true);
		leftAxis.setDrawAxisLine(false);
		leftAxis.setLabelCount(3, true);
		leftAxis.setAxisMinValue(0);
		leftAxis.setStartAtZero(false);
		leftAxis.enableGridDashedLine(3f, 3f, 0f);
		leftAxis.setDrawLimitLinesBehindData(false);

		lineChart.getAxisRight().setEnabled(false);

		lineChart.setVisibleYRangeMaximum(5f, YAxis.AxisDependency.LEFT);
		return lineChart;
	}
	
	/**
	 * Order matters: the lists are emptied before initData refills them with placeholders, and the
	 * handler starts only after the chart holds data to extend.
	 */
	private void initChartsData() {
		cleanChartsData();

		initData();

		startHandler();
	}
	
	/***
	 * 初始化数据及折线图
	 */
	private void initData() {
		// Seeds four "--" labels and four zero entries at x indexes 0–3, so the chart shows a full
		// window before any reading arrives.
		for (int i = 0; i < PAGE_COUNT; i++) {
			mXLabels.add("--");
		}

		for (int i = 0; i < PAGE_COUNT; i++) {
			mYVals.add(new Entry(0, i));
		}

		// set the initial y axis range
		float maxValue = getMaxWithListEntry(mYVals);
		// With four zeros, the max helper returns 0 + 10 = 10 and the min is 0, so the axis starts
		// as 0–10.
		mLineChart.getAxisLeft().setAxisMaxValue(maxValue);
		float minValue = getMinWithListEntry(mYVals);
		mLineChart.getAxisLeft().setAxisMinValue(minValue);

		// The data set and LineData are given mYVals and mXLabels, the same lists that refreshView
		// later edits before calling notifyDataSetChanged.
		LineDataSet lineDataSet = new LineDataSet(mYVals, mDeviceMonitor.monitorName);
		lineDataSet.setDrawCubic(false);
		lineDataSet.setCubicIntensity(0.2f);
		lineDataSet.setDrawFilled(false);
		lineDataSet.setDrawCircles(true);
		lineDataSet.setLineWidth(1f);
		lineDataSet.setCircleSize(3f);
		lineDataSet.setHighLightColor(Color.rgb(244, 117, 117));
		lineDataSet.setColor(Color.rgb(104, 123, 175));
		
		// 显示定点值
		lineDataSet.setValueFormatter(new ValueFormatter() {

			@Override
			public String getFormattedValue(float value) {
				return changeValueFormat(value);
			}
		});

		LineData data = new LineData(mXLabels, lineDataSet);
		mLineChart.setData(data);

		mLineChart.invalidate();
	}
	
	/***
	 *转换数据格式，7.0去掉小数点后的0
	 * @param value
	 * @return
	 */
	private String changeValueFormat (float value) {
		// A float equal to its int truncation prints without decimals: 12.0 gives "12", while 12.5
		// fails the check and stays "12.5".
		int valueInt = (int) value;

		if(valueInt == value ) {
			return String.valueOf(valueInt);
		} else {
			return String.valueOf(value);
		}
	}

	/***
	 * 清除折线图数据
	 */
	private void cleanChartsData() {
		mXLabels.clear();
		mYVals.clear();
	}

	/***
	 * 获得List<Entry>集合中的最小值
	 * @param list list集合
	 * @return list集合中的最小值
	 */
	private float getMinWithListEntry(List<Entry> list) {
		// A null or empty list yields 0; otherwise the smallest getVal is returned with no
		// padding, unlike the max helper.
		float min = 0;
		if (list != null && list.size() > 0) {
			min = list.get(0).getVal();
			for (Entry entry : list) {
				if (min > entry.getVal()) {
					min = entry.getVal();
				}
			}
		}
		return min;
	}
    
	
	private void requestHealthData(DataChangeHandler handler, String timeStamp) {
		try {
			// monitorId must parse as an int. Ids other than 1, 2 and 3 send nothing, and any
			// thrown exception is caught here, so in both cases no onFinish arrives and the
			// polling loop stops.
			int id = Integer.parseInt(mDeviceMonitor.monitorId);
			switch(id) {
			case HEART_MONITOR:
				requestRealTimeHeartBeat(handler, timeStamp);
				break;
				
			case HRV_MONITOR:
				requestRealTimeHRV(handler, timeStamp);
				break;
				
			case BREATH_MONITOR:
				requestRealTimeBreath(handler, timeStamp);
				break;
				
			}
		} catch (Exception e) {
		}
	}	
	
	/**
	 * 获取平台实时数据 HeartBeats
	 */
	private void requestRealTimeHeartBeat(DataChangeHandler handler, String timeStamp) {
		// When this guard returns early no request is made, so no POST_DATA follows and polling
		// ends; the breath and HRV requests behave the same way.
		if (TextUtils.isEmpty(mUserId) || mDeviceMonitor == null) {
			Log.e(TAG, "requestRealTimeHeartBeat params is null");
			return;	
		}
		Map<String, String> data = new HashMap<String, String>();
		data.put("userId", mUserId);
		data.put("deviceName", mDeviceMonitor.deviceName);		
		// timeStamp is left out while the handler's lastTimeStamp is still empty, as on the first
		// request; later requests carry the last drawn point's timestamp.
		if (!TextUtils.isEmpty(timeStamp)) {
			data.put("timeStamp", timeStamp);
		}
		
		// 进行网络请求
		RealtimeHeartBeatHttpListener listener = new RealtimeHeartBeatHttpListener(handler, TAG + ":heart", this);
		HealthDataHttpApi.getInstance(this).requestRealHeartBeats(listener, data);
	}
	

	

	private void requestRealTimeBreath(DataChangeHandler handler, String timeStamp) {
		if (TextUtils.isEmpty(mUserId) || mDeviceMonitor == null) {
			Log.e(TAG, "requestRealTimeHeartBeat params is null");
			return;	
		}
		Map<String, String> data = new HashMap<String, String>();
		data.put("userId", mUserId);
		data.put("deviceName", mDeviceMonitor.deviceName);		
		if (!TextUtils.isEmpty(timeStamp)) {
			data.put("timeStamp", timeStamp);
		}
		
		// 进行网络请求
		RealTimeBreathHttpListener breathHttpListener = new RealTimeBreathHttpListener(handler, TAG + ":breath", this);
		// Same parameters as the heart-beat request, sent to the breath endpoint.
		HealthDataHttpApi.getInstance(this).requestRealBreaths(breathHttpListener, data);
	
	}
	
	/**
	 * 获取平台实时数据 HRV
	 */
	private void requestRealTimeHRV(DataChangeHandler handler, String timeStamp) {
		if (TextUtils.isEmpty(mUserId) || mDeviceMonitor == null) {
			Log.e(TAG, "requestRealTimeHeartBeat params is null");
			return;	
		}
		Map<String, String> data = new HashMap<String, String>();
		data.put("userId", mUserId);
		data.put("deviceName", mDeviceMonitor.deviceName);		
		if (!TextUtils.isEmpty(timeStamp)) {
			data.put("timeStamp", timeStamp);
		}
		
		// 进行网络请求
		RealtimeHRVtHttpListener listener = new RealtimeHRVtHttpListener(handler, TAG, this);
		HealthDataHttpApi.getInstance(this).requestRealHRV(listener, data);
	}
	
	/**
	 * Breath listener: on success it appends the parsed points to mPoints without logging them,
	 * and on failure it shows the error body's returnObject in a toast.
	 */
	class RealTimeBreathHttpListener extends BaseAsyncHttpResponseHandler {
		private DataChangeHandler pHandler = null;

		public RealTimeBreathHttpListener(DataChangeHandler handler, String strTag, Context context) {
			super(strTag, context);
			pHandler = handler; 
		}

		@Override
		public void successDo(String response, Map<String, String> responMap) {
			Log.d(TAG, response);

            // An empty or absent returnObject queues nothing; onFinish still goes on polling.
            if (!TextUtils.isEmpty(responMap.get("returnObject"))) {
    			PaserJson<Point> pJson = new PaserJson<Point>();
    			List<Point> pointList = pJson.getBeanList(responMap.get("returnObject"), Point.class);
    			if (pointList != null) {
    				mPoints.addAll(pointList);
    				
    			}
            }	
		}

		@Override
		public void failureDo(String str) {
			// The failure body is parsed into a key/value map the same way as a reply, and its
			// returnObject text becomes the toast.
			Map<String, String> responMap = JSONUtils.parseKeyAndValueToMap(str);
			ToastUtils.show(MonitorRealtimeActivity.this, responMap.get("returnObject"));
		}

		/** after any reply, a failed one too, the handler draws the queued points and asks again */
		@Override
		public void onFinish() {
			pHandler.sendEmptyMessage(POST_DATA);
		}
	}
	
	/**
	 * 平台实时心率点数据解析类
	 */
	class RealtimeHeartBeatHttpListener extends BaseAsyncHttpResponseHandler {
		
		private DataChangeHandler pHandler = null;

		public RealtimeHeartBeatHttpListener(DataChangeHandler handler, String strTag, Context context) {
			super(strTag, context);
			pHandler = handler; 
		}

		@Override
		public void successDo(String response, Map<String, String> responMap) {
			Log.d(TAG, response);

        	if (!TextUtils.isEmpty(responMap.get("returnObject"))) {
				PaserJson<Point> pJson = new PaserJson<Point>();
				List<Point> pointList = pJson.getBeanList(responMap.get("returnObject"), Point.class);
				if (pointList != null) {
					mPoints.addAll(pointList);

					// Logs the whole queue, including points left from earlier replies, not only
					// the new ones.
					for (Point p : mPoints) {
						Log.d(TAG, "request " + mDeviceMonitor.monitorName + " Point " + p.toString());
					}
				} 
        	}		
		}

		@Override
		public void failureDo(String str) {
			Map<String, String> responMap = JSONUtils.parseKeyAndValueToMap(str);
			ToastUtils.show(MonitorRealtimeActivity.this, responMap.get("returnObject"));
		}

		/** after any reply, a failed one too, the handler draws the queued points and asks again */
		@Override
		public void onFinish() {
			pHandler.sendEmptyMessage(POST_DATA);
		}
	}
	
	/***
	 * 平台实时心率变异 HRV 点数
	 *
	 */
	class RealtimeHRVtHttpListener extends BaseAsyncHttpResponseHandler {
		
		private DataChangeHandler pHandler = null;

		public RealtimeHRVtHttpListener(DataChangeHandler handler, String strTag, Context context) {
			super(strTag, context);
			pHandler = handler; 
		}

		@Override
		public void successDo(String response, Map<String, String> responMap) {
			Log.d(TAG, response);

			// returnObject goes to getBeanList without the empty check the other two listeners
			// make; only a non-null list is queued.
			PaserJson<Point> pJson = new PaserJson<Point>();
			List<Point> pointList = pJson.getBeanList(responMap.get("returnObject"), Point.class);
			if (pointList != null) {
				mPoints.addAll(pointList);
				
				for (Point p : mPoints) {
					Log.d(TAG, "request " + mDeviceMonitor.monitorName + " Point "+ p.toString());
				}
			}
		}

		@Override
		public void failureDo(String str) {
			Map<String, String> responMap = JSONUtils.parseKeyAndValueToMap(str);
			ToastUtils.show(MonitorRealtimeActivity.this, responMap.get("returnObject"));
		}

		/** after any reply, a failed one too, the handler draws the queued points and asks again */
		@Override
		public void onFinish() {
			pHandler.sendEmptyMessage(POST_DATA);
		}
	}
	
	/**
	 * 点对象
	 */
	class Point {
		/**
		 * Both fields are strings: timeStamp feeds the label and the repeat check, and value is
		 * parsed with Float.parseFloat in refreshView.
		 */
		String timeStamp;
		String value;
		
		public Point(String x, String y) {
			this.timeStamp = x;
			this.value = y;
		}
	}
	
	/**
	 * Runs the polling loop on the thread that created it, keeping the last drawn timestamp both
	 * to skip repeats and to send with the next request.
	 */
	@SuppressLint("HandlerLeak")
	class DataChangeHandler extends Handler {
		/**
		 * Starts empty, so the first request goes out without a timeStamp.
		 */
		private String lastTimeStamp = "";

		@Override
		public void handleMessage(Message msg) {
	 		super.handleMessage(msg);
			// A closed screen polls no more.
			if (isDestroyed()) {
				return;
			}
			switch (msg.what) {
			case REQUEST_DATA:
				requestHealthData(this, lastTimeStamp);
				break;

			case POST_DATA:
				for (Point po : mPoints) {
					Log.d(TAG, "handler " + mDeviceMonitor.monitorName + " pointList" + po.toString());
				}
				
				// An empty queue waits a second and fetches again; the next POST_DATA then comes
				// from that request's onFinish.
				if (mPoints.size() == 0) {
					sendEmptyMessageDelayed(REQUEST_DATA, 1000);
					break;
				}
				
				Point p = mPoints.remove(0);
				// A point with the same timestamp as the one before is dropped but still uses a
				// one-second slot; for example, queued points A, A, B draw A, skip a slot, then
				// draw B.
				if (lastTimeStamp.equals(p.timeStamp)) {
					lastTimeStamp = p.timeStamp;
				} else {
					lastTimeStamp = p.timeStamp;
					String label = getTimeLabelFromTimeStamp(p.timeStamp);
					
					refreshView(label, p.value);
				}
				// One point is drawn per second until the queue runs dry.
				sendEmptyMessageDelayed(POST_DATA, 1000);
				break;
			}
		}

	}
	
	private String getTimeLabelFromTimeStamp(String timeStamp) {
		// The text after the last underscore must have at least 14 characters, and characters 8–13
		// become hh:mm:ss; for example, a 14-character part ending in 123045 gives 12:30:45.
		String[] timeStamps = timeStamp.split("_");
		String timeStr = timeStamps[timeStamps.length - 1];
		String hour = timeStr.substring(8, 10);
		String min = timeStr.substring(10, 12);
		String sec = timeStr.substring(12, 14);
		return hour + ":" + min + ":" + sec;
	}
	
	private void startHandler() {
		// mHasStart keeps this to one handler per activity, and the first fetch waits one second.
		DataChangeHandler handler = new DataChangeHandler();		
		handler.sendEmptyMessageDelayed(REQUEST_DATA,1000);
	}
	
	private void refreshView(String label, String value) {
		// 更新折线图,实现循环图效果
		if (mXLabels.size() > PAGE_COUNT) {
			mXLabels.remove(0);
			mYVals.remove(0);
		}
		// After a removal, the remaining entries are renumbered 0..n-1 so the new entry takes
		// index n, matching its label's position.
		for (int i = 0; i < mYVals.size(); i++) {
			mYVals.get(i).setXIndex(i);
		}
		
		mXLabels.add(label);
		// value must parse as a float, or Float.parseFloat throws NumberFormatException here.
		mYVals.add(new Entry(Float.parseFloat(value), mYVals.size()));
		
		// Only the top of the axis follows the data: readings from 60 to 72 give 72 + 10 = 82. The
		// bottom stays at the 0 set in initData.
		float maxValue = getMaxWithListEntry(mYVals);
		mLineChart.getAxisLeft().setAxisMaxValue(maxValue);
		mLineChart.notifyDataSetChanged();
		mLineChart.invalidate();
	
	}
	
	/*** 获得List集合中的最大值
	 * @param list List集合
	 * @return List集合中的最大值
	 */
	private float getMaxWithListEntry(List<Entry> list) {
		// A null or empty list gives 0; otherwise the largest getVal plus 10 of headroom is
		// returned, so 40, 55 and 48 give 65.
		float max = 0;
		if (list != null && list.size() > 0) {
			max = list.get(0).getVal();
			for (Entry entry : list) {
				if (max < entry.getVal()) {
					max = entry.getVal();
				}
			}
		} else {
			return 0;
		}
		return max + 10;
	}

}
