/*
 * Keeps the picker's collected photos in a SQLite table in selection.db, one row per PhotoItem2
 * with its seven fields as columns. createDatabase must run before insertPhoto, because it opens
 * the writable handle kept in db. It also deletes every row, so each collection pass starts from
 * an empty table.
 */
package com.android.album.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.IOException;

import media.photo.model.PhotoItem2;

/** The photos collected by the picker's Next, one row per PhotoItem2. */
public class SelectionDatabase extends SQLiteOpenHelper {
    static final String TABLE = "photos";
    /**
     * Set by createDatabase, and insertPhoto writes through it.
     */
    SQLiteDatabase db;

    public SelectionDatabase(Context context) {
        super(context, "selection.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Runs only when selection.db does not exist yet.
        db.execSQL("CREATE TABLE " + TABLE + " (indexId INTEGER, imageId INTEGER, bucketName TEXT,"
                + " imagePath TEXT, frameIndex INTEGER, sortOrder INTEGER, editId INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /** Opens the database, creating it on first use, and empties it for a new collection pass. */
    public void createDatabase() throws IOException {
        db = getWritableDatabase();
        db.delete(TABLE, null, null);
    }

    /**
     * The ContentValues keys must match the column names created in onCreate.
     */
    public void insertPhoto(PhotoItem2 photo) {
        ContentValues values = new ContentValues();
        values.put("indexId", photo.indexId);
        values.put("imageId", photo.imageId);
        values.put("bucketName", photo.bucketName);
        values.put("imagePath", photo.imagePath);
        values.put("frameIndex", photo.frameIndex);
        values.put("sortOrder", photo.sortOrder);
        values.put("editId", photo.editId);
        db.insert(TABLE, null, values);
    }
}
