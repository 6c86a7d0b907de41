/*
 * Reads an XML response into a list of outside reports in two stages: first it builds a node tree
 * from the text, then it maps that tree onto OutsideReportList with Simple XML. Either stage
 * failing ends in UnexpectedResponseError, and only the mapping stage logs the cause first.
 */
package uk.gov.pelvalin.hfa.service;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.core.Persister;
import org.simpleframework.xml.stream.InputNode;
import org.simpleframework.xml.stream.NodeBuilder;

import uk.gov.pelvalin.hfa.vo.OutsideReport;
import uk.gov.pelvalin.hfa.vo.OutsideReportList;
import uk.gov.pelvalin.lib.http.Parser;
import uk.gov.pelvalin.lib.http.errors.UnexpectedResponseError;
import uk.gov.pelvalin.lib2.BaseApp;

public class OutsideReportParser implements Parser<List<OutsideReport>> {

    @Override
    public List<OutsideReport> parseResponse(String responseString) throws Exception {
        // Read SimpleXML from response string
        InputNode rootNode;
        try {
            rootNode = NodeBuilder.read(new StringReader(responseString));
        } catch (Exception e) {
            throw new UnexpectedResponseError();
        }
        // Parse SimpleXML into List<OutsideReport> report
        try {
            OutsideReportList reports = new Persister().read(OutsideReportList.class, rootNode);
            // A response with no report entries can map to a null list, which is replaced by an
            // empty one, so this method never returns null.
            return reports.getReports() != null ? reports.getReports() : new ArrayList<OutsideReport>();
        } catch (Exception  e) {
            BaseApp.logError("Failed to parse outside report list: " + e.getLocalizedMessage());
            throw new UnexpectedResponseError();
        }
    }
}
