/*
 * Home-screen tile: a square image with a rounded border, a bold caption below it, and a text
 * badge over its top-right corner. The image is built from three layers, loaded by URL through
 * ImageLoader: a filled rounded rectangle, the picture, and a rounded stroke on top. Failed loads
 * are retried through the shared App handler after 500 ms, up to five attempts per URL. A pending
 * retry is cancelled when an image is set, a new URL is given, or the view is detached. Clicks on
 * the image or badge reach the caller with the HomeButton itself as the view.
 */
package uk.gov.pelvalin.hfa.uibits;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.graphics.drawable.shapes.Shape;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import uk.gov.pelvalin.hfa.App;
import uk.gov.pelvalin.hfa.R;
import uk.gov.pelvalin.lib.http.ImageLoader;
import uk.gov.pelvalin.lib.ui.RelativeLayoutParamsGenerator;
import uk.gov.pelvalin.lib.utils.LayoutUtils;
import uk.gov.pelvalin.lib2.BaseApp;

public class HomeButton extends RelativeLayout {
  private static final boolean DEBUG = false;

  private TextView textView;
  private ImageView button;
  private Drawable backgroundLayer;
  private Drawable foregroundLayer;
  private String url;
  private Badge badge;
  /**
   * Posted on App.getHandler() after a failed load; removeCallbacks needs this same Runnable
   * instance, which is why it is kept in a field.
   */
  private Runnable retrier = new Runnable() {
    @Override
    public void run() {
      doLoad();
    }
  };

  /**
   * Counts load attempts for the current url: setDrawableUrl resets it to 0, and each doLoad adds
   * 1 before loading.
   */
  private int retries;

  public HomeButton(Context context) {
    super(context);
    Log.d(getClass().getName(), "HomeButton(Context context)");
    LinearLayout wrapperLayout = new LinearLayout(context);
    wrapperLayout.setOrientation(LinearLayout.VERTICAL);
    // A 10dip rounded corner rect with a 4dip wide stroke.
    final int roundedCornerRadius = LayoutUtils.dipToPixels(context, 10);
    final int strokeWidth = LayoutUtils.dipToPixels(context, 4);
    // The tile is square. The intrinsic width of backgroundLayer also caps the width of loaded
    // bitmaps in doLoad.
    final int width = LayoutUtils.dipToPixels(context, 122);
    final int height = LayoutUtils.dipToPixels(context, 122);
    backgroundLayer = new BackgroundDrawable(roundedCornerRadius, strokeWidth, width, height);
    foregroundLayer = new ForegroundDrawable(roundedCornerRadius, strokeWidth, width, height);
    button = new ImageView(context);
    // Until an image loads, the tile shows only the filled background shape.
    button.setImageDrawable(backgroundLayer);
    button.setMaxWidth(width);
    button.setLayoutParams(new LinearLayout.LayoutParams(LayoutUtils.WCWC));
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
      button.setAdjustViewBounds(true);
    }
    wrapperLayout.addView(button);
    textView = new TextView(context);
    textView.setTextColor(App.getSettings().getColourScheme().getHomeFg());
    textView.setGravity(Gravity.CENTER_HORIZONTAL);
    textView.setMaxWidth(width);
    textView.setTypeface(null, Typeface.BOLD);
    textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
    textView.setLayoutParams(new LinearLayout.LayoutParams(LayoutUtils.FPWC));
    wrapperLayout.addView(textView);
    LayoutParams params = new LayoutParams(LayoutUtils.WCWC);
    // The top margin ends at 20dip and the right margin at 22dip, moving the tile down and left
    // from the corner where the badge sits.
    params.topMargin = params.rightMargin = LayoutUtils.dipToPixels(context, 20);
    params.rightMargin = LayoutUtils.dipToPixels(context, 22);
    wrapperLayout.setLayoutParams(params);
    addView(wrapperLayout);

