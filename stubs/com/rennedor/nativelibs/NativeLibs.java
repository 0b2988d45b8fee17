/*
 * Stand-in for the camera's native library together with the camera itself (a device that can't
 * be had here). It answers in-process and opens no connection, so the IP addresses that callers
 * pass are never called. By default it is a connected camera offering 1280X720, 1280X712 and
 * 1280X480, set to 1280X720, with a normal battery; setConnected, setModes and setBattery change
 * that. Its frames are JPEG pictures of the current mode's size: a black bar down the left edge,
 * and a colour and a white block that move from frame to frame.
 */
package com.rennedor.nativelibs;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import java.io.ByteArrayOutputStream;

public class NativeLibs {
    private static final int FPS = 15;

    private static volatile boolean connected = true;
    private static volatile int[][] modes = {{1280, 720}, {1280, 712}, {1280, 480}};
    private static volatile int[] mode = modes[0];
    private static volatile int batteryMillivolts = 3900;
    private static volatile boolean charging;
    private static int frameCount;

    /** Plugs the camera in or out. */
    public static void setConnected(boolean isConnected) {
        connected = isConnected;
    }

    /** The modes that the camera offers, as {width, height} pairs; the first becomes current. */
    public static void setModes(int[]... offered) {
        modes = offered;
        mode = offered[0];
    }

    /** The battery reading in mV, or -1 for none, and whether it charges. */
    public static void setBattery(int millivolts, boolean isCharging) {
        batteryMillivolts = millivolts;
        charging = isCharging;
    }

    /** The firmware version, or -1 when no camera answers. */
    public static int getDeviceVersion() {
        return connected ? 1 : -1;
    }

    /** The count, then per mode: width low and high byte, height low and high byte, fps. */
    public byte[] getResolutions(String ip) {
        if (!connected) {
            return null;
        }
        int[][] offered = modes;
        byte[] bytes = new byte[1 + offered.length * 5];
        bytes[0] = (byte) offered.length;
        for (int i = 0; i < offered.length; i++) {
            bytes[1 + i * 5] = (byte) offered[i][0];
            bytes[2 + i * 5] = (byte) (offered[i][0] >> 8);
            bytes[3 + i * 5] = (byte) offered[i][1];
            bytes[4 + i * 5] = (byte) (offered[i][1] >> 8);
            bytes[5 + i * 5] = FPS;
        }
        return bytes;
    }

    /** 1 when the camera offers that mode and has switched to it, else 0. */
    public int setResolution(int width, int height, String ip) {
        for (int[] offered : modes) {
            if (connected && offered[0] == width && offered[1] == height) {
                mode = offered;
                return 1;
            }
        }
        return 0;
    }

    /** The low 16 bits are the voltage in mV, bit 16 the charging flag; -1 for no reading. */
    public int getBatteryVol() {
        if (!connected || batteryMillivolts == -1) {
            return -1;
        }
        return (charging ? 1 << 16 : 0) | (batteryMillivolts & 0xFFFF);
    }

    /** Waits for the camera's next frame and gives it as a JPEG; null when no camera answers. */
    public byte[] getFrame() {
        try {
            Thread.sleep(1000 / FPS);
        } catch (InterruptedException e) {
            return null;
        }
        if (!connected) {
            return null;
        }
        int[] size = mode;
        int count;
        synchronized (NativeLibs.class) {
            count = frameCount++;
        }
        Bitmap frame = Bitmap.createBitmap(size[0], size[1], Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(frame);
        canvas.drawColor(Color.HSVToColor(new float[]{count * 7 % 360, 0.6f, 0.8f}));
        Paint paint = new Paint();
        canvas.drawRect(0, 0, size[0] / 16f, size[1], paint);
        paint.setColor(Color.WHITE);
        int left = size[0] / 16 + count * 40 % (size[0] * 3 / 4);
        canvas.drawRect(left, 0, left + size[0] / 8f, size[1] / 2f, paint);
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        frame.compress(Bitmap.CompressFormat.JPEG, 80, jpeg);
        frame.recycle();
        return jpeg.toByteArray();
    }
}
