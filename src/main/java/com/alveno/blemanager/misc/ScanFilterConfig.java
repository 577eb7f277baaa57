package com.alveno.blemanager.misc;

import android.bluetooth.BluetoothDevice;

import com.alveno.blelib.BleManager;
import com.alveno.blelib.BleScanFilter;
import com.alveno.blelib.BleUtil;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.TypeAdapter;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Objects;
import java.util.regex.Pattern;

/**
 * Scan filter configuration.
 * <p>
 * Use {@link #newFilter()} to add a new {@link BleScanFilter} to the scan filter configuration.
 * <p>
 * The filter and UI configuration can be copied from another configuration by calling {@link #copyConfig(ScanFilterConfig config)}.
 * Call {@link #equalConfig(ScanFilterConfig config)} to check if two scan filters contain the same data.
 * <br>
 * To remove a filter use {@link #removeFilter(int index)}.
 */
public class ScanFilterConfig implements Cloneable {
	
	/** Last saved name of the scan filter configuration. */
	private String nameOrg;
	/** Current name of the scan filter configuration. */
	private transient String name;
	
	/** Last saved {@link BleScanFilter}. */
	private BleScanFilter filterOrg;
	/** Current {@link BleScanFilter}. */
	private transient BleScanFilter filter;
	
	/** Last saved UI filter data. */
	private ArrayList<FilterUI> uiConfigOrg;
	/** Current UI filter data. */
	private transient ArrayList<FilterUI> uiConfig  = new ArrayList<>();
	
	/**
	 * Create a new scan filter configuration without a name, with a single empty subfilter.
	 */
	public static ScanFilterConfig create() {
		return create(null);
	}
	
	/**
	 * Create a new scan filter configuration with a specific name, with a single empty subfilter.
	 *
	 * @param name the filter configuration name
	 */
	public static ScanFilterConfig create(String name) {
		// save() copies the current data into the saved fields and then gives the current fields
		// fresh clones, so later edits do not touch the saved state.
		ScanFilterConfig result = new ScanFilterConfig();
		result.name = name;
		result.newFilter();
		result.save();
		return result;
	}
	
	/**
	 * Get the last saved name of the scan filter configuration.
	 *
	 * @return the last saved name of the scan filter configuration
	 */
	public String getNameOrg() {
		return nameOrg;
	}
	
	/**
	 * Get the name of the scan filter configuration.
	 *
	 * @return the name of the scan filter configuration
	 */
	public String getName() {
		return name;
	}
	
	/**
	 * Set the name of the scan filter configuration.
	 *
	 * @param name the name of the scan filter configuration
	 */
	public void setName(String name) {
		this.name = name;
	}
	
	/**
	 * Get the last saved {@link BleScanFilter}.
	 *
	 * @return the last saved {@link BleScanFilter}
	 */
	public BleScanFilter getFilterOrg() {
		return filterOrg;
	}
	
	/**
	 * Get the current {@link BleScanFilter}.
	 *
	 * @return the current {@link BleScanFilter}
	 */
	public BleScanFilter getFilter() {
		return filter;
	}
	
	/**
	 * Get a descriptive text for this scan filter.
	 *
	 * @return a descriptive text for this scan filter
	 */
	public String getDescription() {
		// "( )" is shown when there are no subfilters.
		return filter != null ? filter.getDescription() : "( )";
	}
	
	/**
	 * Get the last saved UI filter data.
	 *
	 * @return the last saved UI filter data
	 */
	public ArrayList<FilterUI> getUiConfigOrg() {
		return uiConfigOrg;
	}
	
	/**
	 * Get the current UI filter data.
	 *
	 * @return the current UI filter data
	 */
	public ArrayList<FilterUI> getUiConfig() {
		return uiConfig;
	}
	
	/**
	 * Get the number of filter subfilters.
	 *
	 * @return the number of filter subfilters
	 */
	public int size() {
		// The count comes from uiConfig, while isEmpty() tests filter. Both rely on filter being
		// null exactly when uiConfig is empty.
		return uiConfig.size();
	}
	
