/*
 * Loads a response like StringLoader. It also passes progress-listener calls through to its
 * request when that request implements ProgressReporter, as the multipart requests from
 * RequestUtils do.
 */
package uk.gov.pelvalin.lib.http;

import org.apache.http.client.methods.HttpUriRequest;

import uk.gov.pelvalin.lib2.BaseApp;

public class SendProgressStringLoader<D> extends StringLoader<D> implements ProgressReporter {


    private static final boolean DEBUG = false;

    /**
     * Stays null when the request cannot report progress, and then every listener is refused.
     */
    private ProgressReporter reporter;


    public SendProgressStringLoader(HttpUriRequest request, Parser<D> parser) {
        super(request, parser);

        if (request instanceof ProgressReporter) {
            reporter = (ProgressReporter) request;
        }
    }

    @Override
    public boolean setProgressListener(ProgressListener listener) {

        if (reporter != null) {

            if (DEBUG) {
                listener = new DebugWrapper(listener);
            }

            return reporter.setProgressListener(listener);
        }
        return false;
    }



    /**
     * Debug-only listener that forwards to the wrapped listener if there is one and logs each
     * progress value against the last max it received.
     */
    private class DebugWrapper implements ProgressListener {

        private final ProgressListener listener;
        private int max;


        private DebugWrapper(ProgressListener listener) {
            BaseApp.logMethod("" + listener);
            this.listener = listener;
        }

        @Override
        public void setProgress(int progress) {

            if( listener != null ) {
                listener.setProgress(progress);
            }
            BaseApp.log("progress: " + progress + " / " + max);
        }


        @Override
        public void setMax( int max ) {

            if( listener != null ) {
                listener.setMax(max);
            }
            BaseApp.log("max: " + max);
            this.max = max;
        }
    }
}
