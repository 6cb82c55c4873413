/*
 * Stand-in replacement of the MPAndroidChart LineChart, written for this project.
 * A plain, non-interactive line chart view: it keeps the LineData (and so the very lists) it is
 * given, takes the y range from the data unless the left axis has a fixed minimum/maximum, and in
 * onDraw draws the axes, their labels and grid, and each data set as a polyline in its colour.
 * notifyDataSetChanged() re-reads the lists after callers change them in place.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.utils.ValueFormatter;

import java.util.List;

/**
 * Draws straight onto a plain View instead of going through MPAndroidChart's chart base classes.
 * Unlike the library, it answers no touches and draws no legend, limit lines or highlights. It
 * also offers no animate calls.
 */
public class LineChart extends View {

	private static final String NO_DATA_TEXT = "No chart data available.";

	private final XAxis xAxis = new XAxis();
	private final YAxis axisLeft = new YAxis();
	private final YAxis axisRight = new YAxis();

	private LineData data;
	/**
	 * Empty by default, so no description is drawn, whereas the library's chart starts with the
	 * text "Description" in its bottom right corner.
	 */
	private String description = "";
	private boolean drawGridBackground = true;

	/** Data extent found by the last notifyDataSetChanged(). */
	private boolean hasValues;
	private float dataMin;
	private float dataMax;
	private int xCount;

	private final float density;
	private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint gridPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public LineChart(Context context) {
		this(context, null);
	}

	public LineChart(Context context, AttributeSet attrs) {
		super(context, attrs);
		density = context.getResources().getDisplayMetrics().density;
		textPaint.setColor(Color.BLACK);
		textPaint.setTextSize(10f * density);
		gridPaint.setStyle(Paint.Style.STROKE);
		gridPaint.setColor(Color.GRAY);
		gridPaint.setStrokeWidth(Math.max(1f, 0.5f * density));
		linePaint.setStyle(Paint.Style.STROKE);
		linePaint.setStrokeJoin(Paint.Join.ROUND);
		fillPaint.setStyle(Paint.Style.FILL);
	}

	public XAxis getXAxis() {
		return xAxis;
	}

	public YAxis getAxisLeft() {
		return axisLeft;
	}

	public YAxis getAxisRight() {
		return axisRight;
	}

	public LineData getData() {
		return data;
	}

	public void setData(LineData data) {
		this.data = data;
		notifyDataSetChanged();
	}

	/** Re-reads the data's lists (entries added, removed or renumbered in place). */
	public void notifyDataSetChanged() {
		hasValues = false;
		dataMin = 0f;
		dataMax = 0f;
		xCount = 0;
		if (data == null) {
			return;
		}
		if (data.getXVals() != null) {
			xCount = data.getXVals().size();
		}
		if (data.getDataSets() == null) {
			return;
		}
		for (LineDataSet set : data.getDataSets()) {
			if (set == null || set.getYVals() == null) {
				continue;
			}
			for (Entry e : set.getYVals()) {
				if (e == null) {
					continue;
				}
				if (!hasValues) {
					dataMin = e.getVal();
					dataMax = e.getVal();
					hasValues = true;
				} else {
					dataMin = Math.min(dataMin, e.getVal());
					dataMax = Math.max(dataMax, e.getVal());
				}
				xCount = Math.max(xCount, e.getXIndex() + 1);
			}
		}
	}

	/** Text drawn at the bottom right; empty for none. */
	public void setDescription(String desc) {
		this.description = desc;
	}

	/** Kept only: this chart does not zoom. */
	public void setScaleEnabled(boolean enabled) {
	}

	/** Whether the plotting area gets a light grey background. */
	public void setDrawGridBackground(boolean enabled) {
		this.drawGridBackground = enabled;
	}

	/**
	 * Kept only: it limits how far the chart may be zoomed out, and this chart always shows the
	 * whole axis range unzoomed.
	 */
	public void setVisibleYRangeMaximum(float maxYRange, YAxis.AxisDependency axis) {
	}

