/*
 * A fake picture store that Robolectric registers under the MediaStore authority. install stores
 * the photo path in a static field and then creates the provider. call answers every method the
 * same way, by turning its argument into a file Uri under EXTRA_STREAM. query reads the static
 * path each time it runs: with no photo it returns null, otherwise one row. The field is static,
 * so each install replaces whatever an earlier test set.
 */
package com.caldara.testing;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import java.io.File;

import org.robolectric.Robolectric;

/**
 * Host-side: the device's picture store (MediaStore's content provider). The framework asks it for
 * the content address of a file a camera is to write (MediaStore.scanFile): it keeps the file's own
 * address. Its image list is empty, or one folder (Camera) with one photo.
 */
public class DevicePictureStore extends ContentProvider {
	/**
	 * Shared by every instance and read on each query; null means the store has no pictures.
	 */
	private static String photo;

	/** Installs the store with no pictures. */
	public static void install() {
		install(null);
	}

	/** Installs the store with the one photo at this path. */
	public static void install(String photoPath) {
		photo = photoPath;
		Robolectric.buildContentProvider(DevicePictureStore.class).create(MediaStore.AUTHORITY);
	}

	@Override
	public Bundle call(String method, String arg, Bundle extras) {
		Bundle out = new Bundle();
		out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
		return out;
	}

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] columns, String selection, String[] args, String order) {
		// With no photo, callers get null rather than an empty cursor.
		if (photo == null)
			return null;
		MatrixCursor c = new MatrixCursor(columns);
		// MatrixCursor needs exactly as many values as columns, so a caller must ask for four
		// columns; they get "1", the photo path, "7" and "Camera", in that order. Selection, args
		// and order are ignored.
		c.addRow(new Object[] { "1", photo, "7", "Camera" });
		return c;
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
	public int delete(Uri uri, String selection, String[] args) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] args) {
		return 0;
	}
}
