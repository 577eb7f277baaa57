/*
 * Shows the app's version on its own screen: onCreateView inflates fragment_app_info without
 * attaching it, as fragments leave that to the fragment manager, and onViewCreated then fills the
 * appVersion text with the build's version name and code through the app_info_version format
 * string.
 */
package com.alveno.blemanager.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.alveno.blemanager.BuildConfig;
import com.alveno.blemanager.R;

/**
 * Fragment that displays the name and version of the app.
 */
public class AppInfoFragment extends Fragment {

	public static final String TAG = AppInfoFragment.class.getSimpleName();

	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_app_info, container, false);
	}

	@Override
	public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
		TextView appVersion = view.findViewById(R.id.appVersion);
		// The version name and code come from the generated build constants, so the text follows
		// whatever the current build declares.
		appVersion.setText(getString(R.string.app_info_version, BuildConfig.VERSION_NAME, BuildConfig.VERSION_CODE));
	}
}
