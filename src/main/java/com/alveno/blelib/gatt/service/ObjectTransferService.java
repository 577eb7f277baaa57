/*
 * Describes the Object Transfer GATT service as a static table of twelve characteristic entries.
 * Each entry pairs a characteristic spec with a presence requirement and a property requirement,
 * and every entry passes null for its description text. The two control points and Object Changed
 * also list the client configuration descriptor. Object Name, First Created, Last Modified and
 * Properties use a hand-built PropertiesRequirement instead of a shared constant such as READ_ONLY
 * or WRITE_INDICATE. Those four take nine positional Requirement values; only the first two slots
 * are ever not Excluded, with the second slot being C3, C3, C4 and Optional respectively. SPEC
 * bundles the table with the name, type, UUIDs and description at class initialization.
 */
package com.alveno.blelib.gatt.service;

import android.bluetooth.BluetoothGattService;

import com.alveno.blelib.gatt.GattService;
import com.alveno.blelib.gatt.GattSpec.PropertiesRequirement;
import com.alveno.blelib.gatt.GattSpec.ServiceCharacteristic;
import com.alveno.blelib.gatt.GattSpec.ServiceSpec;
import com.alveno.blelib.gatt.characteristic.ots.ObjectActionControlPointCharacteristic;
import com.alveno.blelib.gatt.characteristic.ots.ObjectChangedCharacteristic;
import com.alveno.blelib.gatt.characteristic.ots.ObjectFirstCreatedCharacteristic;
import com.alveno.blelib.gatt.characteristic.ots.ObjectIdCharacteristic;
import com.alveno.blelib.gatt.characteristic.ots.ObjectLastModifiedCharacteristic;
import com.alveno.blelib.gatt.characteristic.ots.ObjectListControlPointCharacteristic;
import com.alveno.blelib.gatt.characteristic.ots.ObjectListFilterCharacteristic;
import com.alveno.blelib.gatt.characteristic.ots.ObjectNameCharacteristic;
import com.alveno.blelib.gatt.characteristic.ots.ObjectPropertiesCharacteristic;
import com.alveno.blelib.gatt.characteristic.ots.ObjectSizeCharacteristic;
import com.alveno.blelib.gatt.characteristic.ots.ObjectTypeCharacteristic;
import com.alveno.blelib.gatt.characteristic.ots.OtsFeatureCharacteristic;
import com.alveno.blelib.spec.BleSpec;

import java.util.UUID;

import static com.alveno.blelib.gatt.GattSpec.PropertiesRequirement.INDICATE;
import static com.alveno.blelib.gatt.GattSpec.PropertiesRequirement.READ_ONLY;
import static com.alveno.blelib.gatt.GattSpec.PropertiesRequirement.READ_WRITE;
import static com.alveno.blelib.gatt.GattSpec.PropertiesRequirement.WRITE_INDICATE;
import static com.alveno.blelib.gatt.GattSpec.Requirement.C1;
import static com.alveno.blelib.gatt.GattSpec.Requirement.C2;
import static com.alveno.blelib.gatt.GattSpec.Requirement.C3;
import static com.alveno.blelib.gatt.GattSpec.Requirement.C4;
import static com.alveno.blelib.gatt.GattSpec.Requirement.Excluded;
import static com.alveno.blelib.gatt.GattSpec.Requirement.Mandatory;
import static com.alveno.blelib.gatt.GattSpec.Requirement.Optional;
import static com.alveno.blelib.gatt.GattSpec.ServiceDescriptor.DESCRIPTORS_CLIENT_CONFIG;

/**
 * Object Transfer Service.
 */
public class ObjectTransferService extends GattService {
	
