/*
 * Describes a GATT weight scale service: the static constants are gathered into one shared
 * ServiceSpec, and each instance wraps a platform BluetoothGattService and reports that same spec.
 */
package com.alveno.blelib.gatt.service;

import android.bluetooth.BluetoothGattService;

import com.alveno.blelib.gatt.GattService;
import com.alveno.blelib.gatt.GattSpec.ServiceCharacteristic;
import com.alveno.blelib.gatt.GattSpec.ServiceDescriptor;
import com.alveno.blelib.gatt.GattSpec.ServiceSpec;
import com.alveno.blelib.gatt.characteristic.wss.WeightMeasurementCharacteristic;
import com.alveno.blelib.gatt.characteristic.wss.WeightScaleFeatureCharacteristic;
import com.alveno.blelib.spec.BleSpec;

import java.util.UUID;

import static com.alveno.blelib.gatt.GattSpec.PropertiesRequirement.INDICATE;
import static com.alveno.blelib.gatt.GattSpec.PropertiesRequirement.READ_ONLY;
import static com.alveno.blelib.gatt.GattSpec.Requirement.Mandatory;

/**
 * Weight Scale service.
 * <p>
 * This service exposes weight and related data from a weight scale intended for consumer healthcare
 * and sports/fitness applications.
 */
public class WeightScaleService extends GattService {

    public static final String NAME = "Weight Scale";
    public static final String TYPE = "org.bluetooth.service.weight_scale";
    public static final int UUID_SHORT = 6173;
    public static final UUID UUID = BleSpec.Uuid.Service.WEIGHT_SCALE_SERVICE_UUID;
    public static final String DESCRIPTION = "This service exposes weight and related data from a weight scale intended for consumer " +
            "healthcare and sports/fitness applications.";
    /**
     * Both characteristics are Mandatory; the feature one is read-only with no descriptors, while
     * the measurement one uses indications and carries the client configuration descriptor that a
     * client writes to enable them.
     */
    public static final ServiceCharacteristic[] CHARACTERISTICS = {
            new ServiceCharacteristic(WeightScaleFeatureCharacteristic.SPEC, Mandatory, READ_ONLY, null),
            new ServiceCharacteristic(WeightMeasurementCharacteristic.SPEC, Mandatory, INDICATE, null,
                    ServiceDescriptor.DESCRIPTORS_CLIENT_CONFIG),
    };

    /**
     * Static fields initialize in textual order, so CHARACTERISTICS and the other constants must
     * stay declared above SPEC for it to see their values.
     */
    public static final ServiceSpec SPEC = new ServiceSpec(NAME, TYPE, UUID, UUID_SHORT, DESCRIPTION, CHARACTERISTICS,
            WeightScaleService.class);

    /**
     * The platform service is handed straight to GattService, which holds it.
     */
    public WeightScaleService(BluetoothGattService service) {
        super(service);
    }

    @Override
    public ServiceSpec getSpec() {
        // Every instance returns the same static spec object.
        return SPEC;
    }
}
