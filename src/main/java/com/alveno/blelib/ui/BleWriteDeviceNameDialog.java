/*
 * Writes a new GAP device name to a connected BleDevice. setData must supply the device before
 * onCreateDialog, which prefills the input with the device's GAP name or, if that is null, its
 * name. OK writes only while the device is connected and shows a toast if writeDeviceName returns
 * false. The device reference is preserved across recreation in the State fragment.
 */
package com.alveno.blelib.ui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.alveno.blelib.BleDevice;
import com.alveno.blelib.R;
import com.google.android.material.textfield.TextInputEditText;

/**
 * BLE Write device name dialog fragment.
 */
public class BleWriteDeviceNameDialog extends BleUI.DialogFragmentState {

    /**
     * Dialog tag.
     */
    public final static String TAG = "BleWriteDeviceNameDialog";

    private BleDevice device;
    private TextInputEditText nameInput;

    /**
     * Dialog data.
     * @param device The Bluetooth device.
     */
    public void setData(BleDevice device) {
        this.device = device;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View view = getLayoutInflater().inflate(R.layout.blelib_device_name_dialog, null);

        nameInput = view.findViewById(R.id.nameInput);
        // getGapName is null until a GAP name is known, so the device's name is the fallback.
        nameInput.setText(device.getGapName() != null ? device.getGapName() : device.getName());

        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.blelib_write_device_name_title)
                .setView(view)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Short-circuit: if the device is disconnected no write is attempted and
                        // no toast is shown, so the click is silently ignored.
                        if (device.isConnected() && !device.writeDeviceName(nameInput.getText().toString()))
                            Toast.makeText(getActivity(), R.string.blelib_operation_failed, Toast.LENGTH_SHORT).show();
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
        state.device = device;
    }

    @Override
    protected void restoreState(Fragment fragment) {
        State state = (State) fragment;
        // Restores the device that saveState stored; onCreateDialog needs it again after
        // recreation.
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
        private BleDevice device;
    }
}
