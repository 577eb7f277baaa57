package com.alveno.blelib.misc;

import com.alveno.blelib.BleAdvData;
import com.alveno.blelib.BleAdvData.ADStructure;
import com.alveno.blelib.BleScanDevice;
import com.alveno.blelib.BleScanDevice.RssiEntry;
import com.alveno.blelib.spec.BleSpec;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import static com.alveno.blelib.BleLibConfig.LOCALE;
import static com.alveno.blelib.BleUtil.hexArray;
import static com.alveno.blelib.BleUtil.join;
import static com.alveno.blelib.BleUtil.numberFromBytesLE;
import static com.alveno.blelib.spec.BleSpec.Uuid.sigUuid;
import static com.alveno.blelib.ui.BleUI.SERVICE_TEXT_NAME;
import static com.alveno.blelib.ui.BleUI.SERVICE_TEXT_SHORT;
import static com.alveno.blelib.ui.BleUI.advertisingIntervalText;
import static com.alveno.blelib.ui.BleUI.appearanceText;
import static com.alveno.blelib.ui.BleUI.connectionIntervalText;
import static com.alveno.blelib.ui.BleUI.flagsText;
import static com.alveno.blelib.ui.BleUI.manufacturerName;
import static com.alveno.blelib.ui.BleUI.manufacturerText;
import static com.alveno.blelib.ui.BleUI.serviceDataText;
import static com.alveno.blelib.ui.BleUI.serviceSolicitationText;
import static com.alveno.blelib.ui.BleUI.servicesText;
import static com.alveno.blelib.ui.BleUI.supportedFeaturesText;
import static com.alveno.blelib.ui.BleUI.txPowerLevelText;
import static com.alveno.blelib.ui.BleUI.uuidText;

/**
 * Advertising data export to JSON.
 */
public class AdvDataExport {

    /**
     * The pattern separates time fields with dots rather than colons and includes milliseconds. It
     * uses the library's fixed LOCALE.
     */
    public static final SimpleDateFormat RSSI_DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH.mm.ss.SSS", LOCALE);

    /**
     * Create advertising data to be exported.
     * @param device   The scanned device.
     * @param config   The export configuration.
     * @return Advertising data to be exported.
     */
    public static Device create(BleScanDevice device, Config config) {
        // Null means the device's own advertising data is exported.
        return create(device, config, null);
    }

