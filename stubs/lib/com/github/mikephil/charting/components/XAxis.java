/*
 * Stand-in replacement of the MPAndroidChart XAxis, written for this project.
 * The label axis of the plain LineChart.
 */
package com.github.mikephil.charting.components;

public class XAxis extends AxisBase {

	public enum XAxisPosition {
		TOP, BOTTOM
	}

	private XAxisPosition position = XAxisPosition.TOP;
	private boolean avoidFirstLastClipping = false;
	private int spaceBetweenLabels = 4;

	public XAxisPosition getPosition() {
		return position;
	}

	public void setPosition(XAxisPosition pos) {
		this.position = pos;
	}

	public boolean isAvoidFirstLastClippingEnabled() {
		return avoidFirstLastClipping;
	}

	/** Keeps the first and last labels inside the chart instead of centring them on their point. */
	public void setAvoidFirstLastClipping(boolean enabled) {
		this.avoidFirstLastClipping = enabled;
	}

	public int getSpaceBetweenLabels() {
		return spaceBetweenLabels;
	}

	/** Space left between two labels, in characters; labels that would crowd are skipped. */
	public void setSpaceBetweenLabels(int spaceCharacters) {
		this.spaceBetweenLabels = spaceCharacters;
	}
}
