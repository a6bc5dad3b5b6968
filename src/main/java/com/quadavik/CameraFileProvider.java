package com.quadavik;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.ParcelFileDescriptor;

import com.bellatro.client.android.api.ApiClient;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * The camera writes its photo into a file of the app's cache directory (ApiClient.getCacheDir()).
 * From Android N on a file URI may not leave the app, so the camera gets a content URI of this
 * provider instead; the capture intent grants it that one URI.
 */
public class CameraFileProvider extends ContentProvider {

	static final String AUTHORITY = "com.quadavik.camerafiles";

	/** The URI to give the camera as MediaStore.EXTRA_OUTPUT for a file of the cache directory. */
	public static Uri outputUri(File file) {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
			return Uri.fromFile(file);
		}
		return new Uri.Builder().scheme("content").authority(AUTHORITY).appendPath(file.getName()).build();
	}

	@Override
	public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
		try {
			// Only a file right in the cache directory.
			File dir = ApiClient.getInstance(getContext()).getCacheDir().getCanonicalFile();
			File file = new File(dir, String.valueOf(uri.getLastPathSegment())).getCanonicalFile();
			if (dir.equals(file.getParentFile())) {
				return ParcelFileDescriptor.open(file, ParcelFileDescriptor.parseMode(mode));
			}
		} catch (IOException e) {
			// no canonical path: not a file of the folder
		}
		throw new FileNotFoundException(uri.toString());
	}

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public String getType(Uri uri) {
		return "image/jpeg";
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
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
