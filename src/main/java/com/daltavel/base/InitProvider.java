/*
 * A content provider used only to capture the application Context: onCreate stores getContext() in
 * UHFManager's static field, and every data operation does nothing, returning null or zero. The
 * broadcast helpers and changeConfig in UHFManager read that field.
 */
package com.daltavel.base;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

public class InitProvider extends ContentProvider {
    public InitProvider() {
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public boolean onCreate() {
        // Returning true reports a successful start, so the platform keeps the provider and the
        // stored Context stays available.
        UHFManager.con = getContext();
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
                        String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection,
                      String[] selectionArgs) {
        return 0;
    }
}
