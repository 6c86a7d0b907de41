/*
 * Maps the two coordinate attributes of a postcodeLocation element onto public fields;
 * strict=false makes reading ignore any other attributes or children the element carries.
 */
package uk.gov.pelvalin.hfa.vo;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

/**
 * Where a postcode lies, in WGS84 degrees.
 */
@Root(name = "postcodeLocation", strict = false)
public class PostcodeLocation {
    @Attribute(name = "coordinateLatWGS84")
    public double coordinateLatWGS84;

    @Attribute(name = "coordinateLongWGS84")
    public double coordinateLongWGS84;
}
