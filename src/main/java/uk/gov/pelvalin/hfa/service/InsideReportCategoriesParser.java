package uk.gov.pelvalin.hfa.service;

import java.io.StringReader;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

import uk.gov.pelvalin.hfa.App;
import uk.gov.pelvalin.hfa.vo.InsideReportCategory;
import uk.gov.pelvalin.lib.http.errors.UnexpectedResponseError;
import uk.gov.pelvalin.lib.utils.SimpleXmlUtils;

/**
 * Reads a partner's tree of repair categories, rooted in a category element that nests the others,
 * and keeps it in the DataModel, where InsideReportCategories finds it again as the user descends.
 */
public class InsideReportCategoriesParser extends ConformingResponseParser<InsideReportCategory> {

    @Override
    public InsideReportCategory parseResponse(String responseString) throws Exception {
        readConformingXMLResponse(responseString);
        InsideReportCategory root;
        try {
            root = parse(responseString);
        } catch (RuntimeException e) {
            throw new UnexpectedResponseError();
        }
        App.getData().setInsideReportRootCategory(responseString, root);
        return root;
    }

    /**
     * Besides the annotated attributes, a category's message attribute makes it a leaf that only
     * shows that message, and its ref attribute names, by id2, the category that it stands for.
     */
    public static InsideReportCategory parse(String xml) {
        InsideReportCategory root = SimpleXmlUtils.fromXML(InsideReportCategory.class, xml);
        Element rootElement;
        try {
            rootElement = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(new InputSource(new StringReader(xml))).getDocumentElement();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        Map<String, InsideReportCategory> byId = new HashMap<>();
        Map<InsideReportCategory, String> refs = new HashMap<>();
        walk(rootElement, root, byId, refs);
        for (Map.Entry<InsideReportCategory, String> ref : refs.entrySet()) {
            ref.getKey().setRefCategory(byId.get(ref.getValue()));
        }
        return root;
    }

    /**
     * The element's category children are in the same order as the category's children list.
     */
    private static void walk(Element element, InsideReportCategory category,
                             Map<String, InsideReportCategory> byId, Map<InsideReportCategory, String> refs) {
        if (category.getCategoryId() != null) {
            byId.put(category.getCategoryId(), category);
        }
        if (element.hasAttribute("message")) {
            category.setMessage(element.getAttribute("message"));
        }
        if (element.hasAttribute("ref")) {
            refs.put(category, element.getAttribute("ref"));
        }
        int i = 0;
        for (Node child = element.getFirstChild(); child != null; child = child.getNextSibling()) {
            if (child instanceof Element && "category".equals(child.getNodeName())) {
                walk((Element) child, category.getChildren().get(i++), byId, refs);
            }
        }
    }
}
