package com.github.mikephil.charting.formatter;

/**
 * Stand-in for MPAndroidChart's ValueFormatter: only the members this app calls.
 */
public abstract class ValueFormatter {

	/** Text shown for an axis or data value. */
	public String getFormattedValue(float value) {
		return Float.toString(value);
	}
}
