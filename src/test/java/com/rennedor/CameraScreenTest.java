/*
 * Tests the camera screen for the WF150 and SA39A: preview size and letterboxing, photos and MP4s
 * reaching the album, the photo and video tabs, mirror and rotate, splitting long recordings and
 * closing when the camera is lost. Each test opens a screen through openCamera with a model and a
 * media type, then idles the UI looper until the expected state; frames drawn are read from the
 * drawing shadow's counter and bitmap.
 */
package com.rennedor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.SoundPool;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.rennedor.nativelibs.NativeLibs;
import com.rennedor.nativelibs.StreamSelf;

import org.jcodec.api.FrameGrab;
import org.jcodec.common.DemuxerTrack;
import org.jcodec.common.io.NIOUtils;
import org.jcodec.common.model.Picture;
import org.jcodec.containers.mp4.demuxer.MP4Demuxer;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TimerTask;

/** Jobs 4 to 8 and 12: the camera screen on the camera stand-in. */
public class CameraScreenTest extends CameraTestBase {

    private ImageViewActivity screen;

    /**
     * Reads from the screen of the current test, so each test must set screen first.
     */
    private View view(int id) {
        return screen.findViewById(id);
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    private int icon(int id) {
        return shadowOf(((ImageView) view(id)).getDrawable()).getCreatedFromResId();
    }

    private void waitForFrames() {
        int drawn = ShadowDrawingSurfaceView.framesDrawn;
        // More than two new frames since the call, so the checks see frames drawn after the state
        // they test began.
        idleUntil(5000, () -> ShadowDrawingSurfaceView.framesDrawn > drawn + 2);
    }

    @Test
    public void wf150ShowsTheFramesOnceItsModesAreRead() {
        screen = openCamera("WF150", 1);
        assertEquals(View.INVISIBLE, view(R.id.yc_SurfaceView).getVisibility());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        idleUntil(5000, () -> view(R.id.yc_SurfaceView).getVisibility() == View.VISIBLE);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        waitForFrames();
        // A 1280X720 frame fills the preview's width and is letterboxed.
        assertNotEquals(Color.BLACK, ShadowDrawingSurfaceView.screen.getPixel(360, 640));
        assertEquals(Color.BLACK, ShadowDrawingSurfaceView.screen.getPixel(360, 5));
    }

    @Test
    public void otherModelsGetASquarePreviewAtOnce() {
        screen = openCamera("SA39A", 1);
        View surface = view(R.id.yc_SurfaceView);
        assertEquals(View.VISIBLE, surface.getVisibility());
        // The square's side is the display width less 20 pixels.
        int side = screen.getResources().getDisplayMetrics().widthPixels - 20;
        assertEquals(side, surface.getLayoutParams().width);
        assertEquals(side, surface.getLayoutParams().height);
    }

    @Test
    public void shutterSavesTheCurrentFrameIntoTheAlbum() throws Exception {
        screen = openCamera("SA39A", 1);
        waitForFrames();
        // Photos in the album tagged "Photo" are counted, so the new one shows as one more.
        int before = album(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "Photo").size();
        view(R.id.takePhotoBtn).performClick();
        idleFor(100);
        assertEquals("photoSaveSuccess text", ShadowToast.getTextOfLatestToast());
        assertEquals(before + 1, album(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "Photo").size());
        Bitmap photo = latestPhoto();
        // The photo keeps the camera's full 1280X720, not the scaled preview.
        assertEquals(1280, photo.getWidth());
        assertEquals(720, photo.getHeight());
    }

    @Test
    public void recordButtonRecordsAnMp4IntoTheAlbumAndTellsDart() throws Exception {
        // Media type 2 opens in the video tab, so the record button can be clicked at once.
        screen = openCamera("SA39A", 2);
        List<Object> saved = new ArrayList<>();
        messenger().listen("VIDEO_SAVING_SUCCEED", null, saved::add);
        // The SoundPool is read from the screen's Media, so the shadow can say which sounds
        // played.
        SoundPool sounds = (SoundPool) field(field(screen, "media"), "soundPool");
        waitForFrames();
        view(R.id.videoBtn).performClick();
        idleFor(2200);
        assertTrue(shadowOf(sounds).wasResourcePlayed(R.raw.v_start1));
        assertEquals(R.drawable.record_active, icon(R.id.videoBtn));
        assertEquals(View.GONE, view(R.id.bottom_button_group).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.bottom_record_time_view).getVisibility());
        // About 2.2 s of recording shows 00:01 or 00:02, depending on when the clock ticked.
        assertTrue(text(R.id.record_time_view_time), text(R.id.record_time_view_time).matches("00:0[12]"));
        view(R.id.videoBtn).performClick();
        // Waits for the Dart event that carries the saved path, sent only after a successful save.
        idleUntil(5000, () -> saved.size() == 1);
        assertTrue(shadowOf(sounds).wasResourcePlayed(R.raw.v_stop1));
        assertEquals("videoSaveSuccess text", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, view(R.id.bottom_button_group).getVisibility());
        assertEquals(R.drawable.record_default, icon(R.id.videoBtn));
        assertTrue(saved.get(0).toString().endsWith(".mp4"));
        List<byte[]> videos = album(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "Video");
        byte[] video = videos.get(videos.size() - 1);
        // jcodec would read a file without its index for ever.
        assertTrue(new String(video, StandardCharsets.ISO_8859_1).contains("moov"));
        File mp4 = File.createTempFile("video", ".mp4");
        Files.write(mp4.toPath(), video);
        DemuxerTrack track = MP4Demuxer.createMP4Demuxer(NIOUtils.readableChannel(mp4)).getVideoTrack();
        // At 5 frames a second about 10 frames fit in 2 s; requiring 3 leaves room for slow runs.
        assertTrue("frames: " + track.getMeta().getTotalFrames(), track.getMeta().getTotalFrames() >= 3);
        Picture first = FrameGrab.createFrameGrab(NIOUtils.readableChannel(mp4)).getNativeFrame();
        // 1280 is even, so rounding down to even sizes keeps the camera's width.
        assertEquals(1280, first.getWidth());
    }

