package uk.gov.pelvalin.hfa.service;

import android.text.TextUtils;

import org.simpleframework.xml.core.Persister;

import uk.gov.pelvalin.hfa.vo.PostcodeLocation;
import uk.gov.pelvalin.lib.http.Parser;
import uk.gov.pelvalin.lib.http.errors.UnexpectedResponseError;

/**
 * Reads where a postcode lies. The street-services server answers an unknown postcode with an
 * empty body, which gives null.
 */
public class GeocodePostcodeParser implements Parser<PostcodeLocation> {
    @Override
    public PostcodeLocation parseResponse(String responseString) throws Exception {
        if (TextUtils.isEmpty(responseString)) {
            return null;
        }
        try {
            return new Persister().read(PostcodeLocation.class, responseString);
        } catch (Exception e) {
            throw new UnexpectedResponseError();
        }
    }
}
