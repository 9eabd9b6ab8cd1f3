/*
 * Turns a file or content URI from an image picker into a filesystem path. It reads the path
 * straight from a file URI, takes apart a document id, or asks the owning provider for its data
 * column.
 */
package pony.games360apps.timepassword.lockscreen.unicorn.util;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

/**
 * Finds the file behind a picked picture's address.
 */
public class UriPathResolver {

	/**
	 * A file address gives its path; any other address is looked up in its provider's data column.
	 */
	public static String getPath(Context context, Uri uri) {
		if ("file".equalsIgnoreCase(uri.getScheme())) {
			return uri.getPath();
		}
		return getDataColumn(context, uri, null, null);
	}

	/**
	 * Also resolves the documents of the external-storage and media providers that the system
	 * picker hands back from API 19 on; any other address goes through getPath.
	 */
	public static String getPathForKitKat(Context context, Uri uri) {
		String authority = uri.getAuthority();
		if ("com.android.externalstorage.documents".equals(authority)) {
			// Document ids here read volume:relative path; primary:DCIM/a.jpg becomes the external
			// storage directory plus /DCIM/a.jpg, while any other volume falls through to getPath.
			String[] split = DocumentsContract.getDocumentId(uri).split(":");
			if ("primary".equalsIgnoreCase(split[0])) {
				return Environment.getExternalStorageDirectory() + "/" + split[1];
			}
		} else if ("com.android.providers.media.documents".equals(authority)) {
			// A media id such as image:42 keeps only the part after the colon, matched as _ID in
			// the external images table.
			String[] split = DocumentsContract.getDocumentId(uri).split(":");
			return getDataColumn(context, MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
					MediaStore.Images.Media._ID + "=?", new String[]{split[1]});
		}
		return getPath(context, uri);
	}

	private static String getDataColumn(Context context, Uri uri, String selection, String[] selectionArgs) {
		Cursor cursor = context.getContentResolver().query(uri,
				new String[]{MediaStore.Images.Media.DATA}, selection, selectionArgs, null);
		try {
			// Only the first row's single column is read; no rows gives null, and the finally
			// block closes the cursor even when reading throws.
			return cursor.moveToFirst() ? cursor.getString(0) : null;
		} finally {
			cursor.close();
		}
	}
}
