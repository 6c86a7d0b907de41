package uk.gov.pelvalin.lib.app;

/**
 * A background load whose result reaches its listener once, or again through deliverResult. The
 * LoaderManager starts, pauses, resumes and abandons it along with the owning fragment.
 *
 * @param <D> the type of the data loaded.
 */
public interface Loader<D> {
    void setListener(OnLoaderResultListener<D> listener);

    void start();

    /**
     * While paused, a finished result is held back until resume.
     */
    void pause();

    void resume();

    /**
     * Drops the listener; force also cancels the work in progress.
     */
    void abandon(boolean force);

    /**
     * Hands the finished result, or its error, to the listener.
     */
    void deliverResult();

    boolean isFinished();

    boolean isPaused();
}
