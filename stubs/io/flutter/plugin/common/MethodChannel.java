/*
 * Stand-in for Flutter's MethodChannel, routed in-process by BinaryMessenger. A call that Dart
 * has no handler for is answered notImplemented, as Flutter answers it.
 */
package io.flutter.plugin.common;

public class MethodChannel {
    private final BinaryMessenger messenger;
    private final String name;

    public MethodChannel(BinaryMessenger messenger, String name) {
        this.messenger = messenger;
        this.name = name;
    }

    public void setMethodCallHandler(MethodCallHandler handler) {
        messenger.appHandlers.put(name, handler);
    }

    public void invokeMethod(String method, Object arguments, Result callback) {
        MethodCallHandler dart = messenger.dartHandlers.get(name);
        if (dart == null) {
            callback.notImplemented();
        } else {
            dart.onMethodCall(new MethodCall(method, arguments), callback);
        }
    }

    public interface MethodCallHandler {
        void onMethodCall(MethodCall call, Result result);
    }

    public interface Result {
        void success(Object result);

        void error(String errorCode, String errorMessage, Object errorDetails);

        void notImplemented();
    }
}
