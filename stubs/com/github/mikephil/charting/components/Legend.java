package com.github.mikephil.charting.components;

/**
 * Stand-in for MPAndroidChart's Legend: only the members this app calls.
 * One coloured square and label per data set, in a row below the chart; sizes are in dp.
 */
public class Legend {

	/** Entries run in a row; only horizontal is offered. */
	public enum LegendOrientation { HORIZONTAL }

	LegendOrientation orientation = LegendOrientation.HORIZONTAL;
	boolean wordWrap;
	float textSize = 10f;
	float formSize = 8f;
	float xEntrySpace = 6f;
	float xOffset = 5f;

	public void setOrientation(LegendOrientation orientation) {
		this.orientation = orientation;
	}

	/** Entries that do not fit the width continue on a new line. */
	public void setWordWrapEnabled(boolean enabled) {
		wordWrap = enabled;
	}

	public boolean isWordWrapEnabled() {
		return wordWrap;
	}

	/** This legend is always drawn below the plot area, so there is nothing to set. */
	public void setDrawInside(boolean enabled) {
	}

	public void setTextSize(float size) {
		textSize = size;
	}

	public float getTextSize() {
		return textSize;
	}

	public void setFormSize(float size) {
		formSize = size;
	}

	public float getFormSize() {
		return formSize;
	}

	public void setXEntrySpace(float space) {
		xEntrySpace = space;
	}

	public float getXEntrySpace() {
		return xEntrySpace;
	}

	/** Horizontal shift from the left edge of the plot area. */
	public void setXOffset(float offset) {
		xOffset = offset;
	}

	public float getXOffset() {
		return xOffset;
	}
}
