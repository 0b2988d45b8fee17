/*
 * Hosts the Flutter UI and bridges it to native camera code. onCreate sets up the multi-language
 * channel, asks for camera and microphone permissions, registers a broadcast receiver and gives
 * MLCamera a new command socket. configureFlutterEngine registers two method channels with the
 * same handler and two event channels whose sinks are kept in the companion object. A
 * "pushToWF150" call first fetches a string map from Dart through getMultiText, then parks the
 * Flutter result in resultChannel and starts the camera connection. The receiver later answers
 * that parked result with "close" or "display media" and clears it.
 */
package com.brilenia.camera

import android.Manifest
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.os.Bundle
import android.util.Log
import androidx.core.app.ActivityCompat
import com.rennedor.nativelibs.CmdSocket
import com.rennedor.nativelibs.MLCamera
import com.rennedor.nativelibs.MLUtils
import io.flutter.embedding.android.FlutterActivity
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.plugin.common.EventChannel
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugins.GeneratedPluginRegistrant
import java.lang.reflect.Constructor
import java.lang.reflect.Field
import java.lang.reflect.Method

class MainActivity : FlutterActivity() {

    private val TAG = MainActivity::class.java.simpleName

    private val NEEDED_PERMISSIONS = arrayOf(
        Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA
    )

    private val PERMISSION_REQUEST_CODE = 1

    private var multiPlugin: MultiLanguagePlugin? = null

    /**
     * These fields are shared by every instance and readable from other classes; resultChannel
     * holds at most one pending Flutter reply at a time.
     */
    public companion object {
        public var resultChannel: MethodChannel.Result? = null

        public var eventSink: EventChannel.EventSink? = null

        public var videoEventSink: EventChannel.EventSink? = null
        /**
         * Assigned only at the end of onCreate, so reading it earlier throws
         * UninitializedPropertyAccessException.
         */
        lateinit var mContext: Context
    }

