/*
 * Main screen that starts the camera socket layer and shows whether it is connected. onCreate
 * calls MLCamera.initSocket and starts a timer whose ShowTimerTask reads MLCamera's isConnect flag
 * on the timer thread and posts the label text to the UI thread. onDestroy calls
 * MLCamera.stopSocket and cancels that timer. connectToCamera, used as a click handler, builds a
 * device description map and a label map, publishes the labels on the shared MLUtils instance,
 * then asks MLCamera to connect.
 */
package com.rennedor;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.rennedor.nativelibs.MLCamera;
import com.rennedor.nativelibs.MLUtils;
import com.rennedor.nativelibs.NativeLibs;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

public class MainActivity extends AppCompatActivity {
    private static final String TAG = "MainActivity";

    private NativeLibs nativeLibs;
    private TextView connectInfoTextV;
    private Timer showTimer;
    private ShowTimerTask showTimerTask;
    private TextView popBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);

        connectInfoTextV = findViewById(R.id.connect_info_text_view);
        popBtn = findViewById(R.id.popMenu);
        MLCamera.initSocket(getApplicationContext());

        showTimer = new Timer();
        startShowTimer();

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        MLCamera.stopSocket();
        showTimer.cancel();
    }

    public void connectToCamera(View view) {
        HashMap dict = new HashMap();
        dict.put("connected", "1");
        dict.put("deviceDes", "Model: WF150");
        dict.put("deviceIP", "192.168.1.1");
        dict.put("deviceName", "Sample Wifi device");
        dict.put("devicePath", "Sample Wifi device_2020-10-12 16:25:48");
        dict.put("devicePort", "8000");
        dict.put("deviceType", "3");
        dict.put("deviceUrl", "http://192.168.1.1:8080/?action=stream");
        dict.put("imagePath", "");
        dict.put("selected", "1");
        dict.put("wifiName", "WiFi20000000000");
        dict.put("wifiSignal", "strong");
        // Stored as the Integer 1, not a string; a value compared with equals(1), as ButtonGroup
        // does for mediaType, matches only an Integer.
        dict.put("mediaType", 1);

        HashMap dict1 = new HashMap();
        dict1.put("photo", "拍照");
        dict1.put("video", "录像");
        dict1.put("gallery", "相册");
        dict1.put("videoSaveSuccess", "视频保存成功");
        dict1.put("videoSaveFaild", "视频保存失败");
        dict1.put("photoSaveSuccess", "图片保存成功");
        dict1.put("photoSaveFaild", "图片保存失败");
        dict1.put("deviceDisconnect", "您的设备已断开连接");
        dict1.put("deviceLowPowerTips", "您的设备电量低，请及时充电");
        dict1.put("zoomMax", "已放大到最大");
        dict1.put("zoomMin", "已缩小到最小");
        dict1.put("resolutionSetSuccess", "分辨率设置成功");
        dict1.put("resolutionSetFaild", "分辨设置失败");
        dict1.put("openAlbumPermissionTips", "请在系统设置中打开相册访问权限");
        dict1.put("goToSet", "去设置");
        dict1.put("photoC", "拍照");
        dict1.put("videoC", "录像");
        dict1.put("galleryC", "相册");
        dict1.put("soundSwitch", false);
        // ButtonGroup and HeaderView read gallery, photo and video from this shared map in their
        // constructors and call toString on each value, so those keys must stay present and
        // non-null.
        MLUtils.getInstance().multiTextMap = dict1;

        MLCamera.connectToCamera(this, dict);
    }


    private class ShowTimerTask extends TimerTask {


        @Override
        public void run() {
            // Copied into a final local so the posted lambda shows the value read at this tick.
            final boolean state = MLCamera.getInstance().isConnect;
            Log.d(TAG, "run: " + state);
            // Views may only be touched on the UI thread
            runOnUiThread(() -> {
                if (state == true) {
                    connectInfoTextV.setText("已连接");
                } else {
                    connectInfoTextV.setText("已断开");
                }
            });
        }
    }


    private void startShowTimer() {
        // Cancels an earlier task so repeated calls leave only one poll running; a fresh task is
        // built below because a TimerTask cannot be scheduled twice.
        if (showTimer != null && showTimerTask != null) {
            showTimerTask.cancel();
        }

        showTimerTask = new ShowTimerTask();
        // Delay 0 and period 500 ms: the first poll runs at once, then two per second.
        showTimer.schedule(showTimerTask, 0, 500);
    }


}
