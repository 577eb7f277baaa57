/*
 * Connection settings screen backed by a named SharedPreferences file. It checks the auto-MTU
 * entry and the custom RSSI and battery interval entries. Accepted values are also written as ints
 * under autoMtu, rssiInterval and batteryInterval, and the intervals are pushed to BleManager at
 * once. Each interval has a preset list; a negative preset selects the custom seconds field, which
 * is shown in the periodic-read category only while that custom option is chosen.
 */
package com.alveno.blemanager.fragment;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.InputType;
import android.widget.EditText;
import android.widget.Toast;

import androidx.preference.EditTextPreference;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceCategory;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;

import com.alveno.blelib.BleManager;
import com.alveno.blemanager.R;
import com.alveno.blemanager.activity.MainActivity;

public class ConnectionSettingsFragment extends PreferenceFragmentCompat {

	public static final String TAG = "ConnectionSettingsFragment";

	private MainActivity activity;
	private BleManager manager;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// PreferenceFragmentCompat calls onCreatePreferences from inside super.onCreate, so
		// activity and manager are still null there. Only the change listeners use manager, and
		// they run later on user input.
		activity = (MainActivity) getActivity();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onStart() {
		super.onStart();
		// Runs each time the screen becomes visible, so the subtitle is restored after returning
		// from another screen.
		activity.setSubtitle(R.string.connection_settings_fragment_title);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		manager = activity.getManager();
	}

	@Override
	public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
		PreferenceManager preferenceManager = getPreferenceManager();
		// The name must be set before getSharedPreferences and before inflating the XML, so that
		// these preferences read and write this file.
		preferenceManager.setSharedPreferencesName("ble-manager-app-preferences");
		// final to be used in event listeners
		final SharedPreferences preferences = preferenceManager.getSharedPreferences();
		setPreferencesFromResource(R.xml.connection_settings, rootKey);
		// Both custom interval fields are added to and removed from this category, depending on
		// the selected preset.
		final PreferenceCategory periodicRead = preferenceManager.findPreference("periodicReadCategory");

