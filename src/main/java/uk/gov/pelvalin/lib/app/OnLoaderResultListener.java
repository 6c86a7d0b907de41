package uk.gov.pelvalin.lib.app;

/**
 * Receives a loader's result, or the error that stopped it.
 */
public interface OnLoaderResultListener<D> {
    void onLoaderResult(Loader<D> loader, D result);

    void onLoaderError(Loader<D> loader, Exception e);
}
