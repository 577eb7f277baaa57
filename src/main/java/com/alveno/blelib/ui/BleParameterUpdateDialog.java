/*
 * Edits six connection-parameter fields for a BleDevice and, on OK while the device is connected,
 * passes them to updateConnectionParameters. setData seeds the values from the device.
 * onCreateDialog fills the inputs and gives each one a ParameterInputFilter subclass that checks a
 * range and shows a derived value in a TextView beside the field. OK is enabled only when all six
 * filters report valid. The filters find one another through the inputs array and each input's
 * first filter. Only the device is kept in State; restoring calls setData again.
 */
package com.alveno.blelib.ui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.alveno.blelib.BleDevice;
import com.alveno.blelib.R;
import com.alveno.blelib.spec.BleSpec.Gap;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

/**
 * UI dialog for modifying the connection setup parameters of a {@link BleDevice}.
 */
public class BleParameterUpdateDialog extends BleUI.DialogFragmentState {

	/**
	 * Tag string of this dialog fragment.
	 */
	public static final String TAG = "BleParameterUpdateDialog";

	private TextInputEditText minIntervalInput, latencyInput, timeoutInput, minEventLengthInput, maxEventLengthInput, maxIntervalInput;
	private TextInputLayout minIntervalLayout, latencyLayout, timeoutLayout, minEventLengthLayout, maxEventLengthLayout, maxIntervalLayout;
	private TextInputEditText[] inputs;
	private BleDevice device;
	private TextView minIntervalValue, maxIntervalValue, timeoutValue, minEventLengthValue, maxEventLengthValue;
	/**
	 * Working values; the event lengths are not read from the device and always start at 0.
	 */
	private int minInterval, maxInterval, latency, timeout, minEventLength, maxEventLength;

