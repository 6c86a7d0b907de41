package uk.gov.pelvalin.hfa.vo;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

/**
 * Registers a device, with its push id when it has one.
 */
@Root(name = "device")
public class RegisterDeviceRequest {
    @Attribute(name = "gcmId", required = false)
    private String gcmId;

    @Attribute(name = "os")
    private String os;

    public RegisterDeviceRequest(String gcmId, String os) {
        this.gcmId = gcmId;
        this.os = os;
    }
}
