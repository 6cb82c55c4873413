/*
 * Draws a line chart of up to three series (max, average, min) over dashed horizontal guides and
 * x-axis labels. setData stores the series and the y range, and onSizeChanged fixes the plot
 * height and left margin. onDraw then draws the guides and labels, fills xList with x positions,
 * maps each series to Points with getDayPoints, and strokes them. The Curve style draws smooth
 * cubic segments; the Line style draws straight segments of the max series only. mSearchType picks
 * the label layout and how x positions are found: 1 uses 24 hourly slots indexed by the x label,
 * and 2 to 4 spread the points evenly across the width.
 */
package com.peldevo.baseapp.view.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.graphics.Point;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;

import com.jalbelio.healthapp.R;

import java.util.ArrayList;

public class LineGraphicView extends View {

	private Context mContext;

	private Paint mPaint;
	private Resources res;
	private DisplayMetrics dm;

	/**
	 * Size in dp; dip2px turns it into the left offset blwidh.
	 */
	private static final int CIRCLE_SIZE = 10;
	private Linestyle mStyle = Linestyle.Curve;

	private int canvasHeight;
	private int canvasWidth;
	/**
	 * Y of the baseline (bottom of the plot area). It is 0 until measured and is set only while
	 * still 0, so it is fixed after the first measurement.
	 */
	private int bheight = 0;

	/**
	 * Left offset in px where the guides and the first data point start.
	 */
	private int blwidh;
	/**
	 * Lets onSizeChanged measure only once; later size changes are ignored.
	 */
	private boolean isMeasure = true;
	private int marginBottom = 60;

	/**
	 * Pixel x of each slot, filled by drawAllYLine and read by getDayPoints.
	 */
	private ArrayList<Integer> xList = new ArrayList<Integer>();
	private Point[] maxPoints;
	private Point[] avgPoints;
	private Point[] minPoints;
	private ArrayList<String> xDatas;
	private ArrayList<Double> maxData;
	private ArrayList<Double> avgData;
	private ArrayList<Double> minData;

	/**
	 * Bottom of the y scale. Only types 1 and 2 set it, to 0; any other type keeps the previous
	 * value.
	 */
	private int minValue;
	/**
	 * Top of the y scale, parsed in setData or replaced by setTotalvalue.
	 */
	private Double maxValue;
	private int mSearchType;
	private int type;

