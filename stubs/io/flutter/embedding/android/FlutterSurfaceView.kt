// Stand-in for the Flutter engine's surface (the engine is a host program, not served here).
package io.flutter.embedding.android

import android.content.Context
import android.view.SurfaceView

class FlutterSurfaceView(context: Context) : SurfaceView(context)
