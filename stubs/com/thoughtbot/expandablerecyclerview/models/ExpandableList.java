package com.thoughtbot.expandablerecyclerview.models;

import java.util.List;

/**
 * Stand-in for thoughtbot expandablerecyclerview's ExpandableList: only the members this app calls.
 * The groups and their expanded flags; the flat list shows each group row followed by its
 * children when the group is expanded.
 */
public class ExpandableList {

	public List<? extends ExpandableGroup> groups;
	public boolean[] expandedGroupIndexes;

	public ExpandableList(List<? extends ExpandableGroup> groups) {
		this.groups = groups;
		expandedGroupIndexes = new boolean[groups.size()];
	}

	private int rowCount(int groupIndex) {
		return expandedGroupIndexes[groupIndex] ? groups.get(groupIndex).getItems().size() + 1 : 1;
	}

	/** Number of rows: every group plus the children of the expanded groups. */
	public int getVisibleItemCount() {
		int count = 0;
		for (int i = 0; i < groups.size(); i++)
			count += rowCount(i);
		return count;
	}

	/** Resolves a flat row position to its group and child index. */
	public ExpandableListPosition getUnflattenedPosition(int flatPos) {
		int start = 0;
		for (int i = 0; i < groups.size(); i++) {
			int rows = rowCount(i);
			if (flatPos < start + rows)
				return new ExpandableListPosition(i, flatPos - start - 1);
			start += rows;
		}
		throw new IndexOutOfBoundsException("Flat position " + flatPos + " beyond " + start + " rows");
	}
}
