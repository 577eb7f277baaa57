/*
 * Draws a five-bar signal-strength indicator. setRssi turns a received signal strength in dBm into
 * 0 to 5 active bars by counting thresholds, and onSizeChanged lays out five rising bars across
 * the view. onDraw paints the active bars in the bar colour and the rest in the non-active colour.
 * setObsolete dims the whole view through its alpha, and redraws are requested only when the bar
 * count or the obsolete flag really changes.
 */
package com.alveno.blelib.ui.view;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.alveno.blelib.R;

public class SignalBar extends View {

	public static final float DEFAULT_MARGIN_DP = 1f;
	public static final float DEFAULT_CORNER_RADIUS_DP = 2f;
	public static final float DEFAULT_OBSOLETE_ALPHA = 0.5f;

	/**
	 * Ascending thresholds in dBm, one bar for each value a reading reaches: -75 passes -95 and
	 * -80 for 2 bars, -100 gives 0 and -30 gives 5.
	 */
	private static final int[] levels = { -95, -80, -70, -60, -40 };

	private Paint paint;
	private int colorNonActive;
	private int barColor;
	private float margin;
	private float cornerRadius;
	private float obsoleteAlpha;
	private boolean obsolete;
	private RectF[] barRects;
	private int bars;

	public SignalBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		Resources res = getResources();
		// Pixels per dip, used to scale the dp defaults when the layout sets no dimension.
		float dp = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1f, res.getDisplayMetrics());
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SignalBar);
		margin = a.getDimension(R.styleable.SignalBar_signalBarMargin, DEFAULT_MARGIN_DP * dp);
		cornerRadius = a.getDimension(R.styleable.SignalBar_signalBarCornerRadius, DEFAULT_CORNER_RADIUS_DP * dp);
		barColor = a.getColor(R.styleable.SignalBar_signalBarColor, res.getColor(R.color.blelib_signal_bar));
		colorNonActive = a.getColor(R.styleable.SignalBar_signalBarColorNonActive, res.getColor(R.color.blelib_signal_bar_non_active));
		obsoleteAlpha = a.getFloat(R.styleable.SignalBar_signalBarObsoleteAlpha, DEFAULT_OBSOLETE_ALPHA);
		a.recycle();
		paint = new Paint();
		setWillNotDraw(false);
		invalidate();
	}

	public void setRssi(int rssi) {
		int n = bars;
		bars = 0;
		for (int level : levels) {
			if (rssi >= level)
				bars++;
		}
		if (bars != n)
			invalidate();
	}

	public void setObsolete(boolean obsolete) {
		boolean wasObsolete = this.obsolete;
		this.obsolete = obsolete;
		if (wasObsolete != obsolete)
			invalidate();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Each bar takes one fifth of the width, less the margin on both sides, and bar i runs
		// from (4 - i) fifths of the height down to the bottom. For example, w=100, h=50 and
		// margin 1 give a first bar of (1, 40, 19, 50) and a last bar of (81, 0, 99, 50).
		float dx = (float) w / 5f;
		float dy = (float) h / 5f;
		barRects = new RectF[] { new RectF(margin, 4f * dy, dx - margin, h), new RectF(dx + margin, 3f * dy, 2f * dx - margin, h), new RectF(2f * dx + margin, 2f * dy, 3f * dx - margin, h), new RectF(3f * dx + margin, dy, 4f * dx - margin, h), new RectF(4f * dx + margin, 0f, 5f * dx - margin, h) };
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		setAlpha(!obsolete ? 1f : obsoleteAlpha);
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(Color.TRANSPARENT);
		canvas.drawRect(0, 0, getWidth(), getHeight(), paint);
		int n = bars;
		for (int i = 0; i < barRects.length; i++) {
			// Pre-decrementing n colours exactly the first `bars` rects as active: with bars = 2,
			// indices 0 and 1 get barColor and 2 to 4 get colorNonActive.
			paint.setColor(--n >= 0 ? barColor : colorNonActive);
			canvas.drawRoundRect(barRects[i], cornerRadius, cornerRadius, paint);
		}
	}
}
