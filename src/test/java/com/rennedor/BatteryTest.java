/*
 * Checks the SA39A battery icon and low-power toast: NativeLibs.setBattery sets the reading and
 * charging flag the screen polls, and the tests idle the UI looper until the icon's resource id
 * matches.
 */
package com.rennedor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ImageView;

import com.rennedor.nativelibs.NativeLibs;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.TimerTask;

/** Job 11: the SA39A's battery, polled once a second. */
public class BatteryTest extends CameraTestBase {

    /**
     * Compares icons by the drawable resource they were created from, since the drawable objects
     * differ on each update.
     */
    private static int icon(ImageView view) {
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void sa39aShowsItsBatteryAndWarnsWhenLow() throws Exception {
        NativeLibs.setBattery(3400, false);
        ImageViewActivity screen = openCamera("SA39A", 1);
        ImageView battery = screen.findViewById(R.id.battery_view);
        assertEquals(View.VISIBLE, battery.getVisibility());
        // 3400 is below the 3500 step of the threshold table, so the warning icon is expected.
        idleUntil(3000, () -> icon(battery) == R.drawable.ic_battery_warming);
        // The low-power check runs once a minute.
        ((TimerTask) field(screen, "batteryTimerTask")).run();
        // The task's toast is posted to the UI thread, so the looper must run before it shows.
        idleFor(100);
        assertEquals("deviceLowPowerTips text", ShadowToast.getTextOfLatestToast());
        // The poll ends with the screen.
        closeScreens();
        screens.clear();
        // Waits past a poll period, then fails if any live thread still runs code of
        // ImageViewActivity or an inner class of it, whose names start with its own.
        Thread.sleep(1500);
        for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
            for (StackTraceElement frame : stack) {
                assertFalse(frame.getClassName().startsWith(ImageViewActivity.class.getName()));
            }
        }
    }

    @Test
    public void theIconFollowsTheThresholdsAndTheChargingBit() throws InterruptedException {
        ImageViewActivity screen = openCamera("SA39A", 1);
        ImageView battery = screen.findViewById(R.id.battery_view);
        // Each pair is a reading and its icon, probing both sides of each step: 4025 and above
        // gives 4, down to 3817 gives 3, down to 3609 gives 2, down to 3500 gives 1, lower gives
        // the warning; the order goes down and back up so rising readings are checked too.
        int[][] readings = {{4025, R.drawable.ic_battery_4}, {4024, R.drawable.ic_battery_3},
                {3608, R.drawable.ic_battery_1}, {3609, R.drawable.ic_battery_2}, {3817, R.drawable.ic_battery_3},
                {3816, R.drawable.ic_battery_2}, {3500, R.drawable.ic_battery_1}, {3499, R.drawable.ic_battery_warming}};
        for (int[] reading : readings) {
            NativeLibs.setBattery(reading[0], false);
            idleUntil(3000, () -> icon(battery) == reading[1]);
        }
        NativeLibs.setBattery(4100, true);
        // The poll reads on its own thread and leaves the icon to the UI thread.
        Thread.sleep(1500);
        // Without idling the UI looper the icon still shows the last reading, 3499's warning,
        // though the poll has already read the charging bit.
        assertEquals(R.drawable.ic_battery_warming, icon(battery));
        idleUntil(3000, () -> icon(battery) == R.drawable.ic_charging);
        // No reading leaves the icon as it was.
        NativeLibs.setBattery(-1, false);
        // A reading of -1 over 1.5 s must change nothing, not even to the warning icon.
        idleFor(1500);
        assertEquals(R.drawable.ic_charging, icon(battery));
    }
}
