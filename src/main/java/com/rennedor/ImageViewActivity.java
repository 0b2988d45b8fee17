/*
 * Shows the live camera stream in a SurfaceView and lets the user take photos, record videos,
 * zoom, mirror, rotate and, on one model, choose a camera view by resolution. onCreate wires the
 * views, builds a StreamSelf around the surface and the handler, and starts background checks for
 * battery level and connection loss; onResume and onStop start and stop the stream and key thread.
 * Recording state comes back as handler messages: 16 and 17 switch the UI between recording and
 * idle, and 19, posted by ShowTimerTask every 500 ms, advances the on-screen counter through
 * setTime. Remote key messages 21 to 24 reuse the same photo, record and zoom paths as the
 * buttons. On releases up to S_V2, capture first needs the storage permission, tracked in
 * canSaveFile and updated by the permission callbacks.
 */
package com.rennedor;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.format.Time;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.PopupMenu;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.rennedor.Views.ButtonGroup;
import com.rennedor.Views.HeaderView;
import com.rennedor.Views.RecordTimeView;
import com.rennedor.config.Media;
import com.rennedor.config.PathConfig;
import com.rennedor.images.SurfaceView;
import com.rennedor.nativelibs.MLCamera;
import com.rennedor.nativelibs.MLUtils;
import com.rennedor.nativelibs.StreamSelf;
import com.rennedor.utils.CommonUtil;
import com.rennedor.utils.UtilTools;

import io.github.rupinderjeet.kprogresshud.KProgressHUD;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

public class ImageViewActivity extends CheckPermissonActivity implements View.OnClickListener {
    private static final String TAG = "ImageViewActivity";
    private Context mContext;
    private SurfaceView mSurfaceView;
    private HeaderView mHeaderView;
    private RecordTimeView mRecordTimeView;
    private ImageView takePhotoBtn;
    private ImageView recordVideoBtn;
    private Media media;
    private ButtonGroup bottomBtnGroup;
    /**
     * Text lookups by key, such as zoomMax and deviceDisconnect; each use calls toString on the
     * result, so a missing key throws NullPointerException at that point.
     */
    private HashMap multiTextMap = MLUtils.getInstance().multiTextMap;
    private KProgressHUD mHUD;
    private KProgressHUD initHUD;
    private android.app.AlertDialog mDialog;
    private AlertDialog alertDialog;
    private Boolean showSetting = false;
    /**
     * Seconds recorded so far, counted up by setTime and reset to zero by initTime.
     */
    private int recTime;
    private boolean isActive;
    private Timer showTimer;
    private ShowTimerTask showTimerTask;
    /**
     * Wall-clock second last seen by setTime, used so each second is counted once although ticks
     * arrive every 500 ms.
     */
    private int second;
    private ImageView mBatteryView;
    private ImageView mRotaBtn;
    /**
     * Read while the activity object is built, so deviceInfo must already hold deviceDes; the
     * model checks below compare against full literals including the Model: prefix.
     */
    String deviceDes = MLUtils.getInstance().deviceInfo.get("deviceDes").toString();
    private boolean isCharging;
    /**
     * Starts above every threshold in getBatteryDrawable, so the low-power toast stays quiet until
     * updateBatteryVol stores a non-charging reading.
     */
    private int batteryVol = 10000;


