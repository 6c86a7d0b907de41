package uk.gov.pelvalin.hfa.vo;

import java.util.List;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

/**
 * A report's comments, oldest first. Null when there are none.
 */
@Root(name = "comments")
public class InsideReportCommentList {
    @ElementList(required = false, inline = true, entry = "comment")
    private List<InsideReportComment> comments;

    public List<InsideReportComment> getComments() {
        return comments;
    }
}
