/*
 * Decides which scanned BLE devices pass a user-built filter. Each filter holds optional
 * conditions on signal strength, advertised services, manufacturer data, chosen devices, name,
 * address and raw advertising bytes, plus a list of child filters. apply first merges the
 * children's results by AND or OR. It then runs its own conditions over that set, or over every
 * input device when there are no children, and may finally complement the result against the
 * input. check and checkHistory reduce apply to a yes/no for one device, the static helpers reuse
 * the same set logic, getDescription renders the tree as a readable boolean expression, and
 * setters return this so calls can be chained.
 */
package com.alveno.blelib;

import android.bluetooth.BluetoothDevice;
import android.util.Log;

import com.alveno.blelib.ui.BleUI;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.UUID;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

public class BleScanFilter implements Cloneable {

	/**
	 * Child filters whose results are merged before this filter's own conditions run; or picks
	 * union (true) or intersection (false), and invert complements the final result against the
	 * input list.
	 */
	protected ArrayList<BleScanFilter> filters = new ArrayList<>();
	protected boolean or = true;
	protected boolean invert = false;

	public static final String EMPTY_DESCRIPTION = "( )";
	/**
	 * Source strings are kept beside the compiled patterns so equals, getDescription and the
	 * case-setting recompile can use them; a pattern that fails to compile keeps its source string
	 * but leaves its Pattern null, which turns that condition off.
	 */
	protected String namePattern, addressPattern, dataPattern;
	protected Pattern name, address, data;
	/**
	 * Each inclusive flag set to true means the device must match the condition; false means it
	 * must not.
	 */
	protected boolean nameInclusive = true, nameCaseInsensitive = true, addressInclusive = true, dataInclusive = true;
	/**
	 * The sentinels mean "no bound"; with only rssiMin set, rssiMax stays at Integer.MAX_VALUE, so
	 * the upper comparison always holds.
	 */
	public static final int RSSI_MIN_INVALID = Integer.MIN_VALUE;
	public static final int RSSI_MAX_INVALID = Integer.MAX_VALUE;
	protected int rssiMin = RSSI_MIN_INVALID, rssiMax = RSSI_MAX_INVALID;

	protected ArrayList<UUID> services = new ArrayList<>();
	protected boolean servicesInclusive = true;
	public static final int MANUFACTURER_INVALID = Integer.MIN_VALUE;
	protected int manufacturer = MANUFACTURER_INVALID;
	protected boolean manufacturerInclusive = true;
	/**
	 * Null turns the device condition off; a non-null but empty list keeps it on, so with
	 * devicesInclusive true no device passes it.
	 */
	protected ArrayList<BluetoothDevice> devices;
	protected boolean devicesInclusive = true;
	protected UUID serviceData;
	protected boolean serviceDataInclusive = true;
	protected ArrayList<UUID> serviceSolicitation = new ArrayList<>();
	protected boolean serviceSolicitationInclusive = true;

	/**
	 * Each pair holds a "show only" flag and a "hide" flag; setting both of a pair lets no device
	 * through, since the second check removes what the first kept and the first rejects the rest.
	 */
	protected boolean mesh = false, hideMesh = false;
	protected boolean beacons = false, hideBeacons = false;
	protected boolean microsoft = false, hideMicrosoft = false;
	protected boolean apple = false, hideApple = false;

	public static final String TAG = "BleScanFilter";

	public BleScanFilter() {
	}

	/**
	 * True when the single device survives apply, which includes a filter with no conditions,
	 * where apply returns its input unchanged.
	 */
	public boolean check(BleScanDevice device) {
		return !apply(Collections.singletonList(device)).isEmpty();
	}

	/**
	 * Replays the stored advertising events one by one into a fresh device object, so a device
	 * matches if any past state passed, not only the latest. Both history arrays are read with the
	 * same index, so the RSSI history must hold at least as many entries as the advertising-data
	 * history.
	 */
	public boolean checkHistory(BleScanDevice device) {
		BleScanDevice d = new BleScanDevice(device.getDevice());
		BleScanDevice.AdvDataEntry[] advDataHistory = device.getAdvDataHistory().data(BleScanDevice.AdvDataEntry.class);
		BleScanDevice.RssiEntry[] rssiHistory = device.getRssiHistory().data(BleScanDevice.RssiEntry.class);
		for (int i = 0; i < advDataHistory.length; i++) {
			d.advertisingEvent(advDataHistory[i].advData, rssiHistory[i].rssi, advDataHistory[i].time);
			if (check(d)) return true;
		}
		return false;
	}

