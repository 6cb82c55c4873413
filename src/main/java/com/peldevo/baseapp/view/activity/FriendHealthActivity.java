/*
 * Shows a friend's health readings as one line chart per device monitor, and each chart draws a
 * minimum, an average and a maximum series. onCreate reads the friend id and wires the
 * day/week/month/year radio group. It then calls requestDeviceList, which builds a fixed device
 * with heart-rate and breathing monitorings, flattens it into mMonitors, builds a chart card per
 * monitor and fills the cards. Per-monitor views and data live in HashMaps keyed by the same
 * DeviceMonitor objects: requestHealthData or the HTTP listeners put label and value lists into
 * them, and setData reads them back to draw. Charts must exist before any data is set, and
 * changing the radio selection updates mSearchType and refills every chart.
 */
package com.peldevo.baseapp.view.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.trinea.android.common.util.JSONUtils;
import cn.trinea.android.common.util.ToastUtils;

import com.peldevo.baseapp.api.HealthDataHttpApi;
import com.peldevo.baseapp.core.http.BaseAsyncHttpResponseHandler;
import com.peldevo.baseapp.model.BreathModel;
import com.peldevo.baseapp.model.DeviceModel;
import com.peldevo.baseapp.model.DeviceMonitor;
import com.peldevo.baseapp.model.HeartBeatModel;
import com.peldevo.baseapp.model.MonitoringModel;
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
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Implements the radio group listener itself, so range changes arrive in onCheckedChanged; onClick
 * does nothing.
 */
public class FriendHealthActivity extends Activity implements View.OnClickListener, RadioGroup.OnCheckedChangeListener {
    private static final String    TAG                          = "PersonalFragment";

    /**
     * Ids compared with the parsed DeviceMonitor.monitorId in requestHealthData; only
     * HEART_MONITOR and BREATH_MONITOR have a case there, so monitors with the other ids get no
     * data and their charts stay empty.
     */
    private static final int       HEART_MONITOR                = 1;
    private static final int       HRV_MONITOR                  = 2;
    private static final int       BREATH_MONITOR               = 3;
    private static final int       BLOOD_LOW_MONITOR            = 4;
    private static final int       BLOOD_HIGH_MONITOR           = 5;
    private static final int       TEMPERATURE_MONITOR          = 6;

    private Context                mContext                     = null;
    /**
     * Devices whose monitorings are flattened by initDeviceMonitor; requestDeviceList appends to
     * this list without clearing it.
     */
    private List<DeviceModel>      mDevices                     = new ArrayList<DeviceModel>();
    private LinearLayout           mLayout                      = null;
    private RadioGroup             segmentText;
    private RadioButton            rbtnDay;
    private RadioButton            rbtnWeek;
    private RadioButton            rbtnMonth;
    private RadioButton            rbtnYear;
    private int                    mSearchType                  = 1;                               // 1-day,2-week,3-month;4-year

    /**
     * One entry per device and monitoring pair, in the order the cards are stacked in mLayout and
     * the data is requested.
     */
    private List<DeviceMonitor>    mMonitors                    = new ArrayList<DeviceMonitor>();
    // define device monitor
    HashMap<DeviceMonitor, LineChart>   mMonitorLineChartMap         = new HashMap<DeviceMonitor, LineChart>();
    /**
     * Label and series lists per monitor. Each fill replaces all four lists for its monitor and
     * cleanChartsData empties them, while the chart and text view maps are kept for the life of
     * the activity.
     */
    HashMap<DeviceMonitor, List<String>> mMonitorXValsMap         = new HashMap<DeviceMonitor, List<String>>();
    HashMap<DeviceMonitor, List<Entry>> mMonitorAvgYValsMap       = new HashMap<DeviceMonitor, List<Entry>>();
    HashMap<DeviceMonitor, List<Entry>> mMonitorMaxYValsMap       = new HashMap<DeviceMonitor, List<Entry>>();
    HashMap<DeviceMonitor, List<Entry>> mMonitorMinYValsMap       = new HashMap<DeviceMonitor, List<Entry>>();
    /**
     * Text view under each title, holding the lowest and highest plotted values written by
     * setData.
     */
    HashMap<DeviceMonitor, TextView>    mMonitorTvMaxMin      = new HashMap<DeviceMonitor, TextView>();

