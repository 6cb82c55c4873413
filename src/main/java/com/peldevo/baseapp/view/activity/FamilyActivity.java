/*
 * Shows a relative's profile and a card of health charts for each of their device monitorings.
 * Each time the screen starts, it loads the profile and the device list. When the device list
 * arrives, it builds one DeviceMonitor per device and monitoring pair, then one chart card per
 * monitor, then asks for the data. Heart-rate and breath results come back through separate
 * listeners that fill per-monitor label and min/avg/max lists, which setData then draws. The day,
 * week, month and year buttons set mSearchType, which every request and every time label reads,
 * and then reload all charts.
 */
package com.peldevo.baseapp.view.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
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

import com.peldevo.baseapp.api.DeviceBean;
import com.peldevo.baseapp.api.FriendHttpApi;
import com.peldevo.baseapp.api.HealthDataHttpApi;
import com.peldevo.baseapp.core.http.BaseAsyncHttpResponseHandler;
import com.peldevo.baseapp.core.imageloader.BitmapOption;
import com.peldevo.baseapp.core.imageloader.ImageLoader;
import com.peldevo.baseapp.model.BreathModel;
import com.peldevo.baseapp.model.DeviceModel;
import com.peldevo.baseapp.model.DeviceMonitor;
import com.peldevo.baseapp.model.FriendDetailModel;
import com.peldevo.baseapp.model.FriendModel;
import com.peldevo.baseapp.model.HeartBeatModel;
import com.peldevo.baseapp.model.MonitoringModel;
import com.peldevo.baseapp.utils.AppConfig;
import com.peldevo.baseapp.utils.AppPreferences;
import com.peldevo.baseapp.utils.DisplayUtil;
import com.peldevo.baseapp.utils.PaserJson;
import com.peldevo.baseapp.view.ABaseActivity;
import com.peldevo.baseapp.view.ABaseFragment;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.jalbelio.healthapp.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 家人健康
 */
public class FamilyActivity extends ABaseActivity implements View.OnClickListener, RadioGroup.OnCheckedChangeListener
{

    /**
     * Used as the log tag and as the prefix of each listener's tag, such as TAG + ":heart".
     */
    private static final String TAG = "FriendDetailActivity";

    /**
     * Read from the "friend" intent extra in onCreate; every request and click handler below reads
     * its user id, so the extra must be supplied.
     */
    private FriendModel mFriendModel;

    /**
     * Holds the most recently parsed profile; it is set only when the profile response parses to a
     * non-null model.
     */
    private FriendDetailModel mFriendDetailModel = null;

    private ImageView ivFriendHeader = null;

    private TextView tvFriendName = null;

    private TextView tvFriendSex = null;

    private TextView tvFriendArea = null;

    private LinearLayout mLayout = null;

    /**
     * Time range for queries and labels: 1 day, 2 week, 3 month, 4 year, as set by
     * onCheckedChanged; it starts at 1 before any button is checked. It is sent as the "type"
     * parameter and also picks the label format in getTimeLabelFromRowKey.
     */
    private int mSearchType = 1;

    /**
     * These ids are compared with DeviceMonitor.monitorId after Integer.parseInt in
     * requestHealthData; only HEART_MONITOR and BREATH_MONITOR lead to a request.
     */
    private static final int HEART_MONITOR = 1; // 心率

    private static final int HRV_MONITOR = 2; // hrv

    private static final int BREATH_MONITOR = 3; // 呼吸

    private static final int BLOOD_LOW_MONITOR = 4; // 低压

    private static final int BLOOD_HIGH_MONITOR = 5; // 高压

    private static final int TEMPERATURE_MONITOR = 6; // 体温

    /** 私人定制时间 */
    private RadioGroup segmentText;

    private RadioButton rbtnDay;

    private RadioButton rbtnWeek;

    private RadioButton rbtnMonth;

    private RadioButton rbtnYear;

    /**
     * One entry per device and monitoring pair, rebuilt by initDeviceMonitor; it drives both
     * initChartViews and initChartsData.
     */
    private List<DeviceMonitor> mMonitors = new ArrayList<DeviceMonitor>();

    /**
     * Filled by initChartViews and read by setData, so a monitor's card must exist before its data
     * is drawn.
     */
    HashMap<DeviceMonitor, LineChart> mMonitorLineChartMap = new HashMap<DeviceMonitor, LineChart>();