	/**
	 * Devices keep the order in which they were first added, and every condition both records and
	 * prunes membership in filtered through checkCondition.
	 */
	public ArrayList<BleScanDevice> apply(List<BleScanDevice> advDevices) {
		ArrayList<BleScanDevice> filtered = new ArrayList<>();

		// With AND, an empty child result ends the loop at once, because no device can then be in
		// every child's result; each later child narrows the set with retainAll.
		if (!filters.isEmpty()) {
			if (!or) {
				for (BleScanFilter f : filters) {
					ArrayList<BleScanDevice> fd = f.apply(advDevices);
					if (fd.isEmpty()) {
						filtered.clear();
						break;
					}
					if (filtered.isEmpty()) {
						filtered.addAll(fd);
					} else {
						filtered.retainAll(fd);
						if (filtered.isEmpty()) break;
					}
				}
			} else {
				// OR keeps first-seen order and drops duplicates through contains, a linear scan
				// per device.
				for (BleScanFilter f : filters)
					for (BleScanDevice d : f.apply(advDevices))
						if (!filtered.contains(d))
							filtered.add(d);
			}
		}

		// With children the loop walks a copy, because checkCondition adds to and removes from
		// filtered during iteration; without children it tests every input device.
		for (BleScanDevice d : (filters.isEmpty() ? advDevices : new ArrayList<>(filtered))) {
			BleAdvData advData = d.getAdvData();
			// The conditions are nested so the first failing one removes the device and skips the
			// rest. With rssiMin -70 and a device at -80, -80 >= -70 is false, so the device is
			// removed and its services are never tested. RSSI has no inclusive flag, so a range
			// can only require, not exclude.
			if ((rssiMin == RSSI_MIN_INVALID && rssiMax == RSSI_MAX_INVALID) || checkCondition(filtered, d, d.getRssi() >= rssiMin && d.getRssi() <= rssiMax, true)) {
				// containsAll means every listed service must be advertised; a device advertising
				// only one of two listed UUIDs fails when inclusive and passes when exclusive.
				if (services.isEmpty() || checkCondition(filtered, d, advData.getServices().containsAll(services), servicesInclusive)) {
					if (manufacturer == MANUFACTURER_INVALID || checkCondition(filtered, d, advData.hasManufacturerData(manufacturer), manufacturerInclusive)) {
						if (devices == null || checkCondition(filtered, d, devices.contains(d.getDevice()), devicesInclusive)) {
							// The && short-circuits, so if the service-data check fails the
							// solicitation check never runs and the device stays removed.
							if ((serviceData == null || checkCondition(filtered, d, advData.hasServiceData(serviceData), serviceDataInclusive)) &&
							   (serviceSolicitation.isEmpty() || checkCondition(filtered, d, advData.getServiceSolicitation().containsAll(serviceSolicitation), serviceSolicitationInclusive))) {
								// iBeacon and Eddystone both count as a beacon here.
								if ((!mesh || checkCondition(filtered, d, advData.mesh(), true)) &&
									(!hideMesh || checkCondition(filtered, d, advData.mesh(), false)) &&
									(!beacons || checkCondition(filtered, d, advData.iBeacon() || advData.eddystone(), true)) &&
									(!hideBeacons || checkCondition(filtered, d, advData.iBeacon() || advData.eddystone(), false)) &&
									(!microsoft || checkCondition(filtered, d, advData.microsoftBeacon(), true)) &&
									(!hideMicrosoft || checkCondition(filtered, d, advData.microsoftBeacon(), false)) &&
									(!apple || checkCondition(filtered, d, advData.apple(), true)) &&
									(!hideApple || checkCondition(filtered, d, advData.apple(), false))) {
									// A missing name or address is matched as the empty string, so
									// a pattern like ^$ selects unnamed devices; find() accepts a
									// match anywhere in the text.
									if ((name == null || checkCondition(filtered, d, name.matcher(d.getName() != null ? d.getName() : "").find(), nameInclusive)) &&
										(address == null || checkCondition(filtered, d, address.matcher(d.getAddress() != null ? d.getAddress() : "").find(), addressInclusive))) {
										// The raw advertising bytes are matched as a hex string;
										// as the last condition its result acts only through
										// checkCondition's add or remove.
										if (data != null)
											checkCondition(filtered, d, data.matcher(BleUtil.hex(advData.getRaw())).find(), dataInclusive);
									}
								}
							}
						}
					}
				}
			}
		}

		// A filter with no conditions and no children passes everything; a filter that has
		// conditions but matched nothing stays empty.
		if (filtered.isEmpty() && isEmpty())
			filtered = new ArrayList<>(advDevices);

		// The complement keeps input order and is taken against the original list, so a device
		// dropped by an AND of children reappears here.
		if (invert) {
			ArrayList<BleScanDevice> fd = new ArrayList<>(filtered);
			filtered.clear();
			for (BleScanDevice d : advDevices)
				if (!fd.contains(d))
					filtered.add(d);
		}
		return filtered;
	}

