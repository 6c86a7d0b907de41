/*
 * Wraps one picker's choices so Simple XML can write them as inline option entries inside an
 * optionList element and read them back in order.
 */
package uk.gov.pelvalin.hfa.vo;

import java.util.List;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

/**
 * The choices of one picker.
 */
@Root(name = "optionList")
public class OutsideReportOptionList {
    @ElementList(inline = true, entry = "option", required = false)
    private List<String> options;

    /**
     * No-argument constructor that Simple XML uses to create instances while reading.
     */
    private OutsideReportOptionList() { }

    public OutsideReportOptionList(List<String> options) {
        this.options = options;
    }

    public List<String> getOptions() {
        return options;
    }
}
