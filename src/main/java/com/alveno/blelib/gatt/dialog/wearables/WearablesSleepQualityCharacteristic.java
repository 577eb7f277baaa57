/*
 * Ties a name and a BleSpec UUID into a single static CharacteristicSpec with an empty field list.
 * Instances wrap an Android GATT characteristic, optionally with its GattService, and getSpec
 * returns that shared spec.
 */
package com.alveno.blelib.gatt.dialog.wearables;

import android.bluetooth.BluetoothGattCharacteristic;

import com.alveno.blelib.gatt.GattCharacteristic;
import com.alveno.blelib.gatt.GattService;
import com.alveno.blelib.gatt.GattSpec;
import com.alveno.blelib.spec.BleSpec;

import java.util.UUID;

public class WearablesSleepQualityCharacteristic extends GattCharacteristic {

    public static final String NAME = "Sleep Quality";
    public static final UUID UUID = BleSpec.Uuid.Dialog.WEARABLES_HCS_SLEEP_QUALITY_UUID;
    /**
     * Both TYPE and DESCRIPTION are null and go into SPEC unchanged.
     */
    public static final String TYPE = null;
    public static final String DESCRIPTION = null;
    public static final GattSpec.Field[] FIELDS = new GattSpec.Field[] {
    };

    public static final GattSpec.CharacteristicSpec SPEC = new GattSpec.CharacteristicSpec(NAME, TYPE, UUID, DESCRIPTION, FIELDS, WearablesSleepQualityCharacteristic.class);

    public WearablesSleepQualityCharacteristic(BluetoothGattCharacteristic characteristic) {
        super(characteristic);
    }

    public WearablesSleepQualityCharacteristic(GattService service, BluetoothGattCharacteristic characteristic) {
        super(service, characteristic);
    }

    @Override
    public GattSpec.CharacteristicSpec getSpec() {
        return SPEC;
    }
}
