/*
 * Maps a conforming XML response onto a Status object. Errors from the inherited node read
 * propagate unchanged. A mapping failure is logged using the exception's full string form, which
 * includes its class name and not just the message as the sibling parsers log, and is then
 * rethrown as UnexpectedResponseError.
 */
package uk.gov.pelvalin.hfa.service;

import org.simpleframework.xml.core.Persister;
import org.simpleframework.xml.stream.InputNode;

import uk.gov.pelvalin.hfa.vo.Status;
import uk.gov.pelvalin.lib.http.errors.UnexpectedResponseError;
import uk.gov.pelvalin.lib2.BaseApp;

public class StatusParser extends ConformingResponseParser<Status> {
    @Override
    public Status parseResponse(String responseString) throws Exception {
        // Read SimpleXML from response string
        InputNode rootNode = readConformingXMLResponse(responseString);
        // Parse SimpleXML into Status
        try {
            return new Persister().read(Status.class, rootNode);
        } catch (Exception e) {
            BaseApp.logError("Failed to parse response in get status: " + e);
            throw new UnexpectedResponseError();
        }
    }
}
