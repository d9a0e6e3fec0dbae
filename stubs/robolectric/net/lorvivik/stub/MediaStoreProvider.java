/*
 * Stand-in for the phone's media store (authority "media") under Robolectric: not project code.
 * Robolectric's own fake media provider refuses the _data column, which a targetSdk 25 app may
 * write. This one keeps each inserted row and hands back its uri, answers a query of a row's uri
 * with its _id and _data, and answers the file scan that starting the camera asks for
 * (MediaStore.scanFile) by recording the file as a row.
 */
package net.lorvivik.stub;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.MediaStore.MediaColumns;

import java.util.ArrayList;
import java.util.List;

public class MediaStoreProvider extends ContentProvider {
	private final List<ContentValues> rows = new ArrayList<>();

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		rows.add(new ContentValues(values));
		// Ids count inserts from 1, whatever the table uri.
		return ContentUris.withAppendedId(uri, rows.size());
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		// Projection, selection and sort order are ignored, unlike the platform's media store.
		MatrixCursor cursor = new MatrixCursor(new String[] { MediaColumns._ID, MediaColumns.DATA });
		long id = ContentUris.parseId(uri);
		if (id >= 1 && id <= rows.size()) {
			cursor.addRow(new Object[] { id, rows.get((int) id - 1).getAsString(MediaColumns.DATA) });
		}
		return cursor;
	}

	/** MediaStore.scanFile: records the file at path and hands back its uri as EXTRA_STREAM. */
	@Override
	public Bundle call(String method, String path, Bundle extras) {
		ContentValues values = new ContentValues();
		values.put(MediaColumns.DATA, path);
		Bundle out = new Bundle();
		out.putParcelable(Intent.EXTRA_STREAM, insert(MediaStore.Files.getContentUri("external"), values));
		return out;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}
}
