package com.alveno.blelib.gatt.misc.apple;

import android.bluetooth.BluetoothGattCharacteristic;

import com.alveno.blelib.gatt.GattCharacteristic;
import com.alveno.blelib.gatt.GattService;
import com.alveno.blelib.gatt.GattSpec;
import com.alveno.blelib.spec.BleSpec;

import java.util.UUID;

/**
 * ANCS Control Point characteristic.
 *
 * @see AppleNotificationCenterService
 */
public class AncsControlPointCharacteristic extends GattCharacteristic {

    /** Name of this characteristic specification. */
    public static final String NAME = "ANCS Control Point";
    /** Type of this characteristic specification, as defined in GATT Specification Supplement. Formatted as "org.bluetooth.characteristic.device_class". */
    public static final String TYPE = null;
    /** UUID of this characteristic specification. */
    public static final UUID UUID = BleSpec.Uuid.Apple.ANCS_CONTROL_POINT_UUID;
    /** Description of this characteristic specification. */
    public static final String DESCRIPTION = null;

    /** Value fields of this characteristic specification. */
    public static final GattSpec.Field[] FIELDS = {
    };

    /** Specification of this characteristic. */
    public static final GattSpec.CharacteristicSpec SPEC = new GattSpec.CharacteristicSpec(NAME, TYPE, UUID, DESCRIPTION, FIELDS, AncsControlPointCharacteristic.class);

    /**
     * Constructor of {@link GattCharacteristic} from existing {@link BluetoothGattCharacteristic} (to be used by existing characteristics).
     *
     * @param characteristic {@link BluetoothGattCharacteristic} to wrap.
     */
    public AncsControlPointCharacteristic(BluetoothGattCharacteristic characteristic) {
        // Wraps an existing platform characteristic. This class keeps no state of its own, so all
        // behaviour except the spec lookup comes from GattCharacteristic.
        super(characteristic);
    }

    /**
     * Constructor of {@link GattCharacteristic} from scratch (to be used by new characteristics).
     *
     * @param service Service that is attached to this characteristic.
     * @param reference Characteristic template.
     */
    public AncsControlPointCharacteristic(GattService service, BluetoothGattCharacteristic reference) {
        // Builds a new characteristic from the reference template. Attaching it to the service is
        // left entirely to the superclass constructor.
        super(service, reference);
    }

    /**
     * Always returns the same static SPEC, so every instance shares one spec object. Its FIELDS
     * array is empty, so no value field layout is defined for the control point's value.
     */
    @Override
    public GattSpec.CharacteristicSpec getSpec() {
        return SPEC;
    }
}