	public LineGraphicView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		initView();
	}

	public LineGraphicView(Context context) {
		this(context, null);
	}

	/**
	 * Keeps the given list references. maxValue must parse as a double, or Double.parseDouble
	 * throws. The Point arrays sized here are rebuilt on every onDraw.
	 */
	public void setData(ArrayList<String> xData, ArrayList<Double> maxData,
			ArrayList<Double> avgData, ArrayList<Double> minData,
			String maxValue, int mSearchType, int type) {
		this.xDatas = xData;
		this.maxData = maxData;
		this.avgData = avgData;
		this.minData = minData;
		this.mSearchType = mSearchType;
		this.type = type;

		this.maxValue = Double.parseDouble(maxValue);
		xList.clear();
		maxPoints = new Point[maxData.size()];
		avgPoints = new Point[avgData.size()];
		minPoints = new Point[minData.size()];
		switch (type) {
		case 1: // 步数
			minValue =0;
			break;
		case 2: // 睡眠
			minValue =0;
			break;

		default:
			break;
		}

	}

	/** 初始化 */
	private void initView() {
		// dip2px reads dm.density, so this must run before any size conversion.
		res = mContext.getResources();
		mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		dm = new DisplayMetrics();
		WindowManager wm = (WindowManager) mContext
				.getSystemService(Context.WINDOW_SERVICE);
		wm.getDefaultDisplay().getMetrics(dm);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		// Example: at height 400 the baseline is 340, and at density 2.0 blwidh is dip2px(10) =
		// 20.
		if (isMeasure) {
			canvasHeight = getHeight();
			canvasWidth = getWidth();
			if (bheight == 0)
				bheight = (canvasHeight - marginBottom);
			blwidh = dip2px(CIRCLE_SIZE);
			isMeasure = false;
		}
	}

	@SuppressLint("DrawAllocation")
	@Override
	protected void onDraw(Canvas canvas) {
		// Nothing is drawn until setData supplies xDatas. drawAllYLine must come before
		// getDayPoints because it fills xList.
		if (xDatas != null) {
			mPaint.setColor(res.getColor(R.color.black));
			drawAllXLine(canvas); // X刻度线
			drawAllYLine(canvas); // 计算各点的X坐标
			maxPoints = getDayPoints(maxData);
			avgPoints = getDayPoints(avgData);
			minPoints = getDayPoints(minData);
			// mPaint is shared with drawScrollLine, which sets only the color, so the stroke setup
			// here applies to all three series.
			mPaint.setStrokeWidth(dip2px(1.5f));
			mPaint.setStyle(Paint.Style.STROKE);

			if (mStyle == Linestyle.Curve) {
				// The average and minimum curves are drawn under the same size check on maxData.
				if (maxData.size() > 1) {
					drawScrollLine(canvas, maxPoints, 1); // 最大折线
					drawScrollLine(canvas, avgPoints, 2); // 中间折线
					drawScrollLine(canvas, minPoints, 3); // 最小折线
				}
			} else {
				drawLine(canvas);
			}
		}

	}

	// 画X刻度线
	@SuppressLint("ResourceAsColor")
	private void drawAllXLine(Canvas canvas) {

		// 画实线
		Paint p2 = new Paint(Paint.ANTI_ALIAS_FLAG);
		// Guides sit at fractions of bheight above the baseline. There is a solid line at the
		// baseline, dashed lines at 9/48, 2/5 and 4/5 of the height, and a dashed top line at y 0.
		// With bheight 340 they fall at y 340, 277, 204, 68 and 0.
		p2.setStyle(Paint.Style.STROKE);
		p2.setColor(res.getColor(R.color.chart_line));
		p2.setStrokeWidth(1);
		Path path2 = new Path();
		path2.moveTo(blwidh, bheight);
		path2.lineTo(canvasWidth, bheight);
		canvas.drawPath(path2, p2);

		// Dash pattern is 8 px on and 4 px off with a phase of 1, shared by every dashed guide.
		PathEffect effects = new DashPathEffect(new float[] { 8, 4, 8, 4 }, 1);
		// 画虚线
		Paint p1 = new Paint(Paint.ANTI_ALIAS_FLAG);
		p1.setStyle(Paint.Style.STROKE);
		p1.setColor(res.getColor(R.color.black));
		p1.setStrokeWidth(1);
		p1.setPathEffect(effects);
		Path path1 = new Path();
		path1.moveTo(blwidh, bheight - bheight * 9 / 48);
		path1.lineTo(canvasWidth, bheight - bheight * 9 / 48);
		canvas.drawPath(path1, p1);

		// 画虚线2
		Paint p4 = new Paint(Paint.ANTI_ALIAS_FLAG);
		p4.setStyle(Paint.Style.STROKE);
		p4.setColor(res.getColor(R.color.chart_line));
		p4.setStrokeWidth(1);
		p4.setPathEffect(effects);
		Path path4 = new Path();
		path4.moveTo(blwidh, bheight - bheight * 2 / 5);
		path4.lineTo(canvasWidth, bheight - bheight * 2 / 5);
		canvas.drawPath(path4, p4);
		// 画虚线3
		Paint p5 = new Paint(Paint.ANTI_ALIAS_FLAG);
		p5.setStyle(Paint.Style.STROKE);
		p5.setColor(res.getColor(R.color.chart_line));
		p5.setStrokeWidth(1);
		p5.setPathEffect(effects);
		Path path5 = new Path();
		path5.moveTo(blwidh, bheight - bheight * 4 / 5);
		path5.lineTo(canvasWidth, bheight - bheight * 4 / 5);
		canvas.drawPath(path5, p5);
		// 画虚线顶部
		Paint p3 = new Paint(Paint.ANTI_ALIAS_FLAG);
		p3.setStyle(Paint.Style.STROKE);
		p3.setColor(res.getColor(R.color.color_line));
		p3.setStrokeWidth(1);
		p3.setPathEffect(effects);
		Path path3 = new Path();
		path3.moveTo(blwidh, 0);
		path3.lineTo(canvasWidth, 0);
		canvas.drawPath(path3, p3);

		// 画实线
		canvas.drawLine(blwidh, bheight, canvasWidth, bheight, p2);
		Paint p6 = new Paint(Paint.ANTI_ALIAS_FLAG);
		p6.setStyle(Paint.Style.STROKE);
		p6.setColor(res.getColor(R.color.black));
		// Text size is 22 raw pixels, not scaled by density.
		p6.setTextSize(22);

		// Hour labels sit at fractions of the plot width, nudged left by different amounts. With
		// width 720 and blwidh 20 the plot is 700 wide, so "6:00" lands at 175 - 29 = 146.
		if (mSearchType == 1) {
			for (int j = 0; j < 4; j++) {
				canvas.drawText("0:00", (float) 0, bheight + 30, p6);
				canvas.drawText("6:00",
						(canvasWidth - blwidh) * 6 / 24 - (canvasWidth - blwidh)
								/ 24, bheight + 30, p6);
				canvas.drawText("12:00",
						(canvasWidth - blwidh) * 12 / 24
								- (canvasWidth - blwidh) / 24, bheight + 30,
						p6);
				canvas.drawText("18:00",
						(canvasWidth - blwidh) * 18 / 24
								- (canvasWidth - blwidh) / 36, bheight + 30,
						p6);
				canvas.drawText("24:00",
						(canvasWidth - blwidh) * 24 / 24
								- (canvasWidth - blwidh) / 16, bheight + 30,
						p6);
			}
		} else {
			if (mSearchType == 2) {
				// Every label is drawn. Label i sits at (width - blwidh - 30) * i / (n - 1) - 10,
				// and the first is at x 0. With width 720, blwidh 20 and 5 labels, label 2 lands
				// at 670 * 2 / 4 - 10 = 325.
				if (xDatas.size() > 1)
					for (int i = 0; i < xDatas.size(); i++) {
						if (i == 0) {
							canvas.drawText(xDatas.get(i), (float) 0,
									bheight + 30, p6);
						} else
							canvas.drawText(xDatas.get(i),
									(canvasWidth - blwidh - 30) * i
											/ (xDatas.size() - 1) - 10,
									bheight + 30, p6);

					}

			} else if (mSearchType == 3) {
				// Label thinning by count: under 8 every label, then every 2nd, 3rd, 4th or 5th as
				// the count grows, up to the 31 days of a month. 32 or more labels draws none.
				if (xDatas.size() > 1) {
					// With i = 0 the first label's formula gives x 0. The others are shifted left
					// by 1/16 of the plot width.
					if (xDatas.size() < 8) {
						for (int i = 0; i < xDatas.size(); i++) {
							if (i == 0) {
								canvas.drawText(xDatas.get(i), (float) (canvasWidth-blwidh)*i/(xDatas.size()-1),
										bheight + 30, p6);
							} else
								canvas.drawText(
										xDatas.get(i),
										(canvasWidth - blwidh) * i
												/ (xDatas.size() - 1)
												- (canvasWidth - blwidh) / 16,
										bheight + 30, p6);

						}
					}

					// Index 0 is always drawn and the others only on multiples of the step, so the
					// last label can drop out. With 10 labels, indices 0, 2, 4, 6 and 8 are drawn.
					if (xDatas.size() < 15 && xDatas.size() >= 8) {
						for (int i = 0; i < xDatas.size(); i++) {
							if (i == 0) {
								canvas.drawText(xDatas.get(i), (float) 0,
										bheight + 30, p6);
							} else if (i % 2 == 0)
								canvas.drawText(xDatas.get(i),
										(canvasWidth - blwidh - 30) * i
												/ (xDatas.size() - 1) - 10,
										bheight + 30, p6);

						}
					}
					if (xDatas.size() < 22 && xDatas.size() >= 15) {
						for (int i = 0; i < xDatas.size(); i++) {
							if (i == 0) {
								canvas.drawText(xDatas.get(i), (float) 0,
										bheight + 30, p6);
							} else if (i % 3 == 0)
								canvas.drawText(xDatas.get(i),
										(canvasWidth - blwidh - 30) * i
												/ (xDatas.size() - 1) - 10,
										bheight + 30, p6);

						}
					}
					if (xDatas.size() < 29 && xDatas.size() >= 22) {
						for (int i = 0; i < xDatas.size(); i++) {
							if (i == 0) {
								canvas.drawText(xDatas.get(i), (float) 0,
										bheight + 30, p6);
							} else if (i % 4 == 0)
								canvas.drawText(xDatas.get(i),
										(canvasWidth - blwidh - 30) * i
												/ (xDatas.size() - 1) - 10,
										bheight + 30, p6);

						}
					}
					if (xDatas.size() < 32 && xDatas.size() >= 29) {
						for (int i = 0; i < xDatas.size(); i++) {
							if (i == 0) {
								canvas.drawText(xDatas.get(i), (float) 0,
										bheight + 30, p6);
							} else if (i % 5 == 0)
								canvas.drawText(xDatas.get(i),
										(canvasWidth - blwidh - 30) * i
												/ (xDatas.size() - 1) - 10,
										bheight + 30, p6);

						}
					}
				}

			} else if (mSearchType == 4) {
				// Fewer than 7 labels draws all of them, 7 to 12 draws every second one, and 13 or
				// more draws none.
				if (xDatas.size() > 1) {
					if (xDatas.size() < 7) {
						for (int i = 0; i < xDatas.size(); i++) {
							if (i == 0) {
								canvas.drawText(xDatas.get(i), (float) 0,
										bheight + 30, p6);
							} else
								canvas.drawText(xDatas.get(i),
										(canvasWidth - blwidh - 30) * i
												/ (xDatas.size() - 1) - 10,
										bheight + 30, p6);

						}
					}

					if (xDatas.size() < 13 && xDatas.size() >= 7) {
						for (int i = 0; i < xDatas.size(); i++) {
							if (i == 0) {
								canvas.drawText(xDatas.get(i), (float) (canvasWidth-blwidh)*i/(xDatas.size()-1),
										bheight + 30, p6);
							}else if (i % 2 == 0)
								canvas.drawText(
										xDatas.get(i),
										(canvasWidth - blwidh) * i
												/ (xDatas.size() - 1)
												- (canvasWidth - blwidh) / 16,
										bheight + 30, p6);

						}
					}

				}

			}

		}

	}

	// 计算各点的X坐标
	private void drawAllYLine(Canvas canvas) {
		// Type 1 spaces 24 slots (canvasWidth - blwidh) / 24 apart, dividing before multiplying.
		// With a 700 px plot and blwidh 20 they fall at 20, 49, 78 and so on. Types 2 to 4 place
		// one x per maxData entry, from blwidh to canvasWidth. Any other type adds nothing.
		switch (mSearchType) {

		case 1:
			for (int i = 0; i < 24; i++) {
				xList.add(blwidh + (canvasWidth - blwidh) / 24 * i);
			}
			break;
		case 2:
		case 3:
		case 4:
			if (maxData.size() > 1)
				for (int i = 0; i < maxData.size(); i++) {
					xList.add(blwidh + (canvasWidth - blwidh) * i
							/ (maxData.size() - 1));
				}
			break;
		}

	}

	// 画折线图
	private void drawScrollLine(Canvas canvas, Point[] points, int flag) {

		// Flag 1 is the max color, 2 the average and 3 the minimum. Any other flag keeps the
		// current color.
		switch (flag) {
		case 1:
			mPaint.setColor(res.getColor(R.color.chart_max));
			break;
		case 2:
			mPaint.setColor(res.getColor(R.color.chart_avg));
			break;
		case 3:
			mPaint.setColor(res.getColor(R.color.chart_min));
			break;
		}
		Point startp = new Point();
		Point endp = new Point();
		for (int i = 0; i < points.length - 1; i++) {
			startp = points[i];
			endp = points[i + 1];
			// Both control points share the midpoint x, one at the start height and one at the end
			// height. This keeps each curve between the two points' heights and flat at each data
			// point. From (20,100) to (120,50) the controls are (70,100) and (70,50).
			int wt = (startp.x + endp.x) / 2;
			Point p3 = new Point();
			Point p4 = new Point();
			p3.y = startp.y;
			p3.x = wt;
			p4.y = endp.y;
			p4.x = wt;
			Path path = new Path();
			path.moveTo(startp.x, startp.y);
			path.cubicTo(p3.x, p3.y, p4.x, p4.y, endp.x, endp.y);
			canvas.drawPath(path, mPaint);
		}

	}

	// 画直线图
	private void drawLine(Canvas canvas) {

		Point startp = new Point();
		Point endp = new Point();
		// Only the max series is drawn in this style.
		for (int i = 0; i < maxPoints.length - 1; i++) {
			startp = maxPoints[i];
			endp = maxPoints[i + 1];

			canvas.drawLine(startp.x, startp.y, endp.x, endp.y, mPaint);
		}

	}

	// 画文字
	private void drawText(String text, int startx, int starty, Canvas canvas) {
		// Draws 12 dp grey text, left-aligned at the given point.
		Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
		p.setTextSize(dip2px(12));
		p.setColor(res.getColor(R.color.color_999999));
		p.setTextAlign(Paint.Align.LEFT);
		canvas.drawText(text, startx, starty, p);

	}

	private Point[] getDayPoints(ArrayList<Double> data) {
		Point[] points = new Point[data.size()];
		for (int i = 0; i < data.size(); i++) {
			// The minimum value maps to the baseline and the maximum to y 0. With bheight 340, a
			// range of 0 to 10000 and a value of 5000, ph = 340 - 170 = 170.
			int ph = bheight
					- (int) (bheight * ((data.get(i) - minValue) / (maxValue - minValue)));
			if (mSearchType == 1) {
				// Type 1 parses the matching x label as an integer slot index into xList. Other
				// types fill points only when there are at least two values; a single value leaves
				// its entry null.
				points[i] = new Point(xList.get(Integer.valueOf(xDatas.get(i))), ph);
			} else if (data.size()>1) {
				
				points[i] = new Point(xList.get(i), ph);
			}
		}
		return points;
	}

	/**
	 * Replaces the top of the y scale; the change shows on the next draw.
	 */
	public void setTotalvalue(Double totalvalue) {
		this.maxValue = totalvalue;
	}

	/** 折线样式 */
	private enum Linestyle {
		Line, Curve
	}

	private int dip2px(float dpValue) {
		final float scale = dm.density;
		// Adds 0.5 before truncating to round to the nearest pixel, so 1.5 dp at density 2.0 gives
		// 3.
		return (int) (dpValue * scale + 0.5f);
	}
}