	/**
	 * Passes when the observed fact equals the wanted one, so wanted false turns the condition into an
	 * exclusion. The list stays free of duplicates, and a failing device is removed even if an
	 * earlier check added it.
	 */
	protected boolean checkCondition(ArrayList<BleScanDevice> list, BleScanDevice d, boolean observed, boolean wanted) {
		if ((observed && wanted) || (!observed && !wanted)) {
			if (!list.contains(d))
				list.add(d);
			return true;
		}
		list.remove(d);
		return false;
	}

	/**
	 * Keeps input devices whose underlying BluetoothDevice is in favorites, in input order and
	 * without duplicates.
	 */
	public static ArrayList<BleScanDevice> applyFavorites(List<BleScanDevice> advDevices, ArrayList<BluetoothDevice> favorites) {
		ArrayList<BleScanDevice> filtered = new ArrayList<>();
		for (BleScanDevice d : advDevices)
			if (favorites.contains(d.getDevice()) && !filtered.contains(d))
				filtered.add(d);
		return filtered;
	}

	/**
	 * removeAll drops every occurrence of each excluded device, leaving the rest in input order.
	 */
	public static ArrayList<BleScanDevice> invert(List<BleScanDevice> advDevices, ArrayList<BleScanDevice> exclude) {
		ArrayList<BleScanDevice> fd = new ArrayList<>(advDevices);
		fd.removeAll(exclude);
		return fd;
	}

	/**
	 * Same union as the OR branch of apply, usable by subclasses that build their own pipeline.
	 */
	public static ArrayList<BleScanDevice> union(List<BleScanDevice> advDevices, List<BleScanFilter> filters) {
		ArrayList<BleScanDevice> filtered = new ArrayList<>();
		for (BleScanFilter f : filters) {
			for (BleScanDevice d : f.apply(advDevices))
				if (!filtered.contains(d))
					filtered.add(d);
		}
		return filtered;
	}

	/**
	 * Same intersection as the AND branch of apply; an empty filter list yields an empty result,
	 * not the input.
	 */
	public static ArrayList<BleScanDevice> intersection(List<BleScanDevice> advDevices, List<BleScanFilter> filters) {
		ArrayList<BleScanDevice> filtered = new ArrayList<>();
		for (BleScanFilter f : filters) {
			ArrayList<BleScanDevice> fd = f.apply(advDevices);
			if (fd.isEmpty()) {
				filtered.clear();
				break;
			}
			if (filtered.isEmpty()) {
				filtered.addAll(fd);
			} else {
				filtered.retainAll(fd);
				if (filtered.isEmpty()) break;
			}
		}
		return filtered;
	}

	public BleScanFilter filter(BleScanFilter f) {
		filters.add(f);
		return this;
	}

	public BleScanFilter removeFilter(BleScanFilter f) {
		filters.remove(f);
		return this;
	}

	public BleScanFilter filters(List<BleScanFilter> f) {
		filters.clear();
		if (f != null)
			filters.addAll(f);
		return this;
	}

	public BleScanFilter or(boolean or) {
		this.or = or;
		return this;
	}

	public BleScanFilter invert(boolean invert) {
		this.invert = invert;
		return this;
	}

