package uk.gov.pelvalin.lib.utils;

/**
 * Describes any object as text through the converter chain: null, then arrays, then strings and
 * collections, and last any other object through its own toString().
 */
public class ToStringUtils {

    private static final ToStringConverter CHAIN =
            new NullConverter(new ArrayConverter(new KnownObjectConverter(new ToStringConverter(null) {
                @Override
                protected StringBuffer toString(Object object, StringBuffer sb) {
                    return sb.append(object);
                }

                @Override
                protected boolean isHandler(Object object) {
                    return true;
                }
            })));

    public static String toString(Object object) {
        return toString(object, new StringBuffer()).toString();
    }

    /**
     * Appends the description of object to buf and returns buf.
     */
    public static StringBuffer toString(Object object, StringBuffer buf) {
        return CHAIN.handle(object, buf);
    }

    /**
     * The name after the last '.', so java.util.List gives "List" and int gives "int".
     */
    public static String stripPackageName(Class<?> type) {
        String name = type.getName();
        return name.substring(name.lastIndexOf('.') + 1);
    }
}
