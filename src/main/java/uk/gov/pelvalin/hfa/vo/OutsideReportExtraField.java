/*
 * Describes one extra question a street-report category asks. Simple XML maps it as attributes
 * plus an optional options element. For a picker, each OutsideReportOptionList in options fills
 * one picker in order. The plain getters and setters let code build a field by hand and read it
 * back after serialising, as LibraryTest's round trip does.
 */
package uk.gov.pelvalin.hfa.vo;

import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

/**
 * A question a category asks beyond the comment. The type names the control that asks it:
 * UITextField, UIPicker (one picker per option list) or UICustomSwitch.
 */
@Root(name = "extraField")
public class OutsideReportExtraField {
    @Attribute(name = "name")
    private String name;

    @Attribute(name = "label")
    private String label;

    /**
     * Required primitive: it is always written, and reading fails when the attribute is missing.
     */
    @Attribute(name = "mandatory")
    private boolean mandatory;

    @Attribute(name = "type")
    private String type;

    /**
     * Optional; it stays null when the element is absent, as for a text field that has no choices.
     */
    @ElementList(name = "options", required = false)
    private List<OutsideReportOptionList> options;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public boolean isMandatory() {
        return mandatory;
    }

    public void setMandatory(boolean mandatory) {
        this.mandatory = mandatory;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public List<OutsideReportOptionList> getOptions() {
        return options;
    }

    public void setOptions(List<OutsideReportOptionList> options) {
        this.options = options;
    }
}