	/**
	 * A null pattern turns the name condition off; an invalid one is logged and also turns it off
	 * while namePattern keeps the text.
	 */
	public BleScanFilter name(String pattern) {
		namePattern = pattern;
		if (pattern == null) {
			name = null;
		} else {
			try {
				name = Pattern.compile(pattern, (nameCaseInsensitive ? Pattern.CASE_INSENSITIVE : 0));
			} catch (PatternSyntaxException e) {
				Log.e(TAG, "Scan filter invalid name pattern", e);
				name = null;
			}
		}
		return this;
	}

	public BleScanFilter nameInclusive(boolean b) {
		nameInclusive = b;
		return this;
	}

	/**
	 * Recompiles the stored name source so the new case setting takes effect in whichever order
	 * the two setters are called; a compile failure here clears name without logging.
	 */
	public BleScanFilter nameCaseInsensitive(boolean b) {
		nameCaseInsensitive = b;
		try {
			if (namePattern != null)
				name = Pattern.compile(namePattern, (nameCaseInsensitive ? Pattern.CASE_INSENSITIVE : 0));
		} catch (PatternSyntaxException e) {
			name = null;
		}
		return this;
	}

	/**
	 * Addresses are always matched case-insensitively, so letter case in the pattern does not
	 * matter.
	 */
	public BleScanFilter address(String pattern) {
		addressPattern = pattern;
		if (pattern == null) {
			address = null;
		} else {
			try {
				address = Pattern.compile(pattern, Pattern.CASE_INSENSITIVE);
			} catch (PatternSyntaxException e) {
				Log.e(TAG, "Scan filter invalid address pattern", e);
				address = null;
			}
		}
		return this;
	}

	public BleScanFilter addressInclusive(boolean b) {
		addressInclusive = b;
		return this;
	}

	/**
	 * Also case-insensitive, so hex digits in the pattern may be written in either case.
	 */
	public BleScanFilter data(String pattern) {
		dataPattern = pattern;
		if (pattern == null) {
			data = null;
		} else {
			try {
				data = Pattern.compile(pattern, Pattern.CASE_INSENSITIVE);
			} catch (PatternSyntaxException e) {
				Log.e(TAG, "Scan filter invalid advertising data pattern", e);
				data = null;
			}
		}
		return this;
	}

	public BleScanFilter dataInclusive(boolean b) {
		dataInclusive = b;
		return this;
	}

	public BleScanFilter rssiMin(int rssi) {
		rssiMin = rssi;
		return this;
	}

	public BleScanFilter rssiMax(int rssi) {
		rssiMax = rssi;
		return this;
	}

	public BleScanFilter service(UUID uuid) {
		services.add(uuid);
		return this;
	}

	public BleScanFilter removeService(UUID uuid) {
		services.remove(uuid);
		return this;
	}

	public BleScanFilter services(List<UUID> uuids) {
		services.clear();
		if (uuids != null)
			services.addAll(uuids);
		return this;
	}

	public BleScanFilter servicesInclusive(boolean b) {
		servicesInclusive = b;
		return this;
	}
	
	public BleScanFilter manufacturer(int id) {
		manufacturer = id;
		return this;
	}

	public BleScanFilter manufacturerInclusive(boolean b) {
		manufacturerInclusive = b;
		return this;
	}

	public BleScanFilter device(BluetoothDevice device) {
		if (devices == null)
			devices = new ArrayList<>();
		devices.add(device);
		return this;
	}

	public BleScanFilter removeDevice(BluetoothDevice device) {
		if (devices != null)
			devices.remove(device);
		return this;
	}

	/**
	 * Null disables the device condition; an empty list instead keeps it active.
	 */
	public BleScanFilter devices(List<BluetoothDevice> list) {
		if (list != null) {
			if (devices == null)
				devices = new ArrayList<>();
			devices.clear();
			devices.addAll(list);
		} else {
			devices = null;
		}
		return this;
	}

	public BleScanFilter devicesInclusive(boolean b) {
		devicesInclusive = b;
		return this;
	}

	public BleScanFilter serviceData(UUID uuid) {
		serviceData = uuid;
		return this;
	}

	public BleScanFilter serviceDataInclusive(boolean b) {
		serviceDataInclusive = b;
		return this;
	}

	public BleScanFilter serviceSolicitation(UUID uuid) {
		serviceSolicitation.add(uuid);
		return this;
	}

	public BleScanFilter removeServiceSolicitation(UUID uuid) {
		serviceSolicitation.remove(uuid);
		return this;
	}