    private var channel: EventChannel? = null
    private var mRegisterBoadcastReceiver: InitFrameRegisterReceiver? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // flutterEngine is set by super.onCreate, so the !! on the next line depends on that call
        // coming first; without this channel, getMultiText's safe call sends nothing.
        multiPlugin = MultiLanguagePlugin().getInstance()
        multiPlugin?.initFlutterEngine(flutterEngine!!, this)
        closeAndroidPDialog()
        requestPermission(NEEDED_PERMISSIONS, PERMISSION_REQUEST_CODE)
        registerBoadcastReceiverHandle()
        // The socket is assigned before MLCamera.getInstance() runs and is stopped and nulled in
        // onDestroy.
        MLCamera.cmdSocket = CmdSocket(getApplicationContext())
        MLCamera.getInstance()
        mContext = this
    }

    override fun onDestroy() {
        super.onDestroy()
        MLCamera.cmdSocket.stopSocket()
        // Unregisters the same object that registerBoadcastReceiverHandle stored.
        unregisterReceiver(mRegisterBoadcastReceiver)
        MLCamera.cmdSocket = null
    }

    override fun onStop() {
        super.onStop()
    }

    private fun requestPermission(permissions: Array<String>, requestCode: Int) {
        ActivityCompat.requestPermissions(this, permissions, requestCode)
    }

    override fun configureFlutterEngine(flutterEngine: FlutterEngine) {
        GeneratedPluginRegistrant.registerWith(flutterEngine)

        var method_flutter_channel =
            MethodChannel(flutterEngine.dartExecutor.binaryMessenger, "flutter_native")

        // Only two method names are handled; for any other name neither success nor notImplemented
        // is called, so Dart gets no reply.
        method_flutter_channel.setMethodCallHandler { call, result ->
            if (call.method == "pushToWF150") {
                // The reply is not sent here: result is stored in resultChannel and answered later
                // by InitFrameRegisterReceiver, so a second push before that broadcast replaces
                // the earlier pending result.
                getMultiText(object : MultiTextCallback {
                    override fun multiTextResult(multiTextResult: Map<String, String>) {
                        // The string map from Dart is stored in MLUtils before connectToCamera is
                        // called.
                        MLUtils.getInstance().multiTextMap = multiTextResult as java.util.HashMap<String, String>?
                        resultChannel = result
                        MLCamera.connectToCamera(this@MainActivity, call.arguments as java.util.HashMap<String, Any>?)
                    }
                })
            }
            if (call.method == "wf150IsMatching") {
                // Answers at once with "connect" or "disconnect" based on MLCamera's isConnect
                // flag.
                val isConnect = MLCamera.getInstance().isConnect
                if (isConnect) {
                    result.success("connect")
                } else {
                    result.success("disconnect")
                }
            }
        }

        channel =
            EventChannel(flutterEngine.dartExecutor.binaryMessenger, "native_flutter")
        channel?.setStreamHandler(
            object : EventChannel.StreamHandler {
                // Keeps the latest sink; onCancel only logs, so the sink stays stored after the
                // Dart side cancels.
                override fun onListen(arguments: Any?, events: EventChannel.EventSink) {
                    eventSink = events
                    Log.d("Android", "EventChannel onListen called")
                }

                override fun onCancel(arguments: Any?) {
                    Log.w("Android", "EventChannel onCancel called")
                }
            }
        )

        EventChannel(flutterEngine.dartExecutor.binaryMessenger, "VIDEO_SAVING_SUCCEED")
            .setStreamHandler(
                object : EventChannel.StreamHandler {
                    // Same pattern as above: the newest sink replaces the old one and cancel
                    // leaves it in place.
                    override fun onListen(arguments: Any?, events: EventChannel.EventSink) {
                        videoEventSink = events
                    }

                    override fun onCancel(arguments: Any?) {
                    }
                }
            )

        var method_flutter_channel2 =
            MethodChannel(flutterEngine.dartExecutor.binaryMessenger, "CHECK_VIDEO_CONNECT")

        // The same two-method handler as on "flutter_native", so Dart gets identical behaviour
        // through either channel name.
        method_flutter_channel2.setMethodCallHandler { call, result ->
            if (call.method == "pushToWF150") {
                getMultiText(object : MultiTextCallback {
                    override fun multiTextResult(multiTextResult: Map<String, String>) {
                        MLUtils.getInstance().multiTextMap = multiTextResult as java.util.HashMap<String, String>?
                        resultChannel = result
                        MLCamera.connectToCamera(this@MainActivity, call.arguments as java.util.HashMap<String, Any>?)
                    }
                })
            }
            if (call.method == "wf150IsMatching") {
                val isConnect = MLCamera.getInstance().isConnect
                if (isConnect) {
                    result.success("connect")
                } else {
                    result.success("disconnect")
                }
            }
        }
    }

    /**
     * Each "back" action answers the pending result with "close" and each "gallery" action with
     * "display media"; the result is then cleared, so a repeated broadcast with nothing pending
     * does nothing.
     */
    private class InitFrameRegisterReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            when (intent.action) {
                "com.smartCamera.click.back", "com.tslotg.click.back" -> {
                    resultChannel?.success("close")
                    resultChannel = null
                }
                "com.smartCamera.click.gallery", "com.tslotg.click.gallery" -> {
                    resultChannel?.success("display media")
                    resultChannel = null
                }
            }
        }
    }

    private fun registerBoadcastReceiverHandle() {
        val filter = IntentFilter()
        filter.addAction("com.smartCamera.click.back")
        filter.addAction("com.smartCamera.click.gallery")
        filter.addAction("com.tslotg.click.back")
        filter.addAction("com.tslotg.click.gallery")
        mRegisterBoadcastReceiver = InitFrameRegisterReceiver()
        // From Android 13 a context-registered receiver must state whether it is exported;
        // RECEIVER_EXPORTED lets broadcasts from other apps reach it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(mRegisterBoadcastReceiver, filter, RECEIVER_EXPORTED)
        } else {
            registerReceiver(mRegisterBoadcastReceiver, filter)
        }
    }

    /**
     * The first block loads PackageParser$Package and makes its String constructor accessible; the
     * second gets the current ActivityThread and sets its mHiddenApiWarningShown field to true.
     * Each block catches its own exception and only prints it, so a failure in the first still
     * lets the second run.
     */
    private fun closeAndroidPDialog() {
        try {
            val aClass = Class.forName("android.content.pm.PackageParser\$Package")
            val declaredConstructor: Constructor<*> = aClass.getDeclaredConstructor(String::class.java)
            declaredConstructor.isAccessible = true
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
        try {
            val cls = Class.forName("android.app.ActivityThread")
            val declaredMethod: Method = cls.getDeclaredMethod("currentActivityThread")
            declaredMethod.isAccessible = true
            val activityThread: Any = declaredMethod.invoke(null)
            val mHiddenApiWarningShown: Field = cls.getDeclaredField("mHiddenApiWarningShown")
            mHiddenApiWarningShown.isAccessible = true
            mHiddenApiWarningShown.setBoolean(activityThread, true)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Invokes a method on the multi-language channel with no arguments and passes a successful
     * reply, cast to a string map, to callback; if multiPlugin or its channel is null, or Dart
     * answers notImplemented, the callback never runs.
     */
    private fun getMultiText(callback: MultiTextCallback) {
        this.multiPlugin?.native_flutter_channel?.invokeMethod("",
                null,
                object : MethodChannel.Result {
                    override fun success(result: Any?) {
                        callback.multiTextResult(result as Map<String, String>)
                    }

                    override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) {
                        TODO("Not yet implemented")
                    }

                    override fun notImplemented() {
                        Log.d("TAG", "notImplemented: ")
                    }
                })

    }

    interface MultiTextCallback {
        fun multiTextResult(multiTextResult: Map<String, String>)
    }
}
