/*
 * Keeps the server's messages as a list and also as one exception message, joined by
 * Strings.concatenate with a "\n" separator.
 */
package uk.gov.pelvalin.lib.http.errors;

import java.util.ArrayList;
import java.util.List;

import uk.gov.pelvalin.lib.utils.Strings;

/*
 * Exception carrying one or more error messages reported by the remote server.
 */
public class RemoteServerError extends Exception {


    private static final long serialVersionUID = 6682153116755327593L;

    private List<String> messages;


    public RemoteServerError(String message) {
        super(message);

        messages = new ArrayList<String>();
        messages.add(message);
    }

    /**
     * Keeps the caller's list itself, so later changes to it show in getMessages but not in
     * getMessage.
     */
    public RemoteServerError(List<String> messages) {

        super(Strings.concatenate(messages, "\n"));
        this.messages = messages;
    }

    public List<String> getMessages() {
        return messages;
    }
}
