/*
 * Stand-in for Flutter's host activity: like Flutter's, its onCreate creates the engine and hands
 * it to j, where subclasses register their channels.
 */
package io.flutter.embedding.android

import android.app.Activity
import android.os.Bundle
import io.flutter.embedding.engine.FlutterEngine

open class k_2 : Activity() {
    var engine: FlutterEngine? = null
        private set

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        engine = FlutterEngine().also(::j)
    }

    open fun j(flutterEngine: FlutterEngine) {}
}
