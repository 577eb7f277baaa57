/*
 * Builds the scan settings screen from an XML preference resource kept in a named
 * shared-preferences file, and keeps a derived integer "scanDuration" in step with the user's
 * choices. A list preference picks either a preset duration (value zero or more), which is stored
 * as is, or a custom one (negative value), which puts an editable seconds field on the screen
 * whose validated value is stored multiplied by 1000. Scan mode and extended-advertising options
 * are shown only when the BleInfo flags allow them and the chosen scan API is not "KitKat", and
 * they are added or removed as that choice changes.
 */
package com.alveno.blemanager.fragment;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.InputType;
import android.widget.EditText;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.preference.EditTextPreference;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;
import androidx.preference.PreferenceScreen;
import androidx.preference.SwitchPreference;

import com.alveno.blelib.misc.BleInfo;
import com.alveno.blemanager.R;
import com.alveno.blemanager.activity.MainActivity;

/**
 * Preferences screen for advertising scan settings.
 */
public class ScanSettingsFragment extends PreferenceFragmentCompat {

	public static final String TAG = "ScanSettingsFragment";

	/**
	 * Set in onCreate and used in onStart to set the subtitle, so the host must be a MainActivity.
	 */
	private MainActivity activity;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = (MainActivity) getActivity();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onStart() {
		super.onStart();
		activity.setSubtitle(R.string.scan_settings_fragment_title);
	}

	@Override
	public void onCreatePreferences(Bundle bundle, String rootKey) {
		PreferenceManager preferenceManager = getPreferenceManager();
		// The file name must be set before the preferences are fetched and the XML is inflated, so
		// both read and write this file.
		preferenceManager.setSharedPreferencesName("ble-manager-app-preferences");
		SharedPreferences preferences = preferenceManager.getSharedPreferences();
		setPreferencesFromResource(R.xml.scan_settings, rootKey);
		PreferenceScreen preferenceScreen = preferenceManager.getPreferenceScreen();

		// The key must exist in the XML resource. The reference is kept after the field is removed
		// from the screen so it can be added back later.
		final EditTextPreference customScanDuration = preferenceManager.findPreference("customScanDuration");
		customScanDuration.setOnBindEditTextListener(new EditTextPreference.OnBindEditTextListener() {
			@Override
			public void onBindEditText(@NonNull EditText editText) {
				// The dialog only asks for a numeric keyboard; the change listener still validates
				// the text.
				editText.setInputType(InputType.TYPE_CLASS_NUMBER);
			}
		});
		customScanDuration.setSummaryProvider(new Preference.SummaryProvider<EditTextPreference>() {
			@Override
			public CharSequence provideSummary(EditTextPreference preference) {
				// The stored text picks the plural form and is also the format argument, so "5"
				// gives the form for 5 with 5 filled in.
				int seconds = Integer.parseInt(customScanDuration.getText());
				return getResources().getQuantityString(R.plurals.pref_summary_seconds, seconds, seconds);
			}
		});
		customScanDuration.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				try {
					int duration = Integer.parseInt((String) newValue);
					// The product is computed as a long so it can't overflow. For example, 2147483
					// gives 2147483000, which fits and is accepted, while 2147484 gives
					// 2147484000, which exceeds Integer.MAX_VALUE and is rejected, and so are zero
					// and negatives.
					if (duration > 0 && duration * 1000L <= Integer.MAX_VALUE) {
						preferences.edit().putInt("scanDuration", duration * 1000).apply();
						return true;
					}
				} catch (NumberFormatException e) {
				}
				// Reached on text that isn't a number or is out of range. Returning false keeps
				// both the old text and the old scanDuration.
				Toast.makeText(getActivity(), R.string.pref_invalid_value_msg, Toast.LENGTH_SHORT).show();
				return false;
			}
		});

		ListPreference scanDurationList = preferenceManager.findPreference("scanDurationList");
		if (Integer.parseInt(scanDurationList.getValue()) >= 0) // Not custom duration.
			preferenceScreen.removePreference(customScanDuration);
		scanDurationList.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				int duration = Integer.parseInt((String) newValue);
				if (duration >= 0) { // Not custom duration.
					preferences.edit().putInt("scanDuration", duration).apply();
					preferenceScreen.removePreference(customScanDuration);
				} else { // Custom duration.
					preferenceScreen.addPreference(customScanDuration);
					// Choosing "custom" stores nothing by itself, so the saved custom text is run
					// through its listener again. This writes its millisecond value, or shows the
					// invalid-value toast if the text is empty or bad.
					customScanDuration.callChangeListener(customScanDuration.getText());
				}
				return true;
			}
		});

		// Show scan mode and extended advertising report settings only for supported platforms and when the new scan API is selected.
		ListPreference scanApi = preferenceManager.findPreference("scanApi");
		// Any value other than "KitKat" counts as the new API.
		boolean newApi = !scanApi.getValue().equals("KitKat");
		ListPreference scanMode = preferenceManager.findPreference("scanMode");
		if (!BleInfo.API_NEW_SCANNER || !newApi)
			preferenceScreen.removePreference(scanMode);
		SwitchPreference scanAdvExtension = preferenceManager.findPreference("scanAdvExtension");
		if (!BleInfo.API_SCAN_LEGACY || !newApi)
			preferenceScreen.removePreference(scanAdvExtension);

		// Do not show new scan API or its advanced settings for unsupported devices.
		if (!BleInfo.API_NEW_SCANNER) {
			// No listener is set in this case, so the visibility worked out above stays fixed.
			preferenceScreen.removePreference(scanApi);
		} else {
			// Adds or removes the advanced options when the API choice changes; the extension
			// switch moves only when API_SCAN_LEGACY is true.
			scanApi.setOnPreferenceChangeListener((preference, newValue) -> {
				if (newValue.equals("KitKat")) {
					preferenceScreen.removePreference(scanMode);
					if (BleInfo.API_SCAN_LEGACY)
						preferenceScreen.removePreference(scanAdvExtension);
				} else {
					preferenceScreen.addPreference(scanMode);
					if (BleInfo.API_SCAN_LEGACY)
						preferenceScreen.addPreference(scanAdvExtension);
				}
				return true;
			});
		}
	}
}
