/*
 * Shows the disclaimer screen by inflating fragment_disclaimer in onCreateView without attaching
 * it to the container; the class holds no state beyond TAG, its simple class name.
 */
package com.alveno.blemanager.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.alveno.blemanager.R;

/**
 * Fragment that displays the disclaimer of the app.
 */
public class DisclaimerFragment extends Fragment {

	public static final String TAG = DisclaimerFragment.class.getSimpleName();

	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_disclaimer, container, false);
	}
}
