/*
 * Maps one comment element: id, creation time, author and flags come from attributes, and the body
 * and optional photo URL come from child elements. The creation time stays a string. getCreated
 * parses it on each call and logs and returns null if it doesn't match the expected format.
 */
package uk.gov.pelvalin.hfa.vo;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

import uk.gov.pelvalin.lib2.BaseApp;

@Root(name = "comment", strict = false)
public class InsideReportComment {

    @Attribute(name = "id")
    private int commentId;

    @Attribute(name = "created")
    private String createdString;

    @Attribute(name = "fromMe")
    private boolean fromMe;

    @Attribute(name = "author")
    private String author;

    @Element(name = "body")
    private String body;

    @Element(name = "photoURL", required = false)
    private String photoUrl;

    @Attribute(name = "unread")
    private boolean unread;

    public Date getCreated() {
        // A fresh formatter is made on each call because SimpleDateFormat is not thread-safe. Z
        // expects a numeric zone offset such as +0100 after the seconds.
        SimpleDateFormat apiDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");
        try {
            // A string that fails the pattern is logged and turned into null, so callers must
            // handle a null Date.
            return apiDateFormat.parse( createdString );
        } catch (ParseException e) {
            BaseApp.logError("error parsing date in ReportComment.getCreated(): " + createdString);

            return null;
        }
    }

    public int getCommentId() {
        return commentId;
    }

    public String getCreatedString() {
        return createdString;
    }

    public boolean isFromMe() {
        return fromMe;
    }

    public boolean isUnread() {
        return unread;
    }

    public String getAuthor() {
        return author;
    }

    public String getBody() {
        return body;
    }

    public String getPhotoUrl() {
        return photoUrl;
    }
}
