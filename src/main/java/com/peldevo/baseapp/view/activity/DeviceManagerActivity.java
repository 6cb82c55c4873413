/*
 * Shows the signed-in user's devices in a swipe-to-delete list and keeps that list in step with
 * the server. Each onResume calls getDeviceList, and its queryDeviceList handler refills the
 * deviceModels list that the adapter wraps. Swiping a row and tapping its delete item calls
 * deleteDevice, which stores the row position in number. The deleteDevice handler then drops that
 * row and reloads the list. Tapping a row opens the device's detail screen. The right title button
 * opens the device-type search screen.
 */
package com.peldevo.baseapp.view.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import cn.trinea.android.common.util.JSONUtils;
import cn.trinea.android.common.util.ToastUtils;

import com.example.swipemenulistview.SwipeMenu;
import com.example.swipemenulistview.SwipeMenuCreator;
import com.example.swipemenulistview.SwipeMenuItem;
import com.example.swipemenulistview.SwipeMenuListView;
import com.peldevo.baseapp.api.DeviceBean;
import com.peldevo.baseapp.core.http.BaseAsyncHttpResponseHandler;
import com.peldevo.baseapp.model.DeviceModel;
import com.peldevo.baseapp.model.MonitoringModel;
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

public class DeviceManagerActivity extends ABaseActivity {

