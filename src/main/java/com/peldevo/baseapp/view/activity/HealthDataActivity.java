/*
 * Shows per-monitor trend charts of a device's health readings for a chosen day, week, month or
 * year period, fetched over HTTP. onCreate reads the user id and device from the intent and keeps
 * the device's monitors except ids 2, 4 and 5. It builds one titled LineChart per kept monitor,
 * then sends one request per monitor. Each listener carries its monitor, turns the returned
 * records into x labels plus min, average and max points, stores them in the shared maps under
 * that monitor and redraws that chart. Picking another period clears the stored series and repeats
 * the requests.
 */
package com.peldevo.baseapp.view.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.trinea.android.common.util.JSONUtils;
import cn.trinea.android.common.util.ToastUtils;

import com.peldevo.baseapp.api.HealthDataHttpApi;
import com.peldevo.baseapp.core.http.BaseAsyncHttpResponseHandler;
import com.peldevo.baseapp.model.BreathModel;
import com.peldevo.baseapp.model.DeviceModel;
import com.peldevo.baseapp.model.HeartBeatModel;
import com.peldevo.baseapp.model.MonitoringModel;
import com.peldevo.baseapp.utils.PaserJson;
import com.peldevo.baseapp.view.ABaseActivity;
import com.peldevo.baseapp.view.ABaseFragment;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.jalbelio.healthapp.R;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 健康数据统计图界面
 */

public class HealthDataActivity extends ABaseActivity implements RadioGroup.OnCheckedChangeListener{

	private static final String TAG = "HealthDataActivity";
	
    /**
     * Monitoring ids, compared as strings against MonitoringModel.getMonitoringId(). Only
     * HEART_MONITOR and BREATH_MONITOR lead to a request; 2, 4 and 5 are dropped in onCreate, and
     * any other id gets a chart but no data request.
     */
    private static final int HEART_MONITOR = 1;
    private static final int BREATH_MONITOR = 3;
    private static final int HRV_MONITOR = 2;
    private static final int BLOOD_LOW_MONITOR = 4;
    private static final int BLOOD_HIGH_MONITOR = 5;
    private static final int TEMPERATURE_MONITOR = 6;
    
    private RadioGroup segmentText;
	private RadioButton rbtnDay, rbtnWeek, rbtnMonth, rbtnYear;

	
	private int mSearchType = 1;        	// 查询方式，1-按天查询，2-按周查询，3-按月查询，4-按年查询
	private List<MonitoringModel> mMonitors = new ArrayList<MonitoringModel>();	//得到的类型列表
	private DeviceModel mDevice = null;		//当前设备信息
	
	/**
	 * Per-monitor state shared by chart setup, the request listeners and setData. The chart is
	 * created once in initChartViews, while the x labels and the three y lists are replaced by
	 * each successful response and cleared by cleanChartsData. Each Entry carries the index of the
	 * record whose label sits at that position in the x list.
	 */
	HashMap<MonitoringModel, LineChart> mMonitorLineChartMap = new HashMap<MonitoringModel, LineChart>();			//记录心率和呼吸的线性图对象
	HashMap<MonitoringModel, List<String>> mMonitorXValsMap = new HashMap<MonitoringModel, List<String>>();			//记录心率和呼吸的X轴数据
	HashMap<MonitoringModel, List<Entry>> mMonitorAvgYValsMap = new HashMap<MonitoringModel, List<Entry>>();	//记录心率和呼吸的Y轴数据
	HashMap<MonitoringModel, List<Entry>> mMonitorMaxYValsMap = new HashMap<MonitoringModel, List<Entry>>();	//记录心率和呼吸的Y轴数据(最大值)
	HashMap<MonitoringModel, List<Entry>> mMonitorMinYValsMap = new HashMap<MonitoringModel, List<Entry>>();	//记录心率和呼吸的Y轴数据(最小值)
	
