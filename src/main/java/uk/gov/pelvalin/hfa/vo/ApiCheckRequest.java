/*
 * Simple XML writes this as an apiCheck element with one attribute per field. The fields are set
 * only by the constructor and have no getters.
 */
package uk.gov.pelvalin.hfa.vo;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

/**
 * Tells the server which app version runs on which device. The GUID is absent before the device
 * is registered.
 */
@Root(name = "apiCheck")
public class ApiCheckRequest {
    @Attribute(name = "version")
    private String version;

    @Attribute(name = "screen")
    private String screen;

    @Attribute(name = "os")
    private String os;

    @Attribute(name = "manufacturer")
    private String manufacturer;

    @Attribute(name = "model")
    private String model;

    @Attribute(name = "fingerprint")
    private String fingerprint;

    /**
     * required = false lets a null guid be left out of the element.
     */
    @Attribute(name = "guid", required = false)
    private String guid;

    /**
     * Simple XML treats every attribute except guid as required.
     */
    public ApiCheckRequest(String version, String screen, String os, String manufacturer, String model,
                           String fingerprint, String guid) {
        this.version = version;
        this.screen = screen;
        this.os = os;
        this.manufacturer = manufacturer;
        this.model = model;
        this.fingerprint = fingerprint;
        this.guid = guid;
    }
}
