package uk.gov.pelvalin.hfa.vo;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

/**
 * Whether the server still supports this app version, with its message when it does not.
 */
@Root(name = "apiCheck", strict = false)
public class ApiCheck {
    @Attribute(name = "supported")
    private boolean supported;

    @Attribute(name = "message", required = false)
    private String message;

    public boolean isSupported() {
        return supported;
    }

    public String getMessage() {
        return message;
    }
}
