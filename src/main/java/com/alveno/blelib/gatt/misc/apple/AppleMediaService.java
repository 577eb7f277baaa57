/*
 * Describes the Apple Media Service as a GATT service spec and wraps a platform
 * BluetoothGattService as that service. CHARACTERISTICS lists three mandatory characteristics:
 * Remote Command, Entity Update and Entity Attribute, each with its property requirements and
 * expected descriptors. Remote Command and Entity Update share the same property requirements and
 * both expect the EXTENDED_PROPERTIES and CLIENT_CONFIG descriptors. Entity Attribute differs in
 * its first and sixth property requirements and expects only EXTENDED_PROPERTIES. Java runs static
 * initializers in the order they are written, so SPEC must stay below CHARACTERISTICS; if it moved
 * above, it would be built with a null array.
 */
package com.alveno.blelib.gatt.misc.apple;

import android.bluetooth.BluetoothGattService;

import com.alveno.blelib.gatt.GattService;
import com.alveno.blelib.gatt.GattSpec;
import com.alveno.blelib.spec.BleSpec;

import java.util.UUID;

/**
 * Apple Media Service.
 */
public class AppleMediaService extends GattService {

    /** Name of this service specification. */
    public static final String NAME = "Apple Media Service";
    /** Type of this service specification, as defined in GATT Specification Supplement. Formatted as "org.bluetooth.service.device_class". */
    public static final String TYPE = null;
    /** UUID of this service specification. */
    public static final UUID UUID = BleSpec.Uuid.Apple.APPLE_MEDIA_SERVICE_UUID;
    /** Description of this service specification. */
    public static final String DESCRIPTION = null;

    /** Characteristics of this service. */
    public static final GattSpec.ServiceCharacteristic[] CHARACTERISTICS = {
            new GattSpec.ServiceCharacteristic(AppleMediaRemoteCommandCharacteristic.SPEC, GattSpec.Requirement.Mandatory,
                    new GattSpec.PropertiesRequirement(GattSpec.Requirement.Excluded, GattSpec.Requirement.Mandatory, GattSpec.Requirement.Excluded, GattSpec.Requirement.Excluded,
                            GattSpec.Requirement.Mandatory, GattSpec.Requirement.Mandatory, GattSpec.Requirement.Excluded, GattSpec.Requirement.Excluded, GattSpec.Requirement.Excluded),
                    null, new GattSpec.ServiceDescriptor[] { GattSpec.ServiceDescriptor.EXTENDED_PROPERTIES, GattSpec.ServiceDescriptor.CLIENT_CONFIG }
            ),
            new GattSpec.ServiceCharacteristic(AppleMediaEntityUpdateCharacteristic.SPEC, GattSpec.Requirement.Mandatory,
                    new GattSpec.PropertiesRequirement(GattSpec.Requirement.Excluded, GattSpec.Requirement.Mandatory, GattSpec.Requirement.Excluded, GattSpec.Requirement.Excluded,
                            GattSpec.Requirement.Mandatory, GattSpec.Requirement.Mandatory, GattSpec.Requirement.Excluded, GattSpec.Requirement.Excluded, GattSpec.Requirement.Excluded),
                    null, new GattSpec.ServiceDescriptor[] { GattSpec.ServiceDescriptor.EXTENDED_PROPERTIES, GattSpec.ServiceDescriptor.CLIENT_CONFIG }
            ),
            new GattSpec.ServiceCharacteristic(AppleMediaEntityAttributeCharacteristic.SPEC, GattSpec.Requirement.Mandatory,
                    new GattSpec.PropertiesRequirement(GattSpec.Requirement.Mandatory, GattSpec.Requirement.Mandatory, GattSpec.Requirement.Excluded, GattSpec.Requirement.Excluded,
                            GattSpec.Requirement.Mandatory, GattSpec.Requirement.Excluded, GattSpec.Requirement.Excluded, GattSpec.Requirement.Excluded, GattSpec.Requirement.Excluded),
                    null, new GattSpec.ServiceDescriptor[] { GattSpec.ServiceDescriptor.EXTENDED_PROPERTIES }
            ),
    };

    /** Specification of this service. */
    public static final GattSpec.ServiceSpec SPEC = new GattSpec.ServiceSpec(NAME, TYPE, UUID, DESCRIPTION, CHARACTERISTICS, AppleMediaService.class);

    /**
     * Constructor of {@link GattService} from existing {@link BluetoothGattService} (to be used by existing services).
     *
     * @param service {@link BluetoothGattService} to wrap.
     */
    public AppleMediaService(BluetoothGattService service) {
        // Passes the platform service to the GattService base, which keeps all instance state,
        // because this class declares no instance fields of its own.
        super(service);
    }

    /**
     * Returns the static SPEC rather than building a new one, so every instance shares the single
     * spec created when the class was first initialized.
     */
    @Override
    public GattSpec.ServiceSpec getSpec() {
        return SPEC;
    }
}
