/*
 * Wraps the reports root element's report children and finds one report by numeric id.
 */
package uk.gov.pelvalin.hfa.vo;

import java.util.List;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name = "reports")
public class InsideReportList {
    /**
     * The list is inline and optional, so it stays null when no report elements are present, hence
     * the null check below.
     */
    @ElementList(required = false, inline = true, entry = "report")
    private List<InsideReport> reports;

    public List<InsideReport> getReports() {
        return reports;
    }

    /**
     * Linear scan that returns the first report with a matching id, or null if none matches.
     */
    public InsideReport findById(int reportId) {
        if (reports == null) return null;
        for (InsideReport report: reports) {
            if (reportId == report.getReportId()) {
                return report;
            }
        }

        return null;
    }

    @Override
    public String toString() {
        return super.toString() + " : " + (reports != null ? reports.toString() : "null");
    }
}
