/*
 * Writes a list of time-period strings onto an XML node, as one attribute per string with the
 * value "true".
 */
package uk.gov.pelvalin.hfa.vo;

import java.util.List;

import org.simpleframework.xml.convert.Converter;
import org.simpleframework.xml.stream.InputNode;
import org.simpleframework.xml.stream.OutputNode;

public class AvailabilityConverter implements Converter<List<String>> {
    /**
     * Each string becomes an attribute name, so ["morning", "evening"] gives morning="true"
     * evening="true". A duplicate string sets the same attribute again.
     */
    public void write(OutputNode node, List<String> value) throws Exception {
        for (String timePeriod: value) {
            node.setAttribute(timePeriod, "true");
        }
    }

    public List<String> read(InputNode node) throws Exception {
        return null;
    }
}