	/**
	 * Set the data for the connection parameter update dialog.
	 *
	 * @param device the {@link BleDevice} that is the connection parameter update target.
	 */
	public void setData(BleDevice device) {
		this.device = device;
		// Minimum and maximum interval both start at the device's current interval.
		minInterval = maxInterval = device.getInterval();
		latency = device.getLatency();
		timeout = device.getTimeout();
		minEventLength = maxEventLength = 0;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstance) {
		View dialogView = getLayoutInflater().inflate(R.layout.blelib_parameter_update_dialog, null);
		minIntervalLayout = dialogView.findViewById(R.id.minIntervalInputLayout);
		minIntervalInput = dialogView.findViewById(R.id.minIntervalInput);
		minIntervalValue = dialogView.findViewById(R.id.minIntervalValue);
		maxIntervalLayout = dialogView.findViewById(R.id.maxIntervalInputLayout);
		maxIntervalInput = dialogView.findViewById(R.id.maxIntervalInput);
		maxIntervalValue = dialogView.findViewById(R.id.maxIntervalValue);
		latencyLayout = dialogView.findViewById(R.id.latencyInputLayout);
		latencyInput = dialogView.findViewById(R.id.latencyInput);
		timeoutLayout = dialogView.findViewById(R.id.timeoutInputLayout);
		timeoutInput = dialogView.findViewById(R.id.timeoutInput);
		timeoutValue = dialogView.findViewById(R.id.timeoutValue);
		minEventLengthLayout = dialogView.findViewById(R.id.minEventLengthInputLayout);
		minEventLengthInput = dialogView.findViewById(R.id.minEventLengthInput);
		minEventLengthValue = dialogView.findViewById(R.id.minEventLengthValue);
		maxEventLengthLayout = dialogView.findViewById(R.id.maxEventLengthInputLayout);
		maxEventLengthInput = dialogView.findViewById(R.id.maxEventLengthInput);
		maxEventLengthValue = dialogView.findViewById(R.id.maxEventLengthValue);

		minIntervalLayout.setHint(getString(R.string.blelib_param_update_interval_min_hint, 6, 3200));
		maxIntervalLayout.setHint(getString(R.string.blelib_param_update_interval_max_hint, 6, 3200));
		latencyLayout.setHint(getString(R.string.blelib_param_update_latency_hint, 0, 499));
		timeoutLayout.setHint(getString(R.string.blelib_param_update_timeout_hint, 10, 3200));
		minEventLengthLayout.setHint(getString(R.string.blelib_param_update_min_length_hint));
		maxEventLengthLayout.setHint(getString(R.string.blelib_param_update_max_length_hint));
		// These filter objects are not stored; each is later looked up as getFilters()[0] of its
		// input, a lookup the loop in updateUI relies on.
		new IntervalInputFilter(minIntervalInput, 6, 3200, minIntervalValue);
		new IntervalInputFilter(maxIntervalInput, 6, 3200, maxIntervalValue);
		new ParameterInputFilter(latencyInput, 0, 499, null);
		new TimeoutInputFilter(timeoutInput, 10, 3200, timeoutValue);
		// Event lengths accept 0 to 65535, and 0 is shown as not available rather than converted.
		new EventLengthInputFilter(minEventLengthInput, 0, 65535, minEventLengthValue);
		new EventLengthInputFilter(maxEventLengthInput, 0, 65535, maxEventLengthValue);

		// Must be assigned before any filter's updateUI runs while the dialog exists, since the
		// validity loop walks this array.
		inputs = new TextInputEditText[] { minIntervalInput, maxIntervalInput, latencyInput, timeoutInput, minEventLengthInput, maxEventLengthInput };

		// Integer.MIN_VALUE marks a parameter that is not available
		if (minInterval != Integer.MIN_VALUE)
			minIntervalInput.setText(Integer.toString(minInterval));
		if (maxInterval != Integer.MIN_VALUE)
			maxIntervalInput.setText(Integer.toString(maxInterval));
		if (latency != Integer.MIN_VALUE)
			latencyInput.setText(Integer.toString(latency));
		if (timeout != Integer.MIN_VALUE)
			timeoutInput.setText(Integer.toString(timeout));
		minEventLengthInput.setText(Integer.toString(minEventLength));
		maxEventLengthInput.setText(Integer.toString(maxEventLength));

		AlertDialog dialog = new AlertDialog.Builder(getActivity())
				.setTitle(R.string.blelib_param_update_title)
				.setView(dialogView)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (device.isConnected()) {
							// Integer.decode also accepts forms such as a leading 0x. The OK
							// button is disabled while any field fails its filter, so these calls
							// only see text the filters accepted.
							minInterval = Integer.decode(minIntervalInput.getText().toString());
							maxInterval = Integer.decode(maxIntervalInput.getText().toString());
							latency = Integer.decode(latencyInput.getText().toString());
							timeout = Integer.decode(timeoutInput.getText().toString());
							minEventLength = Integer.decode(minEventLengthInput.getText().toString());
							maxEventLength = Integer.decode(maxEventLengthInput.getText().toString());
							device.updateConnectionParameters(minInterval, maxInterval, latency, timeout,
									minEventLength, maxEventLength);
						}
					}
				})
				.setNegativeButton(android.R.string.cancel, null)
				.create();

		dialog.setOnShowListener(new DialogInterface.OnShowListener() {
			@Override
			public void onShow(DialogInterface dialog) {
				// trigger input filters
				minIntervalInput.setText(minIntervalInput.getText());
				// Running every filter once the dialog is shown sets the OK button state, because
				// the button did not exist during the setText calls above.
				maxIntervalInput.setText(maxIntervalInput.getText());
				latencyInput.setText(latencyInput.getText());
				timeoutInput.setText(timeoutInput.getText());
				minEventLengthInput.setText(minEventLengthInput.getText());
				maxEventLengthInput.setText(maxEventLengthInput.getText());
			}
		});

		return dialog;
	}

	@Override
	protected Fragment getStateFragment() {
		return new State();
	}

	@Override
	protected void saveState(Fragment s) {
		State state = (State)s;
		// Only the device is saved, so any typed but unconfirmed values are not kept.
		state.device = device;
	}

	@Override
	protected void restoreState(Fragment s) {
		State state = (State)s;
		// setData re-reads interval, latency and timeout from the device and resets both event
		// lengths to 0.
		setData(state.device);
	}

	@Override
	protected boolean hasState() {
		return true;
	}


	private class ParameterInputFilter extends BleUI.IntegerValidationInputFilter {
		TextView multiValue;

		ParameterInputFilter(EditText input, int min, int max, TextView multiValue) {
			super(input, min, max, false);
			this.multiValue = multiValue;
		}

		@Override
		protected void updateUI(boolean isValid) {
			super.updateUI(isValid);
			if (isValid) {
				if (getDialog() != null) {
					// One valid field is not enough: OK turns on only if the filter of every input
					// in inputs is valid. For example, a valid timeout with latency 600 leaves OK
					// disabled.
					boolean accept = true;
					for (TextInputEditText input : inputs) {
						ParameterInputFilter filter = (ParameterInputFilter)input.getFilters()[0];
						if (!filter.valid) {
							accept = false;
							break;
						}
					}
					if (accept) {
						Button ok = ((AlertDialog)getDialog()).getButton(AlertDialog.BUTTON_POSITIVE);
						if (ok != null)
							ok.setEnabled(true);
					}
				}
			} else {
				// latencyInput passes null here because it has no value view.
				if (multiValue != null)
					multiValue.setText(R.string.blelib_not_available);
				if (getDialog() != null) {
					Button ok = ((AlertDialog)getDialog()).getButton(AlertDialog.BUTTON_POSITIVE);
					if (ok != null)
						ok.setEnabled(false);
				}
			}
		}
	}

	private class IntervalInputFilter extends ParameterInputFilter {

		public IntervalInputFilter(EditText input, int min, int max, TextView multiValue) {
			super(input, min, max, multiValue);
		}

		@Override
		protected void onValidValue(String value) {
			int intervalUnits = Integer.decode(value);
			// The raw field value is converted by Gap.getInterval before it is formatted for the
			// value view.
			multiValue.setText(BleUI.connectionIntervalText(Gap.getInterval(intervalUnits)));
		}
	}

	private class TimeoutInputFilter extends ParameterInputFilter {

		public TimeoutInputFilter(EditText input, int min, int max, TextView multiValue) {
			super(input, min, max, multiValue);
		}

		@Override
		protected void onValidValue(String value) {
			int timeoutUnits = Integer.decode(value);
			// Shows the converted timeout, from Gap.getTimeout, through a formatted string
			// resource.
			multiValue.setText(getString(R.string.blelib_param_update_timeout_value, Gap.getTimeout(timeoutUnits)));
		}
	}

	private class EventLengthInputFilter extends ParameterInputFilter {

		public EventLengthInputFilter(EditText input, int min, int max, TextView multiValue) {
			super(input, min, max, multiValue);
		}

		@Override
		protected void onValidValue(String value) {
			int timeoutUnits = Integer.decode(value);
			// For example, 0 shows not available, while any non-zero value is converted by
			// Gap.getSlotInterval and shown with the advertising-interval formatter.
			if (timeoutUnits != 0)
				multiValue.setText(BleUI.advertisingIntervalText(Gap.getSlotInterval(timeoutUnits)));
			else
				multiValue.setText(R.string.blelib_not_available);
		}
	}

	/**
	 * Connection parameter update dialog state.
	 */
	public static class State extends Fragment {
		private BleDevice device;
	}
}
