/*
 * A command-line harness that drives the app in Robolectric. main() runs the single test start()
 * through JUnitCore and sets the exit code from its success. start() reads its system properties,
 * launches the chosen activity with a matching intent, then runs each action in turn. After every
 * action it lets the UI settle, prints any new toast and drains the queue of started intents. It
 * ends by printing the finish result, the screen's texts, and a PNG of the windows. The toasts
 * field carries the number of toasts already printed from one step to the next.
 */
package com.dortevik.filemanager;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.view.View;

import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.util.List;

/**
 * The start: boots FileManagerApplication and then MainActivity through the launcher intent (or,
 * with -Dscreen=settings, SettingsActivity; with -Dscreen=pick, MainActivity for ACTION_GET_CONTENT;
 * with -Dscreen=ringtone, MainActivity for ACTION_RINGTONE_PICKER) in Robolectric, the app's host
 * here, with the device's storage at -Dstorage. -Dactions runs steps as a user would, separated by
 * ";": "tap:TEXT", "hold:TEXT" (a long press), "type:TEXT" (into the newest text box), "enter" (its
 * keyboard action), "back", and "install:PACKAGE" (an app that the device then has). It prints the
 * toasts and the intents the app sends as they come, the result (with its extras) where the
 * activity finished, then the texts on screen, and writes a PNG of the screen to -Dout.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    public static void main(String[] args) {
        // Runs the class under the Robolectric runner named in its annotation, which JUnitCore
        // honours.
        Result result = JUnitCore.runClasses(Start.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        // Exit code 1 on any failure, so a calling script can tell.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        // The native graphics runtime looks up its JNI classes (java.nio's buffers among them) on
        // first use; on the thumbnail loader's thread, after a file fails to decode, that lookup
        // fails and aborts the process. A buffer copy here makes the first use on this thread.
        Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888).copyPixelsToBuffer(ByteBuffer.allocate(4));
        // The storage property is required: new File(null) throws a NullPointerException.
        Device.useStorage(new File(System.getProperty("storage")));
        String screen = System.getProperty("screen", "main");
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        Class<? extends Activity> activityClass = MainActivity.class;
        if (screen.equals("settings")) {
            // Settings needs no action; the class set below is enough to start it.
            intent = new Intent();
            activityClass = SettingsActivity.class;
        } else if (screen.equals("pick")) {
            intent = new Intent(Intent.ACTION_GET_CONTENT).setType("*/*");
        } else if (screen.equals("ringtone")) {
            intent = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
        }
        // Every branch ends here, so the component is always set to the chosen activity.
        intent.setClass(RuntimeEnvironment.getApplication(), activityClass);
        Activity activity = Robolectric.buildActivity(activityClass, intent).setup().get();
        Device.settle();
        printToasts();

        // An unset property gives one empty action, which matches no branch and only settles and
        // prints once.
        for (String action : System.getProperty("actions", "").split(";")) {
            // The text after the first ":"; for "enter" or "back", which have none, it is the
            // whole action and goes unused.
            String argument = action.substring(action.indexOf(':') + 1);
            if (action.startsWith("tap:")) {
                Device.tap(argument);
            } else if (action.startsWith("hold:")) {
                Device.hold(argument);
            } else if (action.startsWith("type:")) {
                Device.type(argument);
            } else if (action.equals("enter")) {
                Device.enter();
            } else if (action.equals("back")) {
                // The back press always goes to the activity launched first, not to any activity
                // it opened.
                activity.onBackPressed();
            } else if (action.startsWith("install:")) {
                PackageInfo app = new PackageInfo();
                app.packageName = argument;
                app.versionName = "1.0";
                app.applicationInfo = new ApplicationInfo();
                app.applicationInfo.packageName = argument;
                // A sourceDir path and version give the installed app the details that app
                // listings read.
                app.applicationInfo.sourceDir = "/data/app/" + argument + "/base.apk";
                shadowOf(activity.getPackageManager()).installPackage(app);
            }
            Device.settle();
            printToasts();
            // Drains every intent started during the step. A chooser's wrapped intent is printed
            // with its extras, since those carry what is shared or sent.
            for (Intent sent; (sent = shadowOf(activity).getNextStartedActivity()) != null; ) {
                Intent inner = sent.getParcelableExtra(Intent.EXTRA_INTENT);
                System.out.println("Intent: " + sent + (inner == null ? "" : " with " + inner + " " + inner.getExtras()));
            }
        }

        // The result is printed only when finishing, and may be null if none was set.
        if (activity.isFinishing()) {
            Intent result = shadowOf(activity).getResultIntent();
            System.out.println("Finished with result " + shadowOf(activity).getResultCode() + ": " + result
                    + (result == null ? "" : " " + result.getExtras()));
        }
        System.out.println("Screen:");
        for (String text : Device.texts()) {
            System.out.println("  " + text);
        }
        File out = new File(System.getProperty("out"));
        save(Device.windows(), out);
        System.out.println("Screenshot: " + out.getAbsolutePath());
    }

    /**
     * Count of toasts already printed. Only the latest text is printed, so if a step shows two
     * toasts, only the second appears.
     */
    private int toasts;

    private void printToasts() {
        if (ShadowToast.shownToastCount() > toasts) {
            toasts = ShadowToast.shownToastCount();
            System.out.println("Toast: " + ShadowToast.getTextOfLatestToast());
        }
    }

    /** Draws the activity, then each newer window (dialogs, sheets) over a dimmed screen. */
    private static void save(List<View> windows, File out) throws Exception {
        // The first window is the activity, and its size sets the size of the image.
        View screen = windows.get(0);
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        screen.draw(canvas);
        for (View window : windows.subList(1, windows.size())) {
            // Each newer window adds its own dimming, so a dialog over a sheet sees the screen
            // dimmed twice.
            canvas.drawColor(Color.argb(96, 0, 0, 0));
            int[] location = new int[2];
            // Each window is drawn at its own screen position, like a dialog centred over the
            // activity.
            window.getLocationOnScreen(location);
            canvas.save();
            canvas.translate(location[0], location[1]);
            window.draw(canvas);
            canvas.restore();
        }
        // Creates the output folder if it does not exist yet.
        out.getParentFile().mkdirs();
        try (FileOutputStream stream = new FileOutputStream(out)) {
            // PNG is lossless, so the quality value of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
    }
}