	/**
	 * Get whether the scan filter configuration is empty (no filters).
	 *
	 * @return true if the scan filter configuration is empty
	 */
	public boolean isEmpty() {
		return filter == null;
	}
	
	/**
	 * Get a filter subfilter's UI configuration.
	 *
	 * @param index the subfilter index
	 * @return the subfilter's UI configuration
	 */
	public FilterUI getUiConfig(int index) {
		return uiConfig.get(index);
	}
	
	/**
	 * Get a filter subfilter's {@link BleScanFilter}.
	 *
	 * @param index the subfilter index
	 * @return the subfilter's {@link BleScanFilter}
	 */
	public BleScanFilter getFilter(int index) {
		// A single subfilter is stored directly as the filter
		if (uiConfig.size() == 1)
			return filter;
		// With two or more subfilters, filter is a container whose getFilters() entries line up
		// with uiConfig by index. With one subfilter the index is ignored.
		return filter.getFilters().get(index);
	}
	
	/** Add a new sub-filter for this scan filter configuration. */
	public void newFilter() {
		// The size is taken before the add, so 0 means this is the first subfilter and 1 means the
		// existing filter must be wrapped.
		int size = uiConfig.size();
		uiConfig.add(new FilterUI());
		BleScanFilter f = new BleScanFilter();
		if (size == 0) {
			filter = f;
		} else if (size == 1) {
			// Make the filter into an OR filter
			filter = new BleScanFilter().filter(filter).filter(f);
		} else {
			filter.filter(f);
		}
	}
	
	/**
	 * Copy data from another {@link ScanFilterConfig} instance.
	 *
	 * @param config the other {@link ScanFilterConfig}
	 */
	public void copyConfig(ScanFilterConfig config) {
		// Only the current filter and UI data are copied. The name and the saved fields keep their
		// values.
		filter = config.getFilter() != null ? (BleScanFilter) config.getFilter().clone() : null;
		uiConfig = new ArrayList<>(config.getUiConfig().size());
		for (FilterUI f : config.getUiConfig())
			uiConfig.add((FilterUI) f.clone());
	}
	
	/**
	 * Check if a {@link ScanFilterConfig} has the same data (name, filter, UI configuration) as this instance.
	 *
	 * @param config the other {@link ScanFilterConfig}
	 * @return true if a {@link ScanFilterConfig} has the same data as this instance
	 */
	public boolean equalConfig(ScanFilterConfig config) {
		if (config == this)
			return true;
		// Both configurations must match in their saved values (equals) and in their current name,
		// filter and UI data.
		return equals(config) &&
				Objects.equals(name, config.name) &&
				Objects.equals(filter, config.filter) &&
				Objects.equals(uiConfig, config.uiConfig);
	}
	
	/**
	 * Remove a subfilter at a specific index.
	 *
	 * @param index the subfilter index
	 */
	public void removeFilter(int index) {
		// Removing from filter.getFilters() at the same index is valid here. A remaining size of
		// at least 1 means there were at least two subfilters, so filter was a container.
		uiConfig.remove(index);
		int size = uiConfig.size();
		if (size == 0)
			filter = null;
		else
			filter.getFilters().remove(index);
		// A single subfilter is stored directly as the filter
		if (size == 1)
			filter = filter.getFilters().get(0);
	}
	
	/** @return false if the name, filter and UI data match their last saved values */
	public boolean modified() {
		// Any null saved value counts as modified, including a null saved name.
		return nameOrg == null || !nameOrg.equals(name) || filterOrg == null || !filterOrg.equals(filter) ||
				uiConfigOrg == null || !uiConfigOrg.equals(uiConfig);
	}
	
	/** Save the current filter data. Calling {@link #reset()} will revert to the saved data. */
	public void save() {
		// The saved fields take the current references. reset() then replaces the current fields
		// with clones, so the two never share objects afterwards.
		nameOrg = name;
		filterOrg = filter;
		uiConfigOrg = uiConfig;
		// Transient pattern text is cleared before the data becomes the saved state.
		for (FilterUI f : uiConfigOrg)
			f.save();
		reset();
	}
	
