/*
 * Starts the app under Robolectric the way the launcher would: it asks the package manager for the
 * package's launch intent, loads the activity class that intent names, and runs that activity
 * through setup. The window's decor view is then measured and laid out at a fixed 480 by 800 size.
 * A recursive walk prints the visible texts, and the same view is drawn into a bitmap that is
 * written out as PNG. Measuring and layout have to come before both the walk and the drawing,
 * because the views have no size until they run.
 */
package com.prirotor.mobile.commons;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Not a test: the start of the app as Android does it. It launches the launcher activity, prints
 * the texts on its screen and writes a screenshot to target/start-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(application = PrirotorApplication.class)
public class StartExample {

    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // getLaunchIntentForPackage returns null when the manifest declares no launcher activity,
        // and launch.getComponent() then throws here. asSubclass makes a class that is not an
        // Activity fail at this point with ClassCastException instead of later.
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        // setup() takes the activity through create, start, postCreate, resume and visible, so the
        // screen is in its shown state before it is read.
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();

        View screen = activity.getWindow().getDecorView();
        // EXACTLY specs force the root to 480x800 whatever its layout params ask for. The layout
        // bounds and the bitmap use the same numbers, so the drawing fills the image exactly.
        screen.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        screen.layout(0, 0, 480, 800);
        System.out.println("Screen " + launcher.getSimpleName() + ":");
        printTexts(screen);

        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        File file = new File("target/start-screen.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // The quality argument is ignored for PNG, which is lossless.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + file.getAbsolutePath());
    }

    /**
     * Walks the tree depth first and prints each TextView's non-empty text in child order, which
     * includes subclasses such as buttons. A view that is not VISIBLE hides its whole subtree,
     * because the method returns before visiting children.
     */
    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