	public BleScanFilter serviceSolicitation(List<UUID> uuids) {
		serviceSolicitation.clear();
		if (uuids != null)
			serviceSolicitation.addAll(uuids);
		return this;
	}

	public BleScanFilter serviceSolicitationInclusive(boolean b) {
		serviceSolicitationInclusive = b;
		return this;
	}

	public BleScanFilter mesh(boolean b) {
		mesh = b;
		return this;
	}

	public BleScanFilter hideMesh(boolean b) {
		hideMesh = b;
		return this;
	}

	public BleScanFilter beacons(boolean b) {
		beacons = b;
		return this;
	}

	public BleScanFilter hideBeacons(boolean b) {
		hideBeacons = b;
		return this;
	}

	public BleScanFilter microsoft(boolean b) {
		microsoft = b;
		return this;
	}

	public BleScanFilter hideMicrosoft(boolean b) {
		hideMicrosoft = b;
		return this;
	}

	public BleScanFilter apple(boolean b) {
		apple = b;
		return this;
	}

	public BleScanFilter hideApple(boolean b) {
		hideApple = b;
		return this;
	}

	/**
	 * Getters return the live lists and objects, so changes made through them alter this filter.
	 */
	public ArrayList<BleScanFilter> getFilters() {
		return filters;
	}

	public boolean isOr() {
		return or;
	}

	public boolean invert() {
		return invert;
	}

	public String getNamePattern() {
		return namePattern;
	}

	public boolean isNameInclusive() {
		return nameInclusive;
	}

	public boolean isNameCaseInsensitive() {
		return nameCaseInsensitive;
	}

	public String getAddressPattern() {
		return addressPattern;
	}

	public boolean isAddressInclusive() {
		return addressInclusive;
	}

	public String getDataPattern() {
		return dataPattern;
	}

	public boolean isDataInclusive() {
		return dataInclusive;
	}

	public int getRssiMin() {
		return rssiMin;
	}

	public int getRssiMax() {
		return rssiMax;
	}

	public ArrayList<UUID> getServices() {
		return services;
	}

	public boolean isServicesInclusive() {
		return servicesInclusive;
	}

	public int getManufacturer() {
		return manufacturer;
	}

	public boolean isManufacturerInclusive() {
		return manufacturerInclusive;
	}

	public ArrayList<BluetoothDevice> getDevices() {
		return devices;
	}

	public boolean isDevicesInclusive() {
		return devicesInclusive;
	}

	public UUID getServiceData() {
		return serviceData;
	}

	public boolean isServiceDataInclusive() {
		return serviceDataInclusive;
	}

	public ArrayList<UUID> getServiceSolicitation() {
		return serviceSolicitation;
	}

	public boolean isServiceSolicitationInclusive() {
		return serviceSolicitationInclusive;
	}

	public boolean mesh() {
		return mesh;
	}

	public boolean hideMesh() {
		return hideMesh;
	}

	public boolean beacons() {
		return beacons;
	}

	public boolean hideBeacons() {
		return hideBeacons;
	}

	public boolean microsoft() {
		return microsoft;
	}

	public boolean hideMicrosoft() {
		return hideMicrosoft;
	}

	public boolean apple() {
		return apple;
	}

	public boolean hideApple() {
		return hideApple;
	}

	/**
	 * Counts only conditions that change the result; or, invert and the inclusive flags alone do
	 * not make a filter non-empty. The name, address and data checks look at the compiled pattern,
	 * so a filter whose only pattern failed to compile is empty.
	 */
	public boolean isEmpty() {
		return filters.isEmpty() &&
			rssiMin == RSSI_MIN_INVALID && rssiMax == RSSI_MAX_INVALID &&
			services.isEmpty() && manufacturer == MANUFACTURER_INVALID && devices == null && serviceData == null && serviceSolicitation.isEmpty() &&
			!mesh && !hideMesh && !beacons && !hideBeacons && !microsoft && !hideMicrosoft && !apple && !hideApple &&
			name == null && address == null && data == null;
	}
	
