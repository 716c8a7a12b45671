/*
 * Decodes the file at src directly; BitmapFactory gives null for a missing or undecodable file.
 */
package sources

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import registry.ImageSource

/**
 * Images from a file path.
 */
class FileSource(context: Context) : ImageSource {
    override fun load(src: String): Bitmap? = BitmapFactory.decodeFile(src)
}
