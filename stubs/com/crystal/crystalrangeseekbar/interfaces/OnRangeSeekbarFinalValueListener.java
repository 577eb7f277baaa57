package com.crystal.crystalrangeseekbar.interfaces;

/**
 * Stand-in for CrystalRangeSeekbar's OnRangeSeekbarFinalValueListener: only the members this app calls.
 * Told the selected range when a thumb is released.
 */
public interface OnRangeSeekbarFinalValueListener {

	void finalValue(Number minValue, Number maxValue);
}
