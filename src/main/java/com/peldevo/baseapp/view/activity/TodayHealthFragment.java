/*
 * Hosts a ViewPager with one chart page per device monitor and a title strip above it.
 * onActivityCreated wires up the pager, its adapter and the indicator. Each onStart then calls
 * requestDeviceList, which builds a device list, flattens it into mMonitors with initDeviceMonitor
 * and rebuilds the pages with initPagers. The device list listener, when it is invoked, takes the
 * same two steps from a server reply. mMonitors is one list object passed to every page, so
 * rebuilding it changes what each page sends to the statistics screen.
 */
package com.peldevo.baseapp.view.activity;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import cn.trinea.android.common.util.JSONUtils;

import com.peldevo.baseapp.core.http.BaseAsyncHttpResponseHandler;
import com.peldevo.baseapp.model.DeviceModel;
import com.peldevo.baseapp.model.DeviceMonitor;
import com.peldevo.baseapp.model.MonitoringModel;
import com.peldevo.baseapp.utils.AppPreferences;
import com.peldevo.baseapp.utils.PaserJson;
import com.jalbelio.healthapp.R;
import com.viewpagerindicator.PageIndicator;
import com.viewpagerindicator.TitlePageIndicator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TodayHealthFragment extends Fragment {
	
	private static final String TAG = "TodayDataFragment";
	private Context mContext;
	private LinearLayout mLayout = null;
	
     private List<DeviceModel> mDevices = new ArrayList<DeviceModel>();
     private ArrayList<DeviceMonitor> mMonitors  = new ArrayList<DeviceMonitor>();
                             
      /**
       * Parallel lists filled together by initPagers: page i shows the fragment at index i under
       * the title at index i.
       */
      private List<Fragment> mFragments = new ArrayList<Fragment>();       
      public List<String> mPagerTitles = new ArrayList<String>();     
     TestFragmentAdapter mAdapter;
     PageIndicator mIndicator;
     ViewPager  mPager;
	
	 @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// 具体fragment实现
		mLayout = (LinearLayout) inflater.inflate(R.layout.fragment_todaydata, container, false);		
		return mLayout;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);			
		mContext = getActivity();

		// The child fragment manager is used because the pages live inside this fragment rather
		// than directly in the activity.
		mAdapter = new TestFragmentAdapter(getChildFragmentManager());

        mPager = (ViewPager)mLayout.findViewById(R.id.pager);
        mPager.setAdapter(mAdapter);

       TitlePageIndicator indicator = (TitlePageIndicator)mLayout.findViewById(R.id.indicator);
        mIndicator = indicator;
        indicator.setViewPager(mPager);
        
      
        final float density = getResources().getDisplayMetrics().density;
        // 0xFFFFFF has a zero alpha byte, so as an ARGB color the background is fully transparent.
        indicator.setBackgroundColor( 0xFFFFFF);
        indicator.setFooterColor( 0xFFAA2222);
        // Multiplying by density converts dp to pixels: on a screen with density 2 the line is 2
        // px and the indicator 8 px.
        indicator.setFooterLineHeight(1 * density); //1dp
        indicator.setFooterIndicatorHeight(4 * density); //4dp
        indicator.setFooterIndicatorStyle(TitlePageIndicator.IndicatorStyle.Underline);
        indicator.setTextColor(0xAA000000);
        indicator.setSelectedColor(Color.BLACK);
        indicator.setSelectedBold(true);
	
	}	
	
	@Override
	public void onStart() {		
		// Called before super.onStart; mContext is already set by onActivityCreated, which runs
		// earlier in the lifecycle. Each start rebuilds mDevices and mMonitors from the built-in
		// device.
		requestDeviceList();	
		super.onStart();			
	}
	
	class TestFragmentAdapter extends FragmentPagerAdapter {
    	 public TestFragmentAdapter(FragmentManager fm) {
             super(fm);
         }

         @Override
         public Fragment getItem(int position) {
             // getCount is taken from mPagerTitles, so this relies on initPagers keeping both
             // lists the same length.
             return mFragments.get(position);
         }

         @Override
         public int getCount() {
             return mPagerTitles.size();
         } 
         
         @Override
         public CharSequence getPageTitle(int position) {
            
             // For every position below getCount the modulo leaves the position unchanged.
             return mPagerTitles.get(position % mPagerTitles.size());
         }
         
     }  
	
	/**
	 * Builds one TodayDetailFragment per entry in mMonitors and gives each the current user id,
	 * its own monitor and the shared monitor list, then tells the adapter the set of pages has
	 * changed. Must run after initDeviceMonitor and after mAdapter exists; onActivityCreated
	 * creates mAdapter before onStart runs.
	 */
	private void initPagers(){
		mFragments.clear();
		mPagerTitles.clear();
		for (DeviceMonitor dm : mMonitors) {
			TodayDetailFragment fragment = new TodayDetailFragment();
			fragment.setUserId(AppPreferences.getUser().getUserId());
			fragment.setDeviceMonitor(dm);
			fragment.setDeviceMonitors(mMonitors);
			mFragments.add(fragment);
			mPagerTitles.add(dm.monitorName);
		}
		mAdapter.notifyDataSetChanged();
	}
	
	private void requestDeviceList() {
		// mContext is null before onActivityCreated, and without a user there is no id to give the
		// pages; in both cases the pages stay as they were.
		if (mContext == null) {
			Log.e(TAG, "mContext == null");
			return;
		}

		if (AppPreferences.getUser() == null) {
			Log.e(TAG, "user is null");
			return;
		}

		 // One device with monitoring ids 1 and 3, which TodayDetailFragment draws as heart and
		 // breath charts, so the pager gets two pages.
		 DeviceModel deviceModel = new DeviceModel();
		   deviceModel.setDeviceId("1");
		   deviceModel.setDeviceName("BCG1号");
		   deviceModel.setDeviceAlias("BCG家里");
		   
		   MonitoringModel m1 =  new  MonitoringModel();
		   m1.setMonitoringId("1");
		   m1.setMonitoringName("心率");
		   
		   MonitoringModel m2 =  new  MonitoringModel();
		   m2.setMonitoringId("3");
		   m2.setMonitoringName("呼吸率");
		   
		   List<MonitoringModel> ml = new ArrayList<MonitoringModel>();
		   ml.add(m1);
		   ml.add(m2);
		   deviceModel.setMonitorings(ml);
		   mDevices.clear();
		   mDevices.add(deviceModel);
		   
		   initDeviceMonitor();
		   initPagers();

		RequestDeviceListHttpListener requestDeviceListHttpListener = new RequestDeviceListHttpListener(
				"TodayDataFragment:requestDeviceListHttpListener", mContext);

		Map<String, String> data = new HashMap<String, String>();
		data.put("userId", AppPreferences.getUser().getUserId());
	}
	
	
	/**
	 * Rebuilds mMonitors with one DeviceMonitor per device and monitoring; a device whose
	 * getMonitorings is null throws NullPointerException.
	 */
	public void initDeviceMonitor() {
		mMonitors.clear();
		for (DeviceModel device : mDevices) {

			List<MonitoringModel> monitors = device.getMonitorings();
			for (MonitoringModel monitor : monitors) {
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
	 * 请求返回后处理Handler
	 * 
	 */
	class RequestDeviceListHttpListener extends BaseAsyncHttpResponseHandler {

		public RequestDeviceListHttpListener(String strTag, Context cToast) {
			super(strTag, cToast);
		}

		@Override
		public void successDo(String response,
				Map<String, String> responMap) {

			Log.d("TAG", response);
			// An empty returnObject or a null parse result leaves the devices and pages unchanged.
			String returnStr = responMap.get("returnObject");
			if (!TextUtils.isEmpty(returnStr)) {
				PaserJson<DeviceModel> pJson = new PaserJson<DeviceModel>();
				List<DeviceModel> deviceList = pJson.getBeanList(
						returnStr, DeviceModel.class);
				if (deviceList != null) {
					// Replaces the devices; initDeviceMonitor rebuilds mMonitors from them.
					mDevices.clear();
					mDevices.addAll(deviceList);
					initDeviceMonitor();
					initPagers();
					
				} 
	        }
		}
		

		@Override
		public void failureDo(String response) {
			// The parsed error map is discarded; the devices and pages stay as they were.
			JSONUtils.parseKeyAndValueToMap(response);
		}
	}
}
