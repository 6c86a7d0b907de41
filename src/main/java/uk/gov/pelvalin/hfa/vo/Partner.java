package uk.gov.pelvalin.hfa.vo;

import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

/**
 * A housing association. The list of partners carries only the id, name and icon; the full record
 * adds the colour scheme, the modules and the services.
 */
@Root(name = "partner", strict = false)
public class Partner {
    @Attribute(name = "id")
    private int id;

    @Attribute(name = "name")
    private String name;

    @Attribute(name = "iconUrl", required = false)
    private String iconUrl;

    @Element(name = "colourScheme", required = false)
    private ColourScheme colourScheme;

    @ElementList(name = "modules", required = false)
    private List<Module> modules;

    @ElementList(name = "services", required = false)
    private List<PartnerService> services;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public ColourScheme getColourScheme() {
        return colourScheme;
    }

    /**
     * In the partner's order; null when the record has none.
     */
    public List<Module> getModules() {
        return modules;
    }

    public void setModules(List<Module> modules) {
        this.modules = modules;
    }

    public List<PartnerService> getServices() {
        return services;
    }
}
