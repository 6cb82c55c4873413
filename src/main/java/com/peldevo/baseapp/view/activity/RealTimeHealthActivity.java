/*
 * Shows one live line chart for each monitoring entry of the device passed in the intent, and
 * keeps each chart fed by polling a health data HTTP API. onCreate reads the user id and device
 * and builds a titled chart per monitor. onStart then seeds every chart with ten zero points and
 * starts one DataChangeHandler per monitor. Each handler loops between REQUEST_DATA, which sends a
 * request chosen by the monitor's numeric id, and POST_DATA, which draws one queued point per
 * second; the HTTP listeners fill the queue in mMonitorPointMap and post POST_DATA back when the
 * request finishes. The four maps keyed by MonitoringModel are the state these pieces share.
 */
package com.peldevo.baseapp.view.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.trinea.android.common.util.JSONUtils;
import cn.trinea.android.common.util.ToastUtils;

import com.peldevo.baseapp.api.HealthDataHttpApi;
import com.peldevo.baseapp.core.http.BaseAsyncHttpResponseHandler;
import com.peldevo.baseapp.model.DeviceModel;
import com.peldevo.baseapp.model.MonitoringModel;
import com.peldevo.baseapp.utils.PaserJson;
import com.peldevo.baseapp.view.ABaseActivity;
import com.peldevo.baseapp.view.ABaseFragment;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.utils.ValueFormatter;
import com.jalbelio.healthapp.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RealTimeHealthActivity extends ABaseActivity{

    /**
     * Numeric ids compared with the parsed MonitoringModel.getMonitoringId() in requestHealthData;
     * only heart, HRV and breath send a request, so the other three monitors keep their seed chart
     * and their handler gets no POST_DATA after the first REQUEST_DATA.
     */
    private static final int HEART_MONITOR = 1;
    private static final int HRV_MONITOR = 2;
    private static final int BREATH_MONITOR = 3;
    private static final int BLOOD_LOW_MONITOR = 4;
    private static final int BLOOD_HIGH_MONITOR = 5;
    private static final int TEMPERATURE_MONITOR = 6;
    /**
     * Replaced in onCreate by the device's list; its order sets the order of the chart blocks on
     * screen.
     */
    private List<MonitoringModel> mMonitors = new ArrayList<MonitoringModel>();
    
    /**
     * Message codes for DataChangeHandler: REQUEST_DATA asks the server for new points, POST_DATA
     * draws the next queued point.
     */
    private static final int REQUEST_DATA = 1;
    private static final int POST_DATA = 2;
    private static final String TAG = "RealTimeHealthActivity";
    private boolean mHasStart=false;

    private DeviceModel mDevice = null;
    private String mUserId = "";
    /**
     * Per-monitor state keyed by MonitoringModel, so every lookup must use the same object taken
     * from mMonitors that was used to put the entry.
     */
    HashMap<MonitoringModel,LineChart> mMonitorLineChartMap = new HashMap<MonitoringModel, LineChart>();
    /**
     * Labels and entries for one monitor share indices; refreshView keeps both lists the same
     * length.
     */
    HashMap<MonitoringModel,List<String>> mMonitorXValsMap = new HashMap<MonitoringModel,List<String>>();
    HashMap<MonitoringModel,List<Entry>> mMonitorYValsMap = new HashMap<MonitoringModel,List<Entry>>();
    /**
     * Points received from the server but not drawn yet, consumed from the front by POST_DATA.
     */
    HashMap<MonitoringModel,List<Point>> mMonitorPointMap = new HashMap<MonitoringModel,List<Point>>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_realtime_health_data);

        if(getIntent() != null) {
        	mUserId = getIntent().getStringExtra("user_id");
            mDevice = (DeviceModel)getIntent().getSerializableExtra("device");
            // The device supplies the monitor list that every later step iterates, so the charts,
            // data and handlers all follow it.
            mMonitors = mDevice.getMonitorings();
        }
        initTitleBar();
        // Each monitor adds one block to this container.
        LinearLayout layHealthChart = (LinearLayout) findViewById(R.id.chart_health);
        initChartViews(layHealthChart);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // initChartsData must run after initChartViews, because initData reads each chart from
        // mMonitorLineChartMap.
        if(!mHasStart){
            initChartsData();
        }
    }

    /**
     * Left empty; this screen places no fragments.
     */
    @Override
    public void replaceContentWith(int resId, ABaseFragment fragment) {
        
    }

    @Override
    public void replaceContentWith(ABaseFragment fragment) {
        
    }
    
    /**
     * 初始化标题栏
     */
    private void initTitleBar() {
        //init left button
        ImageView leftButton = (ImageView) findViewById(R.id.left_btn);
        // The back button only finishes the activity.
        leftButton.setVisibility(View.VISIBLE);
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        //init title text
        TextView title = (TextView) findViewById(R.id.title);
        title.setText(getText(R.string.health_title));
        //init right button
        ImageView rightButton = (ImageView) findViewById(R.id.right_btn);
        // INVISIBLE rather than GONE, so the right button still takes its layout space.
        rightButton.setVisibility(View.INVISIBLE);
    }
    
    @SuppressLint("NewApi")
    private void initChartViews(LinearLayout lay){
        // Each monitor gets a vertical block with a title and a chart, and the chart is registered
        // in mMonitorLineChartMap before initData needs it.
        for(MonitoringModel monitorModel:mMonitors){
            TextView tvTitle = new TextView(this);
            tvTitle.setText(monitorModel.getMonitoringName());
            tvTitle.setTextSize(20.0F);
            tvTitle.setTextColor(getResources().getColor(R.color.white));
            LinearLayout linearLayout = new LinearLayout(this);
            LineChart lineChart = createChartView();
            mMonitorLineChartMap.put(monitorModel, lineChart);
            // The chart height of 250 is in raw pixels, not dp.
            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, 250);
            linearLayout.setBackgroundResource(R.drawable.shape_corner_no_line);
            linearLayout.setOrientation(LinearLayout.VERTICAL);
            linearLayout.addView(tvTitle);
            linearLayout.addView(lineChart,layoutParams);
            lay.addView(linearLayout);
            // Runs after addView because only then does the block have LinearLayout params, which
            // support margins; before that setMargins would find no MarginLayoutParams and do
            // nothing. Margins are in pixels.
            setMargins(linearLayout, 10, 20, 10, 20);
        }
    }
    
    /**
     * Changes nothing when the view's params don't support margins.
     */
    public void setMargins (View v, int l, int t, int r, int b) {
        if (v.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
            p.setMargins(l, t, r, b);
            v.requestLayout();
        }
    }
    
    private LineChart createChartView() {
        LineChart lineChart = new LineChart(this);

        // no description text
        lineChart.setDescription("");

        // disable scaling
        lineChart.setScaleEnabled(false);

        // set an alternative background color
        lineChart.setBackgroundColor(Color.TRANSPARENT);
        lineChart.setDrawGridBackground(false);

        XAxis xAxis = lineChart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setDrawGridLines(false);
        xAxis.setAvoidFirstLastClipping(true);
        xAxis.setDrawAxisLine(true);

        // label 与x轴对应位置（可以不对应）
        xAxis.setSpaceBetweenLabels(0);

        YAxis leftAxis = lineChart.getAxisLeft();

        // 500 is only a starting value; initData and refreshView replace it with the data maximum
        // plus 10.
        leftAxis.setAxisMaxValue(500.0F);
        leftAxis.setDrawTopYLabelEntry(true);

        leftAxis.setDrawAxisLine(false);
        // Three y labels, forced to be evenly spaced between the axis minimum and maximum.
        leftAxis.setLabelCount(3, true);

        leftAxis.setAxisMinValue(0f);

        // 是否从y轴0起
        leftAxis.setStartAtZero(false);

        // dashed grid lines
        leftAxis.enableGridDashedLine(3, 3, 0);
        leftAxis.setDrawLimitLinesBehindData(false);
        // eliminate YAxis right!
        lineChart.getAxisRight().setEnabled(false);
        lineChart.setVisibleYRangeMaximum(5.f, YAxis.AxisDependency.LEFT);
        return lineChart;
    }

    
    /**
     * Runs once per activity instance: mHasStart keeps onStart from rebuilding data and starting a
     * second polling handler for each monitor. initData gives each monitor an empty point queue
     * in mMonitorPointMap.
     */
    private void initChartsData() {
        cleanChartsData();
        for(MonitoringModel monitorModel: mMonitors){
            initData(monitorModel);
            startHandler(monitorModel);
        }
        mHasStart = true;
    }

    /**
     * init the list data
     */
    private void initData(MonitoringModel monitor) {
        // Ten placeholder labels and ten zero entries at x indices 0 to 9 make the chart start
        // with a full-width line before any data arrives.
        List<String> xValues = new ArrayList<String>();
        for (int i = 0; i < 10; i++) {
            xValues.add("--");
        }
        mMonitorXValsMap.put(monitor, xValues);

        List<Entry> yValues = new ArrayList<Entry>();
        for (int i = 0; i < 10; i++) {
            yValues.add(new Entry(0, i));
        }
        mMonitorYValsMap.put(monitor, yValues);
        mMonitorPointMap.put(monitor, new ArrayList<Point>());
        LineChart lineChart = mMonitorLineChartMap.get(monitor);
        // All seed values are 0, so the axis maximum starts at 0 + 10 = 10.
        float maxValue = getMaxWithListEntry(yValues);
        lineChart.getAxisLeft().setAxisMaxValue(maxValue);
        // create a dataset and give it a type
        LineDataSet lineDataSet = new LineDataSet(yValues, monitor.getMonitoringName());

        lineDataSet.setDrawCubic(false);
        lineDataSet.setCubicIntensity(0.2f);
        lineDataSet.setDrawFilled(false);
        lineDataSet.setDrawCircles(true);
        lineDataSet.setLineWidth(1f);
        lineDataSet.setCircleSize(3f);
        lineDataSet.setHighLightColor(Color.rgb(244, 117, 117));
        lineDataSet.setColor(Color.rgb(104, 241, 175));
        lineDataSet.setValueFormatter(new ValueFormatter() {

            @Override
            public String getFormattedValue(float value) {
                return changeValueFormat(value);
            }
        });
        // create a data object with the datasets
        LineData data = new LineData(xValues, lineDataSet);
        lineChart.setData(data);
        lineChart.invalidate();
    }
    
    private String changeValueFormat(float value){
        // Whole values print without a decimal part: 72.0 gives "72", while 72.5 gives "72.5".
        int valueInt = (int)value;
        return valueInt==value?String.valueOf(valueInt):String.valueOf(value);
    }
    
    /**
     * Only the label and entry maps are cleared here; initData refills them and also gives each
     * monitor a fresh point queue.
     */
    private void cleanChartsData() {
        mMonitorXValsMap.clear();
        mMonitorYValsMap.clear();
    }

    private void requestHealthData(DataChangeHandler handler , MonitoringModel monitor, String lastTimeStamp) {
        try {
            // Any exception thrown in here, including a non-numeric id, is swallowed; no request
            // is sent then, and the monitor's handler receives no onFinish and sends no more
            // messages.
            int id = Integer.parseInt(monitor.getMonitoringId());
            switch (id) {
            case HEART_MONITOR:
                requestRealTimeHeartBeat(handler, monitor, lastTimeStamp);
                break;
            case HRV_MONITOR:
                requestRealTimeHRV(handler, monitor, lastTimeStamp);
                break;
            case BREATH_MONITOR:
                requestRealTimeBreath(handler, monitor, lastTimeStamp);
                break;
            case BLOOD_HIGH_MONITOR:
                break;
            case BLOOD_LOW_MONITOR:
                break;
            case TEMPERATURE_MONITOR:
                break;

            default:
                break;
            }
        } catch (Exception e) {
        }
    }
    
    private void requestRealTimeHeartBeat(DataChangeHandler handler, MonitoringModel monitor, String timeStamp) {
        // Without a user id or device nothing is sent, so no onFinish arrives and polling for this
        // monitor stops.
        if(!TextUtils.isEmpty(mUserId) && mDevice != null){
            Map<String, String> data = new HashMap<String, String>();
            data.put("userId", mUserId);
            data.put("deviceName", mDevice.getDeviceName());
            // The first poll passes an empty lastTimeStamp, so the parameter is left out; later
            // polls carry the stamp of the last point drawn.
            if(!TextUtils.isEmpty(timeStamp)){
                data.put("timeStamp", timeStamp);
            }
            
            // The tag gets a ":heart" suffix; the breath request uses ":breath" and the HRV
            // request plain TAG.
            RealtimeHeartBeatHttpListener listener = new RealtimeHeartBeatHttpListener(handler,TAG+":heart",this);
            listener.setPMonitor(monitor);
            HealthDataHttpApi.getInstance(this).requestRealHeartBeats(listener, data);
        } else {
            Log.e(TAG, "requestRealTimeHeartBeat params is null");
        }
    }
    
    private void requestRealTimeBreath(DataChangeHandler handler, MonitoringModel monitor, String timeStamp) {
        if(!TextUtils.isEmpty(mUserId) && mDevice != null){
            Map<String, String> data = new HashMap<String, String>();
            data.put("userId", mUserId);
            data.put("deviceName", mDevice.getDeviceName());
            if(!TextUtils.isEmpty(timeStamp)){
                data.put("timeStamp", timeStamp);
            }
            
            RealTimeBreathHttpListener breathHttpListener= new RealTimeBreathHttpListener(handler,TAG+":breath",this);
            breathHttpListener.setPMonitor(monitor);
            HealthDataHttpApi.getInstance(this).requestRealBreaths(breathHttpListener, data);
        } else {
            Log.e(TAG, "requestRealTimeHeartBeat params is null");
        }
    }
                
    private String getTimeLabelFromTimeStamp(String timeStamp) {
        // Takes the part after the last underscore, or the whole string if there is none, and
        // returns its characters at indices 12 and 13: "x_0123456789abcdef" gives "cd". A last
        // part shorter than 14 characters throws StringIndexOutOfBoundsException, which the
        // handler does not catch.
        String[] timeStamps = timeStamp.split("_");
        String sec = timeStamps[timeStamps.length - 1].substring(12, 14);
        return sec;
    }
    
    private void requestRealTimeHRV(DataChangeHandler handler, MonitoringModel monitor, String timeStamp) {
        if(!TextUtils.isEmpty(mUserId) && mDevice != null){
            Map<String, String> data = new HashMap<String, String>();
            data.put("userId", mUserId);
            data.put("deviceName", mDevice.getDeviceName());
            if(!TextUtils.isEmpty(timeStamp)){
                data.put("timeStamp", timeStamp);
            }
            
            RealtimeHRVtHttpListener listener = new RealtimeHRVtHttpListener(handler,TAG,this);
            listener.setPMonitor(monitor);
            HealthDataHttpApi.getInstance(this).requestRealHRV(listener, data);
        } else {
            Log.e(TAG, "requestRealTimeHeartBeat params is null");
        }
    }

    /**
     * One handler per monitor, created with no Looper argument in onStart, so its messages run on
     * the main thread. It owns lastTimeStamp, the stamp sent with the next request and used to
     * skip repeats.
     */
    class DataChangeHandler extends Handler {
        private MonitoringModel pMonitor;
        private String lastTimeStamp = "";
        public DataChangeHandler(MonitoringModel monitor){
           pMonitor =  monitor;
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // A closed screen polls no more.
            if (isDestroyed()) {
                return;
            }

            switch (msg.what) {
            case REQUEST_DATA:
                // The handler passes itself so that the listener's onFinish sends POST_DATA back
                // to this same handler.
                requestHealthData(this, pMonitor, lastTimeStamp);
                break;
            case POST_DATA:
                // initData made the list, and the responses add to it.
                List<Point> pointList = mMonitorPointMap.get(pMonitor);
                for(Point po : pointList){
                    Log.d(TAG, "handler "+pMonitor.getMonitoringName()+" pointList"+po.toString());
                }
                // With nothing queued, it waits one second and then asks the server again.
                if(pointList.size()==0){
                    this.sendEmptyMessageDelayed(REQUEST_DATA, 1000);
                    break;
                }
                // Only one point is drawn per POST_DATA, one second apart, so a batch of five
                // points takes about five seconds to show before the next request goes out.
                Point p = pointList.remove(0);
                // A point whose stamp equals the one drawn before is dropped but still costs a
                // one-second tick: stamps A, A, B draw A, skip the second A, then draw B.
                if(lastTimeStamp.equals(p.timeStamp)){
                    lastTimeStamp = p.timeStamp;
                }else{
                    lastTimeStamp = p.timeStamp;
                    String label = getTimeLabelFromTimeStamp(p.timeStamp);
                    refreshView(label,p.value,pMonitor);
                }
                this.sendEmptyMessageDelayed(POST_DATA, 1000);
                break;

            default:
                break;
            }
        }
    }

    private void startHandler(MonitoringModel monitor){
        // No field keeps this handler; it stays reachable through its queued messages and the
        // listeners, and the isDestroyed check in handleMessage ends the loop.
        DataChangeHandler handler = new DataChangeHandler(monitor);
        handler.sendEmptyMessageDelayed(REQUEST_DATA,1000);
    }

    private void refreshView(String label, String value,MonitoringModel monitor) {
        List<String> xValues = mMonitorXValsMap.get(monitor);
        List<Entry> yValues = mMonitorYValsMap.get(monitor);
        LineChart lineChart = mMonitorLineChartMap.get(monitor);
        // The check runs before the add, so the window grows from 10 to 11 on the first point and
        // then stays at 11: each later call removes one, leaving 10, and adds one.
        if (xValues.size() > 10) {
            xValues.remove(0);
            yValues.remove(0);
        }

        // After the oldest entry is removed, the remaining x indices run from 1 to 10; renumbering
        // them from 0 puts the new entry at the same index as its label.
        for (int i = 0; i < yValues.size(); i++) {
            yValues.get(i).setXIndex(i);
        }
        xValues.add(label);
        // The value arrives as text; a null or non-numeric value throws here, outside any catch.
        yValues.add(new Entry(Float.parseFloat(value), yValues.size()));
        // The axis maximum follows the window: a peak of 72 gives an axis of 82, while the minimum
        // stays 0.
        float maxValue = getMaxWithListEntry(yValues);
        lineChart.getAxisLeft().setAxisMaxValue(maxValue);
        lineChart.notifyDataSetChanged();
        lineChart.invalidate();
    }

    /**
     * The three listeners share one pattern: successDo appends parsed points to the monitor's
     * queue, failureDo shows the error, and onFinish hands control back to the handler.
     */
    class RealTimeBreathHttpListener extends BaseAsyncHttpResponseHandler {

        private MonitoringModel pMonitor = null;
        private DataChangeHandler pHandler = null;
        public RealTimeBreathHttpListener(DataChangeHandler handler, String strTag,Context pContext) {
            super(strTag, pContext);
            pHandler = handler;
        }

        public void setPMonitor(MonitoringModel monitor){
            pMonitor = monitor;
        }
        
        @Override
        public void successDo(String response, Map<String, String> responMap) {
            Log.d(TAG, response);
            // An empty or missing returnObject queues nothing; onFinish still goes on polling.
            if(!TextUtils.isEmpty(responMap.get("returnObject"))){
                PaserJson<Point> pJson = new PaserJson<Point>();
                List<Point> pointList = pJson.getBeanList(responMap.get("returnObject"), Point.class);
                // A null parse result adds nothing.
                if(pointList != null){
                    List<Point> list = mMonitorPointMap.get(pMonitor);
                    // The queue is recreated if the map has none for this monitor; initData
                    // normally creates it first.
                    if(list == null){
                        list = new ArrayList<RealTimeHealthActivity.Point>();
                        mMonitorPointMap.put(pMonitor, list);
                    }
                    list.addAll(pointList);
                }
            }
        }

        @Override
        public void failureDo(String error) {
            // The error text is parsed as key/value JSON, and its returnObject is shown to the
            // user. onFinish then goes on polling.
            Map<String, String> responMap =JSONUtils.parseKeyAndValueToMap(error);
            ToastUtils.show(RealTimeHealthActivity.this, responMap.get("returnObject"));
        }

        /** after any reply, a failed one too, the handler draws the queued points and asks again */
        @Override
        public void onFinish() {
            pHandler.sendEmptyMessage(POST_DATA);
        }
    }

    /**
     * Same flow as the breath listener, but it also logs the whole queue after each append.
     */
    class RealtimeHeartBeatHttpListener extends BaseAsyncHttpResponseHandler {
        private MonitoringModel pMonitor = null;
        private DataChangeHandler pHandler = null;

        public RealtimeHeartBeatHttpListener(DataChangeHandler handler, String strTag,Context pContext) {
            super(strTag, pContext);
            pHandler = handler;
        }

        public void setPMonitor(MonitoringModel monitor){
            pMonitor = monitor;
        }
        
        @Override
        public void successDo(String response, Map<String, String> responMap) {
            Log.d(TAG, response);
            if(!TextUtils.isEmpty(responMap.get("returnObject"))){
                PaserJson<Point> pJson = new PaserJson<Point>();
                List<Point> pointList = pJson.getBeanList(responMap.get("returnObject"), Point.class);
                if(pointList != null){
                    List<Point> list = mMonitorPointMap.get(pMonitor);
                    if(list == null){
                        list = new ArrayList<RealTimeHealthActivity.Point>();
                        mMonitorPointMap.put(pMonitor, list);
                    }
                    list.addAll(pointList);
                    for(Point p : list){
                        Log.d(TAG, "request "+pMonitor.getMonitoringName()+" Point "+p.toString());
                    }
                }
            }
        }

        @Override
        public void failureDo(String error) {
            Map<String, String> responMap =JSONUtils.parseKeyAndValueToMap(error);
            ToastUtils.show(RealTimeHealthActivity.this, responMap.get("returnObject"));
        }

        /** after any reply, a failed one too, the handler draws the queued points and asks again */
        @Override
        public void onFinish() {
            pHandler.sendEmptyMessage(POST_DATA);
        }
    }
    
    /**
     * Unlike the other two listeners, it parses returnObject without first checking that it is
     * empty.
     */
    class RealtimeHRVtHttpListener extends BaseAsyncHttpResponseHandler {
        private MonitoringModel pMonitor = null;
        private DataChangeHandler pHandler = null;

        public RealtimeHRVtHttpListener(DataChangeHandler handler, String strTag,Context pContext) {
            super(strTag, pContext);
            pHandler = handler;
        }

        public void setPMonitor(MonitoringModel monitor){
            pMonitor = monitor;
        }
        
        @Override
        public void successDo(String response, Map<String, String> responMap) {
            Log.d(TAG, response);
            // What happens for a missing or empty returnObject depends on PaserJson.getBeanList;
            // only a non-null list is queued.
            PaserJson<Point> pJson = new PaserJson<Point>();
            List<Point> pointList = pJson.getBeanList(responMap.get("returnObject"), Point.class);
            if(pointList != null){
                List<Point> list = mMonitorPointMap.get(pMonitor);
                if(list == null){
                    list = new ArrayList<RealTimeHealthActivity.Point>();
                    mMonitorPointMap.put(pMonitor, list);
                }
                list.addAll(pointList);
                for(Point p : list){
                    Log.d(TAG, "request "+pMonitor.getMonitoringName()+" Point "+p.toString());
                }
            }
        }

        @Override
        public void failureDo(String error) {
            Map<String, String> responMap =JSONUtils.parseKeyAndValueToMap(error);
            ToastUtils.show(RealTimeHealthActivity.this, responMap.get("returnObject"));
        }

        /** after any reply, a failed one too, the handler draws the queued points and asks again */
        @Override
        public void onFinish() {
            pHandler.sendEmptyMessage(POST_DATA);
        }
    }
    
    /**
     * @param entries chart entries
     * @return 最大值 + 10，列表为空时返回 0
     */
    private float getMaxWithListEntry(List<Entry> entries) {

        // Starting from the first entry rather than keeping 0 handles all-negative lists: values
        // -5 and -2 give -2 + 10 = 8.
        float max = 0;
        if (entries != null && entries.size() > 0) {
            max = entries.get(0).getVal();
            for (Entry entry : entries) {
                if (max < entry.getVal()) {
                    max = entry.getVal();
                }
            }
            return max + 10;
        } 
        
        return 0;
    }

    /**
     * One sample from the server. The value is kept as text and parsed in refreshView, and the
     * timeStamp is used both to skip repeats and to make the x label. The class has no toString
     * override, so the log lines show the default object text.
     */
    class Point {
        String timeStamp;
        String value;
        
        public Point(String stamp,String val){
            timeStamp = stamp;
            value = val;
        }
    }
    
}
