package uk.gov.pelvalin.hfa.vo;

import org.simpleframework.xml.Root;
import org.simpleframework.xml.Text;

/**
 * The id the server gives a registered device.
 */
@Root(name = "guid")
public class GUID {
    @Text
    private String value;

    public String getValue() {
        return value;
    }
}
