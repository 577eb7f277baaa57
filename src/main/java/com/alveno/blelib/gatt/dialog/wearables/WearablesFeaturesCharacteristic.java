/*
 * Declares a characteristic spec from a name and a BleSpec UUID, with no type, description or
 * fields. The spec is built once as SPEC, and getSpec returns it for each wrapped Android
 * characteristic, whichever constructor created the instance.
 */
package com.alveno.blelib.gatt.dialog.wearables;

import android.bluetooth.BluetoothGattCharacteristic;

import com.alveno.blelib.gatt.GattCharacteristic;
import com.alveno.blelib.gatt.GattService;
import com.alveno.blelib.gatt.GattSpec;
import com.alveno.blelib.spec.BleSpec;

import java.util.UUID;

public class WearablesFeaturesCharacteristic extends GattCharacteristic {

    public static final String NAME = "Wearables Features";
    public static final UUID UUID = BleSpec.Uuid.Dialog.WEARABLES_HCS_FEATURES_UUID;
    public static final String TYPE = null;
    public static final String DESCRIPTION = null;
    /**
     * No entries, so the spec lists zero fields for this value.
     */
    public static final GattSpec.Field[] FIELDS = new GattSpec.Field[] {
    };

    public static final GattSpec.CharacteristicSpec SPEC = new GattSpec.CharacteristicSpec(NAME, TYPE, UUID, DESCRIPTION, FIELDS, WearablesFeaturesCharacteristic.class);

    public WearablesFeaturesCharacteristic(BluetoothGattCharacteristic characteristic) {
        super(characteristic);
    }

    public WearablesFeaturesCharacteristic(GattService service, BluetoothGattCharacteristic characteristic) {
        super(service, characteristic);
    }

    @Override
    public GattSpec.CharacteristicSpec getSpec() {
        return SPEC;
    }
}
