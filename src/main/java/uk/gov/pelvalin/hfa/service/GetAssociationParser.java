/*
 * Reads a single partner's record through readConforming, so an errors answer throws
 * RemoteServerError.
 */
package uk.gov.pelvalin.hfa.service;

import uk.gov.pelvalin.hfa.vo.Partner;

/**
 * Reads one partner's full record.
 */
public class GetAssociationParser extends ConformingResponseParser<Partner> {
    @Override
    public Partner parseResponse(String responseString) throws Exception {
        return readConforming(Partner.class, responseString);
    }
}
