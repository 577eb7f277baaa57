package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for MPAndroidChart's LineChart: only the members this app calls.
 * Draws the data sets as coloured lines within the left axis' y range and an x window (see
 * setVisibleXRangeMinimum/Maximum and moveViewToX), with axis labels and grid lines and a row
 * of legend entries below. Sizes given to the components are in dp.
 */
public class LineChart extends View {

	private static final int TEXT_COLOR = Color.DKGRAY;
	private static final int GRID_COLOR = Color.LTGRAY;

	private final XAxis xAxis = new XAxis();
	private final YAxis axisLeft = new YAxis();
	private final YAxis axisRight = new YAxis();
	private final Legend legend = new Legend();
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Path path = new Path();
	private final float dp;
	private LineData data;
	private float extraBottomOffset;
	private float visibleXRangeMinimum;
	private float visibleXRangeMaximum = Float.MAX_VALUE;
	private float viewX;

	public LineChart(Context context, AttributeSet attrs) {
		super(context, attrs);
		dp = context.getResources().getDisplayMetrics().density;
	}

	/** This chart draws no description text, so there is nothing to set. */
	public void setDescription(Description description) {
	}

	/** This chart has no highlighting, so taps never highlight. */
	public void setHighlightPerTapEnabled(boolean enabled) {
	}

	/** This chart has no highlighting, so drags never highlight. */
	public void setHighlightPerDragEnabled(boolean enabled) {
	}

	public XAxis getXAxis() {
		return xAxis;
	}

	public YAxis getAxisLeft() {
		return axisLeft;
	}

	public YAxis getAxisRight() {
		return axisRight;
	}

	public Legend getLegend() {
		return legend;
	}

	/** Extra space in dp below the x axis labels. */
	public void setExtraBottomOffset(float offset) {
		extraBottomOffset = offset;
	}

	public void setData(LineData data) {
		this.data = data;
		invalidate();
	}

	public LineData getData() {
		return data;
	}

	/** Redraws after the data (already notified) changed. */
	public void notifyDataSetChanged() {
		invalidate();
	}

	/** The shown x range is never narrower than this, even when the data span is. */
	public void setVisibleXRangeMinimum(float minXRange) {
		visibleXRangeMinimum = minXRange;
		invalidate();
	}

	/** The shown x range is never wider than this; older data is then out of view. */
	public void setVisibleXRangeMaximum(float maxXRange) {
		visibleXRangeMaximum = maxXRange;
		invalidate();
	}

	/** Puts the left edge of the window at x, but never past the end of the data. */
	public void moveViewToX(float x) {
		viewX = x;
		invalidate();
	}

	/** Multiples of interval from min to max. */
	private static List<Float> ticks(float interval, float min, float max) {
		List<Float> ticks = new ArrayList<>();
		for (long i = (long) Math.ceil(min / interval - 1e-4); i * interval <= max + interval * 1e-4; i++)
			ticks.add(i * interval);
		return ticks;
	}

	private float labelWidth(YAxis axis) {
		if (!axis.isEnabled())
			return 0;
		paint.setTextSize(axis.getTextSize() * dp);
		float width = 0;
		float min = axis.getAxisMinimum(), max = axis.getAxisMaximum();
		for (float value : ticks(axis.getLabelInterval(max - min), min, max))
			width = Math.max(width, paint.measureText(axis.getFormattedLabel(value)));
		return width + 3 * dp;
	}

	/** Lays out (and draws if canvas is not null) the legend from x0, top; returns its height. */
	private float drawLegend(Canvas canvas, float x0, float top, float maxWidth) {
		List<ILineDataSet> sets = data.getDataSets();
		paint.setTextSize(legend.getTextSize() * dp);
		paint.setStyle(Paint.Style.FILL);
		float form = legend.getFormSize() * dp;
		float lineHeight = Math.max(form, paint.getFontSpacing());
		float x = x0, y = top;
		for (ILineDataSet set : sets) {
			float width = form + 3 * dp + paint.measureText(set.getLabel());
			if (legend.isWordWrapEnabled() && x > x0 && x + width > x0 + maxWidth) {
				x = x0;
				y += lineHeight + 2 * dp;
			}
			if (canvas != null) {
				paint.setColor(set.getColor());
				canvas.drawRect(x, y + (lineHeight - form) / 2, x + form, y + (lineHeight + form) / 2, paint);
				paint.setColor(TEXT_COLOR);
				canvas.drawText(set.getLabel(), x + form + 3 * dp, y + (lineHeight - paint.ascent() - paint.descent()) / 2, paint);
			}
			x += width + legend.getXEntrySpace() * dp;
		}
		return sets.isEmpty() ? 0 : y - top + lineHeight;
	}

