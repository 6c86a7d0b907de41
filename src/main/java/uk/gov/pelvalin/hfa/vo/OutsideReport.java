/*
 * Maps a report element whose fields are all child elements. These are the id, type, longitude and
 * latitude, an optional location name and comment, an image flag, the received time and a list of
 * additional field values. The received time stays a string, and getReceivedAt parses it on each
 * call, logging and returning null on a ParseException.
 */
package uk.gov.pelvalin.hfa.vo;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

import uk.gov.pelvalin.lib2.BaseApp;

/**
 * strict=false skips child elements this class doesn't declare.
 */
@Root(name = "report", strict = false)
public class OutsideReport {
    @Element(name = "reportId")
    private int reportId;

    @Element(name = "type")
    private String type;

    /**
     * Longitude comes from element coordinateLong and latitude from coordinateLat.
     */
    @Element(name = "coordinateLong")
    private double lon;

    @Element(name = "coordinateLat")
    private double lat;

    @Element(name = "locationName", required = false)
    private String locationName;

    @Element(name = "comment", required = false)
    private String comment;

    /**
     * Not inline, so the values must sit inside an additionalFields wrapper element. The list
     * stays null when the wrapper is absent.
     */
    @ElementList(name = "additionalFields", required = false)
    private ArrayList<OutsideReportExtraFieldValue> extraFields;

    /**
     * When the hasImage element is absent, the flag stays false.
     */
    @Element(name = "hasImage", required = false)
    private boolean hasImage;

    @Element(name = "receivedAt", required = false)
    private String receivedAtString;

    public int getReportId() {
        return reportId;
    }

    public String getType() {
        return type;
    }

    public double getLon() {
        return lon;
    }

    public double getLat() {
        return lat;
    }

    public String getLocationName() {
        return locationName;
    }

    public String getComment() {
        return comment;
    }

    public ArrayList<OutsideReportExtraFieldValue> getExtraFields() {
        return extraFields;
    }

    public boolean isHasImage() {
        return hasImage;
    }

    public Date getReceivedAt() {
        // The pattern has minute precision and no zone, so the text is read in the device's
        // default time zone. Parsing stops after the minutes, so trailing text such as ":30" is
        // ignored.
        SimpleDateFormat apiDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm");
        try {
            return apiDateFormat.parse( receivedAtString );
        } catch (ParseException e) {
            BaseApp.logError("error parsing date in OutsideReport.getReceivedAt(): " + receivedAtString);

            return null;
        }
    }
}
