/*
 * Adds a photo attachment to a form through take, load and remove buttons placed below the form
 * layout. Take asks for camera permission and launches the camera to write into a new file; load
 * asks for storage permission and opens LoadImageActivity. onActivityResult reads the EXIF
 * orientation and writes two rotated, downsampled JPEG copies, full image and thumbnail, to
 * currentImagePath and currentThumbPath, then sets photoLoaded. updateButtonsState swaps the take
 * and load buttons for a remove button showing the thumbnail. The flag and both paths are saved in
 * onSaveInstanceState and restored in onCreateView.
 */
package uk.gov.pelvalin.common.outsidereports;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.core.content.FileProvider;
import androidx.exifinterface.media.ExifInterface;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import uk.gov.pelvalin.hfa.AppFormFragment;
import uk.gov.pelvalin.hfa.R;
import uk.gov.pelvalin.lib.app.LoadImageActivity;
import uk.gov.pelvalin.lib.permissions.CameraFragmentPermissionChecker;
import uk.gov.pelvalin.lib.permissions.ReadStorageFragmentPermissionChecker;
import uk.gov.pelvalin.lib.ui.LinearLayoutParamsGenerator;
import uk.gov.pelvalin.lib.utils.LayoutUtils;
import uk.gov.pelvalin.lib2.BaseApp;

public class ReportFragment extends AppFormFragment {
    private static final int INTENT_TAKE_PICTURE = 1;
    private static final int INTENT_LOAD_PICTURE = 2;

    /**
     * True once onActivityResult has written both copies, false again after removal; it decides
     * which buttons are visible.
     */
    private boolean photoLoaded;

    public boolean isPhotoLoaded() {
        return photoLoaded;
    }

