/*
 * Shows the contents of one folder, or the results of a keyword search under it, as a list or
 * grid, and runs file actions on the rows. The path, names and keyword come from the arguments
 * bundle built by newInstance. onActivityCreated, pull-to-refresh and the end of several actions
 * call loadFiles or searchFiles, which replace the shared items list that FileAdapter draws. Rows
 * are picked by adapter position into selectedPositions, either from the per-row bottom sheet
 * through handleItemAction or from the selection mode run by ActionModeCallback, and each action
 * resolves those positions against items. Because positions index items, both loaders end any
 * selection in onStart before the list is replaced.
 */
package com.dortevik.filemanager;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.format.DateFormat;
import android.util.SparseBooleanArray;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.ShareCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.dortevik.filemanager.loader.FileLister;
import com.dortevik.filemanager.model.FileItem;
import com.dortevik.util.Compressor;
import com.dortevik.util.DateUtils;
import com.dortevik.util.DividerItemDecoration;
import com.dortevik.util.ErrorLogger;
import com.dortevik.util.ErrorMessage;
import com.dortevik.util.Extractor;
import com.dortevik.util.FastScroller;
import com.dortevik.util.FileUtils;
import com.dortevik.util.Prefs;
import com.dortevik.util.RecyclerTouchListener;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Must be hosted by MainActivity: onCreateView casts getActivity() to it, and the class uses its
 * mime type lookup, navigation, clipboard, toast, drawer and pick-mode members throughout.
 */
public class FileListFragment extends Fragment {

    /**
     * Set in onCreateView and used by every callback for preferences, resources and navigation, so
     * none of those paths work before the view has been created.
     */
    private MainActivity activity;
    private RecyclerView recyclerView;
    private FileAdapter adapter;
    private SwipeRefreshLayout swipeRefreshLayout;
    private androidx.appcompat.view.ActionMode actionMode;
    /**
     * inActionMode is true from the first selection until onDestroyActionMode clears it.
     * showThumbnail is copied from preferences at the start of each load, so every bind during one
     * list uses the same value.
     */
    private boolean inActionMode, showThumbnail;
    /**
     * Keys are adapter positions into items. Only true values are kept, because deselecting
     * deletes the key rather than storing false, so size() is the number of selected rows. The
     * array is cleared whenever items is replaced, since its keys would otherwise point at
     * different rows.
     */
    private final SparseBooleanArray selectedPositions = new SparseBooleanArray();
    /**
     * lastGridView holds the LIST_GRID_VIEW value the adapter was last attached under, starting at
     * 0 for list mode. selectedCount follows the number of selected rows and becomes the action
     * mode title.
     */
    private int lastGridView = 0, selectedCount;
    private LinearLayout loaderView;
    private ProgressBar loaderProgressBar;
    private TextView loaderTextView;
    private FastScroller fastScroller;

    private String path, specificName, parentPath, parentSpecificName, searchKeyword;
    /**
     * The rows now shown. The loaders replace this reference instead of filling it, and every
     * action looks rows up here by adapter position. The field belongs to the fragment instance,
     * so it outlasts a recreated view, which onActivityCreated uses to show rows at once.
     */
    private ArrayList<FileItem> items = new ArrayList<>();

