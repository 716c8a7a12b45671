/*
 * Turns a uri into a filesystem path without copying anything. File uris are read directly, and
 * content uris by asking their provider for one column.
 */
package media

import android.content.ContentResolver
import android.content.Context
import android.net.Uri
import android.provider.MediaStore

/**
 * Finds the file path behind a shared uri.
 */
object UriPathResolver {

    /**
     * A file: uri gives its path; a content: uri gives the provider's MediaStore data column when
     * it has one; anything else gives null.
     */
    fun resolvePath(context: Context, uri: Uri): String? = when (uri.scheme) {
        ContentResolver.SCHEME_FILE -> uri.path
        ContentResolver.SCHEME_CONTENT -> context.contentResolver.query(
            uri, arrayOf(MediaStore.MediaColumns.DATA), null, null, null
        )?.use { cursor ->
            val column = cursor.getColumnIndex(MediaStore.MediaColumns.DATA)
            // A provider that lacks the DATA column, or returns an empty cursor, yields null; use
            // closes the cursor either way.
            if (column >= 0 && cursor.moveToFirst()) cursor.getString(column) else null
        }
        else -> null
    }
}
