package uk.gov.pelvalin.lib.http.errors;

import uk.gov.pelvalin.lib2.BaseApp;

/**
 * The server's answer could not be read. The message is the app's text for UNEXPECTED_SERVER_RESPONSE.
 */
public class UnexpectedResponseError extends Exception {

    public UnexpectedResponseError() {
        super(BaseApp.getBaseApp().getString(BaseApp.getBaseApp().getAppSpecificValue(BaseApp.AppSpecificValue.UNEXPECTED_SERVER_RESPONSE)));
    }
}
