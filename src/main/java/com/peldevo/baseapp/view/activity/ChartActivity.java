/*
 * Draws a line chart of seven fixed sample readings, then adds a random point every second once
 * button1 is tapped. onCreate sets up the chart and axes, and setData loads the samples into xVals
 * and yVals. The tap sends message 10 to the handler. appendPoint adds the point, refreshes the
 * chart and sends message 20, which queues the next 10 one second later. maxNum carries the
 * highest y value between calls, and the left axis top follows it.
 */
package com.peldevo.baseapp.view.activity;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.jalbelio.healthapp.R;

import java.util.ArrayList;

public class ChartActivity extends Activity{

	private LineChart mChart;
	private ArrayList<String> xVals = new ArrayList<String>();   //x轴标签
	private ArrayList<Entry> yVals = new ArrayList<Entry>();     //y轴数据
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN); 
		setContentView(R.layout.chart_layout);
		
		findViewById(R.id.button1).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Disabling the button stops a second tap from starting a second append loop
				// alongside the first.
				findViewById(R.id.button1).setEnabled(false);
				handler.sendEmptyMessage(10);
			} 
		});
		
		mChart = (LineChart) findViewById(R.id.chart1);
		mChart.setDescription("");
		mChart.setScaleEnabled(false);// 不能缩放
		mChart.setBackgroundColor(Color.TRANSPARENT);
		mChart.setDrawGridBackground(false);

		XAxis xAxis = mChart.getXAxis();
		xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
		xAxis.setDrawGridLines(false);
		xAxis.setAvoidFirstLastClipping(true);
		xAxis.setDrawAxisLine(true);
		xAxis.setSpaceBetweenLabels(0);

		/** 左侧Y轴 **/
		leftAxis = mChart.getAxisLeft();
		// Starting ceiling only: the first appended point replaces it with the running maximum
		// plus 20.
		leftAxis.setAxisMaxValue(500);
		
		leftAxis.setDrawTopYLabelEntry(true);
		leftAxis.setDrawAxisLine(false);
		leftAxis.setLabelCount(3, true);// 设置y轴数据数
		leftAxis.setAxisMinValue(0);
		leftAxis.setStartAtZero(false);
		leftAxis.enableGridDashedLine(3f, 3f, 0f);
		
		mChart.setVisibleYRangeMaximum(5f, YAxis.AxisDependency.LEFT);
		leftAxis.setDrawLimitLinesBehindData(false);

		/** 右侧Y轴 **/
		YAxis mRight = mChart.getAxisRight();
		mRight.setEnabled(false);
		
		setData();//添加数据
		mChart.invalidate(); //刷新当前图像
	}
	
	private float minNum;
	private float maxNum;
	private YAxis leftAxis;
	/**
	 * Label for the next appended point: the first one is "30", then "31", and so on.
	 */
	private int i = 30;
	
	/**
	 * Message 10 appends a point, and message 20 schedules the next 10 one second later. Together
	 * they form a loop that runs until onDestroy removes its messages.
	 */
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 10:
				// Math.random() is below 1, so the rounded reading lies between 0 and 500
				// inclusive.
				appendPoint(String.valueOf(i++), String.valueOf(Math.round(Math.random() * 500)));
				break;
			case 20:
				handler.sendEmptyMessageDelayed(10, 1000);
				break;
			}
		}
	};
	
	@Override
	protected void onDestroy() {
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	private void setData() {
		String[] xLabels = {"12","14","15","17","18","19","20"};
		String[] yValues = {"122.00","234.34","85.67","117.90","332.33","113.33","120.78"};
		
		for (int i = 0; i < xLabels.length; i++) {
			xVals.add(xLabels[i]);
		}
		for (int i = 0; i < yValues.length; i++) {
			// Each entry's x index is its position, so entry 0 pairs with label "12".
			yVals.add(new Entry(Float.parseFloat(yValues[i]), i));
		}
		// With these samples the maximum is 332.33, the base that setMaxY compares new readings
		// against.
		maxNum = getMaxWithListEntry(yVals);
		
		// 创建折线数据集
		LineDataSet set1 = new LineDataSet(yVals, "DataSet Line");
		set1.setDrawCubic(false);
		set1.setCubicIntensity(0.2f);
		set1.setDrawFilled(false);
		set1.setDrawCircles(true);
		set1.setLineWidth(1f);
		set1.setCircleSize(3f);
		 // 点击后的高亮线的颜色
		set1.setHighLightColor(Color.rgb(244, 117, 117));
		set1.setColor(Color.rgb(104, 241, 175));

		// appendPoint later adds to these same two list objects and then calls
		// notifyDataSetChanged.
		LineData data = new LineData(xVals, set1);

		// 设置数据
		mChart.setData(data);
	}
	
	private void appendPoint(String x,String y) {
		
		// Raising the axis before adding the point keeps the new value under the top. For example,
		// maxNum 332.33 and y "450" give maxNum 450 and an axis maximum of 470, while y "100"
		// gives 352.33.
		setMaxY(y);
		
		// Renumbers the existing entries 0 to n-1 so each x index again matches its label's
		// position in xVals.
		for (int i = 0; i < yVals.size(); i++) {
			yVals.get(i).setXIndex(i);
		}
		
		xVals.add(x);
		// Read before the add, size() is the new entry's own position. After the seven samples,
		// the first appended point gets index 7, paired with label "30".
		yVals.add(new Entry(Float.parseFloat(y), yVals.size()));
		
		mChart.notifyDataSetChanged();
		
		mChart.invalidate();
		
		handler.sendEmptyMessage(20);
	}
	
	private void setMaxY(String value) {
		maxNum = maxNum >= Float.parseFloat(value) ? maxNum : Float.parseFloat(value);
		leftAxis.setAxisMaxValue(maxNum + 20);
	}
	
	private void setMinX(String value) {
		minNum = minNum <= Float.parseFloat(value) ? minNum : Float.parseFloat(value);
	}
	
	/**
	 * Returns 0 for a null or empty list, otherwise the smallest parsed value; for example
	 * ["12","9","15"] gives 9.
	 */
	private float getMinWithListString(ArrayList<String> entries) {
		float min = 0;
		if (entries != null && entries.size() > 0) {
			min = Float.parseFloat(entries.get(0));
			for (String str : entries) {
				min = min <= Float.parseFloat(str) ? min : Float.parseFloat(str);
			}
		}
		return min;
	}
	
	private float getMaxWithListEntry(ArrayList<Entry> entries) {
		float max = 0;
		// Seeding max with the first entry, not 0, keeps the result right when every value is
		// negative.
		if (entries != null && entries.size() > 0) {
			max = entries.get(0).getVal();
			for (Entry entry : entries) {
				max = max >= entry.getVal() ? max : entry.getVal();
			}
		}
		return max;
	}
}
