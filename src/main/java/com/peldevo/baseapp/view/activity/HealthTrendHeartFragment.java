/*
 * Shows a heart-rate trend chart with max, average and minimum summaries for the signed-in user.
 * When the view is created it requests the user's devices, then requests trend data for the first
 * device returned, using the period chosen in the day/week/month/year radio group. Each trend
 * request clears the shared label and value lists and records its listener in mHeartListener, so
 * only the newest reply refills them before they are pushed to the LineGraphicView and the summary
 * text views. The title bar animations chain, sliding in and then out again.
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

import cn.trinea.android.common.util.JSONUtils;
import cn.trinea.android.common.util.ToastUtils;

import com.peldevo.baseapp.api.DeviceBean;
import com.peldevo.baseapp.api.HealthDataHttpApi;
import com.peldevo.baseapp.core.http.BaseAsyncHttpResponseHandler;
import com.peldevo.baseapp.model.DeviceModel;
import com.peldevo.baseapp.model.DeviceMonitor;
import com.peldevo.baseapp.model.HeartBeatModel;
import com.peldevo.baseapp.model.ReportMonitor;
import com.peldevo.baseapp.model.UserModel;
import com.peldevo.baseapp.utils.AppPreferences;
import com.peldevo.baseapp.utils.DisplayUtil;
import com.peldevo.baseapp.utils.PaserJson;
import com.peldevo.baseapp.view.widget.LineGraphicView;
import com.jalbelio.healthapp.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 心率趋势界面
 */
public class HealthTrendHeartFragment extends Fragment implements View.OnClickListener, RadioGroup.OnCheckedChangeListener {
	private static final String TAG = "DailyHeartFragment";
	/** UI **/
	private RelativeLayout mLayout;
	/**
	 * Receives the same list instances that are later cleared and refilled, so each setData call
	 * passes whatever the last accepted reply appended.
	 */
	private LineGraphicView chart;
	private RadioGroup segmentText;
	private RadioButton rbtnDay;
	private RadioButton rbtnWeek;
	private RadioButton rbtnMonth;
	private RadioButton rbtnYear;

	/**  请求相关  */
	private int mSearchType =1 ;
	/**---------------------X轴数据-----------------------**/
	private ArrayList<String> mXLabels = new ArrayList<String>();

	/**
	 * Name of the first device in mDevices, refreshed on every trend request and sent as
	 * deviceName.
	 */
	private String dmNames;
	private UserModel mUser;
	private String mUserId;


	/**---------------------折线图顶部信息-----------------------**/
	private TextView firstValue;
	private TextView secondValue;
	private TextView thirdValue;
	private TextView tvMax;
	private TextView tvMin;
	private TextView tvAvg;

	/**---------------------折线图数据信息-----------------------**/
	/** 数据 */
	private ArrayList<Double> yList;
	/**
	 * Per-point series filled in step by mXLabels; index i of each list describes the same data
	 * row.
	 */
	private ArrayList<Double> mMaxYVals = new ArrayList<Double>();
	private ArrayList<Double> mMinYVals = new ArrayList<Double>();
	private ArrayList<Double> mAvgYVals = new ArrayList<Double>();
	/** the listener of the latest heart-rate request; only its reply fills the lists */
	private HeartBeatHttpListener mHeartListener;

	/**---------------------折线图其他-----------------------**/

	private LinearLayout mLayTitle = null;
	private TextView mTvTitle = null;

	/**---------------------数据源-----------------------**/

	private List<DeviceModel> mDevices = new ArrayList<DeviceModel>();
	private ArrayList<ReportMonitor> mReportMonitors = new ArrayList<ReportMonitor>();
	private List<DeviceMonitor> mDeviceMonitors;


	/**---------------------动画-----------------------**/

