/*
 * Lists the installed applications on a background thread and reports the result through
 * AppListCallback. Each call to load starts its own AsyncTask, which runs in order: onLoading on
 * the main thread, then the package scan in the background, then exactly one of onLoaded or
 * onError on the main thread. A failed scan returns null from the background step, and that null
 * is what turns the result into an ErrorMessage.
 */
package com.dortevik.filemanager.loader;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;

import com.dortevik.filemanager.R;
import com.dortevik.filemanager.model.AppInfo;
import com.dortevik.util.ErrorLogger;
import com.dortevik.util.ErrorMessage;

import java.util.ArrayList;

/**
 * Lists the installed applications in the background. The callback gets onLoading on the main
 * thread, then onLoaded with an ArrayList<AppInfo>, or onError.
 */
public class AppListLoader {

    private final Context context;

    public AppListLoader(Context context) {
        this.context = context;
    }

    public void load(final AppListCallback callback) {
        // A new task is built on every call, so calls to load do not share state; each one
        // delivers its own onLoading and its own result.
        new AsyncTask<Void, Void, ArrayList<AppInfo>>() {
            @Override
            protected void onPreExecute() {
                // onPreExecute runs on the main thread before doInBackground starts, so the UI can
                // show progress before any package is read.
                callback.onLoading();
            }

            @Override
            protected ArrayList<AppInfo> doInBackground(Void... params) {
                try {
                    // Flags of 0 ask for no extra package details, only the basic fields read
                    // below.
                    PackageManager packageManager = context.getPackageManager();
                    ArrayList<AppInfo> apps = new ArrayList<>();
                    for (PackageInfo info : packageManager.getInstalledPackages(0)) {
                        // loadLabel and loadIcon load resources from each package, which is why
                        // they run here in the background and not on the main thread.
                        apps.add(new AppInfo(
                                info.applicationInfo.loadLabel(packageManager).toString(),
                                info.packageName,
                                info.versionName,
                                info.lastUpdateTime,
                                info.applicationInfo.loadIcon(packageManager),
                                info.applicationInfo.sourceDir));
                    }
                    return apps;
                } catch (Exception e) {
                    ErrorLogger.log(e);
                    // Null is the failure signal that onPostExecute checks. A successful scan that
                    // finds nothing still returns an empty list.
                    return null;
                }
            }

            @Override
            protected void onPostExecute(ArrayList<AppInfo> apps) {
                // An empty list is not an error, so it goes to onLoaded like any other list.
                if (apps != null) {
                    callback.onLoaded(apps);
                } else {
                    ErrorMessage error = new ErrorMessage();
                    error.setCode("Demo-FM-11150");
                    error.setMessage(context.getString(R.string.txt_temp_error));
                    callback.onError(error);
                }
            }
        }.execute();
    }

    public interface AppListCallback {

        void onLoading();

        /**
         * The list arrives as Object even though it is always an ArrayList<AppInfo>, so the
         * receiver must cast it.
         */
        void onLoaded(Object apps);

        void onError(ErrorMessage error);
    }
}
