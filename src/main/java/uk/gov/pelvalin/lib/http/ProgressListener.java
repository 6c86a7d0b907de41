package uk.gov.pelvalin.lib.http;

/**
 * Told how many bytes are to be sent and how many have gone so far.
 */
public interface ProgressListener {
    void setProgress(int progress);

    void setMax(int max);
}
