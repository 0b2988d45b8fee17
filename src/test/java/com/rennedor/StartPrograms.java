package com.rennedor;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts each program with Robolectric as its Android host, and prints what its screens show. Not
 * a test: the README's start commands run it by name.
 */
public class StartPrograms extends CameraTestBase {

    /** The Flutter app, with the Flutter stand-in as Dart, on the camera stand-in. */
    @Test
    public void flutterApp() {
        ImageViewActivity screen = openCamera("WF150", 1);
        idleFor(3000);
        print("Camera screen", screen);
        screen.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        idleFor(100);
        System.out.println("Back pressed; Dart got: " + replies);
    }

    /** The camera library's sample screen, and the camera screen that its button opens. */
    @Test
    public void sampleScreen() {
        MainActivity sample = launch(MainActivity.class, null);
        idleFor(1500);
        print("Sample screen", sample);
        sample.findViewById(R.id.jumpToCamera).performClick();
        ImageViewActivity screen = launchCameraScreen();
        idleFor(3000);
        print("Camera screen", screen);
    }

    private static void print(String title, Activity activity) {
        System.out.println("== " + title);
        print(activity.getWindow().getDecorView(), "  ");
        if (activity instanceof ImageViewActivity) {
            System.out.println("  preview frames drawn: " + ShadowDrawingSurfaceView.framesDrawn);
        }
        for (Toast toast : shadowOf(RuntimeEnvironment.getApplication()).getShownToasts()) {
            System.out.println("  toast: " + ((TextView) toast.getView().findViewById(android.R.id.message)).getText());
        }
    }

    /** Each shown view that has an id: its text, or the picture it shows. */
    private static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view.getId() > 0 && view.getId() >>> 24 == 0x7f) {
            String line = indent + view.getResources().getResourceEntryName(view.getId());
            if (view instanceof TextView) {
                line += ": " + ((TextView) view).getText();
            } else if (view instanceof ImageView) {
                Drawable picture = ((ImageView) view).getDrawable();
                line += " [" + view.getResources().getResourceEntryName(shadowOf(picture).getCreatedFromResId()) + "]";
            }
            System.out.println(line);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent);
            }
        }
    }
}
