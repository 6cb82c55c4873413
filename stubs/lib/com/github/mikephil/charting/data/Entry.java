/*
 * Stand-in replacement of the MPAndroidChart Entry, written for this project.
 * One point: its value and the index of its x label.
 */
package com.github.mikephil.charting.data;

public class Entry {

	private float val;
	private int xIndex;

	public Entry(float val, int xIndex) {
		this.val = val;
		this.xIndex = xIndex;
	}

	public float getVal() {
		return val;
	}

	public int getXIndex() {
		return xIndex;
	}

	public void setXIndex(int x) {
		this.xIndex = x;
	}
}
