/*
 * Drives one Robolectric run of the app's launch and reports what the first screen shows. start
 * calls Backend.start before the activity is built, then has Robolectric create, start and resume
 * SplashActivity. It then alternates main-looper idling with short sleeps until a shown text
 * contains "Earners". texts walks the decor view tree and serves both as that wait condition and
 * as the printed listing. Native graphics mode lets the final draw produce real pixels.
 */
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import free.mobile.vollet.com.SplashActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import stubs.backend.Backend;

/**
 * The start command (README): starts the backend stand-in, creates the app from its manifest under
 * Robolectric (the application, then the launcher activity), prints the texts the screen shows and
 * saves a PNG of it to target/start/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        Backend.start();
        ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class).setup();
        SplashActivity activity = controller.get();
        View decor = activity.getWindow().getDecorView();
        // The earners list arrives from the backend on a worker thread.
        for (int i = 0; i < 100 && !texts(decor).toString().contains("Earners"); i++) {
            // Running the queued main-looper tasks delivers anything the worker thread has posted
            // back. The sleep then gives that thread time to finish.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
        // One last idle flushes tasks posted during the final sleep.
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("Screen: " + activity.getClass().getSimpleName());
        for (String text : texts(decor)) {
            System.out.println("  " + text);
        }
        // With the configured qualifiers (360 by 640 dp at xhdpi, factor 2), a decor that fills
        // the screen is 720 by 1280 pixels.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File out = new File("target/start/screen.png");
        out.getParentFile().mkdirs();
        try (FileOutputStream stream = new FileOutputStream(out)) {
            // PNG is lossless, so the quality value 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("Saved " + out.getAbsolutePath());
    }

    private static List<String> texts(View view) {
        List<String> found = new ArrayList<>();
        // isShown is false if this view or any ancestor is hidden, so whole hidden subtrees are
        // skipped.
        if (!view.isShown()) {
            return found;
        }
        // Subclasses of TextView, such as buttons, count too. Texts are collected depth-first in
        // tree order.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            found.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                found.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return found;
    }
}
