/*
 * Robolectric tests of the application manager list and of the drawer's device-info entry. Each
 * test starts from empty storage with one extra package registered through the shadow package
 * manager. It drives the screen by its texts through Device, then checks the intent the activity
 * started or the latest toast. Turning on activity checking makes intents that nothing resolves
 * fail, which is how the fallback paths are reached.
 */
package com.dortevik.filemanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;

/** The application manager and the device-info entry of the drawer. */
@RunWith(RobolectricTestRunner.class)
public class AppsTest {

    /**
     * Update time given to every registered package; the manager row shows it formatted.
     */
    private static final long UPDATED = 1_500_000_000_000L;
    private final ShadowPackageManager packages = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());

    @Before
    public void setUp() throws Exception {
        // Empties the storage folders and clears recorded purchases before the package is
        // registered.
        Device.storage();
        install("com.example.notes");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    private void install(String name) {
        PackageInfo app = new PackageInfo();
        app.packageName = name;
        app.versionName = "2.1";
        app.lastUpdateTime = UPDATED;
        app.applicationInfo = new ApplicationInfo();
        app.applicationInfo.packageName = name;
        // The share test expects this path verbatim after the file provider's root prefix.
        app.applicationInfo.sourceDir = "/data/app/" + name + "/base.apk";
        packages.installPackage(app);
    }

    /** Opens the application manager from the drawer and taps a button of the notes app's row. */
    private static MainActivity tapInNotesRow(int button) {
        MainActivity activity = Device.launch();
        Device.tap("Open navigation drawer");
        Device.tap("Application Manager");
        // The row is found by its full label, which joins name, version and formatted update time
        // with newlines. Its grandparent is the row that holds the buttons. The date pattern must
        // match the app's, or find fails and lists the screen's texts.
        View row = (View) Device.find("com.example.notes\nVersion 2.1\nLast update on "
                + new SimpleDateFormat("dd-MM-yyy hh:mm a").format(new Date(UPDATED)))
                .getParent().getParent();
        Device.touch(row.findViewById(button), false);
        return activity;
    }

    @Test
    public void theDrawerCountsTheAppsAndTheManagerListsThem() {
        Device.launch();
        Device.tap("Open navigation drawer");
        // Two apps: the registered notes package and the app under test itself.
        assertTrue(Device.texts().contains("2 apps installed"));

        Device.tap("Application Manager");

        assertTrue(Device.texts().contains("File Manager"));
        // texts() holds whole TextView texts, so this row's label has to end right after the
        // version line.
        assertTrue(Device.texts().contains("com.dortevik.filemanager\nVersion 1.0\n"));
    }

    @Test
    public void shareSendsTheApkThroughTheFileProvider() {
        MainActivity activity = tapInNotesRow(R.id.imgBtn_share);

        // The started intent is a chooser; the actual send intent is its EXTRA_INTENT.
        Intent share = Device.sent(activity).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("application/vnd.android.package-archive", share.getType());
        assertEquals(Uri.parse("content://com.dortevik.filemanager/root/data/app/com.example.notes/base.apk"),
                share.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void infoOpensTheAppDetailsOrSaysItCannot() {
        MainActivity activity = tapInNotesRow(R.id.imgBtn_info);
        Intent info = Device.sent(activity);
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, info.getAction());
        assertEquals("package:com.example.notes", info.getDataString());

        // With activity checking on, starting an intent that no activity resolves throws, and the
        // app is expected to answer with this toast.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        tapInNotesRow(R.id.imgBtn_info);
        assertEquals("Could not open the app info", ShadowToast.getTextOfLatestToast());
    }

    /** Opens the drawer and taps its last entry, Device info. */
    private static MainActivity openDeviceInfo() {
        MainActivity activity = Device.launch();
        Device.tap("Open navigation drawer");
        RecyclerView drawer = activity.findViewById(R.id.navigation_drawer).findViewById(R.id.recyclerView);
        // The entry is the drawer's last row; scrolling there and settling gets it bound and laid
        // out, since find only sees shown views.
        drawer.scrollToPosition(drawer.getAdapter().getItemCount() - 1);
        Device.settle();
        Device.tap("Device info");
        return activity;
    }

    @Test
    public void deviceInfoOpensTheCompanionAppWhereItIsInstalled() {
        install("com.dortevik.deviceinfo");
        ResolveInfo launcher = new ResolveInfo();
        launcher.activityInfo = new ActivityInfo();
        launcher.activityInfo.packageName = "com.dortevik.deviceinfo";
        launcher.activityInfo.name = "com.dortevik.deviceinfo.Main";
        // Registers a launcher activity for the companion package, so the app's launch intent for
        // it resolves.
        packages.addResolveInfoForIntent(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage("com.dortevik.deviceinfo"), launcher);

        MainActivity activity = openDeviceInfo();

        assertEquals("com.dortevik.deviceinfo", Device.sent(activity).getComponent().getPackageName());
    }

    @Test
    public void deviceInfoOffersTheStorePageElseACustomTab() {
        MainActivity activity = openDeviceInfo();
        // Without the companion app a dialog appears, and OK first sends the store link, which
        // goes through while activities aren't checked.
        Device.tap("OK");
        assertEquals("market://details?id=com.dortevik.deviceinfo", Device.sent(activity).getDataString());

        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        Uri web = Uri.parse("http://play.google.com/store/apps/details?id=com.dortevik.deviceinfo");
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "com.example.browser";
        browser.activityInfo.name = "com.example.browser.Tab";
        // With checking on, the store link has no handler and only the web URL resolves, to this
        // browser, so the second OK is expected to send that URL.
        packages.addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, web), browser);
        openDeviceInfo();
        Device.tap("OK");
        // Robolectric keeps one queue of started intents for the application, so reading it
        // through the first activity sees what the second launch sent.
        assertEquals(web, Device.sent(activity).getData());
    }
}
