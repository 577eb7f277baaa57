/*
 * Turns a BLE device's GATT tree into plain export objects and serializes them to pretty-printed
 * JSON. create copies the device name and address, then walks services, characteristics and
 * descriptors in nested loops. Any object whose UUID is in the config filter is skipped together
 * with everything beneath it. Names, UUID text, properties and values are filled as the Config
 * flags allow, and createValue builds the hex, parsed and text forms of a value. json registers a
 * Service adapter with Gson so each service subtree is written by hand, leaving out unset names,
 * properties, parsed and text fields and empty lists.
 */
package com.alveno.blelib.misc;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;

import com.alveno.blelib.BleDevice;
import com.alveno.blelib.BleUtil;
import com.alveno.blelib.gatt.GattCharacteristic;
import com.alveno.blelib.gatt.GattDescriptor;
import com.alveno.blelib.gatt.GattObjectValue;
import com.alveno.blelib.gatt.GattService;
import com.alveno.blelib.gatt.GattSpec;
import com.alveno.blelib.ui.BleUI;
import com.google.gson.GsonBuilder;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.UUID;

/**
 * A utility for exporting the GATT database of a Bluetooth Low Energy (BLE) device.
 */
public class DatabaseExport {

    /**
     * Configuration for the database creation.
     */
    public static class Config {
        /** Export characteristics. */
        public boolean characteristics = true;
        /** Export descriptors. */
        public boolean descriptors = true;
        /** Export values. */
        public boolean values = true;
        /** Export parsed values (only if {@code values} is true). */
        public boolean parsed = true;
        /** Export text values (only if {@code values} is true). */
        public boolean text = true;
        /** Export properties (only if {@code characteristics} is true). */
        public boolean properties = true;
        /** Objects to filter out (not include in the final result). */
        public List<UUID> filter = new ArrayList<>();
    }

    /**
     * Holds one value in up to three renderings; the createValue methods always assign hex, while
     * parsed and text depend on Config and on whether a parsing object exists.
     */
    public static class Value {
        public String hex;
        public String parsed;
        public String text;
    }

    /**
     * Export record for a descriptor; name stays null unless the descriptor has a known spec, and
     * value stays null unless values are enabled and the descriptor holds one.
     */
    public static class Descriptor {
        public String name;
        public String uuid;
        public Value value;
    }

    /**
     * Export record for a characteristic; properties is null when Config.properties is off, and
     * descriptors is null when Config.descriptors is off but an empty list when every descriptor
     * was filtered out.
     */
    public static class Characteristic {
        public String name;
        public String uuid;
        public String properties;
        public Value value;
        public ArrayList<Descriptor> descriptors;
    }

    /**
     * Export record for a service; characteristics stays null when Config.characteristics is off.
     */
    public static class Service {
        public String name;
        public String uuid;
        public ArrayList<Characteristic> characteristics;
    }

    /**
     * Root of the export; Gson writes name and address by reflection and hands each element of
     * services to the registered service adapter.
     */
    public static class Device {
        public String name;
        public String address;
        public ArrayList<Service> services;
    }

    /**
     * Writes one service with its characteristics and descriptors nested inline, so the JSON shape
     * is fixed by this method rather than derived from the export classes' fields.
     */
    private static class GsonServiceAdapter extends TypeAdapter<Service> {
        @Override
        public Service read(JsonReader in) throws IOException {
            return null;
        }
        @Override
        public void write(JsonWriter out, Service value) throws IOException {
            if (value == null) {
                out.nullValue();
                return;
            }
            out.beginObject();
            // Optional fields such as name are written only when set, while the uuid key is always
            // written.
            if (value.name != null) out.name("name").value(value.name);
            out.name("uuid").value(value.uuid);
            // A null list and an empty list both give no characteristics key, so a service whose
            // characteristics were all filtered looks the same as one exported with
            // characteristics turned off.
            if (value.characteristics != null && !value.characteristics.isEmpty()) {
                out.name("characteristics"); out.beginArray();
                for (Characteristic s : value.characteristics) {
                    out.beginObject();
                    if (s.name != null) out.name("name").value(s.name);
                    out.name("uuid").value(s.uuid);
                    if (s.properties != null) out.name("properties").value(s.properties);
                    if (s.value != null) {
                        out.name("value"); out.beginObject();
                        // Written without a null check on the field because both createValue
                        // methods always assign hex.
                        out.name("hex").value(s.value.hex);
                        if (s.value.parsed != null) out.name("parsed").value(s.value.parsed);
                        if (s.value.text != null) out.name("text").value(s.value.text);
                        out.endObject();
                    }
                    // Same rule as for characteristics: no descriptors key for a null or empty
                    // list.
                    if (s.descriptors != null && !s.descriptors.isEmpty()) {
                        out.name("descriptors"); out.beginArray();
                        for (Descriptor c : s.descriptors) {
                            out.beginObject();
                            if (c.name != null) out.name("name").value(c.name);
                            out.name("uuid").value(c.uuid);
                            if (c.value != null) {
                                out.name("value"); out.beginObject();
                                out.name("hex").value(c.value.hex);
                                if (c.value.parsed != null) out.name("parsed").value(c.value.parsed);
                                if (c.value.text != null) out.name("text").value(c.value.text);
                                out.endObject();
                            }
                            out.endObject();
                        }
                        out.endArray();
                    }
                    out.endObject();
                }
                out.endArray();
            }
            out.endObject();
        }
    }

