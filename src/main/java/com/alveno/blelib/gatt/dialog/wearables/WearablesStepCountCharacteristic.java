/*
 * Gives one GATT characteristic a constant spec of a name, a BleSpec UUID and no fields, built
 * once into SPEC. Each instance wraps an Android characteristic through either constructor, and
 * getSpec returns the shared spec.
 */
package com.alveno.blelib.gatt.dialog.wearables;

import android.bluetooth.BluetoothGattCharacteristic;

import com.alveno.blelib.gatt.GattCharacteristic;
import com.alveno.blelib.gatt.GattService;
import com.alveno.blelib.gatt.GattSpec;
import com.alveno.blelib.spec.BleSpec;

import java.util.UUID;

public class WearablesStepCountCharacteristic extends GattCharacteristic {

    public static final String NAME = "Step Count";
    public static final UUID UUID = BleSpec.Uuid.Dialog.WEARABLES_HCS_STEP_COUNT_UUID;
    public static final String TYPE = null;
    public static final String DESCRIPTION = null;
    /**
     * Left empty, so nothing in the spec maps bytes of the value to named fields.
     */
    public static final GattSpec.Field[] FIELDS = new GattSpec.Field[] {
    };

    public static final GattSpec.CharacteristicSpec SPEC = new GattSpec.CharacteristicSpec(NAME, TYPE, UUID, DESCRIPTION, FIELDS, WearablesStepCountCharacteristic.class);

    public WearablesStepCountCharacteristic(BluetoothGattCharacteristic characteristic) {
        super(characteristic);
    }

    public WearablesStepCountCharacteristic(GattService service, BluetoothGattCharacteristic characteristic) {
        super(service, characteristic);
    }

    @Override
    public GattSpec.CharacteristicSpec getSpec() {
        return SPEC;
    }
}