    /**
     * Stores the five values under the keys onCreateView reads back. A non-null, non-empty keyword
     * makes the fragment search under path instead of listing it, both at start and on every
     * refresh.
     */
    public static FileListFragment newInstance(String path, String specificName, String parentPath, String parentSpecificName, String keyword) {
        FileListFragment f = new FileListFragment();
        Bundle args = new Bundle();
        args.putString("PATH", path);
        args.putString("SPECIFIC_NAME", specificName);
        args.putString("PARENT_PATH", parentPath);
        args.putString("PARENT_SPECIFIC_NAME", parentSpecificName);
        args.putString("SEARCH_KEYWORD", keyword);
        f.setArguments(args);
        return f;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Ending selection when the fragment leaves the foreground means no stale selection is
        // left on return; finishing runs onDestroyActionMode, which restores the status bar and
        // resets the selection fields.
        if (inActionMode) {
            actionMode.finish();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The cast throws ClassCastException if the host is any other activity.
        activity = (MainActivity) getActivity();

        // The layout is inflated through a clone of the inflater bound to a theme picked from
        // APP_THEME, where 0 selects the light style and any other value the dark one, so the
        // fragment follows the app setting whatever theme the host uses.
        ContextThemeWrapper cw;
        if (Prefs.getInt(activity, "APP_THEME") == 0) {
            cw = new ContextThemeWrapper(activity, R.style.AppTheme);
        }
        else {
            cw = new ContextThemeWrapper(activity, R.style.AppTheme_Dark);
        }
        LayoutInflater localInflater = inflater.cloneInContext(cw);
        View rootView = localInflater.inflate(R.layout.fragment_file_list, container, false);

        swipeRefreshLayout = rootView.findViewById(R.id.swipeRefreshLayout);
        recyclerView = rootView.findViewById(R.id.recyclerView);
        loaderView = rootView.findViewById(R.id.loaderView);
        loaderProgressBar = rootView.findViewById(R.id.loaderProgressBar);
        loaderTextView = rootView.findViewById(R.id.loaderTxtView);
        fastScroller = rootView.findViewById(R.id.fast_scroller);

        // Provisional span given only to the fast scroller: 1 in list mode, 5 otherwise.
        // updateLayoutManager, which runs at the start of every load, sets the real layout manager
        // and recomputes the span.
        int span = 1;
        if (Prefs.getInt(activity, "LIST_GRID_VIEW") != 0) {
            span = 5;
        }
        fastScroller.setRecyclerView(recyclerView, span);

        // Without arguments the fields keep their current values, which are null on a first
        // creation.
        Bundle bundle = getArguments();
        if (bundle != null) {
            path = bundle.getString("PATH");
            specificName = bundle.getString("SPECIFIC_NAME");
            parentPath = bundle.getString("PARENT_PATH");
            parentSpecificName = bundle.getString("PARENT_SPECIFIC_NAME");
            searchKeyword = bundle.getString("SEARCH_KEYWORD");
        }
        // Pull-to-refresh repeats whichever load applies, with the full loader shown.
        swipeRefreshLayout.setOnRefreshListener(new RefreshListener());
        swipeRefreshLayout.setColorSchemeResources(R.color.primaryColorDark);

        // The adapter wraps the current items, which may already hold rows when the view is being
        // recreated.
        adapter = new FileAdapter(items);
        recyclerView.setAdapter(adapter);

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setHasOptionsMenu(true);
        // When the view is rebuilt over rows already held, they are shown at once and reloaded
        // with showLoader false, so the list stays visible instead of being covered by the
        // spinner. On a first start, with no rows, the loader covers the screen during listing.
        if (items != null && items.size() > 0) {
            loaderView.setVisibility(View.GONE);
            loaderProgressBar.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
            adapter.setFiles(items);
            swipeRefreshLayout.setRefreshing(false);
            adapter.notifyDataSetChanged();
            if (searchKeyword != null && !searchKeyword.equals("")) {
                searchFiles(false);
            }
            else {
                loadFiles(false);
            }
        }
        else {
            if (searchKeyword != null && !searchKeyword.equals("")) {
                searchFiles(true);
            }
            else {
                loadFiles(true);
            }
        }
    }

    /**
     * Uses the same rule as onActivityCreated: a non-null, non-empty keyword means search,
     * anything else means a plain listing.
     */
    private class RefreshListener implements SwipeRefreshLayout.OnRefreshListener {
        @Override
        public void onRefresh() {
            if (searchKeyword != null && !searchKeyword.equals("")) {
                searchFiles(true);
            }
            else {
                loadFiles(true);
            }
        }
    }

    /**
     * Lists path through FileLister with the sort field, sort order and hidden-file setting read
     * fresh on each call, so a changed preference applies from the next load. FileLister calls
     * onStart, then either onResult with an ArrayList of FileItem or onError, and all three drive
     * the same loader views. With showLoader false the current rows stay visible until the result
     * arrives.
     */
    public void loadFiles(boolean showLoader) {
        // The layout manager is reset first, so a switch between list and grid takes effect with
        // this load.
        updateLayoutManager();
        final int sortBy = Prefs.getInt(activity, "SORT_BY");
        final boolean sortByAscending = Prefs.getBoolean(activity, "DID_SORT_BY_ASCENDING");
        final boolean showHiddenFiles = Prefs.getBoolean(activity, "DID_SHOW_HIDDEN_FILES");
        showThumbnail = Prefs.getBoolean(activity, "DID_SHOW_THUMBNAIL");
        final boolean showLoaderFinal = showLoader;

        FileLister fileLister = new FileLister(activity);
        fileLister.listFiles(path, sortBy, sortByAscending, showHiddenFiles, new FileLister.Callback() {
            @Override
            public void onStart() {
                if (showLoaderFinal) {
                    loaderView.setVisibility(View.VISIBLE);
                    recyclerView.setVisibility(View.GONE);
                    loaderProgressBar.setVisibility(View.VISIBLE);
                    loaderTextView.setVisibility(View.VISIBLE);
                    loaderTextView.setText(activity.getString(R.string.txt_loading));
                }
                // The old selection is dropped before the new list arrives because its keys are
                // positions in the list being replaced; finishing the action mode also restores
                // the status bar, drawer and refresh.
                selectedPositions.clear();
                if (inActionMode) {
                    actionMode.finish();
                }
            }

            @Override
            public void onResult(Object data) {
                // The unchecked cast requires FileLister to deliver an ArrayList of FileItem. The
                // field is replaced before the adapter is, so actions and drawing index the same
                // list.
                items = (ArrayList<FileItem>) data;
                if (items.size() > 0) {
                    loaderView.setVisibility(View.GONE);
                    loaderProgressBar.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.VISIBLE);
                }
                else {
                    // An empty folder keeps the loader area and its message but hides the spinner
                    // with INVISIBLE, so the text does not shift position.
                    loaderView.setVisibility(View.VISIBLE);
                    recyclerView.setVisibility(View.GONE);
                    loaderProgressBar.setVisibility(View.INVISIBLE);
                    loaderTextView.setVisibility(View.VISIBLE);
                    loaderTextView.setText(activity.getString(R.string.txt_folder_empty));
                }
                adapter.setFiles(items);
                // Refreshing is stopped in both the result and the error path, so the pull
                // indicator does not keep spinning after a swipe.
                swipeRefreshLayout.setRefreshing(false);
            }

            @Override
            public void onError(ErrorMessage error) {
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
     * Same flow as loadFiles, but FileLister searches under path for searchKeyword. Only the
     * loader text and the no-result message differ.
     */
    public void searchFiles(boolean showLoader) {
        updateLayoutManager();
        final int sortBy = Prefs.getInt(activity, "SORT_BY");
        final boolean sortByAscending = Prefs.getBoolean(activity, "DID_SORT_BY_ASCENDING");
        final boolean showHiddenFiles = Prefs.getBoolean(activity, "DID_SHOW_HIDDEN_FILES");
        showThumbnail = Prefs.getBoolean(activity, "DID_SHOW_THUMBNAIL");
        final boolean showLoaderFinal = showLoader;

        FileLister fileLister = new FileLister(activity);
        fileLister.searchFiles(searchKeyword, path, sortBy, sortByAscending, showHiddenFiles, new FileLister.Callback() {
            @Override
            public void onStart() {
                if (showLoaderFinal) {
                    loaderView.setVisibility(View.VISIBLE);
                    recyclerView.setVisibility(View.GONE);
                    loaderProgressBar.setVisibility(View.VISIBLE);
                    loaderTextView.setVisibility(View.VISIBLE);
                    // A null or empty keyword shows the loading text instead of the searching
                    // text.
                    if (searchKeyword != null && !searchKeyword.equals("")) {
                        loaderTextView.setText(activity.getString(R.string.txt_searching));
                    }
                    else {
                        loaderTextView.setText(activity.getString(R.string.txt_loading));
                    }
                }
                selectedPositions.clear();
                if (inActionMode) {
                    actionMode.finish();
                }
            }

            @Override
            public void onResult(Object data) {
                items = (ArrayList<FileItem>) data;
                if (items.size() > 0) {
                    loaderView.setVisibility(View.GONE);
                    loaderProgressBar.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.VISIBLE);
                }
                else {
                    loaderView.setVisibility(View.VISIBLE);
                    recyclerView.setVisibility(View.GONE);
                    loaderProgressBar.setVisibility(View.INVISIBLE);
                    loaderTextView.setVisibility(View.VISIBLE);
                    // No match shows the not-found message rather than the empty-folder one.
                    loaderTextView.setText(activity.getString(R.string.txt_file_folder_not_found));
                }
                adapter.setFiles(items);
                swipeRefreshLayout.setRefreshing(false);
            }

            @Override
            public void onError(ErrorMessage error) {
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
     * Applies the theme background and a fresh layout manager on each call. List mode uses one
     * column. Grid mode fits as many columns as the screen width holds at dpToPx(130) per cell,
     * using 3 when the integer division gives 0. Example: a width of 1080 with dpToPx returning
     * 360 gives 3 columns; a width of 300 gives 0, so 3 is used.
     */
    public void updateLayoutManager() {

        if (Prefs.getInt(activity, "APP_THEME") == 0) {
            recyclerView.setBackgroundResource(R.color.bg_color_light);
        }
        else {
            recyclerView.setBackgroundResource(R.color.bg_color_dark);
        }

        int span = 1;
        if (Prefs.getInt(activity, "LIST_GRID_VIEW") == 0) {
            LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
            recyclerView.setLayoutManager(layoutManager);
            fastScroller.setRecyclerView(recyclerView, 1);
        }
        else {
            int screenWidth = DateUtils.getScreenSize(activity)[0];
            span = screenWidth / DateUtils.dpToPx(activity, 130.0F);
            if (span == 0) {
                span = 3;
            }
            GridLayoutManager layoutManager = new GridLayoutManager(activity, span);
            recyclerView.setLayoutManager(layoutManager);
        }

        // Row layouts differ between list and grid, and recycled holders keep the layout they were
        // inflated with. Setting the adapter again after a mode change discards those holders so
        // onCreateViewHolder inflates the matching layout. Since lastGridView starts at 0, the
        // first load in grid mode also does this.
        if (lastGridView != Prefs.getInt(activity, "LIST_GRID_VIEW")) {
            lastGridView = Prefs.getInt(activity, "LIST_GRID_VIEW");
            recyclerView.setAdapter(adapter);
        }
        // The fast scroller gets the final span and is refreshed so its thumb matches the new
        // layout.
        fastScroller.setRecyclerView(recyclerView, span);
        fastScroller.update();
    }

    /**
     * Accessors for the arguments read in onCreateView; each returns null before then or when that
     * argument was absent.
     */
    public String getPath() {
        return path;
    }

    public String getSpecificName() {
        return specificName;
    }

    public String getParentPath() {
        return parentPath;
    }

    public String getParentSpecificName() {
        return parentSpecificName;
    }

    public String getSearchKeyword() {
        return searchKeyword;
    }

    /**
     * Draws rows from its own reference to a list that the fragment hands over through setFiles.
     * Row clicks, long clicks and selection colors are wired in the holder's bind, while the
     * selection itself lives in the fragment's selectedPositions.
     */
    public class FileAdapter extends RecyclerView.Adapter<FileAdapter.FileViewHolder> {

        private ArrayList<FileItem> files;

        FileAdapter(ArrayList<FileItem> files) {
            this.files = files;
        }

        /**
         * Swaps the backing list and redraws every row. The list is not copied, so later changes
         * to the passed list show through.
         */
        void setFiles(ArrayList<FileItem> files) {
            this.files = null;
            this.files = files;
            notifyDataSetChanged();
        }

        /**
         * The layout follows LIST_GRID_VIEW at creation time: 0 inflates the list row, any other
         * value the grid cell.
         */
        @Override
        public FileViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView;
            if (Prefs.getInt(activity, "LIST_GRID_VIEW") == 0) {
                itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_files, parent, false);
            }
            else {
                itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.grid_item_files, parent, false);
            }
            return new FileViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(FileViewHolder holder, int position) {
            FileItem item = getItem(position);
            holder.bind(item);
        }

        @Override
        public int getItemCount() {
            // A null list counts as zero rows.
            if (files != null && files.size() > 0) {
                return files.size();
            }
            else {
                return 0;
            }
        }

        /**
         * No bounds check is done: callers pass adapter positions, which must index the current
         * list.
         */
        FileItem getItem(int position) {
            return files.get(position);
        }

        class FileViewHolder extends RecyclerView.ViewHolder {

            private ImageView icon, thumb;
            private TextView nameView, dateView, sizeView, descView;
            private RelativeLayout container;

            FileViewHolder(final View itemView) {
                super(itemView);
                container = itemView.findViewById(R.id.imgViewLayout);
                icon = itemView.findViewById(R.id.imgView);
                thumb = itemView.findViewById(R.id.imgView_thumb);
                nameView = itemView.findViewById(R.id.txtView_name);
                descView = itemView.findViewById(R.id.txtView_desc);
                dateView = itemView.findViewById(R.id.txtView_date);
                sizeView = itemView.findViewById(R.id.txtView_size);
            }

            /**
             * Fills one row and attaches its listeners. Holders are recycled, so every view that
             * any branch changes is reset here first, and the listeners are attached again on each
             * bind; they read getAdapterPosition when clicked rather than a position saved at bind
             * time.
             */
            void bind(FileItem file) {
                final String name = file.getName();
                nameView.setText(name);
                icon.setContentDescription(name);
                thumb.setContentDescription(name);

                // Clears the images and icon visibility left by the row this holder showed before;
                // otherwise an audio cover or APK icon could appear on an unrelated row.
                icon.setImageResource(0);
                icon.setImageDrawable(null);
                icon.setImageBitmap(null);
                icon.setVisibility(View.VISIBLE);
                thumb.setImageBitmap(null);
                thumb.setImageDrawable(null);
                thumb.setImageResource(0);
                // Hidden entries draw their icon at alpha 150 of 255, about 59 percent.
                // ImageView.setImageAlpha exists from Jelly Bean on; earlier releases use
                // setAlpha(int).
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                    if (file.isHidden()) {
                        icon.setAlpha(150);
                    }
                    else {
                        icon.setAlpha(255);
                    }
                }
                else {
                    if (file.isHidden()) {
                        icon.setImageAlpha(150);
                    }
                    else {
                        icon.setImageAlpha(255);
                    }
                }

                // Folders show their child count, pluralised through the quantity string, in the
                // date slot and hide the size.
                if (file.isDirectory()) {
                    final String folderCount = activity.getResources().getQuantityString(R.plurals.txt_item_count, file.getCount(), file.getCount());
                    icon.setImageResource(file.getIconRes());
                    dateView.setText(folderCount);
                    sizeView.setVisibility(View.GONE);
                }
                else {
                    // Files show the last-modified time as a day-month-year date followed by a
                    // 12-hour time with an AM or PM marker.
                    final String date = DateFormat.format("dd-MM-yyy hh:mm a", file.getLastModified()).toString();
                    dateView.setText(date);
                    icon.setImageResource(file.getIconRes());

                    // The icon chosen from the mime type, looked up by file name, replaces the
                    // item's own icon set just above.
                    String mimeType = activity.mimeTypes.getMimeType(file.getName());
                    icon.setImageResource(activity.mimeTypes.getIconRes(mimeType));

                    // Thumbnails are drawn into thumb, which sits over the icon. The tests use
                    // contains on the mime type, so for example image/png takes the image branch.
                    // The branches are tried in order and only the first match runs.
                    if (showThumbnail) {
                        if (mimeType.contains("image")) {
                            // Glide loads the file asynchronously with a cross-fade and a centre
                            // crop; the thumbnail request loads the same source, and video files
                            // go through a file URI.
                            com.bumptech.glide.Glide.with(activity)
                                    .load(file.getFile())
                                    .transition(com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions.withCrossFade())
                                    .apply(com.bumptech.glide.request.RequestOptions.centerCropTransform())
                                    .thumbnail(com.bumptech.glide.Glide.with(activity).load(file.getFile()))
                                    .into(thumb);
                        }
                        else if (mimeType.contains("video")) {
                            Uri videoUri = Uri.fromFile(file.getFile());
                            com.bumptech.glide.Glide.with(activity)
                                    .load(videoUri)
                                    .transition(com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions.withCrossFade())
                                    .apply(com.bumptech.glide.request.RequestOptions.centerCropTransform())
                                    .thumbnail(com.bumptech.glide.Glide.with(activity).load(videoUri))
                                    .into(thumb);
                        }
                        else if (mimeType.contains("audio")) {
                            // The embedded cover is read synchronously during bind, and the retriever
                            // is released either way. Any failure is logged and the plain icon stays.
                            // The icon is hidden only when cover bytes were found, so that the thumb
                            // shows through.
                            MediaMetadataRetriever mmr = new MediaMetadataRetriever();
                            try {
                                Uri audioUri = Uri.fromFile(file.getFile());
                                mmr.setDataSource(activity, audioUri);
                                byte[] data = mmr.getEmbeddedPicture();

                                if (data != null) {
                                    Bitmap songImage = BitmapFactory.decodeByteArray(data, 0, data.length);
                                    thumb.setImageBitmap(songImage);
                                    icon.setVisibility(View.INVISIBLE);
                                }
                            }
                            catch (Exception e) {
                                ErrorLogger.log(e);
                            }
                            finally {
                                try {
                                    mmr.release();
                                }
                                catch (Exception e) {
                                    ErrorLogger.log(e);
                                }
                            }
                        }
                        else if (file.getExtension().contains("apk")) {
                            try {
                                String filePath = file.getPath();
                                PackageManager mPackageManager = activity.getPackageManager();
                                PackageInfo mPackageInfo = mPackageManager.getPackageArchiveInfo(filePath, PackageManager.GET_META_DATA);
                                mPackageInfo.applicationInfo.sourceDir = filePath;
                                mPackageInfo.applicationInfo.publicSourceDir = filePath;
                                // The local drawable shadows the field, hence this.icon for the
                                // ImageView.
                                Drawable icon = mPackageInfo.applicationInfo.loadIcon(mPackageManager);
                                this.icon.setImageDrawable(icon);
                                DrawableCompat.setTint(icon, ContextCompat.getColor(activity, R.color.iconColorLight));
                            }
                            catch (Exception e) {
                                ErrorLogger.log(e);
                            }
                        }
                    }

                    // The version line is hidden by default and shown for any APK whose archive
                    // yields a version name, whether or not thumbnails are on. The archive is
                    // parsed again here, separately from the thumbnail branch.
                    descView.setVisibility(View.GONE);
                    if (file.getExtension().contains("apk")) {
                        PackageManager mPackageManager = activity.getPackageManager();
                        PackageInfo mPackageInfo = mPackageManager.getPackageArchiveInfo(file.getPath(), PackageManager.GET_META_DATA);
                        if (mPackageInfo != null && mPackageInfo.versionName != null) {
                            descView.setText(activity.getString(R.string.txt_version, mPackageInfo.versionName));
                            descView.setVisibility(View.VISIBLE);
                        }
                    }

                    // Size is made visible again because a recycled holder may last have shown a
                    // folder, which hides it.
                    final String fileSize = FileUtils.formatSize(file.getSize());
                    sizeView.setVisibility(View.VISIBLE);
                    sizeView.setText(fileSize);
                }

                // In list mode the icon area is its own tap target that starts or extends
                // selection. When path is empty it does so only during a search; otherwise the
                // listener is null, which also removes one left on a recycled holder. Grid cells
                // leave the icon area alone.
                if (Prefs.getInt(activity, "LIST_GRID_VIEW") == 0) {
                    RelativeLayout v = container;
                    View.OnClickListener p = null;
                    if (path.equals("")) {
                        if (searchKeyword != null && searchKeyword.length() > 0) {
                            // A first tap starts selection mode and force-selects this row; later
                            // taps flip the row.
                            p = new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    if (!inActionMode) {
                                        inActionMode = true;
                                        actionMode = activity.startSupportActionMode(new ActionModeCallback());
                                        adapter.toggleSelection(itemView, getAdapterPosition(), true);
                                    }
                                    else {
                                        adapter.toggleSelection(itemView, getAdapterPosition(), false);
                                    }
                                }
                            };
                        }
                    }
                    else {
                        p = new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if (!inActionMode) {
                                    inActionMode = true;
                                    actionMode = activity.startSupportActionMode(new ActionModeCallback());
                                    adapter.toggleSelection(itemView, getAdapterPosition(), true);
                                }
                                else {
                                    adapter.toggleSelection(itemView, getAdapterPosition(), false);
                                }
                            }
                        };
                    }
                    v.setOnClickListener(p);
                }

                // Tapping the row flips its selection while selecting, otherwise opens it through
                // openFile. The position is read at click time, because the row may have moved
                // since it was bound.
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (inActionMode) {
                            adapter.toggleSelection(view, getAdapterPosition(), false);
                        }
                        else {
                            FileItem item = getItem(getAdapterPosition());
                            openFile(item);
                        }
                    }
                });