	/** Reset the current filter data to the last saved values. */
	public void reset() {
		name = nameOrg;
		filter = filterOrg != null ? (BleScanFilter) filterOrg.clone() : null;
		if (uiConfigOrg != null) {
			uiConfig = new ArrayList<>(uiConfigOrg.size());
			for (FilterUI f : uiConfigOrg)
				uiConfig.add((FilterUI) f.clone());
		} else {
			uiConfig = new ArrayList<>();
		}
	}
	
	/**
	 * Update the favorite devices list for each subfilter according to {@link FilterUI#favorites}.
	 *
	 * @param manager the {@link BleManager} providing the favorite devices
	 */
	public void updateFavorites(BleManager manager) {
		// The favorites list is fetched at most once and the same list is passed to every
		// subfilter that uses favorites.
		ArrayList<BluetoothDevice> favorites = null;
		for (int i = 0; i < uiConfig.size(); i++) {
			if (getUiConfig(i).favorites) {
				if (favorites == null)
					favorites = manager.getFavoriteDevices();
				getFilter(i).devices(favorites);
			} else {
				// The cast selects the ArrayList overload of devices(). The null clears any device
				// restriction left from before.
				getFilter(i).devices((ArrayList<BluetoothDevice>) null);
			}
		}
	}
	
	/**
	 * Only the saved values are compared, so unsaved edits do not affect equality. Anything that
	 * is not a ScanFilterConfig compares unequal.
	 */
	@Override
	public boolean equals(Object obj) {
		if (obj == this)
			return true;
		if (obj instanceof ScanFilterConfig) {
			ScanFilterConfig o = (ScanFilterConfig) obj;
			return
					Objects.equals(nameOrg, o.nameOrg) &&
							Objects.equals(filterOrg, o.filterOrg) &&
							Objects.equals(uiConfigOrg, o.uiConfigOrg);
		}
		return super.equals(obj);
	}
	
	@Override
	public Object clone() {
		try {
			// super.clone() is shallow. The filters and UI lists are replaced below so the copy
			// does not share mutable state with this instance.
			ScanFilterConfig result = (ScanFilterConfig) super.clone();
			if (filterOrg != null)
				result.filterOrg = (BleScanFilter) filterOrg.clone();
			if (filter != null)
				result.filter = (BleScanFilter) filter.clone();
			if (uiConfigOrg != null) {
				result.uiConfigOrg = new ArrayList<>(uiConfigOrg.size());
				for (FilterUI f : uiConfigOrg)
					result.uiConfigOrg.add((FilterUI) f.clone());
			}
			result.uiConfig = new ArrayList<>(uiConfig.size());
			for (FilterUI f : uiConfig)
				result.uiConfig.add((FilterUI) f.clone());
			return result;
		} catch (CloneNotSupportedException e) {
			// Impossible
			throw new RuntimeException();
		}
	}
	
	/** Return a copy of this instance with updated name (adding " (copy)" suffix) */
	public ScanFilterConfig copy() {
		// When the name equals the saved name, both get the suffix, for example "Scan" becomes
		// "Scan (copy)" and the copy reports as unmodified.
		ScanFilterConfig result = (ScanFilterConfig) clone();
		if (name != null && name.equals(result.nameOrg))
			result.name = result.nameOrg = name + " (copy)";
		return result;
	}
	
	/**
	 * Create a GSON instance for exporting this instance to JSON format.
	 *
	 * @return the newly created {@link Gson}
	 */
	public static Gson createGson() {
		// Device lists are never written with their contents. An empty list is written as [] and
		// read back as an empty list, and null stays null, so favorites have to be filled in again
		// through updateFavorites().
		return new GsonBuilder()
				.registerTypeAdapter(new TypeToken<ArrayList<BluetoothDevice>>(){}.getType(), new TypeAdapter<ArrayList<BluetoothDevice>>() {
					
					@Override
					public void write(JsonWriter out, ArrayList<BluetoothDevice> value) throws IOException {
						if (value == null) {
							out.nullValue();
							return;
						}
						// Device lists are written as empty arrays
						out.beginArray();
						out.endArray();
					}
					
					@Override
					public ArrayList<BluetoothDevice> read(JsonReader in) throws IOException {
						// A JSON null must be consumed with nextNull() before returning, or the
						// reader would be left on the unread token.
						if (in.peek() == JsonToken.NULL) {
							in.nextNull();
							return null;
						}
						in.beginArray();
						in.endArray();
						return new ArrayList<>();
					}
				})
				.registerTypeAdapter(BluetoothDevice.class, new BleUtil.GsonBluetoothDeviceAdapter())
				.registerTypeAdapter(Pattern.class, new BleUtil.GsonRegexPatternAdapter())
				.create();
	}
	
