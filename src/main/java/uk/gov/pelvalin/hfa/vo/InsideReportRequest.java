package uk.gov.pelvalin.hfa.vo;

import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.convert.Convert;

/**
 * A new repair report. The category is the path of category names chosen, and each period the
 * tenant is available in becomes an attribute of the availability element.
 */
@Root(name = "report")
public class InsideReportRequest {
    @Attribute(name = "firstName")
    private String firstName;

    @Attribute(name = "lastName")
    private String lastName;

    @Attribute(name = "category")
    private String categoryId;

    @Attribute(name = "email")
    private String email;

    @Attribute(name = "phone")
    private String phone;

    @Element(name = "description")
    private String description;

    @Element(name = "address")
    private Address address;

    @Element(name = "availability")
    @Convert(AvailabilityConverter.class)
    private List<String> availability;

    public InsideReportRequest(String firstName, String lastName, String categoryId, String email, String phone,
                               String description, Address address, List<String> availability) {
        this.firstName = firstName;
        this.lastName = lastName;
        this.categoryId = categoryId;
        this.email = email;
        this.phone = phone;
        this.description = description;
        this.address = address;
        this.availability = availability;
    }
}
