/*
 * Maps the response to a create-inside-report request onto the InsideReport object. The inherited
 * readConformingXMLResponse runs outside the try, so its failures propagate unchanged. A mapping
 * failure logs its message and is rethrown as UnexpectedResponseError.
 */
package uk.gov.pelvalin.hfa.service;

import org.simpleframework.xml.core.Persister;
import org.simpleframework.xml.stream.InputNode;

import uk.gov.pelvalin.hfa.vo.InsideReport;
import uk.gov.pelvalin.lib.http.errors.UnexpectedResponseError;
import uk.gov.pelvalin.lib2.BaseApp;

public class SubmitInsideReportParser extends ConformingResponseParser<InsideReport> {

    @Override
    public InsideReport parseResponse(String responseString) throws Exception {
        // Read SimpleXML from response string
        InputNode rootNode = readConformingXMLResponse(responseString);
        // Parse SimpleXML into InsideReport object
        try {
            return new Persister().read(InsideReport.class, rootNode);
        } catch (Exception e) {
            BaseApp.logError("failed to parse response on create inside report" + e.getLocalizedMessage());
            throw new UnexpectedResponseError();
        }
    }
}