	private String mUserId = "";			//当前用户ID
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_health_data);
		
		// The intent must carry a DeviceModel under "device", since its monitor list is iterated
		// directly; a missing "user_id" leaves mUserId null.
		if (getIntent() != null) {
			mUserId = getIntent().getStringExtra("user_id");
			mDevice = (DeviceModel)getIntent().getSerializableExtra("device");
			for (MonitoringModel monitor : mDevice.getMonitorings()) {
				// Because ids are compared as strings, a monitor whose id is "2", "4" or "5" is
				// left out, and every other id, including "6", is kept in list order.
				if (!monitor.getMonitoringId().equals(HRV_MONITOR + "") 
						&& !monitor.getMonitoringId().equals(BLOOD_LOW_MONITOR + "")
						&& !monitor.getMonitoringId().equals(BLOOD_HIGH_MONITOR + "")) {
					mMonitors.add(monitor);
				}
			}
		}
		
		initRadioGroup();
		initTitleBar();
		
		// Charts must exist before initChartsData, because each response looks up its chart in
		// mMonitorLineChartMap and draws into it.
		LinearLayout layHealthChart = (LinearLayout) findViewById(R.id.chart_health);
		initChartViews(layHealthChart);
		
		initChartsData();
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
		title.setText(getText(R.string.health_title));
		
		TextView rightButton = (TextView) findViewById(R.id.right_btn);
		// The right button opens RealTimeHealthActivity with the same user id and device extras
		// this screen was started with.
		rightButton.setText("实时");
		rightButton.setVisibility(View.VISIBLE);
		rightButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 打开实时健康界面
				Intent intent = new Intent();
				intent.putExtra("user_id", mUserId);
				intent.putExtra("device", mDevice);
				intent.setClass(HealthDataActivity.this, RealTimeHealthActivity.class);
				startActivity(intent);
			}
		});
	}
	
	
    private void initRadioGroup()
    {
        this.segmentText     =     (RadioGroup)findViewById(R.id.segment_radio_group);
        rbtnDay     =     (RadioButton)findViewById(R.id.btn_day);
        rbtnWeek    =     (RadioButton)findViewById(R.id.btn_week);
        rbtnMonth   =     (RadioButton)findViewById(R.id.btn_month);
        rbtnYear    =     (RadioButton)findViewById(R.id.btn_year);
   
        // No button is checked from code here, so mSearchType starts at 1 whichever button the
        // layout shows, until the user changes the selection.
        segmentText.setOnCheckedChangeListener(this);
    }
    
    
	@Override
	protected void onStart() {
		super.onStart();
		
	}
	
	/**
	 * 从Float列表类型中里面获得最大值
	 * @param tempEntryList   需要处理的列表
	 * @return  
	 */
	private float getMaxWithListEntry(List<Entry> tempEntryList) {
		// Returns the largest value plus 10 as headroom at the axis top, or 0 for a null or empty
		// list; for values 72, 88 and 65 the result is 98.
		float result = 0;
		
		if (tempEntryList!=null && tempEntryList.size() > 0) {
			float max = tempEntryList.get(0).getVal();
			for(Entry tempEntry : tempEntryList) {
				if (max < tempEntry.getVal()) {
					max = tempEntry.getVal();
				}
			}
			result = max + 10;
		}
		
		return result;
	}
	
	/**
	 * 从Float列表类型中里面获得最小值
	 * @param tempEntryList   需要处理的列表
	 * @return  
	 */
	private float getMinWithListEntry(List<Entry> tempEntryList) {
		// Returns the smallest value minus 5 so the lowest point sits above the axis bottom, or 0
		// for a null or empty list; for values 72, 58 and 65 the result is 53.
		float result = 0;
		
		if (tempEntryList!=null && tempEntryList.size() > 0) {
			float min = tempEntryList.get(0).getVal();
			for(Entry tempEntry : tempEntryList) {
				if (min > tempEntry.getVal()) {
					min = tempEntry.getVal();
				}
			}
			result = min - 5;
		}
		
		return result;
	}
	
	/**
	 * Fragment replacement is not used by this screen, so both overrides do nothing.
	 */
	@Override
	public void replaceContentWith(ABaseFragment fragment) {
	}

	@Override
	public void replaceContentWith(int idToReplace, ABaseFragment fragment) {
	}

	//初始化预备创建LineChart的Layout
	@SuppressLint("NewApi")
	private void initChartViews(LinearLayout lay) {
		// Each kept monitor gets a vertical container holding a title text and its chart, appended
		// to lay in the order of mMonitors.
		for (MonitoringModel monitorModel : mMonitors) {

			TextView tvTitle = new TextView(HealthDataActivity.this);
			tvTitle.setText(monitorModel.getMonitoringName());
			tvTitle.setTextSize(20);
			tvTitle.setTextColor(getResources().getColor(R.color.white));
			LinearLayout linearLayout = new LinearLayout(HealthDataActivity.this);
			LineChart lineChart = createChartView();
			// Registering the chart under its monitor is what lets setData later find the chart
			// for a response.
			mMonitorLineChartMap.put(monitorModel, lineChart);
			// Chart height is a fixed 250, in pixels, since ViewGroup.LayoutParams takes raw pixel
			// values.
			ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, 250);
			linearLayout.setBackgroundResource(R.drawable.shape_corner_no_line);
			linearLayout.setOrientation(LinearLayout.VERTICAL);
			linearLayout.addView(tvTitle);
			linearLayout.addView(lineChart, layoutParams);
			lay.addView(linearLayout);
			// Margins are applied after addView because the container only gets LinearLayout
			// params, which are margin params, once added to lay; before that setMargins would
			// find no params and do nothing.
			setMargins(linearLayout, 10, 20, 10, 20);
		}
	}
	
	public void setMargins (View v, int l, int t, int r, int b) {
	  // Views whose layout params are not MarginLayoutParams, including a view with no params yet,
	  // are left unchanged.
	  if (v.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
	    ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
	    p.setMargins(l, t, r, b);
	    v.requestLayout();
	  }
	}
	
	/**
	 * 初始化LineChart数据
	 */
	private void initChartsData() {
		// 清空数据
		cleanChartsData();
		// 查询数据
		for (MonitoringModel monitorModel : mMonitors) {
			// Requests run asynchronously, and each chart is redrawn on its own when its response
			// succeeds; until then a chart keeps showing the data it already had.
			requestHealthData(monitorModel);
		}
	}
	
	/**
	 * Fits the left axis to the stored lists, with the top at the highest max value plus 10 and
	 * the bottom at the lowest min value minus 5. It then places min, average and max as three
	 * data sets on the monitor's chart.
	 */
	private void setData(MonitoringModel monitor) {
		List<String> xValues = mMonitorXValsMap.get(monitor);
		List<Entry> avgYValues = mMonitorAvgYValsMap.get(monitor);
		List<Entry> maxYValues = mMonitorMaxYValsMap.get(monitor);
		List<Entry> minYValues = mMonitorMinYValsMap.get(monitor);
		
		LineChart lineChart = mMonitorLineChartMap.get(monitor);
		
		// 最大值
		float maxValue=getMaxWithListEntry(maxYValues);
		lineChart.getAxisLeft().setAxisMaxValue(maxValue);
		// 最小值    
		float minValue=getMinWithListEntry(minYValues);
		lineChart.getAxisLeft().setAxisMinValue(minValue);
		
		
		// create a dataset and give it a type
		LineDataSet avgLineDataSet = new LineDataSet(avgYValues, monitor.getMonitoringName());
		// The three data sets share every drawing setting and differ only in line color.
		avgLineDataSet.setDrawCubic(false);
		avgLineDataSet.setCubicIntensity(0.2f);
		avgLineDataSet.setDrawFilled(false);
		avgLineDataSet.setDrawCircles(true);
		avgLineDataSet.setLineWidth(1f);
		avgLineDataSet.setCircleSize(3f);
		avgLineDataSet.setHighLightColor(Color.rgb(244, 117, 117));
		avgLineDataSet.setColor(Color.rgb(104, 241, 175));

		LineDataSet minLineDataSet = new LineDataSet(minYValues, monitor.getMonitoringName());
		minLineDataSet.setDrawCubic(false);
		minLineDataSet.setCubicIntensity(0.2f);
		minLineDataSet.setDrawFilled(false);
		minLineDataSet.setDrawCircles(true);
		minLineDataSet.setLineWidth(1f);
		minLineDataSet.setCircleSize(3f);
		minLineDataSet.setHighLightColor(Color.rgb(244, 117, 117));
		minLineDataSet.setColor(Color.rgb(44, 41, 75));
		
		LineDataSet maxLineDataSet = new LineDataSet(maxYValues, monitor.getMonitoringName());
		maxLineDataSet.setDrawCubic(false);
		maxLineDataSet.setCubicIntensity(0.2f);
		maxLineDataSet.setDrawFilled(false);
		maxLineDataSet.setDrawCircles(true);
		maxLineDataSet.setLineWidth(1f);
		maxLineDataSet.setCircleSize(3f);
		maxLineDataSet.setHighLightColor(Color.rgb(244, 117, 117));
		maxLineDataSet.setColor(Color.rgb(123, 141, 75));
		

		// Data sets are added in the order min, average, max, and all three use the monitor name
		// as their label.
		ArrayList<LineDataSet> lineDataSets = new ArrayList<LineDataSet>();
		lineDataSets.add(minLineDataSet); // add the datasets
		lineDataSets.add(avgLineDataSet); // add the datasets
		lineDataSets.add(maxLineDataSet); // add the datasets

		// create a data object with the datasets
		LineData lineData = new LineData(xValues, lineDataSets);

		// set data
		lineChart.setData(lineData);

		// invalidate redraws the chart with the new data and axis range.
		lineChart.invalidate();
	}
	
	/**
	 * Builds a chart with a bottom x axis, no right axis, no scaling and a dashed-grid left axis.
	 * The 0 to 500 range set here is only a starting value that setData replaces once data
	 * arrives.
	 */
	private LineChart createChartView() {
		LineChart lineChart = new LineChart(this);
	    
	    // no description text
	    lineChart.setDescription("");
	    lineChart.setScaleEnabled(false);

	    // set an alternative background color
	    lineChart.setBackgroundColor(Color.TRANSPARENT);

	    lineChart.setDrawGridBackground(false);

	    
	    XAxis xAxis = lineChart.getXAxis();
	    xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
	    xAxis.setDrawGridLines(false);
	    xAxis.setAvoidFirstLastClipping(true);
	    xAxis.setDrawAxisLine(true);
	    xAxis.setSpaceBetweenLabels(0);
	    

	    YAxis leftAxis = lineChart.getAxisLeft();
	    leftAxis.setAxisMaxValue(500f);
	    leftAxis.setDrawTopYLabelEntry(true);
	    leftAxis.setDrawAxisLine(false);
	    // setLabelCount(3, true) forces exactly three evenly spaced labels between the axis
	    // minimum and maximum.
	    leftAxis.setLabelCount(3,true);
	    leftAxis.setAxisMinValue(0);
	    leftAxis.setStartAtZero(false);
	    leftAxis.enableGridDashedLine(3f, 3f, 0f);

	    
	    leftAxis.setDrawLimitLinesBehindData(false);

	    YAxis rightAxis = lineChart.getAxisRight();
	    rightAxis.setEnabled(false);

	    lineChart.setVisibleYRangeMaximum(5f, YAxis.AxisDependency.LEFT);
	    
	    return lineChart;
	}
	
	
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// An unknown checkedId leaves mSearchType as it was but still reloads every chart.
		if(group==segmentText)
		{
			switch(checkedId)
			{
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
			
			// Reloading clears the stored series and sends fresh requests for every monitor with
			// the new type.
			initChartsData();
		}
	}
	
	/**
	 * 清除LineChart数据
	 */
	private void cleanChartsData() {
		// Only the data lists are cleared; the charts and their map entries stay, so the layout
		// built in onCreate is reused on each reload.
		mMonitorXValsMap.clear();
		mMonitorAvgYValsMap.clear();
		mMonitorMinYValsMap.clear();
		mMonitorMaxYValsMap.clear();
	}
	
	/**
	 * 通过网络查询健康数据
	 */
	private void requestHealthData(MonitoringModel monitor) {
		try {
			// A non-numeric monitoring id throws here, and the catch skips the request for that
			// monitor, so its chart gets no data.
			int id = Integer.parseInt(monitor.getMonitoringId());
		
			// The request time is the current local time as 12 digits following the pattern
			// yyyyMMddHHmm, year through minute.
			DateFormat df = new SimpleDateFormat("yyyyMMddHHmm");
			String timeStr = df.format(new Date());
			// Only heart (1) and breath (3) have requests; other ids, such as temperature (6),
			// match no case and send nothing.
			switch (id) {
			case HEART_MONITOR:
				requestHeartBeat(monitor, timeStr);
				break;
			case BREATH_MONITOR:
				requestBreath(monitor, timeStr);
				break;
			}
		} catch (Exception e) {
		}
	}
	    
	/**
	 * 查询心率
	 * 
	 * @param monitor
	 * @param time
	 */
	private void requestHeartBeat(MonitoringModel monitor, String time) {
		// The query sends the user, the device name, the current time and mSearchType as "type" (1
		// day, 2 week, 3 month, 4 year).
		Map<String, String> data = new HashMap<String, String>();
		data.put("userId", mUserId);
		data.put("deviceName", mDevice.getDeviceName());
		data.put("time", time);
		data.put("type", String.valueOf(mSearchType));
		HeartBeatHttpListener heartBeatHttpListener = new HeartBeatHttpListener(TAG + ":heart", this);
		heartBeatHttpListener.PreparWork();
		// setPMonitor must run before the request is sent, because successDo uses pMonitor as the
		// key for the stored lists.
		heartBeatHttpListener.setPMonitor(monitor);
		HealthDataHttpApi.getInstance(this).requestHeartBeats(heartBeatHttpListener, data);
	}
	
	/**
	 * 查询呼吸
	 * 
	 * @param monitor
	 * @param time
	 */
	private void requestBreath(MonitoringModel monitor, String time) {
		// Same parameters as the heart request; only the API call and the listener type differ.
		Map<String, String> data = new HashMap<String, String>();
		data.put("userId", mUserId);
		data.put("deviceName", mDevice.getDeviceName());
		data.put("time", time);
		data.put("type", String.valueOf(mSearchType));
		BreathHttpListener breathHttpListener = new BreathHttpListener(TAG + ":breath", this);
		breathHttpListener.PreparWork();
		breathHttpListener.setPMonitor(monitor);
		HealthDataHttpApi.getInstance(this).requestBreaths(breathHttpListener, data);
	}
	
	/**
	 * Uses the part after the last underscore of the row key as a time string and takes the
	 * two-digit hour, day or month from it for each period type. A string that is too short
	 * makes substring throw, and an unknown mSearchType returns an empty label.
	 */
	private String getTimeLabelFromRowKey(String rowKey) {
		// For a time part t, the day type gives t[8..9], week gives t[6..7] plus 日, month gives
		// t[4..5]/t[6..7], and year gives t[4..5] plus 月. A row key without underscores is used
		// whole as the time string.
		String label = "";
		String[] rowKeys = rowKey.split("_");
		String timeStr = rowKeys[rowKeys.length - 1];
				
		Log.e(TAG, "time="+timeStr);
		switch (mSearchType) {
		case 1:
			String hour = timeStr.substring(8,10);
			label = hour;
			break;
		case 2:
			String weekDay = timeStr.substring(6,8);
			label = weekDay+"日";
			break;
		case 3:
			String month = timeStr.substring(4,6);
			String day = timeStr.substring(6,8);
			label = month+"/"+day;
			break;
		case 4:
			String month2 = timeStr.substring(4,6);
			label = month2+"月";
			break;
		}
		return label;
	}
	
	
	/**
	 * Turns a breath query response into chart series for the monitor set through setPMonitor,
	 * serving as the callback of a single request.
	 */
	class BreathHttpListener extends BaseAsyncHttpResponseHandler{

		private MonitoringModel pMonitor = null;
		
		public BreathHttpListener(String strTag, Context context)
		{
			super(strTag, context);
		}
		
		public void setPMonitor(MonitoringModel pMonitor) {
			this.pMonitor = pMonitor;
		}


		@Override
		public void successDo(String response, Map<String, String> responMap) {
			Log.d(TAG, response);
			// An empty or missing returnObject leaves the stored lists and the chart untouched.
			if(!TextUtils.isEmpty(responMap.get("returnObject")))
			{
				PaserJson<BreathModel> pJson = new PaserJson<BreathModel>();
				// returnObject holds the record list as JSON; if the parser returns null, the
				// update is skipped as well.
				List<BreathModel> breathList = pJson.getBeanList(responMap.get("returnObject"), BreathModel.class);
				if(breathList != null)
				{
					ArrayList<String> breathXVals = new ArrayList<String>();
					ArrayList<Entry> breathMinYVals = new ArrayList<Entry>();
					ArrayList<Entry> breathAvgYVals = new ArrayList<Entry>();
					ArrayList<Entry> breathMaxYVals = new ArrayList<Entry>();
					
					BreathModel breathModel;
					// Each record adds one x label, and its entries use the record index i as x
					// position, so labels and points line up by index.
					for(int i=0; i< breathList.size(); i++)
					{
						breathModel = breathList.get(i);
						breathXVals.add(getTimeLabelFromRowKey(breathModel.getRowKey()));
						// If a value fails to parse, the exception is caught, the values after it
						// in that record are not added, and the loop moves on to the next record.
						try {
							breathAvgYVals.add(new Entry(Float.parseFloat(breathModel.getAvgValue()), i));
							breathMaxYVals.add(new Entry(Float.parseFloat(breathModel.getMaxValue()), i));
							breathMinYVals.add(new Entry(Float.parseFloat(breathModel.getMinValue()), i));
						} catch (Exception e) {
						}
					}
					// The new lists replace earlier ones for this monitor before setData draws
					// them. An empty record list therefore draws an empty chart with an axis from
					// 0 to 0.
					mMonitorXValsMap.put(pMonitor, breathXVals);
					mMonitorAvgYValsMap.put(pMonitor, breathAvgYVals);
					mMonitorMinYValsMap.put(pMonitor, breathMinYVals);
					mMonitorMaxYValsMap.put(pMonitor, breathMaxYVals);
					setData(pMonitor);
				}
				
			}
		}
		
		@Override
		public void failureDo(String message) {
			// On failure, the message is parsed as a JSON object and its returnObject value is
			// shown as a toast.
			Map<String, String> responMap = JSONUtils.parseKeyAndValueToMap(message);
			ToastUtils.show(HealthDataActivity.this, responMap.get("returnObject"));
		}
	}
	
	/**
	 * Same flow as BreathHttpListener, applied to heart-beat records with HeartBeatModel as the
	 * parsed type.
	 */
	class HeartBeatHttpListener extends BaseAsyncHttpResponseHandler{

		private MonitoringModel pMonitor = null;
		
		public HeartBeatHttpListener(String strTag, Context context)
		{
			super(strTag, context);
		}

		public void setPMonitor(MonitoringModel pMonitor) {
			this.pMonitor = pMonitor;
		}

		@Override
		public void successDo(String response, Map<String, String> responMap) {
			Log.d(TAG, response);
			if(!TextUtils.isEmpty(responMap.get("returnObject")))
			{
				PaserJson<HeartBeatModel> pJson = new PaserJson<HeartBeatModel>();
				List<HeartBeatModel> heartBeatList = pJson.getBeanList(responMap.get("returnObject"), HeartBeatModel.class);
				if(heartBeatList != null)
				{
					ArrayList<String> heartBeatXVals = new ArrayList<String>();
					ArrayList<Entry> heartBeatAvgYVals = new ArrayList<Entry>();
					ArrayList<Entry> heartBeatMaxYVals = new ArrayList<Entry>();
					ArrayList<Entry> heartBeatMinYVals = new ArrayList<Entry>();

					HeartBeatModel heartBeat;
					// Each record gives one label and up to three points at x index i, built as in
					// the breath listener.
					for(int i=0; i< heartBeatList.size(); i++)
					{
						heartBeat = heartBeatList.get(i);
						heartBeatXVals.add(getTimeLabelFromRowKey(heartBeat.getRowKey()));
						try {
							heartBeatAvgYVals.add(new Entry(Float.parseFloat(heartBeat.getAvgValue()), i));
							heartBeatMaxYVals.add(new Entry(Float.parseFloat(heartBeat.getMaxValue()), i));
							heartBeatMinYVals.add(new Entry(Float.parseFloat(heartBeat.getMinValue()), i));
						} catch (Exception e) {
						}

					}
					// Stored under this listener's monitor; only that monitor's chart is redrawn.
					mMonitorXValsMap.put(pMonitor, heartBeatXVals);
					mMonitorAvgYValsMap.put(pMonitor, heartBeatAvgYVals);
					mMonitorMinYValsMap.put(pMonitor, heartBeatMinYVals);
					mMonitorMaxYValsMap.put(pMonitor, heartBeatMaxYVals);
					setData(pMonitor);
				}

			}
		}
		
		@Override
		public void failureDo(String message) {
			Map<String, String> responMap = JSONUtils.parseKeyAndValueToMap(message);
			ToastUtils.show(HealthDataActivity.this, responMap.get("returnObject"));
		}

	}

}
