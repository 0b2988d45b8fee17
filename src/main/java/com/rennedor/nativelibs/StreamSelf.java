package com.rennedor.nativelibs;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import com.brilenia.camera.MainActivity;
import com.rennedor.config.PathConfig;
import com.rennedor.images.SurfaceView;

import org.jcodec.api.SequenceEncoder;
import org.jcodec.common.model.ColorSpace;
import org.jcodec.common.model.Picture;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import io.flutter.plugin.common.EventChannel;

/**
 * The camera's picture: a worker takes each frame from the camera and shows it in the
 * SurfaceView, turned 90 degrees while isLandScape. Photos and recordings take the frames as the
 * camera gives them, mirrored while isMirror. The handler gets message 16 when a recording starts
 * and 17 when it stops.
 */
public class StreamSelf {
    private static final String TAG = "StreamSelf";
    // jcodec takes about 0.1 s a frame, so recordings take 5 frames a second.
    private static final int FRAME_RATE = 5;

    public boolean isMirror;
    public boolean isLandScape;

    private final Activity mActivity;
    private final SurfaceView mSurfaceView;
    private final Handler mHandler;
    private final NativeLibs mNativeLibs = new NativeLibs();
    private volatile Thread streamThread;
    private volatile Bitmap currentFrame;
    // The recording in progress, null when none runs; guarded by this.
    private SequenceEncoder encoder;
    private String videoPath;
    private int videoWidth;
    private int videoHeight;
    private long nextFrameTime;

    public StreamSelf(Activity activity, SurfaceView surfaceView, Handler handler) {
        mActivity = activity;
        mSurfaceView = surfaceView;
        mHandler = handler;
        PathConfig.createVideoPath(activity);
    }

    public NativeLibs getmNativeLibs() {
        return mNativeLibs;
    }

    public void startStream() {
        streamThread = new Thread(new Runnable() {
            @Override
            public void run() {
                while (streamThread == Thread.currentThread()) {
                    byte[] jpeg = mNativeLibs.getFrame();
                    if (jpeg == null) {
                        continue;
                    }
                    Bitmap frame = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
                    currentFrame = frame;
                    recordFrame(frame);
                    if (isLandScape) {
                        frame = transform(frame, false, 90);
                    }
                    mSurfaceView.drawFrame(frame);
                }
            }
        });
        streamThread.start();
    }

    public void stopStream() {
        streamThread = null;
    }

    public void destroy() {
        stopStream();
        if (isVideoRecording()) {
            stopRecordVideo();
        }
    }

    public void takePhoto() {
        Bitmap frame = currentFrame;
        String path = PathConfig.getPhotoPath();
        boolean saved = false;
        if (frame != null) {
            try (FileOutputStream out = new FileOutputStream(path)) {
                saved = transform(frame, isMirror, 0).compress(Bitmap.CompressFormat.JPEG, 95, out);
            } catch (IOException e) {
                Log.e(TAG, "takePhoto: " + path, e);
            }
        }
        if (saved) {
            saved = MLCamera.scanFile(mActivity, path, "Photo");
        }
        toast(saved ? "photoSaveSuccess" : "photoSaveFaild");
    }

    public synchronized boolean isVideoRecording() {
        return encoder != null;
    }

    /**
     * Records the frames that follow into an MP4 at path. The file is written at
     * PathConfig.getAVIPath() until the recording stops. A screen that is gone, as when it closes
     * during the second between two pieces of a split, starts none.
     */
    public void startRecordVideo(String path) {
        if (mActivity.isDestroyed()) {
            return;
        }
        synchronized (this) {
            try {
                encoder = SequenceEncoder.createSequenceEncoder(new File(PathConfig.getAVIPath()), FRAME_RATE);
            } catch (IOException e) {
                Log.e(TAG, "startRecordVideo: " + path, e);
                return;
            }
            videoPath = path;
            videoWidth = 0;
        }
        mHandler.sendEmptyMessage(16);
    }

    /**
     * Moves the recording to its path at once, so that the next one can start, and finishes the
     * file on a worker once the handler has taken message 17.
     */
    public void stopRecordVideo() {
        final SequenceEncoder finished;
        final String path;
        final boolean recorded;
        synchronized (this) {
            finished = encoder;
            path = videoPath;
            recorded = videoWidth != 0;
            encoder = null;
        }
        if (finished == null) {
            return;
        }
        // A recording that got no frame is no video: its file goes.
        File recording = new File(PathConfig.getAVIPath());
        final boolean moved = recorded && recording.renameTo(new File(path));
        if (!recorded) {
            recording.delete();
        }
        mHandler.sendEmptyMessage(17);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        saveVideo(finished, moved, path);
                    }
                }).start();
            }
        });
    }

    private void saveVideo(SequenceEncoder finished, boolean moved, final String path) {
        boolean saved = moved;
        try {
            finished.finish();
        } catch (IOException e) {
            Log.e(TAG, "stopRecordVideo: " + path, e);
            saved = false;
        }
        if (saved) {
            saved = MLCamera.scanFile(mActivity, path, "Video");
        }
        MLUtils.getInstance().isSavingVideo = false;
        toast(saved ? "videoSaveSuccess" : "videoSaveFaild");
        final EventChannel.EventSink sink = MainActivity.Companion.getVideoEventSink();
        if (saved && sink != null) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    sink.success(path);
                }
            });
        }
    }

    private synchronized void recordFrame(Bitmap frame) {
        long now = System.nanoTime() / 1000000;
        if (encoder == null || now < nextFrameTime) {
            return;
        }
        nextFrameTime = Math.max(nextFrameTime + 1000 / FRAME_RATE, now);
        if (videoWidth == 0) {
            videoWidth = frame.getWidth() & ~1;
            videoHeight = frame.getHeight() & ~1;
        }
        Bitmap scaled = transform(Bitmap.createScaledBitmap(frame, videoWidth, videoHeight, true), isMirror, 0);
        int[] pixels = new int[videoWidth * videoHeight];
        scaled.getPixels(pixels, 0, videoWidth, 0, 0, videoWidth, videoHeight);
        Picture picture = Picture.create(videoWidth, videoHeight, ColorSpace.RGB);
        byte[] rgb = picture.getPlaneData(0);
        for (int i = 0; i < pixels.length; i++) {
            // jcodec keeps each colour value as a signed byte: value - 128.
            rgb[3 * i] = (byte) (((pixels[i] >> 16) & 0xFF) - 128);
            rgb[3 * i + 1] = (byte) (((pixels[i] >> 8) & 0xFF) - 128);
            rgb[3 * i + 2] = (byte) ((pixels[i] & 0xFF) - 128);
        }
        try {
            encoder.encodeNativeFrame(picture);
        } catch (IOException e) {
            Log.e(TAG, "recordFrame", e);
        }
    }

    private static Bitmap transform(Bitmap frame, boolean mirror, int degrees) {
        if (!mirror && degrees == 0) {
            return frame;
        }
        Matrix matrix = new Matrix();
        matrix.postScale(mirror ? -1 : 1, 1);
        matrix.postRotate(degrees);
        return Bitmap.createBitmap(frame, 0, 0, frame.getWidth(), frame.getHeight(), matrix, true);
    }

    private void toast(final String key) {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(mActivity, MLUtils.getInstance().multiTextMap.get(key).toString(), Toast.LENGTH_SHORT).show();
            }
        });
    }
}
