package tr.brirovex.extras;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * Lets the camera write the temp photo into the app's files dir when there is no external storage.
 */
public class InternalStorageContentProvider extends ContentProvider {
	/**
	 * The authority in this URI has to match the provider's declared authority for the camera to
	 * reach it.
	 */
	public static final Uri CONTENT_URI = Uri.parse("content://tr.brirovex.istanbul.crowndeluxe.internalstorage/");
	// The same name the photo screens use for their temp file.
	private static final String TEMP_PHOTO_FILE_NAME = "temp_photo.jpg";

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
		// Every URI opens this one file; the path of the URI is not read.
		File f = new File(getContext().getFilesDir(), TEMP_PHOTO_FILE_NAME);
		// "w" and "rw" create the file when it is missing; "r" throws FileNotFoundException
		// instead.
		return ParcelFileDescriptor.open(f, ParcelFileDescriptor.parseMode(mode));
	}

	@Override
	public String getType(Uri uri) {
		return "image/jpeg";
	}

	/**
	 * Only file access is offered. Queries and inserts give null, and deletes and updates report
	 * no rows.
	 */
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
