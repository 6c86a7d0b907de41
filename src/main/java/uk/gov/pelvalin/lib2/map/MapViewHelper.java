package uk.gov.pelvalin.lib2.map;

/**
 * Makes a map view and carries it through its host's lifecycle.
 */
public interface MapViewHelper {

    enum Version {
        V2,
    }

    /**
     * The map library version the helper drives.
     */
    Version getVersion();
}
