package uk.gov.pelvalin.hfa.vo;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

/**
 * The answer to an extra field, as sent with a report and as listed in a report's
 * additionalFields.
 */
@Root(name = "field", strict = false)
public class OutsideReportExtraFieldValue {
    @Attribute(name = "name")
    private String name;

    @Attribute(name = "value", required = false)
    private String value;

    @Attribute(name = "label", required = false)
    private String label;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }
}