	// 透明动画
	AlphaAnimation alphaAnimation = null;
	// 位移动画
	TranslateAnimation translateAnimation = null;
	private int colorChangePostion = -1;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The view tree is kept in mLayout because initRadioGroup looks its widgets up through
		// that field rather than a parameter.
		mLayout=(RelativeLayout) inflater.inflate(R.layout.health_trend_breath, container, false);
		mDeviceMonitors = new ArrayList<DeviceMonitor>();
		// mUser must be loaded before requestDeviceList, which reads its user and nursing-home ids
		// to build the request.
		mUser =  AppPreferences.getUser();
		requestDeviceList();
		// initView and initRadioGroup bind the text views, chart and radio group that the reply
		// handlers write to, so a reply that arrives later finds them set.
		initView(mLayout);
		initRadioGroup();
		return mLayout;
	}

	private void initView(RelativeLayout mLayout){
		firstValue = (TextView) mLayout.findViewById(R.id.first_value); // y
		secondValue = (TextView) mLayout.findViewById(R.id.second_value); //y
		thirdValue = (TextView) mLayout.findViewById(R.id.third_value); // y
		tvMax=(TextView) mLayout.findViewById(R.id.tv_value_max);
		tvMin=(TextView) mLayout.findViewById(R.id.tv_value_min);
		tvAvg=(TextView) mLayout.findViewById(R.id.tv_value_avg);
		SimpleDateFormat df = new SimpleDateFormat("yyyy/MM/dd");// 设置日期格式
		String time = df.format(new Date());// new Date()为获取当前系统时间
		
		mLayTitle = (LinearLayout) mLayout.findViewById(R.id.lay_title);
		mTvTitle = (TextView) mLayout.findViewById(R.id.tv_title);
		chart = (LineGraphicView) mLayout.findViewById(R.id.line_graphic);
		chart.setVisibility(View.VISIBLE);		
		// Draws an empty chart first, with "120" as the top value string and the current search
		// type, until data arrives.
		chart.setData(mXLabels,mMaxYVals,mAvgYVals,mMinYVals,"120",mSearchType,2);
	}
	private void initRadioGroup(){
		segmentText = (RadioGroup) mLayout.findViewById(R.id.segment_radio_group);
		rbtnDay = (RadioButton) mLayout.findViewById(R.id.btn_day);
		rbtnWeek = (RadioButton) mLayout.findViewById(R.id.btn_week);
		rbtnMonth = (RadioButton) mLayout.findViewById(R.id.btn_month);
		rbtnYear = (RadioButton) mLayout.findViewById(R.id.btn_year);
		segmentText.setOnCheckedChangeListener(this);
	}
	/**
	 * 获取设备列表
	 */
	private void requestDeviceList() {
		// Handles the device-list reply; on success it replaces mDevices and starts the first
		// heart-rate request.
		BaseAsyncHttpResponseHandler requestDeviceListHttpListener = new BaseAsyncHttpResponseHandler(
				"DailyHeartFragment:requestDeviceListHttpListener",
				getActivity()) {
			/**
			 * 获取设备列表成功后的方法实现
			 */
			@Override
			@SuppressLint("SimpleDateFormat")
			public void successDo(String response,Map<String, String> responMap) {
				Log.d("TAG", response);

				// An empty returnObject leaves mDevices unchanged and sends no trend request, so
				// the chart stays empty.
				if (!TextUtils.isEmpty(responMap.get("returnObject"))) {
					PaserJson<DeviceModel> pJson = new PaserJson<DeviceModel>();
					List<DeviceModel> deviceList = pJson.getBeanList(
							responMap.get("returnObject"), DeviceModel.class);
					// An empty device list also keeps the previous mDevices, since
					// requestHeartBeat needs at least one device to read index 0.
					if (deviceList.size() != 0) {
						mDevices.clear();
						mDevices.addAll(deviceList);

						Calendar calendar = Calendar.getInstance();
						calendar.add(Calendar.DATE, -1);
						Date date = calendar.getTime();
						SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd");
						
						if (mDevices.size() != 0) {
							requestHeartBeatData();

						}
					}
				}
				
			}

			/**
			 * 获取设备列表请求失败后的方法实现
			 */
			@Override
			public void failureDo(String response) {
			}

		};



		Map<String, String> data = new HashMap<String, String>();
		// Both device endpoints receive only the user id; the nursing-home id only selects which
		// endpoint is called.
		data.put("userId", mUser.getUserId());
		// 根据用户ID获取设备
		if (!TextUtils.isEmpty(mUser.getNursinghomeId())) {
			DeviceBean.getDeviceBean(getActivity())
					.requestDeviceByNursinghomeUserId(requestDeviceListHttpListener, data);

		} else {
			DeviceBean.getDeviceBean(getActivity())
					.requestDeviceByUserId(requestDeviceListHttpListener, data);
		}

	}


	/**
	 * 获取心率数据
	 */
	@SuppressLint("SimpleDateFormat")
	private void requestHeartBeatData() {
		// Clearing here, before the request is sent, means the chart's lists are empty until the
		// newest reply appends to them.
		mXLabels.clear();
		mAvgYVals.clear();
		mMaxYVals.clear();
		mMinYVals.clear();

		/* 设置时间 */
		Calendar calendar = Calendar.getInstance();
		calendar.add(Calendar.DATE, -1);
		Date date = calendar.getTime();
		SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd");
		// Produces a twelve-character stamp in yyyyMMddHHmm form for yesterday at 23:59, so every
		// period is requested relative to the end of the previous day.
		String startDateStr = df.format(date) + "2359";


		// Guards requestHeartBeat, which reads mDevices.get(0); a period change before any device
		// loads only clears the lists.
		if (mDevices.size() != 0) {
			this.requestHeartBeat(startDateStr);
		}
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Maps the checked button to search type 1 to 4; an unmatched id keeps the previous type
		// but still re-requests.
		if (group == segmentText) {
			switch (checkedId) {
			case R.id.btn_day:
				this.mSearchType = 1;
				break;
			case R.id.btn_week:
				this.mSearchType = 2;
				break;
			case R.id.btn_month:
				this.mSearchType = 3;
				break;
			case R.id.btn_year:
				this.mSearchType = 4;
				break;
			}
			requestHeartBeatData();
		}
		
	}
	/**
	 * Handles the trend response for the current mSearchType. Only the latest request's reply
	 * appends to the X label and max/avg/min lists that requestHeartBeatData cleared, so one
	 * response fills the chart.
	 */
	class HeartBeatHttpListener extends BaseAsyncHttpResponseHandler {
		/**
		 * The tag and context are passed straight to the base handler; a new instance is created
		 * for every request.
		 */
		public HeartBeatHttpListener(String strTag, Context context) {
			super(strTag, context);
		}

		@Override
		public void successDo(String response, Map<String, String> responMap) {
			Log.d(TAG, response);
			// Replies whose listener is no longer mHeartListener are dropped, so an earlier slow
			// reply cannot append to lists cleared for a newer period.
			if (this == mHeartListener && !TextUtils.isEmpty(responMap.get("returnObject"))) {
				PaserJson<HeartBeatModel> pJson = new PaserJson<HeartBeatModel>();
				List<HeartBeatModel> heartBeatList = pJson.getBeanList(
						responMap.get("returnObject"), HeartBeatModel.class);
				if(heartBeatList!=null){
					for (int i = 0; i < heartBeatList.size(); i++) {
						HeartBeatModel heartModel = heartBeatList.get(i);
						// Day view keeps every row, including empty hours; the other periods skip
						// rows whose max value is the exact string "0".
						if (mSearchType==1) {
							mXLabels.add(getTimeLabelFromRowKey(heartModel.getRowKey()));
							mMaxYVals.add(Double.valueOf(heartModel.getMaxValue()));
							mAvgYVals.add(Double.valueOf(heartModel.getAvgValue()));
							mMinYVals.add(Double.valueOf(heartModel.getMinValue()));
						}else if(!heartModel.getMaxValue().equals("0")){
							mXLabels.add(getTimeLabelFromRowKey(heartModel.getRowKey()));
							mMaxYVals.add(Double.valueOf(heartModel.getMaxValue()));
							mAvgYVals.add(Double.valueOf(heartModel.getAvgValue()));
							mMinYVals.add(Double.valueOf(heartModel.getMinValue()));
						}

					}
					// Each summary falls back to "0" when no rows were kept; getValue would
					// otherwise divide by an empty size.
					if (mAvgYVals.size() > 0) {
						tvAvg.setText(getValue(mAvgYVals));
					}else{
						tvAvg.setText(String.valueOf(0));
					}
					if (mMaxYVals.size() > 0) {
						tvMax.setText(getMaxFromData(mMaxYVals));
					}else{
						tvMax.setText(String.valueOf(0));
					}
					if (mMinYVals.size() > 0) {
						tvMin.setText(getMinFromData(mMinYVals));
					}else{
						tvMin.setText(String.valueOf(0));
					}

					// Axis marks are four fifths and two fifths of the largest max value,
					// truncated; a max of 150 gives "120" and "60".
					firstValue.setText(getYFromData(mMaxYVals, 1));
					secondValue.setText(getYFromData(mMaxYVals, 2));
					thirdValue.setText(String.valueOf(0));
					// The chart's top value is the truncated largest max, then invalidate forces a
					// redraw with the refilled lists.
					chart.setData(mXLabels, mMaxYVals, mAvgYVals,mMinYVals, getMaxFromData(mMaxYVals),mSearchType,2);
	        		chart.invalidate();
				}
			}
        }
        @Override
        public void failureDo(String response) {
        	// The failure body is parsed as a key-value map and its returnObject is shown as a
        	// toast.
        	Map<String, String> responMap = JSONUtils.parseKeyAndValueToMap(response);
	           	ToastUtils.show(getActivity(), responMap.get("returnObject"));
	           	}
	};

	private void requestHeartBeat(String time) {
		Map<String, String> data = new HashMap<String, String>();
		// Trend data is always requested for the first device in the list; any other devices are
		// not queried.
		this.dmNames= mDevices.get(0).getDeviceName();
		mUserId =mUser.getUserId();
		data.put("userId", mUserId);
		data.put("deviceName",dmNames);
		data.put("time", time);
		data.put("type",String.valueOf(mSearchType));
		HeartBeatHttpListener heartBeatHttpListener=new HeartBeatHttpListener("DailyHeartFragment:heart",getActivity());
		// Must be set before the request is sent so successDo recognises this listener as the
		// current one.
		mHeartListener = heartBeatHttpListener;
		heartBeatHttpListener.PreparWork();
		HealthDataHttpApi.getInstance(getActivity()).requestHeartBeats(heartBeatHttpListener,
				data);
	}

	/**
	 * 根据数据源动态设置Y轴
	 * 
	 * @param list
	 * @param flag
	 *            1 上Y轴 2 下Y轴
	 */
	private String getYFromData(ArrayList<Double> list, int flag) {
		// Returns the largest value scaled by flag, or "0" for a null or empty list.
		if (list != null) {
			if (list.size() > 0) {
				// Starting at 0.0 means an all-negative list yields 0 rather than its largest
				// element.
				Double max = 0.0;
				for (int i = 0; i < list.size(); i++) {
					if (max > list.get(i)) {
						continue;
					}
					max = list.get(i);
				}
				if (flag == 1) {
					max = max * 4.0 / 5.0;
				} else {
					max = max * 2.0 / 5.0;
				}
				return String.valueOf((int) max.doubleValue());
			} else {
				return "0";
			}
		} else {
			return "0";
		}

	}

	/**
	 * Returns the largest value truncated to an int, so 98.7 gives "98"; null or empty gives "0".
	 */
	private String getMaxFromData(ArrayList<Double> list) {
		if (list != null) {
			if (list.size() > 0) {
				Double max = 0.0;
				for (int i = 0; i < list.size(); i++) {
					if (max > list.get(i)) {
						continue;
					}
					max = list.get(i);
				}
				max = max / 1.0;
				return String.valueOf((int) max.doubleValue());
			} else {
				return "0";
			}
		} else {
			return "0";
		}

	}
	/**
	 * Zeros are treated as missing readings and ignored; [0, 62, 55.5] gives "55".
	 */
	private String getMinFromData(ArrayList<Double> list) {
		if (list != null) {
			if (list.size() > 0) {
				ArrayList<Double> datas = new ArrayList<Double>();
				for (int i = 0; i < list.size(); i++) {
					if (list.get(i)!=0.0) {
						datas.add(list.get(i));
					}
				}
				// If every value was zero, min stays 0.0 and "0" is returned.
				Double min = 0.0;
				if (datas.size()>0) {
					min=datas.get(0);
				}
				for (int i = 0; i < datas.size(); i++) {
					if (min < datas.get(i)) {
						continue;
					}
					min = datas.get(i);
				}
				min = min / 1.0;
				return String.valueOf((int) min.doubleValue());
			} else {
				return "0";
			}
		} else {
			return "0";
		}

	}



	/**
	 * Slides the title bar down 40dp from above while fading it in over 1000 ms, makes it visible
	 * at start and starts layTitleOut when it finishes.
	 */
	private void layTitleIn() {
		int yLength = DisplayUtil.dip2px(getActivity(), 40);
		translateAnimation = new TranslateAnimation(0, 0, -yLength, 0);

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
	 * Averages the list and truncates the result. In day view zeros are skipped, so [0, 60, 80]
	 * gives "70"; other views average every value, giving 140/3 and "46".
	 */
	public String getValue(ArrayList<Double> data) {
		Double total = 0.0;
		if (mSearchType==1) {
			ArrayList<Double> datas = new ArrayList<Double>();
			for (int i = 0; i < data.size(); i++) {
				if (data.get(i)!=0.0) {
					datas.add(data.get(i));
				}
			}
			for (int i = 0; i < datas.size(); i++) {
				total += datas.get(i);
			}
			// With only zeros in day view this is 0.0/0, which is NaN, and casting NaN to int
			// yields 0.
			total = total / datas.size();
			return String.valueOf((int) total.doubleValue());
		} else {
			for (int i = 0; i < data.size(); i++) {
				total += data.get(i);
			}
			total = total / data.size();
			return String.valueOf((int) total.doubleValue());
		}

	}

	/**
	 * Reverses layTitleIn: slides the bar up 40dp while fading out, then sets it GONE so it takes
	 * no layout space.
	 */
	private void layTitleOut() {
		int yLength = DisplayUtil.dip2px(getActivity(), 40);
		translateAnimation = new TranslateAnimation(0, 0, 0, -yLength);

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
	 * 下标格式转换
	 *
	 * @param rowKey
	 */
	private String getTimeLabelFromRowKey(String rowKey) {
		String label = null;
		// Only the part after the last underscore is used as the timestamp, so any prefix in the
		// row key is ignored.
		String[] rowKeys = rowKey.split("_");
		String timeStr = rowKeys[rowKeys.length - 1];
		Log.e(TAG, "time=" + timeStr);
		// Assuming a yyyyMMddHH… timestamp, day view shows the hour, week and month views show
		// MM/dd and year view shows yyyy/MM; a search type outside 1 to 4 returns null, and a
		// segment too short for the chosen substring throws StringIndexOutOfBoundsException.
		switch (mSearchType) {
			case 1:
				label = timeStr.substring(8,10);
				break;
			case 2:
				String day = timeStr.substring(6, 8);
				String month = timeStr.substring(4, 6);
				label = month+"/"+day;
				break;
			case 3:
				String daym = timeStr.substring(6, 8);
				String monthm = timeStr.substring(4, 6);
				label = monthm+"/"+daym;
				break;
			case 4:
				String year = timeStr.substring(0, 4);
				String monthy = timeStr.substring(4, 6);
				label = year+"/"+monthy;
				break;

			default:
				break;
		}

		return label;
	}
	@Override
	public void onClick(View v) {
		
	}
}
