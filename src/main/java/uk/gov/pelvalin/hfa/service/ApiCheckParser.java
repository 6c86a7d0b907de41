/*
 * Reads the server's apiCheck answer into ApiCheck through readConforming.
 */
package uk.gov.pelvalin.hfa.service;

import uk.gov.pelvalin.hfa.vo.ApiCheck;

public class ApiCheckParser extends ConformingResponseParser<ApiCheck> {
    @Override
    public ApiCheck parseResponse(String responseString) throws Exception {
        return readConforming(ApiCheck.class, responseString);
    }
}
