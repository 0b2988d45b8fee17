package com.rennedor;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.rennedor.nativelibs.NativeLibs;

import org.junit.Test;

/** Job 13: the camera library's sample screen. */
public class SampleScreenTest extends CameraTestBase {

    @Test
    public void sampleScreenShowsTheConnectionAndOpensTheCamera() throws Exception {
        MainActivity sample = launch(MainActivity.class, null);
        TextView label = sample.findViewById(R.id.connect_info_text_view);
        idleUntil(3000, () -> "已连接".equals(label.getText().toString()));
        sample.findViewById(R.id.jumpToCamera).performClick();
        ImageViewActivity screen = launchCameraScreen();
        assertEquals("拍照", ((TextView) screen.findViewById(R.id.headerView_title)).getText().toString());
        // The sample screen opened the key socket that the camera screen listens on.
        press(3);
        idleUntil(3000, () -> screen.findViewById(R.id.yc_SurfaceView).getScaleX() == 1.5f);
        NativeLibs.setConnected(false);
        idleUntil(3000, () -> "已断开".equals(label.getText().toString()));
        // A closed sample screen polls no more.
        closeScreens();
        screens.clear();
        NativeLibs.setConnected(true);
        idleUntil(3000, CameraTestBase::cameraConnected);
        idleFor(1000);
        assertEquals("已断开", label.getText().toString());
    }
}