    /**
     * Create advertising data to be exported.
     * @param device   The scanned device.
     * @param config   The export configuration.
     * @param data     Optional data to override the device's advertising data.
     * @return Advertising data to be exported.
     */
    public static Device create(BleScanDevice device, Config config, BleAdvData data) {
        Device jd = new Device();
        jd.address = device.getAddress();
        jd.name = device.getName();
        // An explicit data argument takes precedence over the device's own advertising data.
        // Address and name still come from the device.
        if (data == null)
            data = device.getAdvData();
        jd.advData = new AdvData();
        jd.advData.hex = hexArray(data.getRaw(), true, false);
        // Connectability is known only when the data came from a scan result. Otherwise the field
        // stays null and is left out of the JSON.
        if (config.connectable && data.hasScanResult())
            jd.advData.connectable = data.isConnectable();
        if (config.flags && data.hasFlags())
            jd.advData.flags = flagsText(data, ", ");
        if (config.name) {
            if (data.hasName())
                jd.advData.name = data.getName();
            // shortName is assigned unconditionally. If it is null, AdvDataAdapter skips it.
            jd.advData.shortName = data.getShortName();
        }
        if (config.services && !data.getServices().isEmpty())
            jd.advData.services = servicesText(data, SERVICE_TEXT_SHORT | SERVICE_TEXT_NAME, ", ", ", ", ", ");
        if (config.manufacturer && !data.getManufacturer().isEmpty()) {
            // The keys are sorted so the output order is stable and does not depend on map
            // iteration order. The same applies to the service data UUIDs below.
            ArrayList<Integer> ids = new ArrayList<>(data.getManufacturer().keySet());
            jd.advData.manufacturer = new ArrayList<>(ids.size());
            Collections.sort(ids);
            for (int id : ids) {
                Manufacturer jm = new Manufacturer();
                jm.id = id;
                jm.name = manufacturerName(id);
                jm.data = hexArray(data.getManufacturerData(id), true, false);
                jd.advData.manufacturer.add(jm);
            }
        }
        if (config.serviceData && !data.getServiceData().isEmpty()) {
            ArrayList<UUID> uuids = new ArrayList<>(data.getServiceData().keySet());
            jd.advData.serviceData = new ArrayList<>(uuids.size());
            Collections.sort(uuids);
            for (UUID uuid : uuids) {
                ServiceData js = new ServiceData();
                js.service = uuidText(uuid, true, true, false);
                js.data = hexArray(data.getServiceData(uuid), true, false);
                jd.advData.serviceData.add(js);
            }
        }
        if (config.serviceSolicitation && !data.getServiceSolicitation().isEmpty())
            jd.advData.serviceSolicitation = serviceSolicitationText(data, SERVICE_TEXT_SHORT | SERVICE_TEXT_NAME, ", ", ", ", ", ");
        if (config.appearance && data.hasAppearance())
            jd.advData.appearance = appearanceText(data.getAppearance());
        if (config.txPowerLevel && data.hasTxPowerLevel())
            jd.advData.txPowerLevel = txPowerLevelText(data.getTxPowerLevel());
        if (config.advertisingInterval && data.hasAdvertisingInterval())
            jd.advData.advertisingInterval = advertisingIntervalText(data.getAdvertisingIntervalValue());
        if (config.connectionInterval && data.hasConnectionInterval())
            jd.advData.connectionInterval = connectionIntervalText(data.getConnectionIntervalMinValue()) + " - " + connectionIntervalText(data.getConnectionIntervalMaxValue());
        if (config.supportedFeatures && data.hasSupportedFeatures())
            jd.advData.supportedFeatures = supportedFeaturesText(data.getSupportedFeatures());
        if (config.targetAddress) {
            if (data.hasTargetPublicAddress())
                jd.advData.targetPublicAddress = data.getTargetPublicAddress();
            if (data.hasTargetRandomAddress())
                jd.advData.targetRandomAddress = data.getTargetRandomAddress();
        }
        if (config.uri && data.hasURIs())
            jd.advData.URIs = new ArrayList<>(data.getURIs());
        // The mesh fields are filled only for mesh advertising bearer data; otherwise all three
        // stay null and are omitted.
        if (config.mesh && data.meshAdvBearer()) {
            jd.advData.meshPbAdv = data.meshPbAdv();
            jd.advData.meshMessage = data.meshMessage();
            jd.advData.meshBeacon = data.meshBeacon();
        }
        if (config.iBeacon && data.iBeacon()) {
            jd.advData.iBeacon = new iBeacon();
            jd.advData.iBeacon.uuid = data.getBeaconUuid().toString();
            jd.advData.iBeacon.major = data.getBeaconMajor();
            jd.advData.iBeacon.minor = data.getBeaconMinor();
        }
        if (config.adStruct) {
            // The raw bytes are split again, so AD entries follow their order in the packet, and
            // repeated types each get their own entry.
            ArrayList<ADStructure> list = BleAdvData.splitAdvertisingData(data.getRaw());
            jd.advData.AD = new ArrayList<>(list.size());
            for (ADStructure structure : list) {
                ADStruct item = new ADStruct();
                item.length = structure.length();
                String type = BleSpec.AD.types.get(structure.getType());
                if (type == null)
                    type = "Unknown";
                // The type code is printed as two uppercase hex digits followed by its name: type
                // 10 gives "0x0A - " plus the name from BleSpec.AD.types.
                item.type = String.format(LOCALE, "0x%02X - %s", structure.getType(), type);
                item.data = hexArray(structure.getData(), true, false);
                if (config.adStructParse)
                    item.text = parseADStructure(structure, data);
                jd.advData.AD.add(item);
            }
        }
        if (config.description)
            jd.advData.description = data.getDescription();
        return jd;
    }

