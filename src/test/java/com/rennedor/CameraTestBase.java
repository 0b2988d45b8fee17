package com.rennedor;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;

import org.robolectric.RuntimeEnvironment;

import com.brilenia.camera.MainActivity;
import com.rennedor.nativelibs.CmdSocket;
import com.rennedor.nativelibs.MLCamera;
import com.rennedor.nativelibs.NativeLibs;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodChannel;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Runs the app as Android and Dart would: the Flutter stand-in plays Dart, the camera stand-in the
 * camera. Each test starts with the camera plugged in as it comes, and closes what it opened.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowDrawingSurfaceView.class)
public abstract class CameraTestBase {
    protected final List<ActivityController<? extends Activity>> screens = new ArrayList<>();
    /** What Dart got back from its last pushToWF150 call. */
    protected final List<Object> replies = new ArrayList<>();
    protected MainActivity flutterApp;

    public static HashMap<String, Object> texts() {
        HashMap<String, Object> texts = new HashMap<>();
        for (String key : new String[]{"photo", "video", "gallery", "photoC", "videoC", "galleryC",
                "videoSaveSuccess", "videoSaveFaild", "photoSaveSuccess", "photoSaveFaild", "deviceDisconnect",
                "deviceLowPowerTips", "zoomMax", "zoomMin", "resolutionSetSuccess", "resolutionSetFaild"}) {
            texts.put(key, key + " text");
        }
        return texts;
    }

    public static HashMap<String, Object> device(String model, int mediaType) {
        HashMap<String, Object> device = new HashMap<>();
        device.put("deviceDes", "Model: " + model);
        device.put("devicePath", "Test device_2026-12-17 10:00:00");
        device.put("mediaType", mediaType);
        return device;
    }

    @Before
    public void plugInCamera() {
        NativeLibs.setConnected(true);
        NativeLibs.setModes(new int[]{1280, 720}, new int[]{1280, 712}, new int[]{1280, 480});
        NativeLibs.setBattery(3900, false);
    }

    @After
    public void closeScreens() {
        for (int i = screens.size() - 1; i >= 0; i--) {
            screens.get(i).pause().stop().destroy();
        }
    }

    protected <T extends Activity> T launch(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        screens.add(controller);
        return controller.get();
    }

    protected MainActivity startFlutterApp() {
        flutterApp = launch(MainActivity.class, null);
        messenger().setDartMethodHandler("multi_language_channel", (call, result) -> result.success(texts()));
        return flutterApp;
    }

    protected BinaryMessenger messenger() {
        return flutterApp.getFlutterEngine().getDartExecutor().getBinaryMessenger();
    }

    /** Dart calls method on channel and records the reply. */
    protected void callFromDart(String channel, String method, Object arguments) {
        messenger().callMethod(channel, method, arguments, new MethodChannel.Result() {
            @Override
            public void success(Object result) {
                replies.add(result);
            }

            @Override
            public void error(String errorCode, String errorMessage, Object errorDetails) {
                replies.add("error " + errorCode);
            }

            @Override
            public void notImplemented() {
                replies.add("not implemented");
            }
        });
    }

    /** The next camera screen that was asked for, or null. */
    protected static Intent nextCameraIntent() {
        Intent intent;
        do {
            intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        } while (intent != null && (intent.getComponent() == null
                || !ImageViewActivity.class.getName().equals(intent.getComponent().getClassName())));
        return intent;
    }

    /** The camera screen that was asked for, launched as Android would. */
    protected ImageViewActivity launchCameraScreen() {
        Intent intent = nextCameraIntent();
        assertNotNull(intent);
        return launch(ImageViewActivity.class, intent);
    }

    /** The Flutter app opens the camera screen for a device, as Dart asks with pushToWF150. */
    protected ImageViewActivity openCamera(String model, int mediaType) {
        startFlutterApp();
        callFromDart("flutter_native", "pushToWF150", device(model, mediaType));
        return launchCameraScreen();
    }

    /**
     * Runs the UI thread until the condition holds, for up to the given time. Its clock, which
     * delayed posts follow, goes on with the real one, which the timers and the camera follow.
     */
    public static void idleUntil(long millis, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + millis;
        shadowOf(Looper.getMainLooper()).idle();
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }

    /** Runs the UI thread for the given real time, timers included. */
    public static void idleFor(long millis) {
        long end = System.currentTimeMillis() + millis;
        idleUntil(millis + 1000, () -> System.currentTimeMillis() >= end);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The pictures or videos that the album holds in Pictures/SmartEndoscope/folder, oldest first. */
    static List<byte[]> album(Uri collection, String folder) throws IOException {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        List<byte[]> files = new ArrayList<>();
        try (Cursor cursor = resolver.query(collection, new String[]{"_id"}, "relative_path LIKE ?",
                new String[]{"Pictures/SmartEndoscope/" + folder + "%"}, "_id")) {
            while (cursor.moveToNext()) {
                try (InputStream in = resolver.openInputStream(ContentUris.withAppendedId(collection, cursor.getLong(0)))) {
                    files.add(in.readAllBytes());
                }
            }
        }
        return files;
    }

    /** The newest photo in the album. */
    static Bitmap latestPhoto() throws IOException {
        List<byte[]> photos = album(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "Photo");
        byte[] jpeg = photos.get(photos.size() - 1);
        return BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
    }

    /** The camera's key press: a datagram to the key socket on this machine. */
    static void press(int key) throws IOException {
        try (DatagramSocket camera = new DatagramSocket()) {
            camera.send(new DatagramPacket(new byte[]{(byte) key, 0}, 2, InetAddress.getLoopbackAddress(), CmdSocket.PORT));
        }
    }

    /** A private field of the screen, for the steps that only time would reach. */
    static Object field(Object owner, String name) throws ReflectiveOperationException {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    static boolean cameraConnected() {
        return MLCamera.getInstance().isConnect;
    }
}
