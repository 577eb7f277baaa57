package com.github.mikephil.charting.components;

/**
 * Stand-in for MPAndroidChart's XAxis: only the members this app calls.
 */
public class XAxis extends AxisBase {

	/** Where the labels go; only the bottom edge is offered. */
	public enum XAxisPosition { BOTTOM }

	XAxisPosition position = XAxisPosition.BOTTOM;
	boolean centerAxisLabels;
	boolean avoidFirstLastClipping;

	public void setPosition(XAxisPosition position) {
		this.position = position;
	}

	/** Labels sit in the middle between two grid lines instead of on them. */
	public void setCenterAxisLabels(boolean enabled) {
		centerAxisLabels = enabled;
	}

	public boolean isCenterAxisLabelsEnabled() {
		return centerAxisLabels;
	}

	/** The first and last label are shifted to stay inside the chart. */
	public void setAvoidFirstLastClipping(boolean enabled) {
		avoidFirstLastClipping = enabled;
	}

	public boolean isAvoidFirstLastClippingEnabled() {
		return avoidFirstLastClipping;
	}
}
