/*
 * Loads bitmaps by URL for callers that register listeners, and shares one download among all
 * callers asking for the same URL at the same time. load first joins any pending request, then
 * checks an in-memory map, and otherwise submits a Task to a four-thread pool. The Task reads the
 * SQLite-backed persister and falls back to an HTTP fetch, storing the fetched bytes only when
 * they decode. Results are posted through mHandler to taskComplete, which removes the pending
 * entry and notifies every listener collected for that URL.
 */
package uk.gov.pelvalin.lib.http;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.util.Log;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import uk.gov.pelvalin.lib.utils.Streams;
import uk.gov.pelvalin.lib2.BaseApp;

public class ImageLoader {

    private static ImageLoader loader;

    /**
     * The shared instance is created lazily on the first call, and the thread making that call
     * also decides which looper mHandler posts results to.
     */
    public static ImageLoader getLoader() {
        if(loader == null) {
            loader = new ImageLoader();
        }

        return loader;
    }

    /**
     * The no-argument Handler binds to the looper of the thread that constructs the loader, so
     * every taskComplete runs there rather than on a pool thread.
     */
    private Handler mHandler = new Handler();

    /**
     * MAX_CACHED_IMAGES is static, so it already holds 50 when this instance initializer runs,
     * even though it is declared below; the persister keeps at most that many rows.
     */
    private ImageDBPersister persister = new ImageDBPersister(MAX_CACHED_IMAGES);

    private ExecutorService executor = Executors.newFixedThreadPool(4 /* num of threads */);

    /**
     * Holds one entry per URL while its download is in flight; taskComplete removes it, and so
     * does cancel when the last listener leaves.
     */
    private Map<String, PendingRequestInfo> requests = new HashMap<String, PendingRequestInfo>();

    private Map<String, Bitmap> cache = new HashMap<String, Bitmap>();

    private static int MAX_CACHED_IMAGES = 50;

    private static boolean DEBUG = false;

    /**
     * Only used to number the debug log lines.
     */
    private int cnt = 0;

    /**
     * Load the image (from cache, network or database), calling
     * listener when it's done.
     *
     * @param imageUrl the URL of the image.
     * @param listener listener to call when we've loaded the image.
     */
    public void load(String imageUrl, ImageLoader.OnImageLoadedListener listener) {
        load(imageUrl, null, listener);
    }

    /**
     * Load the image (from cache, network or database), calling
     * listener when it's done.
     *
     * @param imageUrl the URL of the image.
     * @param headers optional headers
     * @param listener listener to call when we've loaded the image.
     */
    public void load(String imageUrl, Map<String, String> headers, ImageLoader.OnImageLoadedListener listener) {
        // A second load for a URL still in flight only adds its listener, so one download serves
        // both; the headers passed to the later call are ignored.
        if (requests.containsKey(imageUrl)) {
            requests.get(imageUrl).getListeners().add(listener);
            return;
        }

        // A hit in the in-memory map calls the listener synchronously, before load returns.
        if (cache.containsKey(imageUrl)) {
            listener.imageLoaded(cache.get(imageUrl));
            return;
        }

        if (DEBUG) {
            Log.d("", "load request (" + cnt++ + "): " + imageUrl);
        }

        List<ImageLoader.OnImageLoadedListener> listeners = new ArrayList<ImageLoader.OnImageLoadedListener>();
        listeners.add(listener);

        Task task = new Task(imageUrl, headers);

        Future<?> future = executor.submit(task);

        // The entry is stored after submit; when load runs on the handler's thread, taskComplete
        // is queued behind it and so cannot run before this put.
        requests.put(imageUrl, new PendingRequestInfo(listeners, future));
    }

    /**
     * Cancel a pending request.
     *
     * @param imageUrl the URL of the image.
     * @param listener listener to cancel.
     */
    public void cancel(String imageUrl, ImageLoader.OnImageLoadedListener listener) {
        PendingRequestInfo prInfo = requests.get(imageUrl);

        if (prInfo == null) {
            // no requests
            return;
        }

        List<ImageLoader.OnImageLoadedListener> listeners = prInfo.getListeners();

        // A listener that is not registered for this URL leaves the request untouched.
        if (listeners.contains(listener)) {
            // The future is cancelled with interruption only when the last listener leaves; any
            // result the task still posts afterwards finds no entry in taskComplete and is
            // dropped.
            if (listeners.size() == 1) {
                // only one listener - cancel
                prInfo.getFuture().cancel(true);
                requests.remove(imageUrl);
            } else {
                // don't cancel
                listeners.remove(listener);
            }
        }

        if (DEBUG) {
            Log.d("", "cancel (remaining " + requests.size() + "): " + imageUrl);
        }
    }

