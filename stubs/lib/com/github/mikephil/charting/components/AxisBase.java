/*
 * Stand-in replacement of the MPAndroidChart AxisBase, written for this project.
 * What both axes of the plain LineChart share: shown or not, grid lines and the axis line.
 */
package com.github.mikephil.charting.components;

import android.graphics.DashPathEffect;

public abstract class AxisBase {

	private boolean enabled = true;
	private boolean drawGridLines = true;
	private boolean drawAxisLine = true;
	private DashPathEffect gridDashPathEffect;

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public boolean isDrawGridLinesEnabled() {
		return drawGridLines;
	}

	public void setDrawGridLines(boolean enabled) {
		this.drawGridLines = enabled;
	}

	public boolean isDrawAxisLineEnabled() {
		return drawAxisLine;
	}

	public void setDrawAxisLine(boolean enabled) {
		this.drawAxisLine = enabled;
	}

	/** Kept only: this chart draws no limit lines. */
	public void setDrawLimitLinesBehindData(boolean enabled) {
	}

	/** Grid lines drawn dashed; lengths in pixels. */
	public void enableGridDashedLine(float lineLength, float spaceLength, float phase) {
		gridDashPathEffect = new DashPathEffect(new float[] { lineLength, spaceLength }, phase);
	}

	public DashPathEffect getGridDashPathEffect() {
		return gridDashPathEffect;
	}
}
