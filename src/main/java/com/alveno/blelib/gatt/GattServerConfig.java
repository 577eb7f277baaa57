/*
 * Keeps an editable model of GATT server setups: named configurations that hold services, their
 * characteristics and those characteristics' descriptors. It turns the model into Android
 * BluetoothGattService objects and the library's GattService wrappers. Each model object keeps the
 * platform and wrapper objects built from it in transient fields. The create and update methods
 * rebuild these top-down, platform object before wrapper, and attach only entries whose active
 * flag is set. Lookups map platform objects back to model objects by identity, clone and copy make
 * deep model copies, and modified compares two lists of configurations for changes that count.
 */
package com.alveno.blelib.gatt;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;

import com.alveno.blelib.BleDevice;
import com.alveno.blelib.BleUtil;
import com.alveno.blelib.gatt.descriptor.ClientConfigDescriptor;
import com.alveno.blelib.gatt.descriptor.ExtendedPropertiesDescriptor;
import com.alveno.blelib.gatt.descriptor.UserDescriptionDescriptor;
import com.alveno.blelib.spec.BleSpec;
import com.alveno.blelib.ui.BleUI;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.UUID;

/**
 * Helper class for GATT server configuration.
 */
public class GattServerConfig implements Cloneable {

	/**
	 * Display name; clone(device) appends " (clone)" and copy() appends " (copy)".
	 */
	private String name;
	/**
	 * Owned, ordered service list; getServices hands out this live list, so edits by callers
	 * change the config directly.
	 */
	private ArrayList<Service> services = new ArrayList<>();
	/**
	 * Decides whether the static create(list, update) includes this config's services; an inactive
	 * config is still built.
	 */
	private boolean active;

	/**
	 * Platform services from the last create(), holding only active services; null until create()
	 * runs, and left out of serialization as transient.
	 */
	private transient ArrayList<BluetoothGattService> gattServices;

	public GattServerConfig() {
	}

