/*
 * Robolectric tests of the free and pro states, all starting from a storage holding a.txt. Pro
 * state is decided at launch: a purchase recorded through BillingManager.recordPurchaseForTest()
 * before Device.launch() is what the activity finds. From it the activity sets IN_APP_PURCHASED,
 * hides or shows the ad, and keeps or resets the preferences that only pro may change.
 */
package com.dortevik.filemanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import app.billing.helper.BillingManager;
import com.dortevik.util.Prefs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** First run, the free screen, the pro upgrade through the billing stand-in, and exit. */
@RunWith(RobolectricTestRunner.class)
public class ProTest {

    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        Device.storage("a.txt");
    }

    @Test
    public void firstRunStoresTheDefaultsOnce() {
        // No activity has been launched yet, so these values were stored when the application was
        // created.
        assertEquals(0, Prefs.getInt(app, "SORT_BY"));
        assertEquals(0, Prefs.getInt(app, "LIST_GRID_VIEW"));
        assertEquals(0, Prefs.getInt(app, "APP_THEME"));
        assertTrue(Prefs.getBoolean(app, "DID_SORT_BY_ASCENDING"));
        assertTrue(Prefs.getBoolean(app, "DID_SHOW_FOLDER_FIRST"));
        assertTrue(Prefs.getBoolean(app, "DID_SHOW_THUMBNAIL"));
        assertFalse(Prefs.getBoolean(app, "DID_SHOW_CATEGORIES"));
        assertFalse(Prefs.getBoolean(app, "DID_SHOW_HIDDEN_FILES"));
        assertFalse(Prefs.getBoolean(app, "IN_APP_PURCHASED"));

        Prefs.putInt(app, "SORT_BY", 2);
        // A second call keeps the value already stored instead of writing the default back.
        FileManagerApplication.initDefaultPreferences(app);
        assertEquals(2, Prefs.getInt(app, "SORT_BY"));
    }

    @Test
    public void aFreeStartShowsTheAdAndTheBuyEntry() {
        MainActivity activity = Device.launch();

        assertEquals(View.VISIBLE, activity.findViewById(R.id.adView).getVisibility());
        assertEquals("Free version 1.0", ((TextView) activity.findViewById(R.id.txtView_version)).getText().toString());
        Device.tap("More options");
        assertTrue(Device.texts().contains("Buy pro version"));
    }

    @Test
    public void theUnpaidPurchaseFlowChangesNothing() {
        MainActivity activity = Device.launch();

        Device.menu("Buy pro version");

        // The first log line under this tag carries the purchase event; no purchase is recorded,
        // so nothing else changes.
        assertTrue(ShadowLog.getLogsForTag("FirebaseAnalytics").get(0).msg.contains("initiating_pro_version_purchase"));
        assertFalse(Prefs.getBoolean(app, "IN_APP_PURCHASED"));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.adView).getVisibility());
    }

    @Test
    public void theProPurchaseUnlocksTheProVersionWithOneCongratulation() {
        // Recorded before the launch so the launch's purchase check finds it.
        BillingManager.recordPurchaseForTest("filemanager_01");
        MainActivity activity = Device.launch();

        assertEquals(app.getString(R.string.txt_congratulation), ShadowToast.getTextOfLatestToast());
        assertTrue(Prefs.getBoolean(app, "IN_APP_PURCHASED"));
        assertEquals(View.GONE, activity.findViewById(R.id.adView).getVisibility());
        assertEquals("Pro version 1.0", ((TextView) activity.findViewById(R.id.txtView_version)).getText().toString());
        Device.tap("Internal Storage");
        Device.tap("More options");
        assertTrue(Device.texts().contains("Show hidden files"));
        assertFalse(Device.texts().contains("Buy pro version"));

        // A second launch with the purchase already applied shows no second congratulation, so the
        // toast count stays 1.
        activity.finish();
        Device.launch();
        assertEquals(1, ShadowToast.shownToastCount());
    }

    @Test
    public void aPurchaseOfAnotherProductResetsTheProPreferences() {
        Prefs.putBoolean(app, "IN_APP_PURCHASED", true);
        Prefs.putInt(app, "LIST_GRID_VIEW", 1);
        Prefs.putInt(app, "APP_THEME", 1);
        Prefs.putBoolean(app, "DID_SHOW_HIDDEN_FILES", true);
        Prefs.putBoolean(app, "DID_SHOW_CATEGORIES", true);
        // A purchase of any product other than "filemanager_01" counts as free, so every pro-only
        // preference falls back to its default.
        BillingManager.recordPurchaseForTest("other_product");

        MainActivity activity = Device.launch();

        assertFalse(Prefs.getBoolean(app, "IN_APP_PURCHASED"));
        assertEquals(0, Prefs.getInt(app, "LIST_GRID_VIEW"));
        assertEquals(0, Prefs.getInt(app, "APP_THEME"));
        assertFalse(Prefs.getBoolean(app, "DID_SHOW_HIDDEN_FILES"));
        assertFalse(Prefs.getBoolean(app, "DID_SHOW_CATEGORIES"));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.adView).getVisibility());
    }

    @Test
    public void exitFinishesTheActivity() {
        MainActivity activity = Device.launch();

        Device.menu("Exit");

        assertTrue(activity.isFinishing());
    }
}