                // Long press opens a bottom sheet listing getMenuItems in three columns. Tapping
                // entry n dismisses the sheet and passes n to handleItemAction with this row's
                // position; the sixth entry, at index 5, asks to delete this row only. Returning
                // true marks the long press as handled, so it does not also fire the click.
                itemView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        FileItem item = getItem(getAdapterPosition());
                        String fileName = item.getName();

                        final BottomSheetDialog mBottomSheetDialog = new BottomSheetDialog(activity);
                        View sheetView = View.inflate(activity, R.layout.view_bottom_sheet, null);

                        TextView nameView = sheetView.findViewById(R.id.txtView_name);
                        nameView.setText(fileName);

                        final RecyclerView recyclerView = sheetView.findViewById(R.id.recyclerView);
                        recyclerView.setHasFixedSize(true);

                        DividerItemDecoration itemDecoration = new DividerItemDecoration(activity);
                        recyclerView.addItemDecoration(itemDecoration);
                        GridLayoutManager mLayoutManager = new GridLayoutManager(activity, 3);
                        recyclerView.addOnItemTouchListener(new RecyclerTouchListener(activity, recyclerView, new RecyclerTouchListener.ClickListener() {
                            @Override
                            public void onClick(View view, int position) {
                                mBottomSheetDialog.dismiss();
                                handleItemAction(getAdapterPosition(), itemView, position);
                            }

                            @Override
                            public void onLongClick(View view, int position) {
                            }
                        }));
                        recyclerView.setLayoutManager(mLayoutManager);
                        recyclerView.setAdapter(new MenuAdapter(getMenuItems()));
                        mBottomSheetDialog.setContentView(sheetView);
                        mBottomSheetDialog.setCanceledOnTouchOutside(true);
                        mBottomSheetDialog.show();

