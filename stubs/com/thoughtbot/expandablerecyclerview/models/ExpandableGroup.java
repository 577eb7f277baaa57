package com.thoughtbot.expandablerecyclerview.models;

import android.os.Parcelable;

import java.util.List;

/**
 * Stand-in for thoughtbot expandablerecyclerview's ExpandableGroup: only the members this app calls.
 * A titled group whose child items are the given list itself.
 */
public class ExpandableGroup<T extends Parcelable> {

	private final String title;
	private final List<T> items;

	public ExpandableGroup(String title, List<T> items) {
		this.title = title;
		this.items = items;
	}

	public String getTitle() {
		return title;
	}

	public List<T> getItems() {
		return items;
	}
}
