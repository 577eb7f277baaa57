/*
 * Binds the Mesh Proxy Data In characteristic to a shared spec built from its name, type, UUIDs
 * and description, with no fields. Both constructors only pass their arguments to
 * GattCharacteristic.
 */
package com.alveno.blelib.gatt.characteristic.mesh;

import android.bluetooth.BluetoothGattCharacteristic;

import com.alveno.blelib.gatt.GattCharacteristic;
import com.alveno.blelib.gatt.GattService;
import com.alveno.blelib.gatt.GattSpec;
import com.alveno.blelib.spec.BleSpec;

import java.util.UUID;

/**
 * <b>Mesh Proxy Data In</b> GATT Characteristic.
 */
public class MeshProxyDataInCharacteristic extends GattCharacteristic {

    public static final String NAME = "Mesh Proxy Data In";
    public static final String TYPE = "org.bluetooth.characteristic.mesh_proxy_data_in";
    public static final int UUID_SHORT = 0x2ADD;
    public static final UUID UUID = BleSpec.Uuid.Characteristic.MESH_PROXY_DATA_IN_UUID;
    public static final String DESCRIPTION =
            "The Mesh Proxy Data In characteristic is used by the client to send Proxy PDUs to the server.";

    /**
     * With no field entries, this class keeps no parsed state and has no getters beyond getSpec.
     */
    public static final GattSpec.Field[] FIELDS = {
    };

    /**
     * Kept below UUID and FIELDS since static fields are set in textual order; moving it up would
     * pass null for them.
     */
    public static final GattSpec.CharacteristicSpec SPEC = new GattSpec.CharacteristicSpec(NAME, TYPE, UUID, UUID_SHORT, DESCRIPTION, FIELDS, MeshProxyDataInCharacteristic.class);

    public MeshProxyDataInCharacteristic(BluetoothGattCharacteristic characteristic) {
        super(characteristic);
    }

    public MeshProxyDataInCharacteristic(GattService service, BluetoothGattCharacteristic characteristic) {
        super(service, characteristic);
    }

    @Override
    public GattSpec.CharacteristicSpec getSpec() {
        return SPEC;
    }
}
