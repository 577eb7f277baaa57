/*
 * Binds a BleSpec UUID and a name into a shared static CharacteristicSpec with no fields, type or
 * description. Either constructor wraps an Android characteristic, and getSpec exposes that spec.
 */
package com.alveno.blelib.gatt.dialog.wearables;

import android.bluetooth.BluetoothGattCharacteristic;

import com.alveno.blelib.gatt.GattCharacteristic;
import com.alveno.blelib.gatt.GattService;
import com.alveno.blelib.gatt.GattSpec;
import com.alveno.blelib.spec.BleSpec;

import java.util.UUID;

public class WearablesClassificationCharacteristic extends GattCharacteristic {

    public static final String NAME = "Classification";
    public static final UUID UUID = BleSpec.Uuid.Dialog.WEARABLES_HCS_CLASSIFICATION_UUID;
    public static final String TYPE = null;
    public static final String DESCRIPTION = null;
    public static final GattSpec.Field[] FIELDS = new GattSpec.Field[] {
    };

    /**
     * Built once when the class loads, after NAME, UUID and FIELDS above it, so every instance
     * shares this one spec object.
     */
    public static final GattSpec.CharacteristicSpec SPEC = new GattSpec.CharacteristicSpec(NAME, TYPE, UUID, DESCRIPTION, FIELDS, WearablesClassificationCharacteristic.class);

    public WearablesClassificationCharacteristic(BluetoothGattCharacteristic characteristic) {
        super(characteristic);
    }

    public WearablesClassificationCharacteristic(GattService service, BluetoothGattCharacteristic characteristic) {
        super(service, characteristic);
    }

    @Override
    public GattSpec.CharacteristicSpec getSpec() {
        return SPEC;
    }
}