    /**
     * Built during field initialization on the main thread, so its messages run on the UI thread;
     * StreamSelf and the command socket are given this handler, and the codes they post are
     * handled in the switch below.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(@NonNull Message msg) {
            switch (msg.what) {
                case 16: // recording started
                    media.playVideoStart();
                    initTime();
                    recordVideoBtn.setImageDrawable(getDrawable(R.drawable.record_active));
                    bottomBtnGroup.setVisibility(View.GONE);
                    mRecordTimeView.setVisibility(View.VISIBLE);
                    MLUtils.getInstance().videoPath = PathConfig.getAVIPath();
                    // Runs after initTime so the first tick compares against the second seeded
                    // there.
                    startShowTimer();
                    break;
                case 17: // recording stopped
                    media.playVideoStop();
                    MLUtils.getInstance().isSavingVideo = true;
                    // clearTime cancels the tick task that startShowTimer created when message 16
                    // arrived.
                    clearTime();
                    recordVideoBtn.setImageDrawable(getDrawable(R.drawable.record_default));
                    bottomBtnGroup.setVisibility(View.VISIBLE);
                    mRecordTimeView.setTimeViewText("00:00");
                    mRecordTimeView.setVisibility(View.GONE);
                    break;
                case 19: // refresh recording time
                    setTime();
                    mRecordTimeView.setDotViewVisibility();
                    break;
                case 21: // remote key: photo, or stop a running recording
                    // While recording, the photo key ends the recording instead of taking a photo.
                    if (mStreamSelf.isVideoRecording()) {
                        recordVideo();
                    } else {
                        mStreamSelf.takePhoto();
                    }
                    break;
                case 22: // remote key: start recording
                    // Ignored while recording, so a repeated press cannot toggle the recording
                    // off.
                    if (!mStreamSelf.isVideoRecording()) {
                        remoteKeyTakeVideo();
                    }
                    break;
                case 23: // remote key: zoom in
                    videoZoomIn();
                    break;
                case 24: // remote key: zoom out
                    videoZoomOut();
                    break;
            }
            return true;
        }
    });
    /**
     * Kept in step with mStreamSelf.isLandScape by onClick; here it only chooses the rotate icon.
     */
    private boolean isLandScape;
    private int mScreenWidth;
    private int mScreenHeight;
    private TextView popMenuBtn;
    private PopupMenu popupMenu;
    private StreamSelf mStreamSelf;
    private ImageView mMirrorBtn;
    private Timer batteryTimer;
    private TimerTask batteryTimerTask;
    private Timer checkConnectTimer;
    private TimerTask checkConnectTimerTask;
    /**
     * Consecutive one-second checks in which MLCamera reported no connection; any connected check
     * resets it to zero.
     */
    public int lostCount = 0;
    /**
     * Zoom factor applied to the surface, kept between 1 and 3 by the zoom methods.
     */
    private float currentScale = 1;

