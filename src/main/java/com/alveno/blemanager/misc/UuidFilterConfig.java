package com.alveno.blemanager.misc;

import com.alveno.blelib.BleUtil;
import com.alveno.blelib.ui.BleUI;

import java.util.ArrayList;
import java.util.Objects;
import java.util.UUID;

/**
 * Scan UUID filter configuration.
 * <p>
 * Each subfilter contains a text input field for entering UUIDs to hide.
 */
public class UuidFilterConfig implements Cloneable {
	
	/** Last saved name of the UUID filter configuration. */
	private String nameOrg;
	/** Current name of the UUID filter configuration. */
	private transient String name;
	
	/** Last saved UI configuration of the UUID subfilters. */
	private ArrayList<FilterUI> uiConfigOrg;
	/** Current UI configuration of the UUID subfilters. */
	private transient ArrayList<FilterUI> uiConfig = new ArrayList<>();
	/** List of UUIDs parsed from the UUID subfilters. */
	private transient ArrayList<UUID> filter = new ArrayList<>();
	
	/**
	 * Create a new scan UUID filter configuration without a name, with a single empty subfilter.
	 */
	public static UuidFilterConfig create() {
		return create(null);
	}
	
	/**
	 * Create a new scan UUID filter configuration with a specific name, with a single empty subfilter.
	 *
	 * @param name the filter configuration name
	 */
	public static UuidFilterConfig create(String name) {
		UuidFilterConfig result = new UuidFilterConfig();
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
	 * Get the list of UUIDs parsed from the UUID subfilters.
	 *
	 * @return the list of UUIDs parsed from the UUID subfilters
	 */
	public ArrayList<UUID> getFilter() {
		return filter;
	}
	
	/** Update (parse) the UUID subfilters and the UUID filter list. */
	public void updateFilter() {
		// A new list is built rather than clearing the old one, so a list obtained earlier from
		// getFilter() is not altered.
		filter = new ArrayList<>();
		for (FilterUI f : uiConfig) {
			// Disabled subfilters and subfilters with no text add no UUIDs.
			if (!f.enabled || f.uuid == null)
				continue;
			// A cached parsed list takes priority over the text. The separator pattern is a comma
			// or a newline with any surrounding whitespace, so "a , b\nc" gives three entries.
			filter.addAll(f.filter != null ? f.filter : BleUtil.parseUuidList(f.uuid, "\\s*[,\n]\\s*"));
		}
		BleUtil.checkParsedUuidList(filter);
	}
	
	/**
	 * Get a descriptive text for this UUID filter.
	 *
	 * @return a descriptive text for this UUID filter
	 */
	public String getDescription() {
		ArrayList<String> strs = new ArrayList<>(filter.size());
		for (UUID uuid : filter)
			strs.add(BleUI.uuidText(uuid, true, true, true));
		// An empty list is shown as "Hide: None".
		return "Hide: " + (!strs.isEmpty() ? BleUtil.join(strs, ", ") : "None");
	}
	
	/**
	 * Get the last saved UI configuration of the UUID subfilters.
	 *
	 * @return the last saved UI configuration of the UUID subfilters
	 */
	public ArrayList<FilterUI> getUiConfigOrg() {
		return uiConfigOrg;
	}
	
	/**
	 * Get the current UI configuration of the UUID subfilters.
	 *
	 * @return the current UI configuration of the UUID subfilters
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
		return uiConfig.size();
	}
	
	/**
	 * Get whether the scan filter configuration is empty (no filters).
	 *
	 * @return true if the scan filter configuration is empty
	 */
	public boolean isEmpty() {
		// Unlike ScanFilterConfig, emptiness is tested on the subfilter list. A configuration
		// whose subfilters are all disabled is still not empty.
		return uiConfig.isEmpty();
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
	
	/** Add a new sub-filter for this scan filter configuration. */
	public void newFilter() {
		// updateFilter() is not needed here, because a new subfilter has no text and adds no
		// UUIDs.
		uiConfig.add(new FilterUI());
	}
	
	/**
	 * Copy data from another {@link UuidFilterConfig} instance.
	 *
	 * @param config the other {@link UuidFilterConfig}
	 */
	public void copyConfig(UuidFilterConfig config) {
		// The name and the saved fields are not copied. The UUID list is rebuilt from the copied
		// subfilters.
		uiConfig = new ArrayList<>(config.getUiConfig().size());
		for (FilterUI f : config.getUiConfig())
			uiConfig.add((FilterUI) f.clone());
		updateFilter();
	}
	
	/**
	 * Check if a {@link UuidFilterConfig} has the same data (name, UUID subfilters) as this instance.
	 *
	 * @param config the other {@link UuidFilterConfig}
	 * @return true if a {@link UuidFilterConfig} has the same data as this instance
	 */
	public boolean equalConfig(UuidFilterConfig config) {
		if (config == this)
			return true;
		return equals(config) &&
				Objects.equals(name, config.name) &&
				Objects.equals(uiConfig, config.uiConfig);
	}
	
	/**
	 * Remove a UUID subfilter at a specific index.
	 *
	 * @param index the subfilter index
	 */
	public void removeFilter(int index) {
		uiConfig.remove(index);
		updateFilter();
	}
	
	/** @return false if the name and filter have reverted to their last saved values */
	public boolean modified() {
		// A null saved name or list always counts as modified.
		return nameOrg == null || !nameOrg.equals(name) || uiConfigOrg == null || !uiConfigOrg.equals(uiConfig);
	}
	
	/** Save the current filter data. Calling {@link #reset()} will revert to the saved data. */
	public void save() {
		// FilterUI.save() clears the cached parsed lists, so the list rebuilt in reset() is parsed
		// from the saved text.
		nameOrg = name;
		uiConfigOrg = uiConfig;
		for (FilterUI f : uiConfigOrg)
			f.save();
		reset();
	}
	
	/** Reset the current filter data to the last saved values. */
	public void reset() {
		name = nameOrg;
		if (uiConfigOrg != null) {
			uiConfig = new ArrayList<>(uiConfigOrg.size());
			for (FilterUI f : uiConfigOrg)
				uiConfig.add((FilterUI) f.clone());
		} else {
			uiConfig = new ArrayList<>();
		}
		updateFilter();
	}
	
	@Override
	public boolean equals(Object obj) {
		if (obj == this)
			return true;
		if (obj instanceof UuidFilterConfig) {
			UuidFilterConfig o = (UuidFilterConfig) obj;
			return
					Objects.equals(nameOrg, o.nameOrg) &&
							Objects.equals(uiConfigOrg, o.uiConfigOrg);
		}
		return super.equals(obj);
	}
	
	@Override
	public Object clone() {
		try {
			UuidFilterConfig result = (UuidFilterConfig) super.clone();
			if (uiConfigOrg != null) {
				result.uiConfigOrg = new ArrayList<>(uiConfigOrg.size());
				for (FilterUI f : uiConfigOrg)
					result.uiConfigOrg.add((FilterUI) f.clone());
			}
			result.uiConfig = new ArrayList<>(uiConfig.size());
			for (FilterUI f : uiConfig)
				result.uiConfig.add((FilterUI) f.clone());
			// super.clone() shares the filter list with this instance. Rebuilding gives the copy
			// its own list. The cloned FilterUI entries still share any cached parsed list.
			result.updateFilter();
			return result;
		} catch (CloneNotSupportedException e) {
			// Impossible
			throw new RuntimeException();
		}
	}
	
	/** Return a copy of this instance with updated name (adding " (copy)" suffix) */
	public UuidFilterConfig copy() {
		UuidFilterConfig result = (UuidFilterConfig) clone();
		if (name != null && name.equals(result.nameOrg))
			result.name = result.nameOrg = name + " (copy)";
		return result;
	}
	
	/** Scan UUID filter subfilter UI data: enable/disable subfilter and the UUIDs text input field. */
	public static class FilterUI implements Cloneable {
		/** UUIDs text input field */
		public String uuid;
		/** Inactive subfilters won't filter out any devices */
		public boolean enabled = true;
		
		/** Already parsed UUIDs, used instead of parsing the text field */
		public transient ArrayList<UUID> filter;
		
		/** Save current UI configuration (clear intermediate data). */
		public void save() {
			filter = null;
		}
		
		@Override
		public boolean equals(Object obj) {
			if (obj == this)
				return true;
			if (obj instanceof FilterUI) {
				FilterUI o = (FilterUI) obj;
				// The cached parsed list is left out. Only the text and the enabled flag decide
				// equality.
				return
						Objects.equals(uuid, o.uuid) &&
								enabled == o.enabled;
			}
			return super.equals(obj);
		}
		
		@Override
		public Object clone() {
			try {
				return super.clone();
			} catch (CloneNotSupportedException e) {
				// Impossible
				throw new RuntimeException();
			}
		}
	}
}
