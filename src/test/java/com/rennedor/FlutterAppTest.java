/*
 * Drives the Flutter app's MainActivity from the Dart side and checks what the app did. Each test
 * starts the app through CameraTestBase, sends channel calls with callFromDart, and checks the
 * recorded replies, the screens Android was asked to start and the registered receivers.
 * Connection state comes from NativeLibs, which plugInCamera sets to connected before each test.
 * The app learns of that state only by polling, so idleUntil waits for the poll before any check
 * that depends on it.
 */
package com.rennedor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.view.KeyEvent;
import android.widget.TextView;

import com.rennedor.nativelibs.CmdSocket;
import com.rennedor.nativelibs.NativeLibs;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.net.BindException;
import java.net.DatagramSocket;
import java.util.Arrays;

/** Jobs 1 to 3 and the gallery tab: the Flutter app's start and its channels. */
public class FlutterAppTest extends CameraTestBase {

    @Test
    public void startAsksPermissionsRegistersReceiverOpensKeySocketAndPollsCamera() {
        startFlutterApp();
        assertArrayEquals(new String[]{Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA},
                shadowOf(flutterApp).getLastRequestedPermission().requestedPermissions);
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().stream()
                .anyMatch(r -> r.intentFilter.hasAction("com.smartCamera.click.back")));
        // The app already holds the key socket's port, so binding it again throws BindException,
        // which shows the socket opened on start.
        assertThrows(BindException.class, () -> new DatagramSocket(CmdSocket.PORT));
        idleUntil(3000, CameraTestBase::cameraConnected);
    }

    @Test
    public void wf150IsMatchingAnswersFromThePollOnBothChannels() {
        startFlutterApp();
        idleUntil(3000, CameraTestBase::cameraConnected);
        callFromDart("flutter_native", "wf150IsMatching", null);
        callFromDart("CHECK_VIDEO_CONNECT", "wf150IsMatching", null);
        // Unplugging changes only what NativeLibs answers, so the wait lets the app's next poll
        // see it before Dart asks again.
        NativeLibs.setConnected(false);
        idleUntil(3000, () -> !cameraConnected());
        callFromDart("flutter_native", "wf150IsMatching", null);
        // Two calls before the unplug give connect on both channels, and the one after gives
        // disconnect.
        assertEquals(Arrays.asList("connect", "connect", "disconnect"), replies);
    }

    @Test
    public void pushToWF150OpensTheScreenWithDartTextsAndAnswersCloseOnce() {
        ImageViewActivity screen = openCamera("WF150", 1);
        assertEquals("photo text", ((TextView) screen.findViewById(R.id.headerView_title)).getText().toString());
        // pushToWF150 keeps its reply open while the screen is up, so nothing has arrived yet.
        assertEquals(replies.toString(), 0, replies.size());
        screen.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        idleFor(100);
        assertTrue(screen.isFinishing());
        // The reply is answered once: a later back finds no pending call.
        screen.findViewById(R.id.headerView_back).performClick();
        idleFor(100);
        assertEquals(Arrays.asList("close"), replies);
    }

    @Test
    public void galleryTabOnTheOtherChannelAnswersDisplayMediaAndCloses() {
        startFlutterApp();
        // The same call on CHECK_VIDEO_CONNECT, so that this test covers the second channel.
        callFromDart("CHECK_VIDEO_CONNECT", "pushToWF150", device("WF150", 1));
        ImageViewActivity screen = launchCameraScreen();
        screen.findViewById(R.id.button_group_gallery).performClick();
        idleFor(100);
        assertTrue(screen.isFinishing());
        assertEquals(Arrays.asList("display media"), replies);
    }

    @Test
    public void noTextsFromDartOpensNoScreen() {
        startFlutterApp();
        // With Dart's texts handler removed, the test expects no camera screen to be requested and
        // pushToWF150 to get no reply.
        messenger().setDartMethodHandler("multi_language_channel", null);
        callFromDart("flutter_native", "pushToWF150", device("WF150", 1));
        idleFor(100);
        assertNull(nextCameraIntent());
        assertEquals(0, replies.size());
    }
}
