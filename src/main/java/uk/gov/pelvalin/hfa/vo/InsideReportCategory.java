/*
 * Builds a tree of categories from nested category elements, each node holding its children
 * inline. message and refCategory have no XML annotation and are filled only through their
 * setters. refCategory links a node to another category object. toString gives a one-line summary
 * of a node.
 */
package uk.gov.pelvalin.hfa.vo;

import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name = "category", strict = false)
public class InsideReportCategory {
    /**
     * The id comes from attribute "id2", not "id", and stays null when absent.
     */
    @Attribute(name = "id2", required = false)
    private String categoryId = null;

    @Attribute(required = false)
    private String name;

    /**
     * Without an annotation this field is not read from the XML.
     */
    private String message;

    /**
     * A missing toplevel or other attribute leaves the boolean false.
     */
    @Attribute(name = "toplevel", required = false)
    private boolean topLevel;

    @Attribute(required = false)
    private boolean other;

    private InsideReportCategory refCategory;

    /**
     * inline=true means child category elements sit directly inside this element, with no wrapper.
     * children stays null rather than empty when there are none.
     */
    @ElementList(inline = true, entry = "category", required = false)
    private List<InsideReportCategory> children;


    public String getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public InsideReportCategory getRefCategory() {
        return refCategory;
    }

    public void setRefCategory(InsideReportCategory refCategory) {
        this.refCategory = refCategory;
    }

    public boolean isTopLevel() {
        return topLevel;
    }

    public void setTopLevel(boolean topLevel) {
        this.topLevel = topLevel;
    }

    public boolean isOther() {
        return other;
    }

    public void setOther(boolean other) {
        this.other = other;
    }

    public List<InsideReportCategory> getChildren() {
        return children;
    }

    public void setChildren(List<InsideReportCategory> children) {
        this.children = children;
    }

    @Override
    public String toString() {
        // Starts with the class name and identity hash in hex, e.g.
        // "<...InsideReportCategory@1a2b3c>: Plumbing", so two nodes with the same name still
        // print differently.
        String result = String.format("<%s@%x>: %s", this.getClass().getName(), System.identityHashCode(this), getName());


        if (isTopLevel()) result += ", toplevel";
        if (isOther()) result += ", other";
        if (getRefCategory() != null) result += ", ref:" + getRefCategory().getName();
        // A null or empty child list adds nothing, so only a non-empty list gets a count.
        if (getChildren() != null) {
            if (getChildren().size() > 0) result += ", children: " + getChildren().size();
        }

        return result;
    }
}