	/** The left axis range as {min, max}: fixed bounds first, else the data plus some room. */
	private float[] yRange() {
		YAxis axis = axisLeft;
		float min = hasValues ? dataMin : 0f;
		float max = hasValues ? dataMax : 1f;
		float space = (max - min) * 0.1f;
		boolean fixedMin = !axis.isStartAtZeroEnabled() && axis.getCustomAxisMin() != null;
		if (fixedMin) {
			min = axis.getCustomAxisMin();
		} else if (axis.isStartAtZeroEnabled()) {
			min = Math.min(0f, min);
		} else {
			min -= space;
		}
		if (axis.getCustomAxisMax() != null) {
			max = axis.getCustomAxisMax();
		} else {
			max += space;
		}
		if (max < min) {
			float t = max;
			max = min;
			min = t;
		}
		if (max == min) {
			max += 1f;
			if (!fixedMin) {
				min -= 1f;
			}
		}
		return new float[] { min, max };
	}

	private static String axisLabel(float value) {
		float rounded = Math.round(value * 10f) / 10f;
		if (rounded == (long) rounded) {
			return String.valueOf((long) rounded);
		}
		return String.valueOf(rounded);
	}

	private static String valueText(LineDataSet set, float value) {
		ValueFormatter f = set.getValueFormatter();
		if (f != null) {
			return f.getFormattedValue(value);
		}
		// Without a formatter, a value always shows one decimal, whereas the library's default
		// formatter picks its number of decimals from the range of the data.
		return String.format(java.util.Locale.US, "%.1f", value);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float textSize = textPaint.getTextSize();
		float gap = 5f * density;

		if (data == null) {
			textPaint.setTextAlign(Paint.Align.CENTER);
			canvas.drawText(NO_DATA_TEXT, getWidth() / 2f, getHeight() / 2f, textPaint);
			return;
		}

		float[] range = yRange();
		float yMin = range[0];
		float yMax = range[1];
		int labelCount = axisLeft.getLabelCount();
		String[] yLabels = new String[labelCount];
		float yLabelWidth = 0f;
		for (int i = 0; i < labelCount; i++) {
			// Labels always split the range into equal steps, rounded to one decimal. When the
			// count is not forced, the library instead rounds the step to a round interval, so its
			// labels can fall at other values.
			yLabels[i] = axisLabel(yMin + (yMax - yMin) * i / (labelCount - 1));
			yLabelWidth = Math.max(yLabelWidth, textPaint.measureText(yLabels[i]));
		}

		boolean xLabelsShown = xAxis.isEnabled();
		boolean xAtTop = xAxis.getPosition() == XAxis.XAxisPosition.TOP;
		float left = getPaddingLeft() + gap + (axisLeft.isEnabled() ? yLabelWidth + gap : 0f);
		float right = getWidth() - getPaddingRight() - gap
				- (axisRight.isEnabled() ? yLabelWidth + gap : 0f);
		float top = getPaddingTop() + textSize + gap;
		float bottom = getHeight() - getPaddingBottom() - gap;
		if (xLabelsShown && xAtTop) {
			top += textSize + gap;
		} else if (xLabelsShown) {
			bottom -= textSize + gap;
		}
		if (!TextUtils.isEmpty(description)) {
			bottom -= textSize + gap;
		}
		if (right <= left || bottom <= top) {
			return;
		}

		if (drawGridBackground) {
			fillPaint.setColor(Color.rgb(240, 240, 240));
			canvas.drawRect(left, top, right, bottom, fillPaint);
		}

		float xStep = xCount > 1 ? (right - left) / (xCount - 1) : 0f;

		// Left axis: labels, horizontal grid lines, axis line; a shown right axis repeats the labels.
		for (int i = 0; i < labelCount; i++) {
			float y = bottom - (bottom - top) * i / (labelCount - 1);
			if (axisLeft.isEnabled() && axisLeft.isDrawGridLinesEnabled()) {
				gridPaint.setPathEffect(axisLeft.getGridDashPathEffect());
				Path p = new Path();
				p.moveTo(left, y);
				p.lineTo(right, y);
				canvas.drawPath(p, gridPaint);
				gridPaint.setPathEffect(null);
			}
			if (i == labelCount - 1 && !axisLeft.isDrawTopYLabelEntryEnabled()) {
				continue;
			}
			float baseline = y + textSize / 3f;
			if (axisLeft.isEnabled()) {
				textPaint.setTextAlign(Paint.Align.RIGHT);
				canvas.drawText(yLabels[i], left - gap, baseline, textPaint);
			}
			if (axisRight.isEnabled()) {
				textPaint.setTextAlign(Paint.Align.LEFT);
				canvas.drawText(yLabels[i], right + gap, baseline, textPaint);
			}
		}
		if (axisLeft.isEnabled() && axisLeft.isDrawAxisLineEnabled()) {
			canvas.drawLine(left, top, left, bottom, gridPaint);
		}
		if (axisRight.isEnabled() && axisRight.isDrawAxisLineEnabled()) {
			canvas.drawLine(right, top, right, bottom, gridPaint);
		}

		// X axis: labels (crowded ones skipped), vertical grid lines, axis line.
		List<String> xVals = data.getXVals();
		if (xAxis.isEnabled()) {
			float axisY = xAtTop ? top : bottom;
			if (xAxis.isDrawAxisLineEnabled()) {
				canvas.drawLine(left, axisY, right, axisY, gridPaint);
			}
			int n = xVals == null ? 0 : xVals.size();
			float widest = 0f;
			for (int i = 0; i < n; i++) {
				String s = xVals.get(i);
				widest = Math.max(widest, textPaint.measureText(s == null ? "" : s));
			}
			float wanted = widest + xAxis.getSpaceBetweenLabels() * textPaint.measureText("h");
			int every = xStep > 0 ? Math.max(1, (int) Math.ceil(wanted / xStep)) : 1;
			float baseline = xAtTop ? top - gap : bottom + gap + textSize;
			for (int i = 0; i < n; i += every) {
				float x = left + i * xStep;
				if (xAxis.isDrawGridLinesEnabled()) {
					canvas.drawLine(x, top, x, bottom, gridPaint);
				}
				String s = xVals.get(i) == null ? "" : xVals.get(i);
				float w = textPaint.measureText(s);
				float tx = x - w / 2f;
				if (xAxis.isAvoidFirstLastClippingEnabled()) {
					tx = Math.max(getPaddingLeft(), Math.min(tx, getWidth() - getPaddingRight() - w));
				}
				textPaint.setTextAlign(Paint.Align.LEFT);
				canvas.drawText(s, tx, baseline, textPaint);
			}
		}

		// Data sets: one polyline each, in entry order, with optional points and value texts.
		if (data.getDataSets() != null && hasValues) {
			float spanY = yMax - yMin;
			canvas.save();
			float margin = 4f * density;
			canvas.clipRect(0, top - textSize - margin, getWidth(), bottom + margin);
			for (LineDataSet set : data.getDataSets()) {
				if (set == null || set.getYVals() == null || set.getYVals().isEmpty()) {
					continue;
				}
				List<Entry> entries = set.getYVals();
				float[] xs = new float[entries.size()];
				float[] ys = new float[entries.size()];
				Path path = new Path();
				int k = 0;
				for (Entry e : entries) {
					if (e == null) {
						continue;
					}
					xs[k] = left + e.getXIndex() * xStep;
					ys[k] = bottom - (e.getVal() - yMin) / spanY * (bottom - top);
					if (k == 0) {
						path.moveTo(xs[k], ys[k]);
					} else {
						path.lineTo(xs[k], ys[k]);
					}
					k++;
				}
				linePaint.setColor(set.getColor());
				linePaint.setStrokeWidth(set.getLineWidth() * density);
				canvas.drawPath(path, linePaint);
				fillPaint.setColor(set.getColor());
				textPaint.setTextAlign(Paint.Align.CENTER);
				float radius = set.getCircleSize() * density;
				int i = 0;
				for (Entry e : entries) {
					if (e == null) {
						continue;
					}
					if (set.isDrawCirclesEnabled()) {
						canvas.drawCircle(xs[i], ys[i], radius, fillPaint);
					}
					if (set.isDrawValuesEnabled()) {
						canvas.drawText(valueText(set, e.getVal()), xs[i], ys[i] - radius - gap / 2f,
								textPaint);
					}
					i++;
				}
			}
			canvas.restore();
		}

		if (!TextUtils.isEmpty(description)) {
			textPaint.setTextAlign(Paint.Align.RIGHT);
			canvas.drawText(description, getWidth() - getPaddingRight() - gap,
					getHeight() - getPaddingBottom() - gap, textPaint);
		}
	}
}
