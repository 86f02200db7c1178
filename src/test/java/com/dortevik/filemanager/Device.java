/*
 * Test helper that all the test classes share, running the app under Robolectric through its
 * screen. storage prepares a fresh file tree and points the environment and MediaStore at it, and
 * launch and launchPro start MainActivity. tap, hold, type, enter and menu act on views found by
 * their text or content description, and settle advances the main looper and draws frames so
 * results show. Calls must come in that order: storage before a launch, since it also clears
 * purchases, and a launch before any screen action.
 */
package com.dortevik.filemanager;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Picture;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import app.billing.helper.BillingManager;
import com.android.providers.media.MediaProvider;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Drives the app in Robolectric as a user would: the storage folder, taps and long presses on what
 * the screen shows, and the texts it shows. The tests and the start share it.
 */
public class Device {

    /** The storage folder of the tests: EXTERNAL_STORAGE, which the build sets for them. */
    static final File STORAGE = new File(System.getenv().getOrDefault("EXTERNAL_STORAGE", ""));

    /**
     * The second storages of the tests (SECONDARY_STORAGE: an SD card, then one named by its id),
     * present only where a test makes them.
     */
    static final String[] SECONDARIES = System.getenv().getOrDefault("SECONDARY_STORAGE", "").split(File.pathSeparator);
    /**
     * The first entry of SECONDARY_STORAGE.
     */
    static final File SECONDARY = new File(SECONDARIES[0]);

    /**
     * A fresh storage holding the given entries: "a/" is a folder, any other path a file whose
     * content is its own path. The store knows no purchase.
     */
    static File storage(String... paths) throws Exception {
        // Files left by earlier tests are removed first, including those on the second storages.
        delete(STORAGE);
        for (String secondary : SECONDARIES) {
            delete(new File(secondary));
        }
        for (String path : paths) {
            File file = new File(STORAGE, path);
            if (path.endsWith("/")) {
                file.mkdirs();
            } else {
                file.getParentFile().mkdirs();
                // Content is the path's bytes, so a file's size is its path length: "x/a.txt" is 7
                // B.
                Files.write(file.toPath(), path.getBytes());
            }
        }
        useStorage(STORAGE);
        // Runs last, so a launchPro must come after this call for its purchase to stay recorded.
        BillingManager.clearPurchasesForTest();
        return STORAGE;
    }

    static void delete(File file) {
        // listFiles gives null for a plain file or a missing path, so both fall through to the
        // delete. Children go first because a folder must be empty to be deleted, and failures are
        // ignored.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }

    /** Starts the app from the launcher and lets it settle. */
    static MainActivity launch() {
        return launch(launcher());
    }

    private static Intent launcher() {
        return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
    }

    static MainActivity launch(Intent intent) {
        // setup() takes the activity through create, start and resume and makes it visible; settle
        // then runs what those steps posted.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        settle();
        return activity;
    }

    /**
     * Starts the app with the pro version bought through the billing stand-in, and comes back to
     * it once the purchase has been reported, as the home screen reads it when it resumes.
     */
    static MainActivity launchPro() {
        BillingManager.recordPurchaseForTest("filemanager_01");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, launcher()).setup();
        settle();
        controller.pause().resume();
        settle();
        return controller.get();
    }

    /** Types the text into the newest text box on screen. */
    static void type(String text) {
        // Sets the text directly; no key events are sent.
        textBox().setText(text);
    }

    /** Presses the keyboard's action key (search, done) in the newest text box. */
    static void enter() {
        // The search action is sent whatever action the box declares.
        textBox().onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        settle();
    }

    private static EditText textBox() {
        List<View> roots = windows();
        // Windows are scanned newest first, so a dialog's box wins over one in the activity
        // beneath it.
        for (int i = roots.size() - 1; i >= 0; i--) {
            EditText box = textBox(roots.get(i));
            if (box != null) {
                return box;
            }
        }
        throw new AssertionError("no text box on screen");
    }

