package com.syvitra.wheelview;

/**
 * Told which item a WheelView settled on, with the id the wheel was given in setAdapter.
 */
public interface OnItemSelectedListener {

	void onItemSelected(int index, int id);
}
