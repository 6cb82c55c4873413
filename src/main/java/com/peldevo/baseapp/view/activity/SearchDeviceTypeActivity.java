/*
 * Lets the user pick a device type to add. On creation it requests the type list from the server,
 * and queryDeviceTypeList copies the returned types into deviceTypeModels and refreshes the list.
 * Typing in the search box filters that list into searchDeviceTypeModels and swaps the list view
 * between two adapters, one over each list. Tapping a row reads the config type of whichever list
 * is showing and opens one of two dialogs that are built on first use; type 1 leads, on WiFi only,
 * to the pairing screen. init must run before the first response arrives, because the response
 * handler notifies deviceTypeAdapter.
 */
package com.peldevo.baseapp.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.trinea.android.common.util.JSONUtils;
import cn.trinea.android.common.util.ToastUtils;

import com.peldevo.baseapp.api.DeviceBean;
import com.peldevo.baseapp.core.http.BaseAsyncHttpResponseHandler;
import com.peldevo.baseapp.model.DeviceTypeConfigModel;
import com.peldevo.baseapp.model.DeviceTypeModel;
import com.peldevo.baseapp.utils.NetUtils;
import com.peldevo.baseapp.utils.PaserJson;
import com.peldevo.baseapp.view.ABaseActivity;
import com.peldevo.baseapp.view.ABaseFragment;
import com.peldevo.baseapp.view.adapter.DeviceTypeAdapter;
import com.peldevo.baseapp.view.widget.ClearEditText;
import com.peldevo.baseapp.view.widget.EditDialog;
import com.peldevo.baseapp.view.widget.IosDialog;
import com.jalbelio.healthapp.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class SearchDeviceTypeActivity extends ABaseActivity {
	private final String TAG = "SearchDeviceTypeActivity";
	private DeviceTypeAdapter deviceTypeAdapter;
	/**
	 * Full list from the server; it is cleared and refilled in place, so deviceTypeAdapter, which
	 * was built over this same instance, sees the new rows.
	 */
	private ArrayList<DeviceTypeModel> deviceTypeModels = new ArrayList<>();
	/**
	 * Filtered subset, rebuilt on each non-empty search; searchDeviceTypeAdapter is bound to this
	 * same instance.
	 */
	private ArrayList<DeviceTypeModel> searchDeviceTypeModels = new ArrayList<>();
	private DeviceTypeAdapter searchDeviceTypeAdapter;
	private ListView deviceTypeList;
	private ClearEditText searchTv;
	private IosDialog iosDialog;
	private EditDialog editDialog;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search_device_type_layout);
        initTitleBar();
        init();
        getDeviceData();
    }
    @Override
    public void replaceContentWith(int resId, ABaseFragment newFragment) {
    	
    }
    @Override
    public void replaceContentWith(ABaseFragment newFragment) {
    }
    /**
     * Passed to both adapters along with the list view; a message with what 100 makes the list
     * re-measure itself with unspecified width and height, and other messages are ignored.
     */
    Handler handler = new Handler() {
  		public void handleMessage(Message msg) {
  			if (msg.what == 100) {
  				deviceTypeList.measure(View.MeasureSpec.UNSPECIFIED,
  		                View.MeasureSpec.UNSPECIFIED);
  			}
  		};
  	};
  	private void getDeviceData()
  	{
  		Map<String, String> map = new HashMap<String, String>();
  		// Prepares the shared response handler before each request; the map is sent empty, so no
  		// parameters go with the query.
  		queryDeviceTypeList.PreparWork();
  		DeviceBean.getDeviceBean(this).getDeviceType(queryDeviceTypeList, map);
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
		((TextView)findViewById(R.id.title)).setText("选择设备类型");
		ImageView rightButton=(ImageView)findViewById(R.id.right_btn);
		rightButton.setVisibility(View.INVISIBLE);
		
	}
  	private void init()
    {
  		searchTv = (ClearEditText)findViewById(R.id.et_search);
  		searchTv.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// Example: with types "Scale" and "Lamp", typing "am" keeps only "Lamp"; the match
				// is a case-sensitive substring test on the type name.
				if (!TextUtils.isEmpty(s.toString())) {
					// Cleared first so matches from the previous keystroke don't pile up.
					searchDeviceTypeModels.clear();
					for (DeviceTypeModel deviceTypeModel : deviceTypeModels) {
						if (deviceTypeModel.getTypeName().contains(s
								.toString())) {
							searchDeviceTypeModels.add(deviceTypeModel);
						}
					}
					// Switches the list to the filtered adapter; clearing the box puts the full
					// adapter back, and each search scans the full list again.
					deviceTypeList.setAdapter(searchDeviceTypeAdapter);
					searchDeviceTypeAdapter.notifyDataSetChanged();
				} else {
					deviceTypeList.setAdapter(deviceTypeAdapter);
					deviceTypeAdapter.notifyDataSetChanged();
				}
			}
		});
  		deviceTypeList = (ListView)findViewById(R.id.type_list);
  		// Both adapters get the same handler and list view; only the backing list differs.
  		deviceTypeAdapter = new DeviceTypeAdapter(SearchDeviceTypeActivity.this, deviceTypeModels, handler, deviceTypeList);//设备类型
  		searchDeviceTypeAdapter = new DeviceTypeAdapter(SearchDeviceTypeActivity.this, searchDeviceTypeModels, handler, deviceTypeList);
  		deviceTypeList.setAdapter(deviceTypeAdapter);
  		deviceTypeList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Reads the row through the adapter currently set, so position indexes the
				// filtered list while a search is active. configType is parsed as an integer; a
				// non-numeric value throws NumberFormatException, and values other than 1 and 2 do
				// nothing.
				if(Integer.parseInt(((DeviceTypeModel)deviceTypeList.getAdapter().getItem(position)).getConfigType()) == 1)
				{
					// Built on the first type-1 tap and reused afterwards, so the button listener
					// is attached only once.
					if (iosDialog == null) {
						iosDialog = new IosDialog(SearchDeviceTypeActivity.this)
								.builder()
								.setMsg("请确保设备断电,吸铁石取下,然后通电,否则会出现增加失败的情况")
								.setNegativeButton("开始添加",
										new View.OnClickListener() {
											@Override
											public void onClick(View v) {
												String netType = NetUtils
														.getNetConnect(SearchDeviceTypeActivity.this);
												// Adding needs WiFi: with no connection or with
												// mobile data, only a toast is shown and the pairing
												// screen is not opened.
												if (netType.equals("NO")
														|| netType.equals("TYPE_MOBILE")) {
													ToastUtils.show(
															SearchDeviceTypeActivity.this,
															"必须在wifi网络下才能添加设备");
													return;
												}
												startActivity(new Intent(
														SearchDeviceTypeActivity.this,
														com.peldevo.baseapp.view.murata.MainActivity.class));
												
												 
											}

										});
					}
					iosDialog.show();
				}else if(Integer.parseInt(((DeviceTypeModel)deviceTypeList.getAdapter().getItem(position)).getConfigType()) == 2)
				{
					// Built once on the first type-2 tap and reused, like the type-1 dialog.
					if(editDialog == null)
					{
						 editDialog=new EditDialog(SearchDeviceTypeActivity.this).builder().setNegativeButton("绑定设备");
					}
					editDialog.show();
				}
			}
		});
  		
    }
    //获取设备列表
  	BaseAsyncHttpResponseHandler queryDeviceTypeList = new BaseAsyncHttpResponseHandler(
  			TAG,this) {
  		@Override
  		public void successDo(String response, Map<String, String> responMap) {
  			// An empty returnObject or the literal text "null" means there are no types; a toast
  			// is shown and the current list stays as it was.
  			if (TextUtils.isEmpty(responMap.get("returnObject"))||responMap.get("returnObject").equals("null")) {
				ToastUtils.show(SearchDeviceTypeActivity.this, "暂无数据");
				return;
			}
  			PaserJson<DeviceTypeConfigModel> pJson = new PaserJson<DeviceTypeConfigModel>();
  			DeviceTypeConfigModel deviceModel = pJson.getBean(responMap.get("returnObject"), DeviceTypeConfigModel.class);
  			if(deviceModel != null)
  			{
  				// A parsed result without device types also leaves the list untouched.
  				if(deviceModel.getDeviceTypes()!=null)
  				{
  	  				deviceTypeModels.clear();
  	  				deviceTypeModels.addAll(deviceModel.getDeviceTypes());
  	  				// Only the full-list adapter is notified here.
  	  				deviceTypeAdapter.notifyDataSetChanged();
  				}
  			}
  			
  		}
  		@Override
  		public void failureDo(String response) {
  			// On failure the raw response is parsed as JSON key/value pairs, and its returnObject
  			// value becomes the toast message.
  			Map<String, String> responMap = JSONUtils.parseKeyAndValueToMap(response);
			ToastUtils.show(SearchDeviceTypeActivity.this, responMap.get("returnObject"));
  		}
  	};

}