	/**
	 * The list is copied, but the Service objects in it are shared with the caller.
	 */
	public GattServerConfig(String name, List<Service> services) {
		this.name = name;
		this.services = new ArrayList<>(services);
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public ArrayList<Service> getServices() {
		return services;
	}

	/**
	 * Stores the caller's list itself, without copying.
	 */
	public void setServices(ArrayList<Service> services) {
		this.services = services;
	}

	public boolean isActive() {
		return active;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	public ArrayList<BluetoothGattService> getGattServices() {
		return gattServices;
	}

	/**
	 * Rebuilds platform and wrapper objects for every service, active or not, so the identity
	 * lookups also find inactive ones. Only active services go into the returned list, which also
	 * replaces gattServices.
	 */
	public ArrayList<BluetoothGattService> create() {
		gattServices = new ArrayList<>(services.size());
		for (Service service : services) {
			// The platform tree must exist first: createGattService reuses service.service when it
			// is set, so the wrappers wrap exactly these new objects.
			BluetoothGattService gattService = service.create(true, true);
			service.createGattService(true, true);
			if (service.active)
				gattServices.add(gattService);
		}
		return gattServices;
	}

	/**
	 * A config is rebuilt only when update is true or it was never built, so with update false the
	 * existing platform objects, and their identity for the lookups, are kept. Only active configs
	 * contribute; for example, active config A with 2 active services and inactive config B give a
	 * list of 2.
	 */
	public static ArrayList<BluetoothGattService> create(ArrayList<GattServerConfig> gattServer, boolean update) {
		ArrayList<BluetoothGattService> gattServices = new ArrayList<>();
		for (GattServerConfig config : gattServer) {
			if (update || config.gattServices == null)
				config.create();
			if (config.isActive())
				gattServices.addAll(config.gattServices);
		}
		return gattServices;
	}

	/**
	 * Matches by reference, not UUID, so only objects from this config's latest build are found; a
	 * platform service from before a rebuild yields null.
	 */
	public Service getService(BluetoothGattService gattService) {
		for (Service service : services)
			if (service.service == gattService)
				return service;
		return null;
	}

	/**
	 * Returns the first match across configs in list order, or null.
	 */
	public static Service getService(ArrayList<GattServerConfig> gattServer, BluetoothGattService gattService) {
		for (GattServerConfig config : gattServer) {
			Service service = config.getService(gattService);
			if (service != null)
				return service;
		}
		return null;
	}

	/**
	 * Searches every service's characteristics, active or not, by reference.
	 */
	public Characteristic getCharacteristic(BluetoothGattCharacteristic gattCharacteristic) {
		for (Service service : services)
			for (Characteristic characteristic : service.characteristics)
				if (characteristic.characteristic == gattCharacteristic)
					return characteristic;
		return null;
	}

	public static Characteristic getCharacteristic(ArrayList<GattServerConfig> gattServer, BluetoothGattCharacteristic gattCharacteristic) {
		for (GattServerConfig config : gattServer) {
			Characteristic characteristic = config.getCharacteristic(gattCharacteristic);
			if (characteristic != null)
				return characteristic;
		}
		return null;
	}

	/**
	 * The same reference search one level deeper, over every characteristic's descriptors.
	 */
	public Descriptor getDescriptor(BluetoothGattDescriptor gattDescriptor) {
		for (Service service : services)
			for (Characteristic characteristic : service.characteristics)
				for (Descriptor descriptor : characteristic.descriptors)
					if (descriptor.descriptor == gattDescriptor)
						return descriptor;
		return null;
	}

	public static Descriptor getDescriptor(ArrayList<GattServerConfig> gattServer, BluetoothGattDescriptor gattDescriptor) {
		for (GattServerConfig config : gattServer) {
			Descriptor descriptor = config.getDescriptor(gattDescriptor);
			if (descriptor != null)
				return descriptor;
		}
		return null;
	}

	/**
	 * Builds a config that mirrors a device's discovered services, then calls create() so its
	 * platform objects exist. Values are copied only when loadValues is true and the source has a
	 * value.
	 */
	public static GattServerConfig clone(BleDevice device, boolean loadValues) {
		GattServerConfig config = new GattServerConfig();
		config.name = (device.getName() != null ? device.getName() : "N/A") + " (clone)";
		for (GattService gattService : device.getGattServices()) {
			// GAP and GATT services are skipped and never copied into the config.
			if (gattService.getUuid().equals(BleSpec.Uuid.Service.GAP_SERVICE_UUID) || gattService.getUuid().equals(BleSpec.Uuid.Service.GATT_SERVICE_UUID))
				continue;
			Service service = new Service();
			config.services.add(service);
			service.name = gattService.getName();
			service.uuid = gattService.getUuid();
			for (GattCharacteristic gattCharacteristic : gattService.getCharacteristics()) {
				Characteristic characteristic = new Characteristic();
				service.characteristics.add(characteristic);
				characteristic.name = gattCharacteristic.getName();
				characteristic.uuid = gattCharacteristic.getUuid();
				// Keeps a clone of the device's properties rather than the device's object itself.
				characteristic.properties = (GattProperties) gattCharacteristic.getProperties().clone();
				// Permissions are derived from properties: readable if read is set, writable if
				// writeable() is true, signed-writable if signedWrite is set.
				characteristic.permissions = new GattPermissions();
				characteristic.permissions.read = characteristic.properties.read;
				characteristic.permissions.write = characteristic.properties.writeable();
				characteristic.permissions.writeSigned = characteristic.properties.signedWrite;
				if (loadValues && gattCharacteristic.hasValue())
					characteristic.value = gattCharacteristic.getValue().clone();
				for (GattDescriptor gattDescriptor : gattCharacteristic.getDescriptors()) {
					Descriptor descriptor = new Descriptor();
					characteristic.descriptors.add(descriptor);
					descriptor.name = gattDescriptor.getName();
					descriptor.uuid = gattDescriptor.getUuid();
					// Every descriptor is made readable; only the client configuration descriptor
					// also becomes writable below.
					descriptor.permissions = new GattPermissions();
					descriptor.permissions.read = true;
					if (loadValues && gattDescriptor.hasValue())
						descriptor.value = gattDescriptor.getValue().clone();
					// The client configuration value is reset to notifications-off, overriding any
					// value loaded above.
					if (descriptor.uuid.equals(BleSpec.Uuid.Descriptor.CLIENT_CONFIG_UUID)) {
						descriptor.value = BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE;
						descriptor.permissions.write = true;
					}
				}
			}
		}
		config.create();
		return config;
	}

	/**
	 * Equal when the names, the active flags and the service lists, compared element by element
	 * through Service.equals, all match; transient platform objects are ignored.
	 */
	@Override
	public boolean equals(Object obj) {
		if (obj == this)
			return true;
		if (obj instanceof GattServerConfig) {
			GattServerConfig config = (GattServerConfig) obj;
			return (Objects.equals(name, config.name) &&
					Objects.equals(services, config.services) &&
					active == config.active);
		} else
			return super.equals(obj);
	}

	/**
	 * Deep-copies the service model, but the new gattServices list holds the same platform
	 * objects. Each cloned model object still points at the original's platform and wrapper
	 * objects until create() runs on the clone.
	 */
	@Override
	public Object clone() {
		try {
			GattServerConfig config = (GattServerConfig) super.clone();
			if (services != null) {
				config.services = new ArrayList<>(services.size());
				for (Service service : services)
					config.services.add((Service) service.clone());
			}
			if (gattServices != null)
				config.gattServices = new ArrayList<>(gattServices);
			return config;
		} catch (CloneNotSupportedException e) {
			throw new RuntimeException(); // shouldn't happen
		}
	}

	/**
	 * A copy always starts inactive, so it is not served until it is switched on. It gets platform
	 * objects of its own, so changing its values leaves the original's untouched.
	 */
	public GattServerConfig copy() {
		GattServerConfig copy = (GattServerConfig) clone();
		// A null name becomes "null (copy)" through string concatenation.
		copy.name += " (copy)";
		copy.active = false;
		// Replaces the platform references that clone() left shared.
		copy.create();
		return copy;
	}

	/**
	 * Clones each config without calling create(), so the copies keep sharing platform and wrapper
	 * objects with the originals.
	 */
	public static ArrayList<GattServerConfig> arrayCopy(ArrayList<GattServerConfig> original) {
		ArrayList<GattServerConfig> copy = new ArrayList<>(original.size());
		for (GattServerConfig config : original)
			copy.add((GattServerConfig) config.clone());
		return copy;
	}

	/**
	 * Lists the active services by UUID, formatted by BleUI.servicesText with the short, name-only
	 * and name flags, and joined with commas; gives "No services" when none is active.
	 */
	public String getDescription() {
		ArrayList<UUID> serviceUuids = new ArrayList<>(services.size());
		for (Service service : services)
			if (service.active)
				serviceUuids.add(service.uuid);
		return !serviceUuids.isEmpty() ? BleUtil.join(BleUI.servicesText(serviceUuids, BleUI.SERVICE_TEXT_SHORT | BleUI.SERVICE_TEXT_NAME_ONLY | BleUI.SERVICE_TEXT_NAME), ", ") : "No services";
	}

	/**
	 * Like getDescription, but joins each active service's stored name.
	 */
	public String getServiceNames() {
		ArrayList<String> serviceNames = new ArrayList<>(services.size());
		for (Service service : services)
			if (service.active)
				serviceNames.add(service.name);
		return !serviceNames.isEmpty() ? BleUtil.join(serviceNames, ", ") : "No services";
	}

	/**
	 * Walks both lists in parallel and returns true at the first difference that counts; position
	 * matters, so reordering is a change. names decides whether name differences count. With
	 * active true, an entry that is inactive in both is not compared further. Values and a
	 * service's primary flag are never compared, so two lists that differ only in a
	 * characteristic's value give false.
	 */
	public static boolean modified(ArrayList<GattServerConfig> first, ArrayList<GattServerConfig> second, boolean names, boolean active) {
		if (first.size() != second.size())
			return true;
		for (int g = 0; g < first.size(); g++) {
			GattServerConfig c1 = first.get(g);
			GattServerConfig c2 = second.get(g);
			if (names && !Objects.equals(c1.name, c2.name))
				return true;
			// An active-flag mismatch counts whether or not names is set.
			if (c1.active != c2.active)
				return true;
			if (active && !c1.active)
				continue;
			if (c1.services.size() != c2.services.size())
				return true;
			// When the whole service lists are equal nothing below can differ, so the walk is
			// skipped. When they differ only in ignored things, such as names with names false or
			// values, the walk finds nothing and the outer loop goes on.
			if (!Objects.equals(c1.services, c2.services)) {
				for (int s = 0; s < c1.services.size(); s++) {
					Service s1 = c1.services.get(s);
					Service s2 = c2.services.get(s);
					if (names && !Objects.equals(s1.name, s2.name))
						return true;
					if (s1.active != s2.active)
						return true;
					if (active && !s1.active)
						continue;
					// Count and UUID are checked before any characteristic is compared.
					if (s1.characteristics.size() != s2.characteristics.size() || !Objects.equals(s1.uuid, s2.uuid))
						return true;
					if (!Objects.equals(s1.characteristics, s2.characteristics)) {
						for (int c = 0; c < s1.characteristics.size(); c++) {
							Characteristic ch1 = s1.characteristics.get(c);
							Characteristic ch2 = s2.characteristics.get(c);
							if (names && !Objects.equals(ch1.name, ch2.name))
								return true;
							if (ch1.active != ch2.active)
								return true;
							if (active && !ch1.active)
								continue;
							if (ch1.descriptors.size() != ch2.descriptors.size() || !Objects.equals(ch1.uuid, ch2.uuid) || !Objects.equals(ch1.permissions, ch2.permissions) ||
								!Objects.equals(ch1.properties, ch2.properties))
								return true;
							if (!Objects.equals(ch1.descriptors, ch2.descriptors)) {
								for (int d = 0; d < ch1.descriptors.size(); d++) {
									Descriptor d1 = ch1.descriptors.get(d);
									Descriptor d2 = ch2.descriptors.get(d);
									if (names && !Objects.equals(d1.name, d2.name))
										return true;
									if (d1.active != d2.active)
										return true;
									// Descriptors have no children, so UUID and permissions are
									// checked only when active is false or the descriptor is
									// active.
									if ((!active || d1.active) && (!Objects.equals(d1.uuid, d2.uuid) || !Objects.equals(d1.permissions, d2.permissions)))
										return true;
								}
							}
						}
					}
				}
			}
		}
		return false;
	}

	/**
	 * Model of one service: owns its characteristics in order, while service and gattService hold
	 * the platform and wrapper objects from the last build.
	 */
	public static class Service extends GattObject {

		public ArrayList<Characteristic> characteristics = new ArrayList<>();
		/**
		 * Chooses SERVICE_TYPE_PRIMARY or SERVICE_TYPE_SECONDARY when the platform service is
		 * built.
		 */
		public boolean primary = true;

		public transient BluetoothGattService service;
		public transient GattService gattService;

		public Service() {
		}

		/**
		 * A null list keeps the empty default; otherwise the list is copied, but its elements are
		 * not.
		 */
		public Service(String name, UUID uuid, List<Characteristic> characteristics) {
			super(name, uuid);
			if (characteristics != null)
				this.characteristics = new ArrayList<>(characteristics);
		}

		/**
		 * Takes only name and UUID from the spec; createFromSpec adds the characteristics.
		 */
		public Service(GattSpec.ServiceSpec serviceSpec) {
			this(serviceSpec.name, serviceSpec.uuid, null);
		}

		/**
		 * Returns the first characteristic with that UUID, or null; every characteristic must have
		 * a uuid, since its equals is called.
		 */
		public Characteristic getCharacteristic(UUID uuid) {
			for (Characteristic characteristic : characteristics)
				if (characteristic.uuid.equals(uuid))
					return characteristic;
			return null;
		}

		/**
		 * Replaces the platform service with an empty one on each call; characteristics are added
		 * only by create(boolean, boolean).
		 */
		public BluetoothGattService create() {
			service = new BluetoothGattService(uuid, primary ? BluetoothGattService.SERVICE_TYPE_PRIMARY : BluetoothGattService.SERVICE_TYPE_SECONDARY);
			return service;
		}

		/**
		 * Reuses the current platform service and builds one only if none exists, so calling
		 * create first makes the wrapper wrap the fresh object. The spec is looked up in
		 * GattSpec.services by UUID, and the wrapper gets no parent.
		 */
		public GattService createGattService() {
			if (service == null)
				create();
			gattService = (GattService) GattSpec.createObject(GattSpec.services.get(service.getUuid()), service, null);
			return gattService;
		}

		/**
		 * Builds a platform characteristic for every characteristic, so the lookups also find
		 * inactive ones, but adds only active ones to the service.
		 */
		public BluetoothGattService create(boolean characteristics, boolean descriptors) {
			create();
			if (characteristics) {
				for (Characteristic characteristic : this.characteristics) {
					BluetoothGattCharacteristic gattCharacteristic = characteristic.create(descriptors);
					if (characteristic.active)
						service.addCharacteristic(gattCharacteristic);
				}
			}
			return service;
		}

		/**
		 * Makes wrappers for all characteristics, inactive included, each under this service's
		 * wrapper.
		 */
		public GattService createGattService(boolean characteristics, boolean descriptors) {
			createGattService();
			if (characteristics) {
				for (Characteristic characteristic : this.characteristics)
					characteristic.create(gattService, descriptors);
			}
			return gattService;
		}

		/**
		 * Order matters: the platform tree is rebuilt first because wrapper creation reuses
		 * whatever platform objects are current.
		 */
		public void update() {
			create(true, true);
			createGattService(true, true);
		}

		/**
		 * No-op when the UUID is unchanged; otherwise this service's whole platform and wrapper
		 * tree is rebuilt. uuid must not be null.
		 */
		public void updateUuid(UUID uuid) {
			if (uuid.equals(this.uuid))
				return;
			this.uuid = uuid;
			update();
		}

		/**
		 * Fills name and uuid only where unset, then appends one characteristic per spec entry
		 * after any existing ones; mandatory entries start active and all others inactive.
		 */
		public void createFromSpec(GattSpec.ServiceSpec spec) {
			if (name == null)
				name = spec.name;
			if (uuid == null)
				uuid = spec.uuid;
			// With no characteristics in the spec, it returns before update(), so no platform
			// objects are built here.
			if (spec.characteristics == null || spec.characteristics.length == 0)
				return;
			ArrayList<Characteristic> createdCharacteristics = new ArrayList<>();
			for (GattSpec.ServiceCharacteristic characteristicSpec : spec.characteristics) {
				Characteristic characteristic = new Characteristic(characteristicSpec, null);
				characteristics.add(characteristic);
				createdCharacteristics.add(characteristic);
				characteristic.active = (characteristicSpec.requirement == GattSpec.Requirement.Mandatory);
				if (characteristicSpec.descriptors == null || characteristicSpec.descriptors.length == 0)
					continue;
				for (GattSpec.ServiceDescriptor descriptorSpec : characteristicSpec.descriptors) {
					Descriptor descriptor = new Descriptor(descriptorSpec, null);
					characteristic.descriptors.add(descriptor);
					descriptor.active = (descriptorSpec.requirement == GattSpec.Requirement.Mandatory);
				}
				// Descriptors implied by the properties go after the spec's own: client
				// configuration when properties.notifications() is true, and extended properties
				// when that flag is set, with bits taken from the mandatory requirements.
				if (characteristic.properties.notifications())
					characteristic.clientConfig(); // add Client Characteristic Configuration descriptor
				if (characteristic.properties.extendedProperties) // add Characteristic Extended Properties descriptor
					characteristic.extendedProperties((characteristicSpec.properties.reliableWrite == GattSpec.Requirement.Mandatory),
														(characteristicSpec.properties.writableAuxiliaries == GattSpec.Requirement.Mandatory));
			}
			// update() must run first, because gattCharacteristic and gattDescriptor exist only
			// after it; defaults go only to the characteristics created in this call.
			update();
			for (Characteristic characteristic : createdCharacteristics) {
				if (characteristic.gattCharacteristic.hasDefaultValue())
					characteristic.updateValue(characteristic.gattCharacteristic.getDefaultValue());
				for (Descriptor descriptor : characteristic.descriptors)
					if (descriptor.gattDescriptor.hasDefaultValue())
						descriptor.updateValue(descriptor.gattDescriptor.getDefaultValue());
			}
		}

		/**
		 * Adds the characteristics, in order, and the primary flag to GattObject's name, uuid and
		 * active check.
		 */
		@Override
		public boolean equals(Object obj) {
			if (obj == this)
				return true;
			if (obj instanceof Service) {
				Service service = (Service) obj;
				return (super.equals(obj) &&
						Objects.equals(characteristics, service.characteristics) &&
						primary == service.primary);
			} else
				return super.equals(obj);
		}

		/**
		 * Characteristics are deep-copied; the shallow super.clone copies the transient platform
		 * and wrapper references as they are.
		 */
		@Override
		public Object clone() {
			Service service = (Service) super.clone();
			if (characteristics != null) {
				service.characteristics = new ArrayList<>(characteristics.size());
				for (Characteristic characteristic : characteristics)
					service.characteristics.add((Characteristic) characteristic.clone());
			}
			return service;
		}
	}

	/**
	 * Model of one characteristic: properties become the platform property bits, and its
	 * descriptors are owned in order.
	 */
	public static class Characteristic extends GattObjectValue {

		public GattProperties properties = new GattProperties();
		public ArrayList<Descriptor> descriptors = new ArrayList<>();

		public transient BluetoothGattCharacteristic characteristic;
		public transient GattCharacteristic gattCharacteristic;

		public Characteristic() {
		}

		public Characteristic(String name, UUID uuid, GattProperties properties, GattPermissions permissions, byte[] value, List<Descriptor> descriptors) {
			super(name, uuid, permissions, value);
			if (properties != null)
				this.properties = properties;
			if (descriptors != null)
				this.descriptors = new ArrayList<>(descriptors);
		}

		public Characteristic(GattSpec.CharacteristicSpec characteristicSpec) {
			this(characteristicSpec.name, characteristicSpec.uuid, null, null, null, null);
		}

		public Characteristic(GattSpec.ServiceCharacteristic serviceCharacteristic, byte[] value) {
			this(serviceCharacteristic.name, serviceCharacteristic.spec.uuid, serviceCharacteristic.properties.createProperties(), serviceCharacteristic.properties.createPermissions(), value, null);
		}

		public Descriptor getDescriptor(UUID uuid) {
			for (Descriptor descriptor : descriptors)
				if (descriptor.uuid.equals(uuid))
					return descriptor;
			return null;
		}

		/**
		 * true sets notify and false sets indicate; the other flag is left alone, so calling it
		 * both ways leaves both set. Either way a client configuration descriptor is ensured.
		 */
		public Characteristic notifications(boolean notification) {
			if (notification)
				this.properties.notify = true;
			else
				this.properties.indicate = true;
			return clientConfig(); // add Client Characteristic Configuration descriptor
		}

		/**
		 * Clears both flags and removes every client configuration descriptor.
		 */
		public void removeNotifications() {
			this.properties.notify = false;
			this.properties.indicate = false;
			removeClientConfig();
		}

		/**
		 * Finds the client configuration descriptor, or creates a read-write one and puts it first
		 * in the list. A null or empty value becomes notifications-off, and an existing non-empty
		 * value is kept. The descriptor is made active, and the method returns this for chaining.
		 */
		public Characteristic clientConfig() {
			Descriptor ccc = getDescriptor(BleSpec.Uuid.Descriptor.CLIENT_CONFIG_UUID);
			if (ccc == null) {
				ccc = new Descriptor("Client Characteristic Configuration", ClientConfigDescriptor.UUID, GattPermissions.RW, BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
				descriptors.add(0, ccc);
			}
			if (ccc.value == null || ccc.value.length == 0)
				ccc.value = BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE;
			ccc.active = true;
			return this;
		}

		/**
		 * Removes every descriptor with that UUID, duplicates included, through the iterator so
		 * the list is not changed under a for-each; notify and indicate are not touched.
		 */
		public void removeClientConfig() {
			for (Iterator<Descriptor> it = descriptors.iterator(); it.hasNext();) {
				Descriptor descriptor = it.next();
				if (descriptor.uuid.equals(BleSpec.Uuid.Descriptor.CLIENT_CONFIG_UUID))
					it.remove();
			}
		}

		/**
		 * Sets the flag, finds or appends a read-only extended properties descriptor, and
		 * overwrites its two-byte little-endian value: bit 0 for reliable write, bit 1 for
		 * writable auxiliaries. For example, reliableWrite alone gives {0x01, 0x00}, and both give
		 * {0x03, 0x00}.
		 */
		public Characteristic extendedProperties(boolean reliableWrite, boolean writableAuxiliaries) {
			this.properties.extendedProperties = true;
			Descriptor cep = getDescriptor(BleSpec.Uuid.Descriptor.EXTENDED_PROPERTIES_UUID);
			if (cep == null) {
				cep = new Descriptor("Characteristic Extended Properties", ExtendedPropertiesDescriptor.UUID, GattPermissions.R, null);
				descriptors.add(cep);
			}
			byte b0 = 0;
			if (reliableWrite)
				b0 |= 0x01;
			if (writableAuxiliaries)
				b0 |= 0x02;
			cep.value = new byte[] { b0, 0 };
			cep.active = true;
			return this;
		}

		/**
		 * Clears the flag and removes all descriptors with that UUID.
		 */
		public void removeExtendedProperties() {
			this.properties.extendedProperties = false;
			for (Iterator<Descriptor> it = descriptors.iterator(); it.hasNext();) {
				Descriptor descriptor = it.next();
				if (descriptor.uuid.equals(BleSpec.Uuid.Descriptor.EXTENDED_PROPERTIES_UUID))
					it.remove();
			}
		}

		/**
		 * null removes the user description; otherwise a read-only descriptor is found or
		 * appended, made active, and given the text encoded by BleSpec.Format.utf8s.
		 */
		public Characteristic userDescription(String description) {
			if (description == null) {
				removeUserDescription();
				return this;
			}
			Descriptor cud = getDescriptor(BleSpec.Uuid.Descriptor.USER_DESCRIPTION_UUID);
			if (cud == null) {
				cud = new Descriptor("Characteristic User Description", UserDescriptionDescriptor.UUID, GattPermissions.R, null);
				descriptors.add(cud);
			}
			cud.value = BleSpec.Format.utf8s(description);
			cud.active = true;
			return this;
		}

		public void removeUserDescription() {
			for (Iterator<Descriptor> it = descriptors.iterator(); it.hasNext();) {
				Descriptor descriptor = it.next();
				if (descriptor.uuid.equals(BleSpec.Uuid.Descriptor.USER_DESCRIPTION_UUID))
					it.remove();
			}
		}

		/**
		 * Replaces the platform characteristic with one built from packed property and permission
		 * bits and the current value; descriptors are attached only by create(boolean).
		 */
		public BluetoothGattCharacteristic create() {
			characteristic = new BluetoothGattCharacteristic(uuid, properties.pack(), permissions.pack());
			characteristic.setValue(value);
			return characteristic;
		}

		/**
		 * Reuses the current platform characteristic if there is one, looks the spec up in
		 * GattSpec.characteristics by UUID, and gives the wrapper the model's value.
		 */
		public GattCharacteristic create(GattService service) {
			if (characteristic == null)
				create();
			gattCharacteristic = (GattCharacteristic) GattSpec.createObject(GattSpec.characteristics.get(characteristic.getUuid()), characteristic, service);
			gattCharacteristic.setValue(value);
			return gattCharacteristic;
		}

		/**
		 * Builds platform descriptors for all descriptors but attaches only the active ones.
		 */
		public BluetoothGattCharacteristic create(boolean descriptors) {
			create();
			if (descriptors) {
				for (Descriptor descriptor : this.descriptors) {
					BluetoothGattDescriptor gattDescriptor = descriptor.create();
					if (descriptor.active)
						characteristic.addDescriptor(gattDescriptor);
				}
			}
			return characteristic;
		}

		public GattCharacteristic create(GattService service, boolean descriptors) {
			create(service);
			if (descriptors) {
				for (Descriptor descriptor : this.descriptors)
					descriptor.create(gattCharacteristic);
			}
			return gattCharacteristic;
		}

		/**
		 * Platform first, then wrapper, as in Service.update.
		 */
		public void update(GattService service) {
			create(true);
			create(service, true);
		}

		public void updateUuid(UUID uuid, GattService service) {
			if (uuid.equals(this.uuid))
				return;
			this.uuid = uuid;
			update(service);
		}

		/**
		 * Rebuilds only when equals reports a change; the given object is stored as it is, not
		 * copied.
		 */
		public void updateProperties(GattProperties properties, GattService service) {
			if (this.properties.equals(properties))
				return;
			this.properties = properties;
			update(service);
		}

		/**
		 * Same pattern as updateProperties, for permissions.
		 */
		public void updatePermissions(GattPermissions permissions, GattService service) {
			if (this.permissions.equals(permissions))
				return;
			this.permissions = permissions;
			update(service);
		}

		/**
		 * Stores the array reference and pushes it to whichever of the platform and wrapper
		 * objects exists, so it also works before the first build; nothing is rebuilt.
		 */
		public void updateValue(byte[] value) {
			this.value = value;
			if (characteristic != null)
				characteristic.setValue(value);
			if (gattCharacteristic != null)
				gattCharacteristic.setValue(value);
		}

		/**
		 * Adds properties and the descriptor list to GattObjectValue's name, uuid, active,
		 * permissions and value check.
		 */
		@Override
		public boolean equals(Object obj) {
			if (obj == this)
				return true;
			if (obj instanceof Characteristic) {
				Characteristic characteristic = (Characteristic) obj;
				return (super.equals(obj) &&
						Objects.equals(properties, characteristic.properties) &&
						Objects.equals(descriptors, characteristic.descriptors));
			} else
				return super.equals(obj);
		}

		/**
		 * Properties and descriptors are deep-copied; platform and wrapper references stay shared.
		 */
		@Override
		public Object clone() {
			Characteristic characteristic = (Characteristic) super.clone();
			characteristic.properties = (GattProperties) properties.clone();
			if (descriptors != null) {
				characteristic.descriptors = new ArrayList<>(descriptors.size());
				for (Descriptor descriptor : descriptors)
					characteristic.descriptors.add((Descriptor) descriptor.clone());
			}
			return characteristic;
		}
	}

	/**
	 * Model of one descriptor: descriptor and gattDescriptor hold the platform and wrapper objects
	 * from the last build.
	 */
	public static class Descriptor extends GattObjectValue {

		public transient BluetoothGattDescriptor descriptor;
		public transient GattDescriptor gattDescriptor;

		public Descriptor() {
		}

		public Descriptor(String name, UUID uuid, GattPermissions permissions, byte[] value) {
			super(name, uuid, permissions, value);
		}

		public Descriptor(GattSpec.DescriptorSpec descriptorSpec) {
			this(descriptorSpec.name, descriptorSpec.uuid, null, null);
		}

		public Descriptor(GattSpec.ServiceDescriptor serviceDescriptor, byte[] value) {
			this(serviceDescriptor.name, serviceDescriptor.spec.uuid, serviceDescriptor.properties.createPermissions(), value);
		}

		/**
		 * Replaces the platform descriptor with one built from packed permissions and the current
		 * value; only Characteristic.create(boolean) attaches descriptors to a characteristic.
		 */
		public BluetoothGattDescriptor create() {
			descriptor = new BluetoothGattDescriptor(uuid, permissions.pack());
			descriptor.setValue(value);
			return descriptor;
		}

		/**
		 * Reuses the current platform descriptor, looks the spec up in GattSpec.descriptors by
		 * UUID, and sets the model value on the wrapper.
		 */
		public GattDescriptor create(GattCharacteristic characteristic) {
			if (descriptor == null)
				create();
			gattDescriptor = (GattDescriptor) GattSpec.createObject(GattSpec.descriptors.get(descriptor.getUuid()), descriptor, characteristic);
			gattDescriptor.setValue(value);
			return gattDescriptor;
		}

		/**
		 * A fresh platform descriptor is built first so the wrapper wraps it.
		 */
		public void update(GattCharacteristic characteristic) {
			create();
			create(characteristic);
		}

		public void updateUuid(UUID uuid, GattCharacteristic characteristic) {
			if (uuid.equals(this.uuid))
				return;
			this.uuid = uuid;
			update(characteristic);
		}

		/**
		 * Rebuilds only when equals reports a change; the given object is stored without copying.
		 */
		public void updatePermissions(GattPermissions permissions, GattCharacteristic characteristic) {
			if (this.permissions.equals(permissions))
				return;
			this.permissions = permissions;
			update(characteristic);
		}

		/**
		 * Stores the array and pushes it to whichever platform or wrapper object exists; nothing
		 * is rebuilt.
		 */
		public void updateValue(byte[] value) {
			this.value = value;
			if (descriptor != null)
				descriptor.setValue(value);
			if (gattDescriptor != null)
				gattDescriptor.setValue(value);
		}
	}

	/**
	 * Base for characteristics and descriptors that adds permissions and a value; the value starts
	 * as an empty array rather than null.
	 */
	private static class GattObjectValue extends GattObject {

		public GattPermissions permissions = new GattPermissions();
		public byte[] value = new byte[0];

		public GattObjectValue() {
		}

		/**
		 * null permissions or value keep the defaults, so a null value stays an empty array.
		 */
		public GattObjectValue(String name, UUID uuid, GattPermissions permissions, byte[] value) {
			super(name, uuid);
			if (permissions != null)
				this.permissions = permissions;
			if (value != null)
				this.value = value;
		}

		/**
		 * The value is compared by content with Arrays.equals, not by reference.
		 */
		@Override
		public boolean equals(Object obj) {
			if (obj == this)
				return true;
			if (obj instanceof GattObjectValue) {
				GattObjectValue object = (GattObjectValue) obj;
				return (super.equals(obj) &&
						Objects.equals(permissions, object.permissions) &&
						Arrays.equals(value, object.value));
			} else
				return super.equals(obj);
		}

		/**
		 * Permissions and the value array are copied, so the clone can change them independently.
		 */
		@Override
		public Object clone() {
			GattObjectValue object = (GattObjectValue) super.clone();
			object.permissions = (GattPermissions) permissions.clone();
			object.value = value.clone();
			return object;
		}
	}

	/**
	 * Fields common to every model object; new objects start active.
	 */
	public static class GattObject implements Cloneable {

		public String name;
		public UUID uuid;
		public boolean active = true;

		public GattObject() {
		}

		public GattObject(String name, UUID uuid) {
			this.name = name;
			this.uuid = uuid;
		}

		/**
		 * Name, uuid and active flag decide equality; anything that is not a GattObject falls back
		 * to identity, which is false here.
		 */
		@Override
		public boolean equals(Object obj) {
			if (obj == this)
				return true;
			if (obj instanceof GattObject) {
				GattObject object = (GattObject) obj;
				return (Objects.equals(name, object.name) &&
						Objects.equals(uuid, object.uuid) &&
						active == object.active);
			} else
				return super.equals(obj);
		}

		/**
		 * Shallow copy; subclasses deep-copy their own mutable fields.
		 */
		@Override
		public Object clone() {
			try {
				return super.clone();
			} catch (CloneNotSupportedException e) {
				throw new RuntimeException(); // shouldn't happen
			}
		}
	}
}
