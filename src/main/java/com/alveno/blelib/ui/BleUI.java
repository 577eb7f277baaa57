/*
 * Formats Bluetooth Low Energy values (advertising flags, UUIDs, service lists, manufacturer and
 * service data, appearance, intervals, GATT properties and permissions) as display strings, and
 * supplies the Android UI helpers used around them. The formatters build up from small overloads:
 * list variants make one entry per item, and string variants join those lists with a separator the
 * caller gives. The EditText filters share one template: filter() builds the text the edit would
 * produce, blocks keystrokes that are not allowed, colours the field by validity and fires a
 * callback when the value is valid. Dialog helpers create DialogFragment subclasses by reflection
 * and show them either through a FragmentManager or, for a plain Activity, as a standalone
 * AlertDialog. Auto-complete suggestion lists are static caches filled on first use, and a
 * RecyclerView adapter base reorders its backing list while items are dragged.
 */
package com.alveno.blelib.ui;

import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothGattCharacteristic;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.Spanned;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Lifecycle;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.alveno.blelib.BleAdvConfig;
import com.alveno.blelib.BleAdvData;
import com.alveno.blelib.BleLibConfig;
import com.alveno.blelib.BleUtil;
import com.alveno.blelib.R;
import com.alveno.blelib.gatt.GattPermissions;
import com.alveno.blelib.gatt.GattProperties;
import com.alveno.blelib.gatt.GattSpec;
import com.alveno.blelib.gatt.GattSpec.ObjectSpec;
import com.alveno.blelib.spec.BleCompanyID;
import com.alveno.blelib.spec.BleSpec;
import com.alveno.blelib.spec.BleSpec.Appearance.AppearanceSpec;
import com.alveno.blelib.spec.BleSpec.Uuid;

import java.lang.reflect.InvocationTargetException;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Pattern;

import static com.alveno.blelib.BleUtil.checkParsedUuidList;
import static com.alveno.blelib.BleUtil.hex;
import static com.alveno.blelib.BleUtil.hexArray;
import static com.alveno.blelib.BleUtil.join;
import static com.alveno.blelib.BleUtil.parseUuidList;
import static com.alveno.blelib.spec.BleSpec.Uuid.isSigUuid;
import static com.alveno.blelib.spec.BleSpec.Uuid.isSigUuid16;
import static com.alveno.blelib.spec.BleSpec.Uuid.isSigUuid32;
import static com.alveno.blelib.spec.BleSpec.Uuid.shortUuid;
import static com.alveno.blelib.spec.BleSpec.Uuid.sigUuid;

/**
 * Contains common UI widget utilities and formatters.
 */
public class BleUI {
	
	/**
	 * Bit values checked in this order by flagsText, so the names always come out lowest bit
	 * first, whatever order the bits were set in.
	 */
	private static final int[] FLAGS_ORDER = new int[] { 0x01, 0x02, 0x04, 0x08, 0x10 };
	/**
	 * Shared suggestion caches, one per lookup kind. Each starts empty and is filled by its getter
	 * the first time it is asked for. The getters treat an empty list as not yet built, so entries
	 * must not be added to these lists from outside.
	 */
	public static final ArrayList<String> uuidAutoComplete = new ArrayList<>();
	public static final ArrayList<String> serviceUuidAutoComplete = new ArrayList<>();
	public static final ArrayList<String> characteristicUuidAutoComplete = new ArrayList<>();
	public static final ArrayList<String> descriptorUuidAutoComplete = new ArrayList<>();
	public static final ArrayList<String> manufacturerAutoComplete = new ArrayList<>();
	
	/**
	 * Retrieve a color value using the Resources object.
	 *
	 * @param resources The Resources object.
	 * @param id        The unique resource identifier.
	 * @return the hexadecimal color value.
	 */
	public static int getColorResource(Resources resources, int id) {
		// Resources.getColor(int, Theme) exists only from API 23 (M), so older devices use the
		// one-argument form. Passing a null theme resolves the colour without theme attributes.
		return Build.VERSION.SDK_INT < Build.VERSION_CODES.M ? resources.getColor(id) : resources.getColor(id, null);
	}
	
