package com.github.mikephil.charting.data;

import android.graphics.Color;

import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.List;

/**
 * Stand-in for MPAndroidChart's LineDataSet: only the members this app calls.
 * A labelled series drawn as a line with a circle at each entry; sizes are in dp. The entry list
 * is kept (not copied), so callers add to it and then call notifyDataSetChanged.
 */
public class LineDataSet implements ILineDataSet {

	private final List<Entry> entries;
	private final String label;
	private float xMin;
	private float xMax;
	private int color = Color.BLUE;
	private int circleColor = Color.BLUE;
	private float lineWidth = 1f;
	private float circleRadius = 4f;

	public LineDataSet(List<Entry> entries, String label) {
		this.entries = entries;
		this.label = label;
		notifyDataSetChanged();
	}

	/** Recomputes the x bounds from the entries. */
	public void notifyDataSetChanged() {
		xMin = Float.MAX_VALUE;
		xMax = -Float.MAX_VALUE;
		for (Entry entry : entries) {
			xMin = Math.min(xMin, entry.getX());
			xMax = Math.max(xMax, entry.getX());
		}
	}

	@Override
	public String getLabel() {
		return label;
	}

	@Override
	public List<Entry> getEntries() {
		return entries;
	}

	@Override
	public float getXMin() {
		return xMin;
	}

	@Override
	public float getXMax() {
		return xMax;
	}

	public void setColor(int color) {
		this.color = color;
	}

	@Override
	public int getColor() {
		return color;
	}

	public void setLineWidth(float width) {
		lineWidth = width;
	}

	@Override
	public float getLineWidth() {
		return lineWidth;
	}

	public void setCircleRadius(float radius) {
		circleRadius = radius;
	}

	@Override
	public float getCircleRadius() {
		return circleRadius;
	}

	public void setCircleColor(int color) {
		circleColor = color;
	}

	@Override
	public int getCircleColor() {
		return circleColor;
	}

	/** The chart draws the circles filled, without holes, so there is nothing to set. */
	public void setDrawCircleHole(boolean enabled) {
	}
}
