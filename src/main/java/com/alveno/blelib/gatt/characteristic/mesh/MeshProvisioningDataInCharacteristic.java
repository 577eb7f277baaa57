/*
 * Describes the Mesh Provisioning Data In characteristic and wraps an Android
 * BluetoothGattCharacteristic of that kind. The static constants are combined into one
 * CharacteristicSpec, and getSpec returns that same spec object for every instance.
 */
package com.alveno.blelib.gatt.characteristic.mesh;

import android.bluetooth.BluetoothGattCharacteristic;

import com.alveno.blelib.gatt.GattCharacteristic;
import com.alveno.blelib.gatt.GattService;
import com.alveno.blelib.gatt.GattSpec;
import com.alveno.blelib.spec.BleSpec;

import java.util.UUID;

/**
 * <b>Mesh Provisioning Data In</b> GATT Characteristic.
 */
public class MeshProvisioningDataInCharacteristic extends GattCharacteristic {

    public static final String NAME = "Mesh Provisioning Data In";
    public static final String TYPE = "org.bluetooth.characteristic.mesh_provisioning_data_in";
    public static final int UUID_SHORT = 0x2ADB;
    public static final UUID UUID = BleSpec.Uuid.Characteristic.MESH_PROVISIONING_DATA_IN_UUID;
    public static final String DESCRIPTION =
            "The Mesh Provisioning Data In characteristic can be written to send a Proxy PDU message containing Provisioning PDU to the Provisioning Server.";

    /**
     * No fields are declared, so the spec lists none, and the class adds no unpack override or
     * value getters.
     */
    public static final GattSpec.Field[] FIELDS = {
    };

    /**
     * Static fields initialize in textual order, so this line must stay after UUID and FIELDS;
     * placed above them, it would receive null for both.
     */
    public static final GattSpec.CharacteristicSpec SPEC = new GattSpec.CharacteristicSpec(NAME, TYPE, UUID, UUID_SHORT, DESCRIPTION, FIELDS, MeshProvisioningDataInCharacteristic.class);

    public MeshProvisioningDataInCharacteristic(BluetoothGattCharacteristic characteristic) {
        super(characteristic);
    }

    public MeshProvisioningDataInCharacteristic(GattService service, BluetoothGattCharacteristic characteristic) {
        super(service, characteristic);
    }

    @Override
    public GattSpec.CharacteristicSpec getSpec() {
        return SPEC;
    }
}
