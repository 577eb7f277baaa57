/*
 * Wraps an Android GATT characteristic and reports one static spec made from a name, a BleSpec
 * UUID and an empty field array. The constructors differ only in whether a GattService is passed
 * on to the superclass.
 */
package com.alveno.blelib.gatt.dialog.wearables;

import android.bluetooth.BluetoothGattCharacteristic;

import com.alveno.blelib.gatt.GattCharacteristic;
import com.alveno.blelib.gatt.GattService;
import com.alveno.blelib.gatt.GattSpec;
import com.alveno.blelib.spec.BleSpec;

import java.util.UUID;

public class WearablesHeartRateCharacteristic extends GattCharacteristic {

    public static final String NAME = "Heart Rate";
    public static final UUID UUID = BleSpec.Uuid.Dialog.WEARABLES_HCS_HEART_RATE_UUID;
    public static final String TYPE = null;
    public static final String DESCRIPTION = null;
    public static final GattSpec.Field[] FIELDS = new GattSpec.Field[] {
    };

    public static final GattSpec.CharacteristicSpec SPEC = new GattSpec.CharacteristicSpec(NAME, TYPE, UUID, DESCRIPTION, FIELDS, WearablesHeartRateCharacteristic.class);

    public WearablesHeartRateCharacteristic(BluetoothGattCharacteristic characteristic) {
        super(characteristic);
    }

    public WearablesHeartRateCharacteristic(GattService service, BluetoothGattCharacteristic characteristic) {
        super(service, characteristic);
    }

    /**
     * Returns the class-wide constant, so the spec never varies between instances or with the
     * wrapped characteristic.
     */
    @Override
    public GattSpec.CharacteristicSpec getSpec() {
        return SPEC;
    }
}
