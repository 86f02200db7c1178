/*
 * Shows the device's installed apps, as supplied by AppListLoader, in a RecyclerView with
 * pull-to-refresh, and a loader panel while loading, when the list is empty, or on error.
 * onCreateView themes the inflater, wires the views and starts the first load, and each swipe
 * starts another load. The loader callbacks replace the fragment's list and pass it to the
 * adapter. Its view holders show name, package, version and last-update time, and offer buttons to
 * share the APK or open the system app-details screen. The APP_THEME preference is read in several
 * places: 0 selects the light style and any other value the dark one.
 */
package com.dortevik.filemanager;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.app.ShareCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.dortevik.filemanager.model.AppInfo;
import com.dortevik.filemanager.loader.AppListLoader;
import com.dortevik.util.DateUtils;
import com.dortevik.util.ErrorMessage;
import com.dortevik.util.FastScroller;
import com.dortevik.util.Prefs;

import java.io.File;
import java.util.ArrayList;
import java.util.TimeZone;

public class AppsFragment extends Fragment {

    private SwipeRefreshLayout swipeRefreshLayout;
    private RecyclerView recyclerView;
    private AppsAdapter adapter;
    private LinearLayout loaderView;
    private ProgressBar loaderProgressBar;
    private TextView loaderTextView;
    /**
     * Starts as an empty list so the adapter created in onCreateView reports zero rows before the
     * first load finishes. onLoaded later replaces this reference, which is why the new list is
     * also handed to the adapter through setApps.
     */
    private ArrayList<AppInfo> apps = new ArrayList<>();
    /**
     * Set in onCreateView and used by the loader callbacks and every view holder. The cast throws
     * ClassCastException if the host activity is not a MainActivity.
     */
    private MainActivity activity;

    public AppsFragment() {
    }

    public static AppsFragment newInstance() {
        AppsFragment fragment = new AppsFragment();
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        activity = (MainActivity) getActivity();

        //Applying theme to this fragment
        if (Prefs.getInt(activity, "APP_THEME") == 0) {
            // Cloning the inflater with a themed context applies the chosen style only to views
            // inflated for this fragment, not to the whole activity.
            inflater = inflater.cloneInContext(new ContextThemeWrapper(activity, R.style.AppTheme));
        } else {
            inflater = inflater.cloneInContext(new ContextThemeWrapper(activity, R.style.AppTheme_Dark));
        }

        final View view = inflater.inflate(R.layout.fragment_applications_manager, container, false);

        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefreshLayout);
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        loaderView = (LinearLayout) view.findViewById(R.id.loaderView);
        loaderProgressBar = (ProgressBar) view.findViewById(R.id.loaderProgressBar);
        loaderTextView = (TextView) view.findViewById(R.id.loaderTxtView);

        FastScroller fastScroller = (FastScroller) view.findViewById(R.id.fast_scroller);
        fastScroller.setRecyclerView(recyclerView, 1);

        swipeRefreshLayout.setOnRefreshListener(new RefreshListener());
        swipeRefreshLayout.setColorSchemeResources(R.color.primaryColorDark);

        if (Prefs.getInt(activity, "APP_THEME") == 0) {
            recyclerView.setBackgroundResource(R.color.bg_color_light);
        } else {
            recyclerView.setBackgroundResource(R.color.bg_color_dark);
        }

        final LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
        recyclerView.setLayoutManager(layoutManager);

        // The adapter initially shares the same list object as the fragment. It keeps that
        // reference until setApps gives it a new one.
        adapter = new AppsAdapter(apps);
        recyclerView.setAdapter(adapter);

        //load all apps
        loadApps();