    /**
     * The next four maps hold, per monitor, the parallel x labels and min/avg/max entries; each
     * listener replaces them with fresh lists on every response.
     */
    HashMap<DeviceMonitor, List<String>> mMonitorXValsMap = new HashMap<>();

    HashMap<DeviceMonitor, List<Entry>> mMonitorAvgYValsMap = new HashMap<>();

    HashMap<DeviceMonitor, List<Entry>> mMonitorMaxYValsMap = new HashMap<>();

    HashMap<DeviceMonitor, List<Entry>> mMonitorMinYValsMap = new HashMap<>();

    /**
     * Header line above each chart that setData fills with the lowest and highest values.
     */
    HashMap<DeviceMonitor, TextView> mMonitorTvMaxMin = new HashMap<>();

    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_family);
        initTitleBar();
        if (getIntent() != null)
        {
            // The extra is cast straight to FriendModel; the class must have been put in as that
            // type.
            mFriendModel = (FriendModel) getIntent().getSerializableExtra("friend");
        }
        // Container that initChartViews empties and refills with one card per charted monitor.
        mLayout = (LinearLayout)findViewById(R.id.chart_health);
        initRadioGroup();
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        // Runs on every start, not just the first, so coming back to this screen refetches the
        // profile and devices and rebuilds the charts.
        initView();
        requestFriendInfo();
        requestDeviceList();
    }

    private void initView()
    {
        ivFriendHeader = (ImageView) findViewById(R.id.iv_friend_header);
        tvFriendArea = (TextView) findViewById(R.id.tv_friend_area);
        tvFriendName = (TextView) findViewById(R.id.tv_friend_name);
        tvFriendSex = (TextView) findViewById(R.id.tv_friend_sex);
    }

	private void jumpHealth(DeviceModel device) {
		Intent intent = new Intent();
		intent.putExtra("user_id",mFriendModel.getUserId());
		intent.putExtra("device",device);
		intent.setClass(this, HealthDataActivity.class);
		this.startActivity(intent);
	}
	
    private void initTitleBar()
    {
        ImageView leftButton = (ImageView) findViewById(R.id.left_btn);
        leftButton.setVisibility(View.VISIBLE);
        leftButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                finish();
            }
        });

        TextView title = (TextView) findViewById(R.id.title);
        title.setText(getResources().getString(R.string.title_friend_detail));

        ImageView rightButton = (ImageView) findViewById(R.id.right_btn);
        rightButton.setVisibility(View.INVISIBLE);

    }

    @Override
    public void replaceContentWith(int layoutResID, ABaseFragment fragment)
    {

    }

    @Override
    public void replaceContentWith(ABaseFragment fragment)
    {

    }

    private void requestFriendInfo()
    {
        Map<String, String> data = new HashMap<String, String>();
        data.put("firendId", mFriendModel.getUserId());
        // The listener is a field, so one handler instance serves every profile request this
        // activity makes.
        FriendHttpApi.getInstance(this).requestFriendById(this.requestFriendInfoHttpListener, data);
    }

    BaseAsyncHttpResponseHandler requestFriendInfoHttpListener = new BaseAsyncHttpResponseHandler(TAG, this)
    {

        @Override
        public void successDo(String response, Map<String, String> responMap)
        {
            Log.d("TAG", response);
            PaserJson<FriendDetailModel> pJson = new PaserJson<FriendDetailModel>();
            // The profile sits as JSON under "returnObject"; a null result leaves the screen
            // untouched.
            FriendDetailModel friendDetailModel = pJson.getBean(responMap.get("returnObject"),
                FriendDetailModel.class);
            if (friendDetailModel != null)
            {
                mFriendDetailModel = friendDetailModel;
                initViewData(friendDetailModel);
            }
        }

        @Override
        public void failureDo(String response)
        {
            // The failure body is parsed into a map as well, and its "returnObject" text is shown
            // as a toast.
            Map<String, String> responMap = JSONUtils.parseKeyAndValueToMap(response);
            ToastUtils.show(FamilyActivity.this, responMap.get("returnObject"));
        }
    };

    private void initViewData(FriendDetailModel friendDetailModel)
    {
        String avatar = friendDetailModel.getAvatar();
        // A null avatar leaves the header image as it is; any other value is sent to the server as
        // the avatar parameter.
        if (avatar != null)
        {
            BitmapOption option = new BitmapOption();
            option.isCircles = true;
            // The URL is the configured "getAvatar" base plus userId and avatar query parameters;
            // isCircles asks the loader for a round image.
            ImageLoader.getInstance(this).loadImage(
                AppConfig.getUrlByName("getAvatar") + "?userId="
                    + friendDetailModel.getUserId() + "&avatar=" + avatar, ivFriendHeader, true, option);
        }

        // Non-empty parts are joined with a space after each of the first two. For example,
        // province "A", empty city and county "C" give "A C".
        String areaStr = "";
        if (!TextUtils.isEmpty(friendDetailModel.getProvinceName()))
        {
            areaStr = friendDetailModel.getProvinceName() + " ";
        }
        if (!TextUtils.isEmpty(friendDetailModel.getCityName()))
        {
            areaStr += friendDetailModel.getCityName() + " ";
        }
        if (!TextUtils.isEmpty(friendDetailModel.getCountyName()))
        {
            areaStr += friendDetailModel.getCountyName();
        }
        tvFriendArea.setText(areaStr);
        tvFriendName.setText(friendDetailModel.getUserName());

        String sex;
        // Sex "0" shows 女 and any other value, or none, shows 男.
        if ("0".equals(friendDetailModel.getSex()))
        {
            sex = "女";
        }
        else
        {
            sex = "男";
        }

        tvFriendSex.setText(sex);

    }

    @Override
    public void onClick(View v)
    {

    }

    private void initRadioGroup()
    {
        // The four buttons are looked up here but not read anywhere else; the checked id reaches
        // onCheckedChanged instead.
        segmentText = (RadioGroup) findViewById(R.id.segment_radio_group);
        rbtnDay = (RadioButton) findViewById(R.id.btn_day);
        rbtnWeek = (RadioButton) findViewById(R.id.btn_week);
        rbtnMonth = (RadioButton) findViewById(R.id.btn_month);
        rbtnYear = (RadioButton) findViewById(R.id.btn_year);

        segmentText.setOnCheckedChangeListener(this);
    }

    /**
     * 查找最大值
     */
    private float getMaxWithListEntry(List<Entry> entries)
    {
        // Returns 0 for a null or empty list. Otherwise it starts from the first value and keeps
        // the largest, so values 3, 7, 5 give 7.
        float max = 0;
        if ((entries == null) || (entries.size() <= 0))
            return max;
        max = entries.get(0).getVal();
        for (Entry entry : entries) {
            if (max < entry.getVal()) {
                max = entry.getVal();
            }
        }
        return max;
    }

    /**
     * 查找最小值
     */
    private float getMinWithListEntry(List<Entry> entries)
    {
        // Returns 0 for a null or empty list. Otherwise it keeps the smallest value, so 3, 7, 5
        // give 3.
        float min = 0;
        if ((entries == null) || (entries.size() <= 0))
            return min;
        min = entries.get(0).getVal();
        for (Entry entry : entries) {
            if (min > entry.getVal()) {
                min = entry.getVal();
            }
        }
        return min;
    }
    
    @SuppressLint("NewApi")
    private void initChartViews(LinearLayout lay)
    {
        // Emptying the container first means a repeated device-list response replaces the cards
        // instead of adding to them.
        lay.removeAllViews();
        for (final DeviceMonitor monitorModel : mMonitors)
        {
        	// Monitors with id "2", "4" or "5" get no card and no chart, so setData must never run
        	// for them; only ids 1 and 3 ever get data.
        	if(monitorModel.monitorId.equals("2")||monitorModel.monitorId.equals("4")||monitorModel.monitorId.equals("5"))
        		continue;            	
            LinearLayout layTitle = new LinearLayout(this);
            TextView tvTitle = new TextView(this);
            tvTitle.setText(monitorModel.monitorName);
            tvTitle.setTextSize(20);
            tvTitle.setPadding(20, 0, 0, 0);
            tvTitle.setTextColor(getResources().getColor(R.color.white));
            layTitle.addView(tvTitle);

            TextView tvMaxMin = new TextView(this);
            tvMaxMin.setTextColor(getResources().getColor(R.color.white));
            tvMaxMin.setTextSize(14);
            tvMaxMin.setPadding(20, 0, 0, 0);

            // Registering the header and the chart under the monitor lets the asynchronous
            // responses find their views later through setData.
            mMonitorTvMaxMin.put(monitorModel, tvMaxMin);

            LinearLayout linearLayout = new LinearLayout(this);
            linearLayout.setId(1991);
            LineChart lineChart = createChartView();
            mMonitorLineChartMap.put(monitorModel, lineChart);

            // The chart is 130 dp tall, turned into pixels for this screen.
            ViewGroup.LayoutParams layoutParams =
                    new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        DisplayUtil.dip2px(this, 130));
            linearLayout.setBackgroundResource(R.drawable.shape_corner_no_line);
            linearLayout.setOrientation(LinearLayout.VERTICAL);
            linearLayout.addView(layTitle);
            linearLayout.addView(tvMaxMin);
            linearLayout.addView(lineChart, layoutParams);
            // Tapping a card opens the realtime screen for that monitor, passing the friend's user
            // id and the DeviceMonitor.
            linearLayout.setOnClickListener(new View.OnClickListener()
            {

                @Override
                public void onClick(View view)
                {
                    Intent intent = new Intent();
                    intent.putExtra("user_id",mFriendModel.getUserId());
                    intent.putExtra("device_monitor", monitorModel);
                    intent.setClass(FamilyActivity.this, MonitorRealtimeActivity.class);
                    FamilyActivity.this.startActivity(intent);
                }
            });
            lay.addView(linearLayout);
            // The card is added before its margins are set, because its layout params only exist
            // once it is in the parent; a LinearLayout child gets params that extend
            // MarginLayoutParams.
            setMargins(linearLayout, 10, 20, 10, 20);
        }
    }

    /**
     * Margins are applied in raw pixels. A view whose params are not MarginLayoutParams, or are
     * null, is left unchanged.
     */
    public void setMargins(View v, int l, int t, int r, int b)
    {
        if (v.getLayoutParams() instanceof ViewGroup.MarginLayoutParams)
        {
            ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
            p.setMargins(l, t, r, b);
            v.requestLayout();
        }
    }

    /**
     * 清空图表数据，画表格
     */
    private void initChartsData()
    {
        // Old lists are emptied first, then one request goes out per monitor. Each response
        // redraws its own chart when it arrives, in any order.
        cleanChartsData();
        for (DeviceMonitor monitorModel : mMonitors)
        {
            requestHealthData(monitorModel);
        }
    }

    private void setData(DeviceMonitor monitor)
    {
        List<String> xValues = mMonitorXValsMap.get(monitor);
        List<Entry> avgYValues = mMonitorAvgYValsMap.get(monitor);
        List<Entry> maxYValues = mMonitorMaxYValsMap.get(monitor);
        List<Entry> minYValues = mMonitorMinYValsMap.get(monitor);
        LineChart lineChart = mMonitorLineChartMap.get(monitor);

        // A missing list means this monitor has had no response yet, so the chart keeps its
        // current state.
        if ((xValues == null) || (avgYValues == null) || (maxYValues == null) || (minYValues == null))
            return;
        // All four lists must line up by index, because the x labels and each entry's x index
        // share positions. If any length differs, nothing is drawn.
        if ((xValues.size() != minYValues.size()) || (xValues.size() != avgYValues.size())
            || (xValues.size() != maxYValues.size()))
        {
            return;
        }

        // The axis is padded by 5 on each side of the data. For example, max values 80 and 95 and
        // min values 60 and 55 give an axis from 50 to 100, with the header "最低:55.0最高:95.0".
        float maxValue = getMaxWithListEntry(maxYValues);
        lineChart.getAxisLeft().setAxisMaxValue(maxValue + 5);
        float minValue = getMinWithListEntry(minYValues);
        lineChart.getAxisLeft().setAxisMinValue(minValue - 5);

        TextView tvMaxMin = mMonitorTvMaxMin.get(monitor);
        tvMaxMin.setText("最低:" + minValue + "最高:" + maxValue);

        // create a dataset and give it a type
        LineDataSet avgLineDataSet = new LineDataSet(avgYValues, "avg");
        // Segments are straight; the cubic intensity only matters if cubic drawing is turned on,
        // as are the circle sizes below while circles are off.
        avgLineDataSet.setDrawCubic(false);
        avgLineDataSet.setCubicIntensity(0.2f);
        avgLineDataSet.setDrawFilled(false);
        avgLineDataSet.setDrawCircles(false);
        avgLineDataSet.setLineWidth(1f);
        avgLineDataSet.setCircleSize(3f);
        avgLineDataSet.setDrawValues(false);
        avgLineDataSet.setHighLightColor(Color.rgb(244, 117, 117));
        avgLineDataSet.setColor(Color.rgb(104, 34, 175));

        LineDataSet minLineDataSet = new LineDataSet(minYValues, "min");
        minLineDataSet.setDrawCubic(false);
        minLineDataSet.setCubicIntensity(0.2f);
        minLineDataSet.setDrawFilled(false);
        minLineDataSet.setDrawCircles(false);
        minLineDataSet.setLineWidth(1f);
        minLineDataSet.setCircleSize(3f);
        minLineDataSet.setDrawValues(false);
        minLineDataSet.setHighLightColor(Color.rgb(244, 117, 117));
        minLineDataSet.setColor(Color.rgb(44, 41, 75));

        LineDataSet maxLineDataSet = new LineDataSet(maxYValues, "max");
        maxLineDataSet.setDrawCubic(false);
        maxLineDataSet.setCubicIntensity(0.2f);
        maxLineDataSet.setDrawFilled(false);
        maxLineDataSet.setDrawCircles(false);
        maxLineDataSet.setLineWidth(1f);
        maxLineDataSet.setCircleSize(3f);
        maxLineDataSet.setHighLightColor(Color.rgb(244, 117, 117));
        maxLineDataSet.setDrawValues(false);
        maxLineDataSet.setColor(Color.rgb(123, 141, 75));

        // The three series share one x axis of labels and differ only by colour: min, then avg,
        // then max.
        ArrayList<LineDataSet> lineDataSets = new ArrayList<LineDataSet>();
        lineDataSets.add(minLineDataSet); // add the datasets
        lineDataSets.add(avgLineDataSet);
        lineDataSets.add(maxLineDataSet);

        // create a data object with the datasets
        LineData lineData = new LineData(xValues, lineDataSets);
        // set data
        lineChart.setData(lineData);
        // invalidate forces a redraw, because the data changes after the chart was first laid out.
        lineChart.invalidate();
    }

    private LineChart createChartView()
    {
        LineChart lineChart = new LineChart(this);
        // Charts start with no description text, no pinch scaling and a transparent background, so
        // the card's shape drawable shows through.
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
        // The fixed 0 to 500 range is only a starting point; setData replaces both ends once data
        // arrives.
        leftAxis.setAxisMaxValue(500f);
        leftAxis.setDrawTopYLabelEntry(true);
        leftAxis.setDrawAxisLine(false);
        // Forces exactly three evenly spaced labels on the left axis; the right axis is switched
        // off, so all series plot against the left.
        leftAxis.setLabelCount(3, true);

        leftAxis.setAxisMinValue(0f);
        leftAxis.setStartAtZero(false);
        leftAxis.enableGridDashedLine(3f, 3f, 0f);
        leftAxis.setDrawLimitLinesBehindData(false);

        YAxis rightAxis = lineChart.getAxisRight();
        rightAxis.setEnabled(false);

        lineChart.setVisibleYRangeMaximum(5, YAxis.AxisDependency.LEFT);
        return lineChart;
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId)
    {
        // Only the range selector is handled. Any checked id, including an unknown one that leaves
        // mSearchType as it was, triggers a full reload.
        if (group == segmentText)
        {
            switch (checkedId)
            {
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
            default:
                break;
            }
            initChartsData();
        }
    }

    /**
     * 清除表格和x轴、y轴表格
     */
    private void cleanChartsData()
    {
        // Lists are cleared in place. A chart still drawn from these lists is not redrawn until
        // its next response replaces them.
        for (Map.Entry<DeviceMonitor, List<String>> entry : mMonitorXValsMap.entrySet())
        {
            List<String> list = entry.getValue();
            list.clear();
        }

        for (Map.Entry<DeviceMonitor, List<Entry>> entry : mMonitorAvgYValsMap.entrySet())
        {
            List<Entry> list = entry.getValue();
            list.clear();
        }

        for (Map.Entry<DeviceMonitor, List<Entry>> entry : mMonitorMinYValsMap.entrySet())
        {
            List<Entry> list = entry.getValue();
            list.clear();
        }

        for (Map.Entry<DeviceMonitor, List<Entry>> entry : mMonitorMaxYValsMap.entrySet())
        {
            List<Entry> list = entry.getValue();
            list.clear();
        }
    }

    private void requestHealthData(DeviceMonitor monitor)
    {
        try
        {
            // A non-numeric monitorId throws NumberFormatException, which the catch below prints,
            // and no request is sent for that monitor.
            int id = Integer.parseInt(monitor.monitorId);
            // The current local time as 12 digits, year down to minute, is sent as the query's
            // "time" anchor.
            SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmm");
            String timeStr = df.format(new Date());
            switch (id)
            {
            case HEART_MONITOR:
                requestHeartBeat(monitor, timeStr);
                break;
            case BREATH_MONITOR:
                requestBreath(monitor, timeStr);
                break;
            case HRV_MONITOR:
                // HRV, the two blood pressure ids and temperature are accepted here but fetch
                // nothing.
                break;
            case BLOOD_LOW_MONITOR:
                break;
            case BLOOD_HIGH_MONITOR:
                break;
            case TEMPERATURE_MONITOR:
                break;
            default:
                break;
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    private String getTimeLabelFromRowKey(String rowKey)
    {
        String label = "";
        String[] rowKeys = rowKey.split("_");
        // The time part is the last "_" segment of the row key, or the whole key if there is no
        // "_". It is read by fixed positions: 4–5, 6–7 and 8–9.
        String timeStr = rowKeys[rowKeys.length - 1];
        Log.e("FriendDetailActivity", "time=" + timeStr);
        switch (mSearchType)
        {
            case 1:
            {
                // Day view takes characters 8–9, month view takes 4–5 and 6–7, week view takes
                // 6–7, and year view takes 4–5. The string must be at least 10 characters long in
                // day view.
                label = timeStr.substring(8, 10);
                break;
            }
            case 2:
            {
                String day = timeStr.substring(6, 8);
                label = day + "日";
                break;
            }
            case 3:
            {
                String month = timeStr.substring(4, 6);
                String day = timeStr.substring(6, 8);
                label = month + "/" + day;
                break;
            }
            case 4:
            {
                String month = timeStr.substring(4, 6);
                label = month + "月";
                break;
            }
        }
        return label;
    }

    /**
     * Response handler for one heart-rate request. It is bound to its monitor through setPMonitor
     * and turns the rows into that monitor's chart lists.
     */
    class HeartBeatHttpListener extends BaseAsyncHttpResponseHandler
    {

        /**
         * Must be set before the request goes out; it is the key under which the results are
         * stored and drawn.
         */
        private DeviceMonitor pMonitor = null;

        public HeartBeatHttpListener(String strTag, Context context)
        {
            super(strTag, context);
        }

        public void setPMonitor(DeviceMonitor monitor)
        {
            pMonitor = monitor;
        }

        @Override
        public void successDo(String response, Map<String, String> responMap)
        {
            Log.d(TAG, response);
            if (!TextUtils.isEmpty(responMap.get("returnObject")))
            {
                PaserJson<HeartBeatModel> pJson = new PaserJson<HeartBeatModel>();
                List<HeartBeatModel> heartBeatList = pJson.getBeanList(responMap.get("returnObject"),
                    HeartBeatModel.class);
                if (heartBeatList != null)
                {
                    // Rows for day and week are reversed before indexing; month and year rows are
                    // used in the order received.
                    if (mSearchType == 1 || mSearchType == 2)
                    {
                        Collections.reverse(heartBeatList);
                    }
                    ArrayList<String> heartBeatXVals = new ArrayList<String>();
                    ArrayList<Entry> heartBeatAvgYVals = new ArrayList<Entry>();
                    ArrayList<Entry> heartBeatMaxYVals = new ArrayList<Entry>();
                    ArrayList<Entry> heartBeatMinYVals = new ArrayList<Entry>();
                    // The loop index is both the label position and the Entry x index, so label i
                    // sits under the point for row i.
                    for (int i = 0; i < heartBeatList.size(); i++)
                    {
                        HeartBeatModel heartBeat = heartBeatList.get(i);
                        heartBeatXVals.add(getTimeLabelFromRowKey(heartBeat.getRowKey()));
                        try
                        {
                            heartBeatAvgYVals.add(new Entry(Float.parseFloat(heartBeat.getAvgValue()), i));
                            heartBeatMaxYVals.add(new Entry(Float.parseFloat(heartBeat.getMaxValue()), i));
                            heartBeatMinYVals.add(new Entry(Float.parseFloat(heartBeat.getMinValue()), i));
                        }
                        catch (Exception ex)
                        {
                            ex.printStackTrace();
                            continue;
                        }
                    }
                    // Fresh lists replace the ones for this monitor, so lists cleared by
                    // cleanChartsData are not reused.
                    mMonitorXValsMap.put(pMonitor, heartBeatXVals);
                    mMonitorAvgYValsMap.put(pMonitor, heartBeatAvgYVals);
                    mMonitorMinYValsMap.put(pMonitor, heartBeatMinYVals);
                    mMonitorMaxYValsMap.put(pMonitor, heartBeatMaxYVals);
                    // Draws right away; setData checks on its own that every list is present and
                    // of equal length.
                    setData(pMonitor);
                }
            }
        }

        @Override
        public void failureDo(String response)
        {
            Map<String, String> responMap = JSONUtils.parseKeyAndValueToMap(response);
            // Shows the server's "returnObject" text for any failed heart-rate request.
            ToastUtils.show(FamilyActivity.this, responMap.get("returnObject"));
        }
    };

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
    }

    /**
     * 获取设备列表
     */
    private void requestDeviceList()
    {
        // Nothing loads unless a user is stored in AppPreferences; the friend's devices are then
        // fetched by the friend's own user id.
        if (AppPreferences.getUser() == null)
        {
            Log.e(TAG, "user is null");
            return;
        }
        BaseAsyncHttpResponseHandler requestDeviceListHttpListener =
                new BaseAsyncHttpResponseHandler(TAG + ":requestDeviceListHttpListener", this)
                {

                    @Override
                    public void successDo(String response, Map<String, String> responMap)
                    {
                        Log.d("TAG", response);
                        if (!TextUtils.isEmpty(responMap.get("returnObject")))
                        {
                            PaserJson<DeviceModel> pJson = new PaserJson<DeviceModel>();
                            List<DeviceModel> deviceList = pJson.getBeanList(responMap.get("returnObject"),
                                DeviceModel.class);
                            if (deviceList != null)
                            {
                                // The device list is replaced, not appended, so each reload starts
                                // from what the server returns.
                                mDevices.clear();
                                mDevices.addAll(deviceList);
                                // Order matters: the monitors must exist before the cards are
                                // built, and the cards must be registered before any data response
                                // calls setData.
                                initDeviceMonitor();
                                initChartViews(mLayout);
                                initChartsData();
                            }
                        }
                    }

                    @Override
                    public void failureDo(String response)
                    {
                        Map<String, String> responMap = JSONUtils.parseKeyAndValueToMap(response);
                        ToastUtils.show(FamilyActivity.this, responMap.get("returnObject"));
                    }
                };

        Map<String, String> data = new HashMap<String, String>();
        data.put("userId", mFriendModel.getUserId());
        // A friend with a nursing home id is looked up through the nursing home device endpoint;
        // any other friend goes through the plain user endpoint.
        if (!TextUtils.isEmpty(mFriendModel.getNursinghomeId()))
        {
            DeviceBean.getDeviceBean(this).requestDeviceByNursinghomeUserId(requestDeviceListHttpListener, data);
        }
        else
        {
            DeviceBean.getDeviceBean(this).requestDeviceByUserId(requestDeviceListHttpListener, data);
        }
    }

    /**
     * Devices from the last successful list response; initDeviceMonitor reads only this list.
     */
    private List<DeviceModel> mDevices = new ArrayList<DeviceModel>();

    /**
     * Flattens devices into one DeviceMonitor per device and monitoring pair, so a device with two
     * monitorings adds two entries. mMonitors is cleared first, so a reload on return does not
     * repeat them.
     */
    public void initDeviceMonitor()
    {
        mMonitors.clear();
        for (DeviceModel device : mDevices)
        {
            for (MonitoringModel monitor : device.getMonitorings())
            {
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
     * The query names the device, the time anchor and the range type; each call makes its own
     * listener, so answers for different monitors do not mix.
     */
    private void requestHeartBeat(DeviceMonitor monitor, String time)
    {
        Map<String, String> data = new HashMap<String, String>();
        data.put("userId", mFriendModel.getUserId());
        data.put("deviceName", monitor.deviceName);
        data.put("time", time);
        data.put("type", String.valueOf(mSearchType));
        HeartBeatHttpListener heartBeatHttpListener = new HeartBeatHttpListener(TAG + ":heart", this);
        // PreparWork runs on the new listener before the request is sent.
        heartBeatHttpListener.PreparWork();
        heartBeatHttpListener.setPMonitor(monitor);
        HealthDataHttpApi.getInstance(this).requestHeartBeats(heartBeatHttpListener, data);
    }

    /**
     * Same parameters and flow as requestHeartBeat, sent to the breath endpoint with a breath
     * listener.
     */
    private void requestBreath(DeviceMonitor monitor, String time)
    {
        Map<String, String> data = new HashMap<String, String>();
        data.put("userId", mFriendModel.getUserId());
        data.put("deviceName", monitor.deviceName);
        data.put("time", time);
        data.put("type", String.valueOf(mSearchType));
        BreathHttpListener breathHttpListener = new BreathHttpListener(TAG + ":breath", this);
        breathHttpListener.PreparWork();
        breathHttpListener.setPMonitor(monitor);
        HealthDataHttpApi.getInstance(this).requestBreaths(breathHttpListener, data);
    }

    /**
     * Breath version of HeartBeatHttpListener: it also reverses day and week rows, indexes each
     * row by position and redraws the bound monitor's chart.
     */
    class BreathHttpListener extends BaseAsyncHttpResponseHandler
    {

        private DeviceMonitor pMonitor = null;

        public BreathHttpListener(String strTag, Context context)
        {
            super(strTag, context);
        }

        public void setPMonitor(DeviceMonitor monitor)
        {
            pMonitor = monitor;
        }

        @Override
        public void successDo(String response, Map<String, String> responMap)
        {
            Log.d(TAG, response);
            if (!TextUtils.isEmpty(responMap.get("returnObject")))
            {
                PaserJson<BreathModel> pJson = new PaserJson<BreathModel>();
                List<BreathModel> breathList = pJson.getBeanList(responMap.get("returnObject"),
                    BreathModel.class);
                if (breathList != null)
                {
                    if (mSearchType == 1 || mSearchType == 2)
                    {
                        Collections.reverse(breathList);
                    }

                    ArrayList<String> breathXVals = new ArrayList<String>();
                    ArrayList<Entry> breathMinYVals = new ArrayList<Entry>();
                    ArrayList<Entry> breathAvgYVals = new ArrayList<Entry>();
                    ArrayList<Entry> breathMaxYVals = new ArrayList<Entry>();
                    for (int i = 0; i < breathList.size(); i++)
                    {

                        BreathModel breathModel = breathList.get(i);
                        breathXVals.add(getTimeLabelFromRowKey(breathModel.getRowKey()));
                        try
                        {
                            breathAvgYVals.add(new Entry(Float.parseFloat(breathModel.getAvgValue()), i));
                            breathMaxYVals.add(new Entry(Float.parseFloat(breathModel.getMaxValue()), i));
                            breathMinYVals.add(new Entry(Float.parseFloat(breathModel.getMinValue()), i));
                        }
                        catch (Exception e)
                        {
                            // A row whose values fail to parse is skipped here without logging,
                            // unlike the heart-rate listener.
                            continue;
                        }
                    }
                    mMonitorXValsMap.put(pMonitor, breathXVals);
                    mMonitorAvgYValsMap.put(pMonitor, breathAvgYVals);
                    mMonitorMinYValsMap.put(pMonitor, breathMinYVals);
                    mMonitorMaxYValsMap.put(pMonitor, breathMaxYVals);
                    setData(pMonitor);
                }
            }
        }

        @Override
        public void failureDo(String response)
        {
            Map<String, String> responMap = JSONUtils.parseKeyAndValueToMap(response);
            // Shows the server's "returnObject" text for any failed breath request.
            ToastUtils.show(FamilyActivity.this, responMap.get("returnObject"));
        }
    };
}
