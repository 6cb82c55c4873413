/*
 * Draws sleep periods as full-width horizontal bands on a vertical 24-hour axis, with 00:00 at the
 * top and 24:00 at the bottom. setData stores three parallel lists: begin time, end time and kind.
 * Each onDraw turns every begin/end pair into the top-left and bottom-right corners of a rectangle
 * and fills it, one color for kind "2" and another for kind "1"; any other kind is not drawn.
 */
package com.peldevo.baseapp.view.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;

import com.jalbelio.healthapp.R;

import java.util.ArrayList;

public class SleepLineGraphicView extends View {

	private Context mContext;
	private String flag;
	private Resources res;
	private DisplayMetrics dm;
	private int canvasHeight;
	private int canvasWidth;
	private int blwidh;

	private Point[] startPoints;
	private Point[] endPoints;

	/**
	 * Parallel lists where index i of each describes one period. They start empty, so nothing is
	 * drawn before setData.
	 */
	ArrayList<String> beginList = new ArrayList<String>();
	ArrayList<String> endList = new ArrayList<String>();
	ArrayList<String> flagList = new ArrayList<String>();

	public SleepLineGraphicView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		initView();
	}

	public SleepLineGraphicView(Context context) {
		this(context, null);
	}

	public void setData(ArrayList<String> beginList, ArrayList<String> endList,
			ArrayList<String> flagList) {
		this.beginList = beginList;
		this.endList = endList;
		this.flagList = flagList;
	}

	/** 初始化 */
	private void initView() {
		res = mContext.getResources();
		dm = new DisplayMetrics();
		WindowManager wm = (WindowManager) mContext
				.getSystemService(Context.WINDOW_SERVICE);
		wm.getDefaultDisplay().getMetrics(dm);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		// Measures on every size change, unlike LineGraphicView, which keeps its first
		// measurement.
		canvasHeight = getHeight();
		canvasWidth = getWidth();
		blwidh = dip2px(10);
	}

	@SuppressLint("DrawAllocation")
	@Override
	protected void onDraw(Canvas canvas) {
		// endList and flagList need at least as many entries as beginList, or the lookups go out
		// of range.
		startPoints = new Point[beginList.size()];
		endPoints = new Point[endList.size()];
		for (int i = 0; i < beginList.size(); i++) {
			startPoints[i] = getSleepStartPoints(beginList.get(i));
			endPoints[i] = getSleepEndPoints(endList.get(i));
		}
		drawScrollLine(canvas, startPoints, endPoints, flagList);

	}

	// 画睡眠时段色块
	private void drawScrollLine(Canvas canvas, Point[] startPointList,
			Point[] endPointList, ArrayList<String> flagList) {
		Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mPaint.setStyle(Paint.Style.FILL);
		for (int i = 0; i < startPointList.length; i++) {

			if (flagList.get(i).equals("2")) {
				// 深睡
				mPaint.setColor(res.getColor(R.color.chart_line));
				canvas.drawRect(new RectF(startPointList[i].x,
						startPointList[i].y, endPointList[i].x,
						endPointList[i].y), mPaint);
			} else if (flagList.get(i).equals("1")) {
				// 浅睡
				mPaint.setColor(res.getColor(R.color.sleep_light));
				canvas.drawRect(new RectF(startPointList[i].x,
						startPointList[i].y, endPointList[i].x,
						endPointList[i].y), mPaint);
			}

		}
	}

	private Point getSleepStartPoints(String start) {
		int width = 0;
		// Minutes since midnight are scaled to height over 1440. At 600 px, 90 minutes gives 600 *
		// 90 / 1440 = 37.
		int height = canvasHeight * getTimetInt(start) / (60 * 24);
		return new Point(width, height);
	}

	private Point getSleepEndPoints(String end) {
		// The band's right edge is the full view width.
		int width = canvasWidth;
		int height = canvasHeight * getTimetInt(end) / (60 * 24);
		return new Point(width, height);
	}

	private int getTimetInt(String time) {
		// The time string needs at least 12 characters, with the hour at positions 8–9 and the
		// minute at 10–11. For example, "xxxxxxxx2315" gives 23 * 60 + 15 = 1395.
		String hour = time.substring(8, 10);
		String minute = time.substring(10, 12);
		return Integer.valueOf(hour) * 60 + Integer.valueOf(minute);
	}

	private int dip2px(float dpValue) {
		final float scale = dm.density;
		// Rounds to the nearest pixel by adding 0.5 before truncating.
		return (int) (dpValue * scale + 0.5f);
	}
}
