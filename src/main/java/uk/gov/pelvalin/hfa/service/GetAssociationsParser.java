/*
 * Simple XML needs a root type for a bare list, so the answer is read into the Partners holder and
 * its list is returned.
 */
package uk.gov.pelvalin.hfa.service;

import java.util.List;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

import uk.gov.pelvalin.hfa.vo.Partner;

/**
 * Reads the list of partners; null when the list is empty.
 */
public class GetAssociationsParser extends ConformingResponseParser<List<Partner>> {

    /**
     * The root is partners with each partner element directly inside it; required = false leaves
     * the list null when there is none.
     */
    @Root(name = "partners")
    static class Partners {
        @ElementList(required = false, inline = true, entry = "partner")
        List<Partner> partners;
    }

    @Override
    public List<Partner> parseResponse(String responseString) throws Exception {
        return readConforming(Partners.class, responseString).partners;
    }
}
