/*
 * Extracts the device GUID string from a register-device XML response. The root node comes from
 * the inherited readConformingXMLResponse outside the try, so its exceptions pass through
 * unchanged. A failed mapping to GUID becomes UnexpectedResponseError without any logging.
 */
package uk.gov.pelvalin.hfa.service;

import org.simpleframework.xml.core.Persister;
import org.simpleframework.xml.stream.InputNode;

import uk.gov.pelvalin.hfa.vo.GUID;
import uk.gov.pelvalin.lib.http.errors.UnexpectedResponseError;

public class RegisterDeviceParser extends ConformingResponseParser<String> {
    @Override
    public String parseResponse(String responseString) throws Exception {
        // Read SimpleXML from response string
        InputNode rootNode = readConformingXMLResponse(responseString);
        // Parse SimpleXML into String GUID
        try {
            GUID id = new Persister().read(GUID.class, rootNode);
            return id.getValue();
        } catch (Exception e) {
            throw new UnexpectedResponseError();
        }
    }
}
