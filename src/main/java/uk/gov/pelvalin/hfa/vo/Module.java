/*
 * Describes a feature module read from XML: a string key and four optional icon URLs. The nested
 * Key enum maps those key strings to constants. getKey converts the string on each call, findByKey
 * searches a list by that converted key, and getIcon picks an icon by screen density.
 */
package uk.gov.pelvalin.hfa.vo;

import android.content.Context;
import android.util.DisplayMetrics;

import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

@Root(name = "module", strict = false)
public class Module {
    public static enum Key {
        HomeRepairs("home-repairs"),
        StreetReports("street-reports"),
        NearbyServices("nearby-services");

        private String string;

        /**
         * Scans all constants for an exact string match. An unknown or null key returns null.
         */
        static Key fromString(String key) {
            for (int i = 0; i < Key.values().length; i ++) {
                if (Key.values()[i].string.equals(key)) return Key.values()[i];
            }
            return null;
        }

        Key(String s) {
            string = s;
        }

        @Override
        public String toString() {
            return string;
        }
    }

    @Attribute(name = "key")
    private String sKey;

    @Attribute(name = "iconThumb", required = false)
    private String iconS;

    @Attribute(name = "iconSmall", required = false)
    private String iconM;

    @Attribute(name = "iconMedium", required = false)
    private String iconL;

    @Attribute(name = "iconLarge", required = false)
    private String iconXL;

    public Module() { }

    /**
     * Stores the key's string form, e.g. HomeRepairs becomes "home-repairs", so getKey maps back
     * to the same constant.
     */
    public Module(Module.Key key) {
        sKey = key.toString();
    }

    /**
     * == is enough because enum constants are singletons. Passing a null key matches the first
     * module whose key string is unrecognised.
     */
    public static Module findByKey(List<Module> modules, Key key) {
        if (modules == null) return null;
        for (Module module: modules) {
            if (module.getKey() == key) {
                return module;
            }
        }

        return null;
    }

    public Key getKey() {
        return Key.fromString(sKey);
    }

    public String getIconS() {
        return iconS;
    }

    public String getIconM() {
        return iconM;
    }

    public String getIconL() {
        return iconL;
    }

    public String getIconXL() {
        return iconXL;
    }

    /**
     * Low density (120 dpi) gives iconS and high density (240) gives iconL. Anything above 240,
     * such as 320, gives iconXL. All else, including 160 and 213, gives iconM. Any chosen icon may
     * be null, since all icons are optional.
     */
    public String getIcon(Context context) {
        int density = context.getResources().getDisplayMetrics().densityDpi;

        if (density == DisplayMetrics.DENSITY_LOW) {
            return iconS;
        }

        if (density == DisplayMetrics.DENSITY_HIGH) {
            return iconL;
        }

        if (density > DisplayMetrics.DENSITY_HIGH) {
            return iconXL;
        }

        return iconM;
    }

    public void setsKey(String sKey) {
        this.sKey = sKey;
    }
}
