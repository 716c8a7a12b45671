// Stand-in for the Flutter engine's Dart executor (the engine is a host program, not served here).
package io.flutter.embedding.engine.dart

import io.flutter.plugin.common.BinaryMessenger

class DartExecutor {
    val binaryMessenger = BinaryMessenger()
}
