/*
 * Drives the app in a Robolectric sandbox from the command line. main puts its arguments into a
 * system property and runs Session through JUnitCore. Session starts an AppDriver, warms up native
 * bitmap decoding, and waits for the main screen. It then works through the routes in order,
 * printing each screen's text and writing its picture. stop always runs last, in a finally block,
 * and the exit code is 0 only when Session passed.
 */
package com.selbero.azimov;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app under Robolectric from a plain main() (README): Controller from the manifest, the
 * launcher Loader, then the main screen; prints each screen's text and writes a PNG of it. Routes
 * given as arguments (e.g. /schedule) are opened next, in turn; login:EMAIL:PASSWORD logs in; tap:TEXT taps the shown
 * view with that text ("+" for a space). Not a surefire test (no *Test name).
 */
public final class AppRunner {

    /**
     * Run by JUnitCore from main; NATIVE graphics mode is what lets the written pictures hold real
     * pixels.
     */
    @RunWith(RobolectricTestRunner.class)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public static class Session {
        @Test
        public void run() throws Exception {
            AppDriver app = AppDriver.start();
            // the native graphics' JNI class table is set up on this thread, where a picture the
            // app decodes on a worker thread would not find it
            byte[] png = pngOf(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888));
            java.io.File warm = java.io.File.createTempFile("warm", ".png");
            java.nio.file.Files.write(warm.toPath(), png);
            // One bounds-only decode and one full decode, so both decoding paths have already run
            // once on this thread.
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            bounds.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(warm.getPath(), bounds);
            BitmapFactory.decodeFile(warm.getPath(), new BitmapFactory.Options());
            warm.delete();
            try {
                // the start's interstitial (Loader), when the event has one, before the main screen
                String first = app.launchUntilShown("[image", DualPanelActivity.class);
                // If the top activity is still not DualPanelActivity, the text just found came
                // from an interstitial, so it is printed under its own heading.
                if (!(app.top() instanceof DualPanelActivity)) {
                    System.out.println("==== interstitial\n" + first);
                }
                // Waits for the main screen for up to 60 settle passes; if it never comes, the run
                // goes on with whatever activity is on top.
                for (int s = 0; s < 60 && !(app.top() instanceof DualPanelActivity); s++) {
                    app.settle(1000);
                }
                app.settle(2000);
                Activity main = app.top();
                print(app, "start", main);
                System.out.println("==== menu\n" + app.menuText());
                // the sandbox loads its own copy of this class, so the routes come as a property
                String[] routes = System.getProperty("app.routes", "").split(" ");
                // An empty entry ends the list. With no arguments the property is empty and split
                // gives one empty string, so no route runs.
                for (int i = 0; i < routes.length && !routes[i].isEmpty(); i++) {
                    if (routes[i].startsWith("login:")) {
                        // login:EMAIL:PASSWORD logs in on /login as a user would
                        String[] account = routes[i].split(":", 3);
                        // Routes are numbered from 1 in argument order, so the second argument's
                        // picture is written to target/screen-route-2.png.
                        print(app, "route-" + (i + 1), app.login(account[1], account[2]));
                        continue;
                    }
                    if (routes[i].startsWith("tap:")) {
                        // tap:TEXT taps the shown view with that text as a user would ("+" for a space)
                        print(app, "route-" + (i + 1), app.tap(routes[i].substring("tap:".length()).replace('+', ' ')));
                        continue;
                    }
                    print(app, "route-" + (i + 1), app.open(routes[i]));
                }
            } finally {
                app.stop();
            }
        }

        private static byte[] pngOf(Bitmap bitmap) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            return out.toByteArray();
        }

        private static void print(AppDriver app, String name, Activity shown) throws Exception {
            System.out.println("==== " + name + ": " + shown.getClass().getName());
            System.out.println(app.screenText());
            String png = "target/screen-" + name + ".png";
            app.writePng(png);
            System.out.println("(picture: " + png + ")");
        }
    }

    public static void main(String[] args) {
        System.setProperty("app.routes", String.join(" ", args));
        Result r = JUnitCore.runClasses(Session.class);
        r.getFailures().forEach(f -> System.out.println(f.getTrace()));
        System.exit(r.wasSuccessful() ? 0 : 1);
    }
}
