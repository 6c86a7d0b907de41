package uk.gov.pelvalin.hfa.vo;

import java.util.List;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

/**
 * The street reports near a point. Null when there are none.
 */
@Root(name = "reports")
public class OutsideReportList {
    @ElementList(required = false, inline = true, entry = "report")
    private List<OutsideReport> reports;

    public List<OutsideReport> getReports() {
        return reports;
    }
}