	/**
	 * Hide the soft keyboard.
	 *
	 * @param context The Context class.
	 * @param view    A currently focused View, which would like to receive soft keyboard input.
	 */
	public static void hideKeyboard(Context context, View view) {
		// A null view, or one without a root, makes this return without doing anything, so callers
		// need not check before calling.
		if (view == null || view.getRootView() == null)
			return;
		// The window token is taken from the root view, so any view in the same window can be
		// passed, not just the one that has focus.
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null)
			imm.hideSoftInputFromWindow(view.getRootView().getWindowToken(), 0);
	}
	
	/**
	 * Show the soft keyboard.
	 *
	 * @param context The Context class.
	 * @param view    A currently focused View, which would like to receive soft keyboard input.
	 */
	public static void showKeyboard(Context context, View view) {
		if (view == null || view.getRootView() == null)
			return;
		// Unlike hideKeyboard, this passes the view itself to the input manager, so the keyboard
		// is requested for that view, which should be able to take text input.
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null)
			imm.showSoftInput(view, 0);
	}
	
	/**
	 * Set the bold style to a particular TextView.
	 *
	 * @param textView The TextView, whose style is to be modified.
	 * @param bold     True to set the bold style, false to clear it.
	 */
	public static void setTextViewBold(TextView textView, boolean bold) {
		// The first call stores the view's original typeface in a tag. Every later call styles
		// from that stored typeface rather than from the current one, so turning bold off returns
		// exactly to the original face instead of building on an earlier change.
		if (textView.getTag(R.id.blelibTypeface) == null)
			textView.setTag(R.id.blelibTypeface, textView.getTypeface());
		if (bold)
			textView.setTypeface((Typeface) textView.getTag(R.id.blelibTypeface), Typeface.BOLD);
		else
			textView.setTypeface((Typeface) textView.getTag(R.id.blelibTypeface));
	}
	
	/**
	 * Returns one name per set bit, looked up in BleSpec.AD.flags and ordered by FLAGS_ORDER. Bits
	 * outside FLAGS_ORDER are ignored. Example: 0x06 gives the names for 0x02 and then 0x04, and 0
	 * gives an empty list.
	 */
	public static ArrayList<String> flagsText(int flags) {
		ArrayList<String> flagsList = new ArrayList<>();
		for (int flag : FLAGS_ORDER) {
			if ((flags & flag) != 0) {
				flagsList.add(BleSpec.AD.flags.get(flag));
			}
		}
		return flagsList;
	}
	
	public static String flagsText(BleAdvData advData, String separator) {
		// Uses only element 0 of the flags array returned by the advertising data.
		return join(flagsText(advData.getFlags()[0]), separator);
	}
	
	public static String uuidText(long uuid, boolean prefix) {
		// Passes a width of 2 to hex when the value fits in 16 bits and 4 otherwise. For example,
		// 0x180D gets width 2 and 0x00012345 gets width 4. The prefix flag only decides whether
		// "0x" is put in front.
		return (prefix ? "0x" : "") + hex(uuid, (uuid & ~0xffffL) == 0 ? 2 : 4, true);
	}
	
	public static String uuidText(UUID uuid) {
		// A UUID on the Bluetooth base UUID is shown in its short hex form, for example "0x180D".
		// Any other UUID is shown in full in the standard string form.
		if (isSigUuid(uuid)) {
			return uuidText(shortUuid(uuid), true);
		} else {
			return uuid.toString();
		}
	}
	
	/**
	 * Looks the name up in GattSpec first and, if that has none, in the custom-UUID table when
	 * isCustomSigUuid accepts the value. With name set and a name found, the result is either the
	 * bare name or "Name (0x180D)". Otherwise it is just the hex text.
	 */
	public static String uuidText(long uuid, boolean prefix, boolean name, boolean showOnlyName) {
		ObjectSpec spec = GattSpec.getSpec(sigUuid(uuid));
		String objName = spec != null ? spec.name : null;
		if (objName == null && Uuid.isCustomSigUuid(uuid)) {
			objName = Uuid.Custom.customUUIDs.get((int) uuid);
		}
		String uuidText = uuidText(uuid, prefix);
		if (name && objName != null)
			return showOnlyName ? objName : objName + " (" + uuidText + ")";
		else
			return uuidText;
	}
	
	/**
	 * Full-UUID counterpart of the short form: a known name is shown with the full UUID in braces,
	 * "Name {uuid}", rather than in parentheses.
	 */
	public static String uuidText(UUID uuid, boolean name, boolean showOnlyName) {
		ObjectSpec spec = GattSpec.getSpec(uuid);
		String objName = spec != null ? spec.name : null;
		if (name && objName != null)
			return showOnlyName ? objName : objName + " {" + uuid.toString() + "}";
		else
			return uuid.toString();
	}
	
	/**
	 * Widens the short value to a full SIG UUID and formats it in full form, so the text uses
	 * braces and the whole UUID rather than the hex short form.
	 */
	public static String uuidText(long uuid, boolean name, boolean showOnlyName) {
		return uuidText(sigUuid(uuid), name, showOnlyName);
	}
	
	/**
	 * Picks the short formatter for SIG base UUIDs and the full formatter for all others. This is
	 * the entry point used by serviceDataText and by the auto-complete lists.
	 */
	public static String uuidText(UUID uuid, boolean prefix, boolean name, boolean showOnlyName) {
		if (isSigUuid(uuid)) {
			return uuidText(shortUuid(uuid), prefix, name, showOnlyName);
		} else {
			return uuidText(uuid, name, showOnlyName);
		}
	}
	
	/**
	 * Bit flags for the servicesText family, combined with OR. SHORT (0x60) is SHORT_16 |
	 * SHORT_32. SIG_LAST moves the short-UUID entries after the full ones, and SHORT_NO_PREFIX
	 * drops the "0x".
	 */
	public static final int SERVICE_TEXT_NAME = 0x1;
	public static final int SERVICE_TEXT_NAME_ONLY = 0x2;
	public static final int SERVICE_TEXT_SIG_LAST = 0x4;
	public static final int SERVICE_TEXT_SIG_SEPARATE = 0x8;
	public static final int SERVICE_TEXT_SHORT_NO_PREFIX = 0x10;
	public static final int SERVICE_TEXT_SHORT_16 = 0x20;
	public static final int SERVICE_TEXT_SHORT_32 = 0x40;
	public static final int SERVICE_TEXT_SHORT = 0x60;

	/**
	 * uuid16Text and uuid32Text act as output lists: when given, they are cleared and filled with
	 * the short-form texts. With SIG_SEPARATE set, any supplied output list is left out of the
	 * returned list, so the caller can show it apart. If an output list is null, a local list is
	 * made and merged into the result, and the caller never sees it.
	 */
	public static ArrayList<String> servicesText(List<UUID> uuidList, List<Integer> uuid16List,
	                                             ArrayList<String> uuid16Text, List<Long> uuid32List,
	                                             ArrayList<String> uuid32Text, int flags) {
		ArrayList<String> uuidText = new ArrayList<>();
		boolean sigFirst = (flags & SERVICE_TEXT_SIG_LAST) == 0;
		boolean prefix = (flags & SERVICE_TEXT_SHORT_NO_PREFIX) == 0;
		boolean name = (flags & SERVICE_TEXT_NAME) != 0;
		boolean nameOnly = (flags & SERVICE_TEXT_NAME_ONLY) != 0;
		boolean sigSeparate = (flags & SERVICE_TEXT_SIG_SEPARATE) != 0;
		// The short texts are kept out of the result only when both conditions hold: separate
		// placement was asked for and the caller passed a list to receive them.
		boolean ignore16SigUuid = sigSeparate && uuid16Text != null;
		boolean ignore32SigUuid = sigSeparate && uuid32Text != null;
		if (uuid16List != null) {
			if (uuid16Text == null)
				uuid16Text = new ArrayList<>();
			else
				uuid16Text.clear();
			for (int uuid16 : uuid16List) {
				uuid16Text.add(uuidText(uuid16, prefix, name, nameOnly));
			}
		}
		if (uuid32List != null) {
			if (uuid32Text == null)
				uuid32Text = new ArrayList<>();
			else
				uuid32Text.clear();
			for (long uuid32 : uuid32List) {
				uuid32Text.add(uuidText(uuid32, prefix, name, nameOnly));
			}
		}
		if (sigFirst) {
			if (!ignore16SigUuid && uuid16Text != null)
				uuidText.addAll(uuid16Text);
			if (!ignore32SigUuid && uuid32Text != null)
				uuidText.addAll(uuid32Text);
		}
		// Full UUIDs are added only when they will not also appear in a short list. For example,
		// if uuid16List is given, a full UUID on the SIG 16-bit base is skipped here so it is not
		// listed twice.
		if (uuidList != null) {
			for (UUID uuid : uuidList) {
				if ((uuid16List == null || !isSigUuid16(uuid)) && (uuid32List == null || !isSigUuid32(uuid))) {
					uuidText.add(uuidText(uuid, name, nameOnly));
				}
			}
		}
		if (!sigFirst) {
			if (!ignore16SigUuid && uuid16Text != null)
				uuidText.addAll(uuid16Text);
			if (!ignore32SigUuid && uuid32Text != null)
				uuidText.addAll(uuid32Text);
		}
		return uuidText;
	}

	/**
	 * Simpler variant that works from full UUIDs alone: each SIG 16-bit or 32-bit UUID is
	 * shortened when the matching SHORT flag is set, and the input order is kept. A null uuidList
	 * is not handled here.
	 */
	public static ArrayList<String> servicesText(List<UUID> uuidList, int flags) {
		ArrayList<String> uuidText = new ArrayList<>();
		boolean short16 = (flags & SERVICE_TEXT_SHORT_16) != 0;
		boolean short32 = (flags & SERVICE_TEXT_SHORT_32) != 0;
		boolean prefix = (flags & SERVICE_TEXT_SHORT_NO_PREFIX) == 0;
		boolean name = (flags & SERVICE_TEXT_NAME) != 0;
		boolean nameOnly = (flags & SERVICE_TEXT_NAME_ONLY) != 0;
		for (UUID uuid : uuidList) {
			if (short16 && isSigUuid16(uuid) || short32 && isSigUuid32(uuid))
				uuidText.add(uuidText(shortUuid(uuid), prefix, name, nameOnly));
			else
				uuidText.add(uuidText(uuid, name, nameOnly));
		}
		return uuidText;
	}

	/**
	 * Short lists are passed on only when their SHORT flag is set. Separate output lists are made
	 * only when a separator for them is also given. SIG_SEPARATE is then forced, so short texts
	 * with a separator become their own group and those without one are merged into the main
	 * group. Each empty group turns into null before the three groups are joined in sig-first or
	 * sig-last order.
	 */
	private static String advDataServicesText(ArrayList<UUID> uuidList, ArrayList<Integer> uuid16List,
	                                       ArrayList<Long> uuid32List, int flags, String separator,
	                                       String separator16, String separator32) {
		boolean short16 = (flags & SERVICE_TEXT_SHORT_16) != 0;
		boolean short32 = (flags & SERVICE_TEXT_SHORT_32) != 0;
		boolean sigFirst = (flags & SERVICE_TEXT_SIG_LAST) == 0;
		ArrayList<String> uuid16Text = !short16 || separator16 == null ? null : new ArrayList<>();
		ArrayList<String> uuid32Text = !short32 || separator32 == null ? null : new ArrayList<>();
		ArrayList<String> uuidText = servicesText(uuidList, short16 ? uuid16List : null, uuid16Text,
				short32 ? uuid32List : null, uuid32Text, flags | SERVICE_TEXT_SIG_SEPARATE);
		String uuid16TextStr = uuid16Text != null && !uuid16Text.isEmpty() ? join(uuid16Text, separator16) : null;
		String uuid32TextStr = uuid32Text != null && !uuid32Text.isEmpty() ? join(uuid32Text, separator32) : null;
		String uuidTextStr = !uuidText.isEmpty() ? join(uuidText, separator) : null;
		List<String> textList = sigFirst ? Arrays.asList(uuid16TextStr, uuid32TextStr, uuidTextStr)
				: Arrays.asList(uuidTextStr, uuid16TextStr, uuid32TextStr);
		return join(textList, separator);
	}

	public static String servicesText(BleAdvData advData, int flags, String separator, String separator16,
	                                  String separator32) {
		return advDataServicesText(advData.getServices(), advData.getServices16(), advData.getServices32(), flags,
				separator, separator16, separator32);
	}

	public static String serviceSolicitationText(BleAdvData advData, int flags, String separator, String separator16,
	                                             String separator32) {
		return advDataServicesText(advData.getServiceSolicitation(), advData.getServiceSolicitation16(),
				advData.getServiceSolicitation32(), flags, separator, separator16, separator32);
	}

	/**
	 * Config data holds only full UUIDs, so the short lists are built here. A UUID that qualifies
	 * as 16-bit goes only into the 16-bit list, even when SHORT_32 is also set. Because the lists
	 * are non-null, servicesText then leaves these UUIDs out of the full-form group.
	 */
	public static String advConfigServicesText(ArrayList<UUID> uuids, int flags, String separator, String separator16,
	                                           String separator32) {
		boolean short16 = (flags & SERVICE_TEXT_SHORT_16) != 0;
		boolean short32 = (flags & SERVICE_TEXT_SHORT_32) != 0;
		ArrayList<Integer> uuid16List = short16 ? new ArrayList<Integer>() : null;
		ArrayList<Long> uuid32List = short32 ? new ArrayList<Long>() : null;
		if (short16 || short32) {
			for (UUID uuid : uuids) {
				if (short16 && BleSpec.Uuid.isSigUuid16(uuid))
					uuid16List.add((int) BleSpec.Uuid.shortUuid(uuid));
				else if (short32 && BleSpec.Uuid.isSigUuid32(uuid))
					uuid32List.add(BleSpec.Uuid.shortUuid(uuid));
			}
		}
		return advDataServicesText(uuids, uuid16List, uuid32List, flags, separator, separator16, separator32);
	}

	public static String manufacturerName(int id) {
		// IDs that BleCompanyID does not accept become "Unknown", so the output never depends on a
		// missing name.
		return BleCompanyID.isValidCompanyID(id) ? BleCompanyID.getCompanyName(id) : "Unknown";
	}
	
	public static String manufacturerNameAndID(int id) {
		// Appends the ID in angle brackets after the name, formatted by hex with width 2. These
		// strings are also the manufacturer auto-complete entries.
		return manufacturerName(id) + " <0x" + hex(id, 2, true) + ">";
	}
	
	public static String manufacturerText(int id, byte[] data) {
		return manufacturerNameAndID(id) + " " + hexArray(data, true, true);
	}
	
	public static ArrayList<String> manufacturerText(Map<Integer, byte[]> manufacturer) {
		ArrayList<String> manufacturerText = new ArrayList<>();
		// The keys are sorted so the lines come out in ascending company-ID order no matter how
		// the map iterates.
		ArrayList<Integer> ids = new ArrayList<>(manufacturer.keySet());
		Collections.sort(ids);
		for (int id : ids)
			manufacturerText.add(manufacturerText(id, manufacturer.get(id)));
		return manufacturerText;
	}
	
	public static String manufacturerText(BleAdvData advData, String separator) {
		return join(manufacturerText(advData.getManufacturer()), separator);
	}

	/**
	 * Unlike the map overload, this keeps the list's own order and does not sort.
	 */
	public static ArrayList<String> manufacturerText(ArrayList<BleAdvConfig.ManufacturerData> manufacturer) {
		ArrayList<String> manufacturerText = new ArrayList<>();
		for (BleAdvConfig.ManufacturerData md : manufacturer) {
			manufacturerText.add(manufacturerText(md.id, md.data));
		}
		return manufacturerText;
	}

	public static String manufacturerText(ArrayList<BleAdvConfig.ManufacturerData> manufacturer, String separator) {
		return join(manufacturerText(manufacturer), separator);
	}

	public static String serviceDataText(UUID uuid, byte[] data, boolean prefix, boolean name, boolean showOnlyName) {
		return uuidText(uuid, prefix, name, showOnlyName) + ": " + hexArray(data, true, true);
	}

	public static ArrayList<String> serviceDataText(Map<UUID, byte[]> data) {
		ArrayList<String> dataText = new ArrayList<>();
		ArrayList<UUID> uuids = new ArrayList<>(data.keySet());
		// UUID.compareTo compares the two 64-bit halves as signed numbers, so the order is stable
		// but not always the order the hex strings would sort in.
		Collections.sort(uuids);
		for (UUID uuid : uuids)
			dataText.add(serviceDataText(uuid, data.get(uuid), true, true, false));
		return dataText;
	}

	public static String serviceDataText(BleAdvData advData, String separator) {
		return join(serviceDataText(advData.getServiceData()), separator);
	}

	public static ArrayList<String> serviceDataText(ArrayList<BleAdvConfig.ServiceData> data) {
		ArrayList<String> dataText = new ArrayList<>();
		for (BleAdvConfig.ServiceData sd : data)
			dataText.add(serviceDataText(sd.service, sd.data, true, true, false));
		return dataText;
	}

	public static String serviceDataText(ArrayList<BleAdvConfig.ServiceData> data, String separator) {
		return join(serviceDataText(data), separator);
	}

	public static String appearanceText(int appearance) {
		AppearanceSpec spec = BleSpec.Appearance.appearanceSpecs.get(appearance);
		// A value with no entry in the appearance table becomes "Unknown (n)". The decimal code is
		// always appended.
		return (spec != null ? spec.value : "Unknown") + " (" + appearance + ")";
	}

	public static String txPowerLevelText(int dBm) {
		return dBm + " dBm";
	}

	/**
	 * Shares one lazily built formatter, so repeated calls do not create a new NumberFormat each
	 * time.
	 */
	public static String advertisingIntervalText(float ms) {
		return getAdvertisingIntervalNumberFormat().format(ms) + " ms";
	}

	private static NumberFormat advertisingIntervalNumberFormat;
	/**
	 * Built on first use with BleLibConfig.LOCALE: up to three fraction digits and no grouping.
	 * For example, 1.25 gives "1.25", 100.0 gives "100" and 1000 stays "1000". The locale decides
	 * the decimal separator.
	 */
	public static NumberFormat getAdvertisingIntervalNumberFormat() {
		if (advertisingIntervalNumberFormat == null) {
			advertisingIntervalNumberFormat = NumberFormat.getNumberInstance(BleLibConfig.LOCALE);
			advertisingIntervalNumberFormat.setMinimumFractionDigits(0);
			advertisingIntervalNumberFormat.setMaximumFractionDigits(3);
			advertisingIntervalNumberFormat.setGroupingUsed(false);
		}
		return advertisingIntervalNumberFormat;
	}

	public static String connectionIntervalText(float ms) {
		return getConnectionIntervalNumberFormat().format(ms) + " ms";
	}

	private static NumberFormat connectionIntervalNumberFormat;
	/**
	 * Same as the advertising formatter but rounded to two fraction digits, so 7.5 gives "7.5" and
	 * 1.234 gives "1.23".
	 */
	public static NumberFormat getConnectionIntervalNumberFormat() {
		if (connectionIntervalNumberFormat == null) {
			connectionIntervalNumberFormat = NumberFormat.getNumberInstance(BleLibConfig.LOCALE);
			connectionIntervalNumberFormat.setMinimumFractionDigits(0);
			connectionIntervalNumberFormat.setMaximumFractionDigits(2);
			connectionIntervalNumberFormat.setGroupingUsed(false);
		}
		return connectionIntervalNumberFormat;
	}

	public static String supportedFeaturesText(long sup) {
		// The "#" flag adds the 0x prefix, so 26 gives "0x1a", using lowercase hex digits.
		return String.format(BleLibConfig.LOCALE, "%#x", sup);
	}

	/**
	 * Checks the Android property bits in a fixed order and lists a label for each bit that is
	 * set. 0 gives an empty list, and unknown bits are ignored.
	 */
	public static ArrayList<String> propertiesText(int properties) {
		ArrayList<String> list = new ArrayList<>();
		if ((properties & BluetoothGattCharacteristic.PROPERTY_READ) != 0)
			list.add("Read");
		if ((properties & BluetoothGattCharacteristic.PROPERTY_WRITE) != 0)
			list.add("Write");
		if ((properties & BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE) != 0)
			list.add("Write no response");
		if ((properties & BluetoothGattCharacteristic.PROPERTY_NOTIFY) != 0)
			list.add("Notify");
		if ((properties & BluetoothGattCharacteristic.PROPERTY_INDICATE) != 0)
			list.add("Indicate");
		if ((properties & BluetoothGattCharacteristic.PROPERTY_SIGNED_WRITE) != 0)
			list.add("Signed Write");
		if ((properties & BluetoothGattCharacteristic.PROPERTY_BROADCAST) != 0)
			list.add("Broadcast");
		if ((properties & BluetoothGattCharacteristic.PROPERTY_EXTENDED_PROPS) != 0)
			list.add("Extended Properties");
		return list;
	}

	public static String propertiesText(int properties, String separator) {
		return join(propertiesText(properties), separator);
	}

	/**
	 * Gives the same labels in the same order as the int overload, but reads the boolean fields of
	 * GattProperties.
	 */
	public static ArrayList<String> propertiesText(GattProperties properties) {
		ArrayList<String> list = new ArrayList<>();
		if (properties.read)
			list.add("Read");
		if (properties.write)
			list.add("Write");
		if (properties.writeNoResponse)
			list.add("Write no response");
		if (properties.notify)
			list.add("Notify");
		if (properties.indicate)
			list.add("Indicate");
		if (properties.signedWrite)
			list.add("Signed Write");
		if (properties.broadcast)
			list.add("Broadcast");
		if (properties.extendedProperties)
			list.add("Extended Properties");
		return list;
	}

	public static String propertiesText(GattProperties properties, String separator) {
		return join(propertiesText(properties), separator);
	}

	/**
	 * Labels follow the fixed order read, encrypted and MITM variants, then the write variants.
	 * More than one label can appear when more than one permission bit is set.
	 */
	public static ArrayList<String> permissionsText(int permissions) {
		ArrayList<String> list = new ArrayList<>();
		if ((permissions & BluetoothGattCharacteristic.PERMISSION_READ) != 0)
			list.add("Read");
		if ((permissions & BluetoothGattCharacteristic.PERMISSION_READ_ENCRYPTED) != 0)
			list.add("Read (encrypted)");
		if ((permissions & BluetoothGattCharacteristic.PERMISSION_READ_ENCRYPTED_MITM) != 0)
			list.add("Read (encrypted, MITM)");
		if ((permissions & BluetoothGattCharacteristic.PERMISSION_WRITE) != 0)
			list.add("Write");
		if ((permissions & BluetoothGattCharacteristic.PERMISSION_WRITE_ENCRYPTED) != 0)
			list.add("Write (encrypted)");
		if ((permissions & BluetoothGattCharacteristic.PERMISSION_WRITE_ENCRYPTED_MITM) != 0)
			list.add("Write (encrypted, MITM)");
		if ((permissions & BluetoothGattCharacteristic.PERMISSION_WRITE_SIGNED) != 0)
			list.add("Write (signed)");
		if ((permissions & BluetoothGattCharacteristic.PERMISSION_WRITE_SIGNED_MITM) != 0)
			list.add("Write (signed, MITM)");
		return list;
	}

	public static String permissionsText(int permissions, String separator) {
		return join(permissionsText(permissions), separator);
	}

	/**
	 * Boolean-field counterpart of the int overload, with the same labels and order.
	 */
	public static ArrayList<String> permissionsText(GattPermissions permissions) {
		ArrayList<String> list = new ArrayList<>();
		if (permissions.read)
			list.add("Read");
		if (permissions.readEncrypted)
			list.add("Read (encrypted)");
		if (permissions.readEncryptedMitm)
			list.add("Read (encrypted, MITM)");
		if (permissions.write)
			list.add("Write");
		if (permissions.writeEncrypted)
			list.add("Write (encrypted)");
		if (permissions.writeEncryptedMitm)
			list.add("Write (encrypted, MITM)");
		if (permissions.writeSigned)
			list.add("Write (signed)");
		if (permissions.writeSignedMitm)
			list.add("Write (signed, MITM)");
		return list;
	}

	public static String permissionsText(GattPermissions permissions, String separator) {
		return join(permissionsText(permissions), separator);
	}
	
	/**
	 * TextView input filter base class.
	 * @see ValidationInputFilter
	 */
	public static abstract class InputFilterBase implements InputFilter {

		/**
		 * Return the new text of the EditText.
		 *
		 * @param source The new piece of text, that was added or to be inserted.
		 * @param start  The source start position.
		 * @param end    The source end position.
		 * @param dest   The destination text.
		 * @param dstart The destination start position.
		 * @param dend   The destination end position.
		 * @return the new value string.
		 */
		protected String getText(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
			// Builds the text the field would hold if the edit were accepted: the old text before
			// dstart, the inserted slice of source, and the old text after dend. Example: dest
			// "12", source "x", dstart = dend = 1 gives "1x2".
			return dest.subSequence(0, dstart).toString() + source.subSequence(start, end).toString() +
					dest.subSequence(dend, dest.length()).toString();
		}
	}

	/**
	 * A simple abstract text validation input filter for EditText.
	 */
	public static abstract class ValidationInputFilter extends InputFilterBase {

		/**
		 * The field being filtered. The constructor installs this filter on it, so one filter
		 * instance belongs to one EditText.
		 */
		protected EditText editText;
		/**
		 * The field's original text colours, restored whenever the value becomes valid again.
		 */
		protected ColorStateList colors;
		protected int errorColor;
		/**
		 * Result of the latest validation, updated on every accepted edit. It starts false until
		 * the first edit runs through filter().
		 */
		protected boolean valid;

		public ValidationInputFilter(EditText editText) {
			this.editText = editText;
			// The original colours are saved in a tag only once, so if a second filter is built
			// for the same field while it shows the error colour, the saved colours are not
			// overwritten by the error colour.
			if (editText.getTag(R.id.blelibTextColor) == null)
				editText.setTag(R.id.blelibTextColor, editText.getTextColors());
			colors = (ColorStateList) editText.getTag(R.id.blelibTextColor);
			errorColor = BleUI.getColorResource(editText.getResources(), R.color.blelib_invalid_input);
			// setFilters replaces the whole filter array, so any filters already on the field,
			// such as a length limit, are removed.
			editText.setFilters(new InputFilter[] { this });
		}

		/**
		 * Helper method to update the EditText UI.
		 *
		 * @param value True if the new EditText value is valid.
		 */
		protected void updateUI(boolean value) {
			valid = value;
			if (valid)
				editText.setTextColor(colors);
			else
				editText.setTextColor(errorColor);
		}

		/**
		 * Return whether the text value is allowed. This method should check if the
		 * new input text may or may not be typed.
		 *
		 * @param text The new EditText value.
		 * @return whether the text is allowed or not.
		 */
		protected boolean valueAllowed(String text) {
			return true;
		}

		/**
		 * Check the EditText new value for validity.
		 *
		 * @param text The new EditText value.
		 * @return whether the value is valid or not.
		 */
		protected boolean validateValue(String text) {
			return true;
		}

		/**
		 * Validation callback.
		 *
		 * @param text The new EditText value.
		 */
		protected void onValidValue(String text) {}

		@Override
		public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
			String text = getText(source, start, end, dest, dstart, dend);
			if (!valueAllowed(text))
				return dest.subSequence(dstart, dend);
			updateUI(validateValue(text));
			if (valid)
				onValidValue(text);
			return null;
		}

		/**
		 * @return whether the EditText value is valid or not.
		 */
		public boolean isValid() {
			return valid;
		}
	}

	/**
	 * Simple ValidationInputFilter without special restrictions. The value is always allowed.
	 */
	public static class NonEmptyValidationInputFilter extends ValidationInputFilter {

		public NonEmptyValidationInputFilter(EditText editText) {
			super(editText);
		}

		@Override
		protected boolean validateValue(String text) {
			// Ensure that there is some value
			return !text.isEmpty();
		}
	}

	/**
	 * Advanced integer ValidationInputFilter that allows only numeric characters and an optional minus sign.
	 * It also performs range checking on the validated values and allows them if they are in range.
	 * Also, this input filter allows hexadecimal numbers starting with the prefix 0x.
	 */
	public static class IntegerValidationInputFilter extends ValidationInputFilter {

		/**
		 * Partial inputs such as "", "-" and "0x" match on purpose so the user can keep typing.
		 * validateValue then marks them invalid. The signed pattern has no "-0x" form, so negative
		 * values can only be typed in decimal.
		 */
		public static final Pattern VALID_SIGNED = Pattern.compile("0[xX][a-fA-F0-9]*|-?\\d*");
		public static final Pattern VALID_UNSIGNED = Pattern.compile("0[xX][a-fA-F0-9]*|\\d*");
		protected long min, max;
		protected boolean emptyAllowed;

		public IntegerValidationInputFilter(EditText editText, long min, long max, boolean emptyAllowed) {
			super(editText);
			this.min = min;
			this.max = max;
			this.emptyAllowed = emptyAllowed;
		}

		/**
		 * The minus sign is allowed only when the range reaches below zero, so an unsigned field
		 * never accepts "-".
		 */
		@Override
		protected boolean valueAllowed(String text) {
			// Allow digits or a 0x hex value, and a negative sign only if the range is signed
			return (min < 0 ? VALID_SIGNED : VALID_UNSIGNED).matcher(text).matches();
		}

		/**
		 * Long.decode reads decimal, 0x hex and a leading minus sign. Text it cannot parse, or
		 * that overflows a long, lands in the catch and counts as invalid. Example: with range
		 * 0..255, "0x1FF" decodes to 511, which is above max, so the field turns to the error
		 * colour.
		 */
		@Override
		protected boolean validateValue(String text) {
			try {
				// Empty text skips parsing and is valid only when emptyAllowed is set.
				if (text.isEmpty())
					return emptyAllowed;
				long value = Long.decode(text); // Allow hexadecimal input values using 0x prefix
				if (value < min || value > max)
					return false;
			} catch (NumberFormatException e) {
				return false;
			}
			return true;
		}

		public long getMin() {
			return min;
		}

		public long getMax() {
			return max;
		}

		public boolean isEmptyAllowed() {
			return emptyAllowed;
		}
	}

	/**
	 * ValidationInputFilter that allows only byte array values.
	 */
	public static class ByteArrayValidationInputFilter extends ValidationInputFilter {

		/**
		 * Matches any text that has at least one character other than a hex digit, a space or a
		 * square bracket. valueAllowed negates the match, so such a keystroke is blocked.
		 */
		public static final Pattern INVALID_BYTE_ARRAY = Pattern.compile(".*[^a-fA-F0-9 \\[\\]].*");
		protected boolean emptyAllowed;

		public ByteArrayValidationInputFilter(EditText editText, boolean emptyAllowed) {
			super(editText);
			this.emptyAllowed = emptyAllowed;
		}

		@Override
		protected boolean valueAllowed(String text) {
			// Allow hexadecimal digits, spaces and brackets only to form a byte array
			return !INVALID_BYTE_ARRAY.matcher(text).matches();
		}

		@Override
		protected boolean validateValue(String text) {
			// Valid when BleUtil.hex2bytes returns a non-null result and the text is either
			// non-empty or allowed to be empty.
			return BleUtil.hex2bytes(text) != null && (emptyAllowed || !text.isEmpty());
		}

		public boolean isEmptyAllowed() {
			return emptyAllowed;
		}
	}

	/**
	 * ValidationInputFilter that allows only valid manufacturers or their IDs.
	 */
	public static class ManufacturerValidationInputFilter extends ValidationInputFilter {

		protected int id = -1; // Invalid ID for the default value

		public ManufacturerValidationInputFilter(EditText editText) {
			super(editText);
		}

		@Override
		protected boolean validateValue(String text) {
			// The parsed ID is stored on every validation, so getID always reflects the latest
			// text, and is -1 while the text does not parse.
			id = BleUtil.parseManufacturer(text);
			return id != -1; // -1 is the unique invalid ID
		}

		public int getID() {
			return id;
		}
	}

	/**
	 * ValidationInputFilter that allows only valid UUID values.
	 */
	public static class UuidInputFilter extends ValidationInputFilter {

		protected UUID uuid;

		public UuidInputFilter(EditText editText) {
			super(editText);
		}

		@Override
		protected boolean validateValue(String text) {
			// The text is split on commas or newlines, with the whitespace around them ignored. It
			// is valid only when the list passes checkParsedUuidList and holds exactly one UUID,
			// so typing a second UUID after a comma makes it invalid.
			ArrayList<UUID> uuids = parseUuidList(text, "\\s*[,\n]\\s*");
			boolean valid = checkParsedUuidList(uuids) && uuids.size() == 1;
			// The stored UUID is cleared to null whenever the text is invalid, so getUuid never
			// returns a stale value.
			uuid = valid ? uuids.get(0) : null;
			return valid;
		}

		public UUID getUuid() {
			return uuid;
		}
	}

	/**
	 * Abstract DialogFragment that can keep its state in a retained state fragment,
	 * which is saved and restored along with the dialog.
	 */
	public static abstract class DialogFragmentState extends DialogFragment {

		protected static final String KEY = "DialogFragmentState";

		/**
		 * On first creation, the subclass's state fragment is added with setRetainInstance(true),
		 * so the same instance survives configuration changes. On recreation, it is found again by
		 * its tag and handed to restoreState. This runs only when hasState() returns true and a
		 * FragmentManager exists.
		 */
		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			if (hasState() && getFragmentManager() != null) {
				if (savedInstanceState == null) {
					Fragment fragment = getStateFragment();
					fragment.setRetainInstance(true);
					getFragmentManager().beginTransaction().add(fragment, getStateKey()).commit();
				} else {
					restoreState(getFragmentManager().findFragmentByTag(getStateKey()));
				}
			}
		}

		@Override
		public void onSaveInstanceState(Bundle saveInstanceState) {
			// Calls saveState with whatever fragment is found under the state tag, which may be
			// null when no state fragment was ever added.
			super.onSaveInstanceState(saveInstanceState);
			saveState(getFragmentManager().findFragmentByTag(getStateKey()));
		}

		/**
		 * A subclass that overrides hasState() to return true must also return a new fragment
		 * here, because onCreate calls setRetainInstance on the result.
		 */
		protected Fragment getStateFragment() {
			return null;
		}

		/**
		 * All subclasses share this tag unless they override it, so two stateful dialogs open at
		 * the same time need distinct keys.
		 */
		protected String getStateKey() {
			return KEY;
		}

		protected boolean hasState() {
			return false;
		}

		protected void saveState(Fragment fragment) {}

		protected void restoreState(Fragment fragment) {}

		@SuppressWarnings("WeakerAccess")
		public void setOkButtonEnabled(boolean enabled) {
			if (getDialog() instanceof AlertDialog) {
				Button button = ((AlertDialog) getDialog()).getButton(AlertDialog.BUTTON_POSITIVE);
				if (button != null)
					button.setEnabled(enabled);
			}
		}
	}

	/**
	 * Abstract class for alert dialogs.
	 */
	public static abstract class AlertDialogFragment extends DialogFragmentState {

		/**
		 * Set only when the dialog is built standalone through createAlertDialog. When it stays
		 * null, the fragment is hosted by a FragmentManager.
		 */
		protected Activity activity;
		protected AlertDialog alertDialog;

		public abstract AlertDialog onCreateAlertDialog(Activity activity, Bundle savedInstanceState);

		@SuppressWarnings({ "unused", "WeakerAccess" })
		public AlertDialog createAlertDialog(Activity activity) {
			this.activity = activity;
			return alertDialog = onCreateAlertDialog(activity, null);
		}

		public AlertDialog getAlertDialog() {
			return alertDialog;
		}

		/**
		 * @return the Activity that hosts the dialog or null if it is not created for an Activity.
		 */
		public Activity getDialogActivity() {
			return activity == null ? getActivity() : activity;
		}

		@Override
		public Dialog getDialog() {
			// A standalone dialog is not known to the DialogFragment base class, so the stored one
			// takes precedence over super.getDialog().
			return alertDialog == null ? super.getDialog() : alertDialog;
		}

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			return onCreateAlertDialog(getActivity(), savedInstanceState);
		}

		@Override
		public void dismiss() {
			// Without a FragmentManager the fragment was never added, so the base dismiss does not
			// apply and the standalone dialog is closed directly.
			if (getFragmentManager() != null)
				super.dismiss();
			else if (alertDialog != null)
				alertDialog.dismiss();
		}

		@Override
		public void dismissAllowingStateLoss() {
			if (getFragmentManager() != null)
				super.dismissAllowingStateLoss();
			else if (alertDialog != null)
				alertDialog.dismiss();
		}

		@Override
		public void onDismiss(DialogInterface dialog) {
			// Don't delegate to super if this fragment is standalone, i.e. has no FragmentManager
			if (getFragmentManager() != null)
				super.onDismiss(dialog);
		}

		@Override
		public void onCancel(DialogInterface dialog) {
			// Don't delegate to super if this fragment is standalone, i.e. has no FragmentManager
			if (getFragmentManager() != null)
				super.onCancel(dialog);
		}
	}

	/**
	 * Alert dialog fragment used to display a message with an Ok button.
	 */
	public static class MessageDialogFragment extends AlertDialogFragment {

		@Override
		public AlertDialog onCreateAlertDialog(Activity activity, Bundle savedInstanceState) {
			// Reads its text from arguments: a "title" or "message" string, or, if that is
			// missing, a "titleID" or "messageID" string resource. "okButton" defaults to true.
			// Arguments must be set before this runs.
			Bundle args = getArguments();
			String title = args.getString("title");
			if (title == null && args.containsKey("titleID"))
				title = activity.getString(args.getInt("titleID"));
			String message = args.getString("message");
			if (message == null && args.containsKey("messageID"))
				message = activity.getString(args.getInt("messageID"));
			boolean okButton = args.getBoolean("okButton", true);
			AlertDialog.Builder builder = new AlertDialog.Builder(activity).setTitle(title).setMessage(message);
			if (okButton) {
				// A null listener still lets the button close the dialog, since AlertDialog
				// buttons dismiss it by default.
				builder.setPositiveButton(android.R.string.ok, null);
			}
			return builder.create();
		}
	}

	/**
	 * Dialogs constructors helper.
	 */
	public static <T extends DialogFragment> T showDialog(FragmentManager manager, Class<T> cls, boolean show) {
		// cls must have a public no-argument constructor. Any reflection failure returns null
		// instead of throwing, so callers that use the result directly get a NullPointerException.
		// The simple class name is used as the fragment tag.
		try {
			T fragment = cls.getConstructor().newInstance();
			if (show)
				fragment.show(manager, cls.getSimpleName());
			return fragment;
		} catch (NoSuchMethodException | IllegalAccessException | InstantiationException | InvocationTargetException e) {
			return null;
		}
	}

	public static <T extends DialogFragment> T showDialog(FragmentManager manager, Class<T> cls) {
		return showDialog(manager, cls, true);
	}

	public static <T extends DialogFragment> T showDialog(FragmentActivity activity, Class<T> cls) {
		// Shows the dialog only when the activity is at least STARTED. Earlier, the caller gets a
		// fragment that exists but has not been shown.
		return showDialog(activity.getSupportFragmentManager(), cls,
				activity.getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED));
	}

	public static <T extends DialogFragment> T showDialog(Fragment parent, Class<T> cls) {
		// Uses the same STARTED check against the parent's activity, then makes the parent the
		// target fragment so the dialog can reach it through getTargetFragment.
		T df = showDialog(parent.getFragmentManager(), cls,
				parent.getActivity().getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED));
		df.setTargetFragment(parent, 0);
		return df;
	}

	/**
	 * Same pattern for the platform android.app fragments, except that the show decision comes
	 * from the caller here.
	 */
	public static android.app.DialogFragment showDialog(android.app.FragmentManager manager, Class<? extends android.app.DialogFragment> cls, boolean show) {
		try {
			android.app.DialogFragment fragment = cls.getConstructor().newInstance();
			if (show)
				fragment.show(manager, cls.getSimpleName());
			return fragment;
		} catch (NoSuchMethodException | IllegalAccessException | InstantiationException | InvocationTargetException e) {
			return null;
		}
	}

	public static android.app.DialogFragment showDialog(android.app.FragmentManager manager, Class<? extends android.app.DialogFragment> cls) {
		return showDialog(manager, cls, true);
	}

	/**
	 * Unlike the FragmentActivity overload, this one always shows, with no lifecycle check.
	 */
	public static android.app.DialogFragment showDialog(Activity activity, Class<? extends android.app.DialogFragment> cls) {
		return showDialog(activity.getFragmentManager(), cls);
	}

	public static android.app.DialogFragment showDialog(android.app.Fragment parent, Class<? extends android.app.DialogFragment> cls) {
		android.app.DialogFragment df = showDialog(parent.getFragmentManager(), cls);
		df.setTargetFragment(parent, 0);
		return df;
	}

	public static DialogFragment showAlertDialog(Activity activity, Class<? extends AlertDialogFragment> cls) {
		return showAlertDialog(activity, cls, null);
	}

	private static DialogFragment showAlertDialog(Activity activity, Class<? extends AlertDialogFragment> cls,
	                                              Bundle args) {
		// For a FragmentActivity, the dialog goes through the FragmentManager and args is not
		// passed along. Callers that need arguments set them on the returned fragment.
		if (activity instanceof FragmentActivity) {
			// Adhere to a more modern design, using DialogFragment(s)
			return showDialog((FragmentActivity) activity, cls);
		} else {
			try {
				// Plain Activity: create and show the AlertDialog directly
				AlertDialogFragment dialog = cls.getConstructor().newInstance();
				dialog.setArguments(args);
				AlertDialog alertDialog = dialog.createAlertDialog(activity);
				// DialogFragment implements OnCancelListener and OnDismissListener, so the
				// fragment itself receives these callbacks. AlertDialogFragment's overrides skip
				// the base handling here because no FragmentManager is attached.
				alertDialog.setOnCancelListener(dialog);
				alertDialog.setOnDismissListener(dialog);
				alertDialog.show();
				return dialog;
			} catch (NoSuchMethodException | IllegalAccessException | InstantiationException | InvocationTargetException e) {
				return null;
			}
		}
	}

	public static MessageDialogFragment showMessageDialog(Activity activity, String title, String message) {
		Bundle args = new Bundle();
		args.putString("title", title);
		args.putString("message", message);
		MessageDialogFragment dialog = (MessageDialogFragment) showAlertDialog(activity, MessageDialogFragment.class, args);
		// On the fragment path, show() only commits a transaction, so the dialog is created later
		// and still sees these arguments. On the plain-Activity path, the arguments were already
		// set before the dialog was built.
		dialog.setArguments(args);
		return dialog;
	}

	public static MessageDialogFragment showMessageDialog(Activity activity, int titleID, int messageID) {
		Bundle args = new Bundle();
		// A title ID of 0 is treated as no title: the key is left out, so the title stays null.
		if (titleID != 0)
			args.putInt("titleID", titleID);
		args.putInt("messageID", messageID);
		MessageDialogFragment dialog = (MessageDialogFragment) showAlertDialog(activity, MessageDialogFragment.class, args);
		dialog.setArguments(args);
		return dialog;
	}

	public static MessageDialogFragment showMessageDialog(Fragment parent, String title, String message) {
		Bundle args = new Bundle();
		args.putString("title", title);
		args.putString("message", message);
		MessageDialogFragment dialog = showDialog(parent, MessageDialogFragment.class);
		dialog.setArguments(args);
		return dialog;
	}

	public static MessageDialogFragment showMessageDialog(Fragment parent, int titleID, int messageID) {
		Bundle args = new Bundle();
		if (titleID != 0)
			args.putInt("titleID", titleID);
		args.putInt("messageID", messageID);
		MessageDialogFragment dialog = showDialog(parent, MessageDialogFragment.class);
		dialog.setArguments(args);
		return dialog;
	}

	/************************Auto-complete text views and adapters********************************/

	public static abstract class AutoCompleteAdapter extends ArrayAdapter<String> {

		/**
		 * Suggestion source shared with the static caches. Subclasses assign it in
		 * initAutoComplete before the first filtering.
		 */
		protected ArrayList<String> autoComplete;

		public AutoCompleteAdapter(Context context, int resource) {
			super(context, resource);
		}

		public AutoCompleteAdapter(Context context) {
			this(context, android.R.layout.simple_dropdown_item_1line);
		}

		/**
		 * Initialize the auto-complete data if it is null.
		 */
		@SuppressWarnings("ConstantConditions")
		protected abstract void initAutoComplete();

		private final Filter filter = new Filter() {
			@Override
			protected FilterResults performFiltering(CharSequence constraint) {
				// A null constraint yields empty results, and publishResults then clears the
				// adapter.
				if (constraint == null)
					return new FilterResults();
				// Filtering runs off the main thread, so the suggestion list is first built here,
				// not in the constructor.
				initAutoComplete();
				ArrayList<String> startsWith = new ArrayList<>();
				ArrayList<String> contains = new ArrayList<>();
				// Matching ignores case. Entries that start with the typed text are listed before
				// entries that only contain it. Example: for "rate", "Rate X" comes before "Heart
				// Rate", and each group keeps the source order.
				String filter = constraint.toString().toLowerCase();
				for (String value : autoComplete) {
					String lowerCaseValue = value.toLowerCase();
					if (lowerCaseValue.startsWith(filter))
						startsWith.add(value);
					else if (lowerCaseValue.contains(filter))
						contains.add(value);
				}
				startsWith.addAll(contains);
				FilterResults results = new FilterResults();
				results.count = startsWith.size();
				results.values = startsWith;
				return results;
			}

			@Override
			protected void publishResults(CharSequence constraint, FilterResults results) {
				// Change notification is turned off while the items are added one by one, then a
				// single notifyDataSetChanged redraws the list once. If nothing matched, the
				// adapter is left cleared.
				clear();
				if (results.count == 0)
					return;
				ArrayList<String> filteredList = (ArrayList<String>) results.values;
				setNotifyOnChange(false);
				for (String filterString : filteredList)
					add(filterString);
				notifyDataSetChanged();
			}
		};

		@Override
		public Filter getFilter() {
			return filter;
		}
	}

	public static class UuidAutoCompleteAdapter extends AutoCompleteAdapter {

		public enum Type {
			Service,
			Characteristic,
			Descriptor,
			All
		}
		protected Type type;

		public UuidAutoCompleteAdapter(Context context, int resource, Type type) {
			super(context, resource);
			this.type = type;
		}

		@SuppressWarnings("unused")
		public UuidAutoCompleteAdapter(Context context, Type type) {
			this(context, android.R.layout.simple_dropdown_item_1line, type);
		}

		/**
		 * Runs on every filtering pass but assigns only once, linking the adapter to the shared
		 * static list for its type rather than a copy.
		 */
		@Override
		protected void initAutoComplete() {
			if (autoComplete != null)
				return;
			switch (type) {
			case Service:
				autoComplete = getServiceUuidAutoComplete();
				break;
			case Characteristic:
				autoComplete = getCharacteristicUuidAutoComplete();
				break;
			case Descriptor:
				autoComplete = getDescriptorUuidAutoComplete();
				break;
			case All:
				autoComplete = getUuidAutoComplete();
				break;
			}
		}
	}

	public static class ManufacturerAutoCompleteAdapter extends AutoCompleteAdapter {

		public ManufacturerAutoCompleteAdapter(Context context, int resource) {
			super(context, resource);
		}

		@SuppressWarnings("unused")
		public ManufacturerAutoCompleteAdapter(Context context) {
			super(context);
		}

		@Override
		protected void initAutoComplete() {
			if (autoComplete == null)
				autoComplete = getManufacturerAutoComplete();
		}
	}

	/**
	 * Appends one formatted entry per UUID, with the name and short hex for SIG UUIDs, then sorts
	 * the whole list ignoring case. Callers call it only while the target list is empty, so
	 * entries are not added twice.
	 */
	private static void initUuidAutoComplete(ArrayList<String> autoComplete, Collection<UUID> uuids) {
		autoComplete.ensureCapacity(uuids.size());
		for (UUID uuid : uuids)
			autoComplete.add(uuidText(uuid, true, true, false));
		Collections.sort(autoComplete, String::compareToIgnoreCase);
	}

	public static ArrayList<String> getUuidAutoComplete() {
		if (uuidAutoComplete.isEmpty()) {
			// The combined list merges the keys of services, characteristics and descriptors
			// before formatting and sorting.
			ArrayList<UUID> uuids = new ArrayList<>(GattSpec.services.keySet());
			uuids.addAll(GattSpec.characteristics.keySet());
			uuids.addAll(GattSpec.descriptors.keySet());
			initUuidAutoComplete(uuidAutoComplete, uuids);
		}
		return uuidAutoComplete;
	}

	public static ArrayList<String> getServiceUuidAutoComplete() {
		if (serviceUuidAutoComplete.isEmpty())
			initUuidAutoComplete(serviceUuidAutoComplete, GattSpec.services.keySet());
		return serviceUuidAutoComplete;
	}

	public static ArrayList<String> getCharacteristicUuidAutoComplete() {
		if (characteristicUuidAutoComplete.isEmpty())
			initUuidAutoComplete(characteristicUuidAutoComplete, GattSpec.characteristics.keySet());
		return characteristicUuidAutoComplete;
	}

	public static ArrayList<String> getDescriptorUuidAutoComplete() {
		if (descriptorUuidAutoComplete.isEmpty())
			initUuidAutoComplete(descriptorUuidAutoComplete, GattSpec.descriptors.keySet());
		return descriptorUuidAutoComplete;
	}

	/**
	 * Walks every index of the company-name table and keeps the IDs that isValidCompanyID accepts.
	 * Each entry reads "Name <0x..>", so typing either a name or an ID finds it. The list is
	 * sorted by name, ignoring case.
	 */
	public static ArrayList<String> getManufacturerAutoComplete() {
		if (manufacturerAutoComplete.isEmpty()) {
			manufacturerAutoComplete.ensureCapacity(BleCompanyID.companyNames.length);
			for (int id = 0; id < BleCompanyID.companyNames.length; ++id) {
				if (BleCompanyID.isValidCompanyID(id))
					manufacturerAutoComplete.add(manufacturerNameAndID(id));
			}
			Collections.sort(manufacturerAutoComplete, String::compareToIgnoreCase);
		}
		return manufacturerAutoComplete;
	}

	/**
	 * A RecyclerView vertical adapter that supports drag and swap actions.
	 *
	 * @param <VH> The {@link RecyclerView.ViewHolder} type used by this adapter.
	 */
	public static abstract class RecyclerViewVerticalDragAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

		protected ItemTouchHelper touchHelper;
		/**
		 * False by default, so dragging must be started in code through getTouchHelper().startDrag
		 * until setLongPressDragEnabled(true) is called.
		 */
		private boolean longPressDragEnabled;

		private class TouchHelperCallback extends ItemTouchHelper.SimpleCallback {

			TouchHelperCallback() {
				// Only up and down drag directions and no swipe directions, which limits the
				// helper to vertical reordering.
				super(ItemTouchHelper.UP | ItemTouchHelper.DOWN, 0);
			}

			@Override
			public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source,
			                      RecyclerView.ViewHolder target) {
				// Each step of a drag moves the item one or more positions. Returning true tells
				// ItemTouchHelper that the move happened, so it keeps tracking the new position.
				onItemMove(source.getAdapterPosition(), target.getAdapterPosition());
				return true;
			}

			@Override
			public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {}

			@Override
			public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
				super.clearView(recyclerView, viewHolder);
				// The position is read once the drag ends. RecyclerView rejects adapter
				// notifications while it is computing layout, so the runnable runs at once if it
				// can and otherwise posts itself to run again after the current layout pass.
				int position = viewHolder.getAdapterPosition();
				new Runnable() {
					@Override
					public void run() {
						if (recyclerView.isComputingLayout()) {
							recyclerView.post(this);
						} else {
							onItemMoved(position);
						}
					}
				}.run();
			}

			@Override
			public boolean isLongPressDragEnabled() {
				return longPressDragEnabled;
			}

			@Override
			public boolean isItemViewSwipeEnabled() {
				return false;
			}
		}

		/**
		 * The helper is added as an item decoration and attached, so this must be called once per
		 * RecyclerView before any drag can start.
		 */
		public void createTouchHelper(RecyclerView recyclerView) {
			touchHelper = new ItemTouchHelper(new TouchHelperCallback());
			recyclerView.addItemDecoration(touchHelper);
			touchHelper.attachToRecyclerView(recyclerView);
		}

		public ItemTouchHelper getTouchHelper() {
			return touchHelper;
		}

		protected abstract List<?> getItemList();

		/**
		 * Called for each adjacent swap during a move, so subclasses can mirror the reordering in
		 * parallel data.
		 */
		protected void onItemSwap(int oldPosition, int newPosition) {}

		/**
		 * Moves an item by swapping it with its neighbour one step at a time, so the items in
		 * between shift by one. Example: moving from 1 to 4 swaps (1,2), (2,3), (3,4), then
		 * refreshes positions 1 to 3. Moving from 4 to 1 refreshes positions 2 to 4. Equal
		 * positions do nothing.
		 */
		protected void onItemMove(int fromPosition, int toPosition) {
			List<?> items = getItemList();
			if (fromPosition < toPosition) {
				for (int i = fromPosition; i < toPosition; i++) {
					Collections.swap(items, i, i + 1);
					onItemSwap(i, i + 1);
				}
				notifyItemMoved(fromPosition, toPosition);
				notifyItemRangeChanged(fromPosition, toPosition - fromPosition);
			} else if (fromPosition > toPosition) {
				for (int i = fromPosition; i > toPosition; i--) {
					Collections.swap(items, i, i - 1);
					onItemSwap(i, i - 1);
				}
				notifyItemMoved(fromPosition, toPosition);
				notifyItemRangeChanged(toPosition + 1, fromPosition - toPosition);
			}
		}

		/**
		 * Refreshes the dropped item once the drag has finished.
		 */
		protected void onItemMoved(int position) {
			notifyItemChanged(position);
		}

		@SuppressWarnings("unused")
		protected void onItemRemoved(int position) {
			// After removing an item, the rows that shifted up are refreshed from the removed
			// position to the end. Example: with five items, removing index 4 leaves four, so the
			// new last row, index 3, is refreshed. Removing the only item refreshes nothing.
			List<?> items = getItemList();
			items.remove(position);
			notifyItemRemoved(position);
			if (position < items.size()) {
				notifyItemRangeChanged(position, items.size() - position);
			} else if (position == items.size() && !items.isEmpty())
				notifyItemRangeChanged(position - 1, 1);
		}

		public void setLongPressDragEnabled(boolean enabled) {
			longPressDragEnabled = enabled;
		}
	}
}
