/*
 * Lets the user pick the preferred transmit and receive PHYs and the Coded PHY option for a
 * connected BleDevice, then applies them. setData must supply the device before onCreateDialog
 * runs, because onCreateDialog reads the device's stored preferences to tick the checkboxes and
 * select the spinner entry. On OK, the ticked boxes are folded back into tx and rx bitmasks that
 * are both stored on the device and requested from it. The device reference is carried across
 * recreation through the nested State fragment.
 */
package com.alveno.blelib.ui;

import android.app.Dialog;
import android.bluetooth.BluetoothDevice;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.Spinner;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.alveno.blelib.BleDevice;
import com.alveno.blelib.R;

/**
 * BLE preferred PHY dialog fragment.
 */
public class BlePreferredPhyDialog extends BleUI.DialogFragmentState {

    /**
     * Dialog tag.
     */
    public final static String TAG = "BlePreferredPhyDialog";

    /**
     * Set by setData or restoreState; onCreateDialog dereferences it without a null check.
     */
    private BleDevice device;
    private CheckBox txPhy1m, txPhy2m, txPhyCoded, rxPhy1m, rxPhy2m, rxPhyCoded;
    private Spinner phyOptions;

    /**
     * Parallel arrays from resources: index i of the spinner shows phyOptionNames[i] and maps to
     * phyOptionValues[i], so both arrays must have the same length and order.
     */
    private String[] phyOptionNames;
    private int[] phyOptionValues;

    /**
     * Dialog data.
     * @param device The Bluetooth device.
     */
    public void setData(BleDevice device) {
        this.device = device;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View view = getLayoutInflater().inflate(R.layout.blelib_preferred_phy_dialog, null);
        txPhy1m = view.findViewById(R.id.txPhy1m);
        txPhy2m = view.findViewById(R.id.txPhy2m);
        txPhyCoded = view.findViewById(R.id.txPhyCoded);
        rxPhy1m = view.findViewById(R.id.rxPhy1m);
        rxPhy2m = view.findViewById(R.id.rxPhy2m);
        rxPhyCoded = view.findViewById(R.id.rxPhyCoded);
        phyOptions = view.findViewById(R.id.phyOptions);

        // These are the values stored on the device, not the PHYs currently in use on the link.
        int preferredTxPhy = device.getPreferredTxPhy();
        int preferredRxPhy = device.getPreferredRxPhy();
        int preferredPhyOptions = device.getPreferredPhyOptions();

        phyOptionNames = getResources().getStringArray(R.array.blelib_phy_coded_option_names);
        phyOptionValues = getResources().getIntArray(R.array.blelib_phy_coded_option_values);
        ArrayAdapter<String> adapter = new ArrayAdapter<>(getContext(),
                android.R.layout.simple_spinner_item, phyOptionNames);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        phyOptions.setAdapter(adapter);

        // PHY bitmask: 1 = 1M, 2 = 2M, 4 = Coded
        txPhy1m.setChecked((preferredTxPhy & BluetoothDevice.PHY_LE_1M_MASK) != 0);
        rxPhy1m.setChecked((preferredRxPhy & BluetoothDevice.PHY_LE_1M_MASK) != 0);
        // When the manager reports no 2M support, the boxes are only disabled and keep whatever
        // checked state the layout gives them.
        if (device.getManager().isPhy2MSupported()) {
            txPhy2m.setChecked((preferredTxPhy & BluetoothDevice.PHY_LE_2M_MASK) != 0);
            rxPhy2m.setChecked((preferredRxPhy & BluetoothDevice.PHY_LE_2M_MASK) != 0);
        } else {
            txPhy2m.setEnabled(false);
            rxPhy2m.setEnabled(false);
        }
        if (device.getManager().isCodedPhySupported()) {
            txPhyCoded.setChecked((preferredTxPhy & BluetoothDevice.PHY_LE_CODED_MASK) != 0);
            rxPhyCoded.setChecked((preferredRxPhy & BluetoothDevice.PHY_LE_CODED_MASK) != 0);
            // Selects the spinner row whose value equals the stored option; if none matches, the
            // spinner keeps its default selection.
            for (int i = 0; i < phyOptionValues.length; i++)
                if (phyOptionValues[i] == preferredPhyOptions) {
                    phyOptions.setSelection(i);
                    break;
                }
        } else {
            txPhyCoded.setEnabled(false);
            rxPhyCoded.setEnabled(false);
            // The option spinner only matters for the Coded PHY, so it is hidden entirely when
            // Coded is unsupported.
            phyOptions.setVisibility(View.GONE);
        }

        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.blelib_preferred_phy_title)
                .setView(view)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // If the link dropped while the dialog was open, nothing is stored or
                        // requested, not even the new preferences.
                        if (device.isConnected()) {
                            int txPhy = 0, rxPhy = 0;
                            if (txPhy1m.isChecked()) txPhy |= BluetoothDevice.PHY_LE_1M_MASK;
                            if (txPhy2m.isChecked()) txPhy |= BluetoothDevice.PHY_LE_2M_MASK;
                            if (txPhyCoded.isChecked()) txPhy |= BluetoothDevice.PHY_LE_CODED_MASK;
                            if (rxPhy1m.isChecked()) rxPhy |= BluetoothDevice.PHY_LE_1M_MASK;
                            if (rxPhy2m.isChecked()) rxPhy |= BluetoothDevice.PHY_LE_2M_MASK;
                            if (rxPhyCoded.isChecked()) rxPhy |= BluetoothDevice.PHY_LE_CODED_MASK;
                            int phyOptions = 0;
                            // Guards against Spinner.INVALID_POSITION (-1) before indexing
                            // phyOptionValues; with no selection the option stays 0.
                            if (BlePreferredPhyDialog.this.phyOptions.getSelectedItemPosition() != -1)
                                phyOptions = phyOptionValues[BlePreferredPhyDialog.this.phyOptions
                                        .getSelectedItemPosition()];
                            // The preferences are saved on the device first, and then
                            // setPreferredPhy sends the same three values as a request.
                            device.setPreferredTxPhy(txPhy);
                            device.setPreferredRxPhy(rxPhy);
                            device.setPreferredPhyOptions(phyOptions);
                            device.setPreferredPhy(txPhy, rxPhy, phyOptions);
                        }
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }

    @Override
    protected Fragment getStateFragment() {
        // Supplies the fragment that saveState and restoreState cast to State, so the types must
        // match.
        return new State();
    }

    @Override
    protected void saveState(Fragment fragment) {
        ((State) fragment).device = device;
    }

    @Override
    protected void restoreState(Fragment fragment) {
        device = ((State) fragment).device;
    }

    @Override
    protected boolean hasState() {
        return true;
    }

    /**
     * State fragment responsible for preserving the dialog state.
     */
    public static class State extends Fragment {
        /**
         * Holds the device across dialog recreation, since the BleDevice object is not written
         * into the saved Bundle.
         */
        private BleDevice device;
    }
}
