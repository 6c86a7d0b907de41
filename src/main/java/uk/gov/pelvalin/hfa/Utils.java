/*
 * Renders an Android Bundle as a single string of quoted key=value pairs; a null bundle gives
 * "<null>", and an empty bundle gives an empty string.
 */
package uk.gov.pelvalin.hfa;

import android.os.Bundle;

import java.util.Set;

public class Utils {

    /**
     * Each pair ends with ", ", the last one included; for example, {a=1} gives "a"="1", with a
     * trailing comma and space.
     */
    public static String bundleToString(Bundle b) {
        if (b == null)
            return "<null>";
        Set<String> keys = b.keySet();
        StringBuilder sb = new StringBuilder();
        for (String key : keys) {
            sb.append('"');
            sb.append(key);
            sb.append("\"");
            sb.append("=");
            sb.append("\"");
            sb.append(b.get(key));
            sb.append("\"");
            sb.append(", ");
        }
        return sb.toString();
    }
}