	/**
	 * Device lists are compared only by whether they are set, not by their contents, and child
	 * filters are compared in order through their own equals.
	 */
	public boolean equals(Object o) {
		if (o == this) return true;
		if (o instanceof BleScanFilter) {
			BleScanFilter f = (BleScanFilter) o;
			return filters.equals(f.filters) && or == f.or && invert == f.invert &&
				Objects.equals(namePattern, f.namePattern) && nameInclusive == f.nameInclusive && nameCaseInsensitive == f.nameCaseInsensitive &&
				Objects.equals(addressPattern, f.addressPattern) && addressInclusive == f.addressInclusive &&
				Objects.equals(dataPattern, f.dataPattern) && dataInclusive == f.dataInclusive &&
				rssiMin == f.rssiMin && rssiMax == f.rssiMax &&
				services.equals(f.services) && servicesInclusive == f.servicesInclusive &&
				manufacturer == f.manufacturer && manufacturerInclusive == f.manufacturerInclusive &&
				(devices == null) == (f.devices == null) && devicesInclusive == f.devicesInclusive &&
				Objects.equals(serviceData, f.serviceData) && serviceDataInclusive == f.serviceDataInclusive &&
				serviceSolicitation.equals(f.serviceSolicitation) && serviceSolicitationInclusive == f.serviceSolicitationInclusive &&
				mesh == f.mesh && hideMesh == f.hideMesh &&
				beacons == f.beacons && hideBeacons == f.hideBeacons &&
				microsoft == f.microsoft && hideMicrosoft == f.hideMicrosoft &&
				apple == f.apple && hideApple == f.hideApple;
		}
		return super.equals(o);
	}

	/**
	 * Children are cloned recursively and the lists are copied, so edits to the clone's lists do
	 * not reach this filter; list elements and the immutable compiled Patterns are shared.
	 */
	public Object clone() {
		try {
			BleScanFilter clone = (BleScanFilter) super.clone();
			clone.filters = new ArrayList<>(filters.size());
			for (BleScanFilter f : filters)
				clone.filters.add((BleScanFilter) f.clone());
			clone.services = new ArrayList<>(services);
			if (devices != null)
				clone.devices = new ArrayList<>(devices);
			clone.serviceSolicitation = new ArrayList<>(serviceSolicitation);
			return clone;
		} catch (CloneNotSupportedException e) {
			throw new RuntimeException(); // Should never happen
		}
	}