    /**
     * Menu titles for popMenu, filled by getResolutions from the sizes the camera reports.
     */
    private ArrayList<String> mResolutions = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Matches the 1280X720 size that getResolutions selects, so popMenu treats Front Camera as
        // already chosen.
        CommonUtil.getInstance().resolutionStr = "Front Camera";
        // Shown by popMenu while a resolution change runs and dismissed by setResolutions.
        mHUD = KProgressHUD.create(this)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setLabel("Camera changing . . .");
        if (deviceDes.equals("Model: WF150")) {
            // Only this model gets the init HUD; getResolutions, scheduled for the same model at
            // the end of onCreate, dismisses it on each of its paths.
            initHUD = KProgressHUD.create(this)
                    .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                    .setLabel("Camera is initializing . . .");
            initHUD.show();
        }
        // isActive lets the connection watchdog close the screen only once; finish sets it false.
        isActive = true;
        isLandScape = false;
        lostCount = 0;
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_image_view);
        mContext = this;
        media = new Media(this);
        getScreenSize();
        //调节SurfaceView的宽和高
        mSurfaceView = findViewById(R.id.yc_SurfaceView);
        // On this model the surface stays hidden until getResolutions has chosen a size.
        if (deviceDes.equals("Model: WF150")) {
            mSurfaceView.setVisibility(View.INVISIBLE);
        }

        // The surface is sized before StreamSelf is built around it.
        setSurfaceViewSize();
        mStreamSelf = new StreamSelf(this, mSurfaceView ,handler);

        takePhotoBtn = findViewById(R.id.takePhotoBtn);
        recordVideoBtn = findViewById(R.id.videoBtn);
        bottomBtnGroup = findViewById(R.id.bottom_button_group);
        mHeaderView = findViewById(R.id.top_header_view);
        mRecordTimeView = findViewById(R.id.bottom_record_time_view);
        mBatteryView = findViewById(R.id.battery_view);
        mRotaBtn = findViewById(R.id.rotaBtn);
        popMenuBtn = findViewById(R.id.popMenu);
        if (deviceDes.equals("Model: SA39A")) {
            mBatteryView.setVisibility(View.VISIBLE);
        }
        mMirrorBtn = findViewById(R.id.mirrorBtn);
        if (deviceDes.equals("Model: WF150")) {
            mMirrorBtn.setImageDrawable(getDrawable(R.drawable.ic_symmetry));
        }
        mMirrorBtn.setOnClickListener(this);

        takePhotoBtn.setOnClickListener(this);
        recordVideoBtn.setOnClickListener(this);
        mHeaderView.setBackBtnClickListener(this);
        mHeaderView.setRotaButtonClickListener(this);
        initButtonGroupClickCallBack();
        // Three timers, all cancelled in onDestroy; showTimer receives a new task for each
        // recording.
        showTimer = new Timer();
        batteryTimer = new Timer();
        checkConnectTimer = new Timer();
        batteryTimerTask = new TimerTask() {
            @Override
            public void run() {
                // batteryVol is only updated by non-charging readings, so while charging the last
                // non-charging value is what gets checked.
                if (batteryVol < 3500){
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(mContext,multiTextMap.get("deviceLowPowerTips").toString(), Toast.LENGTH_LONG).show();
                        }
                    });
                }
            }
        };
        checkConnectTimerTask = new TimerTask() {
            @Override
            public void run() {
               // Runs once a second; a lost connection must outlast three checks, so the fourth
               // failed check in a row triggers the exit.
               if(MLCamera.getInstance().isConnect) {
                   lostCount = 0;
               } else {
                   lostCount++;
               }

               // After finish clears isActive, later ticks before onDestroy skip the toast,
               // broadcast and finish.
               if(lostCount > 3 && isActive){
                   runOnUiThread(new Runnable() {
                       @Override
                       public void run() {
                           Toast.makeText(mContext,multiTextMap.get("deviceDisconnect").toString(), Toast.LENGTH_LONG).show();
                       }
                   });
                   // Same broadcast-then-finish as the back key and header back button, so
                   // listeners learn the screen closed.
                   sendBroadcastWithName("com.smartCamera.click.back");
                   finish();
               }
            }
        };

        // mediaType 2 shows only the record button; any other value shows only the photo button.
        if (MLUtils.getInstance().deviceInfo.get("mediaType").equals(2)) {
            takePhotoBtn.setVisibility(View.GONE);
            recordVideoBtn.setVisibility(View.VISIBLE);
        } else {
            takePhotoBtn.setVisibility(View.VISIBLE);
            recordVideoBtn.setVisibility(View.GONE);
        }
        // The command socket gets this handler, so the key messages it posts reach the switch
        // above.
        MLCamera.cmdSocket.setHandler(handler);

        // SA39A is the only model with a battery icon. Its level is polled once per second on a
        // background thread until the screen is destroyed.
        if (deviceDes.equals("Model: SA39A")) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    while (!isDestroyed()) {
                        updateBatteryVol();
                        try {
                            Thread.sleep(1000);
                        } catch (Exception e) {

                        }
                    }
                }
            }).start();
        }
        // The battery check runs at once and then every 60 seconds, the connection check every
        // second; both run on timer threads, hence runOnUiThread for their toasts.
        batteryTimer.schedule(batteryTimerTask,0,60000);
        checkConnectTimer.schedule(checkConnectTimerTask,0,1000);
        if (deviceDes.equals("Model: WF150")) {
            // Created on the main thread, so getResolutions runs on the UI thread one second after
            // onCreate.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    getResolutions();
                }
            }, 1000);

        }

    }

    private void getResolutions() {
        ArrayList<String> supportedResolutions = new ArrayList<>();
        // The reply is a count byte followed by five bytes per entry: width low, width high,
        // height low, height high, frame rate.
        byte[] resolutions = mStreamSelf.getmNativeLibs().getResolutions(MLCamera.defaultIpAddr);
        if (resolutions != null && resolutions.length > 0) {
            // 处理支持的分辨率
            // 读取分辨率个数
            byte resolutionCount = resolutions[0];
            int width;
            int height;

            for (int i = 0; i < resolutionCount; i++) {
                int offset = i * 5; // 每组分辨率占5个字节

                // 读取分辨率信息
                width = (byteToInt(resolutions[1 + offset]) + (resolutions[2 + offset] << 8));
                height = (byteToInt(resolutions[3 + offset]) + (resolutions[4 + offset] << 8));
                byte fps = resolutions[5 + offset];
                // Stored as strings like 1280X720, the same form checked below and used in
                // setResolutions.
                supportedResolutions.add(width + "X" + height);
            }
            // result stays 0 when 1280X720 is not offered, which takes the immediate-reveal
            // branch.
            int result = 0;
            if (supportedResolutions.contains("1280X720")) {
                result = mStreamSelf.getmNativeLibs().setResolution(1280, 720, MLCamera.defaultIpAddr);
            }
            // After a successful switch the surface is revealed 1.5 seconds later; otherwise at
            // once.
            if (result == 1) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mSurfaceView.setVisibility(View.VISIBLE);
                        initHUD.dismiss();
                    }
                }, 1500);
            } else {
                mSurfaceView.setVisibility(View.VISIBLE);
                initHUD.dismiss();
            }

            // The menu button appears when either 1280X712 or 1280X480 is reported.
            if (supportedResolutions.contains("1280X712") || supportedResolutions.contains("1280X480")) {
                popMenuBtn.setVisibility(View.VISIBLE);
            }
            // Titles map to sizes in setResolutions: Front Camera 1280X720, Side Camera 1280X712,
            // Dual View 1280X480.
            if(supportedResolutions.contains("1280X712")&& !supportedResolutions.contains("1280X480")){
                mResolutions.add("Front Camera");
                mResolutions.add("Side Camera");
            } else if (supportedResolutions.contains("1280X712")&&supportedResolutions.contains("1280X480")){
                mResolutions.add("Front Camera");
                mResolutions.add("Side Camera");
                mResolutions.add("Dual View");
            }
        } else {
            // A null or empty reply shows the stream without changing the resolution.
            mSurfaceView.setVisibility(View.VISIBLE);
            initHUD.dismiss();
        }
    }

    /**
     * Turns a menu title into a size and sends it to the camera; runs on the worker thread started
     * by popMenu. Unknown titles fall back to 1280X720. Example: Side Camera gives 1280X712, split
     * into 1280 and 712.
     */
    private void setResolutions(String title) {
        String option = "1280X720";
        if (title.equals("Front Camera")) {
            option = "1280X720";
        } else if (title.equals("Side Camera")) {
            option = "1280X712";
        } else if (title.equals("Dual View")) {
            option = "1280X480";
        }

        String width = option.split("X")[0];
        String height = option.split("X")[1];
        int widthValue = Integer.valueOf(width);
        int heightValue = Integer.valueOf(height);

        // 调用setResolution函数
        int success = mStreamSelf.getmNativeLibs().setResolution(widthValue, heightValue, MLCamera.defaultIpAddr);
        // Dismissed whether or not the call succeeded.
        mHUD.dismiss();
        if (success == 1) {
            // Stored only on success, so popMenu skips reselecting this title while a failed title
            // can be tried again.
            CommonUtil.getInstance().resolutionStr = title;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    popMenuBtn.setText(title);
                    Toast.makeText(mContext, multiTextMap.get("resolutionSetSuccess").toString(), Toast.LENGTH_SHORT).show();
                }
            });

        } else {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(mContext, multiTextMap.get("resolutionSetFaild").toString(), Toast.LENGTH_SHORT).show();
                }
            });

        }
    }

    /**
     * Reads a signed byte as 0 to 255: -48 becomes 208, while 0 to 127 pass through unchanged.
     */
    private static int byteToInt(byte b) {
        return (b < 0) ? (b + 256) : b;
    }


    /**
     * Builds a fresh popup from mResolutions, anchored at the given view. Picking the title
     * already in resolutionStr does nothing; any other title shows the HUD and runs setResolutions
     * on a new thread, which posts its view changes back through runOnUiThread.
     */
    public void popMenu(View view) {
        popupMenu = new PopupMenu(this, view, Gravity.START, 0, R.style.AppTheme);
        for (int i = 0; i < mResolutions.size(); i++) {
            popupMenu.getMenu().add(mResolutions.get(i));
        }
        popupMenu.setGravity(Gravity.CENTER);
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if (!CommonUtil.getInstance().resolutionStr.equals(item.getTitle().toString())) {
                    mHUD.show();
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            setResolutions(item.getTitle().toString());
                        }
                    }).start();

                }

                // Returning false reports the click as not consumed.
                return false;
            }
        });
        popupMenu.show();
    }

    /**
     * Splits the native reading: the low 16 bits are the level and bit 16 is the charging flag; -1
     * means no reading and leaves icon and batteryVol unchanged. Example: 0x00000F00 gives level
     * 3840, not charging, so batteryVol becomes 3840 and the icon is ic_battery_3; 0x00010F00
     * shows the charging icon and keeps the old batteryVol.
     */
    private void updateBatteryVol() {
        int batteryVolInt = mStreamSelf.getmNativeLibs().getBatteryVol();
        if (batteryVolInt == -1) {
            return;
        }
        int batteryVolBit = 0xFFFF & batteryVolInt;
        int chargingBit = (batteryVolInt >> 16) & 0x01;
        final Drawable drawable;
        if (chargingBit == 1) {
            isCharging = true;
            drawable = getBatteryDrawable(true, batteryVolBit);
        } else {
            isCharging = false;
            Log.d(TAG, "updateBatteryVol: " + batteryVolBit);
            this.batteryVol = batteryVolBit;
            drawable = getBatteryDrawable(isCharging, batteryVolBit);
        }
        // Called from the polling thread, and views may only be touched on the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mBatteryView.setImageDrawable(drawable);
            }
        });
    }

    /**
     * Charging takes priority over level; otherwise level bands pick the icon: 4025 and up four
     * bars, 3817 to 4024 three, 3609 to 3816 two, 3500 to 3608 one, below 3500 the warning icon,
     * the same 3500 line the low-power toast uses.
     */
    private Drawable getBatteryDrawable(boolean isCharging, int batteryVol) {
        if (isCharging) {
            return this.getDrawable(R.drawable.ic_charging);
        } else if (batteryVol >= 4025) {
            return this.getDrawable(R.drawable.ic_battery_4);
        } else if (batteryVol < 4025 && batteryVol >= 3817) {
            return this.getDrawable(R.drawable.ic_battery_3);
        } else if (batteryVol < 3817 && batteryVol >= 3609) {
            return this.getDrawable(R.drawable.ic_battery_2);
        } else if (batteryVol < 3609 && batteryVol >= 3500) {
            return this.getDrawable(R.drawable.ic_battery_1);
        } else {
            return this.getDrawable(R.drawable.ic_battery_warming);
        }
    }

    /**
     * Read once in onCreate; setSurfaceViewSize uses only the width.
     */
    private void getScreenSize() {
        // 获取屏幕相关信息
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        mScreenWidth = displayMetrics.widthPixels;
        mScreenHeight = displayMetrics.heightPixels;
    }

    /**
     * Except on the one model checked, the surface becomes a centered square whose side is the
     * screen width minus 20 pixels, so a 1080-pixel-wide screen gives 1060 by 1060. That model
     * keeps its layout size.
     */
    private void setSurfaceViewSize() {
        String deviceDesc = MLUtils.getInstance().deviceInfo.get("deviceDes").toString();
        Log.d(TAG, "deviceDes: " + deviceDesc);
        if (!deviceDesc.equals("Model: WF150")) {
            int newSideLength = mScreenWidth - 20;
            // 创建 LayoutParams 对象并设置宽高
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                    newSideLength,
                    newSideLength
            );
            layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            // 将新的 LayoutParams 设置给 SurfaceView
            mSurfaceView.setLayoutParams(layoutParams);
        }
    }

    /**
     * Stream and key thread follow visibility: started here and stopped in onStop, so coming back
     * to this screen restarts both.
     */
    @Override
    protected void onResume() {
        super.onResume();
        mStreamSelf.startStream();
        if (MLCamera.cmdSocket != null) {
            MLCamera.cmdSocket.startRunKeyThread();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        mStreamSelf.stopStream();
        if (MLCamera.cmdSocket != null) {
            MLCamera.cmdSocket.stopRunKeyThread();
        }
    }

    /**
     * Cancelling the three timers stops further ticks; the battery polling thread ends on its own
     * once isDestroyed returns true.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        mStreamSelf.destroy();
        checkConnectTimer.cancel();
        checkConnectTimerTask = null;
        batteryTimer.cancel();
        batteryTimer = null;
        showTimer.cancel();
    }

    /**
     * Back key, header back, the gallery button and connection loss all close through here, so
     * isActive is cleared for the watchdog on each of those paths.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.activity_open_anim, 0);
        isActive = false;
    }

    /**
     * Back is handled on key up with the same broadcast and finish as the header back button;
     * other keys get the default handling.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
            sendBroadcastWithName("com.smartCamera.click.back");
            finish();
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    private void videoZoomIn() {
        // Zoom moves in 0.5 steps, from 1.0 up to 3.0, giving 1, 1.5, 2, 2.5, 3.
        if (currentScale < 3) {
            currentScale = currentScale + 0.5f;
            mSurfaceView.setScaleX(currentScale);
            mSurfaceView.setScaleY(currentScale);
            Log.d(TAG, "videoZoomIn: "+currentScale);
        } else {
            // At 3.0 the zoomMax text is shown instead of zooming.
            Toast.makeText(mContext, multiTextMap.get("zoomMax").toString(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Reverse of videoZoomIn: 3.0 steps down by 0.5 to 1.0, and at 1.0 the zoomMin text appears.
     * Only the SurfaceView scale changes here.
     */
    private void videoZoomOut() {
        if (currentScale > 1) {
            currentScale = currentScale - 0.5f;
            mSurfaceView.setScaleX(currentScale);
            mSurfaceView.setScaleY(currentScale);
            Log.d(TAG, "videoZoomOut: "+currentScale);
        } else {
            Toast.makeText(mContext, multiTextMap.get("zoomMin").toString(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Dispatches clicks from the header back button, the capture buttons and the mirror and rotate
     * buttons by view id.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.headerView_back) {
            sendBroadcastWithName("com.smartCamera.click.back");
            finish();
        } else if (id == R.id.takePhotoBtn) { //拍照
            try {
                takePhoto();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        } else if (id == R.id.videoBtn) { //录像
            recordVideo();
        } else if (id == R.id.mirrorBtn) { //镜像
            // The surface and stream flags are flipped together so they stay equal; the icon then
            // follows the stream flag and the model.
            mSurfaceView.isMirror = !mSurfaceView.isMirror;
            mStreamSelf.isMirror = !mStreamSelf.isMirror;
            if (!mStreamSelf.isMirror) {
                if (deviceDes.equals("Model: WF150")) {
                    mMirrorBtn.setImageDrawable(getDrawable(R.drawable.ic_symmetry));
                } else {
                    mMirrorBtn.setImageDrawable(getDrawable(R.drawable.ic_left));
                }
            } else {
                if (deviceDes.equals("Model: WF150")) {
                    mMirrorBtn.setImageDrawable(getDrawable(R.drawable.ic_symmetry_mirror));
                } else {
                    mMirrorBtn.setImageDrawable(getDrawable(R.drawable.ic_right));
                }
            }
        } else if (id == R.id.rotaBtn) { //旋转
            // Flipped together with the local flag so both agree; the icon shows the new state.
            mStreamSelf.isLandScape = !mStreamSelf.isLandScape;
            isLandScape = !isLandScape;
            if (isLandScape) {
                mRotaBtn.setImageDrawable(getDrawable(R.drawable.ic_change_active));
            } else {
                mRotaBtn.setImageDrawable(getDrawable(R.drawable.ic_change));
            }
        }
    }

    /**
     * Starts a recording for the remote key and switches the screen to video mode, the same UI
     * state as button index 2 of the bottom group.
     */
    private void remoteKeyTakeVideo() {
        recordVideo();
        bottomBtnGroup.videoClick();
        mHeaderView.setHeaderTitle(multiTextMap.get("videoC").toString());
        takePhotoBtn.setVisibility(View.GONE);
        recordVideoBtn.setVisibility(View.VISIBLE);
    }

    /**
     * Bottom group indexes: 0 leaves for the gallery by broadcast and finish, 1 shows the photo
     * button, 2 the record button; the header title follows each.
     */
    private void initButtonGroupClickCallBack() {
        bottomBtnGroup.setButtonGroupClickCallBack(new ButtonGroup.ButtonClickCallBack() {
            @Override
            public void clickButtonWithIndex(int index) {
                switch (index) {
                    case 0:
                        mHeaderView.setHeaderTitle(multiTextMap.get("galleryC").toString());
                        sendBroadcastWithName("com.smartCamera.click.gallery");
                        finish();
                        break;
                    case 1:
                        mHeaderView.setHeaderTitle(multiTextMap.get("photoC").toString());
                        takePhotoBtn.setVisibility(View.VISIBLE);
                        recordVideoBtn.setVisibility(View.GONE);
                        break;
                    case 2:
                        mHeaderView.setHeaderTitle(multiTextMap.get("videoC").toString());
                        takePhotoBtn.setVisibility(View.GONE);
                        recordVideoBtn.setVisibility(View.VISIBLE);
                        break;
                }
            }
        });
    }


    /**
     * After S_V2 the photo is taken with no storage permission check. On older releases
     * checkPermission sets canSaveFile only when permission is already granted; otherwise it
     * starts an asynchronous request and no photo is taken, so the user taps again after granting.
     */
    private void takePhoto() throws FileNotFoundException {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.S_V2) {
            mStreamSelf.takePhoto();
            //向下兼容
        } else {
            checkPermission();
            if (canSaveFile) {
                mStreamSelf.takePhoto();
            } else {
                checkPermission();
            }
        }
    }

    /**
     * Works as a toggle: a running recording is stopped with no permission check, otherwise a new
     * one starts under the same permission rule as takePhoto. The UI switch arrives later as
     * handler messages 16 and 17.
     */
    private void recordVideo() {
        if (mStreamSelf.isVideoRecording()) {
            mStreamSelf.stopRecordVideo();
        } else {
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.S_V2) {
                takeVideo();
                //向下兼容
            } else {
                checkPermission();
                if (canSaveFile) {
                    takeVideo();
                } else {
                    checkPermission();
                }
            }
        }
    }

    /**
     * Builds the output path and starts recording. From Android S the folder is under the app's
     * own external files directory, before that under the public Pictures directory; both end in
     * SmartEndoscope/ plus the device path with spaces removed. The file name is the current time
     * with colons replaced by underscores, plus .mp4.
     */
    private void takeVideo() {
        PathConfig.createVideoPath(this);

        String devicePath = MLUtils.getInstance().deviceInfo.get("devicePath").toString().replaceAll(" ", "");
        String videoPathName;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            videoPathName =
                    getExternalFilesDir(null).getAbsolutePath() + File.separator + "SmartEndoscope/" + devicePath;
        } else {
            videoPathName =
                    Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES) + File.separator + "SmartEndoscope/" + devicePath;
        }

        File mediaPicturesStorageDir = new File(videoPathName);
        // mkdirs creates missing parent folders; its result is not checked, and an existing folder
        // is fine.
        mediaPicturesStorageDir.mkdirs();
        String timeFormLong = UtilTools.getMsecTimeFromLong(System.currentTimeMillis()).replace(":", "_");
        Log.d(TAG, "timeFormLong: " + timeFormLong);
        String suffix = ".mp4";
        String timeString = timeFormLong + suffix;
        videoPathName =
                mediaPicturesStorageDir.getAbsolutePath() + "/" + timeString;
        mStreamSelf.startRecordVideo(videoPathName);
    }

    /**
     * Copies the last photo into the shared image collection. The name is the last path segment of
     * PathConfig.getPhotoPath; a MediaStore row is inserted with that name and a path under public
     * Pictures and the device path, and the decoded bitmap is written to it as JPEG at quality
     * 100. If insert returns null, nothing is written and no message shows.
     */
    private void saveImage() {
        String pricturePath = PathConfig.getPhotoPath();
        String[] arr = pricturePath.split("/");
        String picName = arr[arr.length - 1];

        //手机公共目录
        String devicePath = MLUtils.getInstance().deviceInfo.get("devicePath").toString().replaceAll(" ", "");
        File fileDirectory = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), devicePath);

        OutputStream os = null;
        try {
            fileDirectory.mkdirs();
            String imagePath = new File(fileDirectory, picName).getAbsolutePath();
            ContentValues contentValues = new ContentValues();
            ContentResolver contentResolver = mContext.getContentResolver();
            contentValues.put(MediaStore.Images.ImageColumns.DATA, imagePath);
            contentValues.put(MediaStore.Images.ImageColumns.DISPLAY_NAME, picName);
            contentValues.put(MediaStore.Images.ImageColumns.MIME_TYPE, "image/jpg");
            contentValues.put(MediaStore.Images.ImageColumns.DATE_TAKEN, "" + System.currentTimeMillis());
            Uri uri = contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
            if (uri != null) {
                os = contentResolver.openOutputStream(uri);
                BitmapFactory.decodeFile(pricturePath).compress(Bitmap.CompressFormat.JPEG, 100, os);
                if(mContext instanceof Activity){
                    ((Activity)mContext).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(mContext, "图片保存成功", Toast.LENGTH_SHORT).show();
                        }
                    });

                }

            }
        } catch (Exception e) {
            Toast.makeText(this, "图片保存失败", Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        } finally {
            if (os != null) {
                try {
                    os.flush();
                    os.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

    }

    /**
     * Asks the media scanner, through a broadcast carrying a file Uri, to index one file; an empty
     * path returns without sending.
     */
    private static void scanFile(Context context, String filePath) {
        if (filePath.length() == 0) {
            return;
        }
        //新建通知图库更新事件
        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        //设置更新的目录
        Uri contentUri = Uri.fromFile(new File(filePath));
        mediaScanIntent.setData(contentUri);
        //发送广播信息
        context.sendBroadcast(mediaScanIntent);
    }

    /**
     * False when the file is missing or the check throws, true otherwise.
     */
    public boolean fileIsExists(String strFile) {
        try {

            File f = new File(strFile);
            if (!f.exists()) {
                return false;
            }

        } catch (Exception e) {
            return false;
        }

        return true;
    }

    /**
     * Calls recordVideo again one second later; used right after recordVideo stopped a long
     * recording, so this second call starts a new file.
     */
    private void restartRecordVideo() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                recordVideo();
            }
        }, 1000);
    }

    /**
     * Called on every 500 ms tick but counts a second only when the wall-clock second differs from
     * the last one seen, so recTime grows about once per second. Past 600 it stops the recording
     * and schedules a restart. The label shows minutes and seconds: recTime 75 gives 01:15, 599
     * gives 09:59.
     */
    private void setTime() {
        Time time = new Time();
        time.setToNow();
        int lastSecond = time.second;
        if (second != lastSecond) {
            second = lastSecond;
        } else {
            return;
        }
        recTime++;

        if (recTime > 600) {
            recordVideo();
            restartRecordVideo();
        }
        int hour = recTime / 3600;
        int minute = (recTime % 3600) / 60;
        int sec = (recTime % 3600) % 60;

        String timeStr = String.format("%02d", minute) + ":" + String.format("%02d", sec);
        mRecordTimeView.setTimeViewText(timeStr);

    }

    /**
     * Resets the count and seeds second with the current wall-clock second, so a tick in that same
     * second adds nothing.
     */
    private void initTime() {
        recTime = 0;
        Time time = new Time();
        time.setToNow();
        second = time.second;
    }

    /**
     * Stops the ticks and drops the task; showTimerTask must be non-null here, which holds once
     * startShowTimer has run for message 16.
     */
    private void clearTime() {
        second = 0;
        showTimerTask.cancel();
        showTimerTask = null;
    }

    /**
     * Cancels any earlier task so only one ticks, then schedules a new one, since a
     * java.util.TimerTask can be scheduled only once. First tick after 500 ms, then every 500 ms.
     */
    private void startShowTimer() {
        if (showTimer != null) {
            if (showTimerTask != null) {
                showTimerTask.cancel();
            }
        }
        showTimerTask = new ShowTimerTask();
        showTimer.schedule(showTimerTask, 500, 500);
    }

    /**
     * Sends an implicit broadcast carrying only the action name.
     */
    private void sendBroadcastWithName(String name) {
        Intent intent = new Intent(name);
        sendBroadcast(intent);
    }

    /**
     * True only when the path names an existing regular file and the delete succeeds; directories
     * and missing paths give false.
     */
    public boolean deleteAVIFile(String filePath) {
        File file = new File(filePath);
        if (file.exists() && file.isFile()) {
            if (file.delete()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Starts false; set by checkPermission and the permission result, and read by takePhoto and
     * recordVideo on releases up to S_V2.
     */
    private boolean canSaveFile;

    /**
     * Request code 1 is the one onRequestPermissionsResult matches.
     */
    private void checkPermission() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) { //否则就请求WRITE_EXTERNAL_STORAGE的权限
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
        } else {
            canSaveFile = true;
        }
    }

    /**
     * For each permission in request 1, a grant sets canSaveFile and a denial clears it and opens
     * a dialog. If the system will no longer show the prompt, the dialog opens the app settings
     * page and the result returns to onActivityResult with NOT_NOTICE; otherwise it requests the
     * permission again.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 1: //WRITE_EXTERNAL_STORAGE请求的结果
                for (int i = 0; i < permissions.length; i++) {
                    if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                        canSaveFile = true;
                    } else {
                        canSaveFile = false;

                        boolean b = ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[i]); //还会提示请求权限的对话框返回true
                        if (!b) { //勾选了不在提示的按钮或者系统默认禁止弹出权限框返回false
                            //提示用户跳转到权限设置页面手动开启权限
                            AlertDialog.Builder builder = new AlertDialog.Builder(this);
                            builder.setTitle("Tips")
                                    .setMessage("App needs storage permission to save videos and pictures")
                                    .setPositiveButton("To allow", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            if (mDialog != null && mDialog.isShowing()) {
                                                mDialog.dismiss();
                                            }
                                            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                            Uri uri = Uri.fromParts("package", getPackageName(), null);
                                            intent.setData(uri);
                                            startActivityForResult(intent, NOT_NOTICE);
                                        }
                                    });
                            mDialog = builder.create();
                            mDialog.setCanceledOnTouchOutside(false);
                            mDialog.show();
                        } else {
                            AlertDialog.Builder builder = new AlertDialog.Builder(this);
                            builder.setTitle("Tips")
                                    .setMessage("App needs storage permission to save videos and pictures")
                                    .setPositiveButton("To allow", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            if (alertDialog != null && alertDialog.isShowing()) {
                                                alertDialog.dismiss();
                                            }
                                            ActivityCompat.requestPermissions(ImageViewActivity.this, new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                                        }

                                    });
                            alertDialog = builder.create();
                            alertDialog.setCanceledOnTouchOutside(false);
                            alertDialog.show();
                        }
                    }
                }
                break;

            default:
                break;
        }
    }

    private static final int PERMISSION_GRANTED = 0;
    /**
     * Request code for the settings page, handled in onActivityResult.
     */
    private static final int NOT_NOTICE = 2;//如果勾选了不再询问


    /**
     * After the settings page returns, checkPermission runs again, so canSaveFile turns true if
     * the permission was granted there; if not, it requests again.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case NOT_NOTICE:
                checkPermission();
                break;
        }
    }


    /**
     * Runs on the Timer thread and only posts message 19, so setTime and the view updates run on
     * the handler's UI thread.
     */
    private class ShowTimerTask extends TimerTask {

        @Override
        public void run() {
            ImageViewActivity.this.handler.sendEmptyMessage(19);
        }
    }

}
