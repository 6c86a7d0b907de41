/*
 * Maps one report element: id, timestamps, category, statuses and unread flag come from
 * attributes, and the description and optional photo URL come from child elements. Timestamps stay
 * as raw strings. The two setters let callers change the unread flag and tenant status after the
 * object is read.
 */
package uk.gov.pelvalin.hfa.vo;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * strict=false skips undeclared attributes and elements. Every attribute declared here is
 * required, so a missing one fails the read.
 */
@Root(name = "report", strict = false)
public class InsideReport {
    @Attribute(name = "id")
    private int reportId;

    @Attribute(name = "created")
    private String created;

    @Attribute(name = "modified")
    private String modified;

    /**
     * Read from the XML attribute "unread", which holds whether the report has comments not yet
     * seen.
     */
    @Attribute(name = "unread")
    private boolean unreadComments;

    @Attribute(name = "category")
    private String category;

    /**
     * The description element is required, while photoURL may be absent and is then left null.
     */
    @Element(name = "description")
    private String description;

    @Element(name = "photoURL", required = false)
    private String photoUrl;

    @Attribute(name = "tenantStatus")
    private String tenantStatus;

    @Attribute(name = "partnerStatus")
    private String partnerStatus;

    public void setUnreadComments(boolean unreadComments) {
        this.unreadComments = unreadComments;
    }

    public void setTenantStatus(String tenantStatus) {
        this.tenantStatus = tenantStatus;
    }

    /**
     * The title is simply the category, since the report carries no separate title.
     */
    public String getTitle() {
        return getCategory();
    }

    public int getReportId() {
        return reportId;
    }

    public String getCreated() {
        return created;
    }

    public String getModified() {
        return modified;
    }

    public boolean isUnreadComments() {
        return unreadComments;
    }

    public String getCategory() {
        return category;
    }

    public String getDescription() {
        return description;
    }

    public String getPhotoUrl() {
        return photoUrl;
    }

    public String getTenantStatus() {
        return tenantStatus;
    }

    public String getPartnerStatus() {
        return partnerStatus;
    }
}
