/*
 * Reads the report list through readConforming, so an errors answer throws RemoteServerError.
 */
package uk.gov.pelvalin.hfa.service;

import uk.gov.pelvalin.hfa.vo.InsideReportList;

/**
 * Reads the tenant's repair reports.
 */
public class MyReportsParser extends ConformingResponseParser<InsideReportList> {
    @Override
    public InsideReportList parseResponse(String responseString) throws Exception {
        return readConforming(InsideReportList.class, responseString);
    }
}
