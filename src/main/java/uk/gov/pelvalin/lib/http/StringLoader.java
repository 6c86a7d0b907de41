/*
 * Reads an HTTP response body fully into a string and hands it to a Parser to produce the loader's
 * result. Failures are recorded with setError instead of being thrown.
 */
package uk.gov.pelvalin.lib.http;

import java.io.IOException;
import java.io.InputStream;

import org.apache.http.Header;
import org.apache.http.client.methods.HttpUriRequest;

import uk.gov.pelvalin.lib.http.errors.ConnectionWasResetError;
import uk.gov.pelvalin.lib.utils.Streams;
import uk.gov.pelvalin.lib2.BaseApp;

public class StringLoader<D> extends AbstractLoader<D> {

    /**
     * May be null, and then parseResponse returns null after reading the body.
     */
    private Parser<D> responseParser;

    private static final boolean DEBUG = false;
    private static final boolean DEBUG_HEADERS = false;


    public StringLoader(HttpUriRequest request, Parser<D> responseParser ) {
        super( request );
        this.responseParser = responseParser;
    }


    @Override
    public D parseResponse( InputStream stream ) {

        String responseString = null;

        if( stream != null ) {
            byte[] bytes;

            try {
                bytes = Streams.readFully(stream);
            } catch ( IOException e ) {
                BaseApp.logError("StringLoader "  + this.hashCode() + " couldn't read response: " + e);
                setError( new ConnectionWasResetError());
                return null;
            }

            // Decodes with the platform default charset, not a charset taken from the response
            // headers.
            responseString = new String(bytes);

            if( DEBUG) {
                BaseApp.log("StringLoader "  + this.hashCode() + " status code: " + getResponseStatusCode());

                if (DEBUG_HEADERS) {
                    BaseApp.log("StringLoader " + this.hashCode() + " headers: ");
                    for (Header header : getResponseHeaders()) {
                        BaseApp.log(header.getName() + " => " + header.getValue());
                    }
                }

                if (!isAbandoned()) {
                    BaseApp.log("StringLoader " + this.hashCode() + " result: " + responseString);
                } else{
                    BaseApp.logi("StringLoader " + this.hashCode() + " (abandoned) result: " + responseString);
                }
            }
        }

        if( responseParser != null ) {

            try {
                return responseParser.parseResponse(responseString);
            } catch (Exception e) {
                setError( e );
            }
        }

        return null;
    }

    /**
     * A loader with no listener counts as abandoned; here that only changes the debug log line.
     */
    private boolean isAbandoned() {
        return getListener() == null;
    }
}
