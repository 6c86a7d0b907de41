/*
 * Builds a HashMap or a Bundle from alternating key and value arguments, such as ("id", 7, "name",
 * "x"). An odd argument count throws before anything is stored. Keys are cast to String, so a key
 * of any other type throws ClassCastException. When a key repeats, its last value wins.
 */
package uk.gov.pelvalin.lib.utils;

import android.os.Bundle;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class Collections {

    public static Map<String, Object> mapWithKeysAndValues(Object... pairs) {
        HashMap<String, Object> map = new HashMap<>();
        putKeysAndValues(map, pairs);
        return map;
    }

    /**
     * Writes into the caller's map, so entries that already exist are kept unless a key here
     * overwrites them.
     */
    public static void putKeysAndValues(HashMap<String, Object> map, Object... pairs) {
        if (pairs.length % 2 != 0)
            throw new RuntimeException();
        for (int i = 0; i < pairs.length; i += 2)
            map.put((String)pairs[i], pairs[i+1]);
    }

    public static Bundle bundleWithKeysAndValues(Object... pairs) {
        Bundle bundle = new Bundle();
        putKeysAndValues(bundle, pairs);
        return bundle;
    }

    public static void putKeysAndValues(Bundle bundle, Object... pairs) {
        if (pairs.length % 2 != 0)
            throw new RuntimeException();
        // If a later pair has an unsupported value, the exception leaves the earlier pairs already
        // in the bundle.
        for(int i = 0; i < pairs.length; i += 2) {
            String key = (String) pairs[i];
            Object object = pairs[i + 1];
            if (object == null)
                continue; // don't add to bundle even if key exists
            // The order of tests matters. String is checked before CharSequence so it goes through
            // putString, and the boxed numbers and arrays are matched before the Serializable
            // catch-all they would also satisfy. Types with no earlier branch, such as Character
            // or short[], end up stored as Serializable. Anything else throws with the key in the
            // message.
            if (object instanceof String)
                bundle.putString(key, (String) object);
            else if (object instanceof Integer)
                bundle.putInt(key, (Integer) object);
            else if (object instanceof Short)
                bundle.putShort(key, (Short) object);
            else if (object instanceof Long)
                bundle.putLong(key, (Long) object);
            else if (object instanceof Float)
                bundle.putFloat(key, (Float) object);
            else if (object instanceof Double)
                bundle.putDouble(key, (Double) object);
            else if (object instanceof Boolean)
                bundle.putBoolean(key, (Boolean) object);
            else if (object instanceof CharSequence)
                bundle.putCharSequence(key, (CharSequence) object);
            else if (object instanceof boolean[])
                bundle.putBooleanArray(key, (boolean[]) object);
            else if (object instanceof byte[])
                bundle.putByteArray(key, (byte[]) object);
            else if (object instanceof String[])
                bundle.putStringArray(key, (String[]) object);
            else if (object instanceof int[])
                bundle.putIntArray(key, (int[]) object);
            else if (object instanceof long[])
                bundle.putLongArray(key, (long[]) object);
            else if (object instanceof Byte)
                bundle.putByte(key, (Byte) object);
            else if (object instanceof float[])
                bundle.putFloatArray(key, (float[]) object);
            else if (object instanceof double[])
                bundle.putDoubleArray(key, (double[]) object);
            else if (object instanceof Serializable)
                bundle.putSerializable(key, (Serializable) object);
            else
                throw new RuntimeException("unsupported type for key = " + key);
        }
    }

}
