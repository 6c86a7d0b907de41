package uk.gov.pelvalin.lib.http;

/**
 * Something that can report its progress; false means it has nothing to report to the listener.
 */
public interface ProgressReporter {
    boolean setProgressListener(ProgressListener listener);
}
