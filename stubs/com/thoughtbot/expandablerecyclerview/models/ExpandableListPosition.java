package com.thoughtbot.expandablerecyclerview.models;

/**
 * Stand-in for thoughtbot expandablerecyclerview's ExpandableListPosition: only the members this app calls.
 * A flat list row resolved to its group and, for a child row, the child index (-1 for the group row).
 */
public class ExpandableListPosition {

	public final int groupPos;
	public final int childPos;

	ExpandableListPosition(int groupPos, int childPos) {
		this.groupPos = groupPos;
		this.childPos = childPos;
	}
}
