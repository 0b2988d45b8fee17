/*
 * Stand-in for the registrant that the Flutter tool generates: this app uses no Flutter plugins,
 * so there is nothing to register.
 */
package io.flutter.plugins;

import io.flutter.embedding.engine.FlutterEngine;

public final class GeneratedPluginRegistrant {
    public static void registerWith(FlutterEngine flutterEngine) {
    }
}
