/*
 * Lets the user type an MTU for a BleDevice and, on OK, calls requestMtu with it if the device is
 * still connected. setData must run before the dialog is built, because it stores the device and
 * seeds the mtu field from it. MtuInputFilter then rewrites that same field on every edit that
 * parses as an integer, and switches the text colour and the OK button for the 23 to 517 range.
 * saveState and restoreState copy the device and the typed mtu through a State fragment, so both
 * survive when the dialog is recreated.
 */
package com.alveno.blelib.ui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.Spanned;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.alveno.blelib.BleDevice;
import com.alveno.blelib.R;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

/**
 * UI dialog for the Maximum Transmission Unit (MTU) request setup of a {@link BleDevice}.
 */
public class BleMtuRequestDialog extends BleUI.DialogFragmentState {

	/**
	 * Tag string of this dialog fragment.
	 */
	public static final String TAG = "BleMtuRequestDialog";

	private BleDevice device;
	private TextInputEditText mtuInput;
	private TextInputLayout mtuLayout;
	/**
	 * Original text colours, restored by updateUI once the value is back in range.
	 */
	private ColorStateList colors;
	private int errorColor;
	/**
	 * Last value that parsed as an integer, even an out-of-range one; onClick sends this field,
	 * not the raw text.
	 */
	private int mtu;

	/**
	 * Set the data for the MTU request dialog.
	 *
	 * @param device the {@link BleDevice} that is the MTU request target.
	 */
	public void setData(BleDevice device) {
		this.device = device;
		mtu = device.getMtu();
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstance) {
		View dialogView = getLayoutInflater().inflate(R.layout.blelib_mtu_request_dialog, null);
		mtuLayout = dialogView.findViewById(R.id.mtuInputLayout);
		mtuInput = dialogView.findViewById(R.id.mtuInput);

		// The two numbers shown in the hint are the same bounds the filter checks.
		mtuLayout.setHint(getString(R.string.blelib_mtu_request_hint,
				23, 517));
		colors = mtuInput.getTextColors();
		errorColor = BleUI.getColorResource(mtuInput.getResources(), R.color.blelib_invalid_input);

		mtuInput.setFilters(new InputFilter[] { new MtuInputFilter() });
		mtuInput.setText(Integer.toString(mtu));

		AlertDialog dialog = new AlertDialog.Builder(getActivity())
				.setTitle(R.string.blelib_mtu_request_title)
				.setView(dialogView)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (device.isConnected())
							device.requestMtu(mtu);
					}
				})
				.setNegativeButton(android.R.string.cancel, null)
				.create();

		dialog.setOnShowListener(new DialogInterface.OnShowListener() {
			@Override
			public void onShow(DialogInterface dialog) {
				// The OK button only exists once the dialog is shown, so the filter is run again
				// here to enable or disable it for the starting text.
				mtuInput.setText(mtuInput.getText()); // trigger input filter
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
		state.device = device;
		state.mtu = mtu;
	}

	@Override
	protected void restoreState(Fragment s) {
		State state = (State)s;
		device = state.device;
		mtu = state.mtu;
	}

	@Override
	protected boolean hasState() {
		return true;
	}


	private class MtuInputFilter extends BleUI.InputFilterBase {

		/**
		 * getDialog() or its button can still be null during the first setText in onCreateDialog,
		 * so only the colour changes then.
		 */
		void updateUI(boolean isValid) {
			if (isValid) {
				mtuInput.setTextColor(colors);
				if (getDialog() != null) {
					Button ok = ((AlertDialog)getDialog()).getButton(AlertDialog.BUTTON_POSITIVE);
					if (ok != null)
						ok.setEnabled(true);
				}
			} else {
				mtuInput.setTextColor(errorColor);
				if (getDialog() != null) {
					Button ok = ((AlertDialog)getDialog()).getButton(AlertDialog.BUTTON_POSITIVE);
					if (ok != null)
						ok.setEnabled(false);
				}
			}
		}

		@Override
		public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
			// Result is the text as it would read after this edit, and it is parsed as a whole.
			String value = getText(source, start, end, dest, dstart, dend);

			try {
				mtu = Integer.parseInt(value);
				// For example, typing "1" gives mtu 1, which turns red and disables OK; typing "0"
				// after it gives 10, still invalid; "100" is accepted and enables OK.
				updateUI((mtu >= 23) && (mtu <= 517));
				return null;
			} catch (NumberFormatException ignored) { }

			if (value.isEmpty())
				updateUI(false);

			// Returning null keeps the edit. Returning the replaced slice of dest cancels it, so a
			// non-digit typed into "50" leaves "50". An empty field is allowed but marked invalid,
			// and mtu keeps its last parsed value.
			return value.isEmpty() ? null : dest.subSequence(dstart, dend);
		}
	}

	/**
	 * MTU request dialog state.
	 */
	public static class State extends Fragment {
		private BleDevice device;
		private int mtu;
	}
}
