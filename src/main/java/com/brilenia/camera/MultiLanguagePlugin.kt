/*
 * Holds the "multi_language_channel" MethodChannel that MainActivity uses to request a string map
 * from Dart.
 */
package com.brilenia.camera

import android.app.Activity
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.plugin.common.MethodChannel

class MultiLanguagePlugin {
    var native_flutter_channel: MethodChannel? = null
    private var instance: MultiLanguagePlugin? = null


    fun initFlutterEngine(flutterEngine: FlutterEngine, activity: Activity) {
        this.native_flutter_channel =
            MethodChannel(flutterEngine.dartExecutor.binaryMessenger, "multi_language_channel")
    }

    /**
     * Creates a MultiLanguagePlugin once per object, checking the field before and inside a lock
     * on the class, then returns the cached one.
     */
    fun getInstance(): MultiLanguagePlugin? {
        if (instance == null) {
            synchronized(MultiLanguagePlugin::class.java) {
                if (instance == null) {
                    instance = MultiLanguagePlugin()
                }
            }
        }
        return instance
    }
}
