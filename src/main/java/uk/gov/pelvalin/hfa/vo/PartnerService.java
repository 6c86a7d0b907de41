/*
 * Describes a partner service from a service element: a name, a URL, four required icon URLs and
 * an optional package name. isApplication reports whether a package name was given. getIcon picks
 * an icon by screen density with the same thresholds Module uses.
 */
package uk.gov.pelvalin.hfa.vo;

import android.content.Context;
import android.util.DisplayMetrics;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

@Root(name="service", strict = false)
public class PartnerService {
    @Attribute(name = "name")
    private String name;

    @Attribute(name = "url")
    private String url;

    /**
     * All four icon attributes are required here, unlike in Module, so a missing one fails the
     * read.
     */
    @Attribute(name = "iconThumb")
    private String iconS;

    @Attribute(name = "iconSmall")
    private String iconM;

    @Attribute(name = "iconMedium")
    private String iconL;

    @Attribute(name = "iconLarge")
    private String iconXL;

    @Attribute(name = "package", required = false)
    private String pkg;

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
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

    public String getPackage() {
        return pkg;
    }

    /**
     * True whenever the package attribute was present, even if its value is empty.
     */
    public boolean isApplication() {
        return pkg != null;
    }

    /**
     * Low density gives iconS, high gives iconL, above high gives iconXL, and any other density
     * gives iconM.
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

    @Override
    public String toString() {
        // Appends url and pkg to Object's default class@hash text.
        return super.toString() + "(url=" + url + ",pkg=" + pkg + ")";
    }
}
