package uk.gov.pelvalin.hfa.vo;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

/**
 * A nearby service's page; its name completes the microsite base URL.
 */
@Root(name = "microsite", strict = false)
public class Microsite {
    @Attribute(name = "name")
    private String name;

    @Attribute(name = "title")
    private String title;

    public String getName() {
        return name;
    }

    public String getTitle() {
        return title;
    }
}
