/*
 * Holds up to three address lines and an optional postcode as XML attributes. The list constructor
 * copies only the first three entries of the list and leaves any missing lines null.
 */
package uk.gov.pelvalin.hfa.vo;

import java.util.List;

import org.simpleframework.xml.Attribute;

public class Address {
    @Attribute(name = "line1")
    private String line1;

    @Attribute(name = "line2", required = false)
    private String line2;

    @Attribute(name = "line3", required = false)
    private String line3;

    @Attribute(required = false)
    private String postcode;

    public Address() { }

    /**
     * An empty list leaves all three lines null, and entries past index 2 are dropped. A null list
     * throws NullPointerException at size().
     */
    public Address(List<String> address, String postcode) {
        if (address.size() > 0) line1 = address.get(0);
        if (address.size() > 1) line2 = address.get(1);
        if (address.size() > 2) line3 = address.get(2);
        this.postcode = postcode;
    }

    public String getAddress0() {
        return line1;
    }

    public String getAddress1() {
        return line2;
    }

    public String getAddress2() {
        return line3;
    }

    public String getPostcode() {
        return postcode;
    }
}
