package com.github.mikephil.charting.components;

/**
 * Stand-in for MPAndroidChart's YAxis: only the members this app calls.
 * The axis range is the one set with setAxisMinimum/Maximum.
 */
public class YAxis extends AxisBase {

	/** Where the labels go; only outside the plot area is offered. */
	public enum YAxisLabelPosition { OUTSIDE_CHART }

	YAxisLabelPosition position = YAxisLabelPosition.OUTSIDE_CHART;
	float axisMinimum;
	float axisMaximum = 1f;

	public void setPosition(YAxisLabelPosition position) {
		this.position = position;
	}

	public void setAxisMinimum(float min) {
		axisMinimum = min;
	}

	public void setAxisMaximum(float max) {
		axisMaximum = max;
	}

	public float getAxisMinimum() {
		return axisMinimum;
	}

	public float getAxisMaximum() {
		return axisMaximum;
	}
}
