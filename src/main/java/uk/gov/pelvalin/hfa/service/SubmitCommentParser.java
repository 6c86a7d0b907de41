/*
 * Maps the response to an add-comment request onto a single InsideReportComment. The inherited
 * node read sits outside the try and its errors pass through as thrown. A failed Simple XML
 * mapping logs its localized message and is rethrown as UnexpectedResponseError.
 */
package uk.gov.pelvalin.hfa.service;

import org.simpleframework.xml.core.Persister;
import org.simpleframework.xml.stream.InputNode;

import uk.gov.pelvalin.hfa.vo.InsideReportComment;
import uk.gov.pelvalin.lib.http.errors.UnexpectedResponseError;
import uk.gov.pelvalin.lib2.BaseApp;

public class SubmitCommentParser  extends ConformingResponseParser<InsideReportComment> {
    @Override
    public InsideReportComment parseResponse(String responseString) throws Exception {
        // Read SimpleXML from response string
        InputNode rootNode = readConformingXMLResponse(responseString);
        // Parse SimpleXML into InsideComment object
        try {
            return new Persister().read(InsideReportComment.class, rootNode);
        } catch (Exception e) {
            BaseApp.logError("failed to parse response on add comment " + e.getLocalizedMessage());
            throw new UnexpectedResponseError();
        }
    }
}
