/*
 * Looks up the drawable by name at run time and decodes it.
 */
package sources

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import registry.ImageSource

/**
 * Images from the app's drawable resources, src being the resource's name.
 */
class NativeAssetSource(private val context: Context) : ImageSource {
    override fun load(src: String): Bitmap? {
        val id = context.resources.getIdentifier(src, "drawable", context.packageName)
        // getIdentifier returns 0 for an unknown name, which becomes null here.
        return if (id == 0) null else BitmapFactory.decodeResource(context.resources, id)
    }
}