    /**
     * Friend id from the intent extra, sent as userId in the HTTP requests; getStringExtra gives
     * null when the extra is absent.
     */
    private String                 mUserId                     = "";

    /*
     * (non-Javadoc)
     * @see android.app.Activity#onCreate(android.os.Bundle)
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_health_data);
        mContext = this;

        // The chart container must be found before requestDeviceList runs, since that call adds
        // one card per monitor to it.
        mLayout = ((LinearLayout) findViewById(R.id.chart_health));
        if (getIntent() != null) {
            mUserId = getIntent().getStringExtra("friend_id");
        }
        // 加载标题栏
        initTitleBar();

        initRadioGroup();
        // Runs last because it needs mContext and mLayout already assigned.
        requestDeviceList();

    }

    /**
     * 加载顶部标题
     */
    private void initTitleBar() {
        // Hides the left button and sets the title text; both views must exist in
        // activity_health_data.
        ImageView img = (ImageView) this.findViewById(R.id.left_btn);
        img.setVisibility(View.INVISIBLE);

        TextView tView = (TextView) this.findViewById(R.id.title);
        tView.setText(mContext.getText(R.string.title_device_list));
    }

    private void initRadioGroup() {
        segmentText = (RadioGroup) findViewById(R.id.segment_radio_group);
        rbtnDay = (RadioButton) findViewById(R.id.btn_day);
        rbtnWeek = (RadioButton) findViewById(R.id.btn_week);
        rbtnMonth = (RadioButton) findViewById(R.id.btn_month);
        rbtnYear = (RadioButton) findViewById(R.id.btn_year);

        // The listener fires only on later changes of the checked button, so the first fill comes
        // from requestDeviceList and mSearchType keeps its default of 1 until the user picks a
        // range.
        segmentText.setOnCheckedChangeListener(this);
    }

    /**
     * Largest value in the list, seeded from the first entry so an all-negative list still works;
     * a null or empty list gives 0. For the generated heart max series 68, 68.5 … 73.5 it returns
     * 73.5.
     */
    private float getMaxWithListEntry(List<Entry> entrys) {
        float max = 0;
        if (entrys != null && entrys.size() > 0) {
            max = entrys.get(0).getVal();
            for (Entry item : entrys) {
                if (max < item.getVal()) {
                    max = item.getVal();
                }
            }
        }
        return max;
    }

    /**
     * Smallest value, seeded from the first entry; a null or empty list gives 0. For the generated
     * breath min series 14, 15 … 25 it returns 14.
     */
    private float getMinWithListEntry(List<Entry> entrys) {
        float min = 0;
        if (entrys != null && entrys.size() > 0) {
            min = entrys.get(0).getVal();
            for (Entry item : entrys) {
                if (min > item.getVal()) {
                    min = item.getVal();
                }
            }
        }
        return min;
    }