	/**
	 * Each term is written with a trailing " && " and the last one is trimmed at the end. One
	 * required service plus rssiMin -70 gives "Service(...) && RSSI >= -70", and an inverted
	 * filter wraps that as "!(...)".
	 */
	public String getDescription() {
		StringBuilder sb = new StringBuilder();

		if (invert) sb.append("!(");

		if (!filters.isEmpty()) {
			ArrayList<String> list = new ArrayList<>();
			for (BleScanFilter filter: filters)
				list.add(filter.getDescription());
			// Only an OR group is parenthesised; an AND group is written bare, since its members
			// join the following terms with the same &&.
			if (or) sb.append("(");
			sb.append(BleUtil.join(list, or ? " || " : " && "));
			if (or) sb.append(")");
			sb.append(" && ");
		}
		if (!services.isEmpty()) {
			if (!servicesInclusive) sb.append("!");
			sb.append("Service");
			sb.append("(");
			sb.append(BleUtil.join(BleUI.servicesText(services, BleUI.SERVICE_TEXT_SHORT | BleUI.SERVICE_TEXT_NAME_ONLY | BleUI.SERVICE_TEXT_NAME), ", "));
			sb.append(")");
			sb.append(" && ");
		}
		if (name != null) {
			if (!nameInclusive) sb.append("!");
			sb.append("Name");
			sb.append("(/");
			sb.append(namePattern);
			sb.append("/)");
			sb.append(" && ");
		}
		if (address != null) {
			if (!addressInclusive) sb.append("!");
			sb.append("Address");
			sb.append("(/");
			sb.append(addressPattern);
			sb.append("/)");
			sb.append(" && ");
		}
		if (data != null) {
			if (!dataInclusive) sb.append("!");
			sb.append("Data");
			sb.append("(/");
			sb.append(dataPattern);
			sb.append("/)");
			sb.append(" && ");
		}
		if (manufacturer != MANUFACTURER_INVALID) {
			if (!manufacturerInclusive) sb.append("!");
			sb.append("Manufacturer");
			sb.append("(");
			sb.append(BleUI.manufacturerNameAndID(manufacturer));
			sb.append(")");
			sb.append(" && ");
		}
		// The form follows which bounds are set: only rssiMin -70 gives "RSSI >= -70", while -80
		// and -40 give "-80 <= RSSI <= -40".
		if (rssiMin != RSSI_MIN_INVALID || rssiMax != RSSI_MAX_INVALID) {
			if (rssiMax == RSSI_MAX_INVALID) {
				sb.append("RSSI");
				sb.append(" >= ");
				sb.append(rssiMin);
			} else if (rssiMin == RSSI_MIN_INVALID) {
				sb.append("RSSI");
				sb.append(" <= ");
				sb.append(rssiMax);
			} else {
				sb.append(rssiMin);
				sb.append(" <= ");
				sb.append("RSSI");
				sb.append(" <= ");
				sb.append(rssiMax);
			}
			sb.append(" && ");
		}
		if (devices != null) {
			if (!devicesInclusive) sb.append("!");
			sb.append("Favorite");
			sb.append(" && ");
		}
		if (serviceData != null) {
			if (!serviceDataInclusive) sb.append("!");
			sb.append("ServiceData");
			sb.append("(");
			sb.append(BleUI.uuidText(serviceData, true, true, true));
			sb.append(")");
			sb.append(" && ");
		}
		if (!serviceSolicitation.isEmpty()) {
			if (!serviceSolicitationInclusive) sb.append("!");
			sb.append("Solicitation");
			sb.append("(");
			sb.append(BleUtil.join(BleUI.servicesText(serviceSolicitation, BleUI.SERVICE_TEXT_SHORT | BleUI.SERVICE_TEXT_NAME_ONLY | BleUI.SERVICE_TEXT_NAME), ", "));
			sb.append(")");
			sb.append(" && ");
		}
		if (apple) {
			sb.append("Apple");
			sb.append(" && ");
		}
		if (hideApple) {
			sb.append("!Apple");
			sb.append(" && ");
		}
		if (microsoft) {
			sb.append("Microsoft");
			sb.append(" && ");
		}
		if (hideMicrosoft) {
			sb.append("!Microsoft");
			sb.append(" && ");
		}
		if (mesh) {
			sb.append("Mesh");
			sb.append(" && ");
		}
		if (hideMesh) {
			sb.append("!Mesh");
			sb.append(" && ");
		}
		if (beacons) {
			sb.append("Beacon");
			sb.append(" && ");
		}
		if (hideBeacons) {
			sb.append("!Beacon");
			sb.append(" && ");
		}

		// Every term ends with the separator, so the last occurrence is the trailing one to cut.
		int i = sb.lastIndexOf(" && ");
		if (i != -1) sb.setLength(i);

		// An inverted filter with no terms would end in "!(", so a space is added to give "!( )",
		// matching the look of EMPTY_DESCRIPTION.
		if (invert) {
			if (sb.lastIndexOf("(") == sb.length() - 1) sb.append(" ");
			sb.append(")");
		}

		// EMPTY_DESCRIPTION is returned only when nothing was written, which cannot happen for an
		// inverted filter.
		return sb.length() > 0 ? sb.toString() : EMPTY_DESCRIPTION;
	}

	/**
	 * Variant that evaluates only child filters and the service list; every other condition set on
	 * it is ignored by apply and by isEmpty.
	 */
	public static class Services extends BleScanFilter {

		@Override
		public ArrayList<BleScanDevice> apply(List<BleScanDevice> advDevices) {
			ArrayList<BleScanDevice> filtered;
			if (filters.isEmpty()) {
				filtered = new ArrayList<>();
			} else if (or) {
				filtered = union(advDevices, filters);
			} else {
				filtered = intersection(advDevices, filters);
			}

			// Without children the loop tests every input device and adds those that pass; with
			// children it walks a copy because checkCondition edits filtered.
			if (!services.isEmpty()) {
				for (BleScanDevice d : (filters.isEmpty() ? advDevices : new ArrayList<>(filtered))) {
					BleAdvData advData = d.getAdvData();
					checkCondition(filtered, d, advData.getServices().containsAll(services), servicesInclusive);
				}
			}

			if (filtered.isEmpty() && isEmpty())
				filtered = new ArrayList<>(advDevices);

			// The static invert gives the same order-preserving complement as the base class.
			if (invert) filtered = invert(advDevices, filtered);
			return filtered;
		}

		@Override
		public boolean isEmpty() {
			return filters.isEmpty() && services.isEmpty();
		}
	}
}