    /**
     * Creates a {@link Device} from the given BLE device.
     *
     * @param device BLE device.
     * @param config Database creation configuration.
     * @return The {@link Device}.
     */
    public static Device create(BleDevice device, Config config) {
        // A fresh Device is built on each call; nothing is kept between exports.
        Device result = new Device();

        result.name = device.getName();
        result.address = device.getAddress();

        // The service list comes from the library's parsed GATT objects, which can parse their own
        // values.
        createFromParsedGattObjects(device, result, config);
        return result;
    }

    /**
     * Creates a JSON representation of the given {@link Device}.
     *
     * @param device Exported GATT database device.
     * @return String in JSON.
     */
    public static String json(Device device) {
        // A new Gson instance is built per call; the Service adapter must be registered because
        // Device itself is serialized by reflection and would otherwise write services field by
        // field.
        return new GsonBuilder()
                .setPrettyPrinting()
                .registerTypeAdapter(Service.class, new GsonServiceAdapter())
                .create()
                .toJson(device);
    }

    /**
     * Creates a JSON representation of the given BLE device.
     *
     * @param device BLE device.
     * @param config Database creation configuration.
     * @return String in JSON.
     */
    public static String json(BleDevice device, Config config) {
        return json(create(device, config));
    }

    /**
     * Walks the three levels in order; each level's list is created before its children are added,
     * and each object is appended to its parent list before its fields are filled.
     */
    private static void createFromParsedGattObjects(BleDevice device, Device db, Config config) {
        ArrayList<GattService> srvList = device.getGattServices();
        db.services = new ArrayList<>(srvList.size());
        for (GattService srv : srvList) {
            // Filtering a service UUID drops the service with all its characteristics and
            // descriptors, since the loop skips before descending.
            if (config.filter.contains(srv.getUuid()))
                continue;
            Service s = new Service();
            db.services.add(s);

            // Only objects with a known spec get a name, so unknown ones export with a UUID only.
            if (srv.getSpec() != null)
                s.name = srv.getName();
            s.uuid = BleUI.uuidText(srv.getUuid(), true, false, false);

            // With characteristics off the service keeps a null list and the properties and
            // descriptors steps are never reached, which is why those flags depend on this one.
            if (!config.characteristics)
                continue;
            ArrayList<GattCharacteristic> chList = srv.getCharacteristics();
            s.characteristics = new ArrayList<>(chList.size());
            for (GattCharacteristic ch : chList) {
                if (config.filter.contains(ch.getUuid()))
                    continue;
                Characteristic c = new Characteristic();
                s.characteristics.add(c);

                if (ch.getSpec() != null)
                    c.name = ch.getName();
                c.uuid = BleUI.uuidText(ch.getUuid(), true, false, false);
                // Property names are joined into one string with ", " between them.
                if (config.properties)
                    c.properties = BleUI.propertiesText(ch.getProperties(), ", ");

                // A value is built only when values are enabled and the characteristic reports
                // having one; otherwise the value key is omitted.
                if (config.values && ch.hasValue())
                    c.value = createValue(ch, config);

                // Skipping here leaves descriptors null, so the adapter writes no descriptors key.
                if (!config.descriptors)
                    continue;
                ArrayList<GattDescriptor> deList = ch.getDescriptors();
                c.descriptors = new ArrayList<>(deList.size());
                for (GattDescriptor de : deList) {
                    // A filtered descriptor UUID removes only that descriptor; its characteristic
                    // is still exported.
                    if (config.filter.contains(de.getUuid()))
                        continue;
                    Descriptor d = new Descriptor();
                    c.descriptors.add(d);

                    if (de.getSpec() != null)
                        d.name = de.getName();
                    d.uuid = BleUI.uuidText(de.getUuid(), true, false, false);

                    if (config.values && de.hasValue())
                        d.value = createValue(de, config);
                }
            }
        }
    }

