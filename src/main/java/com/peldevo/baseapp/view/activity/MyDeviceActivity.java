/*
 * Lists the signed-in user's devices and opens HealthDataActivity for the one tapped. onCreate
 * inflates the layout, hides both title-bar buttons and binds a DeviceListAdapter to mDevices.
 * Every onStart requests the list again, and a successful reply refills mDevices in place and
 * notifies the adapter, so row positions keep indexing the list the click handler reads.
 */
package com.peldevo.baseapp.view.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.trinea.android.common.util.JSONUtils;
import cn.trinea.android.common.util.ToastUtils;

import com.peldevo.baseapp.api.DeviceBean;
import com.peldevo.baseapp.core.http.BaseAsyncHttpResponseHandler;
import com.peldevo.baseapp.model.DeviceModel;
import com.peldevo.baseapp.utils.AppPreferences;
import com.peldevo.baseapp.utils.PaserJson;
import com.peldevo.baseapp.view.ABaseActivity;
import com.peldevo.baseapp.view.ABaseFragment;
import com.peldevo.baseapp.view.adapter.DeviceListAdapter;
import com.jalbelio.healthapp.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyDeviceActivity extends ABaseActivity implements View.OnClickListener {

    private static final String TAG = "PersonalFragment";

    private Context mContext = null;
    private ListView mDeviceListView = null;
    private DeviceListAdapter mDeviceListAdapter = null;
    /**
     * Shared with the adapter: it is only cleared and refilled, never reassigned, so the adapter
     * and the click handler see the same contents.
     */
    private List<DeviceModel> mDevices = new ArrayList<DeviceModel>();
    private LinearLayout mLayout = null;

    @Override
    public void replaceContentWith(int id, ABaseFragment fragment) {

    }

    @Override
    public void replaceContentWith(ABaseFragment fragment) {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        // Inflated without a parent, then set as the content view and passed to the helpers that
        // look up views inside it.
        mLayout = (LinearLayout) getLayoutInflater().inflate(R.layout.fragment_personal, null);
        setContentView(mLayout);
        initTitleBar(mLayout);
        initView(mLayout);

    }

    private void initTitleBar(View layout) {
        ImageView leftButton = (ImageView) layout.findViewById(R.id.left_btn);
        leftButton.setVisibility(View.INVISIBLE);
        TextView title = (TextView) layout.findViewById(R.id.title);
        title.setText(mContext.getText(R.string.title_device_list));
        ImageView rightButton = (ImageView) layout.findViewById(R.id.right_btn);
        rightButton.setVisibility(View.INVISIBLE);
    }

    /**
     * 初始化组件
     *
     * @param layout

     */
    private void initView(LinearLayout layout) {
        mDeviceListView = (ListView) layout.findViewById(R.id.lv_device);

        mDeviceListAdapter = new DeviceListAdapter(mContext, mDevices);
        mDeviceListView.setAdapter(mDeviceListAdapter);

        // Set a item click listener
        mDeviceListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                // arg2 is the tapped row's position, which indexes mDevices directly because the
                // adapter was built on that list.
                DeviceModel device = mDevices.get(arg2);
                jumpHealth(device);
            }
        });
    }

    /**
     * Passes the stored user's id and the chosen DeviceModel as extras under user_id and device.
     */
    private void jumpHealth(DeviceModel device) {
        Intent intent = new Intent();
        intent.setClass(mContext, HealthDataActivity.class);
        intent.putExtra("user_id", AppPreferences.getUser().getUserId());
        intent.putExtra("device", device);
        startActivity(intent);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onStart() {
        super.onStart();
        // Refetched on every start, so returning from the detail screen reloads the list.
        requestDeviceList();
    }

    private void requestDeviceList() {
        if (mContext == null) {
            Log.e(TAG, "mContext == null");
            return;
        }

        // With no stored user nothing is requested, and the current list stays as it is.
        if (AppPreferences.getUser() == null) {
            Log.e(TAG, "user is null");
            return;
        }

        // 发起请求
        BaseAsyncHttpResponseHandler requestDeviceListHttpListener = new BaseAsyncHttpResponseHandler(TAG, mContext) {

            @Override
            public void successDo(String response, Map<String, String> responMap) {
                Log.d("TAG", response);

                // An empty returnObject or a null parse result leaves the previous list untouched;
                // otherwise its contents are swapped in before the adapter is notified.
                if (!TextUtils.isEmpty(responMap.get("returnObject"))) {
                    PaserJson<DeviceModel> pJson = new PaserJson<DeviceModel>();
                    List<DeviceModel> deviceList = pJson.getBeanList(responMap.get("returnObject"), DeviceModel.class);
                    if (deviceList != null) {
                        mDevices.clear();
                        mDevices.addAll(deviceList);
                        mDeviceListAdapter.notifyDataSetChanged();
                    }
                }

            }

            @Override
            public void failureDo(String response) {
                // The error body's returnObject is shown as a toast, and the list is left as it
                // was.
                Map<String, String> responMap = JSONUtils.parseKeyAndValueToMap(response);
                ToastUtils.show(mContext, responMap.get("returnObject"));

            }
        };

        // Both endpoints get the same map holding only userId; a non-empty nursing-home id on the
        // stored user selects the nursing-home lookup instead of the plain user lookup.
        Map<String, String> data = new HashMap<String, String>();
        data.put("userId", AppPreferences.getUser().getUserId());
        //数据接口分离
		if (!TextUtils.isEmpty(AppPreferences.getUser().getNursinghomeId())) {
			DeviceBean.getDeviceBean(MyDeviceActivity.this).requestDeviceByNursinghomeUserId(requestDeviceListHttpListener, data);
		} else {
			DeviceBean.getDeviceBean(mContext).requestDeviceByUserId(requestDeviceListHttpListener, data);
		}
    }

}
