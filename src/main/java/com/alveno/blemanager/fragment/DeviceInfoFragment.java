/*
 * Shows one BLE device's name, address, Device Information characteristics, MTU, PHY and
 * connection parameters. It also offers buttons that start reads or open library dialogs to change
 * these values. onViewCreated binds every view field before onActivityCreated resolves the device
 * from the "device" argument and the manager held by MainActivity, so that order is required.
 * Results come back as EventBus events on the main thread. Each handler drops events for other
 * devices, then redraws through updateState, updateDeviceInfo or setPhyText, and the subscription
 * lasts from onCreate to onDestroy.
 */
package com.alveno.blemanager.fragment;

import android.bluetooth.BluetoothDevice;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.alveno.blelib.BleDevice;
import com.alveno.blelib.BleEvent;
import com.alveno.blelib.BleManager;
import com.alveno.blelib.misc.BleInfo;
import com.alveno.blelib.misc.DeviceInfo;
import com.alveno.blelib.misc.HiddenApi;
import com.alveno.blelib.spec.BleSpec;
import com.alveno.blelib.ui.BleMtuRequestDialog;
import com.alveno.blelib.ui.BleParameterUpdateDialog;
import com.alveno.blelib.ui.BlePreferredPhyDialog;
import com.alveno.blelib.ui.BleUI;
import com.alveno.blelib.ui.BleWriteDeviceNameDialog;
import com.alveno.blemanager.R;
import com.alveno.blemanager.activity.MainActivity;
import com.mikepenz.iconics.view.IconicsImageButton;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Buttons only start operations; the displayed values change when the matching BleEvent arrives,
 * not when a button is pressed.
 */
public class DeviceInfoFragment extends Fragment {

    public static final String TAG = DeviceInfoFragment.class.getSimpleName();

    /**
     * Taken from MainActivity rather than created here; updateState also asks it whether PHY
     * selection is supported.
     */
    private BleManager manager;
    /**
     * Compared by reference against each event's device, so only events carrying this exact
     * instance update the screen.
     */
    private BleDevice device;

    private MainActivity activity;

