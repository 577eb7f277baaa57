package com.alveno.blelib.gatt.misc.apple;

import android.bluetooth.BluetoothGattCharacteristic;

import com.alveno.blelib.gatt.GattCharacteristic;
import com.alveno.blelib.gatt.GattService;
import com.alveno.blelib.gatt.GattSpec;
import com.alveno.blelib.spec.BleSpec;

import java.util.UUID;

/**
 * ANCS Data Source characteristic.
 *
 * @see AppleNotificationCenterService
 */
public class AncsDataSourceCharacteristic extends GattCharacteristic {

    /** Name of this characteristic specification. */
    public static final String NAME = "ANCS Data Source";
    /** Type of this characteristic specification, as defined in GATT Specification Supplement. Formatted as "org.bluetooth.characteristic.device_class". */
    public static final String TYPE = null;
    /** UUID of this characteristic specification. */
    public static final UUID UUID = BleSpec.Uuid.Apple.ANCS_DATA_SOURCE_UUID;
    /** Description of this characteristic specification. */
    public static final String DESCRIPTION = null;

    /** Value fields of this characteristic specification. */
    public static final GattSpec.Field[] FIELDS = {
    };

    /** Specification of this characteristic. */
    public static final GattSpec.CharacteristicSpec SPEC = new GattSpec.CharacteristicSpec(NAME, TYPE, UUID, DESCRIPTION, FIELDS, AncsDataSourceCharacteristic.class);

    /**
     * Constructor of {@link GattCharacteristic} from existing {@link BluetoothGattCharacteristic} (to be used by existing characteristics).
     *
     * @param characteristic {@link BluetoothGattCharacteristic} to wrap.
     */
    public AncsDataSourceCharacteristic(BluetoothGattCharacteristic characteristic) {
        // Wraps an existing platform characteristic. No extra state is added here, so everything
        // but the spec lookup is inherited from GattCharacteristic.
        super(characteristic);
    }

    /**
     * Constructor of {@link GattCharacteristic} from scratch (to be used by new characteristics).
     *
     * @param service Service that is attached to this characteristic.
     * @param reference Characteristic template.
     */
    public AncsDataSourceCharacteristic(GattService service, BluetoothGattCharacteristic reference) {
        // Builds a new characteristic from the reference template. Attaching it to the service
        // happens only in the superclass constructor.
        super(service, reference);
    }

    /**
     * Always returns the shared static SPEC, never a per-instance copy. FIELDS is empty, so this
     * spec defines no value fields for Data Source payloads.
     */
    @Override
    public GattSpec.CharacteristicSpec getSpec() {
        return SPEC;
    }
}