	/**
	 * Object Transfer Service name.
	 */
	public static final String NAME = "Object Transfer Service";
	/**
	 * Object Transfer Service UUID.
	 */
	public static final UUID UUID = BleSpec.Uuid.Service.OBJECT_TRANSFER_SERVICE_UUID;
	/**
	 * Object Transfer Service type.
	 */
	public static final String TYPE = "org.bluetooth.service.object_transfer";
	/**
	 * 16-bit UUID of Object Transfer Service.
	 */
	public static final int UUID_SHORT = 0x1825;
	/**
	 * Object Transfer Description.
	 */
	public static final String DESCRIPTION = "This service provides management and control features supporting bulk data transfers which " +
			"occur via a separate L2CAP connection oriented channel. The Client is enabled to create and delete objects and to execute " +
			"an action using the currently selected object. The selected object can be written, updated or read via an Object Transfer " +
			"Channel opened by the Client. The generation of a checksum covering a part or the whole of the object contents is included " +
			"as an optional feature. This service provides a general method for a Client to select and initiate the transfer of any type " +
			"of object.";
	/**
	 * Object Transfer Service characteristics.
	 */
	public static final ServiceCharacteristic[] CHARACTERISTICS = {
			new ServiceCharacteristic(OtsFeatureCharacteristic.SPEC,
					Mandatory,
					READ_ONLY,
					null),
			new ServiceCharacteristic(ObjectNameCharacteristic.SPEC,
					C1,
					new PropertiesRequirement(Mandatory,
							C3,
							Excluded,
							Excluded,
							Excluded,
							Excluded,
							Excluded,
							Excluded,
							Excluded),
					null),
			new ServiceCharacteristic(ObjectTypeCharacteristic.SPEC,
					Mandatory,
					READ_ONLY,
					null),
			new ServiceCharacteristic(ObjectSizeCharacteristic.SPEC,
					Mandatory,
					READ_ONLY,
					null),
			new ServiceCharacteristic(ObjectFirstCreatedCharacteristic.SPEC,
					Optional,
					new PropertiesRequirement(Mandatory,
							C3,
							Excluded,
							Excluded,
							Excluded,
							Excluded,
							Excluded,
							Excluded,
							Excluded),
					null),
			new ServiceCharacteristic(ObjectLastModifiedCharacteristic.SPEC,
					Optional,
					new PropertiesRequirement(Mandatory,
							C4,
							Excluded,
							Excluded,
							Excluded,
							Excluded,
							Excluded,
							Excluded,
							Excluded),
					null),
			new ServiceCharacteristic(ObjectIdCharacteristic.SPEC,
					C1,
					READ_ONLY,
					null),
			new ServiceCharacteristic(ObjectPropertiesCharacteristic.SPEC,
					Mandatory,
					new PropertiesRequirement(Mandatory,
							Optional,
							Excluded,
							Excluded,
							Excluded,
							Excluded,
							Excluded,
							Excluded,
							Excluded),
					null),
			new ServiceCharacteristic(ObjectActionControlPointCharacteristic.SPEC,
					Mandatory,
					WRITE_INDICATE,
					null,
					DESCRIPTORS_CLIENT_CONFIG),
			new ServiceCharacteristic(ObjectListControlPointCharacteristic.SPEC,
					C1,
					WRITE_INDICATE,
					null,
					DESCRIPTORS_CLIENT_CONFIG),
			new ServiceCharacteristic(ObjectListFilterCharacteristic.SPEC,
					C2,
					READ_WRITE,
					null),
			new ServiceCharacteristic(ObjectChangedCharacteristic.SPEC,
					Optional,
					INDICATE,
					null,
					DESCRIPTORS_CLIENT_CONFIG)
	};
	/**
	 * Object Transfer Service specification.
	 */
	public static final ServiceSpec SPEC = new ServiceSpec(NAME, TYPE, UUID, UUID_SHORT, DESCRIPTION, CHARACTERISTICS, ObjectTransferService.class);
	
	/**
	 * Returns the static SPEC shared by all instances. The class initializer runs in textual order
	 * and builds CHARACTERISTICS before SPEC, so the spec returned here already holds all twelve
	 * entries in their declared order.
	 */
	@Override
	public ServiceSpec getSpec() {
		// Reordering the nine arguments of any custom PropertiesRequirement above still compiles,
		// because every slot takes the same Requirement type, but it silently changes which
		// property each requirement applies to in the spec returned here.
		return SPEC;
	}
	
	/**
	 * Wraps the discovered service through GattService; this constructor itself does not compare
	 * the platform service's characteristics against the mandatory entries listed in
	 * CHARACTERISTICS.
	 */
	public ObjectTransferService(BluetoothGattService service) {
		super(service);
	}
	
}
