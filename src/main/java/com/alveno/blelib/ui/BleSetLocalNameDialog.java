/*
 * Sets or clears a locally stored name for a BluetoothDevice through a BleManager and reports the
 * resulting DeviceLocalName to a Callback. setData must supply both the manager and the device
 * before onCreateDialog, which prefills the input with the stored local name or, if there is none,
 * the device's own name. On OK the typed text goes to manager.setLocalName, and its return value
 * is passed to the target fragment if it implements Callback, otherwise to the activity. Both
 * references survive recreation in the State fragment.
 */
package com.alveno.blelib.ui;

import android.app.Dialog;
import android.bluetooth.BluetoothDevice;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.alveno.blelib.BleManager;
import com.alveno.blelib.R;
import com.alveno.blelib.misc.DeviceLocalName;
import com.google.android.material.textfield.TextInputEditText;

/**
 * BLE Set local name dialog fragment.
 */
public class BleSetLocalNameDialog extends BleUI.DialogFragmentState {

    /**
     * Dialog tag.
     */
    public final static String TAG = "BleSetLocalNameDialog";

    /**
     * BleSetLocalNameDialog callback listener definition.
     */
    public interface Callback {

        /**
         * Called when "OK" button is selected.
         * @param name The set local name.
         */
        void onSetLocalNameDialogOK(DeviceLocalName name);
    }

    private BleManager manager;
    private BluetoothDevice device;
    private TextInputEditText nameInput;

    /**
     * Dialog data.
     * @param manager The manager to access the devices local name.
     * @param device The Bluetooth device.
     */
    public void setData(BleManager manager, BluetoothDevice device) {
        this.manager = manager;
        this.device = device;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View view = getLayoutInflater().inflate(R.layout.blelib_device_name_dialog, null);

        nameInput = view.findViewById(R.id.nameInput);
        DeviceLocalName localName = manager.getLocalName(device);
        // A null result from getLocalName means no local name is stored, so the device's
        // advertised name is shown as a starting point.
        nameInput.setText(localName != null ? localName.getLocalName() : device.getName());
        // The hint shows only when the field is empty, which is how a user learns that an empty
        // entry clears the name.
        nameInput.setHint(R.string.blelib_clear_local_name_hint);

        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.blelib_set_local_name_title)
                .setView(view)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The name is stored before any callback runs, so it is saved even when
                        // neither the target fragment nor the activity implements Callback.
                        DeviceLocalName localName = manager.setLocalName(device,
                                nameInput.getText().toString());
                        if (getTargetFragment() instanceof Callback)
                            ((Callback) getTargetFragment()).onSetLocalNameDialogOK(localName);
                        else if (getActivity() instanceof Callback)
                            ((Callback) getActivity()).onSetLocalNameDialogOK(localName);
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }

    @Override
    protected Fragment getStateFragment() {
        return new State();
    }

    @Override
    protected void saveState(Fragment fragment) {
        State state = (State) fragment;
        state.manager = manager;
        // Both objects must be restored together; onCreateDialog uses each of them.
        state.device = device;
    }

    @Override
    protected void restoreState(Fragment fragment) {
        State state = (State) fragment;
        manager = state.manager;
        device = state.device;
    }

    @Override
    protected boolean hasState() {
        return true;
    }

    /**
     * State fragment responsible for preserving the dialog state.
     */
    public static class State extends Fragment {
        private BleManager manager;
        private BluetoothDevice device;
    }
}
