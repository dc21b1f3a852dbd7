/*
 * start() chains Screens' launch and follow, each of which returns the activity now in front, so
 * each tap acts on whatever screen the previous tap opened. print walks the final view tree
 * depth-first.
 */
package com.sk.weichat;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * Starts the app (README): the stub server, then the launcher activity that the manifest names, under
 * Robolectric; -Dtap=id,id... taps those views on the way. Prints the texts on the last screen and saves a
 * picture of it to target/screen.png. Not a test: surefire runs it only when asked by name.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart extends Screens {
    @Test
    public void start() throws Exception {
        Activity screen = launch();
        // The default "" splits into a single empty id, which is skipped below, so leaving the
        // property out means no taps.
        for (String id : System.getProperty("tap", "").split(",")) {
            if (!id.isEmpty()) {
                // getIdentifier gives 0 for a name it does not know.
                screen = follow(screen, screen.getResources().getIdentifier(id, "id", screen.getPackageName()));
            }
        }
        // The sleep gives background requests time to answer. idle() then runs the callbacks they
        // posted to the main looper, before the screen is drawn.
        Thread.sleep(1000);
        shadowOf(Looper.getMainLooper()).idle();
        View root = screen.getWindow().getDecorView();
        print(root);
        Bitmap picture = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(picture));
        // The target directory must already exist, or FileOutputStream throws.
        try (OutputStream out = new FileOutputStream("target/screen.png")) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private static void print(View view) {
        // Buttons are TextViews too, so their labels are printed as well. Hidden views and empty
        // texts are left out.
        if (view instanceof TextView && view.isShown() && ((TextView) view).length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            print(((ViewGroup) view).getChildAt(i));
        }
    }
}