		EditTextPreference auto_mtu_pref = preferenceManager.findPreference("autoMtuValue");
		auto_mtu_pref.setOnBindEditTextListener(new EditTextPreference.OnBindEditTextListener() {
			@Override
			public void onBindEditText(EditText editText) {
				// Plain number input offers no minus sign or decimal point, though the listener
				// still checks the parsed value.
				editText.setInputType(InputType.TYPE_CLASS_NUMBER);
			}
		});
		auto_mtu_pref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				try {
					// Only values from 23 to 517 inclusive are accepted. For example, "600" or
					// "abc" shows a toast and returns false, so the typed text is not saved.
					int mtu = Integer.parseInt((String) newValue);
					if (mtu >= 23 && mtu <= 517) {
						preferences.edit().putInt("autoMtu", mtu).apply();
						return true;
					}
				} catch (NumberFormatException e) {}
				Toast.makeText(getActivity(), R.string.pref_invalid_value_msg, Toast.LENGTH_SHORT).show();
				return false;
			}
		});

		final EditTextPreference rssi_interval_pref = preferenceManager.findPreference("customRssiInterval");
		rssi_interval_pref.setOnBindEditTextListener(new EditTextPreference.OnBindEditTextListener() {
			@Override
			public void onBindEditText(EditText editText) {
				editText.setInputType(InputType.TYPE_CLASS_NUMBER);
			}
		});
		rssi_interval_pref.setSummaryProvider(new Preference.SummaryProvider() {
			@Override
			public CharSequence provideSummary(Preference preference) {
				// Formats the stored text as a plural seconds summary; it assumes that text parses
				// as an integer.
				int seconds = Integer.parseInt(rssi_interval_pref.getText());
				return getResources().getQuantityString(R.plurals.pref_summary_seconds, seconds, seconds);
			}
		});
		rssi_interval_pref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				try {
					int seconds = Integer.parseInt((String) newValue);
					// The product is computed in long so it cannot overflow. 2147483 s becomes
					// 2147483000 ms and is accepted, while 2147484 s would exceed
					// Integer.MAX_VALUE and is rejected.
					if (seconds > 0 && ((long) seconds) * 1000 <= Integer.MAX_VALUE) {
						int interval = seconds * 1000;
						preferences.edit().putInt("rssiInterval", interval).apply();
						// Stored in milliseconds and applied to the manager immediately, without
						// waiting for a restart.
						manager.setRssiInterval(interval);
						return true;
					}
				} catch (NumberFormatException e) {}
				Toast.makeText(getActivity(), R.string.pref_invalid_value_msg, Toast.LENGTH_SHORT).show();
				return false;
			}
		});
		final ListPreference rssi_interval_list_pref = preferenceManager.findPreference("rssiIntervalList");
		// On load the custom field is hidden unless the saved preset is negative, meaning
		// "custom".
		if (Integer.parseInt(rssi_interval_list_pref.getValue()) >= 0)
			periodicRead.removePreference(rssi_interval_pref);
		rssi_interval_list_pref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				// Preset entries are stored as they are, in the same milliseconds unit the custom
				// path produces after multiplying by 1000.
				int interval = Integer.parseInt((String) newValue);
				if (interval >= 0) {
					preferences.edit().putInt("rssiInterval", interval).apply();
					periodicRead.removePreference(rssi_interval_pref);
					manager.setRssiInterval(interval);
				} else {
					periodicRead.addPreference(rssi_interval_pref);
					// Switching to custom re-runs the custom listener with the current text, so
					// that value is checked and applied as the active interval. The list change is
					// accepted even if that check fails.
					rssi_interval_pref.callChangeListener(rssi_interval_pref.getText());
				}
				return true;
			}
		});

		// Mirrors the RSSI setup for the battery interval, using the batteryInterval key and
		// manager.setBatteryInterval.
		final EditTextPreference battery_interval_pref = preferenceManager.findPreference("customBatteryInterval");
		battery_interval_pref.setOnBindEditTextListener(new EditTextPreference.OnBindEditTextListener() {
			@Override
			public void onBindEditText(EditText editText) {
				editText.setInputType(InputType.TYPE_CLASS_NUMBER);
			}
		});
		battery_interval_pref.setSummaryProvider(new Preference.SummaryProvider() {
			@Override
			public CharSequence provideSummary(Preference preference) {
				int seconds = Integer.parseInt(battery_interval_pref.getText());
				return getResources().getQuantityString(R.plurals.pref_summary_seconds, seconds, seconds);
			}
		});
		battery_interval_pref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				try {
					int seconds = Integer.parseInt((String) newValue);
					// Same overflow-safe seconds check as the RSSI field: values above 2147483
					// seconds are rejected.
					if (seconds > 0 && ((long) seconds) * 1000 <= Integer.MAX_VALUE) {
						int interval = seconds * 1000;
						preferences.edit().putInt("batteryInterval", interval).apply();
						manager.setBatteryInterval(interval);
						return true;
					}
				} catch (NumberFormatException e) {}
				Toast.makeText(getActivity(), R.string.pref_invalid_value_msg, Toast.LENGTH_SHORT).show();
				return false;
			}
		});
		final ListPreference battery_interval_list_pref = preferenceManager.findPreference("batteryIntervalList");
		if (Integer.parseInt(battery_interval_list_pref.getValue()) >= 0)
			periodicRead.removePreference(battery_interval_pref);
		battery_interval_list_pref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				// A non-negative preset is stored and applied directly and hides the custom field.
				// A negative one shows the field and re-applies its current text.
				int interval = Integer.parseInt((String) newValue);
				if (interval >= 0) {
					preferences.edit().putInt("batteryInterval", interval).apply();
					periodicRead.removePreference(battery_interval_pref);
					manager.setBatteryInterval(interval);
				} else {
					periodicRead.addPreference(battery_interval_pref);
					battery_interval_pref.callChangeListener(battery_interval_pref.getText());
				}
				return true;
			}
		});
	}
}
