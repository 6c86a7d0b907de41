package uk.gov.pelvalin.lib.http;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import uk.gov.pelvalin.lib2.BaseApp;

/**
 * Simple persister for images we download. Allows us to store a maximum of maxImages, and will
 * expire older images when we have more. The code will automatically generate a database in the
 * package path used by your implementation.
 * <p/>
 * Once created, use image(String url) and putImage(String url, byte[] data) to read and write
 * images in the cache.
 */
class ImageDBPersister extends SQLiteOpenHelper {

    private static final String colId = "image_id";
    private static final String colUrl = "url";
    private static final String colData = "image_data";
    private static final String colLastAccessed = "last_accessed";

    private static final String tableName = "images";
    private static final String dbName = "ImageDBPersister";

    private static final boolean DEBUG = false;

    private int maxImages;

    /**
     * Initialise persister to keep a maximum of maxImages images.
     *
     * @param maxImages the maximum number of images to persist.
     */
    public ImageDBPersister(int maxImages) {
        // Schema version 1. Raising it runs onUpgrade, which drops every cached image.
        super(BaseApp.getBaseApp(), dbName, null, 1);

        this.maxImages = maxImages;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        try {
            // last_accessed holds System.currentTimeMillis() values and is the ordering key used
            // by flush.
            db.execSQL("CREATE TABLE " + tableName + " (" + colId
                    + " INTEGER PRIMARY KEY AUTOINCREMENT, " + colUrl + " TEXT, "
                    + colData + " BLOB, " + colLastAccessed + " REAL)");

        } catch (Throwable t) {
            // A failure here is only logged. Later queries then fail, and image() returns null.
            BaseApp.logError(t.toString());
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // The table is only a cache, so on upgrade it is dropped rather than migrated.
        db.execSQL("DROP TABLE IF EXISTS " + tableName);
        onCreate(db);
    }

    /**
     * Retrieve a stored image.
     *
     * @param url url for the image.
     * @return raw byte array for the image, or null if the image doesn't exist in the database or
     * there was a SQL error.
     */
    public byte[] image(String url) {
        try {
            // Writable because reading an image also updates its last_accessed time.
            SQLiteDatabase conn = getWritableDatabase();

            // get the index of this image
            Cursor cur = conn.rawQuery("SELECT " + colId + " FROM " + tableName + " WHERE "
                    + colUrl + "=?", new String[]{url});

            // url is not unique. If a URL was stored more than once, only the first row returned
            // is read.
            boolean wasRow = cur.moveToFirst();

            // AUTOINCREMENT ids start at 1, so 0 never matches a stored row.
            int index = 0; // 0 is an invalid INTEGER PRIMARY KEY

            if (wasRow) {
                index = cur.getInt(0);
            }

            cur.close();

            if (!wasRow) {
                return null;
            }

            // fetch the image
            cur = conn.rawQuery("SELECT " + colData + ", " + colLastAccessed + " FROM "
                    + tableName + " WHERE " + colId + "=?", new String[]{index + ""});

            cur.moveToFirst();

            byte[] img = cur.getBlob(0);

            cur.close();

            // update last_accessed in database
            ContentValues values = new ContentValues();
            // Touching the timestamp on every read keeps recently viewed images out of the next
            // flush.
            values.put(colLastAccessed, System.currentTimeMillis());

            conn.update(tableName, values, colId + "=?", new String[]{index + ""});

            return img;

        } catch (Exception e) {
            BaseApp.logError(e.toString());

            return null;
        }
    }

    /**
     * Save an image in the database. Must be an array of bytes
     * that can be used by BitmapFactory.decodeByteArray().
     *
     * @param url  url for the image.
     * @param data raw byte array for the image.
     */
    public void putImage(String url, byte[] data) {
        // No exception is caught here, unlike in image(). Every call inserts a new row even if the
        // URL is already stored.
        SQLiteDatabase conn = getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(colUrl, url);
        values.put(colData, data);
        values.put(colLastAccessed, System.currentTimeMillis());

        conn.insert(tableName, null, values);

        flush(conn);
    }

    /**
     * Remove the oldest images if we have more than maxImages in the database.
     *
     * @param conn connection to database.
     */
    private void flush(SQLiteDatabase conn) {
        // remove anything OLDER than the newest images already viewed
        String query = String.format(
                "DELETE FROM %s WHERE %s IN (SELECT %s FROM %s ORDER BY %s DESC LIMIT -1 OFFSET %d)",
                tableName, colId, colId, tableName, colLastAccessed, maxImages);

        try {
            conn.execSQL(query);
        } catch (SQLException e) {
            BaseApp.logError("couldn't flush: " + e);
        }
    }
}