    public void onLowMemory() {
        cache.clear();
    }

    private void taskComplete(String imageUrl, Bitmap bm, Exception error) {
        // Removed before notifying, so a load() called from inside a listener starts a new request
        // instead of joining the list being notified.
        PendingRequestInfo prInfo = requests.remove(imageUrl);

        // This is null when cancel already removed the request, so a late result from a cancelled
        // task reaches no listener.
        if (prInfo == null) {
            // no requests
            return;
        }

        // notify all listeners
        for (ImageLoader.OnImageLoadedListener li : prInfo.getListeners()) {
            // Each listener gets exactly one callback: imageLoaded when a bitmap exists, otherwise
            // error with the exception that was posted.
            if (bm != null) {
                li.imageLoaded(bm);
            } else {
                li.error(error);
            }
        }

        if (DEBUG) {
            Log.d("", ((bm != null) ? "complete (success): " : "complete (error): ") + imageUrl);
        }
    }

    private class Task implements Runnable {

        private String imageUrl;

        private Map<String, String> headers;

        public Task(String imageUrl, Map<String, String> headers) {
            this.imageUrl = imageUrl;
            this.headers = headers;
        }

        @Override
        public void run() {
            try {
                // The database is checked before the network, and a stored entry also gets its
                // last-accessed time refreshed, which keeps it from being flushed.
                byte[] img = persister.image(imageUrl);

                if (img == null) {
                    URL url = new URL(imageUrl);
                    HttpURLConnection con = (HttpURLConnection) url.openConnection();
                    con.setDoInput(true);

                    if (headers != null) {
                        for (String key : headers.keySet()) {
                            con.setRequestProperty(key, headers.get(key));
                        }
                    }

                    con.connect();

                    byte[] data = Streams.readFully(con.getInputStream());

                    // Bytes are persisted only after they decode into a bitmap, so nothing the
                    // decoder rejects is cached; an HTML error page, for example, decodes to null
                    // and is reported with its status code and content type.
                    Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
                    if (bitmap != null) {
                        persister.putImage(imageUrl, data);
                        postResultOnMainThread(bitmap, null);
                    } else {
                        // the response couldn't be decoded as an image - report it as a failure
                        Exception exception = new Exception("Unexpected response when loading "
                                + url + ". HTTP status code " + con.getResponseCode()
                                + ", content-type: " + con.getContentType() + ", "
                                + con.getContentLength() + ": " + con.getResponseMessage());
                        postResultOnMainThread(null, exception);
                    }
                } else {
                    Bitmap bitmap = BitmapFactory.decodeByteArray(img, 0, img.length);
                    postResultOnMainThread(bitmap, null);
                }
            } catch (Exception e) {
                // Network and storage errors thrown here are logged and then delivered to every
                // listener as an error.
                BaseApp.logError("failed to load image: " + e.getLocalizedMessage());
                postResultOnMainThread(null, e);
            }
        }

        /**
         * Hands the outcome to the handler's thread, so the listener callbacks and the requests
         * map update happen there and not on the pool thread.
         */
        private void postResultOnMainThread(final Bitmap result, final Exception error) {
            mHandler.post(new Runnable() {

                @Override
                public void run() {
                    taskComplete(imageUrl, result, error);
                }
            });
        }
    }

    /**
     * Pairs the cancellable future with the listener list, which load keeps appending to while the
     * download runs.
     */
    private static class PendingRequestInfo {

        private Future<?> future;
        private List<OnImageLoadedListener> listeners;

        public PendingRequestInfo(List<ImageLoader.OnImageLoadedListener> listeners,
                                  Future<?> future) {
            this.future = future;
            this.listeners = listeners;
        }

        public Future<?> getFuture() {
            return future;
        }

        public List<ImageLoader.OnImageLoadedListener> getListeners() {
            return listeners;
        }
    }

    /**
     * The bitmap passed to imageLoaded is never null; a failed or undecodable load arrives through
     * error instead.
     */
    public static interface OnImageLoadedListener {
        public void imageLoaded(Bitmap bitmap);

        public void error(Exception e);
    }
}
