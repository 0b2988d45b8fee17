/*
 * Stand-in for Flutter's BinaryMessenger. There is no Dart side and no codec: channels are routed
 * by name, in-process, and messages pass as Java objects. Whoever plays the Dart side (the start
 * programs, the tests) calls the app's methods with callMethod, answers the app's invokeMethod
 * calls through setDartMethodHandler, and listens to the app's event channels with listen.
 */
package io.flutter.plugin.common;

import java.util.HashMap;
import java.util.Map;

public class BinaryMessenger {
    final Map<String, MethodChannel.MethodCallHandler> appHandlers = new HashMap<>();
    final Map<String, MethodChannel.MethodCallHandler> dartHandlers = new HashMap<>();
    final Map<String, EventChannel.StreamHandler> streamHandlers = new HashMap<>();

    /** Dart calls method on the app's channel; the app's reply reaches result. */
    public void callMethod(String channel, String method, Object arguments, MethodChannel.Result result) {
        MethodChannel.MethodCallHandler handler = appHandlers.get(channel);
        if (handler == null) {
            result.notImplemented();
        } else {
            handler.onMethodCall(new MethodCall(method, arguments), result);
        }
    }

    /** Dart's handler for the calls that the app makes on channel. */
    public void setDartMethodHandler(String channel, MethodChannel.MethodCallHandler handler) {
        dartHandlers.put(channel, handler);
    }

    /** Dart listens on the app's event channel; the app's events reach sink. */
    public void listen(String channel, Object arguments, EventChannel.EventSink sink) {
        streamHandlers.get(channel).onListen(arguments, sink);
    }
}
