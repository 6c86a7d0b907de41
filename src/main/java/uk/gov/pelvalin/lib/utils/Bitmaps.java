/*
 * Decodes images to a reduced size with BitmapFactory. The two-pass overload reads a stream once
 * for the bounds only and once more to decode. That is why it takes a ReusableInputStream, which
 * opens a new stream for each pass. Every decode wraps its stream in PatchInputStream so that the
 * decoder's skips reach their full count.
 */
package uk.gov.pelvalin.lib.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.FileNotFoundException;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

public class Bitmaps {

    public interface ReusableInputStream {
        InputStream getInputStream() throws FileNotFoundException;
    }

    /**
     * Decodes in one pass with the caller's sample size. The stream is not closed here and stays
     * with the caller.
     */
    public static Bitmap resizeBitmap(InputStream is, int samplingFactor) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = samplingFactor;
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeStream(new PatchInputStream(is), null, options);
    }

    public static Bitmap resizeBitmap(ReusableInputStream ris, int width, int height, boolean scaleToExactly) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;

        Bitmap bitmap = null;
        try {
            InputStream is = new PatchInputStream(ris.getInputStream());
            BitmapFactory.decodeStream(is, null, options);
            is.close();
        } catch (FileNotFoundException e) {
            throw new RuntimeException(e);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        // Bounds that are not positive mean the first pass could not read the image, and null is
        // returned.
        if (options.outHeight > 0 && options.outWidth > 0) {
            options.inJustDecodeBounds = false;
            options.inSampleSize = 2;
            // Trace for a 1000x800 image and a 300x200 target: 2 gives 500x400 and 3 gives
            // 333x266, both over the target, so 4 stops the loop at 250 wide and the decrement
            // keeps 3. If either side already fits at 2, the result is 1, which is full size. The
            // decoder may round the sample size down to a power of two.
            while (options.outWidth / options.inSampleSize > width &&
                    options.outHeight / options.inSampleSize > height)
                options.inSampleSize++;
            options.inSampleSize--;

            try {
                InputStream is = ris.getInputStream();
                bitmap = BitmapFactory.decodeStream(new PatchInputStream(is), null, options);
                is.close();
            } catch (FileNotFoundException e) {
                throw new RuntimeException(e);
            } catch (IOException e) {
                throw new RuntimeException(e);
            }

            // Sampling only approaches the target size, so this stretches the bitmap to exactly
            // width by height, ignoring aspect ratio.
            if (bitmap != null && scaleToExactly)
                bitmap = Bitmap.createScaledBitmap(bitmap, width, height, false);
        }

        return bitmap;
    }

    /**
     * skip() of the wrapped stream may return before all the requested bytes
     * have been skipped. This loops until the count is reached or nothing more
     * can be skipped.
     */
    private static class PatchInputStream extends FilterInputStream {

        public PatchInputStream(InputStream in) {
            super(in);
        }

        @Override
        public long skip(long byteCount) throws IOException {
            long skipped = 0;
            while (skipped < byteCount) {
                long justskipped = in.skip(byteCount-skipped);
                if (justskipped == 0)
                    return skipped;
                else
                    skipped += justskipped;
            }
            return skipped;
        }

    }

}