	private void drawYAxis(Canvas canvas, YAxis axis, float cl, float ct, float cr, float cb) {
		if (!axis.isEnabled())
			return;
		float min = axis.getAxisMinimum(), max = axis.getAxisMaximum();
		paint.setTextSize(axis.getTextSize() * dp);
		paint.setTextAlign(Paint.Align.RIGHT);
		for (float value : ticks(axis.getLabelInterval(max - min), min, max)) {
			float y = cb - (value - min) / (max - min) * (cb - ct);
			if (axis.isDrawGridLinesEnabled()) {
				paint.setColor(GRID_COLOR);
				canvas.drawLine(cl, y, cr, y, paint);
			}
			paint.setColor(TEXT_COLOR);
			canvas.drawText(axis.getFormattedLabel(value), cl - 3 * dp, y - (paint.ascent() + paint.descent()) / 2, paint);
		}
		paint.setTextAlign(Paint.Align.LEFT);
		paint.setColor(TEXT_COLOR);
		if (axis.isDrawAxisLineEnabled())
			canvas.drawLine(cl, ct, cl, cb, paint);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (data == null)
			return;
		float pad = 5 * dp;
		float cl = pad + labelWidth(axisLeft);
		float cr = getWidth() - pad;
		paint.setTextSize(axisLeft.getTextSize() * dp);
		float ct = pad + paint.getFontSpacing() / 2;
		float legendX = cl + legend.getXOffset() * dp;
		float legendHeight = drawLegend(null, legendX, 0, getWidth() - pad - legendX);
		paint.setTextSize(xAxis.getTextSize() * dp);
		float cb = getHeight() - pad - legendHeight - extraBottomOffset * dp - (xAxis.isEnabled() ? paint.getFontSpacing() + 3 * dp : 0);
		if (cr <= cl || cb <= ct)
			return;

		// x window: the data span limited to the visible range, its left edge at viewX within the data
		float xMin = data.getXMin(), xMax = data.getXMax();
		if (xMin > xMax)
			xMin = xMax = viewX;
		float range = Math.max(visibleXRangeMinimum, Math.min(visibleXRangeMaximum, xMax - xMin));
		if (range <= 0)
			range = 1;
		float winLeft = Math.max(Math.min(viewX, xMax - range), Math.min(xMin, xMax - range));
		float yMin = axisLeft.getAxisMinimum(), yMax = axisLeft.getAxisMaximum();
		float xScale = (cr - cl) / range, yScale = (cb - ct) / (yMax - yMin);

		paint.setStyle(Paint.Style.FILL);
		paint.setStrokeWidth(dp);
		drawYAxis(canvas, axisLeft, cl, ct, cr, cb);
		if (xAxis.isEnabled()) {
			paint.setTextSize(xAxis.getTextSize() * dp);
			float interval = xAxis.getLabelInterval(range);
			// centred labels start half an interval after a grid line, which may lie left of the window
			boolean center = xAxis.isCenterAxisLabelsEnabled();
			for (float value : ticks(interval, center ? winLeft - interval : winLeft, winLeft + range)) {
				float x = cl + (value - winLeft) * xScale;
				if (xAxis.isDrawGridLinesEnabled() && value >= winLeft) {
					paint.setColor(GRID_COLOR);
					canvas.drawLine(x, ct, x, cb, paint);
				}
				float labelValue = center ? value + interval / 2 : value;
				if (labelValue < winLeft || labelValue > winLeft + range)
					continue;
				String label = xAxis.getFormattedLabel(labelValue);
				float half = paint.measureText(label) / 2;
				float lx = cl + (labelValue - winLeft) * xScale;
				if (xAxis.isAvoidFirstLastClippingEnabled())
					lx = Math.max(half, Math.min(getWidth() - half, lx));
				paint.setColor(TEXT_COLOR);
				canvas.drawText(label, lx - half, cb + 3 * dp - paint.ascent(), paint);
			}
			paint.setColor(TEXT_COLOR);
			if (xAxis.isDrawAxisLineEnabled())
				canvas.drawLine(cl, cb, cr, cb, paint);
		}

		canvas.save();
		canvas.clipRect(cl, ct, cr, cb);
		for (ILineDataSet set : data.getDataSets()) {
			path.reset();
			List<Entry> entries = set.getEntries();
			for (int i = 0; i < entries.size(); i++) {
				float x = cl + (entries.get(i).getX() - winLeft) * xScale, y = cb - (entries.get(i).getY() - yMin) * yScale;
				if (i == 0)
					path.moveTo(x, y);
				else
					path.lineTo(x, y);
			}
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeWidth(set.getLineWidth() * dp);
			paint.setColor(set.getColor());
			canvas.drawPath(path, paint);
			paint.setStyle(Paint.Style.FILL);
			float radius = set.getCircleRadius() * dp;
			for (Entry entry : entries) {
				float x = cl + (entry.getX() - winLeft) * xScale, y = cb - (entry.getY() - yMin) * yScale;
				paint.setColor(set.getCircleColor());
				canvas.drawCircle(x, y, radius, paint);
			}
		}
		canvas.restore();
		drawLegend(canvas, legendX, getHeight() - pad - legendHeight, getWidth() - pad - legendX);
	}
}
