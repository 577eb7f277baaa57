/*
 * Describes the Automation IO service as a static spec listing three Conditional characteristics
 * and the descriptors each may carry. Each descriptor has its own requirement level and property
 * requirement. NAME, TYPE, UUID, DESCRIPTION and the characteristic table are bundled into SPEC,
 * which every instance returns from getSpec. The constructor only hands the platform service
 * object to the base class.
 */
package com.alveno.blelib.gatt.service;

import android.bluetooth.BluetoothGattService;

import com.alveno.blelib.gatt.GattService;
import com.alveno.blelib.gatt.GattSpec.PropertiesRequirement;
import com.alveno.blelib.gatt.GattSpec.ServiceCharacteristic;
import com.alveno.blelib.gatt.GattSpec.ServiceDescriptor;
import com.alveno.blelib.gatt.GattSpec.ServiceSpec;
import com.alveno.blelib.gatt.characteristic.aios.AggregateCharacteristic;
import com.alveno.blelib.gatt.characteristic.aios.AnalogCharacteristic;
import com.alveno.blelib.gatt.characteristic.aios.DigitalCharacteristic;
import com.alveno.blelib.gatt.descriptor.ClientConfigDescriptor;
import com.alveno.blelib.gatt.descriptor.ExtendedPropertiesDescriptor;
import com.alveno.blelib.gatt.descriptor.PresentationFormatDescriptor;
import com.alveno.blelib.gatt.descriptor.UserDescriptionDescriptor;
import com.alveno.blelib.gatt.descriptor.aios.NumberOfDigitalsDescriptor;
import com.alveno.blelib.gatt.descriptor.aios.TimeTriggerSettingDescriptor;
import com.alveno.blelib.gatt.descriptor.aios.ValueTriggerSettingDescriptor;
import com.alveno.blelib.gatt.descriptor.ess.ValidRangeDescriptor;
import com.alveno.blelib.spec.BleSpec;

import java.util.UUID;

import static com.alveno.blelib.gatt.GattSpec.PropertiesRequirement.*;
import static com.alveno.blelib.gatt.GattSpec.Requirement.*;

/**
 * Client representation of the Automation IO GATT service (UUID: 0x1815).
 * Exposes the analog inputs/outputs and digital input/outputs of a generic IO module.
 */

public class AutomationIoService extends GattService {

	public static final String NAME = "Automation IO";
	public static final String TYPE = "org.bluetooth.service.automation_io";
	public static final String DESCRIPTION = "The Automation IO service is used to expose the analog inputs/outputs and " +
			"digital input/outputs of a generic IO module (IOM).";
	public static final int UUID_SHORT = 0x1815;
	public static final UUID UUID = BleSpec.Uuid.Service.AUTOMATION_IO_SERVICE_UUID;
	/**
	 * Nine positional requirement slots, in the order the PropertiesRequirement constructor takes
	 * them: slots one to three, six and seven are Optional, and slots four, five, eight and nine
	 * are Excluded. It is private because only the Digital and Analog entries below use it.
	 */
	private static final PropertiesRequirement READ_WRITE_NOTIFY = new PropertiesRequirement(
			Optional, Optional, Optional, Excluded, Excluded, Optional, Optional, Excluded, Excluded
	);
	/**
	 * Digital and Analog have the same first six descriptors and differ only in the last one:
	 * NumberOfDigitals for Digital and ValidRange for Analog, both Mandatory. The client config
	 * descriptor is tied to if_notify_or_indicate_supported. The presentation format descriptor is
	 * tied to if_multiple_instances_of_same_characteristic. The user description descriptor builds
	 * its own two-argument requirement inline instead of using a shared constant. Every
	 * description here is null.
	 */
	public static final ServiceCharacteristic[] CHARACTERISTICS = {
			new ServiceCharacteristic(DigitalCharacteristic.SPEC, Conditional, READ_WRITE_NOTIFY, null,
					new ServiceDescriptor(ClientConfigDescriptor.SPEC, if_notify_or_indicate_supported, READ_WRITE_DESCRIPTOR),
					new ServiceDescriptor(PresentationFormatDescriptor.SPEC, if_multiple_instances_of_same_characteristic, READ_ONLY_DESCRIPTOR),
					new ServiceDescriptor(UserDescriptionDescriptor.SPEC, Optional, new PropertiesRequirement(Mandatory, C2)),
					new ServiceDescriptor(ExtendedPropertiesDescriptor.SPEC, Optional, READ_ONLY_DESCRIPTOR),
					new ServiceDescriptor(ValueTriggerSettingDescriptor.SPEC, Conditional, READ_WRITE_DESCRIPTOR),
					new ServiceDescriptor(TimeTriggerSettingDescriptor.SPEC, Conditional, READ_WRITE_DESCRIPTOR),
					new ServiceDescriptor(NumberOfDigitalsDescriptor.SPEC, Mandatory, READ_ONLY)
			),
			new ServiceCharacteristic(AnalogCharacteristic.SPEC, Conditional, READ_WRITE_NOTIFY, null,
					new ServiceDescriptor(ClientConfigDescriptor.SPEC, if_notify_or_indicate_supported, READ_WRITE_DESCRIPTOR),
					new ServiceDescriptor(PresentationFormatDescriptor.SPEC, if_multiple_instances_of_same_characteristic, READ_ONLY_DESCRIPTOR),
					new ServiceDescriptor(UserDescriptionDescriptor.SPEC, Optional, new PropertiesRequirement(Mandatory, C2)),
					new ServiceDescriptor(ExtendedPropertiesDescriptor.SPEC, Optional, READ_ONLY_DESCRIPTOR),
					new ServiceDescriptor(ValueTriggerSettingDescriptor.SPEC, Conditional, READ_WRITE_DESCRIPTOR),
					new ServiceDescriptor(TimeTriggerSettingDescriptor.SPEC, Conditional, READ_WRITE_DESCRIPTOR),
					new ServiceDescriptor(ValidRangeDescriptor.SPEC, Mandatory, READ_ONLY)
			),
			new ServiceCharacteristic(AggregateCharacteristic.SPEC, Conditional,
					new PropertiesRequirement(
							Optional, Excluded, Excluded, Excluded, Excluded, Optional, Optional, Excluded, Excluded
					), null,
					new ServiceDescriptor(ClientConfigDescriptor.SPEC, if_notify_or_indicate_supported, READ_WRITE_DESCRIPTOR)
			)
	};
	/**
	 * Must follow CHARACTERISTICS, since static initializers run top to bottom. The short UUID is
	 * written as the literal 0x1815, which has to stay equal to UUID_SHORT.
	 */
	public static final ServiceSpec SPEC = new ServiceSpec(NAME, TYPE,
			UUID, 0x1815, DESCRIPTION, CHARACTERISTICS,
			AutomationIoService.class
	);

	/**
	 * @see GattService#GattService(BluetoothGattService)
	 */
	public AutomationIoService(BluetoothGattService instance) {
		// All state lives in the base class; this constructor adds nothing to it.
		super(instance);
	}

	@Override
	public ServiceSpec getSpec() {
		// Every instance returns the same static SPEC object.
		return SPEC;
	}
}
