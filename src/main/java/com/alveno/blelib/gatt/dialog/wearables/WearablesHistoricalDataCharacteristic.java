/*
 * Holds a fixed characteristic spec: a name and a BleSpec UUID, with null type and description and
 * no fields. SPEC is assembled at class load, and getSpec returns it for every instance wrapping
 * an Android characteristic.
 */
package com.alveno.blelib.gatt.dialog.wearables;

import android.bluetooth.BluetoothGattCharacteristic;

import com.alveno.blelib.gatt.GattCharacteristic;
import com.alveno.blelib.gatt.GattService;
import com.alveno.blelib.gatt.GattSpec;
import com.alveno.blelib.spec.BleSpec;

import java.util.UUID;

public class WearablesHistoricalDataCharacteristic extends GattCharacteristic {

    public static final String NAME = "Historical Data";
    public static final UUID UUID = BleSpec.Uuid.Dialog.WEARABLES_HCS_HISTORICAL_DATA_UUID;
    public static final String TYPE = null;
    public static final String DESCRIPTION = null;
    public static final GattSpec.Field[] FIELDS = new GattSpec.Field[] {
    };

    /**
     * Must follow the fields it reads, since static initializers run top to bottom and earlier
     * placement would leave UUID and FIELDS null here.
     */
    public static final GattSpec.CharacteristicSpec SPEC = new GattSpec.CharacteristicSpec(NAME, TYPE, UUID, DESCRIPTION, FIELDS, WearablesHistoricalDataCharacteristic.class);

    public WearablesHistoricalDataCharacteristic(BluetoothGattCharacteristic characteristic) {
        super(characteristic);
    }

    public WearablesHistoricalDataCharacteristic(GattService service, BluetoothGattCharacteristic characteristic) {
        super(service, characteristic);
    }

    @Override
    public GattSpec.CharacteristicSpec getSpec() {
        return SPEC;
    }
}
