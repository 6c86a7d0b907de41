package uk.gov.pelvalin.lib.app;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;

import uk.gov.pelvalin.lib2.BaseApp;

public class LoadImageActivity extends BaseActivity {
    
    static public final String                  EXTRA_IMAGE_URI = "EXTRA_IMAGE_URI";
    
    /**
     * Request code used to recognise the picker's result in onActivityResult.
     */
    private static final int                    SELECT_IMAGE = 2010;
    
    
    @Override
    public void onCreate (Bundle savedInstanceState) {
        Intent          intent = null;
        
        super.onCreate (savedInstanceState);
        setContentView (BaseApp.getBaseApp().getAppSpecificValue (BaseApp.AppSpecificValue.PHOTO_BROWSER_LAYOUT));
        
        // The system image picker opens as soon as this activity is first created; the layout
        // above shows only behind it. A recreated activity waits for the picker already open.
        if (savedInstanceState == null) {
            intent = new Intent (Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            startActivityForResult (intent, SELECT_IMAGE);
        }
    }
    
    @Override
    public void onActivityResult (int requestCode, int resultCode, Intent data) {
        super.onActivityResult (requestCode, resultCode, data);
        
        // Results for other request codes leave this activity open.
        if ( requestCode == SELECT_IMAGE ) {
            if ( resultCode == RESULT_OK
                    && data != null
                    && data.getData() != null ) {
                // Reads the picked image's DATA column. The extra carries that column's string
                // value, not the content URI itself. The cursor is closed on every path.
                try (Cursor   cursor = getContentResolver ().query (data.getData(), new String[] {android.provider.MediaStore.Images.Media.DATA}, null, null, null)) {
                    
                    // An empty cursor makes getString throw, and the catch below then reports the
                    // pick as cancelled.
                    cursor.moveToFirst();
                    
                    String        imagePath = cursor.getString (0);
                    
                    data = new Intent ();
                    data.putExtra (EXTRA_IMAGE_URI, imagePath);
                    
                    setResult (RESULT_OK, data);
                    finish ();
                } catch (Exception e) {
                    // the image path could not be read, so report the pick as cancelled
                    setResult (RESULT_CANCELED);
                    finish ();
                }
            } else {
                setResult (RESULT_CANCELED);
                finish ();
            }
        }
    }
}
