package uk.gov.pelvalin.hfa.service;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.core.Persister;
import org.simpleframework.xml.stream.InputNode;
import org.simpleframework.xml.stream.NodeBuilder;

import uk.gov.pelvalin.lib.http.Parser;
import uk.gov.pelvalin.lib.http.errors.RemoteServerError;
import uk.gov.pelvalin.lib.http.errors.UnexpectedResponseError;
import uk.gov.pelvalin.lib2.BaseApp;

/**
 * Base of the parsers for the association's web service. Its answers are either the requested
 * element or an errors element holding one error element per message, e.g.
 * {@code <errors><error>Not registered</error></errors>}.
 */
public abstract class ConformingResponseParser<T> implements Parser<T> {

    /**
     * Returns the answer's root node, unread. An errors answer becomes a RemoteServerError with
     * the server's messages, and a body that is not XML an UnexpectedResponseError.
     */
    protected InputNode readConformingXMLResponse(String responseString) throws Exception {
        InputNode rootNode;
        try {
            rootNode = NodeBuilder.read(new StringReader(responseString));
        } catch (Exception e) {
            throw new UnexpectedResponseError();
        }
        if ("errors".equals(rootNode.getName())) {
            List<String> messages = new ArrayList<String>();
            for (InputNode error = rootNode.getNext(); error != null; error = rootNode.getNext()) {
                messages.add(error.getValue());
            }
            throw new RemoteServerError(messages);
        }
        return rootNode;
    }

    /**
     * Reads a conforming answer into the given class; an answer that does not map onto it is
     * logged and becomes an UnexpectedResponseError.
     */
    protected <X> X readConforming(Class<X> type, String responseString) throws Exception {
        InputNode rootNode = readConformingXMLResponse(responseString);
        try {
            return new Persister().read(type, rootNode);
        } catch (Exception e) {
            BaseApp.logError("failed to read " + type.getSimpleName() + ": " + e.getLocalizedMessage());
            throw new UnexpectedResponseError();
        }
    }
}
