// Stand-in for the Flutter engine (a host program, not served here): it holds the Dart side's
// messenger.
package io.flutter.embedding.engine

import android.content.Context
import io.flutter.embedding.engine.dart.DartExecutor

class FlutterEngine(context: Context) {
    val dartExecutor = DartExecutor()
}
