package com.github.mikephil.charting.components;

import com.github.mikephil.charting.formatter.ValueFormatter;

/**
 * Stand-in for MPAndroidChart's AxisBase: only the members this app calls.
 * Settings shared by both axes; text size is in dp.
 */
public abstract class AxisBase {

	boolean enabled = true;
	float textSize = 10f;
	boolean drawAxisLine = true;
	boolean drawGridLines = true;
	boolean granularityEnabled;
	float granularity = 1f;
	ValueFormatter valueFormatter;

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setTextSize(float size) {
		textSize = size;
	}

	public float getTextSize() {
		return textSize;
	}

	public void setDrawAxisLine(boolean enabled) {
		drawAxisLine = enabled;
	}

	public boolean isDrawAxisLineEnabled() {
		return drawAxisLine;
	}

	public void setDrawGridLines(boolean enabled) {
		drawGridLines = enabled;
	}

	public boolean isDrawGridLinesEnabled() {
		return drawGridLines;
	}

	public void setGranularityEnabled(boolean enabled) {
		granularityEnabled = enabled;
	}

	public void setGranularity(float granularity) {
		this.granularity = granularity;
	}

	public void setValueFormatter(ValueFormatter formatter) {
		valueFormatter = formatter;
	}

	/** Label text for a value, through the value formatter when one is set. */
	public String getFormattedLabel(float value) {
		return valueFormatter != null ? valueFormatter.getFormattedValue(value) : Float.toString(value);
	}

	/**
	 * Distance between labels for a range: about a fifth of it, rounded up to 1, 2 or 5 times a
	 * power of ten, and not below the granularity when that is enabled.
	 */
	public float getLabelInterval(float range) {
		float raw = range / 5f;
		if (raw <= 0f)
			return granularityEnabled ? granularity : 1f;
		float magnitude = (float) Math.pow(10, Math.floor(Math.log10(raw)));
		float step = raw / magnitude;
		float interval = (step <= 1f ? 1f : step <= 2f ? 2f : step <= 5f ? 5f : 10f) * magnitude;
		return granularityEnabled ? Math.max(interval, granularity) : interval;
	}
}
