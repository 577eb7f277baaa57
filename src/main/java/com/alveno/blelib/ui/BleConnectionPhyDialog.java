package com.alveno.blelib.ui;

import android.app.Dialog;
import android.bluetooth.BluetoothDevice;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.alveno.blelib.BleDevice;
import com.alveno.blelib.BleManager;
import com.alveno.blelib.R;

/**
 * UI dialog for modifying the connection PHY request parameters of a {@link BleDevice}.
 */
public class BleConnectionPhyDialog extends BleUI.DialogFragmentState {

	/**
	 * Tag string of this dialog fragment.
	 */
	public static final String TAG = "BleConnectionPhyDialog";

	/**
	 * Holds either a BleDevice or a BluetoothDevice, so it is typed as Object and passed back to
	 * the callback unchanged.
	 */
	private BleManager manager;
	private Object device;
	private CheckBox phy1m, phy2m, phyCoded;

	/**
	 * Set the data for the connection PHY dialog.
	 *
	 * @param manager the BLE manager.
	 * @param device the {@link BleDevice} or {@link android.bluetooth.BluetoothDevice}.
	 */
	public void setData(BleManager manager, Object device) {
		this.manager = manager;
		this.device = device;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		View dialogView = getLayoutInflater().inflate(R.layout.blelib_connection_phy_dialog, null);
		phy1m = dialogView.findViewById(R.id.phy1m);
		phy2m = dialogView.findViewById(R.id.phy2m);
		phyCoded = dialogView.findViewById(R.id.phyCoded);

		// Unchecking before disabling means an unsupported 2M PHY can never end up in the mask
		// built on OK.
		if (!manager.isPhy2MSupported()) {
			phy2m.setChecked(false);
			phy2m.setEnabled(false);
		}
		if (!manager.isCodedPhySupported())
			phyCoded.setEnabled(false);

		// Fails for null and for a BluetoothDevice, so in those cases the checkboxes keep their
		// layout defaults.
		if (device instanceof BleDevice) { // Check device != null
			int phy = ((BleDevice)device).getConnectionPhy();
			// PHY bit mask: 1 = LE 1M, 2 = LE 2M, 4 = LE Coded
			phy1m.setChecked((phy & BluetoothDevice.PHY_LE_1M_MASK) != 0);
			// Only supported PHYs take the device's bits, so disabled boxes are not checked from
			// the mask.
			if (manager.isPhy2MSupported())
				phy2m.setChecked((phy & BluetoothDevice.PHY_LE_2M_MASK) != 0);
			if (manager.isCodedPhySupported())
				phyCoded.setChecked((phy & BluetoothDevice.PHY_LE_CODED_MASK) != 0);
		}

		return new AlertDialog.Builder(getActivity())
				.setTitle(R.string.blelib_initial_preferred_phy_title)
				.setView(dialogView)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Rebuilds the mask from the boxes, e.g. 1M and Coded checked gives 1 | 4
						// = 5.
						int phy = 0;
						if (phy1m.isChecked())
							phy |= BluetoothDevice.PHY_LE_1M_MASK;
						if (phy2m.isChecked())
							phy |= BluetoothDevice.PHY_LE_2M_MASK;
						if (phyCoded.isChecked())
							phy |= BluetoothDevice.PHY_LE_CODED_MASK;

						// The target fragment takes precedence over the activity; if neither
						// implements Callback, the result is dropped.
						if (getTargetFragment() instanceof BleConnectionPhyDialog.Callback) {
							((BleConnectionPhyDialog.Callback)getTargetFragment()).onConnectionPhyDialogOK(device, phy);
						} else if (getActivity() instanceof BleConnectionPhyDialog.Callback) {
							((BleConnectionPhyDialog.Callback)getActivity()).onConnectionPhyDialogOK(device, phy);
						}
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
	protected void saveState(Fragment s) {
		State state = (State)s;
		// Copies the references into the State fragment so that restoreState can give them back
		// after the dialog is recreated.
		state.manager = manager;
		state.device = device;
	}

	@Override
	protected void restoreState(Fragment s) {
		State state = (State)s;
		manager = state.manager;
		device = state.device;
	}

	@Override
	protected boolean hasState() {
		return true;
	}


	/**
	 * Connection PHY dialog state.
	 */
	public static class State extends Fragment {
		private BleManager manager;
		private Object device;
	}

	/**
	 * Callback fragment/activity interface for the {@link BleConnectionPhyDialog}.
	 *
	 * @see BleConnectionPhyDialog.State
	 */
	public interface Callback {

		/**
		 * Called automatically when the connection PHY dialog is closed and the new value is confirmed (OK).
		 *
		 * @param device the {@link BleDevice} or {@link android.bluetooth.BluetoothDevice}.
		 * @param phy the new phy value.
		 */
		void onConnectionPhyDialogOK(Object device, int phy);
	}
}
