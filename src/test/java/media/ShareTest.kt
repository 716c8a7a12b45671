/*
 * Robolectric tests of how MainActivity takes images shared to it and passes their paths to Dart,
 * and of saving a file into the gallery. Helpers build file uris the app can read directly,
 * content uris whose data column names a missing file while their stream holds given bytes, and
 * SEND or SEND_MULTIPLE intents that carry them. Each test starts the activity with such an
 * intent, then checks the methods it invoked towards Dart and what getImageShareData answers when
 * Dart calls it. Where bytes must be copied, the test waits for the first Dart message before
 * asking for the paths.
 */
package media

import android.Manifest
import android.content.ContentUris
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.provider.MediaStore
import com.ai.image.MainActivity
import com.ai.image.callFromDart
import com.ai.image.sentToDart
import com.ai.image.startMain
import com.ai.image.waitFor
import com.prilevex.R
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.fakes.BaseCursor
import org.robolectric.shadows.ShadowToast
import java.io.ByteArrayOutputStream
import java.io.File

@RunWith(RobolectricTestRunner::class)
class ShareTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Robolectric's content resolver shadow: tests register cursors and streams for each uri here
     * and read back the inserts the app makes.
     */
    private val resolver = shadowOf(app.contentResolver)

    /** A content uri whose MediaStore data column names a file that can't be read. */
    private fun unreadable(name: String, bytes: ByteArray): Uri {
        val uri = Uri.parse("content://gallery.test/$name")
        resolver.setCursor(uri, object : BaseCursor() {
            // DATA is the only column, at index 0; any other name gives -1, and getString gives
            // the missing path below.
            override fun getColumnIndex(columnName: String) = if (columnName == MediaStore.MediaColumns.DATA) 0 else -1
            override fun moveToFirst() = true
            // The path names no file, so bytes later found at a returned path can only have come
            // from the stream registered next.
            override fun getString(columnIndex: Int) = "/no/such/$name"
            override fun close() {}
        })
        resolver.registerInputStream(uri, bytes.inputStream())
        return uri
    }

    /**
     * Each readable file holds the single byte 1, which the mixed test below checks for.
     */
    private fun readable(name: String) = Uri.fromFile(File(app.filesDir, name).apply { writeBytes(byteArrayOf(1)) })

    /**
     * One uri gives ACTION_SEND with one EXTRA_STREAM; more give ACTION_SEND_MULTIPLE with an
     * ArrayList under the same key.
     */
    private fun share(vararg uris: Uri, type: String = "image/png") = Intent(app, MainActivity::class.java).setType(type).apply {
        if (uris.size == 1) setAction(Intent.ACTION_SEND).putExtra(Intent.EXTRA_STREAM, uris[0])
        else setAction(Intent.ACTION_SEND_MULTIPLE).putParcelableArrayListExtra(Intent.EXTRA_STREAM, arrayListOf(*uris))
    }

    private fun withPermission() = shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES)

    @Test
    fun aReadableImageReachesDartOnce() {
        withPermission()
        val uri = readable("a.png")
        val main = startMain(share(uri))
        assertEquals(listOf("onImagesShared"), main.sentToDart().map { it.method })
        assertEquals(listOf(uri.path), main.callFromDart("getImageShareData").value)
        // Asking again gives an empty list, so each share is handed over only once.
        assertEquals(emptyList<String>(), main.callFromDart("getImageShareData").value)
    }

    @Test
    fun anUnreadableImageIsCopiedFirst() {
        withPermission()
        val main = startMain(share(unreadable("b.png", byteArrayOf(7, 8, 9))))
        waitFor { main.sentToDart().isNotEmpty() }
        val paths = main.callFromDart("getImageShareData").value as List<*>
        // The returned file holds the stream's 7, 8, 9 although the data column named no file, so
        // it is a copy.
        assertArrayEquals(byteArrayOf(7, 8, 9), File(paths.single() as String).readBytes())
    }

    @Test
    fun severalImagesArriveTogether() {
        withPermission()
        val first = readable("c.png")
        val second = readable("d.png")
        val main = startMain(share(first, second))
        assertEquals(listOf("onImagesShared"), main.sentToDart().map { it.method })
        assertEquals(listOf(first.path, second.path), main.callFromDart("getImageShareData").value)
    }

    @Test
    fun whenOneOfSeveralIsUnreadableAllAreCopied() {
        withPermission()
        val readable = readable("e.png")
        val main = startMain(share(readable, unreadable("f.png", byteArrayOf(5))))
        waitFor { main.sentToDart().isNotEmpty() }
        val paths = main.callFromDart("getImageShareData").value as List<*>
        // Both come back in share order as copies: byte 1 from e.png and byte 5 from f.png's
        // stream.
        assertEquals(listOf(listOf(1.toByte()), listOf(5.toByte())), paths.map { File(it as String).readBytes().toList() })
        // The first path is not e.png itself, so even the readable image was copied once one of
        // the pair needed it.
        assertNotEquals(readable.path, paths[0])
        assertEquals(1, main.sentToDart().size)
    }

    @Test
    fun otherTypesAreNotSupported() {
        withPermission()
        startMain(share(readable("g.txt"), readable("h.txt"), type = "text/plain"))
        assertEquals(app.getString(R.string.shareimg_err_not_support_type), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun withoutPermissionAColdLaunchAsksAndALaterShareTellsDart() {
        val shared = readable("i.png")
        val main = startMain(share(shared))
        // No permission was granted, so starting the activity asks for READ_MEDIA_IMAGES with
        // request code 999.
        val request = shadowOf(main.get()).lastRequestedPermission
        assertEquals(999, request.requestCode)
        assertEquals(listOf(Manifest.permission.READ_MEDIA_IMAGES), request.requestedPermissions.toList())

        main.newIntent(share(readable("j.png")))
        // A second share while the request is open only tells Dart the permission is missing;
        // j.png is not delivered after the grant.
        assertEquals(listOf("onPermissionMissing"), main.sentToDart().map { it.method })

        withPermission()
        main.get().onRequestPermissionsResult(999, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_GRANTED))
        assertEquals(listOf(shared.path), main.callFromDart("getImageShareData").value)
    }

    @Test
    fun saveImageToGalleryPutsTheImageInTheAlbum() {
        val main = startMain()
        val image = File(app.filesDir, "k.png").apply { writeBytes(byteArrayOf(4, 2)) }
        for ((toDcim, folder) in listOf(false to "Pictures/Album", true to "DCIM/Album")) {
            val written = ByteArrayOutputStream()
            // Ids 1 and 2 match the output streams registered next, so the bytes the app writes
            // for each round land in written.
            resolver.setNextDatabaseIdForInserts(if (toDcim) 2 else 1)
            resolver.registerOutputStream(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                if (toDcim) 2L else 1L), written)
            val reply = main.callFromDart("saveImageToGallery", mapOf("path" to image.path, "albumName" to "Album", "toDcim" to toDcim))
            // The reply comes some time after the call, so the test waits until it is set.
            waitFor { reply.value != null }
            assertEquals(true, reply.value)
            val values = resolver.insertStatements.last().contentValues
            assertEquals(folder, values.getAsString(MediaStore.MediaColumns.RELATIVE_PATH))
            assertEquals("k.png", values.getAsString(MediaStore.MediaColumns.DISPLAY_NAME))
            assertEquals("image/png", values.getAsString(MediaStore.MediaColumns.MIME_TYPE))
            assertArrayEquals(byteArrayOf(4, 2), written.toByteArray())
        }
    }
}