    /**
     * 初始化图表
     *
     * @param lay 图表布局
     */
    @SuppressLint("NewApi")
    private void initChartViews(LinearLayout lay) {
        // Builds one vertical card per monitor holding a title, the max/min text and a chart, and
        // registers the text view and chart in the maps that setData reads. Running this twice
        // would add a second set of cards and overwrite the map entries.
        for (DeviceMonitor monitorModel : mMonitors) {
            TextView tvTitle = new TextView(mContext);
            tvTitle.setText(monitorModel.monitorName);
            tvTitle.setTextSize(20);
            tvTitle.setTextColor(getResources().getColor(R.color.white));

            TextView tvMaxMin = new TextView(mContext);
            tvMaxMin.setTextColor(getResources().getColor(R.color.white));
            tvMaxMin.setTextSize(14);
            mMonitorTvMaxMin.put(monitorModel, tvMaxMin);

            LinearLayout linearLayout = new LinearLayout(mContext);
            linearLayout.setId(1991);

            LineChart lineChart = createChartView();
            mMonitorLineChartMap.put(monitorModel, lineChart);

            // The chart fills the card width at a fixed height of 250 pixels.
            ViewGroup.LayoutParams layoutParams =
                    new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, 250);

            linearLayout.setBackgroundResource(R.drawable.shape_corner_no_line);
            linearLayout.setOrientation(LinearLayout.VERTICAL);

            linearLayout.addView(tvTitle);
            linearLayout.addView(tvMaxMin);
            linearLayout.addView(lineChart, layoutParams);

            // Margins are applied after addView because adding to the LinearLayout gives the card
            // MarginLayoutParams; before that it has no layout params and setMargins would change
            // nothing.
            lay.addView(linearLayout);
            setMargins(linearLayout, 10, 20, 10, 20);
        }

    }

    /**
     * Sets margins in pixels only when the view already has MarginLayoutParams; otherwise it
     * leaves the view untouched.
     */
    public void setMargins(View v, int l, int t, int r, int b) {
        if (v.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
            p.setMargins(l, t, r, b);
            v.requestLayout();
        }
    }
    /**
     * init charts usr data and enter the data
     */
    private void initChartsData() {
        // Every monitor's lists are cleared first, so a monitor whose request produces nothing
        // keeps no data from the previous range; then each monitor is requested in mMonitors
        // order.
        cleanChartsData();
        for (DeviceMonitor monitorModel : mMonitors) {
            requestHealthData(monitorModel);
        }
    }

    /**
     * enter charts value m the chartsview
     *
     * @param monitor the monitor whose chart is filled
     */
    private void setData(DeviceMonitor monitor) {
        // The four lists must have been put for this monitor, and its chart and text view must
        // exist from initChartViews; otherwise these lookups return null.
        List<String> xValues = mMonitorXValsMap.get(monitor);
        List<Entry> avgYValues = mMonitorAvgYValsMap.get(monitor);
        List<Entry> maxYValues = mMonitorMaxYValsMap.get(monitor);
        List<Entry> minYValues = mMonitorMinYValsMap.get(monitor);


        LineChart lineChart = mMonitorLineChartMap.get(monitor);
        //enter data into charts'axis
        float maxValue = getMaxWithListEntry(maxYValues);
        lineChart.getAxisLeft().setAxisMaxValue(maxValue);
        float minValue = getMinWithListEntry(minYValues);
        lineChart.getAxisLeft().setAxisMinValue(minValue);
        TextView tvMaxMin = mMonitorTvMaxMin.get(monitor);
        // The left axis is pinned from the smallest minimum to the largest maximum. For the
        // generated heart data it spans 60 to 73.5 and the text reads 最低:60.0 最高:73.5, while empty
        // lists give 0 to 0.
        tvMaxMin.setText("最低:" + minValue + " 最高:" + maxValue);

        // The three series share the x labels and use the monitor name as their legend label:
        // average, minimum and maximum, set up alike and differing only in color.
        LineDataSet set1 = new LineDataSet(avgYValues, monitor.monitorName);

        set1.setDrawCubic(false);
        set1.setCubicIntensity(0.2f);
        set1.setDrawFilled(false);
        set1.setDrawCircles(true);
        set1.setLineWidth(1f);
        set1.setCircleSize(3f);
        set1.setHighLightColor(Color.rgb(244, 117, 117));
        set1.setColor(Color.rgb(104, 241, 175));

        LineDataSet set2 = new LineDataSet(minYValues, monitor.monitorName);

        set2.setDrawCubic(false);
        set2.setCubicIntensity(0.2f);
        set2.setDrawFilled(false);
        set2.setDrawCircles(true);
        set2.setLineWidth(1f);
        set2.setCircleSize(3f);
        set2.setHighLightColor(Color.rgb(244, 117, 117));
        set2.setColor(Color.rgb(44, 41, 75));

        LineDataSet set3 = new LineDataSet(maxYValues, monitor.monitorName);

        set3.setDrawCubic(false);
        set3.setCubicIntensity(0.2f);
        set3.setDrawFilled(false);
        set3.setDrawCircles(true);
        set3.setLineWidth(1f);
        set3.setCircleSize(3f);
        set3.setHighLightColor(Color.rgb(244, 117, 117));
        set3.setColor(Color.rgb(123, 141, 75));

        // Added in the order minimum, average, maximum.
        ArrayList<LineDataSet> dataSets = new ArrayList<LineDataSet>();
        dataSets.add(set2); // add the datasets
        dataSets.add(set1);
        dataSets.add(set3);


        // create a data object with the datasets
        LineData data = new LineData(xValues, dataSets);

        // set data
        lineChart.setData(data);

        // Forces a redraw with the new data.
        lineChart.invalidate();
    }

    /**
     * Creates a chart with scaling off, no description, x labels along the bottom and only the
     * left axis shown; setData replaces the initial 0 to 500 axis range.
     */
    private LineChart createChartView() {
        LineChart lineChart = new LineChart(mContext);

        // no description text
        lineChart.setDescription("");
        lineChart.setScaleEnabled(false);
        lineChart.setBackgroundColor(Color.TRANSPARENT);
        lineChart.setDrawGridBackground(false);

        XAxis xAxis = lineChart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setDrawGridLines(false);
        xAxis.setAvoidFirstLastClipping(true);
        xAxis.setDrawAxisLine(true);
        xAxis.setSpaceBetweenLabels(0);

        YAxis leftAxis = lineChart.getAxisLeft();
        leftAxis.setAxisMaxValue(500f);
        leftAxis.setDrawTopYLabelEntry(true);
        leftAxis.setDrawAxisLine(false);
        // Forces exactly three labels on the left axis.
        leftAxis.setLabelCount(3, true);
        leftAxis.setAxisMinValue(0f);
        leftAxis.setStartAtZero(false);
        leftAxis.enableGridDashedLine(3f, 3f, 0f);
        leftAxis.setDrawLimitLinesBehindData(false);

        lineChart.getAxisRight().setEnabled(false);
        lineChart.setVisibleYRangeMaximum(5, YAxis.AxisDependency.LEFT); // limit the visible Y range to 5


        return lineChart;
    }


    /**
     * Stores the selected range in mSearchType and refills every chart; an unknown checked id
     * leaves the type unchanged but still triggers a refill.
     */
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        if (group == segmentText) {
            switch (checkedId) {
                case R.id.btn_day:
                    mSearchType = 1;
                    break;
                case R.id.btn_week:
                    mSearchType = 2;
                    break;
                case R.id.btn_month:
                    mSearchType = 3;
                    break;
                case R.id.btn_year:
                    mSearchType = 4;
                    break;
            }
            // The generated data ignores mSearchType; only the HTTP requests and
            // getTimeLabelFromRowKey read it.
            initChartsData();
        }
    }

    /**
     * 清除图表数据
     */
    private void cleanChartsData() {
        // The chart and text view maps are left alone, so existing charts are refilled in place
        // rather than rebuilt.
        mMonitorXValsMap.clear();
        mMonitorAvgYValsMap.clear();
        mMonitorMinYValsMap.clear();
        mMonitorMaxYValsMap.clear();
    }

    /**
     * Fills the lists for one monitor and draws its chart at once, choosing the data by the
     * numeric monitor id. A non-numeric id throws NumberFormatException, which is caught and
     * printed, and that chart is left without data.
     */
    private void requestHealthData(DeviceMonitor monitor) {
        try {
            int id = Integer.parseInt(monitor.monitorId);
            DateFormat df = new SimpleDateFormat("yyyyMMddHHmm"); // 设置日期格式
            df.format(new Date());
            // Id 1 gives the heart series and id 3 gives the breath series; any other id matches
            // no case.
            switch (id) {
                case HEART_MONITOR:
                    ArrayList<String> heartBeatXVals = new ArrayList<String>();
                    ArrayList<Entry> heartBeatAvgYVals = new ArrayList<>();
                    ArrayList<Entry> heartBeatMaxYVals = new ArrayList<>();
                    ArrayList<Entry> heartBeatMinYVals = new ArrayList<>();

                    // Generates 12 points with x labels "0" to "11". At i = 11 the values are min
                    // 65.5, avg 69.5 and max 73.5.
                    for (int i = 0; i < 12; i++) {
                        heartBeatXVals.add(String.valueOf(i));
                        try {
                            heartBeatAvgYVals.add(new Entry((float) (64 + i * 0.5), i));
                            heartBeatMaxYVals.add(new Entry((float) (68 + i * 0.5), i));
                            heartBeatMinYVals.add(new Entry((float) (60 + i * 0.5), i));
                        } catch (Exception e) {
                        }
                    }
                    // Stored under the monitor object itself, so setData finds these lists next to
                    // the chart registered for that monitor.
                    mMonitorXValsMap.put(monitor, heartBeatXVals);
                    mMonitorAvgYValsMap.put(monitor, heartBeatAvgYVals);
                    mMonitorMinYValsMap.put(monitor, heartBeatMinYVals);
                    mMonitorMaxYValsMap.put(monitor, heartBeatMaxYVals);

                    setData(monitor);
                    break;
                case BREATH_MONITOR:
                    ArrayList<String> breathXVals = new ArrayList<String>();
                    ArrayList<Entry> breathMinYVals = new ArrayList<>();
                    ArrayList<Entry> breathAvgYVals = new ArrayList<>();
                    ArrayList<Entry> breathMaxYVals = new ArrayList<>();

                    // Generates 12 points with one step per index. At i = 11 the values are min
                    // 25, avg 28 and max 31.
                    for (int i = 0; i < 12; i++) {
                        breathXVals.add(String.valueOf(i));
                        try {
                            breathAvgYVals.add(new Entry(17 + i , i));
                            breathMaxYVals.add(new Entry(20 + i, i));
                            breathMinYVals.add(new Entry(14 + i, i));
                        } catch (Exception e) {
                        }
                    }
                    mMonitorXValsMap.put(monitor, breathXVals);
                    mMonitorAvgYValsMap.put(monitor, breathAvgYVals);
                    mMonitorMinYValsMap.put(monitor, breathMinYVals);
                    mMonitorMaxYValsMap.put(monitor, breathMaxYVals);
                    setData(monitor);
                    break;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }


    /**
     * Sends a heart-rate query for the monitor's device with the friend id, a time string and the
     * current range type; HeartBeatHttpListener handles the reply later.
     */
    private void requestHeartBeat(DeviceMonitor monitor, String time) {
        Map<String, String> data = new HashMap<String, String>();
        data.put("userId", mUserId);
        data.put("deviceName", monitor.deviceName);
        data.put("time", time);
        data.put("type", String.valueOf(mSearchType));

        HeartBeatHttpListener heartBeatHttpListener =
                new HeartBeatHttpListener("PersonalFragment:heart", mContext);
        heartBeatHttpListener.PreparWork();
        // The listener needs the monitor before the request goes out, because its success handler
        // stores the parsed lists under it and calls setData.
        heartBeatHttpListener.setPMonitor(monitor);
        // 发起网络请求,调用
        HealthDataHttpApi.getInstance(mContext).requestHeartBeats(heartBeatHttpListener, data);

    }


    /**
     * get time lable from rowKey
     *
     * @param rowKey
     * @return
     */
    private String getTimeLabelFromRowKey(String rowKey) {
        // Builds an x label from the last underscore-separated part of a row key; a key with no
        // underscore is used whole.
        String label = "";
        String[] rowKeys = rowKey.split("_");
        // Type 1 needs a time part of at least 10 characters, types 2 and 3 need 8, and type 4
        // needs 6; a shorter part throws StringIndexOutOfBoundsException.
        String timeStr = rowKeys[rowKeys.length - 1];

        Log.e(TAG, "time=" + timeStr);

        // For a time part "2015093023": type 1 gives "23", type 2 gives "30日", type 3 gives "09/30"
        // and type 4 gives "09月". Any other type gives "".
        switch (mSearchType) {
            case 1:
                label = timeStr.substring(8, 10);
                break;
            case 2:
                label = timeStr.substring(6, 8) + "日";
                break;
            case 3:
                label =
                        timeStr.substring(4, 6) + "/"
                                + timeStr.substring(6, 8);
                break;
            case 4:
                label = timeStr.substring(4, 6) + "月";
                break;
        }
        // Empty when mSearchType is outside 1 to 4.
        return label;
    }

    

    /**
     * Adds nothing to the saved state; onCreate rebuilds the charts when the activity is
     * recreated.
     */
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

    }

    /**
     * Builds the fixed device list, then flattens the monitors, creates the charts and fills them,
     * in that order. It returns before any of this when mContext is null or AppPreferences holds
     * no user, leaving mLayout empty.
     */
    private void requestDeviceList() {

        if (mContext == null) {
            Log.e(TAG, "mContext == null");
            return;
        }

        if (AppPreferences.getUser() == null) {
            Log.e(TAG, "user is null");
            return;
        }


        // A single device with two monitorings whose ids "1" and "3" match HEART_MONITOR and
        // BREATH_MONITOR in requestHealthData.
        DeviceModel deviceModel = new DeviceModel();
        deviceModel.setDeviceId("1");
        deviceModel.setDeviceName("BCG1号");
        deviceModel.setDeviceAlias("BCG家里");

        MonitoringModel m1 = new MonitoringModel();
        m1.setMonitoringId("1");
        m1.setMonitoringName("心率");

        MonitoringModel m2 = new MonitoringModel();
        m2.setMonitoringId("3");
        m2.setMonitoringName("呼吸率");

        List<MonitoringModel> ml = new ArrayList<MonitoringModel>();
        ml.add(m1);
        ml.add(m2);

        deviceModel.setMonitorings(ml);

        mDevices.add(deviceModel);


        // The order matters: charts need mMonitors filled, and setData needs the charts from
        // initChartViews.
        initDeviceMonitor();


        // 初始化图表控件
        initChartViews(mLayout);
        // 图表数据填充
        initChartsData();
    }

    /**
     * get device monitor from mDevices and save to mMonitors.
     */
    public void initDeviceMonitor() {
        // Creates one DeviceMonitor per device and monitoring pair, copying the device id, name
        // and alias plus the monitoring id and name; one device with two monitorings yields two
        // entries. It appends without clearing, so repeated calls duplicate monitors.
        for (DeviceModel device : mDevices) {
            for (MonitoringModel monitor : device.getMonitorings()) {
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
     * Breathing counterpart of requestHeartBeat with the same parameters; BreathHttpListener
     * handles the reply.
     */
    private void requestBreath(DeviceMonitor monitor, String time) {
        Map<String, String> data = new HashMap<String, String>();
        data.put("userId", mUserId);
        data.put("deviceName", monitor.deviceName);
        data.put("time", time);
        data.put("type", String.valueOf(mSearchType));

        BreathHttpListener breathHttpListener =
                new BreathHttpListener("PersonalFragment:breath", mContext);
        breathHttpListener.PreparWork();
        breathHttpListener.setPMonitor(monitor);
        // 发起网络请求,调用
        HealthDataHttpApi.getInstance(mContext).requestBreaths(breathHttpListener, data);

    }


    /**
     * Handles a heart-rate reply for the monitor given through setPMonitor, turning each returned
     * row into one x label and one point in each of the three series, then redrawing only that
     * chart.
     */
    class HeartBeatHttpListener extends BaseAsyncHttpResponseHandler {
        /**
         * The monitor this reply belongs to; it stays null until setPMonitor is called.
         */
        private DeviceMonitor pMonitor = null;

        public HeartBeatHttpListener(String strTag, Context context) {
            super(strTag, context);


        }

        public void setPMonitor(DeviceMonitor monitor) {
            pMonitor = monitor;
        }

        /*
         * 请求成功
         */
        @Override
        public void successDo(String response, Map<String, String> responMap) {

            Log.d(TAG, response);

            // A missing or empty returnObject leaves the chart unchanged.
            if (!TextUtils.isEmpty(responMap.get("returnObject"))) {
                PaserJson<HeartBeatModel> pJson = new PaserJson<HeartBeatModel>();
                List<HeartBeatModel> heartBeatList =
                        pJson.getBeanList(responMap.get("returnObject"), HeartBeatModel.class);

                if (heartBeatList != null) {
                    ArrayList<String> heartBeatXVals = new ArrayList<String>();
                    ArrayList<Entry> heartBeatAvgYVals = new ArrayList<>();
                    ArrayList<Entry> heartBeatMaxYVals = new ArrayList<>();
                    ArrayList<Entry> heartBeatMinYVals = new ArrayList<>();
                    HeartBeatModel heartBeat = null;
                    // Points use the row index as x, matching the label's position in
                    // heartBeatXVals.
                    for (int i = 0; i < heartBeatList.size(); i++) {
                        heartBeat = heartBeatList.get(i);
                        heartBeatXVals.add(getTimeLabelFromRowKey(heartBeat.getRowKey()));
                        try {
                            // A value that fails to parse is printed and skips the rest of that
                            // row. For example, a row whose average parses but whose maximum does
                            // not leaves the average series one entry longer than the others.
                            heartBeatAvgYVals.add(new Entry(Float.parseFloat(heartBeat.getAvgValue()), i));
                            heartBeatMaxYVals.add(new Entry(Float.parseFloat(heartBeat.getMaxValue()), i));
                            heartBeatMinYVals.add(new Entry(Float.parseFloat(heartBeat.getMinValue()), i));
                        } catch (Exception ex) {
                            ex.printStackTrace();

                        }
                    }
                    // Replaces this monitor's lists; an empty result list still redraws the chart,
                    // with the axis at 0 to 0.
                    mMonitorXValsMap.put(pMonitor, heartBeatXVals);
                    mMonitorAvgYValsMap.put(pMonitor, heartBeatAvgYVals);
                    mMonitorMinYValsMap.put(pMonitor, heartBeatMinYVals);
                    mMonitorMaxYValsMap.put(pMonitor, heartBeatMaxYVals);

                    setData(pMonitor);
                }

            }

        }

        /*
         * 请求失败
         */
        @Override
        public void failureDo(String response) {
            /** 解析请求后的字符串，返回Map数组，将值存储到对应的key中 */
            Map<String, String> responMap = JSONUtils.parseKeyAndValueToMap(response);

            // Shows the reply's returnObject text as a toast; the chart keeps whatever it showed
            // before.
            ToastUtils.show(mContext, responMap.get("returnObject"));
        }
    }

    /**
     * Same flow as HeartBeatHttpListener but for breathing rows, except that value parse failures
     * are swallowed without logging, with the same partial-row effect on series lengths.
     */
    class BreathHttpListener extends BaseAsyncHttpResponseHandler {
        private DeviceMonitor pMonitor = null;

        public BreathHttpListener(String strTag, Context context) {
            super(strTag, context);

        }

        /**
         * Must be called before the request is sent, since the success handler uses this monitor
         * as the map key and passes it to setData.
         */
        public void setPMonitor(DeviceMonitor monitor) {
            pMonitor = monitor;
        }

        /*
         * 请求成功
         */
        @Override
        public void successDo(String response, Map<String, String> responMap) {

            Log.d(TAG, response);

            if (!TextUtils.isEmpty(responMap.get("returnObject"))) {
                PaserJson<BreathModel> pJson = new PaserJson<BreathModel>();
                List<BreathModel> breathList =
                        pJson.getBeanList(responMap.get("returnObject"), BreathModel.class);

                if (breathList != null) {
                    ArrayList<String> breathXVals = new ArrayList<String>();
                    ArrayList<Entry> breathMinYVals = new ArrayList<>();
                    ArrayList<Entry> breathAvgYVals = new ArrayList<>();
                    ArrayList<Entry> breathMaxYVals = new ArrayList<>();

                    BreathModel breathModel = null;
                    for (int i = 0; i < breathList.size(); i++) {
                        breathModel = breathList.get(i);
                        breathXVals.add(getTimeLabelFromRowKey(breathModel.getRowKey()));
                        try {
                            breathAvgYVals.add(new Entry(Float.parseFloat(breathModel.getAvgValue()), i));
                            breathMaxYVals.add(new Entry(Float.parseFloat(breathModel.getMaxValue()), i));
                            breathMinYVals.add(new Entry(Float.parseFloat(breathModel.getMinValue()), i));
                        } catch (Exception e) {
                        }
                    }
                    mMonitorXValsMap.put(pMonitor, breathXVals);
                    mMonitorAvgYValsMap.put(pMonitor, breathAvgYVals);
                    mMonitorMinYValsMap.put(pMonitor, breathMinYVals);
                    mMonitorMaxYValsMap.put(pMonitor, breathMaxYVals);

                    // Redraws only this monitor's chart; the other charts are unaffected.
                    setData(pMonitor);
                }

            }

        }

        /*
         * 请求失败
         */
        @Override
        public void failureDo(String response) {
            /** 解析请求后的字符串，返回Map数组，将值存储到对应的key中 */
            Map<String, String> responMap = JSONUtils.parseKeyAndValueToMap(response);

            // As in HeartBeatHttpListener, only a toast is shown and no data is cleared.
            ToastUtils.show(mContext, responMap.get("returnObject"));
        }
    }
}
