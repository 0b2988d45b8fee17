/*
 * Stand-in for Flutter's FlutterEngine: no Dart VM runs. It only holds the dart executor, whose
 * messenger routes channel calls in-process (see BinaryMessenger).
 */
package io.flutter.embedding.engine;

import android.content.Context;

import io.flutter.embedding.engine.dart.DartExecutor;

public class FlutterEngine {
    private final DartExecutor dartExecutor = new DartExecutor();

    public FlutterEngine(Context context) {
    }

    public DartExecutor getDartExecutor() {
        return dartExecutor;
    }
}
