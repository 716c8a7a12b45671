// Stand-in for the Flutter engine's texture registry (the engine is a host program, not served
// here); the engine hands it in.
package io.flutter.view

import android.graphics.SurfaceTexture

interface TextureRegistry {
    fun createSurfaceTexture(): SurfaceTextureEntry

    interface SurfaceTextureEntry {
        fun id(): Long
        fun surfaceTexture(): SurfaceTexture
        fun release()
    }
}
