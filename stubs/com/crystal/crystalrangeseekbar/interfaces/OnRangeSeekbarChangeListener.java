package com.crystal.crystalrangeseekbar.interfaces;

/**
 * Stand-in for CrystalRangeSeekbar's OnRangeSeekbarChangeListener: only the members this app calls.
 * Told the selected range while a thumb moves.
 */
public interface OnRangeSeekbarChangeListener {

	void valueChanged(Number minValue, Number maxValue);
}