                        return true;
                    }
                });

                // Background by theme, mode and selection. Selected rows in selection mode get the
                // selector color. All other rows get the plain color: in the light theme
                // bg_color_light for list rows and bg_color_white for grid cells, in the dark
                // theme bg_color_dark and bg_color_black.
                if (Prefs.getInt(activity, "APP_THEME") == 0) {
                    if (!inActionMode) {
                        if (Prefs.getInt(activity, "LIST_GRID_VIEW") == 0) {
                            itemView.setBackgroundColor(ContextCompat.getColor(activity, R.color.bg_color_light));
                        }
                        else {
                            itemView.setBackgroundColor(ContextCompat.getColor(activity, R.color.bg_color_white));
                        }
                    }
                    else if (selectedPositions.get(getAdapterPosition(), false)) {
                        itemView.setBackgroundColor(ContextCompat.getColor(activity, R.color.bg_color_list_selector));
                    }
                    else {
                        if (Prefs.getInt(activity, "LIST_GRID_VIEW") == 0) {
                            itemView.setBackgroundColor(ContextCompat.getColor(activity, R.color.bg_color_light));
                        }
                        else {
                            itemView.setBackgroundColor(ContextCompat.getColor(activity, R.color.bg_color_white));
                        }
                    }
                }
                else {
                    if (!inActionMode) {
                        if (Prefs.getInt(activity, "LIST_GRID_VIEW") == 0) {
                            itemView.setBackgroundColor(ContextCompat.getColor(activity, R.color.bg_color_dark));
                        }
                        else {
                            itemView.setBackgroundColor(ContextCompat.getColor(activity, R.color.bg_color_black));
                        }
                    }
                    else if (selectedPositions.get(getAdapterPosition(), false)) {
                        itemView.setBackgroundColor(ContextCompat.getColor(activity, R.color.bg_color_list_selector_dark));
                    }
                    else {
                        if (Prefs.getInt(activity, "LIST_GRID_VIEW") == 0) {
                            itemView.setBackgroundColor(ContextCompat.getColor(activity, R.color.bg_color_dark));
                        }
                        else {
                            itemView.setBackgroundColor(ContextCompat.getColor(activity, R.color.bg_color_black));
                        }
                    }
                }
            }
        }

        /**
         * Adds or removes position i in selectedPositions, keeps selectedCount in step, retitles
         * the action mode with the count and repaints itemView. A true longClick always selects;
         * otherwise the row flips. invalidate reruns onPrepareActionMode so rename and share
         * visibility follow the new selection. An active actionMode is required.
         */
        void toggleSelection(View itemView, int i, boolean longClick) {
            if (longClick || !selectedPositions.get(i, false)) {
                selectedPositions.put(i, true);
                selectedCount++;
            }
            else {
                selectedPositions.delete(i);
                selectedCount--;
            }
            actionMode.setTitle("" + selectedCount);
            actionMode.invalidate();

            // Removing the last selection finishes the mode. onDestroyActionMode then clears
            // inActionMode, so the branch below paints the row's plain color.
            if (selectedCount == 0) {
                actionMode.finish();
            }

            if (Prefs.getInt(activity, "APP_THEME") == 0) {
                if (!inActionMode) {
                    if (Prefs.getInt(activity, "LIST_GRID_VIEW") == 0) {
                        itemView.setBackgroundColor(ContextCompat.getColor(activity, R.color.bg_color_light));
                    }
                    else {
                        itemView.setBackgroundColor(ContextCompat.getColor(activity, R.color.bg_color_white));
                    }
                }
                else if (selectedPositions.get(i, false)) {
                    itemView.setBackgroundColor(ContextCompat.getColor(activity, R.color.bg_color_list_selector));
                }
                else {
                    if (Prefs.getInt(activity, "LIST_GRID_VIEW") == 0) {
                        itemView.setBackgroundColor(ContextCompat.getColor(activity, R.color.bg_color_light));
                    }
                    else {
                        itemView.setBackgroundColor(ContextCompat.getColor(activity, R.color.bg_color_white));
                    }
                }
            }
            else {
                if (!inActionMode) {
                    if (Prefs.getInt(activity, "LIST_GRID_VIEW") == 0) {
                        itemView.setBackgroundColor(ContextCompat.getColor(activity, R.color.bg_color_dark));
                    }
                    else {
                        itemView.setBackgroundColor(ContextCompat.getColor(activity, R.color.bg_color_black));
                    }
                }
                else if (selectedPositions.get(i, false)) {
                    itemView.setBackgroundColor(ContextCompat.getColor(activity, R.color.bg_color_list_selector_dark));
                }
                else {
                    if (Prefs.getInt(activity, "LIST_GRID_VIEW") == 0) {
                        itemView.setBackgroundColor(ContextCompat.getColor(activity, R.color.bg_color_dark));
                    }
                    else {
                        itemView.setBackgroundColor(ContextCompat.getColor(activity, R.color.bg_color_black));
                    }
                }
            }
        }

        /**
         * Marks positions 0 to size minus 1, sets the count directly and redraws every row, so
         * bind paints them all selected. An empty list gives a count of 0, which ends the mode at
         * once.
         */
        void selectAll() {
            for (int i = 0; i < files.size(); i++) {
                selectedPositions.put(i, true);
            }
            selectedCount = files.size();
            actionMode.setTitle("" + selectedCount);
            actionMode.invalidate();
            if (selectedCount == 0) {
                actionMode.finish();
            }
            notifyDataSetChanged();
        }
    }

    /**
     * Folders navigate, passing the item's name as the specific name only for virtual entries and
     * keeping the parent path and name. In pick mode a file goes back to the caller instead of
     * opening. Otherwise a mime type containing zip asks to extract and any other type is opened
     * with ACTION_VIEW.
     */
    private void openFile(FileItem item) {
        if (item.isDirectory()) {
            activity.navigateTo(item.getPath(), item.isVirtual() ? item.getName() : "", parentSpecificName, parentPath, item.isVirtual());
        }
        else if (activity.isPickMode) {
            activity.returnPickedFile(item);
        }
        else {
            String mimeType = activity.mimeTypes.getMimeType(item.getName());

            if (mimeType.contains("zip")) {
                showExtractDialog(item);
            }
            else {
                try {
                    Uri path;
                    // From Android N on, handing a file URI to another app throws
                    // FileUriExposedException, so a content URI from FileProvider is used there;
                    // older releases take the plain file URI.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        path = FileProvider.getUriForFile(activity, "com.dortevik.filemanager", item.getFile());
                    }
                    else {
                        path = Uri.fromFile(item.getFile());
                    }

                    Intent openIntent = new Intent(Intent.ACTION_VIEW);
                    openIntent.setDataAndType(path, mimeType);
                    openIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                    // Read permission is granted to each app that can handle the intent, in
                    // addition to the intent flag, so whichever one is chosen can read the content
                    // URI.
                    List<ResolveInfo> resInfoList = activity.getPackageManager().queryIntentActivities(openIntent, PackageManager.MATCH_DEFAULT_ONLY);
                    for (ResolveInfo resolveInfo : resInfoList) {
                        String packageName = resolveInfo.activityInfo.packageName;
                        activity.grantUriPermission(packageName, path, Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    }

                    startActivity(openIntent);
                }
                catch (ActivityNotFoundException exception) {
                    ErrorLogger.log(exception);
                    activity.showToast(activity.getString(R.string.txt_could_not_open_file));
                }
            }
        }
    }

    // action is the index of the chosen entry in getMenuItems()
    private void handleItemAction(int position, View itemView, int action) {
        // The single row is wrapped in a SparseBooleanArray so each action takes the same input as
        // in selection mode. This local hides the field of the same name, hence this.items for
        // opening.
        SparseBooleanArray items = new SparseBooleanArray();
        items.put(position, true);

        // The numbers must follow the order built in getMenuItems; inserting an entry there shifts
        // every index after it.
        if (action == 0) {
            openFile(this.items.get(position));
        }
        else if (action == 1) {
            showRenameDialog(items);
        }
        else if (action == 2) {
            shareSelected(items);
        }
        else if (action == 3) {
            cutSelected(items);
        }
        else if (action == 4) {
            copySelected(items);
        }
        else if (action == 5) {
            showDeleteDialog(items);
        }
        else if (action == 6) {
            // The select entry acts like a tap on the icon area: it starts the mode with this row
            // selected, or flips the row when the mode is already on.
            if (!inActionMode) {
                inActionMode = true;
                actionMode = activity.startSupportActionMode(new ActionModeCallback());
                adapter.toggleSelection(itemView, position, true);
            }
            else {
                adapter.toggleSelection(itemView, position, false);
            }
        }
        else if (action == 7) {
            showCompressDialog(items);
        }
        else if (action == 8) {
            showDetails(items);
        }
    }

    /**
     * Asks for an archive name, shown with a fixed .zip suffix, and compresses the selected rows
     * into it inside the current folder. An empty name only shows a toast, and the dialog closes
     * anyway because that is the positive button. On completion the view reloads, using search
     * when a keyword is set.
     */
    private void showCompressDialog(final SparseBooleanArray selectedItems) {
        AlertDialog.Builder mBuilder;
        if (Prefs.getInt(activity, "APP_THEME") == 0) {
            mBuilder = new AlertDialog.Builder(activity, R.style.AlertDialog_Light);
        }
        else {
            mBuilder = new AlertDialog.Builder(activity, R.style.AlertDialog_Dark);
        }
        mBuilder.setCancelable(false);
        mBuilder.setMessage(activity.getString(R.string.txt_enter_zip_name));

        View view = View.inflate(activity, R.layout.view_compress, null);
        final EditText nameBox = view.findViewById(R.id.txtBox);
        TextView txtView = view.findViewById(R.id.txtView);
        txtView.setText(".zip");

        mBuilder.setView(view);
        mBuilder.setNegativeButton(activity.getString(R.string.txt_cancel), null);
        mBuilder.setPositiveButton(activity.getString(R.string.txt_ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (nameBox.getText().toString().equalsIgnoreCase("")) {
                    activity.showToast(activity.getString(R.string.txt_enter_folder_name));
                }
                else {
                    // Rows are gathered in ascending position order, the order in which
                    // SparseBooleanArray keeps its keys.
                    ArrayList<FileItem> files = new ArrayList<>();
                    for (int i = 0; i < selectedItems.size(); i++) {
                        int key = selectedItems.keyAt(i);
                        FileItem item = items.get(key);
                        files.add(item);
                    }

                    Compressor compressor = new Compressor(activity);
                    compressor.setCallback(new Compressor.CompressCallback() {
                        @Override
                        public void onComplete() {
                            if (searchKeyword != null && !searchKeyword.equals("")) {
                                searchFiles(true);
                            }
                            else {
                                loadFiles(true);
                            }
                        }
                    });
                    // Typing backup writes backup.zip into the current path.
                    compressor.compress(files, path, nameBox.getText().toString() + ".zip");
                }
            }
        });
        final AlertDialog alertDialog = mBuilder.create();
        alertDialog.show();
    }

    /**
     * Confirms, then extracts into a folder beside the archive named after it without .zip, and
     * navigates into that folder when done. When the current folder is not writable it only shows
     * a toast.
     */
    private void showExtractDialog(final FileItem item) {
        AlertDialog.Builder mBuilder;
        if (Prefs.getInt(activity, "APP_THEME") == 0) {
            mBuilder = new AlertDialog.Builder(activity, R.style.AlertDialog_Light);
        }
        else {
            mBuilder = new AlertDialog.Builder(activity, R.style.AlertDialog_Dark);
        }
        mBuilder.setCancelable(false);
        mBuilder.setTitle(activity.getString(R.string.txt_extract_zip));
        mBuilder.setMessage(activity.getString(R.string.txt_extract_confirm));
        mBuilder.setPositiveButton(activity.getString(R.string.txt_ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (FileUtils.canWrite(path)) {
                    // Every occurrence of .zip is removed: for path /storage/x and photos.zip the
                    // target is /storage/x/photos, and a.zip.zip becomes a.
                    final String destPath = path + "/" + item.getName().replace(".zip", "");

                    Extractor extractor = new Extractor(activity);
                    extractor.setCallback(new Extractor.ExtractCallback() {
                        @Override
                        public void onComplete() {
                            activity.navigateTo(destPath, "", parentSpecificName, parentPath, false);
                        }
                    });
                    extractor.extract(item.getFile(), destPath);
                }
                else {
                    activity.showToast(activity.getString(R.string.txt_could_not_copy_move));
                }

            }
        });
        mBuilder.setNegativeButton(activity.getString(R.string.txt_cancel), null);
        final AlertDialog alertDialog = mBuilder.create();
        alertDialog.show();
    }

    /**
     * Draws the bottom sheet's labels; a label's position is the action number handleItemAction
     * receives.
     */
    public class MenuAdapter extends RecyclerView.Adapter<MenuAdapter.MenuViewHolder> {

        private List<String> items;

        MenuAdapter(List<String> dataList) {
            items = dataList;
        }

        @Override
        public MenuViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new MenuViewHolder(LayoutInflater.from(activity).inflate(R.layout.grid_item_bottom_sheet, parent, false));
        }

        @Override
        public void onBindViewHolder(MenuViewHolder holder, int position) {
            String item = items.get(position);
            holder.bind(item);
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        class MenuViewHolder extends RecyclerView.ViewHolder {

            private TextView label;

            MenuViewHolder(View itemView) {
                super(itemView);
                label = itemView.findViewById(R.id.txtView);
            }

            public void bind(String item) {
                label.setText(item);
            }
        }
    }

    /**
     * Hands the selected rows to the activity clipboard with the cut flag false; cutSelected below
     * differs only in passing true.
     */
    private void copySelected(SparseBooleanArray selectedItems) {
        ArrayList<FileItem> files = new ArrayList<>();
        for (int i = 0; i < selectedItems.size(); i++) {
            int key = selectedItems.keyAt(i);
            FileItem item = items.get(key);
            files.add(item);
        }
        activity.setClipboard(files, false);
    }

    private void cutSelected(SparseBooleanArray selectedItems) {
        ArrayList<FileItem> files = new ArrayList<>();
        for (int i = 0; i < selectedItems.size(); i++) {
            int key = selectedItems.keyAt(i);
            FileItem item = items.get(key);
            files.add(item);
        }
        activity.setClipboard(files, true);
    }

    /**
     * Confirms before deleting. One row gets a file or folder message; several get a phrase
     * counting files and folders. An empty selection does nothing.
     */
    private void showDeleteDialog(final SparseBooleanArray selectedItems) {
        if (selectedItems.size() > 0) {
            AlertDialog.Builder mBuilder;
            if (Prefs.getInt(activity, "APP_THEME") == 0) {
                mBuilder = new AlertDialog.Builder(activity, R.style.AlertDialog_Light);
            }
            else {
                mBuilder = new AlertDialog.Builder(activity, R.style.AlertDialog_Dark);
            }
            mBuilder.setCancelable(true);
            mBuilder.setTitle(activity.getString(R.string.txt_confirm_delete));
            String message;
            if (selectedItems.size() == 1) {
                // indexOfValue(true) finds the first stored true entry and keyAt turns it into the
                // row position.
                int key = selectedItems.keyAt(selectedItems.indexOfValue(true));
                FileItem item = items.get(key);
                if (item.isDirectory()) {
                    message = activity.getString(R.string.txt_delete_confirm_folder);
                }
                else {
                    message = activity.getString(R.string.txt_delete_confirm_file);
                }
            }
            else {
                // Example: two files and one folder give 2 plus the files word, then a space and
                // the and word, then 1 plus the folder word. trim removes the leading space left
                // when there are no files, before the phrase goes into the multiple-item message.
                int folder = 0, file = 0;

                for (int i = 0; i < selectedItems.size(); i++) {
                    int key = selectedItems.keyAt(i);
                    FileItem item = items.get(key);
                    if (item.isDirectory()) {
                        folder++;
                    }
                    else {
                        file++;
                    }
                }
                String text = "";
                if (file > 0) {
                    if (file == 1) {
                        text = text + "1 " + activity.getString(R.string.txt_file);
                    }
                    else {
                        text = text + "" + file + " " + activity.getString(R.string.txt_files);
                    }
                }
                if (folder > 0) {
                    if (file > 0) {
                        text = text + " " + activity.getString(R.string.txt_and);
                    }
                    if (folder == 1) {
                        text = text + " 1 " + activity.getString(R.string.txt_folder);
                    }
                    else {
                        text = text + " " + folder + " " + activity.getString(R.string.txt_folders);
                    }
                }
                message = activity.getString(R.string.txt_delete_confirm_multiple_file, text.trim());
            }
            mBuilder.setMessage(message);
            mBuilder.setNegativeButton(activity.getString(R.string.txt_cancel), null);
            mBuilder.setPositiveButton(activity.getString(R.string.txt_delete), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();

                    // Deletion runs in the background, one file at a time. The progress dialog's
                    // maximum is the selection size; it shows each item's name as the item is
                    // deleted, and the count of items done.
                    final ProgressDialog mProgressDialog = new ProgressDialog(activity);
                    mProgressDialog.setCancelable(false);
                    mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                    mProgressDialog.setTitle(activity.getString(R.string.txt_deleting));
                    mProgressDialog.setMax(selectedItems.size());
                    mProgressDialog.show();
                    mProgressDialog.setProgress(0);

                    new AsyncTask<Void, Integer, Boolean>() {
                        @Override
                        protected Boolean doInBackground(Void... params) {
                            // Deleting succeeds only when every item is deleted.
                            boolean success = true;
                            for (int i = 0; i < selectedItems.size(); i++) {
                                int key = selectedItems.keyAt(i);
                                FileItem item = items.get(key);
                                publishProgress(i);
                                // deletePath is called before the && so a failure does not skip
                                // the remaining items; with the operands swapped, every item after
                                // the first failure would be skipped.
                                success = FileUtils.deletePath(activity, item.getPath()) && success;
                            }
                            return success;
                        }

                        @Override
                        protected void onProgressUpdate(Integer... values) {
                            // Runs on the main thread; values[0] is the loop index, mapped back to
                            // the row through the same keys.
                            mProgressDialog.setMessage(items.get(selectedItems.keyAt(values[0])).getName());
                            mProgressDialog.setProgress(values[0]);
                        }

                        @Override
                        protected void onPostExecute(Boolean success) {
                            mProgressDialog.dismiss();

                            // Reloading also clears the selection and ends selection mode through
                            // onStart.
                            loadFiles(true);
                            activity.showToast(activity.getString(success ? R.string.txt_delete_success : R.string.txt_delete_failed));
                        }
                    }.execute();
                }
            });
            final AlertDialog alertDialog = mBuilder.create();
            alertDialog.show();
        }
    }

    /**
     * Renames only when exactly one row is selected, otherwise shows a toast. The box starts with
     * the current name and the cursor at its end.
     */
    private void showRenameDialog(final SparseBooleanArray selectedItems) {
        if (selectedItems.size() == 1) {
            final int key = selectedItems.keyAt(selectedItems.indexOfValue(true));
            final FileItem item = items.get(key);
            final String name = item.getName();

            AlertDialog.Builder mBuilder;
            if (Prefs.getInt(activity, "APP_THEME") == 0) {
                mBuilder = new AlertDialog.Builder(activity, R.style.AlertDialog_Light);
            }
            else {
                mBuilder = new AlertDialog.Builder(activity, R.style.AlertDialog_Dark);
            }
            mBuilder.setCancelable(false);
            if (item.isDirectory()) {
                mBuilder.setTitle(activity.getString(R.string.txt_rename_folder));
            }
            else {
                mBuilder.setTitle(activity.getString(R.string.txt_rename_file));
            }

            View view = View.inflate(activity, R.layout.view_textbox, null);
            final EditText nameBox = view.findViewById(R.id.textBox);
            nameBox.setText(name);
            nameBox.setSelection(name.length());

            mBuilder.setView(view);
            mBuilder.setNegativeButton(activity.getString(R.string.txt_cancel), null);
            mBuilder.setPositiveButton(activity.getString(R.string.txt_rename), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (nameBox.getText().toString().equalsIgnoreCase("")) {
                        activity.showToast(activity.getString(R.string.txt_rename_blank));
                    }
                    else {
                        dialog.dismiss();
                        String newName = nameBox.getText().toString();
                        // The comparison ignores case, so changing only letter case, such as
                        // Photo.jpg to photo.jpg, counts as no change and nothing is renamed.
                        if (newName.equalsIgnoreCase(name)) {
                            return;
                        }
                        // On success the FileItem is updated in place, with name, file and path,
                        // and the visible row's name is set directly without a rebind, so the row
                        // keeps its position and its selection.
                        boolean success = FileUtils.rename(activity, item.getFile().getParent(), name, newName);

                        if (success) {
                            activity.showToast(activity.getString(R.string.txt_rename_success));
                            item.setName(newName);
                            item.setFile(new File(item.getFile().getParent(), newName));
                            item.setPath(item.getFile().getPath());
                            // findViewHolderForAdapterPosition returns null when the row is off
                            // screen; it then shows the updated item the next time it binds.
                            FileAdapter.FileViewHolder holder = (FileAdapter.FileViewHolder) recyclerView.findViewHolderForAdapterPosition(key);
                            if (holder != null) {
                                holder.nameView.setText(newName);
                            }
                        }
                        else {
                            activity.showToast(activity.getString(R.string.txt_rename_failed));
                        }
                    }
                }
            });
            final AlertDialog alertDialog = mBuilder.create();
            alertDialog.show();
        }
        else {
            activity.showToast(activity.getString(R.string.txt_cant_not_rename));
        }
    }

    /**
     * Builds one share intent with a stream per selected row and a text footer, and a single mime
     * type covering them all; setType runs for each row, so the value from the last row wins.
     */
    private void shareSelected(SparseBooleanArray selectedItems) {
        if (selectedItems.size() > 0) {
            ShareCompat.IntentBuilder builder = ShareCompat.IntentBuilder.from(activity);
            builder.setText("\n\nShared via File Manager\nhttps://app.example/download");
            String mimeType = "";
            for (int i = 0; i < selectedItems.size(); i++) {
                int key = selectedItems.keyAt(i);
                FileItem item = items.get(key);

                if (i == 0) {
                    mimeType = activity.mimeTypes.getMimeType(item.getName());
                }
                else {
                    String type = activity.mimeTypes.getMimeType(item.getName());
                    type = type.substring(0, type.indexOf("/"));
                    if (mimeType.substring(0, mimeType.indexOf("/")).equalsIgnoreCase(type)) {
                        // Another subtype of the same major type widens the type to "type/*".
                        mimeType = mimeType.equalsIgnoreCase(activity.mimeTypes.getMimeType(item.getName())) ? mimeType : type + "/*";
                    }
                    else {
                        mimeType = "*/*";
                    }
                }

                final Uri path;
                // Same URI choice as openFile; the read flag added to the intent below lets the
                // receiving app open the content URIs.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    path = FileProvider.getUriForFile(activity, "com.dortevik.filemanager", item.getFile());
                }
                else {
                    path = Uri.fromFile(item.getFile());
                }
                builder.addStream(path);
                builder.setType(mimeType);
            }
            Intent intent = builder.getIntent();
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivity(Intent.createChooser(intent, "Share via"));
        }
    }

    /**
     * For one row, a dialog shows path, type, date, permissions and size, plus for folders the
     * item count and a size totalled in the background. For several rows, a dialog shows their
     * total size and counts once FileLister has added them up.
     */
    private void showDetails(SparseBooleanArray selectedItems) {
        if (selectedItems.size() > 0) {
            AlertDialog.Builder mBuilder;
            if (Prefs.getInt(activity, "APP_THEME") == 0) {
                mBuilder = new AlertDialog.Builder(activity, R.style.AlertDialog_Light);
            }
            else {
                mBuilder = new AlertDialog.Builder(activity, R.style.AlertDialog_Dark);
            }
            mBuilder.setCancelable(false);
            if (selectedItems.size() == 1) {
                int key = selectedItems.keyAt(selectedItems.indexOfValue(true));
                FileItem item = items.get(key);
                String date = DateFormat.format("dd-MM-yyy hh:mm a", item.getLastModified()).toString();
                // Three slots, each a word or a dash: a readable, writable, non-executable file
                // shows Read Write -.
                String permissions = (item.getFile().canRead() ? "Read " : "- ") +
                        (item.getFile().canWrite() ? "Write " : "- ") +
                        (item.getFile().canExecute() ? "Execute" : "-");

                mBuilder.setTitle(item.getName());

                View view = View.inflate(activity, R.layout.view_details, null);
                TextView pathTv = view.findViewById(R.id.txtView_path);
                TextView typeTv = view.findViewById(R.id.txtView_type);
                TextView sizeTv = view.findViewById(R.id.txtView_size);
                TextView dateTv = view.findViewById(R.id.txtView_last_modified);
                TextView permTv = view.findViewById(R.id.txtView_permissions);
                TextView countTv = view.findViewById(R.id.txtView_count);
                pathTv.setText(item.getPath());
                typeTv.setText(activity.mimeTypes.getMimeType(item.getName()));
                dateTv.setText(date);
                permTv.setText(permissions);
                if (item.isDirectory()) {
                    sizeTv.setText(activity.getString(R.string.txt_calculating));
                    countTv.setText(activity.getResources().getQuantityString(R.plurals.txt_item_count, item.getCount(), item.getCount()));
                    boolean showHiddenFiles = Prefs.getBoolean(activity, "DID_SHOW_HIDDEN_FILES");

                    FileLister fileLister = new FileLister(activity);
                    // The size reads calculating until FileLister returns a long array read here
                    // as total bytes, folder count and file count. Those counts are appended in
                    // brackets to the item count already in countTv; with no folders and no files
                    // nothing is appended.
                    fileLister.calculateFolderSize(item.getFile(), showHiddenFiles, new FileLister.Callback() {
                        @Override
                        public void onStart() {
                            sizeTv.setText(activity.getString(R.string.txt_calculating));
                        }

                        @Override
                        public void onResult(Object data) {
                            long[] results = (long[]) data;
                            String fileSize = FileUtils.formatSize(results[0]);
                            String nodeCount = "", fileCount, folderCount;

                            if (results[1] > 0) {
                                // Quantity strings take an int, so the long counts are cast for
                                // plural selection.
                                folderCount = activity.getResources().getQuantityString(R.plurals.txt_folder_count, (int) results[1], results[1]);
                                nodeCount += folderCount;

                                if (results[2] > 0) {
                                    fileCount = activity.getResources().getQuantityString(R.plurals.txt_file_count, (int) results[2], ", " + results[2]);
                                    nodeCount += fileCount;
                                }
                            }
                            else if (results[2] > 0) {
                                fileCount = activity.getResources().getQuantityString(R.plurals.txt_file_count, (int) results[2], results[2]);
                                nodeCount += fileCount;
                            }

                            sizeTv.setText(fileSize);
                            if (!nodeCount.equals("")) {
                                String itemCount = countTv.getText().toString() + " (" + nodeCount + ")";
                                countTv.setText(itemCount);
                            }
                        }

                        @Override
                        public void onError(ErrorMessage error) {
                            sizeTv.setText(activity.getString(R.string.txt_failed_to_calculate));
                        }
                    });
                }
                else {
                    final String fileSize = FileUtils.formatSize(item.getSize());
                    sizeTv.setText(fileSize);
                    countTv.setVisibility(View.GONE);
                }

                mBuilder.setView(view);
                mBuilder.setNegativeButton(activity.getString(R.string.txt_ok), null);
                final AlertDialog alertDialog = mBuilder.create();
                alertDialog.show();
            }
            else {
                // The title counts the selected rows. The message is filled in after the dialog is
                // shown, so the callback updates the created dialog rather than the builder.
                mBuilder.setTitle(activity.getResources().getQuantityString(R.plurals.txt_item_selected_count, selectedItems.size(), selectedItems.size()));
                final ArrayList<FileItem> files = new ArrayList<>();

                for (int i = 0; i < selectedItems.size(); i++) {
                    int key = selectedItems.keyAt(i);
                    FileItem item = items.get(key);
                    files.add(item);
                }

                mBuilder.setMessage(activity.getString(R.string.txt_calculating));
                mBuilder.setNegativeButton(activity.getString(R.string.txt_ok), null);
                final AlertDialog alertDialog = mBuilder.create();
                alertDialog.show();

                boolean showHiddenFiles = Prefs.getBoolean(activity, "DID_SHOW_HIDDEN_FILES");
                FileLister fileLister = new FileLister(activity);
                fileLister.calculateMultipleSize(files, showHiddenFiles, new FileLister.Callback() {
                    @Override
                    public void onStart() {
                        alertDialog.setMessage(activity.getString(R.string.txt_calculating));
                    }

                    @Override
                    public void onResult(Object data) {
                        long[] results = (long[]) data;
                        // Builds HTML with the size on the first line and, when there are any, the
                        // folder and file counts on the second, each number in bold. Example: 2
                        // folders and 1 file give bold 2 plus the folders word, a comma, then bold
                        // 1 plus the file word.
                        String size = "<b>" + activity.getString(R.string.txt_size) + "</b> " + FileUtils.formatSize(results[0]);

                        String nodeCount = "", fileCount, folderCount;
                        if (results[1] > 0) {
                            if (results[1] == 1) {
                                folderCount = "<b>" + results[1] + "</b> " + activity.getString(R.string.txt_folder);
                            }
                            else {
                                folderCount = "<b>" + results[1] + "</b> " + activity.getString(R.string.txt_folders);
                            }
                            nodeCount += folderCount;

                            if (results[2] > 0) {
                                if (results[2] == 1) {
                                    fileCount = ", <b>" + results[2] + "</b> " + activity.getString(R.string.txt_file);
                                }
                                else {
                                    fileCount = ", <b>" + results[2] + "</b> " + activity.getString(R.string.txt_files);
                                }
                                nodeCount += fileCount;
                            }
                        }
                        else if (results[2] > 0) {
                            if (results[2] == 1) {
                                fileCount = "<b>" + results[2] + "</b> " + activity.getString(R.string.txt_file);
                            }
                            else {
                                fileCount = "<b>" + results[2] + "</b> " + activity.getString(R.string.txt_files);
                            }
                            nodeCount += fileCount;
                        }

                        String message = size;
                        if (!nodeCount.equals("")) {
                            message += "<br />" + nodeCount;
                        }

                        alertDialog.setMessage(Html.fromHtml(message));
                    }

                    @Override
                    public void onError(ErrorMessage error) {
                        alertDialog.setMessage(activity.getString(R.string.txt_failed_to_calculate));
                    }
                });
            }
        }
    }

    /**
     * The order is the contract with handleItemAction: 0 open, 1 rename, 2 share, 3 cut, 4 copy, 5
     * delete, 6 select, 7 compress, 8 details.
     */
    private List<String> getMenuItems() {
        List<String> menuList = new ArrayList<>();

        menuList.add(activity.getResources().getString(R.string.txt_menu_open));
        menuList.add(activity.getResources().getString(R.string.txt_menu_rename));
        menuList.add(activity.getResources().getString(R.string.txt_menu_share));
        menuList.add(activity.getResources().getString(R.string.txt_menu_cut));
        menuList.add(activity.getResources().getString(R.string.txt_menu_copy));
        menuList.add(activity.getResources().getString(R.string.txt_menu_delete));
        menuList.add(activity.getResources().getString(R.string.txt_menu_select));
        menuList.add(activity.getResources().getString(R.string.txt_menu_compress));
        menuList.add(activity.getResources().getString(R.string.txt_menu_details));

        return menuList;
    }

    /**
     * Drives selection mode. It changes the status bar, locks navigation and pull-to-refresh while
     * items are selected, and undoes all of it in onDestroyActionMode.
     */
    private class ActionModeCallback implements androidx.appcompat.view.ActionMode.Callback {

        private int previousStatusBarColor;

        @Override
        public boolean onCreateActionMode(androidx.appcompat.view.ActionMode mode, Menu menu) {
            activity.showPathHeader(null);
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // The current status bar color is saved so that onDestroyActionMode can put it back. Status
                // bar color exists only from Lollipop.
                previousStatusBarColor = activity.getWindow().getStatusBarColor();
                activity.getWindow().setStatusBarColor(ContextCompat.getColor(activity, R.color.bg_color_action_mode_status));
            }
            // The mode starts with one row selected, so the title begins at 1; toggleSelection and
            // selectAll retitle it.
            mode.setTitle("1");
            inActionMode = true;
            activity.setDrawerOpen(false);
            swipeRefreshLayout.setEnabled(false);
            mode.getMenuInflater().inflate(R.menu.action_mode_menu, menu);

            MenuItem share = menu.findItem(R.id.menuItem_share);
            MenuItem copy = menu.findItem(R.id.menuItem_copy);
            MenuItem delete = menu.findItem(R.id.menuItem_delete);
            MenuItem selectAll = menu.findItem(R.id.menuItem_select_all);
            MenuItem cut = menu.findItem(R.id.menuItem_cut);
            MenuItem rename = menu.findItem(R.id.menuItem_rename);
            MenuItem compress = menu.findItem(R.id.menuItem_compress);
            MenuItem details = menu.findItem(R.id.menuItem_details);

            // Share, copy and delete sit in the action bar; the rest go to the overflow menu.
            share.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            copy.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            delete.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            selectAll.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
            cut.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
            rename.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
            compress.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
            details.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);

            return true;
        }

        @Override
        public boolean onPrepareActionMode(androidx.appcompat.view.ActionMode mode, Menu menu) {
            MenuItem renameMenu = menu.findItem(R.id.menuItem_rename);
            // Runs when the mode is created and after each invalidate from toggleSelection or
            // selectAll. Rename shows only for a single selection.
            if (selectedPositions.size() == 1) {
                renameMenu.setVisible(true);
            }
            else {
                renameMenu.setVisible(false);
            }
            // sharing is only offered when no folder is selected
            boolean flag = true;
            // The loop stops at the first folder found.
            for (int i = 0; i < selectedPositions.size(); i++) {
                int key = selectedPositions.keyAt(i);
                FileItem item = items.get(key);
                if (item.isDirectory()) {
                    flag = false;
                    break;
                }
            }
            MenuItem share = menu.findItem(R.id.menuItem_share);
            share.setVisible(flag);

            return true;
        }

        @Override
        public boolean onActionItemClicked(androidx.appcompat.view.ActionMode mode, MenuItem item) {
            // Copy and cut end the mode right after filling the clipboard. The other actions leave
            // the rows selected while their dialog or share sheet is open, working on
            // selectedPositions itself.
            switch (item.getItemId()) {
                case R.id.menuItem_copy:
                    copySelected(selectedPositions);
                    actionMode.finish();
                    return true;
                case R.id.menuItem_cut:
                    cutSelected(selectedPositions);
                    actionMode.finish();
                    return true;
                case R.id.menuItem_rename:
                    showRenameDialog(selectedPositions);
                    return true;
                case R.id.menuItem_share:
                    shareSelected(selectedPositions);
                    return true;
                case R.id.menuItem_delete:
                    showDeleteDialog(selectedPositions);
                    return true;
                case R.id.menuItem_select_all:
                    selectAll();
                    return true;
                case R.id.menuItem_compress:
                    showCompressDialog(selectedPositions);
                    return true;
                case R.id.menuItem_details:
                    showDetails(selectedPositions);
                    return true;
                default:
                    return false;
            }
        }

        @Override
        public void onDestroyActionMode(androidx.appcompat.view.ActionMode mode) {
            // Undoes everything set up in onCreateActionMode and clears the selection. The full notify repaints
            // rows with unselected backgrounds.
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                activity.getWindow().setStatusBarColor(previousStatusBarColor);
            }
            activity.setDrawerOpen(true);
            inActionMode = false;
            selectedCount = 0;
            swipeRefreshLayout.setEnabled(true);
            actionMode = null;
            selectedPositions.clear();
            adapter.notifyDataSetChanged();
            // onCreateActionMode passed null to showPathHeader; the breadcrumbs are rebuilt here
            // on leaving selection.
            activity.updateBreadcrumbs();
        }
    }

    /**
     * Returns false when the back press was used to end selection mode, so the caller should not
     * also navigate; true means this fragment did not use it.
     */
    public boolean handleBackPress() {
        if (inActionMode) {
            actionMode.finish();
            return false;
        }
        return true;
    }

    /**
     * Starts selection mode first when needed, because the adapter's selectAll retitles and may
     * finish the active mode. startSupportActionMode can return null, so setCustomView is guarded.
     */
    public void selectAll() {
        if (!inActionMode) {
            inActionMode = true;
            actionMode = activity.startSupportActionMode(new ActionModeCallback());
            if (actionMode != null) {
                actionMode.setCustomView(null);
            }
        }
        adapter.selectAll();
    }
}
