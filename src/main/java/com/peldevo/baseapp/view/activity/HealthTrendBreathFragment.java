/*
 * Shows breath-rate trends for the signed-in user. It first fetches the user's bound devices, then
 * requests breath statistics for the first device, plots max, average and min series on a
 * LineGraphicView and shows summary values beside the chart. Loading runs in two stages:
 * requestDeviceList's reply fills mDevices and calls requestBreathData, which clears the shared
 * label and value lists and then calls requestBreath. Choosing day, week, month or year sets
 * mSearchType and repeats the breath request. mSearchType is shared state that decides the request
 * type, which rows are kept, how labels are cut from row keys and how the average is taken.
 */
package com.peldevo.baseapp.view.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.peldevo.baseapp.api.DeviceBean;
import com.peldevo.baseapp.api.HealthDataHttpApi;
import com.peldevo.baseapp.core.http.BaseAsyncHttpResponseHandler;
import com.peldevo.baseapp.model.BreathModel;
import com.peldevo.baseapp.model.DeviceModel;
import com.peldevo.baseapp.model.DeviceMonitor;
import com.peldevo.baseapp.model.ReportMonitor;
import com.peldevo.baseapp.model.UserModel;
import com.peldevo.baseapp.utils.AppPreferences;
import com.peldevo.baseapp.utils.DisplayUtil;
import com.peldevo.baseapp.utils.PaserJson;
import com.peldevo.baseapp.view.widget.LineGraphicView;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.Entry;
import com.jalbelio.healthapp.R;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HealthTrendBreathFragment extends Fragment implements View.OnClickListener,RadioGroup.OnCheckedChangeListener{

	private static final String TAG = "DailyBreathFragment";
	private RadioGroup segmentText;
	private RadioButton rbtnDay,rbtnWeek,rbtnMonth,rbtnYear;
	private TextView firstValue,secondValue,thirdValue,tvAvg,tvMax,tvMin;
	private LineChart mLineChart;
	private RelativeLayout mLayout;
	/**
	 * Period code sent as the request type: 1 day, 2 week, 3 month, 4 year, set from the radio
	 * buttons in onCheckedChanged. It starts at 1, so the first load is a day view.
	 */
	private int mSearchType=1;
	private LineGraphicView chart;
	/**
	 * The four series stay index-aligned: each accepted reply row appends one label and one max,
	 * avg and min value, and requestBreathData clears all four together.
	 */
	private ArrayList<String> mXLabels = new ArrayList<String>();
	private ArrayList<Double> mMaxYVals = new ArrayList<Double>();
	private ArrayList<Double> mMinYVals = new ArrayList<Double>();
	private ArrayList<Double> mAvgYVals = new ArrayList<Double>();
	/** the listener of the latest breath request; only its reply fills the lists */
	private BreathHttpListener mBreathListener;
	
	private ArrayList<Double> yList;
	//条件布局的动画
	private LinearLayout mLayTitle = null;
	private TextView mTvTitle = null;
	private UserModel mUser;
	private List<DeviceModel> mDevices = new ArrayList<DeviceModel>();
	private ArrayList<ReportMonitor> mReportMonitors = new ArrayList<ReportMonitor>();
	private List<DeviceMonitor> mDeviceMonitors;
	private String dmNames;
	private String mUserId;
	TranslateAnimation translateAnimation = null;
	AlphaAnimation alphaAnimation = null;
	private int colorChangePostion = -1;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {	
		   // The device request is sent before initView and initRadioGroup run, yet its reply
		   // leads through requestBreathData to the text views and chart that are looked up below.
		   mLayout = (RelativeLayout)inflater.inflate(R.layout.health_trend_breath, container, false);
		   mDeviceMonitors = new ArrayList<DeviceMonitor>();
		   mUser = AppPreferences.getUser();
		   requestDeviceList();
		   initView(mLayout);
		   initRadioGroup();
		   return mLayout;
	}

	private void initView(RelativeLayout mLayout){
		firstValue = (TextView) mLayout.findViewById(R.id.first_value);
		secondValue = (TextView) mLayout.findViewById(R.id.second_value);
		thirdValue = (TextView) mLayout.findViewById(R.id.third_value);
		tvMax = (TextView) mLayout.findViewById(R.id.tv_value_max);
		tvMin = (TextView) mLayout.findViewById(R.id.tv_value_min);
		tvAvg = (TextView)mLayout.findViewById(R.id.tv_value_avg);
		
		DateFormat df = new SimpleDateFormat("yyyy/MM/dd");
		String time = df.format(new Date());
		
		//条件布局动画效果
		mLayTitle = (LinearLayout) mLayout.findViewById(R.id.lay_title);
		mTvTitle = (TextView) mLayout.findViewById(R.id.tv_title);
		chart = (LineGraphicView) mLayout.findViewById(R.id.line_graphic);
		chart.setVisibility(View.VISIBLE);
		// The chart is handed the same list objects that the reply handler fills. It starts empty,
		// with a top value of "24" and the current search type.
		chart.setData(mXLabels,  mMaxYVals, mAvgYVals, mMinYVals, "24", mSearchType,1);
		
	}
	
	private void initRadioGroup(){

		segmentText = (RadioGroup)mLayout.findViewById(R.id.segment_radio_group);
		rbtnDay = (RadioButton) mLayout.findViewById(R.id.btn_day);
		rbtnWeek = (RadioButton) mLayout.findViewById(R.id.btn_week);
		rbtnMonth = (RadioButton) mLayout.findViewById(R.id.btn_month);
		rbtnYear = (RadioButton) mLayout.findViewById(R.id.btn_year);
		segmentText.setOnCheckedChangeListener(this);
	}
	/**
	 * Loads the user's devices. An empty returnObject does nothing, and an empty list shows a
	 * toast saying no device is bound; otherwise mDevices is replaced and the breath request
	 * starts.
	 */
	private void requestDeviceList() {
		BaseAsyncHttpResponseHandler requestDeviceListHttpListener = new BaseAsyncHttpResponseHandler(
				"DailyBreathFragment:requestDeviceListHttpListener", getActivity()) {

			@SuppressLint("SimpleDateFormat") @Override
			public void successDo(String response, Map<String, String> responMap) {
				Log.d("TAG", response);
				if (TextUtils.isEmpty(responMap.get("returnObject"))) {

				} else {
					PaserJson<DeviceModel> pJson = new PaserJson<DeviceModel>();
					List<DeviceModel> deviceList = pJson.getBeanList(responMap.get("returnObject"),
							DeviceModel.class);
					if ((deviceList.size()) == 0) {
						Toast.makeText(HealthTrendBreathFragment.this.getActivity(), "用户未绑定设备", Toast.LENGTH_SHORT).show();
					} else {
						mDevices.clear();
						mDevices.addAll(deviceList);
						
						Calendar calendar = Calendar.getInstance();
						calendar.add(Calendar.DAY_OF_MONTH, -1);
						Date date = calendar.getTime();
						SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
						
						if(mDevices.size()!=0)
		            	{
		            		requestBreathData();
		            	}
					}
				}
			}
			
			@Override
			public void failureDo(String message) {

			}

		};

		Map<String, String> data = new HashMap<String, String>();
    	data.put("userId", mUser.getUserId());
    	// Users with a nursing-home id go through the nursing-home lookup, and all others are
    	// looked up by user id; both paths use the same userId parameter and the same reply
    	// handler.
    	if(!TextUtils.isEmpty(mUser.getNursinghomeId())){
    		DeviceBean.getDeviceBean(getActivity()).requestDeviceByNursinghomeUserId(
            		requestDeviceListHttpListener, data);
    	}else{
    		DeviceBean.getDeviceBean(getActivity()).requestDeviceByUserId(
            		requestDeviceListHttpListener, data);
    	}
		 
	}
	
	/**
	 * Clears the four series before each request so that rows for a new period never mix with old
	 * ones, then builds the time parameter from yesterday's date.
	 */
	@SuppressLint("SimpleDateFormat") private void requestBreathData(){
		mXLabels.clear();
		mAvgYVals.clear();
		mMaxYVals.clear();
		mMinYVals.clear();
		
		Calendar calendar = Calendar.getInstance();
		calendar.add(Calendar.DAY_OF_MONTH, -1);
		Date date = calendar.getTime();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
		// Yesterday's date as yyyyMMdd followed by "2359" gives a 12-character stamp for the last
		// minute of that day.
		String timeStr = sdf.format(date) + "2359";
		if(mDevices.size()!=0)
    	{
    		requestBreath(timeStr);
    	}
     	
	}

	/**
	 * Mean of the entry values, or 0 for null or empty input; for values 2, 4 and 9 it returns 5.
	 */
	private float getAvgWithListEntry(List<Entry> entries){
		float avg=0;
		if(entries==null || entries.size()<=0)
			return avg;
		for(int i=0;i<entries.size();i++){
			avg += entries.get(i).getVal();
		}
		return avg/entries.size();
	}
	
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Radio ids map to mSearchType 1 to 4. An unknown id keeps the current type but still
		// triggers a reload.
		if(group==segmentText){
			switch (checkedId) {
			case R.id.btn_day:
				mSearchType=1;
				break;
			case R.id.btn_week:
				mSearchType=2;
				break;
			case R.id.btn_month:
				mSearchType=3;
				break;
			case R.id.btn_year:
				mSearchType=4;
				break;
			default:
				break;
			}
			// Every segment change issues a new request; only the reply to the latest one fills
			// the shared lists.
			requestBreathData();
		}
	}	
	@Override
	public void onClick(View v) {
		
	}
	private void requestBreath(String time) {
		Map<String, String> data = new HashMap<String, String>();
		// Only the first device in mDevices is queried; the callers check that the list is not
		// empty, since get(0) needs at least one entry.
		dmNames=mDevices.get(0).getDeviceName();
		mUserId=mUser.getUserId();
		
		data.put("userId", mUserId);
		data.put("deviceName", dmNames);
		data.put("time", time);
		data.put("type", String.valueOf(mSearchType));
		BreathHttpListener breathHttpListener = new BreathHttpListener("DailyBreathFragment:breath", getActivity());
		mBreathListener = breathHttpListener;
		breathHttpListener.PreparWork();
		HealthDataHttpApi.getInstance(getActivity()).requestBreaths(breathHttpListener, data);
	}
	
	/**
	 * Reply handler for one breath request. It parses returnObject into BreathModel rows, appends
	 * them to the shared series, then refreshes the summary texts, the axis values and the chart.
	 */
	class BreathHttpListener extends BaseAsyncHttpResponseHandler{

		public BreathHttpListener(String strTag, Context context) {
			super(strTag, context);
		}

		@Override
		public void successDo(String response, Map<String, String> responMap) {
			 Log.d(TAG, response);
			// A reply to an earlier segment's request is dropped.
			if (this != mBreathListener || TextUtils.isEmpty(responMap.get("returnObject"))) {

			} else {
				PaserJson<BreathModel> pJson = new PaserJson<BreathModel>();
				List<BreathModel> breathList = pJson.getBeanList(responMap.get("returnObject"),
						BreathModel.class);
				if(breathList==null){
				}else{
					BreathModel breathModel;
					for(int i=0;i<breathList.size();i++){
						breathModel = breathList.get(i);
						// The day view keeps every row, zeros included. The other periods skip
						// rows whose max string is exactly "0", so periods without data leave no
						// point or label.
						if (mSearchType==1){
							mXLabels.add(getTimeLabelFromRowKey(breathModel.getRowKey()));
							mMaxYVals.add(Double.valueOf(breathModel.getMaxValue()));
							mAvgYVals.add(Double.valueOf(breathModel.getAvgValue()));
							mMinYVals.add(Double.valueOf(breathModel.getMinValue()));
						}else{
							if(breathModel.getMaxValue().equals("0")){
									
							}else{
								mXLabels.add(getTimeLabelFromRowKey(breathModel.getRowKey()));
								mMaxYVals.add(Double.valueOf(breathModel.getMaxValue()));
								mAvgYVals.add(Double.valueOf(breathModel.getAvgValue()));
								mMinYVals.add(Double.valueOf(breathModel.getMinValue()));
							}
						}
					}
					// Each summary falls back to "0" when no rows were kept.
					if(mAvgYVals.size()>0){
						tvAvg.setText(getValue(mAvgYVals));
					}else{
						tvAvg.setText("0");
					}
					if(mMaxYVals.size()>0){
						tvMax.setText(getMaxFromData(mMaxYVals));
					}else{
						tvMax.setText("0");
					}
					if(mMinYVals.size()>0){
						tvMin.setText(getMinFromData(mMinYVals));
					}else{
						tvMin.setText("0");
					}
					// Axis marks sit at four fifths and two fifths of the largest max value, so a
					// max of 50 gives 40 and 20; the third mark is fixed at 0.
					firstValue.setText(getYFromData(mMaxYVals, 1));
					secondValue.setText(getYFromData(mMaxYVals, 2));
					thirdValue.setText("0");
					
					// The chart's top value is the largest max, truncated to an int and passed as
					// a string.
					chart.setData(mXLabels,  mMaxYVals, mAvgYVals, mMinYVals, getMaxFromData(mMaxYVals), mSearchType,1);
					chart.invalidate();
				}
			}			
			
		}

		@Override
		public void failureDo(String message) {
			
		}
	}
	/**
	 * Slides the title bar down from 40 dp above its place while fading it in over 1000 ms. When
	 * that ends it starts layTitleOut, so one call shows the title briefly and then hides it
	 * again.
	 */
	private void layTitleIn() {
		float x = DisplayUtil.dip2px(getActivity(), 40);
		translateAnimation = new TranslateAnimation(0, 0, -x, 0);
		alphaAnimation = new AlphaAnimation(0.0f, 1.0f);
		alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				mLayTitle.setVisibility(View.VISIBLE);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				layTitleOut();
			}
		});
		AnimationSet set = new AnimationSet(true);
		set.addAnimation(translateAnimation);
		set.addAnimation(alphaAnimation);
		set.setDuration(1000);
		mLayTitle.startAnimation(set);
	}
	
	/**
	 * Returns the integer mean as a string. For the day type, zero values are left out, so 0, 60
	 * and 70 give 65; other types average all values, so the same input gives 43. If every day
	 * value is zero, the division gives NaN, which the int cast turns into 0.
	 */
	public String getValue(ArrayList<Double> data) {
		Double total = 0.0;
		int i;
		if (mSearchType==1){
			ArrayList<Double> datas = new ArrayList<Double>();
			for (i = 0; i < data.size(); i++) {
				if(data.get(i)!=0)
				datas.add(data.get(i));			
			}
			for(i=0;i<datas.size();i++){
				total=total+datas.get(i);
			}
			return String.valueOf((int) (total / datas.size()));
		}else{
		
		for (i = 0; i < data.size(); i++) {
			total = total + data.get(i);
			}
		}
		return String.valueOf((int) (total / data.size()));
	}
	
	/**
	 * Reverse of layTitleIn: slides up 40 dp and fades out over 1000 ms, then sets the title to
	 * GONE so it takes no space.
	 */
	private void layTitleOut() {
		float x = DisplayUtil.dip2px(getActivity(), 40);
		translateAnimation = new TranslateAnimation(0, 0, 0, -x);
		alphaAnimation = new AlphaAnimation(1.0f, 0.0f);
		alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				mLayTitle.setVisibility(View.GONE);
			}
		});
		AnimationSet set = new AnimationSet(true);
		set.addAnimation(translateAnimation);
		set.addAnimation(alphaAnimation);
		set.setDuration(1000);
		mLayTitle.startAnimation(set);
	}
 
	/**
	 * Returns the largest value scaled for an axis mark: flag 1 gives four fifths and any other
	 * flag two fifths, truncated to an int. The search starts from 0, so all-negative input gives
	 * "0".
	 */
	private String getYFromData(ArrayList<Double> list,int flag) {
		if (list == null || list.size() <= 0)
			return "0";
		Double max = 0.0;
		for (int i = 0; i < list.size(); i++) {
			if ((max > list.get(i))) {

			} else {
				max = list.get(i);
			}
		}
		return flag==1?String.valueOf((int) (max * 4 / 5)):String.valueOf((int) (max * 2 / 5));
	}
	
	/**
	 * Returns the largest value truncated to an int string. Like getYFromData, it starts from 0
	 * and returns "0" for null or empty lists.
	 */
	private String getMaxFromData(ArrayList<Double> list) {
		if (list == null || list.size() <= 0)
			return "0";
		Double max = 0.0;
		for (int i = 0; i < list.size(); i++) {
			if ((max > list.get(i))) {

			} else {
				max = list.get(i);
			}
		}
		return String.valueOf((int) (max / 1.0));
	}

	/**
	 * Returns the smallest non-zero value truncated to an int, so 0, 14 and 12 give "12". If all
	 * values are zero, it returns "0".
	 */
	private String getMinFromData(ArrayList<Double> list) {
		if (list == null || list.size() <= 0)
			return "0";
		ArrayList<Double> datas = new ArrayList<Double>();
		for(int i=0;i<list.size();i++){
			if(list.get(i)!=0)
			datas.add(list.get(i));
		}
		Double min = 0.0;
		if(datas.size()>0){
		    min = datas.get(0);
		for (int i = 0; i < datas.size(); i++) {
			if ((min < datas.get(i))) {

			} else {
				min = datas.get(i);
			}
		}
		}
		return String.valueOf((int) (min / 1.0));
	}
	
	/**
	 * Takes the part after the last underscore as a time stamp starting yyyyMMdd and cuts a label
	 * by period. The day type uses characters 8 and 9, which follow the date; week and month give
	 * MM/dd, and year gives yyyy/MM. Any other type returns null.
	 */
	private String getTimeLabelFromRowKey(String rowKey){
		
		String label = null;
		String[] rowKeys = rowKey.split("_");
		String timeStr = rowKeys[rowKeys.length-1];
		Log.e(TAG, "time="+timeStr); 
		String mDateStr;
		switch (mSearchType) {
		case 1:
			mDateStr = timeStr.substring(8,10); 
			label=mDateStr;
			break;
		case 2:			 
			 mDateStr = timeStr.substring(6,8); 
			 String month = timeStr.substring(4,6);
			 label=month+"/"+mDateStr;
			break;
		case 3:			
			 mDateStr = timeStr.substring(6,8); 
			 String month1 = timeStr.substring(4,6);
			 label=month1+"/"+mDateStr;
			break;
		case 4:
			 String year = timeStr.substring(0,4); 
			 String month2 = timeStr.substring(4,6); 
			 label=year+"/"+month2;
			break;
		}
		return label;
	}

}
