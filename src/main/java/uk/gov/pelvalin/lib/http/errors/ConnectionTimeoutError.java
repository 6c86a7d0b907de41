package uk.gov.pelvalin.lib.http.errors;

import uk.gov.pelvalin.lib2.BaseApp;

/**
 * The server did not answer in time. The message is the app's text for CONNECTION_TIMEOUT_ERROR.
 */
public class ConnectionTimeoutError extends Exception {

    public ConnectionTimeoutError() {
        super(BaseApp.getBaseApp().getString(BaseApp.getBaseApp().getAppSpecificValue(BaseApp.AppSpecificValue.CONNECTION_TIMEOUT_ERROR)));
    }
}
