/*
 * Stand-in for Flutter's engine: j() is its Dart executor, whose k() is the messenger.
 */
package io.flutter.embedding.engine

import io.flutter.plugin.common.BinaryMessenger

class FlutterEngine {
    private val executor = DartExecutor()

    fun j(): DartExecutor = executor

    class DartExecutor {
        private val messenger = BinaryMessenger()
        fun k(): BinaryMessenger = messenger
    }
}
