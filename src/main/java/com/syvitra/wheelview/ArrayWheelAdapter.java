package com.syvitra.wheelview;

import java.util.ArrayList;

/**
 * The items of a WheelView: the first length entries of a list, each shown as its text.
 */
public class ArrayWheelAdapter<T> {
	private ArrayList<T> items;
	private int length;

	public ArrayWheelAdapter(ArrayList<T> items, int length) {
		this.items = items;
		this.length = length;
	}

	public int getItemsCount() {
		return length;
	}

	public T getItem(int index) {
		return items.get(index);
	}
}
