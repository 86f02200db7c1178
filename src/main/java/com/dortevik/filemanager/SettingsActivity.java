/*
 * Shows the settings screen and keeps some options behind a one-time in-app purchase. The activity
 * picks a light or dark theme from APP_THEME, inflates its layout and commits a SettingsFragment
 * under the tag "Settings". A billing manager built in onStart reports purchases to
 * BillingUpdateListener, which sets or clears the IN_APP_PURCHASED flag and calls
 * refreshPreferences on that fragment. refreshPreferences reads the flag and the other Prefs keys,
 * then either unlocks the pro options or resets and disables them. Each preference listener writes
 * its new value straight to Prefs, and the link items open share, store, web or mail screens.
 */
package com.dortevik.filemanager;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.preference.CheckBoxPreference;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceCategory;
import androidx.preference.PreferenceScreen;

import com.dortevik.util.DateUtils;
import com.dortevik.util.ErrorLogger;
import com.dortevik.util.Prefs;

import java.util.Iterator;
import java.util.List;

public class SettingsActivity extends androidx.appcompat.app.AppCompatActivity {
   /**
    * Built in each onStart and released in onDestroy; it is null before the first onStart, and
    * every method that uses it checks for that.
    */
   private app.billing.helper.BillingManager billingManager;
   /**
    * The activity itself, kept as a Context for Prefs calls, toasts and setting the theme.
    */
   private final Context context = this;
   private BillingUpdateListener updateListener = new BillingUpdateListener();

   /**
    * Asks the billing manager to buy the single in-app product "filemanager_01", and does nothing
    * if onStart has not built the manager yet. The result comes back through
    * BillingUpdateListener.onPurchasesUpdated.
    */
   private void launchPurchaseFlow() {
      app.billing.helper.BillingManager manager = this.billingManager;
      if (manager != null) {
         manager.initiatePurchaseFlow("filemanager_01", "inapp");
      }

   }

   /**
    * Clears the purchase flag and redraws the settings, which makes refreshPreferences reset and
    * lock the pro-only options.
    */
   private void revokeProAccess() {
      Prefs.putBoolean(this.context, "IN_APP_PURCHASED", false);
      this.refreshSettingsFragment();
   }

   private void showToast(String message) {
      Toast.makeText(this.context, message, Toast.LENGTH_SHORT).show();
   }

   /**
    * Shows the congratulation toast only when the flag changes from false to true, so a repeated
    * report for a product already owned stays silent. The flag is written and the settings are
    * redrawn in both cases.
    */
   private void grantProAccess() {
      Context ctx;
      if (!Prefs.getBoolean(this.context, "IN_APP_PURCHASED")) {
         ctx = this.context;
         this.showToast(ctx.getString(R.string.txt_congratulation));
      }

      Prefs.putBoolean(this.context, "IN_APP_PURCHASED", true);
      this.refreshSettingsFragment();
   }