    // Added after the wrapper, so RelativeLayout draws it over the tile: 40x40dip, 5dip in from
    // the top-right corner.
    badge = new HomeButton.Badge(context);
    RelativeLayoutParamsGenerator.params(LayoutUtils.dipToPixels(context, 40), LayoutUtils.dipToPixels(context, 40))
        .addRule(ALIGN_PARENT_RIGHT)
        .addRule(ALIGN_PARENT_TOP)
        .setRightMargin(LayoutUtils.dipToPixels(context, 5))
        .setTopMargin(LayoutUtils.dipToPixels(context, 5))
        .apply(badge);
    addView(badge);
    // The badge starts hidden with empty text.
    updateBadgeValue(null);
  }

  public CharSequence getText() {
    return textView.getText();
  }

  public void updateBadgeValue(String value) {
    Log.d(getClass().getName(), "updateBadgeValue");
    // A null or empty value hides the badge with INVISIBLE, so the layout does not shift.
    badge.updateBadgeValue(value, INVISIBLE);
  }

  private static class Badge extends RelativeLayout {
    private TextView textView;
    private ImageView image;

    public Badge(Context context) {
      super(context);
      Log.d(getClass().getName(), "Badge(Context)");
      setGravity(Gravity.CENTER);

      image = new ImageView(context);
      image.setImageResource(R.drawable.icon_badge);
      addView(image);

      textView = new TextView(context);
      textView.setLayoutParams(new RelativeLayout.LayoutParams(LayoutUtils.FPFP));
      textView.setGravity(Gravity.CENTER);
      textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, LayoutUtils.dipToPixels(context, 20));
      textView.setTextColor(App.getSettings().getColourScheme().getHomeFg());
      textView.setTypeface(Typeface.DEFAULT_BOLD);
      addView(textView);
    }

    public void updateBadgeValue(String value, int invisibility) {
      Log.d(getClass().getName(), "updateBadgeValue");
      // For an empty value the caller chooses the visibility; the text is cleared so an old value
      // does not remain.
      if (TextUtils.isEmpty(value)) {
        setVisibility(invisibility);
        textView.setText(value == null ? "" : value);
      } else {
        setVisibility(VISIBLE);
        textView.setText(value);
      }
    }
  }

  public void setDrawable(Drawable drawable) {
    Log.d(getClass().getName(), "setDrawable");
    // LayerDrawable draws layers in array order, so the picture is painted over the fill and the
    // border stroke is drawn over the picture's edges.
    final Drawable[] layers = new Drawable[]{backgroundLayer, drawable, foregroundLayer};
    // post queues the swap on the button's UI thread, so setDrawable can be called from a loader
    // callback. A drawable posted later replaces an earlier one.
    button.post(new Runnable() {
      @Override
      public void run() {
        Log.d(getClass().getName(), "button.getVisibility():" + button.getVisibility());
        button.setImageDrawable(new LayerDrawable(layers));
      }
    });
    // An image has arrived, so any retry still queued is dropped.
    App.getHandler().removeCallbacks(retrier);
  }

  public void setDrawableUrl(String url) {
    Log.d(getClass().getName(), "setDrawableUrl(" + url + ")");
    // A null URL is only logged: the previous url, the retry count and any queued retry stay as
    // they were.
    if (url == null) {
      BaseApp.logError("url = null");
    } else {
      this.url = url;
      retries = 0;
      // We may have an earlier pending load, stop it.
      App.getHandler().removeCallbacks(retrier);
      doLoad();
    }
  }

  @Override
  protected void onDetachedFromWindow() {
    Log.d(getClass().getName(), "onDetachedFromWindow");
    super.onDetachedFromWindow();
    // We may have a pending load, stop it.
    App.getHandler().removeCallbacks(retrier);
  }

  private void doLoad() {
    Log.d(getClass().getName(), "doLoad");
    // Counted before loading, so the first attempt makes retries 1.
    retries++;
    ImageLoader.getLoader().load(url, new ImageLoader.OnImageLoadedListener() {
      @Override
      public void imageLoaded(Bitmap bitmap) {
        Log.d(getClass().getName(), "imageLoaded: " + bitmap.getByteCount() + " bytes");
        // size is the tile width given to BackgroundDrawable, in pixels.
        int size = backgroundLayer.getIntrinsicWidth();
        if (bitmap.getWidth() > size) {
          // An image greater than the max display size, so lets scale it down.
          bitmap = Bitmap.createScaledBitmap(bitmap, size, size, true);
        }
        BitmapDrawable bitmapDrawable = new BitmapDrawable(getResources(), bitmap);
        setDrawable(bitmapDrawable);
      }

      @Override
      public void error(Exception e) {
        BaseApp.logError("Error loading image from " + url + " :\n" + (e != null ? e.getLocalizedMessage() : "null error") + ", " + retries + "retries");
        // Attempts 1 to 4 schedule a retry 500 ms later. The error on the fifth attempt only logs,
        // so one URL gets at most five attempts.
        if (retries < 5) {
          App.getHandler().postDelayed(retrier, 500);
        } else {
          BaseApp.logError("Failed to load image from " + url + " :\n" + (e != null ? e.getLocalizedMessage() : "null error"));
        }
      }
    });
  }

  public void setText(String title) {
    textView.setText(title);
  }

  /**
   * Fix up the listener so we always get a callback to OUR OnClickListener, rather than
   * the ImageView.
   */
  @Override
  public void setOnClickListener(final OnClickListener l) {
    Log.d(getClass().getName(), "setOnClickListener");
    // The wrapper ignores the view actually tapped and reports this HomeButton, so one listener
    // can tell buttons apart by the view passed in.
    OnClickListener listener = new OnClickListener() {
      @Override
      public void onClick(View v) {
        l.onClick(HomeButton.this);
      }
    };
    // Only the image and the badge get the listener, and super is not called, so taps on the
    // caption or the margins do not reach it.
    button.setOnClickListener(listener);
    badge.setOnClickListener(listener);
  }

  /**
   * Draws only the rounded border stroke, in the scheme's home-button border colour, as the top
   * layer; its intrinsic size is the tile size.
   */
  private static class ForegroundDrawable extends ShapeDrawable {
    private final Paint fillPaint;
    private final Paint strokePaint;
    private int strokeWidth;

    public ForegroundDrawable(int roundedCornerRadius, final int strokeWidth, final int width, final int height) {
      Log.d(getClass().getName(), "ForegroundDrawable(int cornerRadius, int strokeWidth, int width, int height)");
      float roundedCornerRadii = roundedCornerRadius;
      setShape(new RoundRectShape(new float[]{
          roundedCornerRadii, roundedCornerRadii,
          roundedCornerRadii, roundedCornerRadii,
          roundedCornerRadii, roundedCornerRadii,
          roundedCornerRadii, roundedCornerRadii}, null, new float[]{
          roundedCornerRadii, roundedCornerRadii,
          roundedCornerRadii, roundedCornerRadii,
          roundedCornerRadii, roundedCornerRadii,
          roundedCornerRadii, roundedCornerRadii}));
      this.strokeWidth = strokeWidth;
      // Each Paint is copied from the drawable's own paint, so changing it leaves getPaint() as it
      // was.
      fillPaint = new Paint(getPaint());
      fillPaint.setColor(App.getSettings().getColourScheme().getHomeBtnBg());
      strokePaint = new Paint(getPaint());
      strokePaint.setStyle(Paint.Style.STROKE);
      strokePaint.setStrokeWidth(strokeWidth);
      strokePaint.setColor(App.getSettings().getColourScheme().getHomeBtnBrd());
      setIntrinsicWidth(width);
      setIntrinsicHeight(height);
    }

    @Override
    protected void onDraw(final Shape shape, final Canvas canvas, final Paint paint) {
      Log.d(getClass().getName(), "onDraw(Shape shape, Canvas canvas, Paint paint)");
      int width = getBounds().width();
      int height = getBounds().height();
      // The shape is sized to the full bounds, then the matrix squeezes it into the bounds inset
      // by half the stroke width on each side. A stroke is centred on the outline, so the inset
      // keeps all of it inside the bounds: with 244px bounds and a 4px stroke the outline maps to
      // 2..242px and the stroke covers 0..244px.
      shape.resize(width, height);
      Matrix m = new Matrix();
      m.setRectToRect(new RectF(0, 0, width, height),
          new RectF(strokeWidth / 2f, strokeWidth / 2f,
              width - strokeWidth / 2f, height - strokeWidth / 2f),
          Matrix.ScaleToFit.FILL);
      canvas.concat(m);
      // The paint argument is ignored; the stored stroke paint is used.
      shape.draw(canvas, strokePaint); // All around
    }
  }

  /**
   * Draws the filled rounded rectangle in the scheme's home-button background colour as the bottom
   * layer. It uses the same half-stroke inset as ForegroundDrawable, so the fill lines up with the
   * border.
   */
  private static class BackgroundDrawable extends ShapeDrawable {
    private final Paint fillPaint;
    private final Paint strokePaint;
    private int strokeWidth;

    public BackgroundDrawable(int roundedCornerRadius, final int strokeWidth, final int width, final int height) {
      Log.d(getClass().getName(), "BackgroundDrawable(int cornerRadius, int strokeWidth, int width, int height)");
      float roundedCornerRadii = roundedCornerRadius;
      setShape(new RoundRectShape(new float[]{
          roundedCornerRadii, roundedCornerRadii,
          roundedCornerRadii, roundedCornerRadii,
          roundedCornerRadii, roundedCornerRadii,
          roundedCornerRadii, roundedCornerRadii}, null, new float[]{
          roundedCornerRadii, roundedCornerRadii,
          roundedCornerRadii, roundedCornerRadii,
          roundedCornerRadii, roundedCornerRadii,
          roundedCornerRadii, roundedCornerRadii}));
      this.strokeWidth = strokeWidth;
      fillPaint = new Paint(getPaint());
      fillPaint.setColor(App.getSettings().getColourScheme().getHomeBtnBg());
      strokePaint = new Paint(getPaint());
      strokePaint.setStyle(Paint.Style.STROKE);
      strokePaint.setStrokeWidth(strokeWidth);
      strokePaint.setColor(App.getSettings().getColourScheme().getHomeBtnBrd());
      setIntrinsicWidth(width);
      setIntrinsicHeight(height);
    }

    @Override
    protected void onDraw(final Shape shape, final Canvas canvas, final Paint paint) {
      Log.d(getClass().getName(), "onDraw");
      int width = getBounds().width();
      int height = getBounds().height();
      shape.resize(width, height);
      Matrix m = new Matrix();
      m.setRectToRect(new RectF(0, 0, width, height),
          new RectF(strokeWidth / 2f, strokeWidth / 2f,
              width - strokeWidth / 2f, height - strokeWidth / 2f),
          Matrix.ScaleToFit.FILL);
      canvas.concat(m);
      // Only the fill paint is used here, never the stroke.
      shape.draw(canvas, fillPaint);
    }
  }
}
