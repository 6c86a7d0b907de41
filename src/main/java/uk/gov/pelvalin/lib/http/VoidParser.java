/*
 * Parser for calls that must return no body: null or empty text gives null, and anything else
 * throws UnexpectedResponseError.
 */
package uk.gov.pelvalin.lib.http;

import uk.gov.pelvalin.lib.http.errors.UnexpectedResponseError;

public class VoidParser implements Parser<Void> {

    @Override
    public Void parseResponse(String result) throws Exception {
        if (result == null || result.length() == 0) {
            return null;
        }

        throw new UnexpectedResponseError();
    }

}
