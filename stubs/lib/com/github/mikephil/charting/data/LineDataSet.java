/*
 * Stand-in replacement of the MPAndroidChart LineDataSet, written for this project.
 * One line: the very entry list it is given (callers change it in place) and how to draw it.
 * Cubic smoothing, filling and the highlight colour are accepted but ignored by this plain chart.
 */
package com.github.mikephil.charting.data;

import android.graphics.Color;

import com.github.mikephil.charting.utils.ValueFormatter;

import java.util.List;

public class LineDataSet {

	private final List<Entry> yVals;
	private int color = Color.rgb(140, 234, 255);
	private float lineWidth = 1f;
	private float circleSize = 4f;
	private boolean drawCircles = true;
	private boolean drawValues = true;
	private ValueFormatter valueFormatter;

	public LineDataSet(List<Entry> yVals, String label) {
		this.yVals = yVals;
	}

	public List<Entry> getYVals() {
		return yVals;
	}

	public int getColor() {
		return color;
	}

	public void setColor(int color) {
		this.color = color;
	}

	public void setHighLightColor(int color) {
	}

	public float getLineWidth() {
		return lineWidth;
	}

	/** In dp. */
	public void setLineWidth(float width) {
		this.lineWidth = width;
	}

	public float getCircleSize() {
		return circleSize;
	}

	/** Radius in dp. */
	public void setCircleSize(float size) {
		this.circleSize = size;
	}

	public boolean isDrawCirclesEnabled() {
		return drawCircles;
	}

	public void setDrawCircles(boolean enabled) {
		this.drawCircles = enabled;
	}

	public boolean isDrawValuesEnabled() {
		return drawValues;
	}

	public void setDrawValues(boolean enabled) {
		this.drawValues = enabled;
	}

	public void setDrawCubic(boolean enabled) {
	}

	public void setCubicIntensity(float intensity) {
	}

	public void setDrawFilled(boolean filled) {
	}

	public ValueFormatter getValueFormatter() {
		return valueFormatter;
	}

	public void setValueFormatter(ValueFormatter f) {
		this.valueFormatter = f;
	}
}
