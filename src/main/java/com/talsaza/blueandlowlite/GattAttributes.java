/*
 * Maps GATT service and characteristic UUID strings to readable names through a static table
 * filled once at class load. Three UUIDs are also exposed as fields so that other code can compare
 * against them. lookupName returns the table entry or the caller's fallback.
 */
package com.talsaza.blueandlowlite;

import java.util.HashMap;

/**
 * This class includes a small subset of standard GATT attributes.
 */
public class GattAttributes {
    /**
     * Keys are full 128-bit UUID strings in lowercase. A lookup must match the exact string, so an
     * uppercase or 16-bit form finds nothing.
     */
    private static HashMap<String, String> attributeNames = new HashMap<>();
    /**
     * Also used as a table key below, so the lookup name and this constant cannot drift apart.
     */
    public static String heartRateMeasurementUuid = "00002a37-0000-1000-8000-00805f9b34fb";
    /**
     * Compared by GattCharacteristicClickListener against UUID.toString(), which yields lowercase
     * hex that matches this form.
     */
    public static String alertLevelUuid = "00002a06-0000-1000-8000-00805f9b34fb";
    public static String clientConfigUuid = "00002902-0000-1000-8000-00805f9b34fb";

    static {
        // Services.
        attributeNames.put("00001800-0000-1000-8000-00805f9b34fb", "Generic Access Service");
        attributeNames.put("00001801-0000-1000-8000-00805f9b34fb", "Generic Attribute Service");
        attributeNames.put("00001802-0000-1000-8000-00805f9b34fb", "Immediate Alert Service");
        attributeNames.put("00001803-0000-1000-8000-00805f9b34fb", "Link Loss Service");
        attributeNames.put("00001804-0000-1000-8000-00805f9b34fb", "Tx Power Service");
        attributeNames.put("0000180f-0000-1000-8000-00805f9b34fb", "Battery Service");
        attributeNames.put("0000180d-0000-1000-8000-00805f9b34fb", "Heart Rate Service");
        attributeNames.put("0000180a-0000-1000-8000-00805f9b34fb", "Device Information Service");
        attributeNames.put("00001811-0000-1000-8000-00805f9b34fb", "Alert Notification Service");

        // Characteristics.
        attributeNames.put("00002a00-0000-1000-8000-00805f9b34fb", "Device Name String");
        attributeNames.put("00002a05-0000-1000-8000-00805f9b34fb", "Service Changed String");
        attributeNames.put("00002a06-0000-1000-8000-00805f9b34fb", "Alert Level");
        attributeNames.put("00002a07-0000-1000-8000-00805f9b34fb", "Tx Power Level");
        attributeNames.put("00002a19-0000-1000-8000-00805f9b34fb", "Battery Level");
        attributeNames.put("00002a23-0000-1000-8000-00805f9b34fb", "System ID String");
        attributeNames.put("00002a24-0000-1000-8000-00805f9b34fb", "Model Number String");
        attributeNames.put("00002a25-0000-1000-8000-00805f9b34fb", "Serial Number String");
        attributeNames.put("00002a28-0000-1000-8000-00805f9b34fb", "Software Revision String");
        // Registered through the field rather than a literal, so the constant and its name entry
        // share one value.
        attributeNames.put(heartRateMeasurementUuid, "Heart Rate Measurement");
        attributeNames.put("00002a29-0000-1000-8000-00805f9b34fb", "Manufacturer Name String");

        // GATT Services.
        attributeNames.put("00002800-0000-1000-8000-00805f9b34fb", "GATT Primary Service String");
        attributeNames.put("00002801-0000-1000-8000-00805f9b34fb", "GATT Secondary Service String");
        attributeNames.put("00002802-0000-1000-8000-00805f9b34fb", "GATT Include String");
        attributeNames.put("00002803-0000-1000-8000-00805f9b34fb", "GATT Characateristic String");
    }

    /**
     * Looks up, from the attributeNames dictionary based on the passed in parameters and returns
     * a string representing the attribute name, or unknownString if not found.
     */
    public static String lookupName(String uuid, String unknownString) {
        // HashMap.get returns null for an unknown key, and that case is turned into the caller's
        // fallback on the next line.
        String name = attributeNames.get(uuid);
        // A lookup of "00002a19-0000-1000-8000-00805f9b34fb" gives "Battery Level", while an
        // unlisted UUID returns unknownString unchanged.
        return name == null ? unknownString : name;
    }
}
