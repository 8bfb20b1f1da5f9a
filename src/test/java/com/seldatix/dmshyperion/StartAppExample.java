/*
 * Launches the app with native graphics and, when a user property is set, logs in and takes the
 * role screen in place of the login screen. It then lets delayed and background work finish, lays
 * out the window at a fixed 1280×800 px and draws it into a bitmap of that same size. Finally it
 * prints the screen's class and its visible texts, and writes the bitmap as a PNG.
 */
package com.seldatix.dmshyperion;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * Runs the app inside Robolectric (README): starts the launcher, logs in with -Duser / -Dpassword
 * when given, prints the texts the screen shows and saves it as target/start-app.png.
 * Not a test: run it with {@code mvn -q test -Dtest=StartAppExample -Duser=nvbh -Dpassword=123456}.
 */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartAppExample {
    @Test
    public void start() throws Exception {
        Activity screen = AppStart.launch();
        String user = System.getProperty("user");
        if (user != null) {
            // loginAs launches the launcher again by itself and returns the screen that the login
            // opened; a missing password property becomes an empty string.
            screen = AppStart.loginAs(user, System.getProperty("password", ""));
        }
        // Advances the main looper's clock by two seconds, so messages posted with a delay run
        // too, which idle() alone would leave waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        AppStart.await(AppStart::answered); // the screen's requests answered and shown
        View root = screen.getWindow().getDecorView();
        // EXACTLY forces the decor view to 1280×800 px whatever its content asks for, and layout
        // gives every view its position; without both steps the views would have no size and draw
        // would paint nothing.
        root.measure(View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1280, 800);
        Bitmap bitmap = Bitmap.createBitmap(1280, 800, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        System.out.println("Screen: " + screen.getClass().getSimpleName());
        print(root);
        File png = new File("target/start-app.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Saved " + png.getAbsolutePath());
    }

    /**
     * Walks the view tree depth first in child order. A view that is not VISIBLE is skipped with
     * its whole subtree, and so are empty texts and password-masked fields; buttons and edit
     * fields, being TextViews, are printed too.
     */
    private static void print(View v) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0
                && !(((TextView) v).getTransformationMethod() instanceof PasswordTransformationMethod)) {
            System.out.println("  " + ((TextView) v).getText());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                print(((ViewGroup) v).getChildAt(i));
            }
        }
    }
}