        return view;

    }

    /**
     * Each call builds a fresh loader, so the first load and every refresh go through the same
     * three callbacks. Those callbacks switch the screen between the loading panel, the list and
     * the message panel.
     */
    private void loadApps() {

        AppListLoader appListLoader = new AppListLoader(activity);
        appListLoader.load(new AppListLoader.AppListCallback() {
            @Override
            public void onLoading() {
                // The list is hidden and the spinner and loading text are shown until onLoaded or
                // onError replaces this state.
                loaderView.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.GONE);
                loaderProgressBar.setVisibility(View.VISIBLE);
                loaderTextView.setVisibility(View.VISIBLE);
                loaderTextView.setText(activity.getString(R.string.txt_loading));
            }

            @Override
            public void onLoaded(Object object) {
                // The unchecked cast assumes the loader delivers an ArrayList of AppInfo. An empty
                // result is treated as a temporary error and shows a message instead of the list.
                apps = (ArrayList<AppInfo>) object;
                if (apps.size() > 0) {
                    loaderView.setVisibility(View.GONE);
                    loaderProgressBar.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.VISIBLE);
                } else {
                    loaderView.setVisibility(View.VISIBLE);
                    recyclerView.setVisibility(View.GONE);
                    // INVISIBLE rather than GONE keeps the progress bar's space in the layout, so
                    // the message text stays in place.
                    loaderProgressBar.setVisibility(View.INVISIBLE);
                    loaderTextView.setVisibility(View.VISIBLE);
                    loaderTextView.setText(activity
                            .getString(R.string.txt_temp_error_apps));
                }
                // This runs for both empty and non-empty results, so an empty reload also clears
                // rows left from an earlier load.
                adapter.setApps(apps);
                // Stops the spinner started by a pull. On the first load no pull started it, so
                // this has no visible effect.
                swipeRefreshLayout.setRefreshing(false);
            }

            @Override
            public void onError(ErrorMessage error) {
                // The adapter's data is left as it was, so rows from an earlier success come back
                // once a later load succeeds.
                loaderView.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.GONE);
                loaderProgressBar.setVisibility(View.INVISIBLE);
                loaderTextView.setVisibility(View.VISIBLE);
                loaderTextView.setText(error.getMessage());
                swipeRefreshLayout.setRefreshing(false);
            }
        });

    }

    /**
     * Holds its own reference to the list and replaces it wholesale in setApps. It does not track
     * individual insertions or removals.
     */
    public class AppsAdapter extends RecyclerView.Adapter<AppsAdapter.AppViewHolder> {

        private ArrayList<AppInfo> apps;

        AppsAdapter(ArrayList<AppInfo> apps) {
            this.apps = apps;
        }

        @Override
        public int getItemCount() {
            return apps.size();
        }

        @Override
        public void onBindViewHolder(AppViewHolder holder, int position) {
            holder.bind(getItem(position));
        }

        void setApps(ArrayList<AppInfo> apps) {
            this.apps = null;
            this.apps = apps;
            // The whole list was swapped, so every row is invalidated and rebound rather than
            // using finer-grained change notifications.
            notifyDataSetChanged();
        }

        @Override
        public AppViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.list_item_apps, parent, false);
            return new AppViewHolder(v);
        }

        /**
         * Reads straight from the list, so a position outside 0..size-1 throws
         * IndexOutOfBoundsException.
         */
        AppInfo getItem(int position) {
            return apps.get(position);
        }

        class AppViewHolder extends RecyclerView.ViewHolder {

            private View rootView;
            private ImageView iconView;
            private TextView nameView, descView;
            private ImageButton shareButton;
            private ImageButton infoButton;

            AppViewHolder(View itemView) {

                super(itemView);

                rootView = itemView;
                iconView = (ImageView) itemView.findViewById(R.id.imgView);
                nameView = (TextView) itemView.findViewById(R.id.txtView_name);
                descView = (TextView) itemView.findViewById(R.id.txtView_desc);
                shareButton = (ImageButton) itemView.findViewById(R.id.imgBtn_share);
                infoButton = (ImageButton) itemView.findViewById(R.id.imgBtn_info);
            }

            /**
             * The description is built as separate lines: the package name, then the version, then
             * a last-update line only when the update time is above zero. A zero or negative time
             * leaves just two lines.
             */
            void bind(final AppInfo appInfo) {

                String appName = appInfo.getName();
                String desc = appInfo.getPackageName() + "\n";
                desc += activity.getString(R.string.txt_version, appInfo.getVersionName()) + "\n";
                if (appInfo.getLastUpdateTime() > 0) {
                    // The update time is divided by 1000 before formatting, so 1500000 is passed
                    // as 1500. It is formatted in the device's default time zone.
                    desc += activity.getString(R.string.txt_last_update_on, DateUtils.formatDate(appInfo.getLastUpdateTime() / 1000, "dd-MM-yyy hh:mm a", TimeZone.getDefault()));
                }
                nameView.setText(appName);
                descView.setText(desc);

                iconView.setImageDrawable(appInfo.getIcon());

                // Holders are recycled, so the background is set on every bind rather than once in
                // the constructor.
                if (Prefs.getInt(activity, "APP_THEME") == 0) {
                    rootView.setBackgroundColor(ContextCompat.getColor(activity, R.color.bg_color_light));
                } else {
                    rootView.setBackgroundColor(ContextCompat.getColor(activity, R.color.bg_color_dark));
                }

                shareButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Looks up the item at the holder's position at click time instead of
                        // using the AppInfo captured in bind.
                        final AppInfo appInfo1 = AppsAdapter.this.getItem(getAdapterPosition());
                        final File originalApk = new File(appInfo1.getApkPath());
                        Uri uriOfAPK = null;

                        //Check whether current Android version is >= 24, if so send URI of APK using
                        //FileProvider or just send the file URI of the APK
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            uriOfAPK = FileProvider.getUriForFile(activity, "com.dortevik.filemanager", originalApk);
                        } else {
                            uriOfAPK = Uri.fromFile(originalApk);
                        }
                        ShareCompat.IntentBuilder builder = ShareCompat.IntentBuilder.from(activity);
                        builder.setStream(uriOfAPK);
                        //MIME type for APK resource
                        String mimeType = "application/vnd.android.package-archive";
                        builder.setType(mimeType);
                        builder.setText("\n\nShared via File Manager\nhttps://share.example/app");
                        Intent i = builder.getIntent();
                        // Lets the receiving app read the content URI produced by FileProvider,
                        // which it could not open otherwise.
                        i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        // Wrapping the share intent in a chooser asks the user to pick a target
                        // each time instead of reusing a default app.
                        startActivity(Intent.createChooser(i, activity.getString(R.string.txt_share_via)));
                    }
                });

                infoButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        final AppInfo appInfo1 = AppsAdapter.this.getItem(getAdapterPosition());
                        try{
                            // Opens the system settings page for this one package, addressed by a
                            // URI of the form "package:" plus the package name. If no activity can
                            // handle it, ActivityNotFoundException is caught and a toast is shown
                            // instead.
                            Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            intent.setData(Uri.parse("package:"+appInfo1.getPackageName()));
                            startActivity(intent);
                        }catch(ActivityNotFoundException e){
                            activity.showToast(activity.getString(R.string.txt_could_not_open_app_info));
                        }
                    }
                });
            }

        }
    }

    /**
     * Each pull runs a full reload through loadApps. The spinner it shows is cleared in onLoaded
     * or onError.
     */
    private class RefreshListener implements SwipeRefreshLayout.OnRefreshListener {
        @Override
        public void onRefresh() {
            loadApps();
        }
    }

}
