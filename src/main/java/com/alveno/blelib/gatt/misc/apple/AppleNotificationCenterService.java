package com.alveno.blelib.gatt.misc.apple;

import android.bluetooth.BluetoothGattService;

import com.alveno.blelib.gatt.GattService;
import com.alveno.blelib.gatt.GattSpec;
import com.alveno.blelib.spec.BleSpec;

import java.util.UUID;

/**
 * Apple Notification Center Service.
 */
public class AppleNotificationCenterService extends GattService {

    /** Name of this service specification. */
    public static final String NAME = "Apple Notification Center Service";
    /** Type of this service specification, as defined in GATT Specification Supplement. Formatted as "org.bluetooth.service.device_class". */
    public static final String TYPE = null;
    /** UUID of this service specification. */
    public static final UUID UUID = BleSpec.Uuid.Apple.ANCS_SERVICE_UUID;
    /** Description of this service specification. */
    public static final String DESCRIPTION = null;

    /** Characteristics of this service. */
    public static final GattSpec.ServiceCharacteristic[] CHARACTERISTICS = {
            new GattSpec.ServiceCharacteristic(AncsControlPointCharacteristic.SPEC, GattSpec.Requirement.Mandatory,
                    new GattSpec.PropertiesRequirement(GattSpec.Requirement.Excluded, GattSpec.Requirement.Mandatory, GattSpec.Requirement.Excluded, GattSpec.Requirement.Excluded,
                            GattSpec.Requirement.Mandatory, GattSpec.Requirement.Excluded, GattSpec.Requirement.Excluded, GattSpec.Requirement.Excluded, GattSpec.Requirement.Excluded),
                    null, new GattSpec.ServiceDescriptor[] { GattSpec.ServiceDescriptor.EXTENDED_PROPERTIES }
            ),
            new GattSpec.ServiceCharacteristic(AncsNotificationSourceCharacteristic.SPEC, GattSpec.Requirement.Mandatory,
                    GattSpec.PropertiesRequirement.NOTIFY, null, GattSpec.ServiceDescriptor.DESCRIPTORS_CLIENT_CONFIG
            ),
            new GattSpec.ServiceCharacteristic(AncsDataSourceCharacteristic.SPEC, GattSpec.Requirement.Mandatory,
                    GattSpec.PropertiesRequirement.NOTIFY, null, GattSpec.ServiceDescriptor.DESCRIPTORS_CLIENT_CONFIG
            ),
    };

    /** Specification of this service. */
    public static final GattSpec.ServiceSpec SPEC = new GattSpec.ServiceSpec(NAME, TYPE, UUID, DESCRIPTION, CHARACTERISTICS, AppleNotificationCenterService.class);

    /**
     * Constructor of {@link GattService} from existing {@link BluetoothGattService} (to be used by existing services).
     *
     * @param service {@link BluetoothGattService} to wrap.
     */
    public AppleNotificationCenterService(BluetoothGattService service) {
        // This is the only constructor, so this class can wrap an existing service but cannot
        // build a new one from scratch.
        super(service);
    }

    /**
     * Returns the shared static SPEC, with all three characteristics marked Mandatory.
     * Notification Source and Data Source use the NOTIFY properties preset with only a Client
     * Config descriptor. Control Point uses custom property requirements and expects only an
     * Extended Properties descriptor.
     */
    @Override
    public GattSpec.ServiceSpec getSpec() {
        return SPEC;
    }
}
