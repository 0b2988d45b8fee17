package com.rennedor.config;

import android.content.Context;
import android.os.Build;
import android.os.Environment;

import java.io.File;

/**
 * The folder where photos and the recording in progress are written before they go to the album.
 * Like the videos of ImageViewActivity.takeVideo, it lies in app-specific storage from Android 12
 * on, in the public Pictures folder before that.
 */
public class PathConfig {

    private static File folder;

    public static void createVideoPath(Context context) {
        File base;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            base = context.getExternalFilesDir(null);
        } else {
            base = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        }
        folder = new File(base, "SmartEndoscope");
        folder.mkdirs();
    }

    /**
     * A new time-stamped file, so that photos don't overwrite each other.
     */
    public static String getPhotoPath() {
        return new File(folder, "IMG_" + System.currentTimeMillis() + ".jpg").getAbsolutePath();
    }

    /**
     * The recording being written. StreamSelf moves it to its MP4 path when the recording stops.
     */
    public static String getAVIPath() {
        return new File(folder, "recording.part").getAbsolutePath();
    }
}
