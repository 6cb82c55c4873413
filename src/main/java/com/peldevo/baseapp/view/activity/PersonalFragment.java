/*
 * Shows the logged-in user's devices and opens HealthDataActivity for the tapped one. onCreateView
 * inflates the layout into mLayout. onActivityCreated then takes the activity as mContext and
 * builds the title bar and list, which happens before onStart calls requestDeviceList. Each
 * onStart requests the list again. The response handler refills mDevices, the same list object the
 * adapter wraps, and notifies the adapter. Item clicks read the device from mDevices by position
 * and pass it with the user id to the next screen.
 */
package com.peldevo.baseapp.view.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.peldevo.baseapp.view.adapter.DeviceListAdapter;
import com.jalbelio.healthapp.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PersonalFragment extends Fragment implements View.OnClickListener {

    private static final String TAG = "PersonalFragment";

    private Context mContext = null;
    private ListView mDeviceListView = null;
    private DeviceListAdapter mDeviceListAdapter = null;
    /**
     * The adapter, the click handler and the response handler all share this one list instance. It
     * is only cleared and refilled, never replaced, so the adapter keeps seeing the current
     * contents.
     */
    private List<DeviceModel> mDevices = new ArrayList<DeviceModel>();

    private LinearLayout mLayout = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflated without attaching, because the fragment container attaches the returned view.
        // The view is kept so that onActivityCreated can look up its children.
        mLayout = (LinearLayout) inflater.inflate(R.layout.fragment_personal, container, false);

        return mLayout;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        mContext = getActivity();

        initTitleBar(mLayout);

        initView(mLayout);
    }

    private void initTitleBar(View layout) {

        // Both side buttons are INVISIBLE rather than GONE, so they keep their space and the title
        // stays in its usual position.
        ImageView leftBtn = (ImageView) layout.findViewById(R.id.left_btn);
        leftBtn.setVisibility(View.INVISIBLE);

        TextView title = (TextView) layout.findViewById(R.id.title);
        title.setText(mContext.getText(R.string.title_device_list));

        ImageView rightBtn = (ImageView) layout.findViewById(R.id.right_btn);
        rightBtn.setVisibility(View.INVISIBLE);
    }

    private void initView(LinearLayout layout) {

        mDeviceListView = (ListView) layout.findViewById(R.id.lv_device);
        mDeviceListAdapter = new DeviceListAdapter(mContext, mDevices);
        mDeviceListView.setAdapter(mDeviceListAdapter);

        /**
         * item 与跳转
         **/
        mDeviceListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes mDevices directly, which matches the rows because the
                // adapter was built over this same list.
                DeviceModel bean = mDevices.get(position);
                jumpHealth(bean);
            }

        });
    }

    private void jumpHealth(DeviceModel bean) {

        // When the fragment is no longer attached, getActivity is null and no screen is started.
        // Passing DeviceModel through putExtra compiles only because it is Parcelable or
        // Serializable.
        if (getActivity() != null) {
            Intent i = new Intent();
            i.setClass(mContext, HealthDataActivity.class);
            i.putExtra("user_id", AppPreferences.getUser().getUserId());
            i.putExtra("device", bean);
            startActivity(i);
        }

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // mContext is refreshed from the hosting activity whenever a result comes back.
        mContext = getActivity();
    }

    @Override
    public void onStart() {
        super.onStart();
        // 请求设备列表
        requestDeviceList();
    }

    private void requestDeviceList() {
        // Without a context or a logged-in user, nothing is requested and the list keeps whatever
        // it showed before.
        if (mContext == null) {
            Log.e(TAG, "mContext == null");
            return;
        }
        if (AppPreferences.getUser() == null) {
            Log.e(TAG, "user is null");
            return;
        }

        BaseAsyncHttpResponseHandler requestDeviceListHttpListener = new BaseAsyncHttpResponseHandler(
                "PersonalFragment", mContext) {
            @Override
            public void successDo(String response, Map<String, String> responMap) {
                Log.d("TAG", response);
                // A missing or empty returnObject, or a parse result of null, leaves the current
                // list and adapter untouched.
                if (!TextUtils.isEmpty(responMap.get("returnObject"))) {
                    PaserJson<DeviceModel> pJson = new PaserJson<DeviceModel>();
                    List<DeviceModel> deviceList = pJson.getBeanList(responMap.get("returnObject"),
                            DeviceModel.class);
                    if (deviceList != null) {
                        mDevices.clear();
                        mDevices.addAll(deviceList);
                        mDeviceListAdapter.notifyDataSetChanged();
                    }
                }
            }

            @Override
            public void failureDo(String response) {
                // On failure the server's "returnObject" message is shown as a toast.
                Map<String, String> responMap = JSONUtils.parseKeyAndValueToMap(response);
                ToastUtils.show(mContext, responMap.get("returnObject"));
            }
        };

        // 按用户请求设备列表，养老院用户走单独接口
        Map<String, String> data = new HashMap<String, String>();

        data.put("userId", AppPreferences.getUser().getUserId());
        // A non-empty nursing home id selects the other endpoint. Both branches send the same map
        // containing only userId, and getActivity and mContext refer to the same activity here.
        if (!TextUtils.isEmpty(AppPreferences.getUser().getNursinghomeId())) {
            DeviceBean.getDeviceBean(getActivity()).requestDeviceByNursinghomeUserId(
                    requestDeviceListHttpListener, data);
        } else {
            DeviceBean.getDeviceBean(mContext).requestDeviceByUserId(requestDeviceListHttpListener,
                    data);
        }

    }

}
