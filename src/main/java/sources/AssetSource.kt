/*
 * Opens src as an asset inside flutter_assets, so images/a.png becomes
 * flutter_assets/images/a.png, then decodes it and closes the stream.
 */
package sources

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import registry.ImageSource

/**
 * Flutter assets: src is a path under the app's flutter_assets folder.
 */
class AssetSource(private val context: Context) : ImageSource {
    override fun load(src: String): Bitmap? =
        context.assets.open("flutter_assets/$src").use(BitmapFactory::decodeStream)
}
