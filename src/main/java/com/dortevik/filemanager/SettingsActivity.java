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
import androidx.fragment.app.i;
import androidx.fragment.app.n;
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

public class SettingsActivity extends androidx.appcompat.app.e {
   private c.d.a.a_2 billingManager;
   private final Context context = this;
   private BillingUpdateListener updateListener = new BillingUpdateListener();

   private void launchPurchaseFlow() {
      c.d.a.a_2 manager = this.billingManager;
      if (manager != null) {
         manager.a("filemanager_01", "inapp");
      }

   }

   private void revokeProAccess() {
      Prefs.putBoolean(this.context, "IN_APP_PURCHASED", false);
      this.refreshSettingsFragment();
   }

   private void showToast(String message) {
      Toast.makeText(this.context, message, 0).show();
   }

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
         this.a(toolbar);
         int theme = Prefs.getInt(this.context, themeKey);
         int popupTheme = R.style.Toolbar_Popup;
         if (theme != 0) {
            popupTheme = R.style.Toolbar_Popup_Dark;
         }

         toolbar.setPopupTheme(popupTheme);
         toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               SettingsActivity.this.finish();
            }
         });
      }

      i fragmentManager = this.h();
      SettingsActivity.SettingsFragment fragment = new SettingsActivity.SettingsFragment();
      n transaction = fragmentManager.a();
      transaction.a(R.id.container, fragment, "Settings");
      transaction.b();
   }

   @Override
   public void onDestroy() {
      c.d.a.a_2 manager = this.billingManager;
      if (manager != null) {
         manager.b();
      }

      super.onDestroy();
   }

   @Override
   protected void onResume() {
      super.onResume();
      c.d.a.a_2 manager = this.billingManager;
      if (manager != null && manager.c() == 0) {
         this.billingManager.d();
      }

   }

   @Override
   protected void onStart() {
      super.onStart();
      this.billingManager = new c.d.a.a_2(this, this.updateListener);
   }

   private void refreshSettingsFragment() {
      ((SettingsActivity.SettingsFragment)this.h().a("Settings")).refreshPreferences();
   }

   private class BillingUpdateListener implements c.d.a.a_2.e {
      @Override
      public void a() {
         ErrorLogger.log("UpdateListener.onBillingClientSetupFinished");
      }

      @Override
      public void a(List<com.android.billingclient.api.g> purchases) {
         Iterator iterator = purchases.iterator();

         while(iterator.hasNext()) {
            if (((com.android.billingclient.api.g)iterator.next()).d().equals("filemanager_01")) {
               SettingsActivity.this.grantProAccess();
            } else {
               SettingsActivity.this.revokeProAccess();
            }
         }

      }
   }

   public static class SettingsFragment extends androidx.preference.g {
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

      private void refreshPreferences() {
         String versionText;
         Preference versionPreference;
         if (Prefs.getBoolean(this.activity, "IN_APP_PURCHASED")) {
            boolean shown;
            this.preferenceScreen.e(this.purchaseCategory);
            int theme = Prefs.getInt(this.activity, "APP_THEME");
            this.appThemePreference.d(true);
            this.appThemePreference.h(theme);
            this.appThemePreference.e(String.valueOf(theme));
            this.appThemePreference.f(R.string.txt_set_app_theme_info);
            shown = Prefs.getBoolean(this.activity, "DID_SHOW_CATEGORIES");
            this.showCategoriesPreference.f(shown);
            this.showCategoriesPreference.d(true);
            this.showCategoriesPreference.f(R.string.txt_show_categories_info);
            shown = Prefs.getBoolean(this.activity, "DID_SHOW_HIDDEN_FILES");
            this.showHiddenFilesPreference.f(shown);
            this.showHiddenFilesPreference.d(true);
            this.showHiddenFilesPreference.a((CharSequence)null);
            versionPreference = this.buildVersionPreference;
            SettingsActivity host = this.activity;
            versionText = host.getString(R.string.txt_app_pro_version, this.y().getString(R.string.version_name));
         } else {
            Prefs.putInt(this.activity, "LIST_GRID_VIEW", 0);
            this.appThemePreference.d(false);
            Prefs.putInt(this.activity, "APP_THEME", 0);
            this.appThemePreference.f(R.string.txt_available_in_pro_version);
            Prefs.putBoolean(this.activity, "DID_SHOW_CATEGORIES", false);
            this.showCategoriesPreference.f(false);
            this.showCategoriesPreference.d(false);
            this.showCategoriesPreference.f(R.string.txt_available_in_pro_version);
            Prefs.putBoolean(this.activity, "DID_SHOW_HIDDEN_FILES", false);
            this.showHiddenFilesPreference.f(false);
            this.showHiddenFilesPreference.d(false);
            this.showHiddenFilesPreference.f(R.string.txt_available_in_pro_version);
            versionPreference = this.buildVersionPreference;
            SettingsActivity host = this.activity;
            versionText = host.getString(R.string.txt_app_version, this.y().getString(R.string.version_name));
         }

         versionPreference.b(versionText);
         boolean checked = Prefs.getBoolean(this.activity, "DID_SHOW_FOLDER_FIRST");
         this.showFolderFirstPreference.f(checked);
         checked = Prefs.getBoolean(this.activity, "DID_SHOW_THUMBNAIL");
         this.showThumbnailsPreference.f(checked);
      }

      @Override
      public void a(Bundle bundle, String rootKey) {
         this.activity = (SettingsActivity)this.f();
         this.d(R.xml.settings);
         this.preferenceScreen = (PreferenceScreen)this.a(this.y().getString(R.string.key_preference_screen));
         this.purchaseCategory = (PreferenceCategory)this.a(this.y().getString(R.string.key_purchase));
         this.buyProPreference = this.a(this.y().getString(R.string.key_buy_pro_version));
         this.appPreferencesCategory = (PreferenceCategory)this.a(this.y().getString(R.string.key_app_preferences));
         this.appThemePreference = (ListPreference)this.a(this.y().getString(R.string.key_set_app_theme));
         this.showCategoriesPreference = (CheckBoxPreference)this.a(this.y().getString(R.string.key_show_categories));
         this.showHiddenFilesPreference = (CheckBoxPreference)this.a(this.y().getString(R.string.key_show_hidden_files));
         this.showFolderFirstPreference = (CheckBoxPreference)this.a(this.y().getString(R.string.key_show_folder_first));
         this.showThumbnailsPreference = (CheckBoxPreference)this.a(this.y().getString(R.string.key_show_thumbnails));
         this.clearCachePreference = this.a(this.y().getString(R.string.key_clear_cache));
         this.supportCategory = (PreferenceCategory)this.a(this.y().getString(R.string.key_support));
         this.tellFriendPreference = this.a(this.y().getString(R.string.key_tell_your_friend));
         this.rateAppPreference = this.a(this.y().getString(R.string.key_rate_this_app));
         this.policyPreference = this.a(this.y().getString(R.string.key_policy));
         this.termsPreference = this.a(this.y().getString(R.string.key_terms));
         this.contactUsPreference = this.a(this.y().getString(R.string.key_contact_us));
         this.sendFeedbackPreference = this.a(this.y().getString(R.string.key_send_feedback));
         this.buildVersionPreference = this.a(this.y().getString(R.string.key_build_version));
         this.copyrightsPreference = this.a(this.y().getString(R.string.key_copyrights));
         this.purchaseCategory.e(false);
         this.buyProPreference.e(false);
         this.appPreferencesCategory.e(false);
         this.appThemePreference.e(false);
         this.showCategoriesPreference.e(false);
         this.showHiddenFilesPreference.e(false);
         this.showFolderFirstPreference.e(false);
         this.showThumbnailsPreference.e(false);
         this.clearCachePreference.e(false);
         this.supportCategory.e(false);
         this.tellFriendPreference.e(false);
         this.rateAppPreference.e(false);
         this.policyPreference.e(false);
         this.termsPreference.e(false);
         this.contactUsPreference.e(false);
         this.sendFeedbackPreference.e(false);
         this.buildVersionPreference.e(false);
         this.copyrightsPreference.e(false);
         this.buyProPreference.a(new SettingsActivity.SettingsFragment.ProVersionClickListener());
         this.appThemePreference.a(new SettingsActivity.SettingsFragment.AppThemeChangeListener());
         this.showCategoriesPreference.a(new SettingsActivity.SettingsFragment.CategoriesChangeListener());
         this.showHiddenFilesPreference.a(new SettingsActivity.SettingsFragment.HiddenFilesChangeListener());
         this.showFolderFirstPreference.a(new SettingsActivity.SettingsFragment.FolderFirstChangeListener());
         this.showThumbnailsPreference.a(new SettingsActivity.SettingsFragment.ThumbnailChangeListener());
         this.clearCachePreference.a(new SettingsActivity.SettingsFragment.CacheClearClickListener());
         this.tellFriendPreference.a(new SettingsActivity.SettingsFragment.LinkPreferenceClickListener());
         this.rateAppPreference.a(new SettingsActivity.SettingsFragment.LinkPreferenceClickListener());
         this.policyPreference.a(new SettingsActivity.SettingsFragment.LinkPreferenceClickListener());
         this.termsPreference.a(new SettingsActivity.SettingsFragment.LinkPreferenceClickListener());
         this.contactUsPreference.a(new SettingsActivity.SettingsFragment.LinkPreferenceClickListener());
         this.sendFeedbackPreference.a(new SettingsActivity.SettingsFragment.LinkPreferenceClickListener());
         this.refreshPreferences();
      }

      private class AppThemeChangeListener implements Preference.d_2 {
         @Override
         public boolean a(Preference preference, Object newValue) {
            int theme = Integer.valueOf(newValue.toString());
            Prefs.putInt(SettingsFragment.this.activity, "APP_THEME", theme);
            PackageManager packageManager = SettingsFragment.this.activity.getPackageManager();
            SettingsActivity host = SettingsFragment.this.activity;
            Intent launchIntent = packageManager.getLaunchIntentForPackage(DateUtils.getAppPackage(host));
            if (launchIntent != null) {
               launchIntent.addFlags(67108864);
               SettingsFragment.this.a(launchIntent);
               return true;
            } else {
               return false;
            }
         }
      }

      private class CacheClearClickListener implements Preference.e {
         @Override
         public boolean a(Preference preference) {
            SettingsActivity host = SettingsFragment.this.activity;
            host.showToast(host.getString(R.string.txt_clearing_cache));
            c.b.a.c_2.b(SettingsFragment.this.activity).b();
            (new Thread() {
               @Override
               public void run() {
                  c.b.a.c_2.b(SettingsFragment.this.activity).a();
                  SettingsFragment.this.activity.runOnUiThread(new Runnable() {
                     @Override
                     public void run() {
                        SettingsActivity host = SettingsFragment.this.activity;
                        host.showToast(host.getString(R.string.txt_cache_cleared));
                     }
                  });
               }
            }).start();
            return false;
         }
      }

      private class CategoriesChangeListener implements Preference.d_2 {
         @Override
         public boolean a(Preference preference, Object newValue) {
            boolean checked = (Boolean)newValue;
            Prefs.putBoolean(SettingsFragment.this.activity, "DID_SHOW_CATEGORIES", checked);
            return true;
         }
      }

      private class FolderFirstChangeListener implements Preference.d_2 {
         @Override
         public boolean a(Preference preference, Object newValue) {
            boolean checked = (Boolean)newValue;
            Prefs.putBoolean(SettingsFragment.this.activity, "DID_SHOW_FOLDER_FIRST", checked);
            return true;
         }
      }

      private class HiddenFilesChangeListener implements Preference.d_2 {
         @Override
         public boolean a(Preference preference, Object newValue) {
            boolean checked = (Boolean)newValue;
            Prefs.putBoolean(SettingsFragment.this.activity, "DID_SHOW_HIDDEN_FILES", checked);
            return true;
         }
      }

      private class LinkPreferenceClickListener implements Preference.e {
         @Override
         public boolean a(Preference preference) {
            String key = preference.q();
            byte action = -1;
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
            b.c.b.a_2.a_3 tabBuilder;
            switch(action) {
            case 0:
               StringBuilder text = new StringBuilder();
               text.append("Get no. 1 File Manager App for Android Devices\nhttp://play.google.com/store/apps/details?id=");
               SettingsActivity host = SettingsFragment.this.activity;
               text.append(DateUtils.getAppPackage(host));
               String shareText = text.toString();
               Intent shareIntent = new Intent("android.intent.action.SEND");
               shareIntent.putExtra("android.intent.extra.SUBJECT", "I want to share this app with you");
               shareIntent.putExtra("android.intent.extra.TEXT", shareText);
               shareIntent.setType("text/plain");
               intent = Intent.createChooser(shareIntent, "Share with");
               SettingsFragment.this.a(intent);
               break;
            case 1:
               uri = Uri.parse("market://details?id=" + DateUtils.getAppPackage(SettingsFragment.this.activity));
               intent = new Intent("android.intent.action.VIEW", uri);

               try {
                  SettingsFragment.this.a(intent);
               } catch (ActivityNotFoundException notFound) {
                  // No store app installed: open the store page in a browser instead.
                  uri = Uri.parse("http://play.google.com/store/apps/details?id=" + DateUtils.getAppPackage(SettingsFragment.this.activity));
                  intent = new Intent("android.intent.action.VIEW", uri);
                  SettingsFragment.this.a(intent);
               }
               break;
            case 2:
               uri = Uri.parse("http://www.vendor.example/policy/file-manager");
               tabBuilder = new b.c.b.a_2.a_3();
               tabBuilder.a(androidx.core.content.a_2.a(SettingsFragment.this.m(), R.color.primaryColor));
               tabBuilder.a(true);
               tabBuilder.a().a(SettingsFragment.this.m(), uri);
               break;
            case 3:
               uri = Uri.parse("http://www.vendor.example/terms/file-manager");
               tabBuilder = new b.c.b.a_2.a_3();
               tabBuilder.a(androidx.core.content.a_2.a(SettingsFragment.this.m(), R.color.primaryColor));
               tabBuilder.a(true);
               tabBuilder.a().a(SettingsFragment.this.m(), uri);
               break;
            case 4:
               uri = Uri.parse("http://www.vendor.example/");
               tabBuilder = new b.c.b.a_2.a_3();
               tabBuilder.a(androidx.core.content.a_2.a(SettingsFragment.this.m(), R.color.primaryColor));
               tabBuilder.a(true);
               tabBuilder.a().a(SettingsFragment.this.m(), uri);
               break;
            case 5:
               intent = new Intent("android.intent.action.SENDTO", Uri.fromParts("mailto", "support@vendor.example", (String)null));
               intent.putExtra("android.intent.extra.SUBJECT", "Feedback - File Manager");
               SettingsFragment fragment = SettingsFragment.this;
               SettingsActivity owner = fragment.activity;
               fragment.a(Intent.createChooser(intent, owner.getString(R.string.txt_send_feedback)));
            }

            return false;
         }
      }

      private class ProVersionClickListener implements Preference.e {
         @Override
         public boolean a(Preference preference) {
            SettingsFragment.this.activity.launchPurchaseFlow();
            return false;
         }
      }

      private class ThumbnailChangeListener implements Preference.d_2 {
         @Override
         public boolean a(Preference preference, Object newValue) {
            boolean checked = (Boolean)newValue;
            Prefs.putBoolean(SettingsFragment.this.activity, "DID_SHOW_THUMBNAIL", checked);
            return true;
         }
      }
   }
}