	/** UI configuration of a {@link BleScanFilter} subfilter. */
	public static class FilterUI implements Cloneable {
		/** Service filter text */
		public String services;
		/** Manufacturer filter text */
		public String manufacturer;
		
		/** Restrict the filter to the favorite devices */
		public boolean favorites = false;
		
		/** Enable/disable matching for all device services instead of any */
		public boolean allServices = false;
		
		/** Enable/disable display of service filter UI */
		public boolean showServices = true;
		/** Enable/disable display of filter name UI */
		public boolean showName = true;
		/** Enable/disable display of filter MAC address UI */
		public boolean showAddress = false;
		/** Enable/disable display of filter scan data UI */
		public boolean showData = false;
		/** Enable/disable display of filter manufacturer UI */
		public boolean showManufacturer = false;
		/** Enable/disable display of RSSI ranges UI */
		public boolean showRssi = false;
		/** Enable/disable display of exclude filters UI */
		public boolean showExclude = false;
		/** Enable/disable display of include filters UI */
		public boolean showInclude = true;
		/** Enable/disable display of favorites filter settings UI */
		public boolean showFavorites = false;
		/** Enable/disable display of service data filter UI */
		public boolean showServiceData = false;
		/** Enable/disable display of service solicitations filter UI */
		public boolean showServiceSolicitation = false;
		
		/** Service data filter text */
		public String serviceData;
		/** Service solicitations filter text */
		public String serviceSolicitation;
		
		/**
		 * These are transient, so they are not serialized, and equals() ignores them. save()
		 * clears them.
		 */
		public transient String namePattern;
		public transient String addressPattern;
		public transient String dataPattern;
		
		/** Save current UI configuration (clear intermediate data). */
		public void save() {
			namePattern = null;
			addressPattern = null;
			dataPattern = null;
		}
		
		/**
		 * Get whether all UI is enabled.
		 *
		 * @return whether all UI is enabled
		 */
		public boolean showAll() {
			// This is true only if every show flag is set.
			return
					showServices &&
							showName &&
							showAddress &&
							showData &&
							showManufacturer &&
							showRssi &&
							showExclude &&
							showInclude &&
							showFavorites &&
							showServiceData &&
							showServiceSolicitation;
		}
		
		@Override
		public boolean equals(Object obj) {
			if (obj == this)
				return true;
			if (obj instanceof FilterUI) {
				FilterUI o = (FilterUI) obj;
				// The transient pattern fields are left out, so intermediate text does not make
				// two configurations differ.
				return
						showServices == o.showServices &&
								showName == o.showName &&
								showAddress == o.showAddress &&
								showData == o.showData &&
								showManufacturer == o.showManufacturer &&
								showRssi == o.showRssi &&
								showExclude == o.showExclude &&
								showInclude == o.showInclude &&
								showFavorites == o.showFavorites &&
								showServiceData == o.showServiceData &&
								showServiceSolicitation == o.showServiceSolicitation &&
								allServices == o.allServices &&
								Objects.equals(services, o.services) &&
								Objects.equals(manufacturer, o.manufacturer) &&
								favorites == o.favorites &&
								Objects.equals(serviceData, o.serviceData) &&
								Objects.equals(serviceSolicitation, o.serviceSolicitation);
			}
			return super.equals(obj);
		}
		
		@Override
		public Object clone() {
			try {
				// The copy is shallow. The fields are strings and booleans, so the copy can be
				// changed independently.
				return super.clone();
			} catch (CloneNotSupportedException e) {
				// Impossible
				throw new RuntimeException();
			}
		}
	}
}
