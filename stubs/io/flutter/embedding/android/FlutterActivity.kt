// Stand-in for the Flutter engine's host activity (the engine is a host program, not served
// here): it makes the engine, lets the subclass configure it, and shows a FlutterSurfaceView.
package io.flutter.embedding.android

import android.app.Activity
import android.content.Context
import android.graphics.PixelFormat
import android.os.Bundle
import io.flutter.embedding.engine.FlutterEngine

open class FlutterActivity : Activity() {
    private var flutterEngine: FlutterEngine? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The real activity goes on to run Dart code; here none ever runs.
        val engine = FlutterEngine(this)
        flutterEngine = engine
        configureFlutterEngine(engine)
        val surfaceView = FlutterSurfaceView(this)
        if (getTransparencyMode() == TransparencyMode.transparent) {
            surfaceView.holder.setFormat(PixelFormat.TRANSPARENT)
        }
        setContentView(surfaceView)
        onFlutterSurfaceViewCreated(surfaceView)
    }

    open fun getTransparencyMode(): TransparencyMode = TransparencyMode.opaque

    /**
     * Empty here; the real FlutterActivity registers the app's generated plugins by default.
     */
    open fun configureFlutterEngine(flutterEngine: FlutterEngine) {
    }

    open fun onFlutterSurfaceViewCreated(flutterSurfaceView: FlutterSurfaceView) {
    }

    fun getFlutterEngine(): FlutterEngine? = flutterEngine

    fun getContext(): Context = this
}