    private SwipeMenuListView swipeMenuListView;
    /**
     * Owned by this activity and shared by reference with deviceListAdapter, so every change must
     * be made in place and followed by notifyDataSetChanged.
     */
    private ArrayList<DeviceModel> deviceModels = new ArrayList<>();
    private Context context;
    private DeviceListAdapter deviceListAdapter;
    private final String TAG = getClass().getSimpleName();
    /**
     * Position of the row whose delete request is in flight; -1 means there is none, and successDo
     * resets it to -1 after removing that row.
     */
    private int number = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.device_manager_layout);
        init();
    }

    /**
     * Only builds the screen: the title, the two buttons, the swipe menu and the adapter. No data
     * is fetched here, because onResume does the first load.
     */
    private void init() {
        context = this;
        ((TextView) findViewById(R.id.title)).setText("设备管理");
        if (!TextUtils.isEmpty(AppPreferences.getUser().getNursinghomeId())) {
            findViewById(R.id.right_btn).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.right_btn).setVisibility(View.VISIBLE);
        }
        findViewById(R.id.right_btn).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                DeviceManagerActivity.this.startActivity(new Intent(DeviceManagerActivity.this, SearchDeviceTypeActivity.class));
            }
        });
        findViewById(R.id.left_btn).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                DeviceManagerActivity.this.finish();
            }
        });
        deviceListAdapter = new DeviceListAdapter(context, deviceModels);
        deviceListAdapter.isIcon = true;
        swipeMenuListView = (SwipeMenuListView) findViewById(R.id.swipemenulistview);
        SwipeMenuCreator swipeMenuCreator = new SwipeMenuCreator() {

            @Override
            public void create(SwipeMenu menu) {
                // create "delete" item
                SwipeMenuItem deleteItem = new SwipeMenuItem(context);
                // set item background
                deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9, 0x3F, 0x25)));
                // set item width
                deleteItem.setWidth(dp2px(90));
                // set a icon
                deleteItem.setIcon(R.drawable.ic_delete);
                // add to menu
                menu.addMenuItem(deleteItem);
            }
        };
        // set creator
        swipeMenuListView.setMenuCreator(swipeMenuCreator);
        // listener item click event
        swipeMenuListView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(final int position, SwipeMenu menu, int index) {
                deleteDevice(position);
                return false;
            }
        });
        swipeMenuListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                Intent intent = new Intent(DeviceManagerActivity.this, DeviceDetailActivity.class);
                // The position indexes deviceModels directly; this matches the visible row because
                // the adapter is backed by the same list. The model is passed as an extra, so
                // DeviceModel has to be Serializable or Parcelable for this putExtra call to
                // compile.
                intent.putExtra("deviceModel", deviceModels.get(position));
                startActivity(intent);
            }
        });
        swipeMenuListView.setAdapter(deviceListAdapter);
    }

    protected void deleteDevice(final int position) {
        // Saved before the request so that the asynchronous success callback knows which local row
        // to remove.
        number = position;
        Map<String, String> map = new HashMap<String, String>();
        map.put("userId", AppPreferences.getUser().getUserId());
        map.put("deviceId", deviceModels.get(position).getDeviceId());
        // PreparWork is called on the shared handler before each request it serves, the same way
        // getDeviceList does it.
        deleteDevice.PreparWork();
        DeviceBean.getDeviceBean(this).deteleDevice(deleteDevice, map);
    }

    /**
     * This handler is a field initializer, so it is created before onCreate runs. It uses TAG only
     * because TAG is declared above it; if the order were reversed, it would get null.
     */
    BaseAsyncHttpResponseHandler deleteDevice = new BaseAsyncHttpResponseHandler(TAG, this) {
        @Override
        public void failureDo(String response) {
            // The failure body is parsed as a flat JSON object, and its returnObject value is
            // shown as the toast message.
            Map<String, String> responMap = JSONUtils.parseKeyAndValueToMap(response);
            ToastUtils.show(DeviceManagerActivity.this, responMap.get("returnObject"));
        }

        @Override
        public void successDo(String responseBody, Map<String, String> responMap) {
            // number holds the position swiped at deletion time. The local remove gives instant
            // feedback, and getDeviceList then reloads the list from the server. If two deletes
            // overlap, number holds only the latest position, so only the first reply removes a
            // row and the reload shows the rest.
            if (number > -1) {
                deviceModels.remove(number);
                number = -1;
            }
            deviceListAdapter.notifyDataSetChanged();
            ToastUtils.show(DeviceManagerActivity.this, "删除成功");
            getDeviceList();
        }
    };


    private void getDeviceList() {
        Map<String, String> map = new HashMap<String, String>();
        map.put("userId", AppPreferences.getUser().getUserId());
        queryDeviceList.PreparWork();
        // A user with a nursing-home id gets that home's device list; every other user gets a
        // plain per-user query. Both requests send the same userId map.
        if (!TextUtils.isEmpty(AppPreferences.getUser().getNursinghomeId())) {
            DeviceBean.getDeviceBean(this).requestDeviceByNursinghomeUserId(
                    queryDeviceList, map);
        } else {
            DeviceBean.getDeviceBean(this)
            .getDeviceList(queryDeviceList, map);
        }
    }
	BaseAsyncHttpResponseHandler queryDeviceList = new BaseAsyncHttpResponseHandler(TAG, this) {
        @Override
        public void failureDo(String response) {
            Map<String, String> responMap = JSONUtils.parseKeyAndValueToMap(response);
            ToastUtils.show(DeviceManagerActivity.this, responMap.get("returnObject"));
        }
        @Override
        public void successDo(String responseBody, Map<String, String> responMap) {
            // An empty returnObject and the literal string "null" both count as no data. In that
            // case only a toast is shown and the old rows stay on screen.
            if (!TextUtils.isEmpty(responMap.get("returnObject")) && !responMap.get("returnObject").equals("null")) {
                PaserJson<DeviceModel> pJson = new PaserJson<DeviceModel>();
                ArrayList<DeviceModel> deviceModel = pJson.getBeanList(responMap.get("returnObject"), DeviceModel.class);
                if (deviceModel != null) {
                	// The list is cleared and refilled rather than replaced, so the adapter keeps
                	// the same instance. If getBeanList returns null, the list is left as it was
                	// and no message is shown.
                	deviceModels.clear();
                    deviceModels.addAll(deviceModel);
                    deviceListAdapter.notifyDataSetChanged();
                }
            } else {
                ToastUtils.show(DeviceManagerActivity.this, "暂无数据");
            }
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading here covers the first display and also any return from the search or detail
        // screens, where devices may have changed.
        getDeviceList();
    }

    /**
     * Fills the list with three sample devices, "000" to "002". Each device gets two monitorings,
     * and each monitoring's name comes from a random value in 0 to 500.
     */
    protected void createdData() {
        for (int i = 0; i < 3; i++) {
            DeviceModel d1 = new DeviceModel();
            d1.setDeviceId("00" + i);
            d1.setDeviceAlias("公司设备" + i);
            d1.setDeviceName("BCG00" + i);
            d1.setTypeId(i + "");
            d1.setTypeName("type" + i);
            List<MonitoringModel> ms1 = new ArrayList<MonitoringModel>();
            for (int j = 0; j < 2; j++) {
                MonitoringModel m1 = new MonitoringModel();
                m1.setMonitoringId("" + j);
                // Worked example: Math.random() returning 0.8 gives 400, which is above 350 and
                // picks the first name. A result of 0.5 gives 250 and picks the second name. A
                // value of 200 or less picks the third.
                int rondom = (int) Math.round(Math.random() * 500);
                if (rondom > 350) {
                    m1.setMonitoringName("心率");
                } else if (rondom > 200) {
                    m1.setMonitoringName("睡眠");
                } else {
                    m1.setMonitoringName("呼吸");
                }
                ms1.add(m1);
            }
            d1.setMonitorings(ms1);
            deviceModels.add(d1);
        }
        deviceListAdapter.notifyDataSetChanged();
    }

    /**
     * This activity hosts no fragments, so both content-replacement hooks required by the base
     * class do nothing.
     */
    @Override
    public void replaceContentWith(int resId, ABaseFragment fragment) {
    }

    @Override
    public void replaceContentWith(ABaseFragment fragment) {
    }

    /**
     * applyDimension multiplies by the display density, and the cast truncates the result. For
     * example, 90 dp at density 2.0 gives 180 px, and at density 1.5 it gives 135 px.
     */
    private int dp2px(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                dp, getResources().getDisplayMetrics());
    }
}
