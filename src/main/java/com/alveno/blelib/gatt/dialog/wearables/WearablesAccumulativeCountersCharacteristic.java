/*
 * Describes one GATT characteristic as a fixed spec: a display name, a UUID taken from the BleSpec
 * constants and an empty field list. These are bundled once into SPEC, and getSpec hands that
 * object back for every wrapped Android characteristic.
 */
package com.alveno.blelib.gatt.dialog.wearables;

import android.bluetooth.BluetoothGattCharacteristic;

import com.alveno.blelib.gatt.GattCharacteristic;
import com.alveno.blelib.gatt.GattService;
import com.alveno.blelib.gatt.GattSpec;
import com.alveno.blelib.spec.BleSpec;

import java.util.UUID;

public class WearablesAccumulativeCountersCharacteristic extends GattCharacteristic {

    public static final String NAME = "Accumulative Counters";
    public static final UUID UUID = BleSpec.Uuid.Dialog.WEARABLES_HCS_ACCUMULATIVE_COUNTERS_UUID;
    public static final String TYPE = null;
    public static final String DESCRIPTION = null;
    public static final GattSpec.Field[] FIELDS = new GattSpec.Field[] {
    };

    /**
     * Static fields initialize in source order, so SPEC must stay below UUID and FIELDS or it
     * would capture null for them.
     */
    public static final GattSpec.CharacteristicSpec SPEC = new GattSpec.CharacteristicSpec(NAME, TYPE, UUID, DESCRIPTION, FIELDS, WearablesAccumulativeCountersCharacteristic.class);

    public WearablesAccumulativeCountersCharacteristic(BluetoothGattCharacteristic characteristic) {
        super(characteristic);
    }

    public WearablesAccumulativeCountersCharacteristic(GattService service, BluetoothGattCharacteristic characteristic) {
        super(service, characteristic);
    }

    @Override
    public GattSpec.CharacteristicSpec getSpec() {
        return SPEC;
    }
}
