package uk.gov.pelvalin.hfa.uibits;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Color;
import android.graphics.ComposeShader;
import android.graphics.LinearGradient;
import android.graphics.PorterDuff;
import android.graphics.Shader;
import android.graphics.drawable.PaintDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.view.View;

import uk.gov.pelvalin.hfa.R;
import uk.gov.pelvalin.lib.utils.Colors;

public class ColorUtils {

  /**
   * Create a darker version of the given color
   */
  public static int darker(int color, final float amount) {
    final float[] hsv = new float[3];
    Color.colorToHSV(color, hsv);
    hsv[2] -= (hsv[2] * amount);
    return Color.HSVToColor(hsv);
  }

  /**
   * Create a lighter version of the given color
   */
  public static int brighter(int color, final float amount) {
    final float[] hsv = new float[3];
    Color.colorToHSV(color, hsv);
    final float brightness = hsv[2];
    hsv[2] += (amount * (1 - brightness));
    return Color.HSVToColor(hsv);
  }

  /**
   * Create a drawable with the given color, with a vertical gradient from its top to its
   * bottom, and some background texture.
   */
  public static PaintDrawable createTextureBackgroundDrawable(final int color, final float range, final View parent) {
    // The shader is rebuilt on every resize so the gradient spans the drawable's current height;
    // the texture bitmap is decoded again each time.
    ShapeDrawable.ShaderFactory sf = new ShapeDrawable.ShaderFactory() {
      @Override
      public Shader resize(int width, int height) {
        final Shader gradient = new LinearGradient(
            0, 0,
            0, height,
            new int[]{brighter(color, range), darker(color, range)},
            new float[]{0.0f, 1.0f},
            Shader.TileMode.CLAMP);
        final Bitmap bitmap = BitmapFactory.decodeResource(parent.getResources(), R.drawable.tex_squares_large);
        final BitmapShader texture = new BitmapShader(bitmap, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
        // The texture is the source and is drawn over the gradient, so its transparent parts let
        // the gradient show through.
        return new ComposeShader(gradient, texture, PorterDuff.Mode.SRC_OVER);
      }
    };
    PaintDrawable paintDrawable = new PaintDrawable();
    paintDrawable.setShape(new RectShape());
    paintDrawable.setShaderFactory(sf);
    return paintDrawable;
  }

  /**
   * Create a drawable with the given color, with a vertical gradient from its top to its
   * bottom.
   */
  public static PaintDrawable createGradientBackgroundDrawable(final int color, final float range, View v) {
    ShapeDrawable.ShaderFactory sf = new ShapeDrawable.ShaderFactory() {
      @Override
      public Shader resize(int width, int height) {
        // Top is the brighter shade, bottom the darker; CLAMP keeps the end colours past the
        // gradient's ends.
        return new LinearGradient(
            0, 0,
            0, height,
            new int[]{brighter(color, range), darker(color, range)},
            new float[]{0.0f, 1.0f},
            Shader.TileMode.CLAMP);
      }
    };
    PaintDrawable paintDrawable = new PaintDrawable();
    paintDrawable.setShape(new RectShape());
    paintDrawable.setShaderFactory(sf);
    return paintDrawable;
  }

  /**
   * Create a drawable with the given color, with a vertical gradient from its top to its bottom.
   * The gradient runs from a lighter to a darker variant of the given color, derived with
   * {@code coeff1} and {@code coeff2}.
   *
   * @see Colors#lighter(int, double)
   */
  public static PaintDrawable createGradientDrawable(final View view, final int color, final double coeff1, final double coeff2) {
    ShapeDrawable.ShaderFactory sf = new ShapeDrawable.ShaderFactory() {
      @Override
      public Shader resize(int width, int height) {
        // Each end has its own coefficient, so the lighter and darker shades can differ in
        // strength.
        final int c1 = Colors.lighter(color, coeff1);
        final int c2 = Colors.darker(color, coeff2);
        return new LinearGradient(
            0, 0,
            0, height,
            new int[]{c1, c2},
            new float[]{0.0f, 1.0f},
            Shader.TileMode.CLAMP);
      }
    };
    // A plain RectShape gives square corners; the shader factory runs whenever the drawable's
    // bounds change.
    PaintDrawable paintDrawable = new PaintDrawable();
    paintDrawable.setShape(new RectShape());
    paintDrawable.setShaderFactory(sf);
    return paintDrawable;
  }
}
