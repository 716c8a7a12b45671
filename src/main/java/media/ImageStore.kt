/*
 * Two independent helpers. One pulls a shared uri's bytes into a uniquely named file under
 * filesDir/shared. The other inserts a MediaStore image row and streams a file's bytes into it.
 */
package media

import android.content.ContentResolver
import android.content.ContentValues
import android.content.Context
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import java.io.File
import java.net.URLConnection

/**
 * Copies shared images into the app's storage and saves images into the device gallery.
 */
object ImageStore {

    /**
     * Copies what the uri holds into a new file in the app's own storage and returns its path.
     */
    fun copyToLocalFile(context: Context, uri: Uri): String {
        val dir = File(context.filesDir, "shared").apply { mkdirs() }
        // createTempFile adds a unique part after share_, so repeated shares do not overwrite one
        // another.
        val file = File.createTempFile("share_", null, dir)
        context.contentResolver.openInputStream(uri)!!.use { input ->
            file.outputStream().use { input.copyTo(it) }
        }
        return file.absolutePath
    }

    /**
     * Puts the image file at path into the gallery: under DCIM/albumName when toDcim, else under
     * Pictures/albumName.
     */
    fun saveToGallery(resolver: ContentResolver, path: String, albumName: String, toDcim: Boolean) {
        val file = File(path)
        val folder = if (toDcim) Environment.DIRECTORY_DCIM else Environment.DIRECTORY_PICTURES
        val values = ContentValues().apply {
            put(MediaStore.MediaColumns.DISPLAY_NAME, file.name)
            put(MediaStore.MediaColumns.MIME_TYPE, URLConnection.guessContentTypeFromName(file.name))
            // From Android Q the row names a relative folder such as Pictures/MyAlbum and the
            // system places the file there. Earlier versions need the album folder made by hand
            // and the absolute target path put in DATA.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                put(MediaStore.MediaColumns.RELATIVE_PATH, "$folder/$albumName")
            } else {
                val album = File(Environment.getExternalStoragePublicDirectory(folder), albumName)
                album.mkdirs()
                put(MediaStore.MediaColumns.DATA, File(album, file.name).absolutePath)
            }
        }
        // When the insert yields no uri, the method returns without writing any bytes.
        val uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values) ?: return
        resolver.openOutputStream(uri)!!.use { output ->
            file.inputStream().use { it.copyTo(output) }
        }
    }
}