    private TextView name;
    private IconicsImageButton readName;
    private IconicsImageButton writeName;
    private TextView address;
    private View deviceInfoContainer;
    private IconicsImageButton readDeviceInfo;
    private View manufacturerContainer;
    private TextView manufacturer;
    private View modelNumberContainer;
    private TextView modelNumber;
    private View serialNumberContainer;
    private TextView serialNumber;
    private View firmwareContainer;
    private TextView firmware;
    private View hardwareContainer;
    private TextView hardware;
    private View softwareContainer;
    private TextView software;
    private View systemIdContainer;
    private TextView systemId;
    private View pnpIdContainer;
    private TextView pnpId;
    private TextView mtu;
    private IconicsImageButton requestMtu;
    private TextView txPhy;
    private TextView rxPhy;
    private IconicsImageButton readPhy;
    private IconicsImageButton setPhy;
    private View parametersContainer;
    /**
     * Bound to the view with id interval and shows the connection interval text.
     */
    private TextView internal;
    private TextView latency;
    private TextView timeout;
    private IconicsImageButton updateParameters;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The check avoids registering twice, which EventBus rejects with an exception, and pairs
        // with the check in onDestroy.
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        if (EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_device_info, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        name = view.findViewById(R.id.deviceName);
        readName = view.findViewById(R.id.readDeviceName);
        writeName = view.findViewById(R.id.writeDeviceName);
        address = view.findViewById(R.id.deviceAddress);
        deviceInfoContainer = view.findViewById(R.id.deviceInfoContainer);
        readDeviceInfo = view.findViewById(R.id.readDeviceInfo);
        manufacturerContainer = view.findViewById(R.id.manufacturerContainer);
        manufacturer = view.findViewById(R.id.manufacturer);
        modelNumberContainer = view.findViewById(R.id.modelNumberContainer);
        modelNumber = view.findViewById(R.id.modelNumber);
        serialNumberContainer = view.findViewById(R.id.serialNumberContainer);
        serialNumber = view.findViewById(R.id.serialNumber);
        firmwareContainer = view.findViewById(R.id.firmwareContainer);
        firmware = view.findViewById(R.id.firmware);
        hardwareContainer = view.findViewById(R.id.hardwareContainer);
        hardware = view.findViewById(R.id.hardware);
        softwareContainer = view.findViewById(R.id.softwareContainer);
        software = view.findViewById(R.id.software);
        systemIdContainer = view.findViewById(R.id.systemIdContainer);
        systemId = view.findViewById(R.id.systemId);
        pnpIdContainer = view.findViewById(R.id.pnpIdContainer);
        pnpId = view.findViewById(R.id.pnpId);
        mtu = view.findViewById(R.id.mtu);
        requestMtu = view.findViewById(R.id.requestMtu);
        txPhy = view.findViewById(R.id.txPhy);
        rxPhy = view.findViewById(R.id.rxPhy);
        readPhy = view.findViewById(R.id.readPhy);
        setPhy = view.findViewById(R.id.setPhy);
        parametersContainer = view.findViewById(R.id.parametersContainer);
        internal = view.findViewById(R.id.interval);
        latency = view.findViewById(R.id.latency);
        timeout = view.findViewById(R.id.timeout);
        updateParameters = view.findViewById(R.id.updateParameters);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Throws ClassCastException if the fragment is hosted by any activity other than
        // MainActivity.
        activity = (MainActivity) getActivity();
        manager = activity.getManager();
        // The fragment must be created with a "device" Parcelable argument holding a
        // BluetoothDevice; the manager maps it to its own BleDevice object, which the event
        // handlers later compare against.
        device = manager.getDevice((BluetoothDevice) getArguments().getParcelable("device"));

        // A null GAP name leaves the layout's default text in place.
        if (device.getGapName() != null)
            name.setText(device.getGapName());
        readName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                device.readDeviceName();
            }
        });

        writeName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog gets the device after it is shown; the MTU, PHY and parameter dialogs
                // follow the same show-then-setData pattern.
                BleWriteDeviceNameDialog dialog = BleUI.showDialog(DeviceInfoFragment.this, BleWriteDeviceNameDialog.class);
                dialog.setData(device);
            }
        });

        address.setText(device.getAddress());
        readDeviceInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                device.readDeviceInfo();
            }
        });

        requestMtu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BleMtuRequestDialog dialog = BleUI.showDialog(DeviceInfoFragment.this, BleMtuRequestDialog.class);
                dialog.setData(device);
            }
        });
        readPhy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                device.readPhy();
            }
        });
        setPhy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BlePreferredPhyDialog dialog = BleUI.showDialog(DeviceInfoFragment.this, BlePreferredPhyDialog.class);
                dialog.setData(device);
            }
        });

        // Stored values are shown only where the getter does not return Integer.MIN_VALUE, which
        // the code treats as no value reported yet. Without callback support the whole parameters
        // section is hidden, although updateState still sets the update button's visibility.
        if (BleInfo.API_CONNECTION_PARAMETERS_CALLBACK) {
            if (device.getInterval() != Integer.MIN_VALUE)
                internal.setText(BleUI.connectionIntervalText(device.getIntervalValue()));
            if (device.getLatency() != Integer.MIN_VALUE)
                latency.setText(getResources().getQuantityString(R.plurals.dev_info_latency_value, device.getLatency(), device.getLatency()));
            if (device.getTimeout() != Integer.MIN_VALUE)
                timeout.setText(getString(R.string.dev_info_timeout_value, device.getTimeoutValue()));
            updateParameters.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    BleParameterUpdateDialog dialog = BleUI.showDialog(DeviceInfoFragment.this, BleParameterUpdateDialog.class);
                    dialog.setData(device);
                }
            });
        } else {
            parametersContainer.setVisibility(View.GONE);
        }

        // updateState runs first so the per-characteristic rows are shown or hidden before
        // updateDeviceInfo fills in whichever values exist.
        updateState();
        if (device.hasDeviceInfo(null))
            updateDeviceInfo();
    }

    @Override
    public void onPause() {
        // Removes focus from whichever view inside the fragment holds it before the pause
        // continues.
        getView().clearFocus();
        super.onPause();
    }

    /**
     * MAIN_ORDERED delivers on the main thread, queued rather than run inside the posting call, so
     * touching views here is allowed.
     */
    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    public void onDeviceState(BleEvent.DeviceState event) {
        if (device != event.device)
            return;
        updateState();
    }

    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    public void onDeviceName(BleEvent.DeviceName event) {
        if (device != event.device)
            return;
        name.setText(event.name);
    }

    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    public void onDeviceInfo(BleEvent.DeviceInfo event) {
        if (device != event.device)
            return;
        updateDeviceInfo();
    }

    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    public void onMtu(BleEvent.Mtu event) {
        if (device != event.device)
            return;
        // Set whether or not BleInfo.API_MTU is true, unlike the initial value in updateState,
        // which is only written when that flag is set.
        mtu.setText(Integer.toString(event.mtu));
    }

    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    public void onPhy(BleEvent.Phy event) {
        if (device != event.device)
            return;
        setPhyText(txPhy, event.txPhy);
        setPhyText(rxPhy, event.rxPhy);
    }

    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    public void onParameterUpdate(BleEvent.ParameterUpdate event) {
        if (device != event.device)
            return;
        // Event values are raw and are converted with the BleSpec.Gap helpers, whereas
        // onActivityCreated reads already converted values from getIntervalValue and
        // getTimeoutValue.
        internal.setText(BleUI.connectionIntervalText(BleSpec.Gap.getInterval(event.interval)));
        latency.setText(getResources().getQuantityString(R.plurals.dev_info_latency_value, event.latency, event.latency));
        timeout.setText(getString(R.string.dev_info_timeout_value, BleSpec.Gap.getTimeout(event.timeout)));
    }

    /**
     * Redraws button visibility and enabled state from the device's connection state; runs once at
     * start and again on every DeviceState event for this device.
     */
    private void updateState() {

        // Name button visibility is recomputed only while the device is ready, so when it is not
        // ready the last visibility is kept and the buttons are just disabled.
        if (device.isReady()) {
            readName.setVisibility(device.hasDeviceName() ? View.VISIBLE : View.GONE);
            writeName.setVisibility(device.hasDeviceName() && device.isDeviceNameWritable() ? View.VISIBLE : View.GONE);
        }
        // Name reads, name writes and the info read need isReady, while the MTU, PHY and parameter
        // actions below need only isConnected.
        readName.setEnabled(device.isReady());
        writeName.setEnabled(device.isReady());

        // hasDeviceInfo(null) gates the whole section; each row is then shown only if its own
        // characteristic UUID is present.
        if (device.isReady())
            deviceInfoContainer.setVisibility(device.hasDeviceInfo(null) ? View.VISIBLE : View.GONE);
        if (device.hasDeviceInfo(null)) {
            manufacturerContainer.setVisibility(device.hasDeviceInfo(BleSpec.Uuid.Characteristic.MANUFACTURER_NAME_STRING_UUID) ? View.VISIBLE : View.GONE);
            modelNumberContainer.setVisibility(device.hasDeviceInfo(BleSpec.Uuid.Characteristic.MODEL_NUMBER_STRING_UUID) ? View.VISIBLE : View.GONE);
            serialNumberContainer.setVisibility(device.hasDeviceInfo(BleSpec.Uuid.Characteristic.SERIAL_NUMBER_STRING_UUID) ? View.VISIBLE : View.GONE);
            firmwareContainer.setVisibility(device.hasDeviceInfo(BleSpec.Uuid.Characteristic.FIRMWARE_REVISION_STRING_UUID) ? View.VISIBLE : View.GONE);
            hardwareContainer.setVisibility(device.hasDeviceInfo(BleSpec.Uuid.Characteristic.HARDWARE_REVISION_STRING_UUID) ? View.VISIBLE : View.GONE);
            softwareContainer.setVisibility(device.hasDeviceInfo(BleSpec.Uuid.Characteristic.SOFTWARE_REVISION_STRING_UUID) ? View.VISIBLE : View.GONE);
            systemIdContainer.setVisibility(device.hasDeviceInfo(BleSpec.Uuid.Characteristic.SYSTEM_ID_UUID) ? View.VISIBLE : View.GONE);
            pnpIdContainer.setVisibility(device.hasDeviceInfo(BleSpec.Uuid.Characteristic.PNP_ID_UUID) ? View.VISIBLE : View.GONE);
        }
        readDeviceInfo.setEnabled(device.isReady());

        // Without MTU API support the text is left untouched and the request button is hidden.
        if (BleInfo.API_MTU)
            mtu.setText(Integer.toString(device.getMtu()));
        requestMtu.setVisibility(BleInfo.API_MTU ? View.VISIBLE : View.GONE);
        requestMtu.setEnabled(device.isConnected());

        // When no PHY has been reported and the manager says PHY selection is unsupported, 1M is
        // shown; when it is supported but still unknown, the text is left as it is.
        if (device.getTxPhy() != Integer.MIN_VALUE)
            setPhyText(txPhy, device.getTxPhy());
        else if (!manager.isPhySupported())
            txPhy.setText(R.string.dev_info_phy_1m);
        if (device.getRxPhy() != Integer.MIN_VALUE)
            setPhyText(rxPhy, device.getRxPhy());
        else if (!manager.isPhySupported())
            rxPhy.setText(R.string.dev_info_phy_1m);
        readPhy.setVisibility(manager.isPhySupported() ? View.VISIBLE : View.GONE);
        readPhy.setEnabled(device.isConnected());
        setPhy.setVisibility(manager.isPhySupported() ? View.VISIBLE : View.GONE);
        setPhy.setEnabled(device.isConnected());

        // Shown only when the hidden requestLeConnectionUpdate call is available, independent of
        // BleInfo.API_CONNECTION_PARAMETERS_CALLBACK.
        updateParameters.setVisibility(!HiddenApi.Gatt.requestLeConnectionUpdate.available() ? View.GONE : View.VISIBLE);
        updateParameters.setEnabled(device.isConnected());
    }

    /**
     * Fills only the fields the DeviceInfo reports as present; absent ones keep their previous
     * text.
     */
    private void updateDeviceInfo() {
        DeviceInfo deviceInfo = device.getDeviceInfo();
        if (deviceInfo.hasManufacturer())
            manufacturer.setText(deviceInfo.getManufacturer());
        if (deviceInfo.hasModelNumber())
            modelNumber.setText(deviceInfo.getModelNumber());
        if (deviceInfo.hasSerialNumber())
            serialNumber.setText(deviceInfo.getSerialNumber());
        if (deviceInfo.hasFirmwareRevision())
            firmware.setText(deviceInfo.getFirmwareRevision());
        if (deviceInfo.hasHardwareRevision())
            hardware.setText(deviceInfo.getHardwareRevision());
        if (deviceInfo.hasSoftwareRevision())
            software.setText(deviceInfo.getSoftwareRevision());
        // System ID and PnP ID are objects rather than strings and are shown through their
        // toString.
        if (deviceInfo.hasSystemId())
            systemId.setText(deviceInfo.getSystemId().toString());
        if (deviceInfo.hasPnpId())
            pnpId.setText(deviceInfo.getPnpId().toString());
    }

    /**
     * Maps the BluetoothDevice PHY constants to labels; any other value leaves the text unchanged.
     */
    private void setPhyText(TextView view, int phy) {
        switch (phy) {
            case BluetoothDevice.PHY_LE_1M:
                view.setText(R.string.dev_info_phy_1m);
                break;
            case BluetoothDevice.PHY_LE_2M:
                view.setText(R.string.dev_info_phy_2m);
                break;
            case BluetoothDevice.PHY_LE_CODED:
                view.setText(R.string.dev_info_phy_coded);
                break;
        }
    }
}
