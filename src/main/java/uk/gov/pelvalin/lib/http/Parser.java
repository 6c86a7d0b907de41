package uk.gov.pelvalin.lib.http;

/**
 * Turns a response body into the loader's result. A thrown exception becomes the loader's error.
 */
public interface Parser<D> {
    D parseResponse(String response) throws Exception;
}
