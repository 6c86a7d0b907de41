package uk.gov.pelvalin.lib.http;

import android.os.AsyncTask;

import java.io.IOException;
import java.io.InputStream;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;

import uk.gov.pelvalin.lib.app.Loader;
import uk.gov.pelvalin.lib.app.OnLoaderResultListener;
import uk.gov.pelvalin.lib.http.errors.ConnectionTimeoutError;
import uk.gov.pelvalin.lib.http.errors.ConnectionWasResetError;
import uk.gov.pelvalin.lib.http.errors.NoInternetConnection;
import uk.gov.pelvalin.lib.http.errors.UnexpectedResponseError;
import uk.gov.pelvalin.lib.utils.Streams;
import uk.gov.pelvalin.lib2.BaseApp;

/**
 * Base loader that executes an HTTP request in the background and parses the response.
 *
 * @param <D> the type of the data we produce.
 */
public abstract class AbstractLoader<D> extends AsyncTask<HttpUriRequest, Integer, D>
        implements Loader<D> {

    /**
     * Debug switches shared by every loader. The next doInBackground that sees them consumes and
     * resets them, so each applies to one call only.
     */
    private static boolean nextCallDebugDelay;
    private static Exception nextCallDebugException;

    private boolean paused;
    private OnLoaderResultListener<D> listener;
    private D cachedData;
    private Exception error;
    private HttpUriRequest request;
    private int responseStatusCode;
    private Header[] responseHeaders;
    /**
     * Written by abandon() on the caller's thread and read by doInBackground on the worker thread,
     * so every access goes through lock.
     */
    private boolean isAborted = false;
    private final Object lock = new Object();

    private static final boolean DEBUG = false;
    private static final boolean DEBUG_HEADERS = false;
    private static final boolean DEBUG_DELAY = false;

    public AbstractLoader(HttpUriRequest request) {
        synchronized(lock) {
            this.request = request;
        }
    }

    @Override
    public void setListener(OnLoaderResultListener<D> listener) {
        this.listener = listener;
    }

    @Override
    public void start() {
        // An AsyncTask can be executed only once, so start() may be called once per loader
        // instance.
        execute(request);
    }

    @Override
    public void pause() {
        // Once the task has finished there is nothing left to hold back, so pausing is ignored.
        if (isFinished() || paused) {
            // already finished or paused - do nothing
            return;
        }

        paused = true;
    }

    @Override
    public void resume() {
        if (!paused) {
            // not paused - do nothing
            return;
        }

        // Cleared before the isFinished() check so that deliverResult runs unpaused. If the task
        // is still running, onPostExecute will deliver later.
        paused = false;
        if (isFinished()) {
            // this could have been notified while we were paused - deliver results now
            deliverResult();
        }
    }

    @Override
    public void abandon(boolean force) {
        // Dropping the listener first means any result that still arrives is discarded by
        // deliverResult.
        listener = null;

        // we need to disregard the result if we can't cancel the task
        if (force) {
            synchronized(lock) {
                isAborted = true;
            }
        }

        cancel(force);
    }

    /**
     * Notifies listener.
     */
    @Override
    public void deliverResult() {
        // An error always wins over data. A null cachedData with no error, for example an empty
        // entity, is delivered as a successful null result.
        if (listener == null) {
            // no listener attached - do nothing
            return;
        }

        if (error != null) {
            // request failed - notify error
            listener.onLoaderError(this, error);
        } else {
            // request succeeded - notify result
            listener.onLoaderResult(this, cachedData);
        }
    }

    @Override
    public boolean isFinished() {
        return getStatus() == Status.FINISHED;
    }

    @Override
    public boolean isPaused() {
        return paused;
    }

    public int getResponseStatusCode() {
        return responseStatusCode;
    }

    public Header[] getResponseHeaders () {
        return responseHeaders;
    }

    /**
     * Matching uses equals, so it is case-sensitive, and the first matching header wins.
     * responseHeaders is only assigned once a response has arrived.
     */
    public String getResponseHeaderValue(String headerName) {
        for (Header header : responseHeaders) {
            if (header.getName().equals(headerName)) {
                return header.getValue();
            }
        }
        return null;
    }

    public static void setNextCallDebugDelay() {
        // use for debugging to simulate network delay
        nextCallDebugDelay = true;
    }

    public static void setNextCallDebugFail(Exception ex) {
        // use for debugging to simulate network failure
        nextCallDebugException = ex;
    }

    /**
     * Subclasses can call this from parseResponse to turn a parsed body into a failure, since
     * deliverResult checks the error before the data.
     */
    protected final void setError(Exception ex) {
        error = ex;
    }

    @Override
    protected final D doInBackground(HttpUriRequest... requests) {
        // set connection and socket timeout for all requests
        BasicHttpParams httpParameters = new BasicHttpParams();
        // 60 * 1000 ms = 60 s, used both to open the connection and to wait between bytes read.
        HttpConnectionParams.setConnectionTimeout(httpParameters, 60 * 1000);
        HttpConnectionParams.setSoTimeout(httpParameters, 60 * 1000);

        HttpClient httpClient = new DefaultHttpClient(httpParameters);

        // Reset so a result is never left over from earlier state.
        cachedData = null;

        try {
            if (DEBUG) {
                printDebugRequestInfo();
            }

            if (DEBUG_HEADERS) {
                printDebugRequestHeaderInfo();
            }

            // A pending debug exception also triggers the delay, so a simulated failure arrives
            // after the same 5 s a delayed success would take.
            if (nextCallDebugDelay || nextCallDebugException != null) {
                nextCallDebugDelay = false;
                BaseApp.logi("debug delay");
                try {
                    Thread.sleep(5000);
                } catch (InterruptedException e) {
                    BaseApp.logi("debug delay interrupted");
                    // No error is set here, so an interrupted debug delay reaches the listener as
                    // a null result.
                    return null;
                }
                BaseApp.logi("debug delay end");
            }

            if (nextCallDebugException != null) {
                setError(nextCallDebugException);
                // Cleared after use so only one request fails.
                nextCallDebugException = null;
                return null;
            }

            HttpResponse response = httpClient.execute(request);

            // Status and headers are kept for every status code. Non-2xx responses still go to
            // parseResponse rather than becoming errors.
            responseStatusCode = response.getStatusLine().getStatusCode();
            responseHeaders = response.getAllHeaders();
            if (response.getEntity() != null) {
                InputStream instream = response.getEntity().getContent();
                cachedData = parseResponse(instream);
            } else {
                // empty response
                cachedData = null;
            }

            httpClient.getConnectionManager().shutdown();

            return cachedData;

        } catch (ClientProtocolException ex) {
            BaseApp.logError("couldn't read response: " + ex);
            setError(new UnexpectedResponseError());
            return null;

        } catch (ConnectTimeoutException ex) {
            BaseApp.logError("couldn't read response (connection timeout): " + ex);
            setError(new ConnectionTimeoutError());
            return null;

        } catch (SocketTimeoutException ex) {
            BaseApp.logError("couldn't read response (socket connection timeout): " + ex);
            setError(new ConnectionTimeoutError());
            return null;

        } catch (UnknownHostException ex) {
            BaseApp.logError("couldn't read response (unknown host): " + ex);
            setError(new NoInternetConnection());
            return null;

        } catch (IOException ex) {
            synchronized(lock) {
                // Only the generic IOException path checks for an abort, because interrupting a
                // forced cancel surfaces here.
                if (isAborted) {
                    BaseApp.logi(this + " was aborted");
                    return null;
                }
            }

            BaseApp.logError("couldn't read response: " + ex);
            setError(new ConnectionWasResetError());

            return null;

        } finally {
            httpClient.getConnectionManager().shutdown();
        }
    }

    protected final OnLoaderResultListener<D> getListener() {
        return listener;
    }

    @Override
    protected void onPostExecute(D result) {
        // Runs on the UI thread, and not at all after cancel(), which makes AsyncTask call
        // onCancelled instead.
        if (paused) {
            // paused - deliver result when we're resumed
            return;
        }

        deliverResult();
    }

    /**
     * Parse the response. Only called when the response has an entity.
     *
     * @param stream the stream to parse.
     * @return the result of parsing.
     */
    public abstract D parseResponse(InputStream stream);

    @Override
    public String toString() {
        // Used in the abort log line to identify which request was dropped.
        return super.toString() + ": " + request.getRequestLine();
    }

    /**
     * Print the request headers to logcat for debug purposes
     */
    private void printDebugRequestHeaderInfo() {
        // Log request headers for GET requests
        if (request.getMethod().equals("GET")) {
            // Only GET and POST requests have their headers logged; other methods log nothing
            // here.
            BaseApp.log("AbstractLoader " + this.hashCode() + " request headers: ");
            for (Header h : request.getAllHeaders()) {
                BaseApp.log(h.getName() + " = " + h.getValue());
            }
        }

        // Log request headers for POST requests
        if (request.getMethod().equals("POST")) {
            BaseApp.log("AbstractLoader " + this.hashCode() + " request headers: ");
            for (Header h : request.getAllHeaders()) {
                BaseApp.log(h.getName() + " = " + h.getValue());
            }
        }
    }

    /**
     * Print the request to logcat for debug purposes
     */
    private void printDebugRequestInfo() {
        BaseApp.log("AbstractLoader " + this.hashCode() + " request: "
                + request.getMethod() + " " + request.getURI());

        HttpEntity entity = null;
        // Only POST and PUT carry an entity that can be dumped.
        if (request instanceof HttpPost) {
            entity = ((HttpPost) request).getEntity();
        } else if (request instanceof HttpPut) {
            entity = ((HttpPut) request).getEntity();
        }

        // Bodies over 2048 bytes are skipped, as are those of unknown length, where
        // getContentLength is -1.
        if (entity != null) {
            // there's an entity - let's try to print it
            if (entity.getContentLength() > 2048) {
                // too big to dump to log
                BaseApp.log("POST " + this.hashCode() + " entity too long to post");

            } else if (entity.getContentLength() < 0) {
                // may return -1 if it has to generate it
                BaseApp.log("POST " + this.hashCode() + " entity has negative length");

            } else if (entity instanceof ProgressReportingMultipartEntity) {
                // ProgressReportingMultipartEntity can tell us what it's sending
                ProgressReportingMultipartEntity prme = (ProgressReportingMultipartEntity) entity;
                // Goes through debugGetContent, which refuses bodies holding file or binary parts.
                BaseApp.log("AbstractLoader  " + this.hashCode() + " body: " + prme.debugGetContent());

            } else if (entity.isRepeatable()) {
                // try to generate a string from the entity, which a repeatable one can give again
                try {
                    String entityContent = new String(Streams.readFully(entity.getContent()));
                    BaseApp.log("AbstractLoader " + this.hashCode() + " body: " + entityContent);
                } catch(Exception ex) {
                    // too hard to get content - leave it out
                    BaseApp.log("Exception in AbstractLoader " + this.hashCode()
                            + " trying to generate debug content for entity: " + entity);
                }
            }
        }
    }
}
