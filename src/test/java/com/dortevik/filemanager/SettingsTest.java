/*
 * Robolectric tests of SettingsActivity. open() builds the activity and returns a preference by
 * key; settings() finds the fragment under the tag "Settings"; tap() scrolls to an entry and taps
 * its title. All three rely on the activity field, so open() must run first in each test.
 * Device.sent(activity) gives the intents the activity started, which is how the support entries
 * are checked without leaving the screen.
 */
package com.dortevik.filemanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;

import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

import app.billing.helper.BillingManager;
import com.dortevik.util.Prefs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The settings screen, free and pro, and what its entries do. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * Set by open() and used by settings(), tap() and the intent checks.
     */
    private SettingsActivity activity;

    @Before
    public void setUp() throws Exception {
        Device.storage("b/", "a.txt", "c.txt");
    }

    private Preference open(String key) {
        activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        Device.settle();
        // findPreference returns null when the key is not on the screen, which the pro test uses
        // for the removed purchase entry.
        return settings().findPreference(key);
    }

    private PreferenceFragmentCompat settings() {
        return (PreferenceFragmentCompat) activity.getSupportFragmentManager().findFragmentByTag("Settings");
    }

    /** Scrolls to the entry and taps it. */
    private void tap(String key, String title) {
        // A row off screen has no view, so its title cannot be found until it is scrolled into the
        // list.
        settings().scrollToPreference(key);
        Device.settle();
        Device.tap(title);
    }

    @Test
    public void theFreeVersionDisablesTheProEntriesAndStoresTheirDefaults() {
        // These are pro values stored in a free state; opening the screen must set them back to 0
        // and false.
        Prefs.putInt(app, "APP_THEME", 1);
        Prefs.putInt(app, "LIST_GRID_VIEW", 1);
        Prefs.putBoolean(app, "DID_SHOW_HIDDEN_FILES", true);

        Preference theme = open("key_set_app_theme");

        assertFalse(theme.isEnabled());
        assertEquals("Available in the pro version", theme.getSummary());
        assertFalse(settings().findPreference("key_show_hidden_files").isEnabled());
        assertEquals("Free version 1.0", settings().findPreference("key_build_version").getTitle());
        assertEquals(0, Prefs.getInt(app, "APP_THEME"));
        assertEquals(0, Prefs.getInt(app, "LIST_GRID_VIEW"));
        assertFalse(Prefs.getBoolean(app, "DID_SHOW_HIDDEN_FILES"));
    }

    @Test
    public void theProVersionDropsThePurchaseEntryAndEnablesTheRest() {
        // Recorded before open() so the screen is built in the pro state.
        BillingManager.recordPurchaseForTest("filemanager_01");

        Preference theme = open("key_set_app_theme");

        assertNull(settings().findPreference("key_purchase"));
        assertTrue(theme.isEnabled() && settings().findPreference("key_show_categories").isEnabled());
        assertEquals("Choose the light or dark theme", theme.getSummary());
        assertEquals("Pro version 1.0", settings().findPreference("key_build_version").getTitle());
    }

    @Test
    public void unsettingFoldersFirstMixesThemIntoTheListing() {
        open("key_show_folder_first");
        // The entry defaults to checked, so one tap turns it off.
        tap("key_show_folder_first", "Show folders first");
        assertFalse(Prefs.getBoolean(app, "DID_SHOW_FOLDER_FIRST"));
        activity.finish();

        Device.launch();
        Device.tap("Internal Storage");

        List<String> names = new ArrayList<>(Device.texts());
        // retainAll keeps only the three names, in screen order, so the check sees folder b sorted
        // between the two files by name.
        names.retainAll(Arrays.asList("a.txt", "b", "c.txt"));
        assertEquals(Arrays.asList("a.txt", "b", "c.txt"), names);
    }

    @Test
    public void aThemeChangeIsStoredAndRelaunchesTheApp() {
        BillingManager.recordPurchaseForTest("filemanager_01");
        open("key_set_app_theme");

        tap("key_set_app_theme", "App theme");
        Device.tap("Dark");

        assertEquals(1, Prefs.getInt(app, "APP_THEME"));
        Intent relaunch = Device.sent(activity);
        assertEquals(MainActivity.class.getName(), relaunch.getComponent().getClassName());
        // CLEAR_TOP makes the relaunch replace the activities already open, so the new theme
        // applies everywhere.
        assertTrue((relaunch.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
    }

    @Test
    public void clearCacheReportsBothSteps() throws Exception {
        open("key_clear_cache");

        tap("key_clear_cache", "Clear cache");
        assertTrue(ShadowToast.showedToast("Clearing cache…"));

        // The second toast comes after work off the main thread, so this polls up to 100 times
        // every 20 ms, about 2 seconds in all.
        for (int i = 0; i < 100 && !"Cache cleared".equals(ShadowToast.getTextOfLatestToast()); i++) {
            Thread.sleep(20);
            Device.settle();
        }
        assertEquals("Cache cleared", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theSupportEntriesSendTheirIntents() {
        open("key_support");

        tap("key_tell_your_friend", "Tell a friend");
        // The share is sent wrapped in a chooser, so the real intent is its EXTRA_INTENT.
        Intent share = Device.sent(activity).getParcelableExtra(Intent.EXTRA_INTENT);
        // The shared text ends with the app's store details link.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("details?id=com.dortevik.filemanager"));

        tap("key_rate_this_app", "Rate this app");
        assertEquals("market://details?id=com.dortevik.filemanager", Device.sent(activity).getDataString());

        tap("key_policy", "Privacy policy");
        assertEquals("http://www.vendor.example/policy/file-manager", Device.sent(activity).getDataString());

        tap("key_terms", "Terms of use");
        assertEquals("http://www.vendor.example/terms/file-manager", Device.sent(activity).getDataString());

        tap("key_contact_us", "Contact us");
        assertEquals("http://www.vendor.example/", Device.sent(activity).getDataString());

        tap("key_send_feedback", "Send feedback");
        // Feedback is a chooser too, holding a mailto intent addressed to the support mailbox.
        Intent mail = Device.sent(activity).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("mailto", mail.getScheme());
        assertEquals("support@vendor.example", mail.getData().getSchemeSpecificPart());
    }
}
