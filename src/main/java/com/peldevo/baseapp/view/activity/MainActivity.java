/*
 * Main tabbed home screen. onCreate reads the stored user, builds the bottom bar and asks the
 * server for that user's devices. The device reply decides whether tab 0 stays visible, and it
 * creates the HomeFragmentManager that later tab taps rely on. The same onCreate also starts
 * AbnormalDataMQTTService if it is not already running, and checks for an app update, which may
 * show a dialog. Tab styling always works the same way: resetTextView grays every tab, then the
 * chosen tab is highlighted.
 */
package com.peldevo.baseapp.view.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.peldevo.baseapp.api.DeviceBean;
import com.peldevo.baseapp.api.VersionHttpApi;
import com.peldevo.baseapp.core.http.BaseAsyncHttpResponseHandler;
import com.peldevo.baseapp.model.DeviceModel;
import com.peldevo.baseapp.model.UserModel;
import com.peldevo.baseapp.model.VersionBean;
import com.peldevo.baseapp.utils.AppPreferences;
import com.peldevo.baseapp.utils.HomeFragmentManager;
import com.peldevo.baseapp.utils.PaserJson;
import com.peldevo.baseapp.utils.SysTools;
import com.peldevo.baseapp.view.ABaseActivity;
import com.peldevo.baseapp.view.ABaseFragment;
import com.peldevo.baseapp.view.service.AbnormalDataMQTTService;
import com.peldevo.baseapp.view.widget.IosDialog;
import com.jalbelio.healthapp.R;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MainActivity extends ABaseActivity implements View.OnClickListener {

	private final static String TAG = "MainActivity";
	/**
	 * Set to the newest instance in each onCreate and never cleared here, so it points at the last
	 * created activity.
	 */
	public static MainActivity mainActivity;
	// 底栏
	private LinearLayout rbtn0, rbtn1, rbtn2, rbtn3, rbtn4;
	// 底栏显示
	private ImageView tabImage0, tabImage1, tabImage2, tabImage3, tabImage4;

	private TextView tabText0, tabText1, tabText2, tabText3, tabText4;
	private LinearLayout  mLayout, mBottomlayout;
	HomeFragmentManager homeFragmentManager;
	final UMSocialService mController=UMServiceFactory.getUMSocialService("com.umeng.share");

	/**
	 * Read once in onCreate; its userId and nursinghomeId decide which device request is sent.
	 */
	private UserModel mUser;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		Log.d("Park", "MainActivity onCreate");
		mainActivity = this;
		mUser = AppPreferences.getUser();
		 
		initView();
		
		requestDeviceList();
		
		rbtn0.setOnClickListener(this);
		rbtn1.setOnClickListener(this);
		rbtn2.setOnClickListener(this);
		rbtn3.setOnClickListener(this);
		rbtn4.setOnClickListener(this);
		
		new StartServiceThread().run();

		checkAppUpdate();

	}
	/**
	 * Replaced wholesale (cleared, then refilled) on each successful device reply that parses to a
	 * non-null list.
	 */
	private List<DeviceModel> mDevices = new ArrayList<DeviceModel>();

	private void requestDeviceList() {

		BaseAsyncHttpResponseHandler requestDeviceListHttpListener = new BaseAsyncHttpResponseHandler(TAG + ":requestDeviceListHttpListener", this) {
			@SuppressLint("SimpleDateFormat")
			@Override
			public void successDo(String successStr, Map<String, String> responMap) {
				Log.d("TAG", successStr);
				// If returnObject is empty or parses to null, no HomeFragmentManager is created,
				// so onClick ignores every tab tap.
				if (!TextUtils.isEmpty(responMap.get("returnObject"))) {
					PaserJson<DeviceModel> pJson = new PaserJson<DeviceModel>();
					List<DeviceModel> deviceList = pJson.getBeanList(responMap.get("returnObject"), DeviceModel.class);
					if (deviceList != null) {
						mDevices.clear();
						mDevices.addAll(deviceList);
						StringBuilder name = null;
						if(deviceList.size()>0){
							// The names are joined with commas, e.g. "a,b".
							for (DeviceModel device : deviceList) {
								name = name == null ? new StringBuilder() : name.append(",");
								name.append(device.getDeviceName());
							} 
						} 
						// A trailing comma is added, so devices "a" and "b" are stored as "a,b,".
						// An empty list stores "". The key is the userId freshly read from
						// AppPreferences, not mUser.
						if(name!=null)
							AppPreferences.setDeviceName(AppPreferences.getUser().getUserId(), name.toString()+",");	
						else
							AppPreferences.setDeviceName(AppPreferences.getUser().getUserId(), "");
						// Both branches open cached index 1. Only the empty-list branch hides tab
						// 0 and passes false to the manager.
						if(deviceList.size()>0){
							homeFragmentManager = new HomeFragmentManager(MainActivity.this, R.id.fragment_container_layout,true);
							homeFragmentManager.changeFragmentByCache(1);
						}else{
							rbtn0.setVisibility(View.GONE);
							homeFragmentManager = new HomeFragmentManager(MainActivity.this, R.id.fragment_container_layout,false);
							homeFragmentManager.changeFragmentByCache(1);
						}
							

					}
				}
			}

			// On failure the manager is built as for an empty list, but tab 0 stays visible.
			@Override
			public void failureDo(String response) {
				homeFragmentManager = new HomeFragmentManager(MainActivity.this, R.id.fragment_container_layout,false);
				homeFragmentManager.changeFragmentByCache(1);
			}

		};
		// Only userId is sent. A non-empty nursinghomeId switches to the nursing-home endpoint.
		Map<String, String> data = new HashMap<String, String>();
		data.put("userId", mUser.getUserId());
		if(!TextUtils.isEmpty(mUser.getNursinghomeId()))
		DeviceBean.getDeviceBean(this).requestDeviceByNursinghomeUserId(requestDeviceListHttpListener, data);
		else DeviceBean.getDeviceBean(this).requestDeviceByUserId(requestDeviceListHttpListener, data);
	}
	/**
	 * Ends by styling tab 1 as selected, although its fragment appears only once the device reply
	 * creates the manager.
	 */
	private void initView() {
		mLayout = (LinearLayout) findViewById(R.id.shouyei);
		mBottomlayout = (LinearLayout) findViewById(R.id.bottom_lay);
		rbtn0 = (LinearLayout) findViewById(R.id.button_zero);
		rbtn1 = (LinearLayout) findViewById(R.id.button_one);
		rbtn2 = (LinearLayout) findViewById(R.id.button_two);
		rbtn3 = (LinearLayout) findViewById(R.id.button_three);
		rbtn4 = (LinearLayout) findViewById(R.id.button_four);

		tabImage0 = (ImageView) findViewById(R.id.tab_image_0);
		tabImage1 = (ImageView) findViewById(R.id.tab_image_1);
		tabImage2 = (ImageView) findViewById(R.id.tab_image_2);
		tabImage3 = (ImageView) findViewById(R.id.tab_image_3);
		tabImage4 = (ImageView) findViewById(R.id.tab_image_4);

		tabText0 = (TextView) findViewById(R.id.tab_text_0);
		tabText1 = (TextView) findViewById(R.id.tab_text_1);
		tabText2 = (TextView) findViewById(R.id.tab_text_2);
		tabText3 = (TextView) findViewById(R.id.tab_text_3);
		tabText4 = (TextView) findViewById(R.id.tab_text_4);

		// 默认进入 家庭护理
		clikBtnOne();
	}

	/**
	 * Overridden empty without calling super, so nothing is written to outState.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
	}

	private long mExitTime;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// mExitTime starts at 0, so the first back press always shows the toast. Example: a
			// press at t followed by one at t+1000 finishes the activity. A second press at t+2000
			// shows the toast again and resets the timer.
			if ((System.currentTimeMillis() - mExitTime) > 1500)// 如果两次按键时间间隔大于1500毫秒，则不退出
			{
				Toast.makeText(this, R.string.string_again_out, Toast.LENGTH_SHORT).show();
				mExitTime = System.currentTimeMillis(); // 更新按键时间
			} else {
				finish();
			}
			// Returning true consumes the back key, so the default back handling never runs while
			// this branch is taken.
			return true; // 处理完后，不再向下传递按键事件
		}

		return super.onKeyDown(keyCode, event);
	}

 
 

	/**
	 * Fires once per onCreate. The reply is handled by CheckAppUpdateCBack.
	 */
	private void checkAppUpdate() {
		Map<String, String> data = new HashMap<String, String>();
		data.put("os", "1");
		data.put("type", "1");
		CheckAppUpdateCBack cb = new CheckAppUpdateCBack(TAG, this);
		VersionHttpApi.getInstance(this).checkAppUpdate(cb, data);
	}

	/**
	 * Inner class so that its callbacks can reach the activity through MainActivity.this.
	 */
	class CheckAppUpdateCBack extends BaseAsyncHttpResponseHandler {

		public CheckAppUpdateCBack(String strTag, Context context) {
			super(strTag, context);
		}

		@Override
		public void successDo(String successStr, Map<String, String> responMap) {
			Log.d(TAG, successStr);
			if (!TextUtils.isEmpty(responMap.get("returnObject"))) {
				PaserJson<VersionBean> pJson = new PaserJson<VersionBean>();
				VersionBean versionBean = pJson.getBean(responMap.get("returnObject"), VersionBean.class);
				if (versionBean != null) {
					String versionCode = SysTools.getVersion(MainActivity.this);
					Log.v("versionCode", versionCode);
					// A plain string inequality, so any difference shows the dialog, whether the
					// server version is newer or older. For example, "1.0.1" against "1.0.2"
					// triggers it in either direction.
					if (!versionCode.equals(versionBean.getVersionCode())) {
						// Turns a null or empty release note into "" before it reaches setHtml.
						if (TextUtils.isEmpty(versionBean.getReleaseNote())) {
							versionBean.setReleaseNote("");
						}

						showUpdataIosDialog(versionBean);

					} else {
						Log.v("versionCode", versionCode + "versionBean" + versionBean.getVersionCode());
					}
				}
			}
		}

		/**
		 * Failures are silent; no dialog is shown and nothing is retried.
		 */
		@Override
		public void failureDo(String errorStr) {

		}

	}

	/**
	 * The positive slot carries the cancel label and only closes the activity when forceUpgrade is
	 * "1". The negative slot carries the confirm label and opens updateUrl.
	 */
	public void showUpdataIosDialog(final VersionBean versionBean) {
		IosDialog iosDialog = new IosDialog(this);
		iosDialog.builder().setMsgTextView(Gravity.LEFT).setHtml(versionBean.getReleaseNote()).setTitle("新版本更新通知")

		.setPositiveButton("取消", new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Calling equals on getForceUpgrade() needs the field to be non-null.
				if (versionBean.getForceUpgrade().equals("1")) {
					finish();
				}
			}

		}).setNegativeButton("确定", new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				String urlString = versionBean.getUpdateUrl();

				Uri uri = Uri.parse(urlString);

				// ACTION_VIEW hands the URL to whichever app handles it, usually a browser or
				// store.
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);

				startActivity(intent);
				// A forced upgrade closes this screen after launching the URL, so the old version
				// cannot be kept in use.
				if (versionBean.getForceUpgrade().equals("1")) {
					finish();
				}

			}
		}).show();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Paired with onPause so the analytics SDK can time each visit.
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
 
	@SuppressLint({ "ResourceAsColor", "NewApi" })
	@Override
	public void onClick(View v) {
		// homeFragmentManager is created only in the device request callbacks, so a tap before a
		// reply arrives has nothing to switch.
		if (homeFragmentManager == null) {
			return;
		}
		// Tab 0 keeps the dark bottom bar and daily_health background. Tab 1 delegates to
		// clikBtnOne. Tabs 2 to 4 switch to the app background with a white bar. Each case
		// highlights only its own tab after resetTextView.
		switch (v.getId()) {
		case R.id.button_zero:
			resetTextView();
			// Here resetTextView runs before the switch, unlike in cases 2 to 4. Either order
			// gives the same final look.
			homeFragmentManager.changeFragmentByCache(0);
			mBottomlayout.setBackgroundResource(R.color.alpa_black);
			mLayout.setBackgroundResource(R.drawable.daily_health);
			tabImage0.setImageDrawable(getResources().getDrawable(R.drawable.tab0_p));
			break;
		case R.id.button_one:
			homeFragmentManager.changeFragmentByCache(1);
			clikBtnOne();
			break;
		case R.id.button_two:
			homeFragmentManager.changeFragmentByCache(2);
			resetTextView();
			mLayout.setBackgroundResource(R.color.app_backgound);
			mBottomlayout.setBackgroundResource(R.color.white);
			tabText2.setTextColor(getResources().getColor(R.color.main_bottom_textcolor));
			tabImage2.setImageDrawable(getResources().getDrawable(R.drawable.tab2_p));
			break;
		case R.id.button_three:
			homeFragmentManager.changeFragmentByCache(3);
			resetTextView();
			mLayout.setBackgroundResource(R.color.app_backgound);
			mBottomlayout.setBackgroundResource(R.color.white);
			tabText3.setTextColor(getResources().getColor(R.color.main_bottom_textcolor));
			tabImage3.setImageDrawable(getResources().getDrawable(R.drawable.tab3_p));
			break;
		case R.id.button_four:
			homeFragmentManager.changeFragmentByCache(4);
			resetTextView();
			mLayout.setBackgroundResource(R.color.app_backgound);
			mBottomlayout.setBackgroundResource(R.color.white);
			tabText4.setTextColor(getResources().getColor(R.color.main_bottom_textcolor));
			tabImage4.setImageDrawable(getResources().getDrawable(R.drawable.tab4_p));
			break;

		}
	}
	
	@SuppressLint("NewApi") 
	private void clikBtnOne() {
		resetTextView();
		
		mBottomlayout.setBackgroundResource(R.color.alpa_black);
		mLayout.setBackgroundResource(R.drawable.daily_health);
		tabText1.setTextColor(getResources().getColor(R.color.main_bottom_textcolor));
		tabImage1.setImageDrawable(getResources().getDrawable(R.drawable.tab1_p));
		tabImage2.setImageDrawable(getResources().getDrawable(R.drawable.tab2_white));
		tabImage3.setImageDrawable(getResources().getDrawable(R.drawable.tab3_white));
		tabImage4.setImageDrawable(getResources().getDrawable(R.drawable.tab4_white));
		tabText2.setTextColor(getResources().getColor(R.color.white));
		tabText3.setTextColor(getResources().getColor(R.color.white));
		tabText4.setTextColor(getResources().getColor(R.color.white));
	}

	/**
	 * Every highlight path calls this first, so only one tab ever shows its selected color and
	 * icon.
	 */
	private void resetTextView() {
	 	
		tabText0.setTextColor(getResources().getColor(R.color.gray));
		tabText1.setTextColor(getResources().getColor(R.color.gray));
		tabText2.setTextColor(getResources().getColor(R.color.gray));
		tabText3.setTextColor(getResources().getColor(R.color.gray));
		tabText4.setTextColor(getResources().getColor(R.color.gray));
		
		
		tabImage0.setImageDrawable(getResources().getDrawable(R.drawable.tab0_n));
		tabImage1.setImageDrawable(getResources().getDrawable(R.drawable.tab1_n));
		tabImage2.setImageDrawable(getResources().getDrawable(R.drawable.tab2_n));
		tabImage3.setImageDrawable(getResources().getDrawable(R.drawable.tab3_n));
		tabImage4.setImageDrawable(getResources().getDrawable(R.drawable.tab4_n));
	}

	/**
	 * Both overrides are empty, so fragment swaps requested through ABaseActivity do nothing here.
	 * Tabs change only through homeFragmentManager.
	 */
	@Override
	public void replaceContentWith(int id, final ABaseFragment fragment) {
	}

	@Override
	public void replaceContentWith(ABaseFragment fragment) {
	}

	/**
	 * run() is invoked directly in onCreate, not through a Thread, so the check and any start
	 * happen synchronously on the main thread.
	 */
	class StartServiceThread implements Runnable {
		public void run() {
			// The service is looked up by its canonical class name through the application
			// context.
			boolean isRunning = SysTools.isServiceRunning(MainActivity.this.getApplicationContext(), AbnormalDataMQTTService.class.getCanonicalName());
			Log.d(TAG, "PushServicePatient isRunning = " + isRunning);

			// 如果不是在运行，则启动
			if (!isRunning) {
				// Starting only when not running prevents a second start request every time the
				// activity is recreated.
				AbnormalDataMQTTService.actionStart(MainActivity.this.getApplicationContext(), "打开应用，开启PushServiceNew");
			}
		}

	}
}
