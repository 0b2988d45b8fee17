/*
 * Tests the WF150 mode menu: NativeLibs.setModes sets the width and height pairs the camera
 * reports, the screen builds the menu and reads from them, and picking an entry shows a dialog
 * until a success or failure toast; modes that don't fit leave the menu hidden. Tests relaunch the
 * screen through the Dart method pushToWF150 to read new modes.
 */
package com.rennedor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.widget.PopupMenu;

import com.rennedor.nativelibs.NativeLibs;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Job 10: the WF150's camera modes, read from its mode bytes. */
public class CameraModesTest extends CameraTestBase {

    /**
     * Set by each test, so the helpers below act on the screen it opened.
     */
    private ImageViewActivity screen;

    /** Opens the mode menu, as its button does. */
    private Menu openMenu() throws ReflectiveOperationException {
        screen.findViewById(R.id.popMenu).performClick();
        // Clicking the button builds the popup; its menu is read through the screen's private
        // popupMenu field.
        return ((PopupMenu) field(screen, "popupMenu")).getMenu();
    }

    private static List<String> titles(Menu menu) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < menu.size(); i++) {
            titles.add(menu.getItem(i).getTitle().toString());
        }
        return titles;
    }

    private TextView menuButton() {
        return screen.findViewById(R.id.popMenu);
    }

    @Test
    public void menuSwitchesTheCameraToTheSideMode() throws Exception {
        screen = openCamera("WF150", 1);
        idleUntil(5000, () -> menuButton().getVisibility() == View.VISIBLE);
        Menu menu = openMenu();
        assertEquals(Arrays.asList("Front Camera", "Side Camera", "Dual View"), titles(menu));
        ((MenuBuilder) menu).performItemAction(menu.getItem(1), 0);
        // The dialog shows as soon as an entry is chosen and stays until the camera answers.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        idleUntil(3000, () -> "resolutionSetSuccess text".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("Side Camera", menuButton().getText().toString());
        idleFor(500);
        screen.findViewById(R.id.takePhotoBtn).performClick();
        // The side mode gives 1280X712 frames, so a photo taken after the switch is 712 high
        // rather than 720.
        assertEquals(712, latestPhoto().getHeight());
    }

    @Test
    public void theModeBytesGiveTheMenu() throws Exception {
        // Two reported modes give two entries; the third entry, Dual View, is missing.
        NativeLibs.setModes(new int[]{1280, 720}, new int[]{1280, 712});
        screen = openCamera("WF150", 1);
        idleUntil(5000, () -> menuButton().getVisibility() == View.VISIBLE);
        assertEquals(Arrays.asList("Front Camera", "Side Camera"), titles(openMenu()));
        NativeLibs.setModes(new int[]{1280, 720}, new int[]{640, 480});
        callFromDart("flutter_native", "pushToWF150", device("WF150", 1));
        // The relaunch reads the new modes; launchCameraScreen takes the screen it starts.
        screen = launchCameraScreen();
        idleUntil(5000, () -> screen.findViewById(R.id.yc_SurfaceView).getVisibility() == View.VISIBLE);
        // Checked only once the preview shows, so the hidden button is the final state and not the
        // state before the modes were read.
        assertEquals(View.GONE, menuButton().getVisibility());
    }

    @Test
    public void thePreviewWaitsForTheSwitchTo1280X720Only() {
        screen = openCamera("WF150", 1);
        View surface = screen.findViewById(R.id.yc_SurfaceView);
        // Fixed idles rather than idleUntil, so the preview is shown to stay hidden for the first
        // second and appear by 2.5 s while the camera switches.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertEquals(View.INVISIBLE, surface.getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertEquals(View.VISIBLE, surface.getVisibility());

        NativeLibs.setModes(new int[]{640, 480});
        callFromDart("flutter_native", "pushToWF150", device("WF150", 1));
        screen = launchCameraScreen();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        // With only 640X480 reported there is no switch to wait for: the preview shows within a
        // second and the dialog is not left open.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.yc_SurfaceView).getVisibility());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void theModeInUseIsNoSwitchAndAFailedSwitchKeepsIt() throws Exception {
        screen = openCamera("WF150", 1);
        idleUntil(5000, () -> menuButton().getVisibility() == View.VISIBLE);
        Menu menu = openMenu();
        ((MenuBuilder) menu).performItemAction(menu.getItem(0), 0);
        idleFor(300);
        // Choosing the mode already in use makes no switch, so no toast follows.
        assertEquals(0, ShadowToast.shownToastCount());
        // With only 1280X720 left, the Dual View switch fails.
        NativeLibs.setModes(new int[]{1280, 720});
        ((MenuBuilder) menu).performItemAction(menu.getItem(2), 0);
        idleUntil(3000, () -> "resolutionSetFaild text".equals(ShadowToast.getTextOfLatestToast()));
        // A failed switch leaves the button's title on the mode in use.
        assertEquals("Front Camera", menuButton().getText().toString());
    }
}