   @Override
   protected void onCreate(Bundle bundle) {
      // The theme must be set before super.onCreate and setContentView so the inflated views use
      // it. APP_THEME 0 selects the light style, and any other value selects the dark one.
      String themeKey = "APP_THEME";
      if (Prefs.getInt(this.context, themeKey) == 0) {
         this.context.setTheme(R.style.AppTheme_Settings);
      } else {
         this.context.setTheme(R.style.AppTheme_Settings_Dark);
      }

      super.onCreate(bundle);
      this.setContentView(R.layout.activity_settings);
      Toolbar toolbar = (Toolbar)this.findViewById(R.id.toolbar);
      if (toolbar != null) {
         this.setSupportActionBar(toolbar);
         // The toolbar popup follows the same rule as the screen theme: 0 gives light, anything
         // else gives dark.
         int theme = Prefs.getInt(this.context, themeKey);
         int popupTheme = R.style.Toolbar_Popup;
         if (theme != 0) {
            popupTheme = R.style.Toolbar_Popup_Dark;
         }

         toolbar.setPopupTheme(popupTheme);
         // Tapping the navigation icon closes the settings screen.
         toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               SettingsActivity.this.finish();
            }
         });
      }

      FragmentManager fragmentManager = this.getSupportFragmentManager();
      SettingsActivity.SettingsFragment fragment = new SettingsActivity.SettingsFragment();
      FragmentTransaction transaction = fragmentManager.beginTransaction();
      // refreshSettingsFragment finds this fragment again by the tag "Settings", so both places
      // must use the same string.
      transaction.replace(R.id.container, fragment, "Settings");
      transaction.commit();
   }

   @Override
   public void onDestroy() {
      app.billing.helper.BillingManager manager = this.billingManager;
      if (manager != null) {
         manager.destroy();
      }

      super.onDestroy();
   }

   @Override
   protected void onResume() {
      super.onResume();
      app.billing.helper.BillingManager manager = this.billingManager;
      // Purchases are read again on every resume, but only when the manager reports response code
      // 0, so the flag is checked each time the screen returns to the foreground.
      if (manager != null && manager.getBillingClientResponseCode() == 0) {
         this.billingManager.queryPurchases();
      }

   }

   @Override
   protected void onStart() {
      super.onStart();
      // Building the manager here means it exists whenever onResume runs, because onResume always
      // follows onStart.
      this.billingManager = new app.billing.helper.BillingManager(this, this.updateListener);
   }

   /**
    * Call this only after the fragment committed in onCreate is attached under the tag "Settings",
    * because the lookup and cast rely on finding it.
    */
   private void refreshSettingsFragment() {
      ((SettingsActivity.SettingsFragment)this.getSupportFragmentManager().findFragmentByTag("Settings")).refreshPreferences();
   }

   /**
    * Receives billing callbacks for this activity and turns them into the IN_APP_PURCHASED flag.
    */
   private class BillingUpdateListener implements app.billing.helper.BillingManager.UpdateListener {
      @Override
      public void onBillingClientSetupFinished() {
         // Setup completion is only logged here; purchases are queried later from onResume.
         ErrorLogger.log("UpdateListener.onBillingClientSetupFinished");
      }

      @Override
      public void onPurchasesUpdated(List<com.android.billingclient.api.Purchase> purchases) {
         // Each purchase overwrites the flag in turn, so the last one in the list decides. For
         // example, [filemanager_01] grants access, while [filemanager_01, other] ends revoked. An
         // empty list changes nothing.
         Iterator iterator = purchases.iterator();

         while(iterator.hasNext()) {
            if (((com.android.billingclient.api.Purchase)iterator.next()).getSku().equals("filemanager_01")) {
               SettingsActivity.this.grantProAccess();
            } else {
               SettingsActivity.this.revokeProAccess();
            }
         }

      }
   }

   /**
    * A preference screen built from R.xml.settings. Its fields hold the preferences found by key,
    * so refreshPreferences and the listeners can reach them.
    */
   public static class SettingsFragment extends androidx.preference.PreferenceFragmentCompat {
      /**
       * The host activity, set in onCreatePreferences; the listeners use it for Prefs, toasts,
       * strings and the purchase flow.
       */
      SettingsActivity activity;
      Preference buildVersionPreference;
      Preference buyProPreference;
      Preference clearCachePreference;
      Preference copyrightsPreference;
      Preference policyPreference;
      PreferenceCategory appPreferencesCategory;
      ListPreference appThemePreference;
      PreferenceScreen preferenceScreen;
      PreferenceCategory purchaseCategory;
      Preference rateAppPreference;
      Preference sendFeedbackPreference;
      CheckBoxPreference showCategoriesPreference;
      CheckBoxPreference showFolderFirstPreference;
      CheckBoxPreference showHiddenFilesPreference;
      CheckBoxPreference showThumbnailsPreference;
      Preference contactUsPreference;
      Preference termsPreference;
      Preference tellFriendPreference;
      PreferenceCategory supportCategory;

      /**
       * Copies Prefs into the widgets. With the purchase flag set, the buy category is removed and
       * the theme, categories and hidden-files options are enabled with their stored values.
       * Without the flag, LIST_GRID_VIEW, APP_THEME, DID_SHOW_CATEGORIES and DID_SHOW_HIDDEN_FILES
       * are reset to 0 or false and their widgets are disabled, so revoking the purchase also
       * drops those choices.
       */
      private void refreshPreferences() {
         String versionText;
         Preference versionPreference;
         if (Prefs.getBoolean(this.activity, "IN_APP_PURCHASED")) {
            boolean shown;
            this.preferenceScreen.removePreference(this.purchaseCategory);
            int theme = Prefs.getInt(this.activity, "APP_THEME");
            this.appThemePreference.setEnabled(true);
            // setValueIndex needs theme to be a valid entry index, and setValue then runs with its
            // string form. Theme 1, for example, selects the second entry and the value "1", so
            // the list's values must be "0", "1" and so on, in entry order.
            this.appThemePreference.setValueIndex(theme);
            this.appThemePreference.setValue(String.valueOf(theme));
            this.appThemePreference.setSummary(R.string.txt_set_app_theme_info);
            shown = Prefs.getBoolean(this.activity, "DID_SHOW_CATEGORIES");
            this.showCategoriesPreference.setChecked(shown);
            this.showCategoriesPreference.setEnabled(true);
            this.showCategoriesPreference.setSummary(R.string.txt_show_categories_info);
            shown = Prefs.getBoolean(this.activity, "DID_SHOW_HIDDEN_FILES");
            this.showHiddenFilesPreference.setChecked(shown);
            this.showHiddenFilesPreference.setEnabled(true);
            // In the pro state the hidden-files box shows no summary, which replaces the text
            // shown while it is locked.
            this.showHiddenFilesPreference.setSummary((CharSequence)null);
            versionPreference = this.buildVersionPreference;
            SettingsActivity host = this.activity;
            // The version title uses the pro wording, filled in with the version_name resource.
            versionText = host.getString(R.string.txt_app_pro_version, this.getResources().getString(R.string.version_name));
         } else {
            // In the free state the stored values are reset as well as the widgets, so other
            // screens that read Prefs also fall back to the defaults.
            Prefs.putInt(this.activity, "LIST_GRID_VIEW", 0);
            this.appThemePreference.setEnabled(false);
            Prefs.putInt(this.activity, "APP_THEME", 0);
            this.appThemePreference.setSummary(R.string.txt_available_in_pro_version);
            Prefs.putBoolean(this.activity, "DID_SHOW_CATEGORIES", false);
            this.showCategoriesPreference.setChecked(false);
            this.showCategoriesPreference.setEnabled(false);
            this.showCategoriesPreference.setSummary(R.string.txt_available_in_pro_version);
            Prefs.putBoolean(this.activity, "DID_SHOW_HIDDEN_FILES", false);
            this.showHiddenFilesPreference.setChecked(false);
            this.showHiddenFilesPreference.setEnabled(false);
            this.showHiddenFilesPreference.setSummary(R.string.txt_available_in_pro_version);
            versionPreference = this.buildVersionPreference;
            SettingsActivity host = this.activity;
            versionText = host.getString(R.string.txt_app_version, this.getResources().getString(R.string.version_name));
         }

         // The folder-first and thumbnail options are not locked; they show their stored values in
         // both states.
         versionPreference.setTitle(versionText);
         boolean checked = Prefs.getBoolean(this.activity, "DID_SHOW_FOLDER_FIRST");
         this.showFolderFirstPreference.setChecked(checked);
         checked = Prefs.getBoolean(this.activity, "DID_SHOW_THUMBNAIL");
         this.showThumbnailsPreference.setChecked(checked);
      }

      @Override
      public void onCreatePreferences(Bundle bundle, String rootKey) {
         // The host is cast to SettingsActivity, so this fragment must only be attached to that
         // activity.
         this.activity = (SettingsActivity)this.getActivity();
         // Each lookup below uses a key string resource that must exist in R.xml.settings. The
         // casts and the calls after them assume every preference is found and has the cast type.
         this.addPreferencesFromResource(R.xml.settings);
         this.preferenceScreen = (PreferenceScreen)this.findPreference(this.getResources().getString(R.string.key_preference_screen));
         this.purchaseCategory = (PreferenceCategory)this.findPreference(this.getResources().getString(R.string.key_purchase));
         this.buyProPreference = this.findPreference(this.getResources().getString(R.string.key_buy_pro_version));
         this.appPreferencesCategory = (PreferenceCategory)this.findPreference(this.getResources().getString(R.string.key_app_preferences));
         this.appThemePreference = (ListPreference)this.findPreference(this.getResources().getString(R.string.key_set_app_theme));
         this.showCategoriesPreference = (CheckBoxPreference)this.findPreference(this.getResources().getString(R.string.key_show_categories));
         this.showHiddenFilesPreference = (CheckBoxPreference)this.findPreference(this.getResources().getString(R.string.key_show_hidden_files));
         this.showFolderFirstPreference = (CheckBoxPreference)this.findPreference(this.getResources().getString(R.string.key_show_folder_first));
         this.showThumbnailsPreference = (CheckBoxPreference)this.findPreference(this.getResources().getString(R.string.key_show_thumbnails));
         this.clearCachePreference = this.findPreference(this.getResources().getString(R.string.key_clear_cache));
         this.supportCategory = (PreferenceCategory)this.findPreference(this.getResources().getString(R.string.key_support));
         this.tellFriendPreference = this.findPreference(this.getResources().getString(R.string.key_tell_your_friend));
         this.rateAppPreference = this.findPreference(this.getResources().getString(R.string.key_rate_this_app));
         this.policyPreference = this.findPreference(this.getResources().getString(R.string.key_policy));
         this.termsPreference = this.findPreference(this.getResources().getString(R.string.key_terms));
         this.contactUsPreference = this.findPreference(this.getResources().getString(R.string.key_contact_us));
         this.sendFeedbackPreference = this.findPreference(this.getResources().getString(R.string.key_send_feedback));
         this.buildVersionPreference = this.findPreference(this.getResources().getString(R.string.key_build_version));
         this.copyrightsPreference = this.findPreference(this.getResources().getString(R.string.key_copyrights));
         // Removes the left padding that would otherwise be kept for icons on every item.
         this.purchaseCategory.setIconSpaceReserved(false);
         this.buyProPreference.setIconSpaceReserved(false);
         this.appPreferencesCategory.setIconSpaceReserved(false);
         this.appThemePreference.setIconSpaceReserved(false);
         this.showCategoriesPreference.setIconSpaceReserved(false);
         this.showHiddenFilesPreference.setIconSpaceReserved(false);
         this.showFolderFirstPreference.setIconSpaceReserved(false);
         this.showThumbnailsPreference.setIconSpaceReserved(false);
         this.clearCachePreference.setIconSpaceReserved(false);
         this.supportCategory.setIconSpaceReserved(false);
         this.tellFriendPreference.setIconSpaceReserved(false);
         this.rateAppPreference.setIconSpaceReserved(false);
         this.policyPreference.setIconSpaceReserved(false);
         this.termsPreference.setIconSpaceReserved(false);
         this.contactUsPreference.setIconSpaceReserved(false);
         this.sendFeedbackPreference.setIconSpaceReserved(false);
         this.buildVersionPreference.setIconSpaceReserved(false);
         this.copyrightsPreference.setIconSpaceReserved(false);
         // All six link items share one listener type, which branches on the key of the clicked
         // preference.
         this.buyProPreference.setOnPreferenceClickListener(new SettingsActivity.SettingsFragment.ProVersionClickListener());
         this.appThemePreference.setOnPreferenceChangeListener(new SettingsActivity.SettingsFragment.AppThemeChangeListener());
         this.showCategoriesPreference.setOnPreferenceChangeListener(new SettingsActivity.SettingsFragment.CategoriesChangeListener());
         this.showHiddenFilesPreference.setOnPreferenceChangeListener(new SettingsActivity.SettingsFragment.HiddenFilesChangeListener());
         this.showFolderFirstPreference.setOnPreferenceChangeListener(new SettingsActivity.SettingsFragment.FolderFirstChangeListener());
         this.showThumbnailsPreference.setOnPreferenceChangeListener(new SettingsActivity.SettingsFragment.ThumbnailChangeListener());
         this.clearCachePreference.setOnPreferenceClickListener(new SettingsActivity.SettingsFragment.CacheClearClickListener());
         this.tellFriendPreference.setOnPreferenceClickListener(new SettingsActivity.SettingsFragment.LinkPreferenceClickListener());
         this.rateAppPreference.setOnPreferenceClickListener(new SettingsActivity.SettingsFragment.LinkPreferenceClickListener());
         this.policyPreference.setOnPreferenceClickListener(new SettingsActivity.SettingsFragment.LinkPreferenceClickListener());
         this.termsPreference.setOnPreferenceClickListener(new SettingsActivity.SettingsFragment.LinkPreferenceClickListener());
         this.contactUsPreference.setOnPreferenceClickListener(new SettingsActivity.SettingsFragment.LinkPreferenceClickListener());
         this.sendFeedbackPreference.setOnPreferenceClickListener(new SettingsActivity.SettingsFragment.LinkPreferenceClickListener());
         // Runs last because it uses most of the fields assigned above.
         this.refreshPreferences();
      }

      /**
       * Stores the chosen theme and restarts the app's launch activity so the screens are rebuilt
       * with it.
       */
      private class AppThemeChangeListener implements Preference.OnPreferenceChangeListener {
         @Override
         public boolean onPreferenceChange(Preference preference, Object newValue) {
            // The list value arrives as a string; for example, "1" becomes theme 1.
            int theme = Integer.valueOf(newValue.toString());
            Prefs.putInt(SettingsFragment.this.activity, "APP_THEME", theme);
            PackageManager packageManager = SettingsFragment.this.activity.getPackageManager();
            Intent launchIntent = packageManager.getLaunchIntentForPackage(DateUtils.getAppPackage(SettingsFragment.this.activity));
            if (launchIntent != null) {
               // FLAG_ACTIVITY_CLEAR_TOP closes the activities above the launch activity when it
               // is already in the task, so the settings screen goes away too.
               launchIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
               SettingsFragment.this.startActivity(launchIntent);
               return true;
            } else {
               // Returning false makes the preference library discard the change in the list, even
               // though APP_THEME was already written above.
               return false;
            }
         }
      }

      private class CacheClearClickListener implements Preference.OnPreferenceClickListener {
         @Override
         public boolean onPreferenceClick(Preference preference) {
            SettingsActivity host = SettingsFragment.this.activity;
            host.showToast(host.getString(R.string.txt_clearing_cache));
            // Glide's memory cache is cleared here on the main thread. clearDiskCache runs on a
            // new thread because it must not run on the main thread.
            com.bumptech.glide.Glide.get(SettingsFragment.this.activity).clearMemory();
            (new Thread() {
               @Override
               public void run() {
                  com.bumptech.glide.Glide.get(SettingsFragment.this.activity).clearDiskCache();
                  // The toast that reports completion is posted back to the UI thread.
                  SettingsFragment.this.activity.runOnUiThread(new Runnable() {
                     @Override
                     public void run() {
                        SettingsActivity host = SettingsFragment.this.activity;
                        host.showToast(host.getString(R.string.txt_cache_cleared));
                     }
                  });
               }
            }).start();
            // Returning false lets the preference's default click handling run as well.
            return false;
         }
      }

      /**
       * Copies the new checked state to its Prefs key and returns true, so the checkbox accepts
       * the change. The folder-first, hidden-files and thumbnail listeners below follow the same
       * pattern.
       */
      private class CategoriesChangeListener implements Preference.OnPreferenceChangeListener {
         @Override
         public boolean onPreferenceChange(Preference preference, Object newValue) {
            boolean checked = (Boolean)newValue;
            Prefs.putBoolean(SettingsFragment.this.activity, "DID_SHOW_CATEGORIES", checked);
            return true;
         }
      }

      private class FolderFirstChangeListener implements Preference.OnPreferenceChangeListener {
         @Override
         public boolean onPreferenceChange(Preference preference, Object newValue) {
            boolean checked = (Boolean)newValue;
            Prefs.putBoolean(SettingsFragment.this.activity, "DID_SHOW_FOLDER_FIRST", checked);
            return true;
         }
      }

      /**
       * The hidden-files value is only editable while the box is enabled, which refreshPreferences
       * allows in the pro state only.
       */
      private class HiddenFilesChangeListener implements Preference.OnPreferenceChangeListener {
         @Override
         public boolean onPreferenceChange(Preference preference, Object newValue) {
            boolean checked = (Boolean)newValue;
            Prefs.putBoolean(SettingsFragment.this.activity, "DID_SHOW_HIDDEN_FILES", checked);
            return true;
         }
      }

      /**
       * Maps the clicked preference's key to an action code, then opens the matching screen.
       */
      private class LinkPreferenceClickListener implements Preference.OnPreferenceClickListener {
         @Override
         public boolean onPreferenceClick(Preference preference) {
            String key = preference.getKey();
            byte action = -1;
            // These literals must equal the key strings given to the preferences. An unknown key
            // keeps -1, which matches no case below, so the click does nothing. For example,
            // "key_policy" gives 2 and opens the policy page.
            switch(key) {
            case "key_contact_us":
               action = 4;
               break;
            case "key_rate_this_app":
               action = 1;
               break;
            case "key_send_feedback":
               action = 5;
               break;
            case "key_policy":
               action = 2;
               break;
            case "key_tell_your_friend":
               action = 0;
               break;
            case "key_terms":
               action = 3;
               break;
            }

            Intent intent;
            Uri uri;
            androidx.browser.customtabs.CustomTabsIntent.Builder tabBuilder;
            switch(action) {
            // Action 0 shares a text containing the store link through a chooser.
            case 0:
               StringBuilder text = new StringBuilder();
               text.append("Get no. 1 File Manager App for Android Devices\nhttp://play.google.com/store/apps/details?id=");
               text.append(DateUtils.getAppPackage(SettingsFragment.this.activity));
               String shareText = text.toString();
               Intent shareIntent = new Intent(Intent.ACTION_SEND);
               shareIntent.putExtra(Intent.EXTRA_SUBJECT, "I want to share this app with you");
               shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);
               shareIntent.setType("text/plain");
               intent = Intent.createChooser(shareIntent, "Share with");
               SettingsFragment.this.startActivity(intent);
               break;
            case 1:
               // Action 1 opens the market: URI, and the catch below handles devices that have no
               // app for it.
               uri = Uri.parse("market://details?id=" + DateUtils.getAppPackage(SettingsFragment.this.activity));
               intent = new Intent(Intent.ACTION_VIEW, uri);

               try {
                  SettingsFragment.this.startActivity(intent);
               } catch (ActivityNotFoundException notFound) {
                  // No store app installed: open the store page in a browser instead.
                  uri = Uri.parse("http://play.google.com/store/apps/details?id=" + DateUtils.getAppPackage(SettingsFragment.this.activity));
                  intent = new Intent(Intent.ACTION_VIEW, uri);
                  SettingsFragment.this.startActivity(intent);
               }
               break;
            case 2:
               uri = Uri.parse("http://www.vendor.example/policy/file-manager");
               // Actions 2, 3 and 4 each open a web page in a Custom Tab that shows the page title
               // and uses the primaryColor resource for its toolbar.
               tabBuilder = new androidx.browser.customtabs.CustomTabsIntent.Builder();
               tabBuilder.setToolbarColor(androidx.core.content.ContextCompat.getColor(SettingsFragment.this.getContext(), R.color.primaryColor));
               tabBuilder.setShowTitle(true);
               tabBuilder.build().launchUrl(SettingsFragment.this.getContext(), uri);
               break;
            case 3:
               uri = Uri.parse("http://www.vendor.example/terms/file-manager");
               tabBuilder = new androidx.browser.customtabs.CustomTabsIntent.Builder();
               tabBuilder.setToolbarColor(androidx.core.content.ContextCompat.getColor(SettingsFragment.this.getContext(), R.color.primaryColor));
               tabBuilder.setShowTitle(true);
               tabBuilder.build().launchUrl(SettingsFragment.this.getContext(), uri);
               break;
            case 4:
               uri = Uri.parse("http://www.vendor.example/");
               tabBuilder = new androidx.browser.customtabs.CustomTabsIntent.Builder();
               tabBuilder.setToolbarColor(androidx.core.content.ContextCompat.getColor(SettingsFragment.this.getContext(), R.color.primaryColor));
               tabBuilder.setShowTitle(true);
               tabBuilder.build().launchUrl(SettingsFragment.this.getContext(), uri);
               break;
            case 5:
               // Action 5 opens a mail composer with the feedback subject, through a chooser
               // titled with txt_send_feedback.
               intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", "support@vendor.example", null));
               intent.putExtra(Intent.EXTRA_SUBJECT, "Feedback - File Manager");
               SettingsFragment.this.startActivity(Intent.createChooser(intent, SettingsFragment.this.activity.getString(R.string.txt_send_feedback)));
            }

            // Returning false lets the preference's default click handling run as well.
            return false;
         }
      }

      /**
       * Starts the purchase; the result returns through BillingUpdateListener, which then
       * refreshes this screen.
       */
      private class ProVersionClickListener implements Preference.OnPreferenceClickListener {
         @Override
         public boolean onPreferenceClick(Preference preference) {
            SettingsFragment.this.activity.launchPurchaseFlow();
            return false;
         }
      }

      /**
       * Follows the same pattern for thumbnails; returning true keeps the checkbox and
       * DID_SHOW_THUMBNAIL in step.
       */
      private class ThumbnailChangeListener implements Preference.OnPreferenceChangeListener {
         @Override
         public boolean onPreferenceChange(Preference preference, Object newValue) {
            boolean checked = (Boolean)newValue;
            Prefs.putBoolean(SettingsFragment.this.activity, "DID_SHOW_THUMBNAIL", checked);
            return true;
         }
      }
   }
}
