/*
 * Builds one static spec from a name and a BleSpec UUID, with no type, description or fields. It
 * wraps an Android GATT characteristic, with or without its GattService, and getSpec always
 * returns that single SPEC.
 */
package com.alveno.blelib.gatt.dialog.wearables;

import android.bluetooth.BluetoothGattCharacteristic;

import com.alveno.blelib.gatt.GattCharacteristic;
import com.alveno.blelib.gatt.GattService;
import com.alveno.blelib.gatt.GattSpec;
import com.alveno.blelib.spec.BleSpec;

import java.util.UUID;

public class WearablesUserProfileCharacteristic extends GattCharacteristic {

    public static final String NAME = "User Profile";
    public static final UUID UUID = BleSpec.Uuid.Dialog.WEARABLES_HCS_USER_PROFILE_UUID;
    public static final String TYPE = null;
    public static final String DESCRIPTION = null;
    public static final GattSpec.Field[] FIELDS = new GattSpec.Field[] {
    };

    /**
     * Receives this class literal along with the other values, linking the spec back to this
     * wrapper type.
     */
    public static final GattSpec.CharacteristicSpec SPEC = new GattSpec.CharacteristicSpec(NAME, TYPE, UUID, DESCRIPTION, FIELDS, WearablesUserProfileCharacteristic.class);

    public WearablesUserProfileCharacteristic(BluetoothGattCharacteristic characteristic) {
        super(characteristic);
    }

    public WearablesUserProfileCharacteristic(GattService service, BluetoothGattCharacteristic characteristic) {
        super(service, characteristic);
    }

    @Override
    public GattSpec.CharacteristicSpec getSpec() {
        return SPEC;
    }
}
