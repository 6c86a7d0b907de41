/*
 * Reads the street-services answer with Simple XML directly, not through readConforming, so an
 * errors element gets no handling of its own. Any failure while reading becomes
 * UnexpectedResponseError.
 */
package uk.gov.pelvalin.hfa.service;

import java.util.List;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.core.Persister;

import uk.gov.pelvalin.hfa.vo.Microsite;
import uk.gov.pelvalin.lib.http.Parser;
import uk.gov.pelvalin.lib.http.errors.UnexpectedResponseError;

/**
 * Reads the street-services list of microsites near a point; null when there are none.
 */
public class NearbyServicesParser implements Parser<List<Microsite>> {

    /**
     * The root is microsites with each microsite element directly inside it; required = false
     * leaves the list null when there is none.
     */
    @Root(name = "microsites")
    static class Microsites {
        @ElementList(required = false, inline = true, entry = "microsite")
        List<Microsite> microsites;
    }

    @Override
    public List<Microsite> parseResponse(String responseString) throws Exception {
        try {
            // Any exception from reading, malformed XML included, is replaced by
            // UnexpectedResponseError.
            return new Persister().read(Microsites.class, responseString).microsites;
        } catch (Exception e) {
            throw new UnexpectedResponseError();
        }
    }
}
