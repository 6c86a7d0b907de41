package uk.gov.pelvalin.hfa.vo;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

/**
 * The tenant's status with a partner.
 */
@Root(name = "status", strict = false)
public class Status {
    /**
     * The number of the tenant's reports with unread comments.
     */
    @Attribute(name = "unreadReports")
    private int unreadReports;

    public int getUnreadReports() {
        return unreadReports;
    }
}
