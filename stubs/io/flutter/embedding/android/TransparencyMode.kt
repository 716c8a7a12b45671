// Stand-in for the Flutter engine's transparency modes (the engine is a host program, not served here).
package io.flutter.embedding.android

enum class TransparencyMode { opaque, transparent }
