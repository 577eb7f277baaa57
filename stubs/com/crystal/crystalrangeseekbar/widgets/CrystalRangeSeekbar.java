package com.crystal.crystalrangeseekbar.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.alveno.blemanager.R;
import com.crystal.crystalrangeseekbar.interfaces.OnRangeSeekbarChangeListener;
import com.crystal.crystalrangeseekbar.interfaces.OnRangeSeekbarFinalValueListener;

/**
 * Stand-in for CrystalRangeSeekbar's CrystalRangeSeekbar: only the members this app calls.
 * A bar from min_value to max_value with two thumbs the user drags; the touched thumb is the
 * nearer one and cannot pass the other. With data_type _integer the values snap to whole numbers
 * and are reported as Integer, otherwise as Float. Attributes: see styleable CrystalRangeSeekbar.
 */
public class CrystalRangeSeekbar extends View {

	private static final int DATA_TYPE_INTEGER = 0;

	private final float minValue;
	private final float maxValue;
	private final boolean integer;
	private final int barColor;
	private final int barHighlightColor;
	private final int leftThumbColor;
	private final int rightThumbColor;
	private final float thumbRadius;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private float minStartValue;
	private float maxStartValue;
	private float selectedMin;
	private float selectedMax;
	/** Thumb being dragged: 0 none, 1 the minimum, 2 the maximum. */
	private int dragged;
	private OnRangeSeekbarChangeListener changeListener;
	private OnRangeSeekbarFinalValueListener finalValueListener;

	public CrystalRangeSeekbar(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CrystalRangeSeekbar);
		minValue = a.getFloat(R.styleable.CrystalRangeSeekbar_min_value, 0f);
		maxValue = a.getFloat(R.styleable.CrystalRangeSeekbar_max_value, 100f);
		integer = a.getInt(R.styleable.CrystalRangeSeekbar_data_type, -1) == DATA_TYPE_INTEGER;
		barColor = a.getColor(R.styleable.CrystalRangeSeekbar_bar_color, Color.LTGRAY);
		barHighlightColor = a.getColor(R.styleable.CrystalRangeSeekbar_bar_highlight_color, Color.DKGRAY);
		leftThumbColor = a.getColor(R.styleable.CrystalRangeSeekbar_left_thumb_color, barHighlightColor);
		rightThumbColor = a.getColor(R.styleable.CrystalRangeSeekbar_right_thumb_color, barHighlightColor);
		a.recycle();
		thumbRadius = 10 * getResources().getDisplayMetrics().density;
		paint.setStrokeCap(Paint.Cap.ROUND);
		paint.setStrokeWidth(thumbRadius / 2);
		minStartValue = selectedMin = minValue;
		maxStartValue = selectedMax = maxValue;
	}

	public void setOnRangeSeekbarChangeListener(OnRangeSeekbarChangeListener listener) {
		changeListener = listener;
	}

	public void setOnRangeSeekbarFinalValueListener(OnRangeSeekbarFinalValueListener listener) {
		finalValueListener = listener;
	}

	/** Minimum thumb value shown by the next apply(). */
	public void setMinStartValue(float value) {
		minStartValue = value;
	}

	/** Maximum thumb value shown by the next apply(). */
	public void setMaxStartValue(float value) {
		maxStartValue = value;
	}

	/** Moves the thumbs to the start values (kept within the bar) and reports the new range. */
	public void apply() {
		selectedMin = Math.max(minValue, Math.min(maxValue, minStartValue));
		selectedMax = Math.max(selectedMin, Math.min(maxValue, maxStartValue));
		invalidate();
		if (changeListener != null)
			changeListener.valueChanged(toNumber(selectedMin), toNumber(selectedMax));
	}

	private Number toNumber(float value) {
		return integer ? (Number) Math.round(value) : (Number) value;
	}

	private float barLeft() {
		return getPaddingLeft() + thumbRadius;
	}

	private float barRight() {
		return getWidth() - getPaddingRight() - thumbRadius;
	}

	private float valueToX(float value) {
		return barLeft() + (value - minValue) / (maxValue - minValue) * (barRight() - barLeft());
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int height = (int) Math.ceil(2 * thumbRadius) + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float y = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
		float xMin = valueToX(selectedMin), xMax = valueToX(selectedMax);
		paint.setColor(barColor);
		canvas.drawLine(barLeft(), y, barRight(), y, paint);
		paint.setColor(barHighlightColor);
		canvas.drawLine(xMin, y, xMax, y, paint);
		paint.setColor(leftThumbColor);
		canvas.drawCircle(xMin, y, thumbRadius, paint);
		paint.setColor(rightThumbColor);
		canvas.drawCircle(xMax, y, thumbRadius, paint);
	}

	/** Moves the dragged thumb to the value under x and reports the range. */
	private void moveThumb(float x) {
		float fraction = Math.max(0f, Math.min(1f, (x - barLeft()) / (barRight() - barLeft())));
		float value = minValue + fraction * (maxValue - minValue);
		if (integer)
			value = Math.round(value);
		if (dragged == 1)
			selectedMin = Math.min(value, selectedMax);
		else
			selectedMax = Math.max(value, selectedMin);
		invalidate();
		if (changeListener != null)
			changeListener.valueChanged(toNumber(selectedMin), toNumber(selectedMax));
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled())
			return false;
		float x = event.getX();
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				float dMin = Math.abs(x - valueToX(selectedMin)), dMax = Math.abs(x - valueToX(selectedMax));
				// With both thumbs on one spot, the side of the touch picks the thumb.
				dragged = dMin < dMax || dMin == dMax && x < valueToX(selectedMin) ? 1 : 2;
				getParent().requestDisallowInterceptTouchEvent(true);
				moveThumb(x);
				return true;
			case MotionEvent.ACTION_MOVE:
				if (dragged != 0)
					moveThumb(x);
				return true;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				if (dragged == 0)
					return true;
				if (event.getActionMasked() == MotionEvent.ACTION_UP)
					moveThumb(x);
				dragged = 0;
				getParent().requestDisallowInterceptTouchEvent(false);
				if (finalValueListener != null)
					finalValueListener.finalValue(toNumber(selectedMin), toNumber(selectedMax));
				return true;
		}
		return super.onTouchEvent(event);
	}
}
