/*
 * Stand-in replacement of the MPAndroidChart ValueFormatter, written for this project.
 * Turns a point's value into the text drawn above it.
 */
package com.github.mikephil.charting.utils;

public interface ValueFormatter {

	String getFormattedValue(float value);
}
