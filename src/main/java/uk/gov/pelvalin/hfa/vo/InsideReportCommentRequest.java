package uk.gov.pelvalin.hfa.vo;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * A new comment on a repair report.
 */
@Root(name = "comment")
public class InsideReportCommentRequest {
    @Element(name = "body")
    private String body;

    public void setBody(String body) {
        this.body = body;
    }
}
