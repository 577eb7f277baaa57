package com.thoughtbot.expandablerecyclerview.listeners;

import com.thoughtbot.expandablerecyclerview.models.ExpandableGroup;

/**
 * Stand-in for thoughtbot expandablerecyclerview's GroupExpandCollapseListener: only the members this app calls.
 */
public interface GroupExpandCollapseListener {

	void onGroupExpanded(ExpandableGroup group);

	void onGroupCollapsed(ExpandableGroup group);
}
