package com.github.mikephil.charting.interfaces.datasets;

import com.github.mikephil.charting.data.Entry;

import java.util.List;

/**
 * Stand-in for MPAndroidChart's ILineDataSet: only the members this app and the chart call.
 */
public interface ILineDataSet {

	String getLabel();

	List<Entry> getEntries();

	/** Smallest x of the entries, as of the last notifyDataSetChanged. */
	float getXMin();

	/** Largest x of the entries, as of the last notifyDataSetChanged. */
	float getXMax();

	int getColor();

	float getLineWidth();

	float getCircleRadius();

	int getCircleColor();
}
