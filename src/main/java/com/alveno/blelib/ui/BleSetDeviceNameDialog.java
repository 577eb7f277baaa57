/*
 * Edits the device name held by a BleManager. setData must provide the manager before
 * onCreateDialog, which prefills the input with the manager's current name. An input filter keeps
 * OK disabled while the text is empty, and OK passes the text to manager.setDeviceName, showing a
 * toast if that returns false. The manager reference is kept across recreation in the State
 * fragment.
 */
package com.alveno.blelib.ui;

import android.app.Dialog;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.Spanned;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.alveno.blelib.BleManager;
import com.alveno.blelib.R;
import com.google.android.material.textfield.TextInputEditText;

/**
 * BLE Set device name dialog fragment.
 */
public class BleSetDeviceNameDialog extends BleUI.DialogFragmentState {

    /**
     * Dialog tag.
     */
    public final static String TAG = "BleSetDeviceNameDialog";

    private BleManager manager;
    private TextInputEditText nameInput;

    /**
     * Dialog data.
     * @param manager The manager to access the device name.
     */
    public void setData(BleManager manager) {
        this.manager = manager;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View view = getLayoutInflater().inflate(R.layout.blelib_device_name_dialog, null);

        nameInput = view.findViewById(R.id.nameInput);
        nameInput.setText(manager.getDeviceName());
        // Replaces every filter on the field with one that only watches the text, so no length
        // limit from the layout stays in effect.
        nameInput.setFilters(new InputFilter[] { new NameInputFilter() });

        AlertDialog dialog = new AlertDialog.Builder(getActivity())
                .setTitle(R.string.blelib_set_device_name_title)
                .setView(view)
                .setPositiveButton(android.R.string.ok, (d, id) -> {
                    // A false return from setDeviceName is the only failure signal; the dialog
                    // closes either way.
                    if (!manager.setDeviceName(nameInput.getText().toString()))
                        Toast.makeText(getActivity(), R.string.blelib_operation_failed, Toast.LENGTH_SHORT).show();
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create();
        // Running the prefilled text through the filter after showing enables or disables OK to
        // match it.
        dialog.setOnShowListener((d) -> nameInput.setText(nameInput.getText()));
        return dialog;
    }

    @Override
    protected Fragment getStateFragment() {
        return new State();
    }

    @Override
    protected void saveState(Fragment fragment) {
        State state = (State) fragment;
        state.manager = manager;
    }

    @Override
    protected void restoreState(Fragment fragment) {
        State state = (State) fragment;
        manager = state.manager;
    }

    @Override
    protected boolean hasState() {
        return true;
    }

    private class NameInputFilter extends BleUI.InputFilterBase {

        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            // Builds the text as it would read after this edit is applied, so deleting the last
            // character disables OK.
            String text = getText(source, start, end, dest, dstart, dend);
            setOkButtonEnabled(!text.isEmpty());
            // Returning null accepts the edit unchanged; the filter only updates the button.
            return null;
        }
    }

    /**
     * State fragment responsible for preserving the dialog state.
     */
    public static class State extends Fragment {
        private BleManager manager;
    }
}
