/*
 * Describes the GATT descriptor with short UUID 0x2903 and turns its single Properties field into
 * a broadcasts flag and a switch-based write editor. SPEC gives the base class its name, type,
 * UUID, description and FIELDS. unpack() reads the Properties integer from the inherited fields
 * map, and getValueText() and the getters report it. initCustomWriteUI() must run before
 * updateCustomWriteUI(), because it stores the switch as a tag on the container view that the
 * update step fetches back. Both UI paths hand new values to the caller through the
 * CustomWriteUiUpdate callback, each built by createValue() from a one-entry map.
 */
package com.alveno.blelib.gatt.descriptor;

import android.bluetooth.BluetoothGattDescriptor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Switch;

import com.alveno.blelib.BleDevice;
import com.alveno.blelib.R;
import com.alveno.blelib.gatt.GattCharacteristic;
import com.alveno.blelib.gatt.GattDescriptor;
import com.alveno.blelib.gatt.GattObjectValue;
import com.alveno.blelib.gatt.GattSpec;
import com.alveno.blelib.spec.BleSpec;

import java.util.Collections;
import java.util.List;
import java.util.UUID;

/**
 * The Server Characteristic Configuration descriptor defines how the
 * characteristic descriptor is associated with may be configured for the server.
 */
public class ServerConfigDescriptor extends GattDescriptor {

    public static final String NAME = "Server Characteristic Configuration";
    public static final String TYPE = "org.bluetooth.descriptor.gatt.server_characteristic_configuration";
    public static final UUID UUID = BleSpec.Uuid.Descriptor.SERVER_CONFIG_UUID;
    public static final int UUID_SHORT = 0x2903;
    public static final String DESCRIPTION = "The Server Characteristic Configuration descriptor defines how the characteristic descriptor is associated with may be configured for the server.";

    public static final String FIELD_PROPERTIES = "Properties";

    /**
     * Mask for bit 0 of the Properties value: a configuration of 3 gives 3 & 0x01 = 1, so
     * broadcasts is on, while 2 gives 2 & 0x01 = 0, so it is off.
     */
    public static final int BROADCASTS = 0x01;

    public static final String BROADCASTS_DISABLED = "Broadcasts disabled";
    public static final String BROADCASTS_ENABLED = "Broadcasts enabled";

    public static final GattSpec.Field[] FIELDS = {
            new GattSpec.Field(FIELD_PROPERTIES, GattSpec.Requirement.Mandatory, 6, 0, 1,
                    new GattSpec.Field.Bit(GattSpec.Field.internalName("Broadcasts"), 0, 1,
                            new GattSpec.EnumValue(0, BROADCASTS_DISABLED),
                            new GattSpec.EnumValue(1, BROADCASTS_ENABLED)))
    };

    public static final GattSpec.DescriptorSpec SPEC = new GattSpec.DescriptorSpec(NAME, TYPE, UUID, UUID_SHORT, DESCRIPTION, FIELDS, ServerConfigDescriptor.class);

    /**
     * Defines which characteristic values the server may configure.
     * -----------------------------------
     * 0x0000: Server broadcasts disabled.
     * 0x0001: Server broadcasts enabled.
     */
    private Integer configuration;
    /**
     * Broadcasts: set if the broadcasts bit of the configuration is '1'.
     */
    private boolean broadcasts;

    public ServerConfigDescriptor(BluetoothGattDescriptor descriptor) {
        super(descriptor);
    }

    public ServerConfigDescriptor(GattCharacteristic gattCharacteristic, BluetoothGattDescriptor descriptor) {
        super(gattCharacteristic, descriptor);
    }

    @Override
    protected void clear() {
        broadcasts = false;
    }

    /**
     * configuration is null when the parsed map has no Properties entry, and then broadcasts is
     * not recomputed and keeps its current value.
     */
    @Override
    public void unpack() {
        configuration = (Integer) fields.get(FIELD_PROPERTIES);
        if (configuration != null)
            broadcasts = (configuration & BROADCASTS) != 0;
    }

    /**
     * A null configuration yields N/A; otherwise the label follows the flag set in unpack(), so
     * configuration 1 gives Broadcasts enabled.
     */
    @Override
    public String getValueText() {
        return (configuration == null) ? "N/A" : broadcasts ? BROADCASTS_ENABLED : BROADCASTS_DISABLED;
    }

    @Override
    public GattSpec.DescriptorSpec getSpec() {
        return SPEC;
    }

    /**
     * Gets the configuration bit flags.
     */
    public Integer getConfiguration() {
        return configuration;
    }

    /**
     * Gets if the broadcasts bit is set.
     */
    public boolean getBroadcasts() {
        return broadcasts;
    }

    @Override
    public List<String> getCustomWriteUiFields() {
        return null;
    }

    @Override
    public boolean hasCustomWriteUI() {
        return true;
    }

    @Override
    public View initCustomWriteUI(BleDevice bleDevice, ViewGroup customView, LayoutInflater inflater, GattObjectValue.CustomWriteUiUpdate callback) {
        View writeLayout = inflater.inflate(R.layout.blelib_write_value_switch, customView, false);
        Switch sw = writeLayout.findViewById(R.id.switchView);
        // Keeps the switch on the container view so updateCustomWriteUI() can retrieve it later;
        // without this tag the update step has no switch to set.
        customView.setTag(R.id.blelibCustomWriteView, sw);
        // Each toggle relabels the switch and sends a fresh value holding Properties 1 when
        // checked or 0 when unchecked.
        sw.setOnCheckedChangeListener((view, isChecked) -> {
            view.setText(isChecked ? BROADCASTS_ENABLED : BROADCASTS_DISABLED);
            callback.onCustomWriteUiUpdate(createValue(Collections.singletonMap(FIELD_PROPERTIES, isChecked ? 1 : 0)));
        });
        return writeLayout;
    }

    @Override
    public void updateCustomWriteUI(BleDevice bleDevice, ViewGroup customView, byte[] value, GattObjectValue.CustomWriteUiUpdate callback) {
        super.updateCustomWriteUI(bleDevice, customView, value, callback);
        Switch sw = (Switch) customView.getTag(R.id.blelibCustomWriteView);
        Integer bf = (Integer) parseValue(value).get(FIELD_PROPERTIES);
        // A missing Properties entry counts as unchecked; 1 checks the switch, while 2 leaves it
        // unchecked because bit 0 is clear.
        boolean isChecked = (bf != null && (bf & BROADCASTS) != 0);
        sw.setChecked(isChecked);
        sw.setText(isChecked ? BROADCASTS_ENABLED : BROADCASTS_DISABLED);
        // setChecked fires the change listener only when the checked state changes, so nothing may
        // have been sent yet; with no value, this pushes the value matching the switch so the
        // caller still receives one.
        if (value == null)
            callback.onCustomWriteUiUpdate(createValue(Collections.singletonMap(FIELD_PROPERTIES, isChecked ? 1 : 0)));
    }

    @Override
    public boolean isWritable() {
        return true;
    }
}