    /**
     * Builds a value from a library object that parses its own bytes.
     */
    private static Value createValue(GattObjectValue gattVal, Config config) {
        Value val = new Value();
        val.hex = BleUtil.hexArray(gattVal.getValue(), true, false);
        if (config.parsed)
            val.parsed = gattVal.getParsedValueText();
        if (config.text) {
            String text = gattVal.getValueText();
            // Text is kept only when it differs from the parsed text: if both are "42", only
            // parsed is stored; with parsed disabled val.parsed is null, so any non-null text is
            // kept.
            if (!Objects.equals(val.parsed, text))
                val.text = text;
        }
        return val;
    }

    /**
     * Builds the same export tree from Android's stack objects, looking each UUID up in GattSpec
     * for the name instead of asking a parsed library object.
     */
    private static void createFromStackGattObjects(BleDevice device, Device db, Config config) {
        List<BluetoothGattService> srvList = device.getServices();
        db.services = new ArrayList<>(srvList.size());
        for (BluetoothGattService srv : srvList) {
            if (config.filter.contains(srv.getUuid()))
                continue;
            Service s = new Service();
            db.services.add(s);

            GattSpec.ObjectSpec srvSpec = GattSpec.getSpec(srv.getUuid());
            if (srvSpec != null)
                s.name = srvSpec.name;
            s.uuid = BleUI.uuidText(srv.getUuid(), true, false, false);

            if (!config.characteristics)
                continue;
            List<BluetoothGattCharacteristic> chList = srv.getCharacteristics();
            s.characteristics = new ArrayList<>(chList.size());
            for (BluetoothGattCharacteristic ch : chList) {
                if (config.filter.contains(ch.getUuid()))
                    continue;
                Characteristic c = new Characteristic();
                s.characteristics.add(c);

                GattSpec.ObjectSpec chSpec = GattSpec.getSpec(ch.getUuid());
                if (chSpec != null)
                    c.name = chSpec.name;
                c.uuid = BleUI.uuidText(ch.getUuid(), true, false, false);
                if (config.properties)
                    c.properties = BleUI.propertiesText(ch.getProperties(), ", ");

                // A value is taken when the stack object holds a non-null byte array; the spec
                // found above is passed on so a parsing object can be built.
                if (config.values && ch.getValue() != null)
                    c.value = createValue(ch, chSpec, config);

                if (!config.descriptors)
                    continue;
                List<BluetoothGattDescriptor> deList = ch.getDescriptors();
                c.descriptors = new ArrayList<>(deList.size());
                for (BluetoothGattDescriptor de : deList) {
                    if (config.filter.contains(de.getUuid()))
                        continue;
                    Descriptor d = new Descriptor();
                    c.descriptors.add(d);

                    GattSpec.ObjectSpec deSpec = GattSpec.getSpec(de.getUuid());
                    if (deSpec != null)
                        d.name = deSpec.name;
                    d.uuid = BleUI.uuidText(de.getUuid(), true, false, false);

                    if (config.values && de.getValue() != null)
                        d.value = createValue(de, deSpec, config);
                }
            }
        }
    }

    /**
     * Reads raw bytes from a stack characteristic or descriptor and, when a spec is known, wraps
     * the object in the spec's parsing class so parsed and text forms can be added.
     */
    private static Value createValue(Object gattObject, GattSpec.ObjectSpec spec, Config config) {
        byte[] value = null;
        GattObjectValue gattVal = null;

        if (gattObject instanceof BluetoothGattCharacteristic) {
            BluetoothGattCharacteristic ch = ((BluetoothGattCharacteristic) gattObject);
            value = ch.getValue();
            if (spec != null)
                gattVal = (GattObjectValue) spec.createObject(ch);
        } else if (gattObject instanceof BluetoothGattDescriptor) {
            BluetoothGattDescriptor de = (BluetoothGattDescriptor) gattObject;
            value = de.getValue();
            if (spec != null)
                gattVal = (GattObjectValue) spec.createObject(de);
        }

        Value val = new Value();
        val.hex = BleUtil.hexArray(value, true, false);
        // Without a spec there is no parsing object, so the value carries only hex.
        if (gattVal != null) {
            // The bytes read above are handed to the parsing object before its text getters are
            // called, so they render the same bytes as hex.
            gattVal.setValue(value);
            if (config.parsed)
                val.parsed = gattVal.getParsedValueText();
            if (config.text) {
                String text = gattVal.getValueText();
                if (!Objects.equals(val.parsed, text))
                    val.text = text;
            }
        }
        return val;
    }
}
