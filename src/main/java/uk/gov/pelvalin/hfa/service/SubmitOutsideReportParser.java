/*
 * Interprets the response to an outside report submission, which carries no result value. A body
 * exactly equal to "SUCCESS" means success, and anything else is treated as an XML error document.
 * A readable error document becomes a RemoteServerError with the root element's text; an
 * unreadable one becomes UnexpectedResponseError.
 */
package uk.gov.pelvalin.hfa.service;

import java.io.StringReader;

import org.simpleframework.xml.stream.InputNode;
import org.simpleframework.xml.stream.NodeBuilder;

import uk.gov.pelvalin.lib.http.Parser;
import uk.gov.pelvalin.lib.http.errors.RemoteServerError;
import uk.gov.pelvalin.lib.http.errors.UnexpectedResponseError;

public class SubmitOutsideReportParser implements Parser<Void> {
    @Override
    public Void parseResponse(String responseString) throws Exception {

        // The match is exact and case-sensitive, so surrounding whitespace or "success" falls
        // through to the error path.
        if ("SUCCESS".equals(responseString)) {
            return null;
        }

        // Read SimpleXML from response string; its value is the error message
        InputNode rootNode;
        try {
            rootNode = NodeBuilder.read(new StringReader(responseString));
        } catch (Exception e) {
            throw new UnexpectedResponseError();
        }
        // Reaching here always throws, even when the root element is empty, so the caller sees
        // failure for any body other than "SUCCESS".
        throw new RemoteServerError(rootNode.getValue());
    }
}
