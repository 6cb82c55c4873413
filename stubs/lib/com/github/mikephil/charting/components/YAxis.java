/*
 * Stand-in replacement of the MPAndroidChart YAxis, written for this project.
 * A value axis of the plain LineChart: optional fixed minimum and maximum, and its label count.
 */
package com.github.mikephil.charting.components;

public class YAxis extends AxisBase {

	public enum AxisDependency {
		LEFT, RIGHT
	}

	private Float customMax;
	private Float customMin;
	private boolean startAtZero = true;
	private boolean drawTopYLabelEntry = true;
	private int labelCount = 6;

	/** Fixes the top of the axis, instead of taking it from the data. */
	public void setAxisMaxValue(float max) {
		customMax = max;
	}

	/** Fixes the bottom of the axis; it only counts once setStartAtZero(false) is set. */
	public void setAxisMinValue(float min) {
		customMin = min;
	}

	public Float getCustomAxisMax() {
		return customMax;
	}

	public Float getCustomAxisMin() {
		return customMin;
	}

	public boolean isStartAtZeroEnabled() {
		return startAtZero;
	}

	/** When true, an axis over data that is all 0 or more starts at 0. */
	public void setStartAtZero(boolean startAtZero) {
		this.startAtZero = startAtZero;
	}

	public boolean isDrawTopYLabelEntryEnabled() {
		return drawTopYLabelEntry;
	}

	public void setDrawTopYLabelEntry(boolean enabled) {
		this.drawTopYLabelEntry = enabled;
	}

	public int getLabelCount() {
		return labelCount;
	}

	/** count labels spread evenly from bottom to top (this plain chart does so with or without force). */
	public void setLabelCount(int count, boolean force) {
		this.labelCount = Math.max(2, count);
	}
}
