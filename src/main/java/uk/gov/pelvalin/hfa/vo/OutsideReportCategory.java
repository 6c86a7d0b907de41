/*
 * Holds one street-problem category in the shape Simple XML reads and writes: a few attributes,
 * plus an optional extraFields element of OutsideReportExtraField entries, each of which may nest
 * OutsideReportOptionList children. The setters let code build a category field by field, and the
 * getters read it back after an XML round trip through SimpleXmlUtils.
 */
package uk.gov.pelvalin.hfa.vo;

import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

/**
 * A kind of street problem. It comes from the server as JSON and travels between screens as XML.
 */
@Root(name = "category")
public class OutsideReportCategory {
    @Attribute(name = "name")
    private String name;

    /**
     * Optional, so a category without an alert is written and read without that attribute.
     */
    @Attribute(name = "alert", required = false)
    private String alert;

    /**
     * A primitive with no required=false, so it is always written (false by default), and reading
     * fails if the attribute is missing.
     */
    @Attribute(name = "filtered")
    private boolean filtered;

    @Attribute(name = "imageName", required = false)
    private String imageName;

    /**
     * Picks the category's icons in OutsideReportIcons.
     */
    @Attribute(name = "imagePrefix", required = false)
    private String imagePrefix;

    /**
     * Optional; when the element is absent on read, the list stays null rather than empty, so
     * callers must check for null.
     */
    @ElementList(name = "extraFields", required = false)
    private List<OutsideReportExtraField> extraFields;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setAlert(String alert) {
        this.alert = alert;
    }

    public void setFiltered(boolean filtered) {
        this.filtered = filtered;
    }

    public void setImageName(String imageName) {
        this.imageName = imageName;
    }

    public String getImagePrefix() {
        return imagePrefix;
    }

    public void setImagePrefix(String imagePrefix) {
        this.imagePrefix = imagePrefix;
    }

    public List<OutsideReportExtraField> getExtraFields() {
        return extraFields;
    }

    public void setExtraFields(List<OutsideReportExtraField> extraFields) {
        this.extraFields = extraFields;
    }
}
