/*
 * Gives the Mesh Provisioning Data Out characteristic its spec and wraps a matching
 * BluetoothGattCharacteristic. Name, type, full and short UUID, description and an empty field
 * list go into one static CharacteristicSpec, which all instances return from getSpec.
 */
package com.alveno.blelib.gatt.characteristic.mesh;

import android.bluetooth.BluetoothGattCharacteristic;

import com.alveno.blelib.gatt.GattCharacteristic;
import com.alveno.blelib.gatt.GattService;
import com.alveno.blelib.gatt.GattSpec;
import com.alveno.blelib.spec.BleSpec;

import java.util.UUID;

/**
 * <b>Mesh Provisioning Data Out</b> GATT Characteristic.
 */
public class MeshProvisioningDataOutCharacteristic extends GattCharacteristic {

    public static final String NAME = "Mesh Provisioning Data Out";
    public static final String TYPE = "org.bluetooth.characteristic.mesh_provisioning_data_out";
    public static final int UUID_SHORT = 0x2ADC;
    public static final UUID UUID = BleSpec.Uuid.Characteristic.MESH_PROVISIONING_DATA_OUT_UUID;
    public static final String DESCRIPTION =
            "The Mesh Provisioning Data Out characteristic can be notified to send a Proxy PDU message containing Provisioning PDU from a Provisioning Server to a Provisioning Client.";

    /**
     * Empty, so nothing is unpacked into typed members and the spec carries only the identifying
     * data.
     */
    public static final GattSpec.Field[] FIELDS = {
    };

    /**
     * Must follow UUID and FIELDS because static initializers run top to bottom; an earlier
     * position would hand null for those two to the constructor.
     */
    public static final GattSpec.CharacteristicSpec SPEC = new GattSpec.CharacteristicSpec(NAME, TYPE, UUID, UUID_SHORT, DESCRIPTION, FIELDS, MeshProvisioningDataOutCharacteristic.class);

    public MeshProvisioningDataOutCharacteristic(BluetoothGattCharacteristic characteristic) {
        super(characteristic);
    }

    public MeshProvisioningDataOutCharacteristic(GattService service, BluetoothGattCharacteristic characteristic) {
        super(service, characteristic);
    }

    @Override
    public GattSpec.CharacteristicSpec getSpec() {
        return SPEC;
    }
}