    /**
     * Export advertising data to JSON.
     * @param data     The advertising data to export.
     * @return JSON string.
     */
    public static String json(Device data) {
        // Device and AdvData need a factory rather than registerTypeAdapter because their adapters
        // take the Gson being built, which they use for nested lists and objects. HTML escaping is
        // turned off so characters such as '<', '>' and '=' in text fields appear literally.
        return new GsonBuilder()
                .setPrettyPrinting()
                .disableHtmlEscaping()
                .registerTypeAdapterFactory(new TypeAdapterFactory() {
                    @SuppressWarnings("unchecked")
                    @Override
                    public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> type) {
                        if (type.getRawType().equals(Device.class))
                            return (TypeAdapter<T>) new DeviceAdapter(gson);
                        if (type.getRawType().equals(AdvData.class))
                            return (TypeAdapter<T>) new AdvDataAdapter(gson);
                        // Returning null tells Gson this factory does not handle the type, so it
                        // falls back to the registered adapters and built-in handling.
                        return null;
                    }
                })
                .registerTypeAdapter(Manufacturer.class, new ManufacturerAdapter())
                .registerTypeAdapter(ServiceData.class, new ServiceDataAdapter())
                .registerTypeAdapter(iBeacon.class, new iBeaconAdapter())
                .registerTypeAdapter(ADStruct.class, new ADStructAdapter())
                .create().toJson(data);
    }

    /**
     * Export advertising data to JSON.
     * @param device   The scanned device.
     * @param config   The export configuration.
     * @return JSON string.
     */
    public static String json(BleScanDevice device, Config config) {
        return json(create(device, config));
    }

    /**
     * Export advertising data to JSON.
     * @param device   The scanned device.
     * @param config   The export configuration.
     * @param data     Optional data to override the device's advertising data.
     * @return JSON string.
     */
    public static String json(BleScanDevice device, Config config, BleAdvData data) {
        return json(create(device, config, data));
    }

    /**
     * Parse the contents of an AD structure.
     * @param structure  AD structure to parse.
     * @param data       Advertising data.
     * @return Parsed data text.
     */
    public static String parseADStructure(ADStructure structure, BleAdvData data) {
        byte[] payload = structure.getData();
        // length() also counts the type byte, so a structure whose length is 3 carries 2 data
        // bytes. Each case checks payloadLength against its minimum payload before reading, and
        // falls through to null when the payload is too short.
        int payloadLength = structure.length() - 1;
        switch (structure.getType()) {
            case 0x01: // Flags
                if (payloadLength >= 1)
                    return join(flagsText(payload[0]), ", ");
                break;
            case 0x02: // Incomplete list of 16-bit service UUIDs
            case 0x03: // Complete list of 16-bit service UUIDs
            case 0x14: // 16-bit service solicitation UUIDs
                return join(servicesText(null, parseServiceList16(payload), null, null, null, SERVICE_TEXT_SHORT | SERVICE_TEXT_NAME), ", ");
            case 0x04: // Incomplete list of 32-bit service UUIDs
            case 0x05: // Complete list of 32-bit service UUIDs
            case 0x1F: // 32-bit service solicitation UUIDs
                return join(servicesText(null, null, null, parseServiceList32(payload), null, SERVICE_TEXT_SHORT | SERVICE_TEXT_NAME), ", ");
            case 0x06: // Incomplete list of 128-bit service UUIDs
            case 0x07: // Complete list of 128-bit service UUIDs
            case 0x15: // 128-bit service solicitation UUIDs
                return join(servicesText(parseServiceList128(payload), null, null, null, null, SERVICE_TEXT_SHORT | SERVICE_TEXT_NAME), ", ");
            case 0x08: // Shortened local name
            case 0x09: // Complete local name
                return new String(payload, StandardCharsets.UTF_8);
            case 0x0A: // Tx power level
                if (payloadLength >= 1)
                    return txPowerLevelText(data.getTxPowerLevel());
                break;
            case 0x12: // Connection interval range
                if (payloadLength >= 4)
                    return connectionIntervalText(data.getConnectionIntervalMinValue()) + " - " + connectionIntervalText(data.getConnectionIntervalMaxValue());
                break;
            case 0x16: // Service data, 16-bit UUID
                if (payloadLength >= 2) {
                    // The payloadLength >= 2 guard ensures the list has at least one entry. Only the first 2
                    // bytes name the service; the payload is looked up by that UUID in data, not
                    // taken from the rest of payload.
                    UUID uuid = sigUuid(parseServiceList16(payload).get(0));
                    return serviceDataText(uuid, data.getServiceData(uuid), true, true, false);
                }
                break;
            case 0x17: // Public target address
            case 0x18: // Random target address
                if (payloadLength >= 6) {
                    return join(parseAddressList(payload), ", ");
                }
                break;
            case 0x19: // Appearance
                if (payloadLength >= 2) {
                    return appearanceText(data.getAppearance());
                }
                break;
            case 0x1A: // Advertising interval
                if (payloadLength >= 2) {
                    return advertisingIntervalText(data.getAdvertisingIntervalValue());
                }
                break;
            case 0x24: // URI
                return BleSpec.AD.expandUriScheme(new String(payload, StandardCharsets.UTF_8));
            case 0x20: // Service data, 32-bit UUID
                if (payloadLength >= 4) {
                    UUID uuid = sigUuid(parseServiceList32(payload).get(0));
                    return serviceDataText(uuid, data.getServiceData(uuid), true, true, false);
                }
                break;
            case 0x21: // Service data, 128-bit UUID
                if (payloadLength >= 16) {
                    UUID uuid = parseServiceList128(payload).get(0);
                    return serviceDataText(uuid, data.getServiceData(uuid), true, true, false);
                }
                break;
            case 0xFF: // Manufacturer specific data
                if (payloadLength >= 2) {
                    // The company ID is the first two payload bytes, little-endian: bytes 0x34
                    // 0x12 give 0x1234. The data shown is whatever data holds for that ID.
                    int companyId = (int) numberFromBytesLE(payload, 0, 2);
                    return manufacturerText(companyId, data.getManufacturerData(companyId));
                }
                break;
        }
        // Null is returned for unhandled types and for payloads shorter than required.
        // ADStructAdapter then omits the "text" key.
        return null;
    }

    private static ArrayList<Integer> parseServiceList16(byte[] data) {
        ArrayList<Integer> list = new ArrayList<>();
        // A trailing partial entry is dropped rather than read past the array end. For example, 5
        // bytes yield two 16-bit UUIDs and the fifth byte is ignored. The 32-bit, 128-bit and
        // address parsers do the same with steps of 4, 16 and 6.
        for (int i = 0; i < data.length; i += 2) {
            if (i + 2 <= data.length)
                list.add((int) numberFromBytesLE(data, i, 2));
        }
        return list;
    }

    private static ArrayList<Long> parseServiceList32(byte[] data) {
        ArrayList<Long> list = new ArrayList<>();
        for (int i = 0; i < data.length; i += 4) {
            if (i + 4 <= data.length)
                list.add(numberFromBytesLE(data, i, 4));
        }
        return list;
    }

    private static ArrayList<UUID> parseServiceList128(byte[] data) {
        ArrayList<UUID> list = new ArrayList<>();
        for (int i = 0; i < data.length; i += 16) {
            if (i + 16 <= data.length)
                list.add(new UUID(numberFromBytesLE(data, i + 8, 8), numberFromBytesLE(data, i, 8)));
        }
        return list;
    }

    private static ArrayList<String> parseAddressList(byte[] data) {
        ArrayList<String> list = new ArrayList<>();
        for (int i = 0; i < data.length; i += 6) {
            // Each address is 6 bytes little-endian, converted through its numeric value.
            if (i + 6 <= data.length)
                list.add(BleSpec.Address.fromNumber(numberFromBytesLE(data, i, 6)));
        }
        return list;
    }

    /**
     * Create a list of advertising data to be exported.
     * @param list     The list of scanned devices.
     * @param config   The export configuration.
     * @return A list of advertising data to be exported.
     */
    public static ArrayList<ScanDevice> create(List<BleScanDevice> list, ScanListConfig config) {
        ArrayList<ScanDevice> out = new ArrayList<>(list.size());
        for (BleScanDevice device : list) {
            ScanDevice jd = new ScanDevice();
            jd.name = device.getName();
            jd.address = device.getAddress();
            // Description is read from the device's own advertising data and is controlled by this
            // flag, independently of config.config.description.
            if (config.description)
                jd.description = device.getAdvData().getDescription();
            if (config.advData)
                jd.advData = create(device, config.config).advData;
            if (config.rssi) {
                jd.RSSI = new ArrayList<>();
                for (RssiEntry entry : device.getRssiHistory().list()) {
                    Rssi r = new Rssi();
                    r.rssi = entry.rssi;
                    // entry.time is taken as milliseconds since the epoch and formatted in the
                    // fixed LOCALE.
                    r.on = RSSI_DATE_FORMAT.format(new Date(entry.time));
                    jd.RSSI.add(r);
                }
                // The exported RSSI list is in the reverse order of the history list.
                Collections.reverse(jd.RSSI);
            }
            out.add(jd);
        }
        return out;
    }

    /**
     * Export list of advertising data to JSON.
     * @param list  List to export.
     * @return JSON string.
     */
    public static String json(List<ScanDevice> list) {
        // This must register the same adapters as json(Device) plus ScanDevice and Rssi. Otherwise
        // nested AdvData would be written by reflection with every null field and declaration
        // order.
        return new GsonBuilder()
                .setPrettyPrinting()
                .disableHtmlEscaping()
                .registerTypeAdapterFactory(new TypeAdapterFactory() {
                    @SuppressWarnings("unchecked")
                    @Override
                    public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> type) {
                        if (type.getRawType().equals(ScanDevice.class))
                            return (TypeAdapter<T>) new ScanDeviceAdapter(gson);
                        if (type.getRawType().equals(Device.class))
                            return (TypeAdapter<T>) new DeviceAdapter(gson);
                        if (type.getRawType().equals(AdvData.class))
                            return (TypeAdapter<T>) new AdvDataAdapter(gson);
                        return null;
                    }
                })
                .registerTypeAdapter(Rssi.class, new RssiAdapter())
                .registerTypeAdapter(Manufacturer.class, new ManufacturerAdapter())
                .registerTypeAdapter(ServiceData.class, new ServiceDataAdapter())
                .registerTypeAdapter(iBeacon.class, new iBeaconAdapter())
                .registerTypeAdapter(ADStruct.class, new ADStructAdapter())
                .create().toJson(list);
    }

    /**
     * Export list of advertising data to JSON.
     * @param list     The list of scanned devices.
     * @param config   The export configuration.
     * @return JSON string.
     */
    public static String json(List<BleScanDevice> list, ScanListConfig config) {
        return json(create(list, config));
    }

    /**
     * JSON serializable objects.
     */

    public static class Device {
        public String address;
        public String name;
        public AdvData advData;
    }

    public static class AdvData {
        /**
         * Boxed types and nullable references mark fields that were not exported; the adapter
         * writes a key only when the value is non-null.
         */
        public Boolean connectable;
        public String flags;
        public String name;
        public String shortName;
        public String services;
        public ArrayList<Manufacturer> manufacturer;
        public ArrayList<ServiceData> serviceData;
        public String serviceSolicitation;
        public String appearance;
        public String txPowerLevel;
        public String advertisingInterval;
        public String connectionInterval;
        public String supportedFeatures;
        public ArrayList<String> targetPublicAddress;
        public ArrayList<String> targetRandomAddress;
        public ArrayList<String> URIs;
        public Boolean meshPbAdv;
        public Boolean meshMessage;
        public Boolean meshBeacon;
        public iBeacon iBeacon;
        public ArrayList<ADStruct> AD;
        public String hex;
        public String description;
    }

    public static class Manufacturer {
        /**
         * Primitive fields are always written, with no null check.
         */
        public int id;
        public String name;
        public String data;
    }

    public static class ServiceData {
        public String service;
        public String data;
    }

    public static class iBeacon {
        public String uuid;
        public int major;
        public int minor;
    }

    public static class ADStruct {
        /**
         * This is the structure's length() value, which includes the type byte.
         */
        public int length;
        public String type;
        public String data;
        public String text;
    }

    public static class ScanDevice {
        public String address;
        public String name;
        public ArrayList<Rssi> RSSI;
        public AdvData advData;
        public String description;
    }

    public static class Rssi {
        public int rssi;
        /**
         * The sample time, formatted with RSSI_DATE_FORMAT.
         */
        public String on;
    }

    /**
     * Serialization adapters.
     */

    private static class DeviceAdapter extends TypeAdapter<Device> {
        Gson gson;

        public DeviceAdapter(Gson gson) {
            this.gson = gson;
        }

        @Override
        public void write(JsonWriter out, Device data) throws IOException {
            // The keys are always written in this order: address, name, advData.
            out.beginObject();
            out.name("address").value(data.address);
            out.name("name").value(data.name);
            out.name("advData");
            gson.getAdapter(AdvData.class).write(out, data.advData);
            out.endObject();
        }

        /**
         * These adapters only export; every read method returns null.
         */
        @Override
        public Device read(JsonReader in) throws IOException {
            return null;
        }
    }

    private static class AdvDataAdapter extends TypeAdapter<AdvData> {
        Gson gson;

        public AdvDataAdapter(Gson gson) {
            this.gson = gson;
        }

        @Override
        public void write(JsonWriter out, AdvData data) throws IOException {
            out.beginObject();
            // "hex" is written first and unconditionally. The remaining keys appear in this fixed
            // order only when set, independent of field declaration order.
            out.name("hex").value(data.hex);
            if (data.connectable != null) out.name("connectable").value(data.connectable);
            if (data.flags != null) out.name("flags").value(data.flags);
            if (data.name != null) out.name("name").value(data.name);
            if (data.shortName != null) out.name("shortName").value(data.shortName);
            if (data.services != null) out.name("services").value(data.services);
            if (data.manufacturer != null) {
                out.name("manufacturer");
                // The list adapter is fetched from the same Gson so each element goes through
                // ManufacturerAdapter. The other lists in this method are handled the same way.
                gson.getAdapter(new TypeToken<ArrayList<Manufacturer>>() {}).write(out, data.manufacturer);
            }
            if (data.serviceData != null) {
                out.name("serviceData");
                gson.getAdapter(new TypeToken<ArrayList<ServiceData>>() {}).write(out, data.serviceData);
            }
            if (data.serviceSolicitation != null) out.name("serviceSolicitation").value(data.serviceSolicitation);
            if (data.appearance != null) out.name("appearance").value(data.appearance);
            if (data.txPowerLevel != null) out.name("txPowerLevel").value(data.txPowerLevel);
            if (data.advertisingInterval != null) out.name("advertisingInterval").value(data.advertisingInterval);
            if (data.connectionInterval != null) out.name("connectionInterval").value(data.connectionInterval);
            if (data.supportedFeatures != null) out.name("supportedFeatures").value(data.supportedFeatures);
            if (data.targetPublicAddress != null) {
                out.name("targetPublicAddress");
                gson.getAdapter(new TypeToken<ArrayList<String>>() {}).write(out, data.targetPublicAddress);
            }
            if (data.targetRandomAddress != null) {
                out.name("targetRandomAddress");
                gson.getAdapter(new TypeToken<ArrayList<String>>() {}).write(out, data.targetRandomAddress);
            }
            if (data.URIs != null) {
                out.name("URIs");
                gson.getAdapter(new TypeToken<ArrayList<String>>() {}).write(out, data.URIs);
            }
            if (data.meshPbAdv != null) out.name("meshPbAdv").value(data.meshPbAdv);
            if (data.meshMessage != null) out.name("meshMessage").value(data.meshMessage);
            if (data.meshBeacon != null) out.name("meshBeacon").value(data.meshBeacon);
            if (data.iBeacon != null) {
                out.name("iBeacon");
                gson.getAdapter(iBeacon.class).write(out, data.iBeacon);
            }
            if (data.AD != null) {
                out.name("AD");
                gson.getAdapter(new TypeToken<ArrayList<ADStruct>>() {}).write(out, data.AD);
            }
            if (data.description != null) out.name("description").value(data.description);
            out.endObject();
        }

        @Override
        public AdvData read(JsonReader in) throws IOException {
            return null;
        }
    }

    private static class ManufacturerAdapter extends TypeAdapter<Manufacturer> {
        @Override
        public void write(JsonWriter out, Manufacturer data) throws IOException {
            if (data == null) {
                out.nullValue();
            } else {
                out.beginObject();
                out.name("id").value(data.id);
                out.name("name").value(data.name);
                out.name("data").value(data.data);
                out.endObject();
            }
        }

        @Override
        public Manufacturer read(JsonReader in) throws IOException {
            return null;
        }
    }

    private static class ServiceDataAdapter extends TypeAdapter<ServiceData> {
        @Override
        public void write(JsonWriter out, ServiceData data) throws IOException {
            if (data == null) {
                out.nullValue();
            } else {
                out.beginObject();
                out.name("service").value(data.service);
                out.name("data").value(data.data);
                out.endObject();
            }
        }

        @Override
        public ServiceData read(JsonReader in) throws IOException {
            return null;
        }
    }

    private static class iBeaconAdapter extends TypeAdapter<iBeacon> {
        @Override
        public void write(JsonWriter out, iBeacon data) throws IOException {
            if (data == null) {
                out.nullValue();
            } else {
                out.beginObject();
                out.name("uuid").value(data.uuid);
                out.name("major").value(data.major);
                out.name("minor").value(data.minor);
                out.endObject();
            }
        }

        @Override
        public iBeacon read(JsonReader in) throws IOException {
            return null;
        }
    }

    private static class ADStructAdapter extends TypeAdapter<ADStruct> {
        @Override
        public void write(JsonWriter out, ADStruct data) throws IOException {
            if (data == null) {
                out.nullValue();
            } else {
                out.beginObject();
                out.name("length").value(data.length);
                out.name("type").value(data.type);
                out.name("data").value(data.data);
                // "text" is present only when parsing was enabled and produced a result.
                if (data.text != null)
                    out.name("text").value(data.text);
                out.endObject();
            }
        }

        @Override
        public ADStruct read(JsonReader in) throws IOException {
            return null;
        }
    }

    private static class ScanDeviceAdapter extends TypeAdapter<ScanDevice> {
        Gson gson;

        public ScanDeviceAdapter(Gson gson) {
            this.gson = gson;
        }

        @Override
        public void write(JsonWriter out, ScanDevice data) throws IOException {
            if (data == null) {
                out.nullValue();
            } else {
                out.beginObject();
                out.name("address").value(data.address);
                out.name("name").value(data.name);
                // description, advData and RSSI each appear only when enabled in ScanListConfig.
                if (data.description != null)
                    out.name("description").value(data.description);
                if (data.advData != null) {
                    out.name("advData");
                    gson.getAdapter(AdvData.class).write(out, data.advData);
                }
                if (data.RSSI != null) {
                    out.name("RSSI");
                    gson.getAdapter(new TypeToken<ArrayList<Rssi>>() {}).write(out, data.RSSI);
                }
                out.endObject();
            }
        }

        @Override
        public ScanDevice read(JsonReader in) throws IOException {
            return null;
        }
    }

    private static class RssiAdapter extends TypeAdapter<Rssi> {
        @Override
        public void write(JsonWriter out, Rssi data) throws IOException {
            if (data == null) {
                out.nullValue();
            } else {
                out.beginObject();
                out.name("rssi").value(data.rssi);
                out.name("on").value(data.on);
                out.endObject();
            }
        }

        @Override
        public Rssi read(JsonReader in) throws IOException {
            return null;
        }
    }

    /**
     * JSON export configuration.
     */
    public static class Config {

        /**
         * Flag indicating whether to export the connectable field. (default: true)
         */
        public boolean connectable = true;

        /**
         * Flag indicating whether to export the flags field. (default: true)
         */
        public boolean flags = true;

        /**
         * Flag indicating whether to export the name fields. (default: true)
         */
        public boolean name = true;

        /**
         * Flag indicating whether to export the services field. (default: true)
         */
        public boolean services = true;

        /**
         * Flag indicating whether to export the manufacturer field. (default: true)
         */
        public boolean manufacturer = true;

        /**
         * Flag indicating whether to export the serviceData field. (default: true)
         */
        public boolean serviceData = true;

        /**
         * Flag indicating whether to export the serviceSolicitation field. (default: true)
         */
        public boolean serviceSolicitation = true;

        /**
         * Flag indicating whether to export the appearance field. (default: true)
         */
        public boolean appearance = true;

        /**
         * Flag indicating whether to export the txPowerLevel field. (default: true)
         */
        public boolean txPowerLevel = true;

        /**
         * Flag indicating whether to export the advertisingInterval field. (default: true)
         */
        public boolean advertisingInterval = true;

        /**
         * Flag indicating whether to export the connectionInterval field. (default: true)
         */
        public boolean connectionInterval = true;

        /**
         * Flag indicating whether to export the supportedFeatures field. (default: true)
         */
        public boolean supportedFeatures = true;

        /**
         * Flag indicating whether to export the target address fields. (default: true)
         */
        public boolean targetAddress = true;

        /**
         * Flag indicating whether to export the URI field. (default: true)
         */
        public boolean uri = true;

        /**
         * Flag indicating whether to export the mesh field. (default: true)
         */
        public boolean mesh = true;

        /**
         * Flag indicating whether to export the iBeacon field. (default: true)
         */
        public boolean iBeacon = true;

        /**
         * Flag indicating whether to export the AD structure field. (default: true)
         */
        public boolean adStruct = true;

        /**
         * Flag indicating whether to parse AD structures. (default: true)
         */
        public boolean adStructParse = true;

        /**
         * Flag indicating whether to export the description field. (default: false)
         */
        public boolean description = false;
    }

    /**
     * Scanned device list JSON export configuration.
     */
    public static class ScanListConfig {

        /**
         * Flag indicating whether to export the description field. (default: true)
         */
        public boolean description = true;

        /**
         * Flag indicating whether to export the advData field. (default: true)
         */
        public boolean advData = true;

        /**
         * The advertising data export configuration. (default: Config)
         */
        public Config config = new Config();

        /**
         * Flag indicating whether to export the RSSI history. (default: false)
         */
        public boolean rssi = false;
    }
}