    private static EditText textBox(View view) {
        if (view instanceof EditText && view.isShown()) {
            return (EditText) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                EditText box = textBox(((ViewGroup) view).getChildAt(i));
                if (box != null) {
                    return box;
                }
            }
        }
        return null;
    }

    /** The newest intent that the activity sent. */
    static Intent sent(Activity activity) {
        // Robolectric removes the intent it returns, so a second call with no new start in between
        // gives null.
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Picks an entry of the toolbar's overflow menu. */
    static void menu(String title) {
        // The overflow button has no text, so it is matched by its content description in find's
        // second pass.
        tap("More options");
        tap(title);
    }

    /**
     * Makes the folder the device's storage (its public folders, such as DCIM, too, which
     * Robolectric keeps apart unless told), registers the MediaStore stand-in, and runs background
     * work at once, so that settle() delivers its results.
     */
    static void useStorage(File folder) throws ReflectiveOperationException {
        folder.mkdirs();
        ShadowEnvironment.setExternalStorageDirectory(folder.toPath());
        Field publicFolders = ShadowEnvironment.class.getDeclaredField("EXTERNAL_FILES_DIR");
        publicFolders.setAccessible(true);
        // The field is static, so the target object is null; setAccessible lets reflection write
        // it.
        publicFolders.set(null, folder.toPath());
        Robolectric.setupContentProvider(MediaProvider.class, "media");
        // AsyncTask work then runs on the calling thread as soon as it is executed.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    /**
     * Lets half a second pass on the main looper, drawing a frame of each window every 16 ms as a
     * screen would, so that results arrive and animations (such as the drawer's slide) end.
     */
    static void settle() {
        // 30 frames of 16 ms make 480 ms.
        for (int frame = 0; frame < 30; frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            for (View root : windows()) {
                Picture picture = new Picture();
                // A root not yet laid out has zero size, so the recording canvas is given at least
                // 1 by 1.
                root.draw(picture.beginRecording(Math.max(1, root.getWidth()), Math.max(1, root.getHeight())));
                picture.endRecording();
            }
        }
    }

    /** The window roots, oldest first: the activity, then dialogs and popups. */
    static List<View> windows() {
        List<View> roots = new ArrayList<>();
        for (String name : WindowManagerGlobal.getInstance().getViewRootNames()) {
            View root = WindowManagerGlobal.getInstance().getRootView(name);
            if (root.isShown()) {
                roots.add(root);
            }
        }
        return roots;
    }

    /**
     * The shown view whose text is the given one, else the one it describes, in the newest window
     * that has one.
     */
    static View find(String text) {
        List<View> roots = windows();
        // The text pass covers all windows before the description pass begins, so a TextView's
        // text in an older window beats a description in a newer one.
        for (boolean described : new boolean[]{false, true}) {
            for (int i = roots.size() - 1; i >= 0; i--) {
                View view = find(roots.get(i), text, described);
                if (view != null) {
                    return view;
                }
            }
        }
        throw new AssertionError("nothing on screen shows \"" + text + "\": " + texts());
    }

    private static View find(View view, String text, boolean described) {
        // A view that isn't shown prunes its whole subtree.
        if (!view.isShown()) {
            return null;
        }
        // A missing description becomes the string "null" through String.valueOf.
        if (described ? text.contentEquals(String.valueOf(view.getContentDescription()))
                : view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text, described);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The texts of every shown TextView, window by window. */
    static List<String> texts() {
        List<String> texts = new ArrayList<>();
        for (View root : windows()) {
            collect(root, texts);
        }
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (!view.isShown()) {
            return;
        }
        // Empty texts are skipped; a parent comes before its children, and children keep their
        // order.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    static void tap(String text) {
        touch(find(text), false);
    }

    static void hold(String text) {
        touch(find(text), true);
    }

    /** A finger down on the middle of the view, and up at once or after a long press. */
    static void touch(View view, boolean longPress) {
        int[] location = new int[2];
        view.getLocationInWindow(location);
        // The centre of the view in window coordinates, which is what the root view receives.
        float x = location[0] + view.getWidth() / 2f;
        float y = location[1] + view.getHeight() / 2f;
        View root = view.getRootView();
        long down = SystemClock.uptimeMillis();
        root.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        if (longPress) {
            // While the finger is down, the main looper clock moves 100 ms past the long-press
            // timeout, so the long-press callback fires before the up event.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 100));
        }
        // Both events share the down time, so they form one gesture.
        root.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        settle();
    }
}
