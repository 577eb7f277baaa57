/*
 * Pairs a wrapped Android GATT characteristic with one static spec built from a name, a BleSpec
 * UUID and no fields. getSpec returns that same SPEC object from every instance.
 */
package com.alveno.blelib.gatt.dialog.wearables;

import android.bluetooth.BluetoothGattCharacteristic;

import com.alveno.blelib.gatt.GattCharacteristic;
import com.alveno.blelib.gatt.GattService;
import com.alveno.blelib.gatt.GattSpec;
import com.alveno.blelib.spec.BleSpec;

import java.util.UUID;

public class WearablesCaloriesCountCharacteristic extends GattCharacteristic {

    public static final String NAME = "Calories Count";
    public static final UUID UUID = BleSpec.Uuid.Dialog.WEARABLES_HCS_CALORIES_COUNT_UUID;
    public static final String TYPE = null;
    public static final String DESCRIPTION = null;
    /**
     * The array is empty, so the spec declares no fields that describe how the value is laid out.
     */
    public static final GattSpec.Field[] FIELDS = new GattSpec.Field[] {
    };

    public static final GattSpec.CharacteristicSpec SPEC = new GattSpec.CharacteristicSpec(NAME, TYPE, UUID, DESCRIPTION, FIELDS, WearablesCaloriesCountCharacteristic.class);

    public WearablesCaloriesCountCharacteristic(BluetoothGattCharacteristic characteristic) {
        super(characteristic);
    }

    /**
     * Unlike the one-argument constructor, this one also passes the owning GattService to the
     * superclass.
     */
    public WearablesCaloriesCountCharacteristic(GattService service, BluetoothGattCharacteristic characteristic) {
        super(service, characteristic);
    }

    @Override
    public GattSpec.CharacteristicSpec getSpec() {
        return SPEC;
    }
}
