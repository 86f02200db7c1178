/*
 * Sets up the application process: it passes the application context to WalletUtils, calls
 * Utils.startPOA, runs the framework's onCreate, and then writes default Prefs values on the first
 * run only.
 */
package com.dortevik.filemanager;

import android.content.Context;

import com.appcoins.migrator.Utils;
import com.appcoins.sdk.billing.helpers.WalletUtils;
import com.dortevik.util.Prefs;

public class FileManagerApplication extends androidx.multidex.MultiDexApplication {
   /**
    * APP_FIRST_TIME marks that setup is done: the defaults are written only while it reads false,
    * and the block sets it to true last, so later launches keep the user's changes.
    */
   public static void initDefaultPreferences(Context context) {
      boolean initialized = Prefs.getBoolean(context, "APP_FIRST_TIME");
      if (!initialized) {
         Prefs.putInt(context, "SORT_BY", 0);
         Prefs.putInt(context, "APP_THEME", 0);
         Prefs.putInt(context, "LIST_GRID_VIEW", 0);
         Prefs.putBoolean(context, "DID_SORT_BY_ASCENDING", true);
         Prefs.putBoolean(context, "DID_SHOW_CATEGORIES", false);
         Prefs.putBoolean(context, "DID_SHOW_HIDDEN_FILES", false);
         Prefs.putBoolean(context, "DID_SHOW_FOLDER_FIRST", true);
         Prefs.putBoolean(context, "DID_SHOW_THUMBNAIL", true);
         Prefs.putBoolean(context, "APP_FIRST_TIME", true);
         Prefs.putBoolean(context, "IN_APP_PURCHASED", false);
      }

   }

   public void launchPOA() {
      Utils.startPOA(this, this.getApplicationContext());
   }

   @Override
   public void onCreate() {
      // The wallet context and startPOA run before super.onCreate, and the defaults are written
      // after it.
      this.setApplicationContextSDK();
      this.launchPOA();
      super.onCreate();
      initDefaultPreferences(this.getApplicationContext());
   }

   public void setApplicationContextSDK() {
      WalletUtils.setContext(this.getApplicationContext());
   }
}
