/*
 * Stand-in replacement of the MPAndroidChart LineData, written for this project.
 * The x labels and the line data sets of a chart; it keeps the very lists it is given, so changes
 * callers make to them show after the chart's notifyDataSetChanged().
 */
package com.github.mikephil.charting.data;

import java.util.ArrayList;
import java.util.List;

public class LineData {

	private final List<String> xVals;
	private final List<LineDataSet> dataSets;

	public LineData(List<String> xVals, List<LineDataSet> dataSets) {
		this.xVals = xVals;
		this.dataSets = dataSets;
	}

	public LineData(List<String> xVals, LineDataSet dataSet) {
		this.xVals = xVals;
		this.dataSets = new ArrayList<LineDataSet>();
		this.dataSets.add(dataSet);
	}

	public List<String> getXVals() {
		return xVals;
	}

	public List<LineDataSet> getDataSets() {
		return dataSets;
	}
}
