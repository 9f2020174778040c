/*
 * Copies a prebuilt SQLite dictionary out of a zipped asset into the app's database folder and
 * opens it. The splash screen calls checkDatabase and, when the file is missing,
 * copyDatabaseFromAsset on a background thread; the main screen later calls openDatabase and then
 * getReadableDatabase. The helper ends up with two connections, db from openDatabase and the one
 * SQLiteOpenHelper manages, and close releases both. The onCreate and onUpgrade callbacks are
 * empty, so the tables come only from the copied file.
 */
package com.velsator.dictionary;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class DatabaseHelperDictionary extends SQLiteOpenHelper {

    /* The app's own database folder, where getReadableDatabase looks; set by the constructor. */
    private final String DATABASE_PATH;
    private static final int DATABASE_VERSION = 1;
    private static final String DATABASE_NAME = "dictionary.db";
    private static final String DATABASE_ZIP = "dictionary.zip";
    private SQLiteDatabase db;

    private Context context;

    /**
     * Constructor Gets the local context of the application to access the
     * application assets and resources.
     *
     * @param context
     */
    public DatabaseHelperDictionary(Context context) {

        // A null cursor factory makes SQLite use its default cursors.
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.context = context;
        // getDatabasePath gives the full file path; getParent strips the file name, and the slash
        // is added so names can be appended directly, as in DATABASE_PATH + DATABASE_NAME.
        DATABASE_PATH = context.getDatabasePath(DATABASE_NAME).getParent() + "/";
    }


    /**
     * Unzips every entry of the asset into DATABASE_PATH under the entry's own name, so the zip
     * must hold a file named dictionary.db for checkDatabase and openDatabase to find it.
     */
    protected void copyDatabaseFromAsset() {
        try {
            InputStream assetZipped = context.getAssets().open(DATABASE_ZIP);
            ZipInputStream zipStream = new ZipInputStream(new BufferedInputStream(assetZipped));
            ZipEntry zEntry;
            while ((zEntry = zipStream.getNextEntry()) != null) {
                ByteArrayOutputStream target = new ByteArrayOutputStream();
                byte buffer[] = new byte[1024];
                int read = 0;
                String path = DATABASE_PATH + zEntry.getName();
                File folder = new File(DATABASE_PATH);
                // The folder may not exist yet on first run, before any database has been opened;
                // mkdir creates only this last level.
                if (!folder.exists()) {
                    folder.mkdir();
                }
                FileOutputStream fout = new FileOutputStream(path);
                // Each read returns up to 1024 bytes of the current entry and -1 at that entry's
                // end; the chunk passes through target to the file, and the reset leaves target
                // empty for the next chunk.
                while ((read = zipStream.read(buffer)) != -1) {
                    target.write(buffer, 0, read);
                    fout.write(target.toByteArray());
                    target.reset();
                }
                fout.close();
                // Ends this entry so the next getNextEntry call moves on to the following one.
                zipStream.closeEntry();
            }
            zipStream.close();
            assetZipped.close();
        } catch (Exception e) {
            // The copy runs on a background thread, which has no Looper, so the toast is posted to
            // the main one.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(context.getApplicationContext(), "Couldn't access storage", Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    /**
     * Returns true when the database file exists in DATABASE_PATH.
     */
    protected boolean checkDatabase() {

        // Stays false if the check throws, so the caller then copies the asset.
        boolean checkPossible = false;
        try {
            final String myPath = DATABASE_PATH + DATABASE_NAME;
            File check = new File(myPath);
            // Only existence is tested; a file with any content passes.
            checkPossible = check.exists();
        } catch (SQLiteException e) {

            Toast.makeText(context.getApplicationContext(), "Couldn't load database", Toast.LENGTH_LONG).show();
        }
        return checkPossible;
    }

    /**
     * Opens its own connection on the file path; CREATE_IF_NECESSARY makes an empty database if
     * the file is absent, and NO_LOCALIZED_COLLATORS skips setting up the LOCALIZED collation.
     */
    protected void openDatabase() throws SQLException {
        String myPath = DATABASE_PATH + DATABASE_NAME;
        db = SQLiteDatabase.openDatabase(myPath, null, SQLiteDatabase.CREATE_IF_NECESSARY | SQLiteDatabase.NO_LOCALIZED_COLLATORS);
    }

    @Override
    public synchronized void close() {
        // Also closes the connection that openDatabase keeps.
        if (db != null) {
            db.close();
        }
        // Closes the helper's own connection, the one getReadableDatabase returned.
        super.close();
    }

    /**
     * Nothing is created here: the tables must already be in the copied file.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

}