    @Test
    public void withoutAFrameNeitherPhotoNorVideoIsSaved() {
        // With no connection no frame arrives: the photo has nothing to save, and a recording gets
        // no frame, so its file is deleted and the save fails.
        NativeLibs.setConnected(false);
        screen = openCamera("SA39A", 1);
        view(R.id.takePhotoBtn).performClick();
        idleFor(100);
        assertEquals("photoSaveFaild text", ShadowToast.getTextOfLatestToast());
        // The record button is gone in the photo tab, so the video tab is chosen first.
        view(R.id.button_group_video).performClick();
        view(R.id.videoBtn).performClick();
        idleFor(300);
        view(R.id.videoBtn).performClick();
        idleUntil(3000, () -> "videoSaveFaild text".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void photoAndVideoTabsSwitchTitleAndButton() {
        screen = openCamera("WF150", 1);
        assertEquals(View.VISIBLE, view(R.id.takePhotoBtn).getVisibility());
        assertEquals(View.GONE, view(R.id.videoBtn).getVisibility());
        view(R.id.button_group_video).performClick();
        assertEquals("videoC text", text(R.id.headerView_title));
        assertEquals(View.GONE, view(R.id.takePhotoBtn).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.videoBtn).getVisibility());
        view(R.id.button_group_photo).performClick();
        assertEquals("photoC text", text(R.id.headerView_title));
        assertEquals(View.VISIBLE, view(R.id.takePhotoBtn).getVisibility());
        assertEquals(View.GONE, view(R.id.videoBtn).getVisibility());
    }

    @Test
    public void mediaTypeTwoStartsInVideoAndAnyOtherInPhoto() {
        screen = openCamera("WF150", 2);
        assertEquals(View.VISIBLE, view(R.id.videoBtn).getVisibility());
        // The selected tab's text is black.
        assertEquals(Color.BLACK, ((TextView) view(R.id.button_group_video)).getCurrentTextColor());
        callFromDart("flutter_native", "pushToWF150", device("WF150", 1));
        screen = launchCameraScreen();
        assertEquals(View.VISIBLE, view(R.id.takePhotoBtn).getVisibility());
        assertEquals(Color.BLACK, ((TextView) view(R.id.button_group_photo)).getCurrentTextColor());
    }

    @Test
    public void mirrorAndRotateChangeTheirIconsAndThePicture() throws Exception {
        screen = openCamera("SA39A", 1);
        waitForFrames();
        view(R.id.mirrorBtn).performClick();
        assertEquals(R.drawable.ic_right, icon(R.id.mirrorBtn));
        view(R.id.takePhotoBtn).performClick();
        Bitmap mirrored = latestPhoto();
        // The camera's frames have a black bar down their left edge.
        assertNotEquals(Color.BLACK, mirrored.getPixel(10, 700));
        // The camera's black bar down the left edge moves to the right in a mirrored photo: the
        // left edge is picture and x = 1270 has almost no red.
        assertEquals(0, Color.red(mirrored.getPixel(1270, 700)), 30);
        view(R.id.mirrorBtn).performClick();
        assertEquals(R.drawable.ic_left, icon(R.id.mirrorBtn));

        view(R.id.rotaBtn).performClick();
        assertEquals(R.drawable.ic_change_active, icon(R.id.rotaBtn));
        waitForFrames();
        // Turned upright, the frame fills the preview to its bottom.
        assertNotEquals(Color.BLACK, ShadowDrawingSurfaceView.screen.getPixel(360, 1275));
        view(R.id.rotaBtn).performClick();
        assertEquals(R.drawable.ic_change, icon(R.id.rotaBtn));
    }

    @Test
    public void lostCameraClosesTheScreenAfterFourMissedPolls() {
        screen = openCamera("WF150", 1);
        NativeLibs.setConnected(false);
        // Four missed polls a second or more apart can take several seconds, hence the 8 s limit.
        idleUntil(8000, screen::isFinishing);
        assertEquals("deviceDisconnect text", ShadowToast.getTextOfLatestToast());
        idleFor(100);
        // The screen tells Dart it closed by replying "close".
        assertEquals(Arrays.asList("close"), replies);
    }

    @Test
    public void aHitBetweenMissesStartsTheCountAgain() throws Exception {
        screen = openCamera("WF150", 1);
        ((java.util.Timer) field(screen, "checkConnectTimer")).cancel();
        // The timer is cancelled and the count reset, so only the hand-run polls below count
        // misses.
        screen.lostCount = 0;
        TimerTask poll = (TimerTask) field(screen, "checkConnectTimerTask");
        for (boolean connected : new boolean[]{false, false, false, true, false, false, false}) {
            NativeLibs.setConnected(connected);
            // Waits until the camera state has changed, so each poll sees the intended value.
            idleUntil(3000, () -> cameraConnected() == connected);
            poll.run();
        }
        // Three misses, a hit, then three misses again: the hit reset the count, so seven polls
        // don't close the screen.
        assertFalse(screen.isFinishing());
        poll.run();
        // The fourth miss in a row closes it.
        assertTrue(screen.isFinishing());
    }

    @Test
    public void aRecordingIsSplitAfterTenMinutes() throws Exception {
        screen = openCamera("SA39A", 2);
        waitForFrames();
        int videos = album(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "Video").size();
        view(R.id.videoBtn).performClick();
        idleFor(1500);
        Field recTime = ImageViewActivity.class.getDeclaredField("recTime");
        recTime.setAccessible(true);
        // 600 seconds is ten minutes, so the next tick ends this piece and starts another.
        recTime.setInt(screen, 600);
        // Between the pieces the buttons come back, then the record time view returns with the
        // next piece.
        idleUntil(3000, () -> view(R.id.bottom_button_group).getVisibility() == View.VISIBLE);
        idleUntil(3000, () -> view(R.id.bottom_record_time_view).getVisibility() == View.VISIBLE);
        assertEquals(R.drawable.record_active, icon(R.id.videoBtn));
        // The first piece reached the album as one more video.
        assertEquals(videos + 1, album(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "Video").size());
        // A screen closed between the two pieces starts no new one.
        recTime.setInt(screen, 600);
        idleUntil(3000, () -> view(R.id.bottom_button_group).getVisibility() == View.VISIBLE);
        closeScreens();
        screens.clear();
        idleFor(1500);
        // After the one-second gap the next piece found the screen destroyed and started no
        // recording.
        assertFalse(((StreamSelf) field(screen, "mStreamSelf")).isVideoRecording());
    }
}
