/*
 * Gives a GATT characteristic a fixed identity: a name plus a BleSpec UUID, packed with null type
 * and description and an empty field list into SPEC. Instances wrap an Android characteristic, and
 * getSpec returns that shared spec.
 */
package com.alveno.blelib.gatt.dialog.wearables;

import android.bluetooth.BluetoothGattCharacteristic;

import com.alveno.blelib.gatt.GattCharacteristic;
import com.alveno.blelib.gatt.GattService;
import com.alveno.blelib.gatt.GattSpec;
import com.alveno.blelib.spec.BleSpec;

import java.util.UUID;

public class WearablesControlCharacteristic extends GattCharacteristic {

    public static final String NAME = "Wearables Control";
    /**
     * Inside this class, UUID in an expression refers to this field rather than the java.util.UUID
     * type.
     */
    public static final UUID UUID = BleSpec.Uuid.Dialog.WEARABLES_HCS_CONTROL_UUID;
    public static final String TYPE = null;
    public static final String DESCRIPTION = null;
    public static final GattSpec.Field[] FIELDS = new GattSpec.Field[] {
    };

    public static final GattSpec.CharacteristicSpec SPEC = new GattSpec.CharacteristicSpec(NAME, TYPE, UUID, DESCRIPTION, FIELDS, WearablesControlCharacteristic.class);

    public WearablesControlCharacteristic(BluetoothGattCharacteristic characteristic) {
        super(characteristic);
    }

    public WearablesControlCharacteristic(GattService service, BluetoothGattCharacteristic characteristic) {
        super(service, characteristic);
    }

    @Override
    public GattSpec.CharacteristicSpec getSpec() {
        return SPEC;
    }
}
