package com.rennedor;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.SurfaceHolder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSurfaceView;

/**
 * The host's part of a SurfaceView, which Robolectric leaves out: a surface that exists while the
 * view is attached, drawn into a bitmap of 720x1280 that a run can read.
 */
@Implements(android.view.SurfaceView.class)
public class ShadowDrawingSurfaceView extends ShadowSurfaceView {
    public static final Bitmap screen = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
    public static volatile int framesDrawn;

    private final FakeSurfaceHolder holder = new FakeSurfaceHolder() {
        @Override
        public Canvas lockCanvas() {
            return new Canvas(screen);
        }

        @Override
        public void unlockCanvasAndPost(Canvas canvas) {
            framesDrawn++;
        }
    };

    @Implementation
    @Override
    protected SurfaceHolder getHolder() {
        return holder;
    }

    @Implementation
    @Override
    protected void onAttachedToWindow() {
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceCreated(holder);
        }
    }
}
