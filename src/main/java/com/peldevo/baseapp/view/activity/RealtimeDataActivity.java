/*
 * Shows a line chart of live readings. onCreate builds a chart in code, adds it to the layout and
 * fills it with seven fixed points. A Handler message loop then appends one random value each
 * second while the activity is started: message 10 appends a point, appendPoint posts message 20,
 * and 20 schedules the next 10 a second later. onStart kicks off the loop and onStop clears the
 * queue. xVals and yVals act as a seven-point sliding window, and maxNum with leftAxis raises the
 * y axis top as larger values arrive.
 */
package com.peldevo.baseapp.view.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.peldevo.baseapp.view.ABaseActivity;
import com.peldevo.baseapp.view.ABaseFragment;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.jalbelio.healthapp.R;

import java.util.ArrayList;

/**
 * 实时数据折线图
 */
public class RealtimeDataActivity extends ABaseActivity {
    LineChart mRealHeartChart;
    /**
     * Labels and entries stay paired by position; appendPoint removes index 0 from both and adds
     * one to each, so the window stays at seven points after setData.
     */
    private ArrayList<String> xVals = new ArrayList<>();
    private ArrayList<Entry> yVals = new ArrayList<>();
    /**
     * Next x label for appended points; it starts at 30 and grows by one per point, so labels read
     * 30, 31, 32 after the seed labels 12 to 20.
     */
    private int i = 30;
    /**
     * Kept as a field so setMaxY can raise the axis top after the chart is built.
     */
    private YAxis leftAxis;
    // 10: 追加一个随机数据点; 20: 一秒后再次追加
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case 10:
                    // Math.random() * 500 rounded gives a whole number from 0 to 500, passed as a
                    // string and parsed back in appendPoint; the label uses i before it is
                    // incremented.
                    appendPoint(String.valueOf(i++), String.valueOf(Math.round(Math.random() * 500)));
                    break;
                case 20:
                    // Message 20 is posted by appendPoint, so each append schedules the next one a
                    // second later, a loop that runs until onStop clears the queue.
                    handler.sendEmptyMessageDelayed(10, 1000);
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_realtime_health_data);
        LinearLayout layHealthChart = (LinearLayout) findViewById(R.id.chart_health);
        mRealHeartChart = initChartView();
        // The height 200 is in pixels, since LayoutParams takes raw pixel sizes.
        layHealthChart.addView(mRealHeartChart, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 200));
        setData();
        layHealthChart.invalidate();
    }

    private LineChart initChartView(){
        LineChart lineChart = new LineChart(this);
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

        leftAxis = lineChart.getAxisLeft();
        // The y axis starts fixed at 0 to 500, matching the range of the random values; setMaxY
        // later lifts the top.
        leftAxis.setAxisMaxValue(500);
        leftAxis.setDrawTopYLabelEntry(true);
        leftAxis.setDrawAxisLine(false);
        leftAxis.setLabelCount(3,true);
        leftAxis.setAxisMinValue(0);
        leftAxis.setStartAtZero(false);
        leftAxis.enableGridDashedLine(3, 3, 0);
        leftAxis.setDrawLimitLinesBehindData(false);

        lineChart.getAxisRight().setEnabled(false);
        lineChart.setVisibleYRangeMaximum(5, YAxis.AxisDependency.LEFT);
        return lineChart;
    }

    private void setData() {
        String[] xLabels = new String[]{"12", "14", "15", "17", "18", "19", "20"};
        String[] yValues = new String[]{"122.00", "234.34", "85.67", "117.90", "332.33", "113.33", "120.78"};
        for (int i = 0; i < xLabels.length; i++) {
            xVals.add(xLabels[i]);
        }
        for (int i = 0; i < yValues.length; i++) {
            yVals.add(new Entry(Float.parseFloat(yValues[i]), i));
        }
        // Seeds maxNum with the largest seed value, 332.33, so setMaxY lifts the axis only when a
        // new value exceeds it.
        maxNum = getMaxWithListEntry(yVals);
        LineDataSet set1 = new LineDataSet(yVals, null);
        set1.setDrawCubic(false);
        set1.setCubicIntensity(0.2f);
        set1.setDrawFilled(false);
        set1.setDrawCircles(true);
        set1.setLineWidth(1f);
        set1.setCircleSize(3f);
        set1.setHighLightColor(Color.rgb(244, 117, 117));
        set1.setColor(Color.rgb(104, 241, 175));

        // Each entry's xIndex matches its position in xVals; appendPoint renumbers the indices to
        // keep that true.
        LineData data = new LineData(xVals, set1);
        mRealHeartChart.setData(data);
    }

    // 移除最早的点，重排下标后追加新点
    private void appendPoint(String x, String y) {
        // Runs before the removal, so the new value counts toward maxNum; maxNum is never lowered
        // when old points drop out.
        setMaxY(y);
        yVals.remove(0);
        xVals.remove(0);
        // After index 0 is removed the six remaining entries hold xIndex 1 to 6; this shifts them
        // to 0 to 5 so the new entry takes index 6, the end of the label list.
        for (int i = 0; i < yVals.size(); i++) {
            yVals.get(i).setXIndex(i);
        }
        xVals.add(x);
        yVals.add(new Entry(Float.parseFloat(y), yVals.size()));
        mRealHeartChart.notifyDataSetChanged();
        mRealHeartChart.invalidate();
        handler.sendEmptyMessage(20);
    }

    private float minNum = 0;
    private float maxNum = 0;

    @Override
    protected void onStart() {
        // Starts the append loop at once on every start; onStop removes all messages, so no points
        // are added while the activity is stopped.
        handler.sendEmptyMessage(10);
        super.onStart();
    }

    @Override
    protected void onStop() {
        handler.removeCallbacksAndMessages(null);
        super.onStop();
    }

    private void setMaxY(String value) {
        // Keeps the larger of maxNum and the value and sets the axis top 20 above it; e.g. a new
        // 480 over 332.33 sets the top to 500.
        maxNum = maxNum >= Float.parseFloat(value) ? maxNum : Float.parseFloat(value);
        leftAxis.setAxisMaxValue(maxNum + 20);
    }

    private void setMinX(String value) {
        // minNum starts at 0, so only a negative value can lower it.
        minNum = minNum <= Float.parseFloat(value) ? minNum : Float.parseFloat(value);
    }

    private float getMinWithListString(ArrayList<String> entries) {
        // Returns 0 for null or empty input; otherwise starts from the first parsed value so an
        // all-positive list still gives its true minimum. A non-numeric string makes
        // Float.parseFloat throw NumberFormatException.
        float min = 0;
        if (entries != null && entries.size() > 0) {
            min = Float.parseFloat(entries.get(0));
            for (String entry : entries) {
                min = min <= Float.parseFloat(entry) ? min : Float.parseFloat(entry);
            }
        }
        return min;
    }

    private float getMaxWithListEntry(ArrayList<Entry> entries) {
        // Returns 0 for null or empty input; otherwise starts from the first value so an
        // all-negative list still gives its true maximum.
        float max = 0;
        if (entries != null && entries.size() > 0) {
            max = entries.get(0).getVal();
            for (Entry entry : entries) {
                max = max >= entry.getVal() ? max : entry.getVal();
            }
        }
        return max;
    }

    @Override
    public void replaceContentWith(int id, ABaseFragment fragment) {

    }

    @Override
    public void replaceContentWith(ABaseFragment fragment) {

    }
}
