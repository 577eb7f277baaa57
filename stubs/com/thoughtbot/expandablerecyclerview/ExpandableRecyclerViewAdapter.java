package com.thoughtbot.expandablerecyclerview;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.thoughtbot.expandablerecyclerview.listeners.GroupExpandCollapseListener;
import com.thoughtbot.expandablerecyclerview.models.ExpandableGroup;
import com.thoughtbot.expandablerecyclerview.models.ExpandableList;
import com.thoughtbot.expandablerecyclerview.models.ExpandableListPosition;
import com.thoughtbot.expandablerecyclerview.viewholders.ChildViewHolder;
import com.thoughtbot.expandablerecyclerview.viewholders.GroupViewHolder;

import java.util.List;

/**
 * Stand-in for thoughtbot expandablerecyclerview's ExpandableRecyclerViewAdapter: only the members this app calls.
 * Shows each group row followed by its children while the group is expanded; a tap on a group
 * row expands or collapses it.
 */
public abstract class ExpandableRecyclerViewAdapter<GVH extends GroupViewHolder, CVH extends ChildViewHolder>
		extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

	private static final int TYPE_CHILD = 1;
	private static final int TYPE_GROUP = 2;

	protected ExpandableList expandableList;
	private GroupExpandCollapseListener expandCollapseListener;

	public ExpandableRecyclerViewAdapter(List<? extends ExpandableGroup> groups) {
		expandableList = new ExpandableList(groups);
	}

	public abstract GVH onCreateGroupViewHolder(ViewGroup parent, int viewType);

	public abstract CVH onCreateChildViewHolder(ViewGroup parent, int viewType);

	public abstract void onBindGroupViewHolder(GVH holder, int flatPosition, ExpandableGroup group);

	public abstract void onBindChildViewHolder(CVH holder, int flatPosition, ExpandableGroup group, int childIndex);

	@Override
	public int getItemViewType(int position) {
		return expandableList.getUnflattenedPosition(position).childPos < 0 ? TYPE_GROUP : TYPE_CHILD;
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		if (viewType == TYPE_CHILD)
			return onCreateChildViewHolder(parent, viewType);
		GVH holder = onCreateGroupViewHolder(parent, viewType);
		holder.itemView.setOnClickListener(v -> {
			int position = holder.getAdapterPosition();
			if (position != RecyclerView.NO_POSITION)
				toggleGroup(position);
		});
		return holder;
	}

	@Override
	@SuppressWarnings("unchecked")
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		ExpandableListPosition pos = expandableList.getUnflattenedPosition(position);
		ExpandableGroup group = expandableList.groups.get(pos.groupPos);
		if (pos.childPos < 0)
			onBindGroupViewHolder((GVH) holder, position, group);
		else
			onBindChildViewHolder((CVH) holder, position, group, pos.childPos);
	}

	@Override
	public int getItemCount() {
		return expandableList.getVisibleItemCount();
	}

	public List<? extends ExpandableGroup> getGroups() {
		return expandableList.groups;
	}

	public void setOnGroupExpandCollapseListener(GroupExpandCollapseListener listener) {
		expandCollapseListener = listener;
	}

	/** Flips the expanded flag of the group whose row is at flatPos, then reports the change. */
	private void toggleGroup(int flatPos) {
		int groupPos = expandableList.getUnflattenedPosition(flatPos).groupPos;
		int childCount = expandableList.groups.get(groupPos).getItems().size();
		boolean expanded = expandableList.expandedGroupIndexes[groupPos];
		expandableList.expandedGroupIndexes[groupPos] = !expanded;
		if (expanded)
			onGroupCollapsed(flatPos + 1, childCount);
		else
			onGroupExpanded(flatPos + 1, childCount);
	}

	/**
	 * Called after a group expanded; positionStart is the row after the group row. Notifies the
	 * inserted children and the listener.
	 */
	public void onGroupExpanded(int positionStart, int itemCount) {
		notifyItemRangeInserted(positionStart, itemCount);
		if (expandCollapseListener != null)
			expandCollapseListener.onGroupExpanded(expandableList.groups.get(expandableList.getUnflattenedPosition(positionStart - 1).groupPos));
	}

	/**
	 * Called after a group collapsed; positionStart is the row after the group row. Notifies the
	 * removed children and the listener.
	 */
	public void onGroupCollapsed(int positionStart, int itemCount) {
		notifyItemRangeRemoved(positionStart, itemCount);
		if (expandCollapseListener != null)
			expandCollapseListener.onGroupCollapsed(expandableList.groups.get(expandableList.getUnflattenedPosition(positionStart - 1).groupPos));
	}
}
