/*
 * Shows sleep periods for the time passed in the launching intent. requestSleep sends the user id,
 * the first stored device name and that time to the health data API. SleepHttpListener then turns
 * the returned records into three parallel lists of begin times, end times and sleep flags and
 * hands them to the SleepLineGraphicView. The chart must be looked up before the request is sent,
 * since the listener draws into it.
 */
package com.peldevo.baseapp.view.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.trinea.android.common.util.ToastUtils;

import com.peldevo.baseapp.api.HealthDataHttpApi;
import com.peldevo.baseapp.core.http.BaseAsyncHttpResponseHandler;
import com.peldevo.baseapp.model.SleepModel;
import com.peldevo.baseapp.utils.AppPreferences;
import com.peldevo.baseapp.utils.PaserJson;
import com.peldevo.baseapp.view.ABaseActivity;
import com.peldevo.baseapp.view.ABaseFragment;
import com.peldevo.baseapp.view.widget.SleepLineGraphicView;
import com.jalbelio.healthapp.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressLint("ShowToast")
public class SleepChartActivity extends ABaseActivity {

	private SleepLineGraphicView chart;
	/**
	 * Stays null when the intent carries no "time" extra; it is then put into the request map as a
	 * null value.
	 */
	private String time ;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sleep_chart);
		if(getIntent().getStringExtra("time")!=null){
			time  = getIntent().getStringExtra("time");
		}
		chart = (SleepLineGraphicView) findViewById(R.id.sleep_graphic);
		initTitleBar();
		requestSleep(time);
		initView();
	}

	private void initView() {

	}

	private void requestSleep(String time) {
		Map<String, String> data = new HashMap<String, String>();
		String devicename = AppPreferences.getDeviceName(
				AppPreferences.getUser().getUserId()).trim();
		if (devicename == null) {
			return;
		}

		// The stored device name may hold several names separated by commas; only the first is
		// sent, e.g. "A,B" sends "A".
		String[] dmNames = devicename.split(",");
		data.put("userId", AppPreferences.getUser().getUserId());
		data.put("deviceName", dmNames[0]);
		data.put("time", time);
		// The type parameter is fixed at "1" for this screen.
		data.put("type", "1");
		SleepHttpListener sleepHttpListener = new SleepHttpListener(
				"sleep:sleep", this);
		// Each request gets a new listener, prepared before the call is made.
		sleepHttpListener.PreparWork();
		HealthDataHttpApi.getInstance(this).requestSleeps(sleepHttpListener,
				data);
	}

	@Override
	public void replaceContentWith(int resId, ABaseFragment newFragment) {

	}

	@Override
	public void replaceContentWith(ABaseFragment newFragment) {

	}
	private void initTitleBar() {
		ImageView leftButton=(ImageView)findViewById(R.id.left_btn);
		leftButton.setVisibility(View.VISIBLE);
		leftButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();	
			}
		});
		((TextView)findViewById(R.id.title)).setText("睡眠详情");
		ImageView rightButton=(ImageView)findViewById(R.id.right_btn);
		rightButton.setImageResource(R.drawable.top_commit_but);
		rightButton.setVisibility(View.GONE);
		
	}
	
	/**
	 * Handles the sleep query response; as an inner class it writes straight into the activity's
	 * chart.
	 */
	class SleepHttpListener extends BaseAsyncHttpResponseHandler {

		public SleepHttpListener(String strTag, Context context) {
			super(strTag, context);
		}

		@Override
		public void successDo(String response, Map<String, String> responMap) {
			Log.d("sleep", response);
			// An empty returnObject leaves the chart as it was, with no toast.
			if (!TextUtils.isEmpty(responMap.get("returnObject"))) {
				PaserJson<SleepModel> pJson = new PaserJson<SleepModel>();
				List<SleepModel> sleepList = pJson.getBeanList(
						responMap.get("returnObject"), SleepModel.class);
				ArrayList<String> beginList = new ArrayList<>();
				ArrayList<String> endList = new ArrayList<>();
				ArrayList<String> flagList = new ArrayList<>();

				if (sleepList.size() == 0) {
					ToastUtils.show(SleepChartActivity.this, "暂无睡眠数据");
				} else {
					// Index i in all three lists refers to the same record, e.g. record 0 fills
					// beginList[0], endList[0] and flagList[0].
					for(int i = 0;i<sleepList.size();i++){
						beginList.add(sleepList.get(i).getBeginTime());
						endList.add(sleepList.get(i).getEndTime());
						flagList.add(sleepList.get(i).getSleepFlag());
					}
					chart.setData(beginList, endList, flagList);
					// Forces the view to redraw with the new data.
					chart.invalidate();

				}

			}
		}

		/**
		 * Failures are ignored, so the chart keeps whatever it showed before.
		 */
		@Override
		public void failureDo(String response) {
			
		}

	}

}
