/*
 * Maps a conforming XML response onto an InsideReportCommentList for the report comments call. The
 * node read happens outside the try through the inherited helper, so its errors propagate as
 * thrown. Only a failed Simple XML mapping is logged with its message and then rethrown as
 * UnexpectedResponseError.
 */
package uk.gov.pelvalin.hfa.service;

import org.simpleframework.xml.core.Persister;
import org.simpleframework.xml.stream.InputNode;

import uk.gov.pelvalin.hfa.vo.InsideReportCommentList;
import uk.gov.pelvalin.lib.http.errors.UnexpectedResponseError;
import uk.gov.pelvalin.lib2.BaseApp;

public class ReportCommentsParser extends ConformingResponseParser<InsideReportCommentList> {

    @Override
    public InsideReportCommentList parseResponse(String responseString) throws Exception {
        // Read SimpleXML from response string
        InputNode rootNode = readConformingXMLResponse(responseString);
        // Parse SimpleXML into Inside comment list
        try {
            return new Persister().read(InsideReportCommentList.class, rootNode);
        } catch (Exception e) {
            BaseApp.logError("failed to parse response on get report comments " + e.getLocalizedMessage());
            throw new UnexpectedResponseError();
        }
    }
}
