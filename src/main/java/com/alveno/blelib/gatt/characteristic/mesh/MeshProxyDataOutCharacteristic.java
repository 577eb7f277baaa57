/*
 * Binds the Mesh Proxy Data Out characteristic to one static spec made from its name, type, UUIDs,
 * description and an empty field list. Each instance returns that spec from getSpec, and the two
 * constructors just forward to the base class.
 */
package com.alveno.blelib.gatt.characteristic.mesh;

import android.bluetooth.BluetoothGattCharacteristic;

import com.alveno.blelib.gatt.GattCharacteristic;
import com.alveno.blelib.gatt.GattService;
import com.alveno.blelib.gatt.GattSpec;
import com.alveno.blelib.spec.BleSpec;

import java.util.UUID;

/**
 * <b>Mesh Proxy Data Out</b> GATT Characteristic.
 */
public class MeshProxyDataOutCharacteristic extends GattCharacteristic {

    public static final String NAME = "Mesh Proxy Data Out";
    public static final String TYPE = "org.bluetooth.characteristic.mesh_proxy_data_out";
    public static final int UUID_SHORT = 0x2ADE;
    public static final UUID UUID = BleSpec.Uuid.Characteristic.MESH_PROXY_DATA_OUT_UUID;
    public static final String DESCRIPTION =
            "The Mesh Proxy Data Out characteristic is used by the server to send Proxy PDUs to the client.";

    /**
     * No fields, so no unpack override, no stored value and no typed accessor exist here.
     */
    public static final GattSpec.Field[] FIELDS = {
    };

    /**
     * Depends on UUID and FIELDS already being set, which holds only while it stays below them in
     * the file.
     */
    public static final GattSpec.CharacteristicSpec SPEC = new GattSpec.CharacteristicSpec(NAME, TYPE, UUID, UUID_SHORT, DESCRIPTION, FIELDS, MeshProxyDataOutCharacteristic.class);

    public MeshProxyDataOutCharacteristic(BluetoothGattCharacteristic characteristic) {
        super(characteristic);
    }

    public MeshProxyDataOutCharacteristic(GattService service, BluetoothGattCharacteristic characteristic) {
        super(service, characteristic);
    }

    @Override
    public GattSpec.CharacteristicSpec getSpec() {
        return SPEC;
    }
}
