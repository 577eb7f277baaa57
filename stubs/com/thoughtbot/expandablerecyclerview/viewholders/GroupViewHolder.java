package com.thoughtbot.expandablerecyclerview.viewholders;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Stand-in for thoughtbot expandablerecyclerview's GroupViewHolder: only the members this app calls.
 * A tap on the row toggles the group (the adapter sets the click listener).
 */
public class GroupViewHolder extends RecyclerView.ViewHolder {

	public GroupViewHolder(View itemView) {
		super(itemView);
	}
}
