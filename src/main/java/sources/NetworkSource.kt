/*
 * Opens a connection to src, decodes the body as it streams, and closes both stream and connection
 * even when decoding throws. An error status makes inputStream throw, which start() counts as a
 * failed load.
 */
package sources

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import registry.ImageSource
import java.net.HttpURLConnection
import java.net.URL

/**
 * Images fetched with an http or https GET of src.
 */
class NetworkSource(context: Context) : ImageSource {
    override fun load(src: String): Bitmap? {
        val connection = URL(src).openConnection() as HttpURLConnection
        return try {
            connection.inputStream.use(BitmapFactory::decodeStream)
        } finally {
            connection.disconnect()
        }
    }
}
