/*
 * Shows a remote image with an indeterminate spinner stacked over it. load stores the url and
 * headers, resets the retry count and calls doLoad, which asks the shared ImageLoader for the
 * bitmap. On error, the single retrier Runnable is posted on the app handler to call doLoad again
 * after half a second. Pending retries are cancelled on each new load, on a null url and on
 * detach, so they do not outlive the view or the url they were queued for.
 */
package uk.gov.pelvalin.lib.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import java.util.Map;

import uk.gov.pelvalin.lib.http.ImageLoader;
import uk.gov.pelvalin.lib.utils.LayoutUtils;
import uk.gov.pelvalin.lib2.BaseApp;

public class AsyncImageView extends FrameLayout {

    /**
     * Kept so that doLoad, when the retrier runs it again, fetches the same url and headers
     * without needing arguments.
     */
    private String url;
    private Map<String, String> headers;
    private ImageView imageView;
    private ProgressBar progressBar;
    private int retries;
    /**
     * One instance is kept so that removeCallbacks can find and drop the exact Runnable that was
     * posted.
     */
    private Runnable retrier = () -> doLoad();

    public AsyncImageView(Context context) {
        super(context);
        init(context);
    }

    public AsyncImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public AsyncImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {

        setLayoutParams(LayoutUtils.WCWC);

        imageView = new ImageView(context);
        imageView.setLayoutParams(LayoutUtils.FPFP);
        addView(imageView);

        // The wrapper centres the spinner, and because it is added after the image it draws on top
        // of it.
        LinearLayout ll = new LinearLayout(context);
        progressBar = new ProgressBar(context);
        progressBar.setLayoutParams(LayoutUtils.WCWC);
        progressBar.setIndeterminate(true);
        progressBar.setVisibility(View.GONE);
        ll.setGravity(Gravity.CENTER);
        ll.addView(progressBar);
        addView(ll);

    }

    public void load(String url) {
        load(url, null);
    }

    public void load(String url, Map<String, String> headers) {
        if (url == null) {
            // A retry queued for the earlier url would load it back into the cleared view.
            BaseApp.getHandler().removeCallbacks(retrier);
            imageView.setImageBitmap(null);
            progressBar.setVisibility(View.GONE);
            return;
        }
        this.url = url;
        this.headers = headers;
        // Each new url starts with a fresh retry budget, and any retry still queued for the
        // previous url is dropped before loading begins.
        retries = 0;
        BaseApp.getHandler().removeCallbacks(retrier);
        progressBar.setVisibility(View.VISIBLE);
        // An earlier url that failed every retry hid the image.
        imageView.setVisibility(View.VISIBLE);
        doLoad();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        BaseApp.getHandler().removeCallbacks(retrier);
    }

    private void doLoad() {
        ImageLoader.getLoader().load(url, headers, new ImageLoader.OnImageLoadedListener() {
            @Override
            public void imageLoaded(Bitmap bitmap) {
                progressBar.setVisibility(View.GONE);
                imageView.setImageBitmap(bitmap);
            }

            @Override
            public void error(Exception e) {
                // retries runs from 0 to 4 here, so a url gets at most five retries, six attempts
                // in all, each retry 500 ms after the failure that caused it.
                if (retries < 5) {
                    BaseApp.getHandler().postDelayed(retrier, 500);
                    retries++;
                } else {
                    BaseApp.logError(url + ": " + e);
                    progressBar.setVisibility(View.GONE);
                    // The view stays blank until the next load makes the image visible again.
                    imageView.setVisibility(View.GONE);
                }
            }
        });
    }

    public ImageView getImageView() {
        return imageView;
    }

}
