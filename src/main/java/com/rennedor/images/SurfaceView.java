/*
 * Draws each frame from the caller's thread straight onto the surface, while surfaceCreated and
 * surfaceDestroyed keep hasSurface in step with the surface's life; drawFrame drops frames while
 * no surface exists.
 */
package com.rennedor.images;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.SurfaceHolder;

/**
 * The live preview. StreamSelf hands it each frame from its worker thread; a frame is drawn while
 * the surface exists, scaled to fit and centred, mirrored left to right while isMirror is set.
 */
public class SurfaceView extends android.view.SurfaceView implements SurfaceHolder.Callback {
    public boolean isMirror;
    /**
     * Volatile because the surface callbacks set it on the UI thread while drawFrame reads it on
     * the frame worker.
     */
    private volatile boolean hasSurface;

    public SurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Without this registration hasSurface would stay false and no frame would ever be drawn.
        getHolder().addCallback(this);
    }

    public void drawFrame(Bitmap frame) {
        if (!hasSurface) {
            return;
        }
        Canvas canvas = getHolder().lockCanvas();
        // The surface can go between the hasSurface check and the lock; the frame is then dropped.
        if (canvas == null) {
            return;
        }
        // For example, a 1280X720 frame on a 720X1280 canvas gives min(0.5625, 1.78) = 0.5625, so
        // the frame is drawn 720 by 405 from y = 437.5, leaving black bars above and below.
        float scale = Math.min(canvas.getWidth() / (float) frame.getWidth(), canvas.getHeight() / (float) frame.getHeight());
        float width = frame.getWidth() * scale;
        Matrix matrix = new Matrix();
        matrix.postScale(isMirror ? -scale : scale, scale);
        // A negative x scale flips the picture to the left of x = 0, so adding its width moves it
        // back into place.
        matrix.postTranslate((canvas.getWidth() - width) / 2 + (isMirror ? width : 0),
                (canvas.getHeight() - frame.getHeight() * scale) / 2);
        // Clears the bars, so parts of earlier frames, such as those drawn at another size, don't
        // stay on screen.
        canvas.drawColor(Color.BLACK);
        canvas.drawBitmap(frame, matrix, null);
        getHolder().unlockCanvasAndPost(canvas);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        hasSurface = true;
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        hasSurface = false;
    }
}