    /**
     * Each checker is created lazily on its button's first click, and onRequestPermissionsResult
     * forwards only to those that exist.
     */
    private CameraFragmentPermissionChecker cameraFragmentPermissionChecker;
    private ReadStorageFragmentPermissionChecker readStorageFragmentPermissionChecker;

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // These keys must match the ones read back in onCreateView.
        outState.putBoolean("hasPhoto", photoLoaded);
        outState.putString("currentImagePath", currentImagePath);
        outState.putString("currentThumbPath", currentThumbPath);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState);

        // Width for this fragment.
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        // Uses the shorter display side so the row fits in either orientation; for example,
        // 1080x1920 gives 1080.
        int screenWidthPx = Math.min(displayMetrics.widthPixels, displayMetrics.heightPixels);

        // Put the buttons on one row
        LinearLayout buttons = new LinearLayout(getActivity());
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayoutParamsGenerator.FPWC()
                .setMargins(getHorizontalMargin(), getHorizontalMargin(), getHorizontalMargin(), 0)
                .setWidth(screenWidthPx - getHorizontalMargin() * 2)
                .setGravity(Gravity.CENTER)
                .apply(buttons);
        // Each button gets at most half of the row
        int maxButtonWidthPx = (int) ((screenWidthPx - getHorizontalMargin() * 2) / 2.0);

        // Take picture button
        takePhoto = new Button(getActivity());
        takePhoto.setId(nextViewId());
        takePhoto.setGravity(Gravity.CENTER);
        takePhoto.setOnClickListener(takePhotoButtonListener);
        takePhoto.setText(R.string.r_take_photo);
        takePhoto.setCompoundDrawablePadding(LayoutUtils.dipToPixels(getActivity(), 5));
        takePhoto.setCompoundDrawablesWithIntrinsicBounds(R.drawable.camera, 0, 0, 0);
        takePhoto.setMaxWidth(maxButtonWidthPx);
        buttons.addView(takePhoto);

        loadPhoto = new Button(getActivity());
        loadPhoto.setId(nextViewId());
        loadPhoto.setGravity(Gravity.CENTER);
        loadPhoto.setOnClickListener(loadPhotoButtonListener);
        loadPhoto.setText(R.string.r_load_photo);
        loadPhoto.setCompoundDrawablePadding(LayoutUtils.dipToPixels(getActivity(), 5));
        loadPhoto.setCompoundDrawablesWithIntrinsicBounds(R.drawable.folder, 0, 0, 0);
        loadPhoto.setMaxWidth(maxButtonWidthPx);
        buttons.addView(loadPhoto);

        // removePhoto() also assigns the removePhoto field, which updateButtonsState relies on.
        Button removePhoto = removePhoto(R.string.r_remove_photo, removePhotoButtonListener);
        buttons.addView(removePhoto);

        getLayoutView().addView(buttons);

        // The flag and paths are restored only after all three buttons exist, because
        // updateButtonsState touches each of them.
        if (savedInstanceState != null) {
            photoLoaded = savedInstanceState.getBoolean("hasPhoto");
            currentImagePath = savedInstanceState.getString("currentImagePath");
            currentThumbPath = savedInstanceState.getString("currentThumbPath");
        }
        // Runs after the restore so the buttons match the restored flag; on first creation
        // photoLoaded is false, so take and load are shown.
        updateButtonsState();
        return v;
    }

    protected void updateButtonsState() {
        if (photoLoaded) {
            takePhoto.setVisibility(View.GONE);
            loadPhoto.setVisibility(View.GONE);
            removePhoto.setVisibility(View.VISIBLE);

            // The thumbnail is decoded from disk on every call; if the file cannot be opened, the
            // trace is printed and the remove button keeps its previous drawable.
            try (FileInputStream thumb = new FileInputStream(currentThumbPath)) {
                Bitmap bitmap = BitmapFactory.decodeStream(thumb);
                removePhoto.setCompoundDrawablesWithIntrinsicBounds(new BitmapDrawable(bitmap), null, null, null);
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        } else {
            takePhoto.setVisibility(View.VISIBLE);
            loadPhoto.setVisibility(View.VISIBLE);
            removePhoto.setVisibility(View.GONE);
        }
    }

    /**
     * Protected factory that stores the button in the field but does not add it to any layout; the
     * caller must do that.
     */
    protected Button removePhoto(int resId, View.OnClickListener listener) {
        removePhoto = new Button(getActivity());
        removePhoto.setId(nextViewId());
        removePhoto.setGravity(Gravity.CENTER);
        removePhoto.setOnClickListener(listener);
        removePhoto.setText(resId);
        removePhoto.setCompoundDrawablePadding(LayoutUtils.dipToPixels(getActivity(), 5));
        return removePhoto;
    }

    private Button takePhoto;

    private Button loadPhoto;

    private Button removePhoto;

    /**
     * The second callback passed to the checker is empty, so nothing happens on that path.
     */
    private View.OnClickListener takePhotoButtonListener = view -> {
        if (cameraFragmentPermissionChecker == null) {
            cameraFragmentPermissionChecker = new CameraFragmentPermissionChecker(
                    this,
                    this::startCameraActivity,
                    () -> {
                    }
            );
        }
        cameraFragmentPermissionChecker.checkAnyPermission();
    };

    private View.OnClickListener loadPhotoButtonListener = view -> {
        if (readStorageFragmentPermissionChecker == null) {
            readStorageFragmentPermissionChecker = new ReadStorageFragmentPermissionChecker(
                    this,
                    this::startImageBrowserActivity,
                    () -> {
                    }
            );
        }
        readStorageFragmentPermissionChecker.checkAnyPermission();
    };

    private View.OnClickListener removePhotoButtonListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The flag is cleared and the buttons updated before the two files are deleted from
            // disk.
            photoLoaded = false;
            updateButtonsState();

            new File(currentImagePath).delete();
            new File(currentThumbPath).delete();
        }
    };

    protected void startImageBrowserActivity() {
        Intent intent = new Intent(getActivity(), LoadImageActivity.class);
        startActivityForResult(intent, INTENT_LOAD_PICTURE);
    }

    protected void startCameraActivity() {
        // Starts the camera activity, for the result to be returned to this fragment
        Intent takePicture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        try {
            // createImageFile(false) points currentImagePath at the new empty file, and
            // onActivityResult later reads the camera output from that path.
            File file = createImageFile(false);
            // FileProvider turns the file into a content URI the camera app can write to; the
            // authority must match a provider declared for the app.
            Uri outputFileUri = FileProvider.getUriForFile(
                    getContext(),
                    "uk.gov.pelvalin.hfa.app751prod.provider",
                    file
            );
            takePicture.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri);
            // Launching through the activity with this fragment routes the result to this
            // fragment's onActivityResult with INTENT_TAKE_PICTURE.
            getActivity().startActivityFromFragment(this, takePicture, INTENT_TAKE_PICTURE);
        } catch (IOException e) {
            throw new RuntimeException("Could not prepare image file", e);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Every created checker receives every permission result.
        if (cameraFragmentPermissionChecker != null) {
            cameraFragmentPermissionChecker.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
        if (readStorageFragmentPermissionChecker != null) {
            readStorageFragmentPermissionChecker.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        String loadFromImagePath = null;

        // Get the path of the selected file
        if (requestCode == INTENT_TAKE_PICTURE && resultCode != Activity.RESULT_CANCELED) {
            loadFromImagePath = currentImagePath;
        } else if (requestCode == INTENT_LOAD_PICTURE &&
                resultCode == Activity.RESULT_OK &&
                data != null) {
            // LoadImageActivity returns the chosen image's path in this extra.
            loadFromImagePath = data.getStringExtra("EXTRA_IMAGE_URI");
        }

        if (loadFromImagePath != null) {
            try {
                // Target files are created only when missing; for example, a gallery load with no
                // earlier camera use finds both paths null. Later loads reuse the paths, and
                // copyBitmap overwrites them.
                if (currentImagePath == null) {
                    createImageFile(false);
                }
                if (currentThumbPath == null) {
                    createImageFile(true);
                }

                int orientation = 0;
                ExifInterface exif = new ExifInterface(loadFromImagePath);
                // Maps the EXIF tag to degrees; a missing tag, flipped or transposed values all
                // fall through to 0, meaning no rotation.
                switch (exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
                    case ExifInterface.ORIENTATION_ROTATE_90: {
                        orientation = 90;
                        break;
                    }
                    case ExifInterface.ORIENTATION_ROTATE_180: {
                        orientation = 180;
                        break;
                    }
                    case ExifInterface.ORIENTATION_ROTATE_270: {
                        orientation = 270;
                        break;
                    }
                    default: {
                        orientation = 0;
                    }
                }

                BitmapFactory.Options options = new BitmapFactory.Options();
                // With inJustDecodeBounds set, only outWidth and outHeight are filled and no
                // pixels are allocated.
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(loadFromImagePath, options);
                DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
                float density = displayMetrics.density;
                // The thumbnail target is 180 * density / 2 = 90 * density px; at density 2.0 that
                // is 180 px.
                double displayWidthDP = 180.0f * density;
                int displayWidth = (int) (displayWidthDP / 2.0);

                // Example: a 4000x3000 image with a 180 px target gives max(22.2, 16.7), rounded
                // up to 23. BitmapFactory treats inSampleSize as a hint and may round it down to a
                // power of two.
                int samplingRateThumb = (int) Math.ceil(Math.max(
                        (float) options.outWidth / displayWidth,
                        (float) options.outHeight / displayWidth
                ));

                copyBitmap(loadFromImagePath, currentThumbPath, samplingRateThumb, orientation);

                // Example: 4000x3000 gives max(3.9, 2.9), rounded up to 4, which yields about
                // 1000x750. Any image within 1024 px gives 1, so it is kept at full size.
                int samplingRate = (int) Math.ceil(Math.max(
                        (float) options.outWidth / 1024,
                        (float) options.outHeight / 1024
                ));

                copyBitmap(loadFromImagePath, currentImagePath, samplingRate, orientation);

                // Set only after both copies succeed. Any exception is logged, and the flag keeps
                // its previous value.
                photoLoaded = true;
            } catch (Exception e) {
                BaseApp.logError(e + "");
            }
        }
        // Runs on every result, including cancelled ones, so the buttons always match photoLoaded.
        updateButtonsState();
    }

    /**
     * Decodes from with the given sample size, rotates by orientation degrees, and writes a
     * quality-70 JPEG to to, replacing any existing file.
     */
    private void copyBitmap(String from, String to, int samplingRate, int orientation) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = samplingRate;

        // Sampling rate
        Bitmap b = BitmapFactory.decodeFile(from, options);

        // Rotate
        Matrix matrix = new Matrix();
        // At 90 or 270 degrees, the width and height swap in the written copy.
        matrix.preRotate(orientation);

        File file = new File(to);
        if (file.exists()) {
            file.delete();
        }

        try {
            try (FileOutputStream out = new FileOutputStream(file)) {
                // With filter set to false, the rotated copy is built without bilinear filtering.
                Bitmap copy = Bitmap.createBitmap(b, 0, 0, b.getWidth(), b.getHeight(), matrix, false);
                copy.compress(Bitmap.CompressFormat.JPEG, 70, out);
                // The rotated copy is recycled once written, and the finally block recycles the
                // decoded source even when writing throws.
                copy.recycle();
            }
        } finally {
            if (b != null) {
                b.recycle();
                b = null;
            }
        }
    }

    /**
     * Absolute paths of the full-size and thumbnail JPEGs; each is null until createImageFile
     * assigns it or a saved state restores it.
     */
    String currentImagePath;
    String currentThumbPath;

    protected String getImagePath() {
        return currentImagePath;
    }

    /**
     * Creates an empty file in the app's external DCIM folder, named from the current time, and
     * records its path in the thumbnail or full-image field according to thumb.
     */
    private File createImageFile(boolean thumb) throws IOException {
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        File storageDir = getContext().getExternalFilesDir(Environment.DIRECTORY_DCIM);
        // createTempFile adds a unique part to the name, so two calls within the same second get
        // distinct files.
        File image = File.createTempFile(imageFileName, ".jpg", storageDir);
        if (thumb) {
            currentThumbPath = image.getAbsolutePath();
        } else {
            currentImagePath = image.getAbsolutePath();
        }
        return image;
    }
}
