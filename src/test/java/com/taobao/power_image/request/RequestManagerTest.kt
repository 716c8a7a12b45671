/*
 * Exercises RequestManager end to end with a 3x2 PNG, which is both written to the app's files and
 * served over local HTTP. A TextureRegistry records the texture ids it releases. Each test builds
 * requests from the maps Dart would send and checks the result maps. Keys are disposed at the end
 * because the manager is shared through getInstance().
 */
package com.taobao.power_image.request

import android.graphics.Bitmap
import android.graphics.SurfaceTexture
import com.ai.image.startMain
import com.sun.net.httpserver.HttpServer
import io.flutter.view.TextureRegistry
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode
import java.io.ByteArrayOutputStream
import java.io.File
import java.net.InetSocketAddress

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class RequestManagerTest {
    private val manager = RequestManager.getInstance()
    private val released = mutableListOf<Long>()
    private val png = ByteArrayOutputStream().also {
        Bitmap.createBitmap(3, 2, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it)
    }.toByteArray()
    private val file = File(RuntimeEnvironment.getApplication().filesDir, "img.png").apply { writeBytes(png) }

    /** The engine's side: hands out surface textures and notes which are released. */
    private val textures = object : TextureRegistry {
        var next = 0L
        override fun createSurfaceTexture() = object : TextureRegistry.SurfaceTextureEntry {
            // Ids count up from 0 within each test's registry, so the first texture a test makes
            // gets id 0.
            val id = next++
            val texture = SurfaceTexture(false)
            override fun id() = id
            override fun surfaceTexture() = texture
            override fun release() { released.add(id); texture.release() }
        }
    }

    init {
        // The app is started before the test's registry is installed, so the manager ends up
        // holding this registry.
        startMain()
        manager.setTextureRegistry(textures)
    }

    private fun request(key: String, type: String, src: String, rendering: String = "external") =
        mapOf<String, Any>("uniqueKey" to key, "imageType" to type, "src" to src, "renderingType" to rendering)

    private fun keys(vararg keys: String) = keys.map { mapOf("uniqueKey" to it) }

    @Test
    fun externalRequestsLoadFilesAndNetworkImages() {
        // Port 0 lets the system choose a free port, which is read back from server.address to
        // build the URL.
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        server.createContext("/img.png") { it.sendResponseHeaders(200, png.size.toLong()); it.responseBody.use { body -> body.write(png) } }
        server.start()
        try {
            val results = manager.createRequests(listOf(request("f", "file", file.path),
                request("n", "network", "http://127.0.0.1:${server.address.port}/img.png")))
            assertEquals(listOf(mapOf("uniqueKey" to "f", "width" to 3, "height" to 2, "success" to true),
                mapOf("uniqueKey" to "n", "width" to 3, "height" to 2, "success" to true)), results)
        } finally {
            server.stop(0)
            // Disposing in finally clears both keys even when an assertion fails.
            manager.disposeRequests(keys("f", "n"))
        }
    }

    /** Robolectric's native Surface draws only into image readers, its legacy one into a SurfaceTexture. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.LEGACY)
    fun aTextureRequestGetsATextureThatDisposeReleases() {
        val result = manager.createRequests(listOf(request("t", "file", file.path, "texture"))).single()
        assertEquals(true, result["success"])
        val id = result["textureId"] as Long
        // Stopping drops only the bitmap, so the texture stays alive until dispose.
        manager.stopRequests(keys("t"))
        assertEquals(emptyList<Long>(), released)
        assertEquals(listOf(mapOf("uniqueKey" to "t", "width" to 3, "height" to 2, "textureId" to id, "success" to true)),
            manager.disposeRequests(keys("t")))
        assertEquals(listOf(id), released)
    }

    @Test
    fun failuresAndUnknownKinds() {
        val results = manager.createRequests(listOf(request("u", "noSuchSource", file.path),
            request("v", "file", file.path, "other")))
        // The unknown imageType fails to load. The unknown renderingType yields no request and no
        // result, so only the key u appears.
        assertEquals(listOf(mapOf("uniqueKey" to "u", "success" to false)), results)
        // A repeated key plus one that was never created yield a single entry, and the failed
        // request still disposes with success true.
        assertEquals(listOf(mapOf("uniqueKey" to "u", "success" to true)), manager.disposeRequests(keys("u", "u", "v")))
    }
}
