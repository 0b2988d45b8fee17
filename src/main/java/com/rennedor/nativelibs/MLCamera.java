/*
 * Keeps one shared object whose timer asks the native library for the device version every second
 * and records in isConnect whether the last reply was a real version. Static helpers open the
 * viewer activity after storing the device map in the shared MLUtils instance, create and stop the
 * command socket, and publish captured files to the system media store. Polling begins with the
 * first getInstance call. stopSocket needs a prior initSocket.
 */
package com.rennedor.nativelibs;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;

import com.rennedor.ImageViewActivity;
import com.rennedor.R;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

public class MLCamera {

    private static final String TAG = "MLCamera";

    private static volatile MLCamera mlCamera;

    /**
     * Written by the timer thread every second and read by other threads: true when the last
     * getDeviceVersion call returned anything but -1.
     */
    public boolean isConnect;
    private Timer showTimer;

    public static String defaultIpAddr = "192.168.10.123";

    public static CmdSocket cmdSocket;

    private MLCamera() {}

    public static MLCamera getInstance(){
        if(mlCamera == null){
            synchronized (MLUtils.class){
                // The second check inside the lock stops two first callers from each creating an
                // instance and starting a timer.
                if(mlCamera == null){
                    mlCamera = new MLCamera();
                    mlCamera.isConnect = false;
                    mlCamera.showTimer = new Timer();
                    mlCamera.startShowTimer();
                }
            }
        }
        return mlCamera;
    }


    /**
     * 连接内窥镜
     */
    public static void connectToCamera(Activity context, HashMap deviceInfo){
        // The device map reaches the new activity through the shared MLUtils instance, not through
        // the intent.
        MLUtils.getInstance().deviceInfo = deviceInfo;
        // 启动下视频显示的 activity
        Intent intent = new Intent(context, ImageViewActivity.class);
        context.startActivity(intent);
        // The current activity gets no exit animation (0).
        context.overridePendingTransition(R.anim.activity_open_anim, 0);


    }

    public static void initSocket(Context context){
        cmdSocket = new CmdSocket(context);
        Log.d(TAG, "initSocket: 初始化Socket");
    }

    public static void stopSocket(){
        // cmdSocket is null before initSocket and after this method, so a second call or a call
        // without initSocket throws NullPointerException.
        cmdSocket.stopSocket();
        cmdSocket = null;
    }

    private class ShowTimerTask extends TimerTask {

        @Override
        public void run() {
            int ret = NativeLibs.getDeviceVersion();
            if(ret != -1){
                MLCamera.this.isConnect = true;
            }
            else {
                MLCamera.this.isConnect = false;
            }
            Log.d(TAG, "run: " + ret);
        }
    }

    private ShowTimerTask showTimerTask;
    private void startShowTimer(){
        // Cancelling any earlier task before scheduling keeps only one poll running if this is
        // called again.
        if(showTimer != null){
            if(showTimerTask != null){
                showTimerTask.cancel();
            }
        }
        showTimerTask = new ShowTimerTask();
        // First run with no delay, then every 1000 ms on the timer thread.
        showTimer.schedule(showTimerTask, 0, 1000);
    }

    private static boolean saveVideoToAlbumAfterQ(Context context, String path, String folderName){
        boolean isVideo = true;
        // The match is on "mp4" anywhere in the path, so "/x/mp4dir/a.jpg" is treated as a video.
        if(path.contains("mp4")){
            isVideo = true;
        }
        else {
            isVideo = false;
        }
        try {
            if(isVideo) {
                ContentResolver resolver = context.getContentResolver();
                File videoFile = new File(path);
                ContentValues values = getVideoContentValues(context, videoFile, System.currentTimeMillis(), folderName);
                Uri uri = resolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
                copyFileAfterQ(context, resolver, videoFile, uri);
                // 最后清空一下数据
                values.clear();
                // The update changes only is_pending, because the other values were cleared.
                values.put("is_pending", 0);
                // 更新相册
                context.getContentResolver().update(uri, values, null, null);
                context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,uri));
            }
            else {
                ContentResolver resolver = context.getContentResolver();
                File photoFile = new File(path);
                ContentValues values = new ContentValues();
                // Images get only a relative path, not the name, type and dates that videos get.
                values.put("relative_path", Environment.DIRECTORY_PICTURES + File.separator + folderName);
                Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                copyFileAfterQ(context, resolver, photoFile, uri);
            }
            // Also true when copyFileAfterQ skipped the copy because of the SDK check.
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public static ContentValues getVideoContentValues(Context context, File videoFile, long timeMillis, String folderName) {
        ContentValues values = new ContentValues();
        values.put("relative_path", Environment.DIRECTORY_PICTURES + File.separator + folderName);
        values.put("title", videoFile.getName());
        values.put("_display_name", videoFile.getName());
        values.put("mime_type", "video/mp4");
        values.put("datetaken", timeMillis);
        values.put("date_modified", timeMillis);
        values.put("date_added", timeMillis);
        // The size is read before the copy. File.length gives 0 for a missing file.
        values.put("_size", videoFile.length());
        return values;
    }

    private static void copyFileAfterQ(Context context, ContentResolver resolver, File videoFile, Uri uri) throws IOException {
        // The device and the app's target SDK must both be at least Android 10. Otherwise nothing
        // is copied and the source file stays.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && context.getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.Q) {
            // Try-with-resources closes the stream before the delete. If the copy throws, the
            // delete is skipped.
            try (OutputStream out = resolver.openOutputStream(uri)) {
                Files.copy(videoFile.toPath(), out);
            }
            videoFile.delete();
        }

    }


    /**
     * On Android 12 and later the file is first copied into MediaStore. For example, folderName
     * "Video" gives Pictures/SmartEndoscope/Video. The scan broadcast is sent on every version.
     * Returns false when that copy fails.
     */
    public static boolean scanFile(Context context, String path, String folderName){
        // Stays true below Android 12, where no copy is attempted.
        boolean saved = true;
        // 该视频是通过在安卓 12 系统拍摄的
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
            saved = saveVideoToAlbumAfterQ(context, path, "SmartEndoscope/" + folderName);
        Intent scannerIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        // The broadcast uses the original file path even though, on Android 12 with target SDK 10
        // or higher, the copy has already deleted that file.
        scannerIntent.setData(Uri.fromFile(new File(path)));
        context.sendBroadcast(scannerIntent);
        return saved;
    }


}
