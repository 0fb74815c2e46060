/*
 * Produces pictures rather than pass or fail checks. After boot and the launcher activity have
 * run, every window is drawn into an ARGB bitmap, and the NATIVE graphics mode is what makes those
 * pixels real.
 */
package com.belvetra.screenbutton;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

/**
 * Starts the app under Robolectric and does the system's part only: the app starts from its
 * manifest, BOOT_COMPLETED reaches BootReceiver, each service intent the app sends is delivered to
 * its service, and the launcher entry (Setting) opens. Each window on screen is then written as a
 * PNG under target/start/. Run it with: mvn test -Dtest=Start
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start extends AppTest {

    @Test
    public void start() throws Exception {
        // idle lets BootReceiver handle the broadcast. deliverServices then runs the service
        // intents it sent.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        idle();
        deliverServices();
        Robolectric.buildActivity(Setting.class).setup();
        // A second delivery is needed for services started by the activity.
        deliverServices();
        // Advances the clock by a second so that work posted with a delay up to then runs before
        // the capture.
        idleFor(1000);

        File dir = new File("target/start");
        dir.mkdirs();
        List<View> windows = windows();
        for (int i = 0; i < windows.size(); i++) {
            View view = windows.get(i);
            // Bitmap.createBitmap rejects a width or height of zero, which a window that was never
            // laid out would report, so both are at least 1.
            Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()),
                    Bitmap.Config.ARGB_8888);
            view.draw(new Canvas(bitmap));
            // The index keeps two windows of the same class from overwriting each other's file.
            File file = new File(dir, "window" + i + "-" + view.getClass().getSimpleName() + ".png");
            FileOutputStream out = new FileOutputStream(file);
            // PNG is lossless, so the quality value of 100 does not change the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
            System.out.println("window on screen: " + file.getPath());
        }
    }
}
