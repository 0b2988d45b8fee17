/*
 * Drives the camera screen with key presses sent as datagrams to the key socket, which turns bytes
 * 1 to 4 into messages; the tests then idle the UI looper until a toast, the record time view or
 * the preview's scale shows the key took effect.
 */
package com.rennedor;

import static org.junit.Assert.assertEquals;

import android.view.View;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;

/** Job 9: the camera's keys, sent as UDP datagrams to the key socket on this machine. */
public class CameraKeysTest extends CameraTestBase {

    @Test
    public void keysTakePhotosRecordAndZoom() throws IOException {
        ImageViewActivity screen = openCamera("SA39A", 1);
        View surface = screen.findViewById(R.id.yc_SurfaceView);
        // Lets frames arrive first: with no current frame the photo would fail.
        idleFor(1000);
        press(1);
        idleUntil(3000, () -> "photoSaveSuccess text".equals(ShadowToast.getTextOfLatestToast()));
        press(2);
        idleUntil(3000, () -> screen.findViewById(R.id.bottom_record_time_view).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.videoBtn).getVisibility());
        idleFor(1000);
        // During a recording key 1 ends it, so the toast awaited is the video one, not a photo.
        press(1);
        idleUntil(5000, () -> "videoSaveSuccess text".equals(ShadowToast.getTextOfLatestToast()));
        press(3);
        // Zoom moves in steps of 0.5: one press in gives 1.5, one press out returns to 1.
        idleUntil(3000, () -> surface.getScaleX() == 1.5f);
        press(4);
        idleUntil(3000, () -> surface.getScaleX() == 1f);
    }

    @Test
    public void zoomStopsAtItsEndsWithAToast() throws IOException {
        ImageViewActivity screen = openCamera("WF150", 1);
        View surface = screen.findViewById(R.id.yc_SurfaceView);
        press(4);
        // At scale 1 zoom out goes no lower and only toasts.
        idleUntil(3000, () -> "zoomMin text".equals(ShadowToast.getTextOfLatestToast()));
        for (int i = 0; i < 4; i++) {
            press(3);
        }
        // Four presses go 1.5, 2, 2.5, 3; the fifth hits the top, toasts and leaves 3.
        idleUntil(3000, () -> surface.getScaleY() == 3f);
        press(3);
        idleUntil(3000, () -> "zoomMax text".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(3f, surface.getScaleX(), 0);
    }

    @Test
    public void otherKeyBytesAreIgnored() throws IOException {
        ImageViewActivity screen = openCamera("WF150", 1);
        View surface = screen.findViewById(R.id.yc_SurfaceView);
        press(0);
        press(5);
        // Bytes 0 and 5 lie outside 1 to 4, and -1 arrives as a signed byte of -1, so none sends a
        // message.
        press(-1);
        press(3);
        // The valid press after them still zooms, so the bad bytes did not stop the key thread.
        idleUntil(3000, () -> surface.getScaleX() == 1.5f);
        // No toast and no recording shows that none of the ignored bytes acted as shutter, record
        // or zoom.
        assertEquals(0, ShadowToast.shownToastCount());
        assertEquals(View.GONE, screen.findViewById(R.id.bottom_record_time_view).getVisibility());
    }
}
