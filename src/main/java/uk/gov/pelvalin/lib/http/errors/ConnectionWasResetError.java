package uk.gov.pelvalin.lib.http.errors;

import uk.gov.pelvalin.lib2.BaseApp;

/**
 * The connection broke before the answer was read. The message is the app's text for CONNECTION_WAS_RESET.
 */
public class ConnectionWasResetError extends Exception {

    public ConnectionWasResetError() {
        super(BaseApp.getBaseApp().getString(BaseApp.getBaseApp().getAppSpecificValue(BaseApp.AppSpecificValue.CONNECTION_WAS_RESET)));
    }
}
