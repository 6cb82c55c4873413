/*
 * Shows a line chart of min, average and max series for one device monitor, which the host sets
 * through setDeviceMonitor before the fragment starts. onCreateView inflates the layout and styles
 * the chart. onActivityCreated stores the context. Every onStart runs requestHealthData, which
 * empties the shared label and series lists, fills them according to the monitor id and passes
 * them to setData for drawing. The two HTTP listeners take the same path from a server reply: they
 * append labels and entries to those lists and call setData. setData draws only when the label
 * list and all three series have the same length.
 */
package com.peldevo.baseapp.view.activity;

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

import cn.trinea.android.common.util.JSONUtils;
import cn.trinea.android.common.util.ToastUtils;

import com.peldevo.baseapp.api.HealthDataHttpApi;
import com.peldevo.baseapp.core.http.BaseAsyncHttpResponseHandler;
import com.peldevo.baseapp.model.BreathModel;
import com.peldevo.baseapp.model.DeviceMonitor;
import com.peldevo.baseapp.model.HeartBeatModel;
import com.peldevo.baseapp.utils.AppPreferences;
import com.peldevo.baseapp.utils.PaserJson;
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
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TodayDetailFragment extends Fragment {
	
	private static final String TAG = "TodayDetailFragment";
	
	/**
	 * Monitor ids matched against the parsed monitorId in requestHealthData; only 1, 2 and 3 have
	 * cases there, so ids 4 to 6 match no case and draw nothing.
	 */
	private static final int HEART_MONITOR = 1;		//心率
	private static final int HRV_MONITOR = 2;		//HRV
	private static final int BREATH_MONITOR = 3;	//呼吸率
	private static final int BLOOD_LOW_MONITOR = 4;	//低压
	private static final int BLOOD_HIGH_MONITOR = 5;//高压
	private static final int TEMPERATURE_MONITOR = 6;//体温
	
    /**
     * Set in onActivityCreated, so it is still null while onCreateView runs; the click listener
     * and the request methods read it later.
     */
    private Context mContext = null;
	private LineChart mLineChart;
	private LinearLayout mLayout;
    
    private DeviceMonitor mDeviceMonitor; 
    
    /**
     * Shared by requestHealthData and both listeners: label i names the x slot of the entries with
     * index i in each series, and setData refuses to draw unless all four lists have equal size.
     */
    private List<String> mXLabels = new ArrayList<String>();
    private List<Entry> mMaxYVals = new ArrayList<Entry>();
	private List<Entry> mMinYVals = new ArrayList<Entry>();
	private List<Entry> mAvgYVals = new ArrayList<Entry>();
	
    
    String mUserId;
    private ArrayList<DeviceMonitor> mDeviceMonitors;
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	
	}
	
	public void setDeviceMonitor(DeviceMonitor deviceMonitor){
		mDeviceMonitor = deviceMonitor;
	}
	
	public void setUserId(String userId){
		mUserId = userId;
	}
	
	
	public void setDeviceMonitors(ArrayList<DeviceMonitor> deviceMonitors){
		mDeviceMonitors = deviceMonitors;
	}
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// 具体fragment实现
		mLayout = (LinearLayout) inflater.inflate(R.layout.fragment_today_detail, container, false);		
		// Opens the statistics screen with the current user's id from AppPreferences and the whole
		// monitor list shared by the host, not just this page's monitor.
		ImageView ivStatistics = (ImageView) mLayout.findViewById(R.id.iv_statistics);
		ivStatistics.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.putExtra("user_id", AppPreferences.getUser().getUserId());
				intent.putExtra("device_monitors", mDeviceMonitors);
				intent.setClass(mContext, com.peldevo.baseapp.view.activity.HealthStatisticsActivity.class);
				startActivity(intent);	
			}
		});
		
		initChartView();
		
		return mLayout;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);			
		mContext = getActivity();
	}
		
	@Override
	public void onStart() {			
		super.onStart();			
		// Runs on every onStart; requestHealthData empties the series lists before filling them.
		requestHealthData();	
	}
	
	/**
	 * Sets up chart styling once per view; the 0 to 500 range on the left axis is only a starting
	 * value, because setData replaces both bounds from the data. Nothing is styled if the layout
	 * has no line_chart view.
	 */
	private void initChartView(){
		
		 mLineChart = (LineChart) mLayout.findViewById(R.id.line_chart);
		 if(mLineChart != null){
			mLineChart.setDescription("");
	        mLineChart.setScaleEnabled(false);
	        
	        mLineChart.setBackgroundColor(Color.TRANSPARENT);
	        mLineChart.setDrawGridBackground(false);
	        
	        XAxis xAxis = mLineChart.getXAxis(); 
	        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
	        xAxis.setDrawGridLines(false);
	        xAxis.setAvoidFirstLastClipping(true);
	        xAxis.setDrawAxisLine(true);
	        xAxis.setSpaceBetweenLabels(0);
	        
	        
	        YAxis leftAxis = mLineChart.getAxisLeft();
	        leftAxis.setAxisMaxValue(500f);
	        leftAxis.setDrawTopYLabelEntry(true);
	        leftAxis.setDrawAxisLine(false);
	        leftAxis.setLabelCount(3, true);
	        leftAxis.setAxisMinValue(0f);
	        leftAxis.setStartAtZero(false);
	        leftAxis.enableGridDashedLine(3f, 3f, 0f);
	        leftAxis.setDrawLimitLinesBehindData(false); 
	        
	        YAxis rightAxis = mLineChart.getAxisRight();
	        // disable dual axis (only use LEFT axis)
	        rightAxis.setEnabled(false);
	        
	        mLineChart.setVisibleYRangeMaximum(5, YAxis.AxisDependency.LEFT);
		 }
	}
	
	/**
	 * Returns the smallest value in the list, or 0 for a null or empty list; for the heart series
	 * the min line starts at 60 and rises, so the result is 60.
	 */
	private float getMinWithListEntry(List<Entry> entries) {
		float result = 0;
		if(entries != null && entries.size() > 0){
			 float min = entries.get(0).getVal();
		        for (Entry entry : entries) {   
		        	if(min > (entry.getVal())){
		        		min = entry.getVal();
		        	}
		        }   
		        result = min;
		} 
		
		return result;
	}
	
	/**
	 * Runs only when a monitor has been set. A monitorId that is not a number throws before the
	 * lists are cleared, is caught below and leaves the chart as it was. Heart and breath ids fill
	 * 12 points computed from the index; HRV and unknown ids leave the lists empty and do not call
	 * setData.
	 */
	private void requestHealthData(){
		if(mDeviceMonitor != null){
			int monitorId;
			try {
				monitorId = Integer.parseInt(mDeviceMonitor.monitorId);
				DateFormat df = new SimpleDateFormat("yyyyMMddHHmm");
				String now = df.format(new Date());
				// Clearing first stops each start from adding a second set of 12 points, which
				// would also clash with the x indexes that restart at 0.
				mXLabels.clear();
				mMaxYVals.clear();
				mMinYVals.clear();
				mAvgYVals.clear();
				 
				switch(monitorId){
				case HEART_MONITOR:
					for(int i=0; i<12; i++){
						mXLabels.add(String.valueOf(i));
						try{
							// Example at i = 11: avg 69.5, max 73.5 and min 65.5, so max stays 4
							// above avg and min stays 4 below.
							mAvgYVals.add(new Entry(64 + 0.5f * i, i));   
							mMaxYVals.add(new Entry(68 + 0.5f * i, i));
							mMinYVals.add(new Entry(60 + 0.5f * i, i));
						}catch(Exception e){
							
						}
				   }
					setData();
					break;	
					
				case HRV_MONITOR:
					
					break;
				case BREATH_MONITOR:
					for(int i=0; i<12; i++){
						mXLabels.add(String.valueOf(i));
						try{
							// Breath values climb by one per slot, from min/avg/max 14/16/18 at i
							// = 0 to 25/27/29 at i = 11.
							mAvgYVals.add(new Entry(16 + i, i));
					        mMaxYVals.add(new Entry(18 + i, i));
					        mMinYVals.add(new Entry(14 + i, i));
						}catch(Exception e){
							
						}
				   }
					setData();
					break;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			
		}
	}
	
	/**
	 * Builds the heart rate query from the current user, this page's device name and the given
	 * time, then sends it with a listener that appends the reply to the series and redraws;
	 * mContext and mDeviceMonitor must already be set.
	 */
	private void requestHeartBeat(String now) {

		Map<String, String> data = new HashMap<String, String>();
		data.put("userId", AppPreferences.getUser().getUserId());		
		data.put("deviceName", mDeviceMonitor.deviceName);
		data.put("time", now);
		data.put("type", "1");
		
		HeartBeatHttpListener heartBeatHttpListener = new HeartBeatHttpListener("TodayDetailFragment:heart",
				mContext);
		heartBeatHttpListener.PreparWork();		
		HealthDataHttpApi.getInstance(mContext).requestHeartBeats(heartBeatHttpListener, data);
	}
	
	
	/**
	 * Treats the last underscore-separated part of a row key as a yyyyMMddHHmm-style stamp and
	 * returns its hour characters, positions 8 and 9, with an h suffix, so a stamp ending in 1530
	 * gives 15h. A last part shorter than 10 characters throws StringIndexOutOfBoundsException.
	 */
	private String getTimeLabelFromRowKey(String rowKey){
		String[] rowKeys = rowKey.split("_");
		String timeStr = rowKeys[rowKeys.length - 1];
		Log.e(TAG, "time=" + timeStr);
		String hour = timeStr.substring(8, 10);
		return hour + "h";
	}
	
	
	//设置图表数据
	private void setData() {
		  // With all lists empty every size is 0 and the check passes, so the chart is redrawn
		  // with no lines and axis bounds of -5 to 5. A value that fails to parse in a listener
		  // leaves one series shorter, and the method returns here without drawing.
		  if (mXLabels == null || mMaxYVals == null || mMinYVals == null 
				  || mAvgYVals == null 
				  || mXLabels.size() != mMaxYVals.size()
				  || mXLabels.size() != mAvgYVals.size()
				  || mXLabels.size() != mMinYVals.size()
				  ){
			  return;
		  }
		  
		 
		  // The axis top ends up 15 above the max series peak, because getMaxWithListEntry already
		  // adds 10: heart data with a peak of 73.5 gives 88.5, and breath data with a peak of 29
		  // gives 44.
		  float maxYVal = getMaxWithListEntry(mMaxYVals);
		  mLineChart.getAxisLeft().setAxisMaxValue( maxYVal +  5);
		  
		  float minYVal = getMinWithListEntry(mMinYVals);
		  // The axis bottom sits 5 below the lowest min value, so heart data gives 55 and breath
		  // data gives 9.
		  mLineChart.getAxisLeft().setAxisMinValue(minYVal - 5);
		 
		      // create a dataset and give it a type
		      LineDataSet set5 = new LineDataSet(mAvgYVals, "avg");
		      set5.setDrawCubic(false);
		      set5.setCubicIntensity(0.2f);
		      set5.setDrawFilled(false);
		      set5.setDrawCircles(false);
		      set5.setLineWidth(1f);
		      set5.setCircleSize(3f); 
		      set5.setDrawValues(false);
		      set5.setHighLightColor(Color.rgb(244, 117, 117));
		      set5.setColor(Color.rgb(104, 34, 175));

		      
		      LineDataSet set6 = new LineDataSet(mMinYVals, "min");
		      set6.setDrawCubic(false);
		      set6.setCubicIntensity(0.2f);
		      set6.setDrawFilled(false);
		      set6.setDrawCircles(false);
		      set6.setLineWidth(1f);
		      set6.setCircleSize(3f); 
		      set6.setDrawValues(false);
		      set6.setHighLightColor(Color.rgb(244, 117, 117));
		      set6.setColor(Color.rgb(44, 41, 75));


		      LineDataSet set7 = new LineDataSet(mMaxYVals, "max");
		      set7.setDrawCubic(false);
		      set7.setCubicIntensity(0.2f);
		      set7.setDrawFilled(false);
		      set7.setDrawCircles(false);
		      set7.setLineWidth(1f);
		      set7.setCircleSize(3f); 
		      set7.setHighLightColor(Color.rgb(244, 117, 117));
		      set7.setDrawValues(false);
		      set7.setColor(Color.rgb(123, 141, 75));

		      
		      // The sets are added in min, avg, max order; the three differ only in color and
		      // label.
		      ArrayList<LineDataSet> mdataSets = new ArrayList<LineDataSet>();
		      mdataSets.add(set6);	//min
		      mdataSets.add(set5); //avg
		      mdataSets.add(set7);	//max
		      

		      // The labels list supplies one x slot per entry index, so its length must match the
		      // series, which the guard at the top ensures.
		      LineData data = new LineData(mXLabels, mdataSets);
		      
		      // set data
		      mLineChart.setData(data);
			  // invalidate forces the chart to redraw with the new data.
			  mLineChart.invalidate();
	
	    }
	
	
	/**
	 * Returns the largest value plus 10, or 0 for a null or empty list; with the 5 added in
	 * setData, the top margin becomes 15.
	 */
	private float getMaxWithListEntry(List<Entry> entries) {
		float result = 0;
		 if (entries != null && entries.size() > 0) {   
			 float max = entries.get(0).getVal();
		        for (Entry entry : entries) {   
		        	if(max < (entry.getVal())){
		        		max = entry.getVal();
		        	}
		        }   
		        result = 10 + max;
		 }
		 return result;
	}
	
	
	/**
	 * Same query as requestHeartBeat but sent to the breath endpoint with a listener that appends
	 * breath values; mContext and mDeviceMonitor must already be set.
	 */
	private void requestBreath(String now) {
		Map<String, String> data = new HashMap<String, String>();
		data.put("userId", AppPreferences.getUser().getUserId());		
		data.put("deviceName", mDeviceMonitor.deviceName);
		data.put("time", now);
		data.put("type", "1");
		
		BreathHttpListener breathHttpListener = new BreathHttpListener("TodayDetailFragment:breath",
				mContext);
		breathHttpListener.PreparWork();		
		HealthDataHttpApi.getInstance(mContext).requestBreaths(breathHttpListener, data);
	}
	/**
	 * 呼吸率请求处理Handler
	 * 
	 */
	class BreathHttpListener extends BaseAsyncHttpResponseHandler {

		public BreathHttpListener(String strTag, Context cToast) {
			super(strTag, cToast);
		}

		@Override
		public void successDo(String response,
				Map<String, String> responMap) {

			Log.d(TAG, response);
			// Only the returnObject field is parsed; if it is missing or empty, the lists and the
			// chart stay unchanged.
			String returnStr = responMap.get("returnObject");
			if (!TextUtils.isEmpty(returnStr)) {
				PaserJson<BreathModel> pJson = new PaserJson<BreathModel>();
				List<BreathModel> breathList = pJson.getBeanList(
						returnStr, BreathModel.class);
				if (breathList != null) {
						
					// Reversing makes the last element of the reply x index 0.
					Collections.reverse(breathList);
					
				    // Appends to the shared lists without clearing them, and x indexes restart at
				    // 0, so the slots line up only when the lists are empty when the reply
				    // arrives. The label is added before the values, so a value that fails to
				    // parse leaves the lists uneven and setData then draws nothing.
				    for (int i= 0; i<breathList.size(); i++) {
				    	BreathModel breath = breathList.get(i);
				    	mXLabels.add(getTimeLabelFromRowKey(breath.getRowKey()));
				    	try{
				    		mAvgYVals.add(new Entry(Float.parseFloat(breath.getAvgValue()), i));
				    		mMaxYVals.add(new Entry(Float.parseFloat(breath.getMaxValue()), i));
				    		mMinYVals.add(new Entry(Float.parseFloat(breath.getMinValue()), i));
				    	}catch(Exception e){
				    		
				    	}
					}
				    setData();
				} 
	        }
		}
		

		@Override
		public void failureDo(String response) {
			// The parsed map is discarded; setData redraws whatever the lists already hold.
			JSONUtils.parseKeyAndValueToMap(response);
			setData();
		}
	}
	
	
	/**
	 * Pairs a time stamp with a value, both kept as strings.
	 */
	class Point{
		String timeStamp;
		String value;
		public Point(String x, String y){
			timeStamp = x;
			value = y;
		}
	}
	
	/**
	 * 心率HTTP请求回调Handler
	 * 
	 */
	class HeartBeatHttpListener extends BaseAsyncHttpResponseHandler {

		public HeartBeatHttpListener(String strTag, Context cToast) {
			super(strTag, cToast);
		}

		@Override
		public void successDo(String response,
				Map<String, String> responMap) {

			Log.d(TAG, response);
			String returnStr = responMap.get("returnObject");
			if (!TextUtils.isEmpty(returnStr)) {
				PaserJson<HeartBeatModel> pJson = new PaserJson<HeartBeatModel>();
				List<HeartBeatModel> heartBeatList = pJson.getBeanList(
						returnStr, HeartBeatModel.class);
				if (heartBeatList != null) {
						
					// Follows the same order and append rules as the breath listener; here a value
					// that fails to parse is also printed.
					Collections.reverse(heartBeatList);
					
				    for (int i= 0; i<heartBeatList.size(); i++) {
				    	HeartBeatModel heartBeat = heartBeatList.get(i);
				    	mXLabels.add(getTimeLabelFromRowKey(heartBeat.getRowKey()));
				    	
				    	try{
				    		mAvgYVals.add(new Entry(Float.parseFloat(heartBeat.getAvgValue()), i));
				    		mMaxYVals.add(new Entry(Float.parseFloat(heartBeat.getMaxValue()), i));
				    		mMinYVals.add(new Entry(Float.parseFloat(heartBeat.getMinValue()), i));
				    	}catch (Exception e) {
							e.printStackTrace();
						}
					}
				    
				    setData();
				} 
	        }
		}
		

		@Override
		public void failureDo(String response) {
			// Shows the returnObject field of the error reply as a toast, then redraws the lists
			// as they are.
			Map<String, String> responMap = JSONUtils.parseKeyAndValueToMap(response);
			ToastUtils.show(mContext, responMap.get("returnObject"));
			setData();
		}
	}
}
