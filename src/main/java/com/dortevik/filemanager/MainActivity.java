/*
 * Runs the file manager's single screen. It applies the theme from preferences, then sets up the
 * toolbar, navigation drawer, breadcrumb bar and banner ad, and swaps fragments in R.id.container
 * as the user moves between the home view, the application list, folder listings and search
 * results. The public fields currentPath, currentFolderName, parentFolderPath, parentFolderName
 * and inVirtualFolder hold the navigation state. navigateTo, onBackPressed and the drawer,
 * breadcrumb and folder-creation handlers rewrite these fields before the menu is rebuilt from
 * them. Each back stack entry is named by its fragment's tag, and that tag tells the methods which
 * fragment type is on screen.
 */
package com.dortevik.filemanager;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.Html;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.billing.helper.BillingManager;
import com.android.billingclient.api.Purchase;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crash.FirebaseCrash;
import com.dortevik.filemanager.model.FileItem;
import com.dortevik.filemanager.loader.FileLister;
import com.dortevik.util.ErrorMessage;
import com.dortevik.util.FileTransfer;
import com.dortevik.util.FileUtils;
import com.dortevik.util.DateUtils;
import com.dortevik.util.ErrorLogger;
import com.dortevik.util.AppState;
import com.dortevik.util.MimeTypes;
import com.dortevik.util.PackageUtils;
import com.dortevik.util.Prefs;
import com.dortevik.util.RecyclerTouchListener;
import com.dortevik.util.PathUtils;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MainActivity extends AppCompatActivity {

    /**
     * The activity itself, used as the Context for preferences, strings, toasts, dialogs and views
     * everywhere below, including inside the anonymous listeners.
     */
    private final Context context = this;

    public Toolbar toolbar;

    /**
     * topLayout is the breadcrumb bar, made visible by updateBreadcrumbs and hidden by
     * hidePathBar; pathLayout is the row inside the horizontal scroller that receives one button
     * or text view per crumb.
     */
    private LinearLayout topLayout;
    private HorizontalScrollView pathScrollView;
    private LinearLayout pathLayout;

    private DrawerLayout drawerLayout;
    private LinearLayout navigationDrawer;
    private TextView versionText;
    private RecyclerView drawerList;
    private LinearLayoutManager layoutManager;
    private DrawerAdapter drawerAdapter;
    /**
     * Rows of the navigation drawer as maps with the keys title, imageId, subInfo, path and
     * isSpecificFolder, or isDivider for separators. The same instance is handed to DrawerAdapter,
     * so buildDrawerItems refills it in place rather than replacing it.
     */
    private final ArrayList<HashMap<String, Object>> drawerItems = new ArrayList<>();

    public AppState appState;
    public MimeTypes mimeTypes;

    private ImageButton homeButton;
    private ImageButton settingsButton;

    private AdView adView;

    /**
     * Set by the first back press at the root and cleared by a delayed task two seconds later; a
     * second press while it is still set finishes the activity.
     */
    private boolean backPressedOnce = false;
    /**
     * Non-empty only while search results are shown. refreshCurrentView uses it to choose
     * searchFiles over loadFiles; navigateTo and onQueryTextChange reset it to empty.
     */
    private String searchQuery;

    /**
     * The intent that started the activity, kept so returnPickedFile can check whether the caller
     * was a ringtone picker.
     */
    public Intent launchIntent;
    /**
     * True when the activity was started to pick a file; returnPickedFile clears it as it hands
     * the file back.
     */
    public boolean isPickMode;
    /**
     * Either a filesystem path or one of the markers HOME and APPLICATION_MANAGER, always compared
     * case-insensitively; the menu rules, breadcrumbs, paste, folder details and folder creation
     * all read it.
     */
    public String currentPath;
    /**
     * Set from navigateTo's last argument. For a path other than the two markers, true makes the
     * menu keep sort and select all but hide create folder, details, media scan, hidden files and
     * paste.
     */
    public boolean inVirtualFolder;
    /**
     * Non-empty for a folder opened under a display name, such as a drawer shortcut;
     * updateBreadcrumbs then shows only one named button for it.
     */
    public String currentFolderName;
    /**
     * The named ancestor that the breadcrumbs count from: updateBreadcrumbs strips
     * parentFolderPath off currentPath and shows the remainder as segments after a button labelled
     * parentFolderName.
     */
    public String parentFolderPath;
    public String parentFolderName;

    /**
     * Created in onStart and released in onDestroy; purchasePro starts the purchase flow through
     * it, and results come back through billingListener.
     */
    private BillingManager billingClient;
    private PurchaseListener billingListener = new PurchaseListener();
    /**
     * Mirrors the IN_APP_PURCHASED preference and gates the banner, the version label and the
     * list/grid, hidden files and media scan menu items.
     */
    private boolean isProVersion = false;

    /**
     * Items staged by setClipboard for the next paste, with isMoveOperation choosing move over
     * copy. pasteFiles empties the list when a transfer completes or stops, which hides the paste
     * item at the next menu rebuild.
     */
    private ArrayList<FileItem> clipboardItems;
    private boolean isMoveOperation;

    /**
     * Builds the screen in order: theme, layout and view lookups, ads for the free version,
     * pick-mode detection from the launch intent, version label, toolbar, singletons, the storage
     * permission request, drawer toggle and items, and finally the home view.
     */
    @Override protected void onCreate (Bundle savedInstanceState) {

        // The theme must be set before super.onCreate and setContentView so that the inflated
        // layout uses it; APP_THEME 0 selects the light theme and any other value the dark one.
        if (Prefs.getInt(context, "APP_THEME") == 0) {
            context.setTheme(R.style.AppTheme);
        }
        else {
            context.setTheme(R.style.AppTheme_Dark);
        }

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        isProVersion = Prefs.getBoolean(context, "IN_APP_PURCHASED");
        toolbar = (Toolbar) findViewById(R.id.toolbar);

        homeButton = (ImageButton) findViewById(R.id.imgBtn_home);
        topLayout = (LinearLayout) findViewById(R.id.topLayout);
        pathScrollView = (HorizontalScrollView) findViewById(R.id.horizontalScrollView);
        pathLayout = (LinearLayout) findViewById(R.id.horizontalScrollViewLayout);

        drawerLayout = (DrawerLayout) findViewById(R.id.drawerLayout);
        navigationDrawer = (LinearLayout) findViewById(R.id.navigation_drawer);
        versionText = (TextView) findViewById(R.id.txtView_version);
        drawerList = (RecyclerView) findViewById(R.id.recyclerView);
        settingsButton = (ImageButton) findViewById(R.id.imgBtn_settings);

        adView = (AdView) findViewById(R.id.adView);
        // The banner starts hidden. For the free version, the listener below reveals it only once
        // an ad has loaded; the pro version keeps it disabled and hidden.
        adView.setVisibility(View.GONE);

        if (! isProVersion) {

            MobileAds.initialize(context, getString(R.string.ad_app_id));
            AdRequest adRequest = new AdRequest.Builder().build();

            adView.setEnabled(true);
            adView.loadAd(adRequest);

            adView.setAdListener(new AdListener() {
                @Override public void onAdLoaded() {
                    super.onAdLoaded();
                    adView.setVisibility(View.VISIBLE);
                }
            });

        }
        else {
            adView.setEnabled(false);
        }

        /*
        Handle Intent cases
         */
        try {

            // ACTION_GET_CONTENT and the ringtone picker both switch the activity into pick mode
            // and show a hint toast. A null action, or any other action, leaves pick mode off; an
            // exception while reading the intent is logged and startup continues.
            launchIntent = getIntent();

            if (launchIntent.getAction() != null) {

                if (launchIntent.getAction().equals(Intent.ACTION_GET_CONTENT)) {

                    isPickMode = true;

                    String msg = context.getString(R.string.txt_pick_a_file);
                    showToast(msg);
                }
                else if (launchIntent.getAction().equals(RingtoneManager.ACTION_RINGTONE_PICKER)) {

                    isPickMode = true;

                    String msg = context.getString(R.string.txt_pick_a_file);
                    showToast(msg);
                }
                else if (launchIntent.getAction().equals(Intent.ACTION_VIEW)) {

                    // Viewing needs no extra handling here

                }

            }
        }
        catch (Exception e) {
            ErrorLogger.log(e);
        }

        // The version label includes the version_name string, using the pro variant of the text
        // when the purchase flag is set.
        if (isProVersion) {
            versionText.setText(getResources().getString(R.string.txt_app_pro_version, getResources().getString(R.string.version_name)));
        }
        else {
            versionText.setText(getResources().getString(R.string.txt_app_version, getResources().getString(R.string.version_name)));
        }

        if (toolbar != null) {

            toolbar.setTitle(R.string.app_name);

            // The toolbar's overflow popup follows the same APP_THEME switch as the activity
            // theme.
            if (Prefs.getInt(context, "APP_THEME") == 0) {
                toolbar.setPopupTheme(R.style.Toolbar_Popup);
            }
            else {
                toolbar.setPopupTheme(R.style.Toolbar_Popup_Dark);
            }

            setSupportActionBar(toolbar);
        }

        // Shared state and MIME lookup come from singletons obtained with this context; the drawer
        // list gets a vertical linear layout before setupDrawer attaches its adapter.
        appState = AppState.getInstance(context);
        mimeTypes = MimeTypes.getInstance(context);
        layoutManager = new LinearLayoutManager(context);
        drawerList.setLayoutManager(layoutManager);

        // The permission request is asynchronous, so navigation to the home view below goes ahead
        // without waiting for the user's answer.
        requestStoragePermission();

        // The toggle links the toolbar's navigation button to the drawer; syncState sets its icon
        // to match the drawer's current open or closed state.
        ActionBarDrawerToggle drawerToggle = new ActionBarDrawerToggle(
                this,
                drawerLayout,
                toolbar,
                R.string.navigation_drawer_open,
                R.string.navigation_drawer_close);

        drawerLayout.addDrawerListener(drawerToggle);
        drawerToggle.syncState();

        setupDrawer();
        // Opens the home view as the first back stack entry. currentPath is still null here, so
        // navigateTo's same-path guard lets the call through; onBackPressed treats depth one as
        // the root.
        navigateTo("HOME", "Home", "", "", true);

        homeButton.setOnClickListener(new HomeClickListener());
        settingsButton.setOnClickListener(new SettingsClickListener());
    }

    /**
     * Recomputes the toolbar height from the dimension resource for the new configuration, then,
     * in grid mode (LIST_GRID_VIEW 1), has the shown listing rebuild its layout manager.
     */
    @Override public void onConfigurationChanged(Configuration newConfig) {

        super.onConfigurationChanged(newConfig);

        int height = context.getResources().getDimensionPixelSize(R.dimen.toolBar_height);
        toolbar.setMinimumHeight(height);

        ViewGroup.LayoutParams layoutParams = toolbar.getLayoutParams();
        layoutParams.height = height;
        toolbar.setLayoutParams(layoutParams);

        Boolean isGridView = Prefs.getInt(context, "LIST_GRID_VIEW") == 1;
        if (isGridView) {
            refreshListView();
        }
    }

    @Override protected void onStart() {

        super.onStart();

        // A new BillingManager is created on every start with the shared PurchaseListener;
        // onDestroy releases the one held at that time.
        billingClient = new BillingManager(MainActivity.this, billingListener);
    }

    @Override protected void onResume() {

        super.onResume();

        // Purchases are queried on each resume, but only after the billing client reports response
        // code 0; the answer reaches PurchaseListener.onPurchasesUpdated.
        if (billingClient != null && billingClient.getBillingClientResponseCode() == 0) {
            billingClient.queryPurchases();
        }
    }

    @Override public void onDestroy() {

        if (billingClient != null) {
            billingClient.destroy();
        }

        super.onDestroy();

    }

    /**
     * Applies the menu visibility rules each time the menu is prepared, including after every
     * supportInvalidateOptionsMenu call. It reads currentPath, inVirtualFolder, isProVersion and
     * the clipboard. onCreateOptionsMenu holds the same rules, so a change here needs the matching
     * change there.
     */
    @Override public boolean onPrepareOptionsMenu(Menu menu) {

        MenuItem menuItemPaste = menu.findItem(R.id.menuItem_paste);
        MenuItem menuItemListGridView = menu.findItem(R.id.menuItem_list_grid);
        MenuItem menuItemSort = menu.findItem(R.id.menuItem_sort);
        MenuItem menuItemShowHiddenFile = menu.findItem(R.id.menuItem_show_hidden_file);
        MenuItem menuItemMediaScan = menu.findItem(R.id.menuItem_media_scan);
        MenuItem menuItemCreateFolder = menu.findItem(R.id.menuItem_create_folder);
        MenuItem menuItemSelectAll = menu.findItem(R.id.menuItem_select_all);
        MenuItem menuItemDetail = menu.findItem(R.id.menuItem_detail);
        MenuItem menuItemBuyProVersion = menu.findItem(R.id.menuItem_buy_pro_version);

        // Both marker views hide every folder action; only search, buy pro and the remaining fixed
        // items stay available.
        if (currentPath.equalsIgnoreCase("HOME")) {
            if (menuItemShowHiddenFile != null) menuItemShowHiddenFile.setVisible(false);
            if (menuItemMediaScan != null) menuItemMediaScan.setVisible(false);
            if (menuItemPaste != null) menuItemPaste.setVisible(false);
            if (menuItemSort != null) menuItemSort.setVisible(false);
            if (menuItemCreateFolder != null) menuItemCreateFolder.setVisible(false);
            if (menuItemSelectAll != null) menuItemSelectAll.setVisible(false);
            if (menuItemDetail != null) menuItemDetail.setVisible(false);
            if (menuItemListGridView != null) menuItemListGridView.setVisible(false);
        }
        else if (currentPath.equalsIgnoreCase("APPLICATION_MANAGER")) {

            if (menuItemShowHiddenFile != null) menuItemShowHiddenFile.setVisible(false);
            if (menuItemPaste != null) menuItemPaste.setVisible(false);
            if (menuItemSort != null) menuItemSort.setVisible(false);
            if (menuItemCreateFolder != null) menuItemCreateFolder.setVisible(false);
            if (menuItemMediaScan != null) menuItemMediaScan.setVisible(false);
            if (menuItemSelectAll != null) menuItemSelectAll.setVisible(false);
            if (menuItemDetail != null) menuItemDetail.setVisible(false);
            if (menuItemListGridView != null) menuItemListGridView.setVisible(false);

        }
        else {

            // A virtual listing can be sorted and selected but not written to, so folder-only
            // actions and paste are hidden.
            if (inVirtualFolder) {

                if (menuItemShowHiddenFile != null) menuItemShowHiddenFile.setVisible(false);
                if (menuItemSort != null) menuItemSort.setVisible(true);
                if (menuItemMediaScan != null) menuItemMediaScan.setVisible(false);
                if (menuItemCreateFolder != null) menuItemCreateFolder.setVisible(false);
                if (menuItemSelectAll != null) menuItemSelectAll.setVisible(true);
                if (menuItemDetail != null) menuItemDetail.setVisible(false);

                if (menuItemListGridView != null) {

                    if (isProVersion) {

                        menuItemListGridView.setVisible(true);

                        // The item offers the mode it switches to: a list icon and title while
                        // grid mode (non-zero LIST_GRID_VIEW) is active, a grid icon and title
                        // otherwise.
                        if (Prefs.getInt(context, "LIST_GRID_VIEW") != 0) {
                            menuItemListGridView.setIcon(R.drawable.icn_list);
                            menuItemListGridView.setTitle(context.getString(R.string.txt_menu_list_view));
                        }
                        else {
                            menuItemListGridView.setIcon(R.drawable.icn_grid);
                            menuItemListGridView.setTitle(context.getString(R.string.txt_menu_grid_view));
                        }
                    }
                    else {
                        menuItemListGridView.setVisible(false);
                    }
                }

                if (menuItemPaste != null) menuItemPaste.setVisible(false);
            }
            else {

                // Real folders show hidden-files, list/grid and media scan only in the pro
                // version; the hidden-files checkbox reflects the stored DID_SHOW_HIDDEN_FILES
                // value.
                if (menuItemShowHiddenFile != null) {

                    if (isProVersion) {

                        menuItemShowHiddenFile.setVisible(true);
                        boolean isChecked = Prefs.getBoolean(context, "DID_SHOW_HIDDEN_FILES");
                        menuItemShowHiddenFile.setChecked(isChecked);

                    }
                    else {
                        menuItemShowHiddenFile.setVisible(false);
                    }
                }

                if (menuItemSort != null) menuItemSort.setVisible(true);
                if (menuItemCreateFolder != null) menuItemCreateFolder.setVisible(true);
                if (menuItemSelectAll != null) menuItemSelectAll.setVisible(true);
                if (menuItemDetail != null) menuItemDetail.setVisible(true);

                if (menuItemListGridView != null) {

                    if (isProVersion) {

                        menuItemListGridView.setVisible(true);

                        if (Prefs.getInt(context, "LIST_GRID_VIEW") != 0) {
                            menuItemListGridView.setIcon(R.drawable.icn_list);
                            menuItemListGridView.setTitle(context.getString(R.string.txt_menu_list_view));
                        }
                        else {
                            menuItemListGridView.setIcon(R.drawable.icn_grid);
                            menuItemListGridView.setTitle(context.getString(R.string.txt_menu_grid_view));
                        }
                    }
                    else {
                        menuItemListGridView.setVisible(false);
                    }
                }

                if (menuItemMediaScan != null) {

                    if (isProVersion) {

                        menuItemMediaScan.setVisible(true);

                        // The title offers the opposite of the folder's current state as FileUtils
                        // reports it for currentPath.
                        if (FileUtils.isExcludedFromMediaScan(currentPath)) {
                            menuItemMediaScan.setTitle(R.string.txt_menu_include_media_scan);
                        }
                        else {
                            menuItemMediaScan.setTitle(R.string.txt_menu_exclude_media_scan);
                        }

                    }
                    else {
                        menuItemMediaScan.setVisible(false);
                    }
                }

                if (menuItemPaste != null) {

                    // Paste appears only in a real folder and only while the clipboard holds at
                    // least one item.
                    if (clipboardItems != null && clipboardItems.size() > 0) {
                        menuItemPaste.setVisible(true);
                    }
                    else {
                        menuItemPaste.setVisible(false);
                    }
                }
            }
        }

        // The buy pro item is shown only to the free version, whatever the current view.
        if (isProVersion) {
            menuItemBuyProVersion.setVisible(false);
        }
        else {
            menuItemBuyProVersion.setVisible(true);
        }

        return true;
    }

    /**
     * Inflates the menu and applies the initial visibility rules, then, when an action bar exists,
     * builds the SearchView and fixes where each item is placed.
     */
    @Override public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.main, menu);

        MenuItem menuItemSearch = menu.findItem(R.id.menuItem_search);
        MenuItem menuItemPaste = menu.findItem(R.id.menuItem_paste);
        MenuItem menuItemListGridView = menu.findItem(R.id.menuItem_list_grid);
        MenuItem menuItemSort = menu.findItem(R.id.menuItem_sort);
        MenuItem menuItemShowHiddenFile = menu.findItem(R.id.menuItem_show_hidden_file);
        MenuItem menuItemMediaScan = menu.findItem(R.id.menuItem_media_scan);
        MenuItem menuItemCreateFolder = menu.findItem(R.id.menuItem_create_folder);
        MenuItem menuItemSelectAll = menu.findItem(R.id.menuItem_select_all);
        MenuItem menuItemDetail = menu.findItem(R.id.menuItem_detail);
        MenuItem menuItemBuyProVersion = menu.findItem(R.id.menuItem_buy_pro_version);

        if (currentPath.equalsIgnoreCase("HOME")) {

            if (menuItemShowHiddenFile != null)  menuItemShowHiddenFile.setVisible(false);
            if (menuItemPaste != null)           menuItemPaste.setVisible(false);
            if (menuItemSort != null)            menuItemSort.setVisible(false);
            if (menuItemCreateFolder != null)    menuItemCreateFolder.setVisible(false);
            if (menuItemMediaScan != null)       menuItemMediaScan.setVisible(false);
            if (menuItemSelectAll != null)       menuItemSelectAll.setVisible(false);
            if (menuItemDetail != null)          menuItemDetail.setVisible(false);
            if (menuItemListGridView != null)    menuItemListGridView.setVisible(false);
        }
        else if (currentPath.equalsIgnoreCase("APPLICATION_MANAGER")) {

            if (menuItemShowHiddenFile != null) menuItemShowHiddenFile.setVisible(false);
            if (menuItemPaste != null)          menuItemPaste.setVisible(false);
            if (menuItemSort != null)           menuItemSort.setVisible(false);
            if (menuItemCreateFolder != null)   menuItemCreateFolder.setVisible(false);
            if (menuItemMediaScan != null)      menuItemMediaScan.setVisible(false);
            if (menuItemSelectAll != null)      menuItemSelectAll.setVisible(false);
            if (menuItemDetail != null)         menuItemDetail.setVisible(false);
            if (menuItemListGridView != null)   menuItemListGridView.setVisible(false);
        }
        else {

            if (inVirtualFolder) {

                if (menuItemShowHiddenFile != null) menuItemShowHiddenFile.setVisible(false);
                if (menuItemSort != null) menuItemSort.setVisible(true);
                if (menuItemMediaScan != null) menuItemMediaScan.setVisible(false);
                if (menuItemCreateFolder != null) menuItemCreateFolder.setVisible(false);
                if (menuItemSelectAll != null) menuItemSelectAll.setVisible(true);
                if (menuItemDetail != null) menuItemDetail.setVisible(false);

                if (menuItemListGridView != null) {

                    if (isProVersion) {

                        menuItemListGridView.setVisible(true);

                        if (Prefs.getInt(context, "LIST_GRID_VIEW") != 0) {
                            menuItemListGridView.setIcon(R.drawable.icn_list);
                            menuItemListGridView.setTitle(context.getString(R.string.txt_menu_list_view));
                        } else {
                            menuItemListGridView.setIcon(R.drawable.icn_grid);
                            menuItemListGridView.setTitle(context.getString(R.string.txt_menu_grid_view));
                        }
                    } else {
                        menuItemListGridView.setVisible(false);
                    }
                }

                if (menuItemPaste != null) menuItemPaste.setVisible(false);
            }
            else {

                if (menuItemShowHiddenFile != null) {

                    if (isProVersion) {
                        menuItemShowHiddenFile.setVisible(true);

                        boolean isChecked = Prefs.getBoolean(context, "DID_SHOW_HIDDEN_FILES");
                        menuItemShowHiddenFile.setChecked(isChecked);
                    } else {
                        menuItemShowHiddenFile.setVisible(false);
                    }
                }

                if (menuItemSort != null) menuItemSort.setVisible(true);
                if (menuItemCreateFolder != null) menuItemCreateFolder.setVisible(true);
                if (menuItemSelectAll != null) menuItemSelectAll.setVisible(true);
                if (menuItemDetail != null) menuItemDetail.setVisible(true);

                if (menuItemListGridView != null) {

                    if (isProVersion) {

                        menuItemListGridView.setVisible(true);

                        if (Prefs.getInt(context, "LIST_GRID_VIEW") != 0) {
                            menuItemListGridView.setIcon(R.drawable.icn_list);
                            menuItemListGridView.setTitle(context.getString(R.string.txt_menu_list_view));
                        } else {
                            menuItemListGridView.setIcon(R.drawable.icn_grid);
                            menuItemListGridView.setTitle(context.getString(R.string.txt_menu_grid_view));
                        }
                    } else {
                        menuItemListGridView.setVisible(false);
                    }
                }

                if (menuItemMediaScan != null) {

                    if (isProVersion) {

                        menuItemMediaScan.setVisible(true);

                        if (FileUtils.isExcludedFromMediaScan(currentPath)) {
                            menuItemMediaScan.setTitle(R.string.txt_menu_include_media_scan);
                        }
                        else {
                            menuItemMediaScan.setTitle(R.string.txt_menu_exclude_media_scan);
                        }

                    }
                    else {
                        menuItemMediaScan.setVisible(false);
                    }
                }

                if (menuItemPaste != null) {
                    if (clipboardItems != null && clipboardItems.size() > 0) {
                        menuItemPaste.setVisible(true);
                    }
                    else {
                        menuItemPaste.setVisible(false);
                    }
                }
            }
        }

        if (getSupportActionBar() != null) {

            // The SearchView uses the action bar's themed context so it matches the toolbar's
            // light or dark styling.
            final SearchView searchView = new SearchView(getSupportActionBar().getThemedContext());
            searchView.setOnCloseListener(new SearchView.OnCloseListener() {
                @Override public boolean onClose() {

                    // Closing the search box behaves like the back button, leaving any shown
                    // results through onBackPressed.
                    searchView.clearFocus();
                    onBackPressed();

                    return false;
                }
            });

            searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override public boolean onQueryTextChange(String newText) {

                    // Any edit empties searchQuery, so a refresh before the next submission lists
                    // files rather than re-running an old search.
                    searchQuery = "";

                    return false;
                }

                // The query is trimmed before use, and it also becomes part of the tag of the
                // results fragment, so leading or trailing spaces never reach the tag.
                @Override public boolean onQueryTextSubmit(String query) {

                    searchView.clearFocus();

                    searchQuery = query.trim();

                    openSearchResults();

                    return true;
                }
            });

            menuItemSearch.setActionView(searchView);

            // Search and, where present, paste and list/grid stay on the toolbar; sort, hidden
            // files, create folder, select all and details always go to the overflow.
            menuItemSearch.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

            if (menuItemPaste != null) menuItemPaste.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            if (menuItemListGridView != null) menuItemListGridView.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            if (menuItemSort != null) menuItemSort.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
            if (menuItemShowHiddenFile != null) menuItemShowHiddenFile.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
            if (menuItemCreateFolder != null) menuItemCreateFolder.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
            if (menuItemSelectAll != null) menuItemSelectAll.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
            if (menuItemDetail != null) menuItemDetail.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);

        }

        if (isProVersion) {
            menuItemBuyProVersion.setVisible(false);
        }
        else {
            menuItemBuyProVersion.setVisible(true);
        }

        return true;
    }

    /**
     * Dispatches menu actions. Items that change a preference store the new value first and then
     * refresh or relayout the shown fragment, so the refresh sees the change.
     */
    @Override public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {

            case R.id.menuItem_create_folder:
                showCreateFolderDialog();
                break;

            case R.id.menuItem_detail:
                showFolderDetails();
                break;

            case R.id.menuItem_sort:
                showSortDialog();
                break;

            case R.id.menuItem_show_hidden_file:

                // The checkbox is flipped by hand, and its new state is saved before the view is
                // refreshed.
                item.setChecked(! item.isChecked());
                Prefs.putBoolean(context, "DID_SHOW_HIDDEN_FILES", item.isChecked());
                refreshCurrentView();

                break;

            case R.id.menuItem_media_scan:

                // Toggles the folder between excluded and included in media scanning. The toast
                // and title change only when FileUtils reports success, but the view is refreshed
                // in both cases.
                if (FileUtils.isExcludedFromMediaScan(currentPath)) {

                    if (FileUtils.includeInMediaScan(currentPath)) {

                        showToast(context.getString(R.string.txt_folder_included));
                        item.setTitle(R.string.txt_menu_exclude_media_scan);

                    }

                }
                else {

                    if (FileUtils.excludeFromMediaScan(currentPath)) {

                        showToast(context.getString(R.string.txt_folder_excluded));
                        item.setTitle(R.string.txt_menu_include_media_scan);

                    }
                }

                refreshCurrentView();

                break;

            case R.id.menuItem_list_grid:

                // Flips LIST_GRID_VIEW between 0 (list) and 1 (grid), updates the item to offer
                // the other mode, then asks the shown listing to rebuild its layout manager.
                if (Prefs.getInt(context, "LIST_GRID_VIEW") == 0) {

                    Prefs.putInt(context, "LIST_GRID_VIEW", 1);
                    item.setIcon(R.drawable.icn_list);
                    item.setTitle(context.getString(R.string.txt_menu_list_view));

                }
                else {

                    Prefs.putInt(context, "LIST_GRID_VIEW", 0);
                    item.setIcon(R.drawable.icn_grid);
                    item.setTitle(context.getString(R.string.txt_menu_grid_view));

                }

                refreshListView();

                break;

            case R.id.menuItem_select_all:

                // The top back stack entry's name is the shown fragment's tag. The cast to
                // FileListFragment relies on the item being hidden on the home and application
                // views.
                FragmentManager fragmentManager = getSupportFragmentManager();
                String fragmentTag = fragmentManager.getBackStackEntryAt(fragmentManager.getBackStackEntryCount() - 1).getName();
                FileListFragment fragment = (FileListFragment) fragmentManager.findFragmentByTag(fragmentTag);
                fragment.selectAll();

                break;

            case R.id.menuItem_paste:

                pasteFiles();

                break;

            case R.id.menuItem_buy_pro_version:
                purchasePro();
                break;

            case R.id.menuItem_exit:
                finish();
                break;

            default:
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * An open drawer is closed first. At the root, meaning one back stack entry or HOME on top,
     * the first press shows a hint and a second press within two seconds finishes. Deeper in the
     * stack, the navigation fields are restored from the entry below, the path bar is updated, the
     * top entry is popped and the menu is rebuilt.
     */
    @Override public void onBackPressed() {

        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawers();
        }
        else {

            FragmentManager fragmentManager = getSupportFragmentManager();

            // One entry means only the first fragment pushed from onCreate is left, so there is
            // nothing to pop.
            if (fragmentManager.getBackStackEntryCount() == 1) {

                if (backPressedOnce) {
                    finish();
                }

                backPressedOnce = true;

                String msg = context.getString(R.string.txt_press_again_to_exit);
                showToast(msg);

                // The Handler is created on the main thread here, so the flag is reset on the UI
                // thread 2000 ms after this press.
                new Handler().postDelayed(new Runnable() {
                    @Override public void run() {
                        backPressedOnce = false;
                    }
                }, 2000);

            }
            else {

                // The top entry's name equals its fragment tag, because navigateTo and
                // openSearchResults use the same string for both.
                String currentFragmentTag = fragmentManager.getBackStackEntryAt(fragmentManager.getBackStackEntryCount() - 1).getName();

                if (currentFragmentTag.equalsIgnoreCase("HOME")) {

                    if (backPressedOnce) {
                        finish();
                    }

                    backPressedOnce = true;

                    String msg = context.getString(R.string.txt_press_again_to_exit);
                    showToast(msg);

                    new Handler().postDelayed(new Runnable() {
                        @Override public void run() {
                            backPressedOnce = false;
                        }
                    }, 2000);

                }
                else {

                    if (currentFragmentTag.equalsIgnoreCase("APPLICATION_MANAGER")) {

                        // Leaving the app list, the entry below is either HOME, whose fields are
                        // fixed, or a FileListFragment. For a FileListFragment, its getters supply
                        // the fields, including a search keyword that makes the header show the
                        // search instead of breadcrumbs.
                        String previousFragmentTag = fragmentManager.getBackStackEntryAt(fragmentManager.getBackStackEntryCount() - 2).getName();
                        if (previousFragmentTag.equalsIgnoreCase("HOME")) {

                            currentPath = "HOME";
                            currentFolderName = "Home";
                            parentFolderPath = "";
                            parentFolderName = "";

                            hidePathBar();

                        }
                        else {

                            FileListFragment fragment = (FileListFragment) fragmentManager.findFragmentByTag(previousFragmentTag);

                            currentPath = fragment.getPath();
                            currentFolderName = fragment.getSpecificName();
                            parentFolderPath = fragment.getParentPath();
                            parentFolderName = fragment.getParentSpecificName();
                            searchQuery = fragment.getSearchKeyword();

                            // A non-empty keyword means the entry below is a search result, so the
                            // header shows the search text rather than path segments.
                            if (searchQuery != null && ! searchQuery.equals("")) {
                                showPathHeader(searchQuery);
                            }
                            else {
                                updateBreadcrumbs();
                            }
                        }

                    }
                    else {

                        // The fragment may consume the back press itself.
                        FileListFragment fragment = (FileListFragment) fragmentManager.findFragmentByTag(currentFragmentTag);
                        // When handleBackPress returns false, the method returns before the pop
                        // below, so the stack, the navigation fields and the menu stay as they
                        // are.
                        boolean is = fragment.handleBackPress();

                        if (! is) {
                            return;
                        }
                        else {

                            // After the fragment returns true, the entry below decides what is
                            // restored: the fixed HOME or APPLICATION_MANAGER fields, or the
                            // fields read back from that FileListFragment.
                            String previousFragmentTag = fragmentManager.getBackStackEntryAt(fragmentManager.getBackStackEntryCount() - 2).getName();
                            if (previousFragmentTag.equalsIgnoreCase("HOME")) {

                                currentPath = "HOME";
                                currentFolderName = "Home";
                                parentFolderPath = "";
                                parentFolderName = "";

                                hidePathBar();

                            }
                            else {

                                if (previousFragmentTag.equalsIgnoreCase("APPLICATION_MANAGER")) {

                                    currentPath = "APPLICATION_MANAGER";
                                    currentFolderName = "Application Manager";
                                    parentFolderPath = "";
                                    parentFolderName = "";

                                    updateBreadcrumbs();

                                } else {

                                    fragment = (FileListFragment) fragmentManager.findFragmentByTag(previousFragmentTag);

                                    currentPath = fragment.getPath();
                                    currentFolderName = fragment.getSpecificName();
                                    parentFolderPath = fragment.getParentPath();
                                    parentFolderName = fragment.getParentSpecificName();
                                    searchQuery = fragment.getSearchKeyword();

                                    if (searchQuery != null && !searchQuery.equals("")) {
                                        showPathHeader(searchQuery);
                                    }
                                    else {
                                        updateBreadcrumbs();
                                    }
                                }
                            }
                        }

                    }

                    // The fields are restored before the pop, and the menu is invalidated after
                    // it, so onPrepareOptionsMenu sees the destination's state.
                    fragmentManager.popBackStack();
                    supportInvalidateOptionsMenu();
                }
            }
        }
    }

    /**
     * Fills drawerItems, unlocks the drawer and wires taps. Dividers and items without a path are
     * ignored, and FTP does nothing. DEVICE_INFO opens the companion app, and any other path that
     * PathUtils accepts is opened through navigateTo.
     */
    private void setupDrawer() {

        buildDrawerItems();

        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED, navigationDrawer);
        drawerAdapter = new DrawerAdapter(drawerItems);

        drawerList.setAdapter(drawerAdapter);
        drawerList.addOnItemTouchListener(new RecyclerTouchListener(
                context,
                drawerList,
                new RecyclerTouchListener.ClickListener() {

                    @Override public void onClick(View view, int position) {

                        // The drawer closes on every tap, including taps on dividers and entries
                        // that then do nothing.
                        drawerLayout.closeDrawers();

                        HashMap<String, Object> item = drawerItems.get(position);

                        // If user has not clicked on divider item
                        if (! item.containsKey("isDivider")) {

                            if (item.get("path") != null) {

                                String path = item.get("path").toString();
                                String specificName = item.get("title").toString();

                                // Read as a boolean; every non-divider item built by
                                // buildDrawerItems sets it, and dividers are filtered out before
                                // this line.
                                boolean isSpecificFolder = (boolean) item.get("isSpecificFolder");

                                if (path.equalsIgnoreCase("FTP")) {
                                    return;
                                }
                                else if (path.equalsIgnoreCase("DEVICE_INFO")) {
                                    openDeviceInfo();
                                }
                                else if (! PathUtils.isInvalid(path)) {
                                    // The title serves as both the folder name and the parent
                                    // name, and the path as the parent path. The title gives one
                                    // named crumb for the entry itself. PathClickListener and
                                    // folder creation pass the parent fields on, so folders below
                                    // it count their crumbs from this entry.
                                    navigateTo(path, specificName, specificName, path, isSpecificFolder);
                                }
                            }
                        }
                    }

                    @Override public void onLongClick(View view, int position) {}

                })
        );
    }

    /**
     * Unlocks the drawer for true; false locks it closed, so it cannot be swiped open.
     */
    public void setDrawerOpen(Boolean open) {
        if (open) {
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED, navigationDrawer);
        }
        else {
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, navigationDrawer);
        }
    }

    /**
     * Closes the drawer and starts the settings screen with request code 1.
     */
    private void openSettings() {

        drawerLayout.closeDrawers();

        Intent intent = new Intent(context, SettingsActivity.class);
        startActivityForResult(intent, 1);
    }

    /**
     * Launches the companion app when PackageUtils reports it installed. Otherwise a
     * non-cancelable dialog offers its store page, first through a market: URI and, if no activity
     * handles that, through a Custom Tab on the web store page tinted with the primary color.
     */
    private void openDeviceInfo() {

        String packageName = "com.dortevik.deviceinfo";
        if (PackageUtils.isAppInstalled(this, packageName)) {

            Intent deviceIntent = getPackageManager().getLaunchIntentForPackage(packageName);
            startActivity(deviceIntent);

        }
        else {

            new AlertDialog.Builder(this)
                    .setCancelable(false)
                    .setMessage(getString(R.string.txt_open_device_info))
                    .setPositiveButton(R.string.txt_ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {

                            dialog.dismiss();

                            Uri uri = Uri.parse("market://details?id=" + packageName);
                            Intent intent = new Intent(Intent.ACTION_VIEW, uri);

                            try {
                                startActivity(intent);
                            }
                            catch (ActivityNotFoundException e) {

                                Uri webUri = Uri.parse("http://play.google.com/store/apps/details?id=" + packageName);

                                androidx.browser.customtabs.CustomTabsIntent.Builder builder = new androidx.browser.customtabs.CustomTabsIntent.Builder();
                                builder.setToolbarColor(ContextCompat.getColor(MainActivity.this, R.color.primaryColor));
                                builder.setShowTitle(true);

                                androidx.browser.customtabs.CustomTabsIntent customTabsIntent = builder.build();
                                customTabsIntent.launchUrl(MainActivity.this, webUri);

                            }
                        }
                    })
                    .setNegativeButton(R.string.txt_cancel, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                        }
                    }).show();
        }
    }

    /**
     * Records the new navigation state, rebuilds the menu and path bar, and replaces the container
     * with the fragment for path, pushing a back stack entry named after the path.
     */
    public void navigateTo(String path, String fileName, String parentFileName, String parentPath, boolean isVirtualFolder) {

        // A request for the current path, compared case-insensitively, is ignored, so tapping the
        // current drawer entry or crumb adds no duplicate entry; the null check lets the first
        // call from onCreate through.
        if (currentPath != null && currentPath.equalsIgnoreCase(path)) return;

        currentPath = path;
        currentFolderName = fileName;
        parentFolderName = parentFileName;
        parentFolderPath = parentPath;
        inVirtualFolder = isVirtualFolder;
        // Clearing the query means a refresh in the new view lists files instead of searching.
        searchQuery = "";

        // The menu is invalidated after the fields are updated, so the next onPrepareOptionsMenu
        // sees the new currentPath and inVirtualFolder.
        supportInvalidateOptionsMenu();

        Fragment fragment;
        FragmentManager fragmentManager = getSupportFragmentManager();

        if (path.equalsIgnoreCase("HOME")) {

            hidePathBar();

            fragment = HomeFragment.newInstance();

        }
        else {

            // Only the APPLICATION_MANAGER marker gets AppsFragment. Every other path becomes a
            // FileListFragment built from the fields just set, with a null search keyword.
            boolean isListingOfApplications = path.equalsIgnoreCase("APPLICATION_MANAGER") ? true : false;

            updateBreadcrumbs();

            if (isListingOfApplications) {
                fragment = AppsFragment.newInstance();
            }
            else {
                fragment = FileListFragment.newInstance(currentPath, currentFolderName, parentFolderPath, parentFolderName, null);
            }
        }

        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // The tag and the back stack name are both the path; onBackPressed, refreshListView and
        // refreshCurrentView find the shown fragment again through that name.
        fragmentTransaction.replace(R.id.container, fragment, path);
        fragmentTransaction.addToBackStack(path);
        fragmentTransaction.commit();
    }

    /**
     * Ends a pick request. The file is exposed through FileProvider, the caller is granted read
     * access to that URI, and the activity finishes with RESULT_OK.
     */
    public void returnPickedFile(FileItem item) {

        isPickMode = false;

        // The authority must match a FileProvider declared for the app, or getUriForFile throws
        // instead of returning a URI.
        Uri contentUri = FileProvider.getUriForFile(context, "com.dortevik.filemanager", item.getFile());

        Intent intent = new Intent();
        intent.setData(contentUri);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // Ringtone picker callers also receive the URI under EXTRA_RINGTONE_PICKED_URI; other
        // callers read it from the intent's data.
        if (RingtoneManager.ACTION_RINGTONE_PICKER.equals(launchIntent.getAction())) {
            intent.putExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI, contentUri);
        }

        setResult(Activity.RESULT_OK, intent);

        finish();
    }

    /**
     * Request code 127 identifies the storage request made by requestStoragePermission.
     */
    @Override public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        switch (requestCode) {

            case 127:

                if (grantResults.length > 0) {
                    int status = grantResults[0];
                }

                break;
        }
    }

    /**
     * Asks for WRITE_EXTERNAL_STORAGE on SDK levels above KitKat when it is not granted yet. If
     * the system says a rationale is due, an indefinite Snackbar explains it and only its OK
     * action sends the request; otherwise the request goes out directly. Both paths use request
     * code 127.
     */
    private void requestStoragePermission() {

        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {

            int hasWritePermission = ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (hasWritePermission != PackageManager.PERMISSION_GRANTED) {

                if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

                    String msg = context.getString(R.string.txt_need_storage_permission);

                    Snackbar snackbar = Snackbar.make(drawerLayout, msg, Snackbar.LENGTH_INDEFINITE);

                    snackbar.setActionTextColor(ContextCompat.getColor(context, R.color.txt_color_white));
                    snackbar.setAction(R.string.txt_ok, new View.OnClickListener() {
                        @Override public void onClick(View v) {

                            ActivityCompat.requestPermissions(
                                    MainActivity.this,
                                    new String[]{ Manifest.permission.WRITE_EXTERNAL_STORAGE },
                                    127);
                        }
                    });

                    snackbar.show();
                }
                else {
                    ActivityCompat.requestPermissions(this, new String[]{ Manifest.permission.WRITE_EXTERNAL_STORAGE }, 127);
                }
            }
        }
    }

    public void showToast(String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Stages items for paste. The list is stored as given, not copied, so pasteFiles clearing it
     * also empties the caller's list. Rebuilding the menu shows the paste item when a real folder
     * is open.
     */
    public void setClipboard(ArrayList<FileItem> items, boolean isMove) {

        clipboardItems = items;
        isMoveOperation = isMove;

        supportInvalidateOptionsMenu();
    }

    /**
     * Asks the shown FileListFragment to rebuild its layout manager after a list/grid change; the
     * home and application views are skipped.
     */
    private void refreshListView() {

        FragmentManager fragmentManager = getSupportFragmentManager();
        String fragmentTag = fragmentManager.getBackStackEntryAt(fragmentManager.getBackStackEntryCount() - 1).getName();

        if (! fragmentTag.equalsIgnoreCase("HOME") && ! fragmentTag.equalsIgnoreCase("APPLICATION_MANAGER")) {
            FileListFragment fragment = (FileListFragment) fragmentManager.findFragmentByTag(fragmentTag);
            fragment.updateLayoutManager();
        }
    }

    /**
     * Only the home view hides the bar; updateBreadcrumbs makes it visible again.
     */
    private void hidePathBar() {
        topLayout.setVisibility(View.GONE);
    }

    /**
     * Rebuilds the path bar from the navigation fields, after logging them to the crash reporter.
     * A named folder gets one button. Otherwise each path segment, counted from the named parent
     * if there is one, gets a button that opens the absolute path up to it, and the bar then
     * scrolls to its right end.
     */
    public void updateBreadcrumbs() {

        FirebaseCrash.log("currentPath = " + currentPath);
        FirebaseCrash.log("currentFolderSpecificName = " + currentFolderName);
        FirebaseCrash.log("parentFolderPath = " + parentFolderPath);
        FirebaseCrash.log("parentFolderSpecificName = " + parentFolderName);

        topLayout.setVisibility(View.VISIBLE);
        pathLayout.removeAllViews();

        /*
        A named folder shows a single shortcut button
         */
        if (! currentFolderName.equals("")) {
            addShortcutButton(currentFolderName, currentPath);
            // This early return also skips the delayed scroll at the end, since a single button
            // needs no scrolling.
            return;
        }
        else {

            // Without a parent name, the whole currentPath is split into one button per segment,
            // each opening the absolute path up to it.
            String stringResultPath = currentPath;
            String rootPath = "";

            // Example: a parent /storage/emulated/0/DCIM/ named Camera and currentPath
            // /storage/emulated/0/DCIM/100ANDROID/a give a Camera button, then stringResultPath
            // 100ANDROID/a. The parent's trailing slash is stripped first, and one more character
            // is skipped for the separator after it.
            if (parentFolderName != null && ! parentFolderName.equals("")) {

                addShortcutButton(parentFolderName, parentFolderPath);
                rootPath = parentFolderPath;

                String parentPath = parentFolderPath;
                if (parentPath.endsWith("/")) {
                    parentPath = parentPath.substring(0, parentPath.length() - 1);
                }

                // indexOf finds the first occurrence of the parent path, and the +1 skips the
                // separator after it. currentPath must therefore extend past the parent, or
                // substring is called with a start beyond the string's end; a click on the parent
                // itself sets a folder name and returns early above.
                stringResultPath = currentPath.substring(currentPath.indexOf(parentPath) + parentPath.length() + 1, currentPath.length());
            }

            StringBuilder stringBuilder = new StringBuilder();

            // Without a parent, /storage/x splits into an empty first segment, storage and x.
            // Because the builder is still empty after the first segment, the buttons target /,
            // /storage and /storage/x once rootPath is empty and a separator is put in front.
            String[] folders = stringResultPath.split(File.separator);

            for (String folder : folders) {

                // A separator goes only between segments, so the builder holds the relative path
                // up to and including the current segment.
                if (stringBuilder.length() != 0) {
                    stringBuilder.append(File.separator);
                }

                stringBuilder.append(folder);

                Button button = new Button(context);
                button.setText(String.format("%s", folder));

                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                layoutParams.setMargins(DateUtils.dpToPx(context, 4f), DateUtils.dpToPx(context, 6f), DateUtils.dpToPx(context, 4f), DateUtils.dpToPx(context, 6f));
                button.setLayoutParams(layoutParams);
                button.setPadding(DateUtils.dpToPx(context, 5f), DateUtils.dpToPx(context, 2f), DateUtils.dpToPx(context, 5f), DateUtils.dpToPx(context, 2f));

                if (Prefs.getInt(context, "APP_THEME") == 0) {
                    button.setBackgroundColor(ContextCompat.getColor(context, R.color.bg_color_white));
                    button.setTextColor(ContextCompat.getColor(context, R.color.txt_color_dark_grey));
                }
                else {
                    button.setBackgroundColor(ContextCompat.getColor(context, R.color.bg_color_black));
                    button.setTextColor(ContextCompat.getColor(context, R.color.txt_color_light_white));
                }

                String targetPath;
                // Whether or not rootPath already ends in a slash, the target is rootPath, exactly
                // one separator, then the segments so far.
                if (rootPath.endsWith("/")) {
                    targetPath = rootPath + stringBuilder;
                }
                else {
                    targetPath = rootPath + File.separator + stringBuilder;
                }

                button.setOnClickListener(new PathClickListener(targetPath));

                pathLayout.addView(button);
            }
        }

        // The scroll is posted with a delay so it runs after this pass has added the buttons,
        // bringing the deepest segment into view.
        new Handler().postDelayed(new Runnable() {
            @Override public void run() {
                pathScrollView.fullScroll(View.FOCUS_RIGHT);
            }
        }, 100L);
    }

    /**
     * Replaces the crumbs with one text line: txt_searching_for formatted with the title in single
     * quotes. It does not change the bar's visibility, so the bar must already be shown, as
     * openSearchResults ensures through updateBreadcrumbs.
     */
    public void showPathHeader(String title) {

        pathLayout.removeAllViews();

        TextView textView = new TextView(context);
        textView.setText(title == null ? currentPath : context.getString(R.string.txt_searching_for, "'" + title + "'"));

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(DateUtils.dpToPx(context, 4f), DateUtils.dpToPx(context, 6f), DateUtils.dpToPx(context, 4f), DateUtils.dpToPx(context, 6f));
        textView.setLayoutParams(layoutParams);
        textView.setPadding(DateUtils.dpToPx(context, 4f), DateUtils.dpToPx(context, 2f), DateUtils.dpToPx(context, 4f), DateUtils.dpToPx(context, 2f));

        if (Prefs.getInt(context, "APP_THEME") == 0) {
            textView.setTextColor(ContextCompat.getColor(context, R.color.txt_color_dark_grey));
        }
        else {
            textView.setTextColor(ContextCompat.getColor(context, R.color.txt_color_light_white));
        }

        pathLayout.addView(textView);
    }

    /**
     * Adds one themed crumb button that opens path through PathClickListener; used for a named
     * folder and for the named parent at the head of the segments.
     */
    private void addShortcutButton(String label, String path) {

        Button button = new Button(context);
        button.setText(label);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(DateUtils.dpToPx(context, 4f), DateUtils.dpToPx(context, 6f), DateUtils.dpToPx(context, 4f), DateUtils.dpToPx(context, 6f));
        button.setLayoutParams(layoutParams);
        button.setPadding(DateUtils.dpToPx(context, 5f), DateUtils.dpToPx(context, 2f), DateUtils.dpToPx(context, 5f), DateUtils.dpToPx(context, 2f));

        if (Prefs.getInt(context, "APP_THEME") == 0) {
            button.setBackgroundColor(ContextCompat.getColor(context, R.color.bg_color_white));
            button.setTextColor(ContextCompat.getColor(context, R.color.txt_color_dark_grey));
        }
        else {
            button.setBackgroundColor(ContextCompat.getColor(context, R.color.bg_color_black));
            button.setTextColor(ContextCompat.getColor(context, R.color.txt_color_light_white));
        }

        button.setOnClickListener(new PathClickListener(path));

        pathLayout.addView(button);
    }

    /**
     * Clears and refills the shared drawer list in display order. The order is Home, the existing
     * camera, download, bluetooth, picture, music and movie folders, the filesystem root, a
     * divider, the application manager when apps are reported, a second divider, and device info.
     */
    private void buildDrawerItems() {

        drawerItems.clear();

        HashMap<String, Object> itemHome = new HashMap<>();
        itemHome.put("title", context.getString(R.string.txt_home));
        itemHome.put("imageId", R.drawable.icn_home);
        itemHome.put("subInfo", "");
        itemHome.put("path", "HOME");
        itemHome.put("isSpecificFolder", true);

        drawerItems.add(itemHome);

        // Standard folders are added only if they exist, so the number of rows and their positions
        // vary by device; the click handler reads each row by its position in this list.
        File dcimDirectory = android.os.Environment.getExternalStoragePublicDirectory(android.os.Environment.DIRECTORY_DCIM);
        if (dcimDirectory.exists()) {

            HashMap<String, Object> itemCamera = new HashMap<>();
            itemCamera.put("title", context.getString(R.string.txt_camera));
            itemCamera.put("imageId", R.drawable.icn_camera);
            itemCamera.put("subInfo", "");
            itemCamera.put("path", dcimDirectory.getPath());
            itemCamera.put("isSpecificFolder", false);
            drawerItems.add(itemCamera);

        }

        File downloadDirectory = android.os.Environment.getExternalStoragePublicDirectory(android.os.Environment.DIRECTORY_DOWNLOADS);
        if (downloadDirectory.exists()) {

            HashMap<String, Object> itemDownloads = new HashMap<>();
            itemDownloads.put("title", context.getString(R.string.txt_downloads));
            itemDownloads.put("imageId", R.drawable.icn_downloads);
            itemDownloads.put("subInfo", "");
            itemDownloads.put("path", downloadDirectory.getPath());
            itemDownloads.put("isSpecificFolder", false);
            drawerItems.add(itemDownloads);

        }

        File bluetoothDirectory = new File(Environment.getExternalStorageDirectory() + File.separator + "bluetooth");
        if (bluetoothDirectory.exists()) {

            HashMap<String, Object> itemBluetooth = new HashMap<>();
            itemBluetooth.put("title", context.getString(R.string.txt_bluetooth));
            itemBluetooth.put("imageId", R.drawable.icn_bluetooth);
            itemBluetooth.put("subInfo", "");
            itemBluetooth.put("path", bluetoothDirectory.getPath());
            itemBluetooth.put("isSpecificFolder", false);
            drawerItems.add(itemBluetooth);

        }

        File pictureDirectory = android.os.Environment.getExternalStoragePublicDirectory(android.os.Environment.DIRECTORY_PICTURES);
        if (pictureDirectory.exists()) {

            HashMap<String, Object> itemPicture = new HashMap<>();
            itemPicture.put("title", context.getString(R.string.txt_picture));
            itemPicture.put("imageId", R.drawable.icn_picture);
            itemPicture.put("subInfo", "");
            itemPicture.put("path", pictureDirectory.getPath());
            itemPicture.put("isSpecificFolder", false);
            drawerItems.add(itemPicture);

        }

        File musicDirectory = android.os.Environment.getExternalStoragePublicDirectory(android.os.Environment.DIRECTORY_MUSIC);
        if (musicDirectory.exists()) {

            HashMap<String, Object> itemMusic = new HashMap<>();
            itemMusic.put("title", context.getString(R.string.txt_music));
            itemMusic.put("imageId", R.drawable.icn_music);
            itemMusic.put("subInfo", "");
            itemMusic.put("path", musicDirectory.getPath());
            itemMusic.put("isSpecificFolder", false);
            drawerItems.add(itemMusic);

        }

        File movieDirectory = android.os.Environment.getExternalStoragePublicDirectory(android.os.Environment.DIRECTORY_MOVIES);
        if (movieDirectory.exists()) {

            HashMap<String, Object> itemMovie = new HashMap<>();
            itemMovie.put("title", context.getString(R.string.txt_movie));
            itemMovie.put("imageId", R.drawable.icn_movies);
            itemMovie.put("subInfo", "");
            itemMovie.put("path", movieDirectory.getPath());
            itemMovie.put("isSpecificFolder", false);
            drawerItems.add(itemMovie);

        }

        // The path / opens the filesystem root as an ordinary, non-virtual folder listing.
        HashMap<String, Object> itemSystem = new HashMap<>();
        itemSystem.put("title", context.getString(R.string.txt_system_memory));
        itemSystem.put("imageId", R.drawable.icn_system_memory);
        itemSystem.put("subInfo", "");
        itemSystem.put("path", "/");
        itemSystem.put("isSpecificFolder", false);
        drawerItems.add(itemSystem);

        // The isDivider key alone marks a separator, both for the adapter's view type and for the
        // click handler. Dividers carry an empty imageId and no isSpecificFolder.
        HashMap<String, Object> itemDivider = new HashMap<>();
        itemDivider.put("title", "");
        itemDivider.put("imageId", "");
        itemDivider.put("subInfo", "");
        itemDivider.put("path", "DIVIDER");
        itemDivider.put("isDivider", true);

        drawerItems.add(itemDivider);

        // Only the number of installed applications is used, shown as the entry's sub line, for
        // example 57 apps installed.
        List<ApplicationInfo> packages = getPackageManager().getInstalledApplications(PackageManager.GET_META_DATA);
        if (packages.size() > 0) {

            HashMap<String, Object> itemApplications = new HashMap<>();
            itemApplications.put("title", context.getString(R.string.txt_application_manager));
            itemApplications.put("imageId", R.drawable.icn_app);
            itemApplications.put("subInfo", packages.size() + " apps installed");
            itemApplications.put("path", "APPLICATION_MANAGER");
            itemApplications.put("isSpecificFolder", true);
            drawerItems.add(itemApplications);

        }

        HashMap<String, Object> itemDivider2 = new HashMap<>();
        itemDivider2.put("title", "");
        itemDivider2.put("imageId", "");
        itemDivider2.put("subInfo", "");
        itemDivider2.put("path", "DIVIDER");
        itemDivider2.put("isDivider", true);

        drawerItems.add(itemDivider2);

        HashMap<String, Object> itemDeviceInfo = new HashMap<>();
        itemDeviceInfo.put("title", context.getString(R.string.txt_device_info));
        itemDeviceInfo.put("imageId", R.drawable.icn_device_info);
        itemDeviceInfo.put("subInfo", "View information about device");
        itemDeviceInfo.put("path", "DEVICE_INFO");
        itemDeviceInfo.put("isSpecificFolder", true);
        drawerItems.add(itemDeviceInfo);
    }

    /**
     * updateBreadcrumbs runs first to make the bar visible, and showPathHeader then replaces its
     * contents with the search text.
     */
    private void openSearchResults() {

        updateBreadcrumbs();
        showPathHeader(searchQuery);

        FragmentManager fragmentManager = getSupportFragmentManager();
        // Results are a FileListFragment tagged by the query behind a "SEARCH:" prefix, so that no
        // query equals HOME or APPLICATION_MANAGER. The back handling and the refresh methods rely
        // on this, since any tag other than those two is treated as a FileListFragment.
        Fragment fragment = FileListFragment.newInstance(currentPath, currentFolderName, parentFolderPath, parentFolderName, searchQuery);

        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // The results keep the current folder's fields and add the query, and their entry goes on
        // top of the folder's entry, so back returns to the plain listing.
        fragmentTransaction.replace(R.id.container, fragment, "SEARCH:" + searchQuery);
        fragmentTransaction.addToBackStack("SEARCH:" + searchQuery);
        fragmentTransaction.commit();
    }

    /**
     * Logs an analytics event, then starts the billing flow for the in-app product filemanager_01;
     * the outcome arrives in PurchaseListener.onPurchasesUpdated.
     */
    private void purchasePro() {

        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(context);
        firebaseAnalytics.logEvent("initiating_pro_version_purchase", null);

        billingClient.initiatePurchaseFlow("filemanager_01", "inapp");

    }

    /**
     * The congratulation toast appears only while the stored flag is still false, so only the
     * first switch to pro shows it. Every call reapplies the pro state: flag, version label,
     * hidden and disabled banner, and a rebuilt menu.
     */
    public void onProPurchased() {

        if (! Prefs.getBoolean(context, "IN_APP_PURCHASED")) {
            showToast(context.getString(R.string.txt_congratulation));
        }

        isProVersion = true;
        Prefs.putBoolean(context, "IN_APP_PURCHASED", true);

        versionText.setText(getResources().getString(R.string.txt_app_pro_version, getResources().getString(R.string.version_name)));

        adView.setEnabled(false);
        adView.setVisibility(View.GONE);

        supportInvalidateOptionsMenu();
    }

    /**
     * Returns to the free version and resets the pro-only preferences: list view, hidden files
     * off, light theme, categories off. It then shows the banner, rebuilds the menu and relayouts
     * the shown listing.
     */
    private void resetProState() {

        isProVersion = false;

        Prefs.putBoolean(context, "IN_APP_PURCHASED", false);

        versionText.setText(getResources().getString(R.string.txt_app_version, getResources().getString(R.string.version_name)));

        adView.setEnabled(true);
        adView.setVisibility(View.VISIBLE);

        Prefs.putInt(context, "LIST_GRID_VIEW", 0);

        Prefs.putBoolean(context, "DID_SHOW_HIDDEN_FILES", false);
        Prefs.putInt(context, "APP_THEME", 0);
        Prefs.putBoolean(context, "DID_SHOW_CATEGORIES", false);

        supportInvalidateOptionsMenu();
        refreshListView();
    }

    /**
     * Handles purchase results from BillingManager. Purchases are checked in order: filemanager_01
     * turns pro on and any other SKU turns it off, so when both kinds appear the last one decides
     * the final state; an empty list changes nothing.
     */
    private class PurchaseListener implements BillingManager.UpdateListener {

        @Override public void onPurchasesUpdated(List<Purchase> purchases) {

            for (Purchase purchase : purchases) {

                if (purchase.getSku().equals("filemanager_01")) {

                    FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(context);
                    firebaseAnalytics.logEvent("pro_version_purchased", null);

                    onProPurchased();
                }
                else {
                    resetProState();
                }
            }
        }

        @Override public void onBillingClientSetupFinished() {
            ErrorLogger.log("UpdateListener.onBillingClientSetupFinished");
        }
    }

    /**
     * Shows drawerItems with two view types: 1 for maps containing isDivider, inflated from the
     * divider layout and never bound, and 0 for ordinary rows bound by ItemViewHolder.
     */
    public class DrawerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private final ArrayList<HashMap<String, Object>> items;

        /**
         * Holds the list instance passed in, not a copy, so it always reads the current contents
         * of drawerItems.
         */
        DrawerAdapter(ArrayList<HashMap<String, Object>> _items) {
            items = _items;
        }

        @Override public int getItemViewType(int position) {

            HashMap<String, Object> item = getItem(position);

            if (item.containsKey("isDivider")) {
                return 1;
            }
            else {
                return 0;
            }
        }

        @Override public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            if (viewType == 0) {

                View itemView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.list_item_drawer, parent, false);

                return new ItemViewHolder(itemView);

            }
            else {

                View dividerView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.list_item_divider, parent, false);

                return new DividerViewHolder(dividerView);

            }
        }

        /**
         * Divider rows are skipped because their holder has no views to fill and their maps carry
         * no title.
         */
        @Override public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

            HashMap<String, Object> item = getItem(position);

            if (! item.containsKey("isDivider")) {
                ((ItemViewHolder) holder).bind(item);
            }
        }

        @Override public int getItemCount() {
            return items.size();
        }

        HashMap<String, Object> getItem(int position) {
            return items.get(position);
        }

        class DividerViewHolder extends RecyclerView.ViewHolder {

            DividerViewHolder(View itemView) {
                super(itemView);
            }
        }

        class ItemViewHolder extends RecyclerView.ViewHolder {

            private TextView titleView;
            private TextView subInfoView;
            private ImageView iconView;

            ItemViewHolder(View itemView) {

                super(itemView);

                titleView = (TextView) itemView.findViewById(R.id.txtView);
                subInfoView = (TextView) itemView.findViewById(R.id.txtView2);
                iconView = (ImageView) itemView.findViewById(R.id.imgView);
            }

            void bind(HashMap<String, Object> item) {

                String title = item.get("title").toString();
                String subInfo = item.get("subInfo").toString();

                titleView.setText(title);

                // imageId holds a drawable resource id as an Integer; a missing value or one not
                // above zero hides the icon. Dividers never reach bind, so their empty imageId is
                // never parsed.
                if (item.get("imageId") != null && Integer.valueOf(item.get("imageId").toString()) > 0) {
                    iconView.setImageResource(Integer.valueOf(item.get("imageId").toString()));
                }
                else {
                    iconView.setVisibility(View.GONE);
                }

                // An empty subInfo hides the second line; the application manager and device info
                // rows are built with text there.
                if (! subInfo.equals("")) {

                    subInfoView.setText(subInfo);
                    subInfoView.setVisibility(View.VISIBLE);

                }
                else {
                    subInfoView.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Goes home with the same arguments as onCreate; navigateTo ignores the tap when home is
     * already current.
     */
    private class HomeClickListener implements View.OnClickListener {

        @Override public void onClick(View view) {
            navigateTo("HOME", "Home", "", "", true);
        }
    }

    private class SettingsClickListener implements View.OnClickListener {

        @Override public void onClick(View view) {
            openSettings();
        }
    }

    /**
     * Opens a crumb's target path. The two markers reopen their fixed views, and the named
     * parent's own path reopens under its name so the bar shows that single button. Any other path
     * opens unnamed below the current named parent, so its crumbs still count from that parent.
     */
    private class PathClickListener implements View.OnClickListener {

        private final String path;

        PathClickListener(String path) {
            this.path = path;
        }

        @Override public void onClick(View view) {

            if (path.equals("HOME")) {
                navigateTo(path, "Home", "", "", true);
            }
            else {

                if (path.equalsIgnoreCase("APPLICATION_MANAGER")) {
                    navigateTo(path,"Application Manager", "", "", true);
                }
                else {

                    if (path.equals(parentFolderPath)) {
                        navigateTo(parentFolderPath, parentFolderName, parentFolderName, parentFolderPath, false);
                    }
                    else {
                        navigateTo(path, "", parentFolderName, parentFolderPath, false);
                    }
                }
            }
        }
    }

    /**
     * Copies or moves the clipboard items into currentPath through FileTransfer. Completion shows
     * a toast. Both completion and stop refresh the view and empty the clipboard, which hides
     * paste at the next menu rebuild.
     */
    private void pasteFiles() {

        // If currentPath cannot be written, a toast reports it and the clipboard is kept, so the
        // paste can be tried again in another folder.
        if (! FileUtils.canWrite(currentPath)) {

            String msg = context.getString(R.string.txt_could_not_copy_move);
            showToast(msg);

            return;
        }

        FileTransfer transfer = new FileTransfer(context);
        if (isMoveOperation) {

            transfer.move(currentPath, clipboardItems, new FileTransfer.CompletionListener() {
                @Override public void onComplete() {

                    String msg = context.getString(R.string.txt_moved_success);
                    showToast(msg);

                    refreshCurrentView();
                    clipboardItems.clear();
                }

            }, new FileTransfer.StopListener() {
                @Override public void onStop() {

                    refreshCurrentView();
                    clipboardItems.clear();
                }
            });
        }
        else {

            transfer.copy(currentPath, clipboardItems, new FileTransfer.CompletionListener() {
                @Override public void onComplete() {

                    String msg = context.getString(R.string.txt_copied_success);
                    showToast(msg);

                    refreshCurrentView();
                    clipboardItems.clear();
                }

            }, new FileTransfer.StopListener() {
                @Override public void onStop() {

                    refreshCurrentView();
                    clipboardItems.clear();
                }
            });
        }
    }

    /**
     * Reloads whatever the top back stack entry shows, chosen by its tag. Home reloads its data,
     * the app list is left alone, and a FileListFragment re-runs the search while searchQuery is
     * set or lists files otherwise. The menu is rebuilt afterward so items such as paste and the
     * media scan title follow.
     */
    private void refreshCurrentView() {

        FragmentManager fragmentManager = getSupportFragmentManager();

        String currentFragmentTag = fragmentManager.getBackStackEntryAt(fragmentManager.getBackStackEntryCount() - 1).getName();

        if (currentFragmentTag.equalsIgnoreCase("HOME")) {

            HomeFragment fragment = (HomeFragment) fragmentManager.findFragmentByTag(currentFragmentTag);
            fragment.reloadData();
        }
        else {

            if (currentFragmentTag.equalsIgnoreCase("APPLICATION_MANAGER")) {
                // The application list is not reloaded here
            }
            else {

                FileListFragment fragment = (FileListFragment) fragmentManager.findFragmentByTag(currentFragmentTag);

                if (searchQuery != null && ! searchQuery.equals("")) {
                    fragment.searchFiles(true);
                }
                else {
                    fragment.loadFiles(true);
                }
            }
        }

        supportInvalidateOptionsMenu();
    }

    /**
     * Fills a details dialog for currentPath with its name, path, modification time, read, write
     * and execute flags and its direct child count. It then asks FileLister for the total size and
     * counts and fills them in when the callback reports.
     */
    private void showFolderDetails() {

        File file = new File(currentPath);
        AlertDialog.Builder dialogBuilder;

        if (Prefs.getInt(context, "APP_THEME") == 0) {
            dialogBuilder = new AlertDialog.Builder(context, R.style.AlertDialog_Light);
        }
        else {
            dialogBuilder = new AlertDialog.Builder(context, R.style.AlertDialog_Dark);
        }

        dialogBuilder.setCancelable(false);
        dialogBuilder.setTitle(file.getName());

        View dialogView = View.inflate(context, R.layout.view_details, null);

        TextView pathView = (TextView) dialogView.findViewById(R.id.txtView_path);
        TextView typeView = (TextView) dialogView.findViewById(R.id.txtView_type);
        final TextView sizeView = (TextView) dialogView.findViewById(R.id.txtView_size);
        TextView lastModifiedView = (TextView) dialogView.findViewById(R.id.txtView_last_modified);
        TextView permissionsView = (TextView) dialogView.findViewById(R.id.txtView_permissions);
        final TextView countView = (TextView) dialogView.findViewById(R.id.txtView_count);

        String lastModified = DateFormat.format("dd-MM-yyy hh:mm a", file.lastModified()).toString();
        // Each flag becomes a word or a dash; a readable, writable, non-executable folder shows
        // Read Write -.
        String permissionString = (file.canRead() ? "Read " : "- ") + (file.canWrite() ? "Write " : "- ") + (file.canExecute() ? "Execute" : "-");

        pathView.setText(file.getPath());
        typeView.setText(context.getString(R.string.txt_folder));
        lastModifiedView.setText(lastModified);
        sizeView.setText(context.getString(R.string.txt_calculating));
        permissionsView.setText(permissionString);

        File[] files;

        // The direct child count follows the hidden-files preference and skips hidden entries when
        // it is off. listFiles returns null when the path cannot be listed as a directory, and the
        // count line is then hidden.
        boolean didShowHiddenFiles = Prefs.getBoolean(context, "DID_SHOW_HIDDEN_FILES");

        if (didShowHiddenFiles) {
            files = file.listFiles();
        }
        else {
            files = file.listFiles(new FileFilter() {
                @Override public boolean accept(File file) {
                    return ! file.isHidden();
                }
            });
        }

        if (files != null) {

            countView.setVisibility(View.VISIBLE);
            countView.setText(context.getResources().getQuantityString(R.plurals.txt_item_count, files.length, files.length));

        }
        else {
            countView.setVisibility(View.GONE);
        }

        FileLister fileLister = new FileLister(context);
        fileLister.calculateFolderSize(file, didShowHiddenFiles, new FileLister.Callback() {
            @Override public void onStart() {
                sizeView.setText(context.getString(R.string.txt_calculating));
            }

            @Override public void onError(ErrorMessage errorMessage) {
                sizeView.setText(context.getString(R.string.txt_failed_to_calculate));
            }

            @Override public void onResult(Object object) {

                // The result is read as a long array holding total bytes, folder count and file
                // count, in that order.
                long[] result = (long[]) object;

                String size = FileUtils.formatSize(result[0]);
                long folderCount = result[1];
                long fileCount = result[2];

                String info = "";

                // With 3 folders and 5 files, info is the folder phrase followed by the file
                // phrase, whose argument is the string with a leading comma and space. That text
                // is then appended in parentheses to the direct child count already shown.
                if (folderCount > 0) {

                    info = info + context.getResources().getQuantityString(R.plurals.txt_folder_count, (int) folderCount, folderCount);
                    if (fileCount > 0) {
                        info = info + context.getResources().getQuantityString(R.plurals.txt_file_count, (int) fileCount, ", " + fileCount);
                    }

                }
                else if (fileCount > 0) {
                    info = info + context.getResources().getQuantityString(R.plurals.txt_file_count, (int) fileCount, fileCount);
                }

                sizeView.setText(size);

                if (! info.equals("")) {

                    String itemCount = countView.getText().toString();
                    itemCount = itemCount + " (" + info + ")";

                    countView.setText(itemCount);
                }
            }
        });

        dialogBuilder.setView(dialogView);
        dialogBuilder.setNegativeButton(context.getString(R.string.txt_ok), null);

        dialogBuilder.create().show();
    }

    /**
     * SORT_BY is stored as soon as a choice is tapped, as an index into name, size and last
     * modified. Ascending or Descending stores the direction and refreshes. Cancel, Back or a tap
     * outside cancels the dialog, and the view is then refreshed only if the index differs from
     * the one read when the dialog opened.
     */
    private void showSortDialog() {

        final int currentSortIndex = Prefs.getInt(context, "SORT_BY");

        String[] sortByItems = new String[] {
                context.getString(R.string.txt_sort_by_name),
                context.getString(R.string.txt_sort_by_size),
                context.getString(R.string.txt_sort_by_last_date_modified)
        };

        AlertDialog.Builder dialogBuilder;
        if (Prefs.getInt(context, "APP_THEME") == 0) {
            dialogBuilder = new AlertDialog.Builder(context, R.style.AlertDialog_Light);
        }
        else {
            dialogBuilder = new AlertDialog.Builder(context, R.style.AlertDialog_Dark);
        }

        dialogBuilder.setCancelable(true);
        dialogBuilder.setTitle(context.getString(R.string.txt_sort_by));

        dialogBuilder.setSingleChoiceItems(sortByItems, currentSortIndex, new DialogInterface.OnClickListener() {
            @Override public void onClick(DialogInterface dialog, int which) {
                Prefs.putInt(context, "SORT_BY", which);
            }
        });

        dialogBuilder.setNeutralButton(getString(R.string.txt_cancel), new DialogInterface.OnClickListener() {
            @Override public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }});

        // Only cancellation reaches this listener; the ascending and descending buttons dismiss
        // the dialog and refresh on their own.
        dialogBuilder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override public void onCancel(DialogInterface dialog) {
                if (currentSortIndex != Prefs.getInt(context, "SORT_BY")) {
                    refreshCurrentView();
                }
            }
        });

        dialogBuilder.setPositiveButton(context.getString(R.string.txt_ascending), new DialogInterface.OnClickListener() {
            @Override public void onClick(DialogInterface dialog, int which) {

                dialog.dismiss();

                Prefs.putBoolean(context, "DID_SORT_BY_ASCENDING", true);
                refreshCurrentView();
            }
        });

        dialogBuilder.setNegativeButton(context.getString(R.string.txt_descending), new DialogInterface.OnClickListener() {
            @Override public void onClick(DialogInterface dialog, int which) {

                dialog.dismiss();

                Prefs.putBoolean(context, "DID_SORT_BY_ASCENDING", false);
                refreshCurrentView();
            }
        });

        dialogBuilder.create().show();
    }

    /**
     * Asks for a folder name and creates it in currentPath through FileUtils.createFolder. Result
     * 0 opens the new folder, 2 reports that it already exists, and any other value reports
     * failure. An empty name only shows a hint, and the dialog closes in every case.
     */
    private void showCreateFolderDialog() {

        AlertDialog.Builder dialogBuilder;

        if (Prefs.getInt(context, "APP_THEME") == 0) {
            dialogBuilder = new AlertDialog.Builder(context, R.style.AlertDialog_Light);
        }
        else {
            dialogBuilder = new AlertDialog.Builder(context, R.style.AlertDialog_Dark);
        }

        dialogBuilder.setCancelable(false);
        dialogBuilder.setTitle(context.getString(R.string.txt_create_folder));
        dialogBuilder.setMessage(Html.fromHtml("<b>" + context.getString(R.string.txt_current_path) + "</b> " + currentPath));

        final EditText input = new EditText(context);
        input.setTextColor(ContextCompat.getColor(context, R.color.txt_color_black));

        dialogBuilder.setView(input);

        dialogBuilder.setNegativeButton(context.getString(R.string.txt_cancel), null);

        dialogBuilder.setPositiveButton(context.getString(R.string.txt_ok), new DialogInterface.OnClickListener() {
            @Override public void onClick(DialogInterface dialog, int which) {

                String folderName = input.getText().toString();

                if (folderName.equalsIgnoreCase("")) {

                    showToast(context.getString(R.string.txt_enter_folder_name));

                }
                else {

                    // The full path is built up front for the navigation after success;
                    // currentPath /sdcard/Docs and the name Notes give /sdcard/Docs/Notes.
                    String folderPath = currentPath + File.separator + folderName;

                    int result = FileUtils.createFolder(currentPath, folderName);
                    if (result == 0) {

                        showToast(context.getString(R.string.txt_folder_created));
                        // Opens the new folder with an empty name and the current named parent,
                        // as a row's tap does, so the breadcrumbs show the new segment under it.
                        navigateTo(folderPath, "", parentFolderName, parentFolderPath, false);
                    }
                    else if (result == 2) {
                        showToast(context.getString(R.string.txt_folder_already_exists));
                    }
                    else {
                        showToast(context.getString(R.string.txt_could_not_create_folder));
                    }
                }
            }
        });

        dialogBuilder.create().show();
    }
}
