package com.github.mikephil.charting.data;

import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.List;

/**
 * Stand-in for MPAndroidChart's LineData: only the members this app calls.
 * The data sets of a LineChart and their common x bounds.
 */
public class LineData {

	private final List<ILineDataSet> dataSets;
	private float xMin;
	private float xMax;

	public LineData(List<ILineDataSet> dataSets) {
		this.dataSets = dataSets;
		notifyDataChanged();
	}

	/** Recomputes the x bounds from the data sets' bounds. */
	public void notifyDataChanged() {
		xMin = Float.MAX_VALUE;
		xMax = -Float.MAX_VALUE;
		for (ILineDataSet set : dataSets) {
			xMin = Math.min(xMin, set.getXMin());
			xMax = Math.max(xMax, set.getXMax());
		}
	}

	public List<ILineDataSet> getDataSets() {
		return dataSets;
	}

	/** Smallest x of all sets; greater than getXMax() when there are no entries. */
	public float getXMin() {
		return xMin;
	}

	public float getXMax() {
		return xMax;
	}

	/** The chart writes no values next to the points, so there is nothing to set. */
	public void setDrawValues(boolean enabled) {
	}

	/** The chart writes no values next to the points, so there is nothing to format. */
	public void setValueFormatter(ValueFormatter formatter) {
	}
}
