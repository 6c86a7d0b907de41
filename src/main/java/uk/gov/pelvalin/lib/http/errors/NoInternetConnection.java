package uk.gov.pelvalin.lib.http.errors;

import uk.gov.pelvalin.lib2.BaseApp;

/**
 * The server's host could not be found, as happens without a network. The message is the app's text for NO_INTERNET_CONNECTION.
 */
public class NoInternetConnection extends Exception {

    public NoInternetConnection() {
        super(BaseApp.getBaseApp().getString(BaseApp.getBaseApp().getAppSpecificValue(BaseApp.AppSpecificValue.NO_INTERNET_CONNECTION)));
    }
}
