/*
 * Builds the home screen of a file manager: a storage list, then optionally a grid of category
 * shortcuts, shown in one RecyclerView with three grid columns. reloadData fetches storages
 * through FileLister and, when both the "IN_APP_PURCHASED" and "DID_SHOW_CATEGORIES" preferences
 * are set, loadCategories adds placeholder categories and then fetches the real ones. The fragment
 * and HomeAdapter share the headers list object, while the storage and category lists are swapped
 * for new lists and handed over through setData. Storage rows open a details dialog (showDetails)
 * whose folder size is computed in the background.
 */
package com.dortevik.filemanager;

import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Environment;
import android.text.format.DateFormat;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.daimajia.numberprogressbar.NumberProgressBar;
import com.dortevik.filemanager.model.FileItem;
import com.dortevik.filemanager.loader.FileLister;
import com.dortevik.util.ErrorMessage;
import com.dortevik.util.FileUtils;
import com.dortevik.util.Prefs;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;

public class HomeFragment extends Fragment{
    /**
     * Set in onCreateView; the listing callbacks, view holders and dialogs all depend on it being
     * set before onResume calls reloadData.
     */
    private MainActivity activity;

    /**
     * Holds a progress bar and a text line, shown in place of the list while storages load, when
     * none are found, or when an error message is shown.
     */
    private LinearLayout loaderView;
    private ProgressBar loaderProgressBar;
    private TextView loaderTxtView;

    private SwipeRefreshLayout swipeRefreshLayout;
    private RecyclerView recyclerView;
    private HomeAdapter adapter;
    /**
     * Final and passed by reference to the adapter, so clear() and add() here change what the
     * adapter sees even before setData is called.
     */
    private final ArrayList<Object> headers = new ArrayList<>();
    /**
     * Replaced by each listing result, so the adapter keeps the old list until setData passes the
     * new one.
     */
    private ArrayList<FileItem> storageItems = new ArrayList<>();
    private ArrayList<FileItem> categoryItems = new ArrayList<>();

    public static HomeFragment newInstance() {
        return new HomeFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        activity = ((MainActivity)getActivity());

        LayoutInflater themedInflater=null;

        // A stored theme of 0 selects the light style and any other value the dark one; the view
        // is inflated through this themed inflater.
        if (Prefs.getInt(activity, "APP_THEME") == 0)
            themedInflater = inflater.cloneInContext(new ContextThemeWrapper(activity, R.style.AppTheme));
        else
            themedInflater = inflater.cloneInContext(new ContextThemeWrapper(activity, R.style.AppTheme_Dark));


        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        View view = themedInflater.inflate(R.layout.fragment_home, container, false);

        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefreshLayout);

        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        loaderView = (LinearLayout) view.findViewById(R.id.loaderView);
        loaderProgressBar = (ProgressBar) view.findViewById(R.id.loaderProgressBar);
        loaderTxtView = (TextView) view.findViewById(R.id.loaderTxtView);

        // Three spans per row: HeaderSpanSizeLookup gives headers and storage rows all three, so
        // category tiles form a three-column grid.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(activity,3);
        gridLayoutManager.setSpanSizeLookup(new HeaderSpanSizeLookup());


        recyclerView.setLayoutManager(gridLayoutManager);
        // The adapter starts with the same list objects the fragment holds; it is created here,
        // before the span lookup is first asked for any position.
        adapter = new HomeAdapter(headers, storageItems, categoryItems);
        recyclerView.setAdapter(adapter);

        swipeRefreshLayout.setOnRefreshListener(new RefreshListener());
        swipeRefreshLayout.setColorSchemeResources(R.color.primaryColorDark);
        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Lets this fragment add items to the activity's options menu.
        setHasOptionsMenu(true);
    }
    @Override
    public void onResume() {
        super.onResume();
        // Reloads on every resume, so storage usage and categories are fresh each time the screen
        // comes back.
        reloadData();
    }
    /**
     * Called from onResume and pull-to-refresh. It empties all three lists, then repopulates them
     * from the storage listing callback, with categories loaded afterwards.
     */
    public void reloadData(){
        // Clearing Old data
        headers.clear();
        // This clears the list the adapter holds since the last setData, but the RecyclerView is
        // not notified until a callback calls setData.
        storageItems.clear();
        categoryItems.clear();

        new FileLister(activity).listStorages(new FileLister.Callback() {
            @Override
            public void onStart() {
                loaderView.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.GONE);
                loaderProgressBar.setVisibility(View.VISIBLE);
                loaderTxtView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onResult(Object result) {
                // The "Storage" header is added only on success; after an error, headers stays
                // empty and getItemCount reports 0.
                headers.add("Storage");
                storageItems = (ArrayList<FileItem>)result;
                // With no storages the loader stays up with its text; INVISIBLE rather than GONE
                // keeps the progress bar's space in the layout.
                if (storageItems.size()>0) {
                    loaderView.setVisibility(View.GONE);
                    loaderProgressBar.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.VISIBLE);
                } else {
                    loaderView.setVisibility(View.VISIBLE);
                    recyclerView.setVisibility(View.GONE);
                    loaderProgressBar.setVisibility(View.INVISIBLE);
                    loaderTxtView.setVisibility(View.VISIBLE);
                }
                // Needed because storageItems now refers to a new list the adapter does not hold
                // yet.
                adapter.setData(headers, storageItems, categoryItems);
                swipeRefreshLayout.setRefreshing(false);


                // check if in_app purchased
                if (Prefs.getBoolean(activity, "IN_APP_PURCHASED")) {
                    if (Prefs.getBoolean(activity, "DID_SHOW_CATEGORIES"))
                    {
                        loadCategories();
                    }
                }
            }

            @Override
            public void onError(ErrorMessage error) {
                loaderView.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.GONE);
                loaderProgressBar.setVisibility(View.INVISIBLE);
                loaderTxtView.setVisibility(View.VISIBLE);
                loaderTxtView.setText(error.getMessage());
                swipeRefreshLayout.setRefreshing(false);
            }
        });

    }
    /**
     * Shows placeholder category tiles at once, then replaces them with the result of an
     * asynchronous listing.
     */
    private void loadCategories(){
        // Adding header
        headers.add("Category");
        // Adding category shortcuts
        categoryItems = buildCategories();
        adapter.setData(headers, storageItems, categoryItems);
        swipeRefreshLayout.setRefreshing(false);

        boolean showHidden;
        // The "DID_SHOW_HIDDEN_FILES" preference is passed through so the listing can include or
        // skip hidden files.
        if (Prefs.getBoolean(activity, "DID_SHOW_HIDDEN_FILES")) {
            showHidden = true;
        } else {
            showHidden = false;
        }
        new FileLister(activity).listCategories(showHidden, new FileLister.Callback() {
            @Override
            public void onStart() {

            }

            @Override
            public void onResult(Object result) {
                // An empty headers list means reloadData cleared everything while this listing
                // ran; the late result is then dropped instead of being shown without its Storage
                // header.
                if (headers.size()>0)
                {
                    // Keeps a second "Category" header out when the one added in loadCategories is
                    // still there, which would shift every position after it.
                    if (!headers.contains("Category")) {
                        headers.add("Category");
                    }
                    categoryItems = (ArrayList<FileItem>) result;
                    adapter.setData(headers, storageItems, categoryItems);
                    swipeRefreshLayout.setRefreshing(false);
                }
            }

            @Override
            public void onError(ErrorMessage error) {

            }
        });
    }

    /**
     * Pull-to-refresh runs the same full reload as onResume; the callbacks stop the spinner with
     * setRefreshing(false).
     */
    private class RefreshListener implements SwipeRefreshLayout.OnRefreshListener {
        @Override
        public void onRefresh() {
            reloadData();
        }
    }
    /**
     * Returns nine entries in a fixed order, which is also their grid order. Entries marked as
     * categories have an empty path and no File and are told apart by name; Camera, Downloads and
     * Bluetooth point at real directories.
     */
    private ArrayList<FileItem> buildCategories() {
        ArrayList<FileItem> list = new ArrayList<>();
        FileItem fileItem;

        // Images
        fileItem = new FileItem();
        fileItem.setTitle(getString(R.string.txt_images));
        fileItem.setName("Images");
        fileItem.setPath("");
        // Every entry is marked virtual, including the three that have a real directory.
        fileItem.setVirtual(true);
        fileItem.setCount(0);
        fileItem.setCategory(true);
        fileItem.setFile(null);
        fileItem.setIconRes(R.drawable.icn_picture);
        list.add(fileItem);


        // Audios
        fileItem = new FileItem();
        fileItem.setTitle(getString(R.string.txt_audios));
        fileItem.setName("Audios");
        fileItem.setPath("");
        fileItem.setVirtual(true);
        fileItem.setCount(0);
        fileItem.setCategory(true);
        fileItem.setFile(null);
        fileItem.setIconRes(R.drawable.icn_music);
        list.add(fileItem);

        // Videos
        fileItem = new FileItem();
        fileItem.setTitle(getString(R.string.txt_videos));
        fileItem.setName("Videos");
        fileItem.setPath("");
        fileItem.setVirtual(true);
        fileItem.setCount(0);
        fileItem.setCategory(true);
        fileItem.setFile(null);
        fileItem.setIconRes(R.drawable.icn_movies);
        list.add(fileItem);


        // Camera
        File file = Environment
                .getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        // The DCIM directory gives the Camera entry a real path; setCategory(false) sets it apart
        // from the name-based categories above it.
        fileItem = new FileItem();
        fileItem.setTitle(getString(R.string.txt_camera));
        fileItem.setName(file.getPath());
        fileItem.setPath(file.getAbsolutePath());
        fileItem.setVirtual(true);
        fileItem.setCount(0);
        fileItem.setCategory(false);
        fileItem.setFile(file);
        fileItem.setIconRes(R.drawable.icn_camera);
        list.add(fileItem);


        // Downloads
        file = Environment
                .getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        fileItem = new FileItem();
        fileItem.setTitle(getString(R.string.txt_downloads));
        fileItem.setName(file.getPath());
        fileItem.setPath(file.getAbsolutePath());
        fileItem.setVirtual(true);
        fileItem.setCount(0);
        fileItem.setCategory(false);
        fileItem.setFile(file);
        fileItem.setIconRes(R.drawable.icn_downloads);
        list.add(fileItem);


        // Documents
        fileItem = new FileItem();
        fileItem.setTitle(getString(R.string.txt_documents));
        fileItem.setName("Documents");
        fileItem.setPath("");
        fileItem.setVirtual(true);
        fileItem.setCount(0);
        fileItem.setCategory(true);
        fileItem.setFile(null);
        fileItem.setIconRes(R.drawable.icn_documents);
        list.add(fileItem);

        // Archives
        fileItem = new FileItem();
        fileItem.setTitle(getString(R.string.txt_archives));
        fileItem.setName("Archives");
        fileItem.setPath("");
        fileItem.setVirtual(true);
        fileItem.setCount(0);
        fileItem.setCategory(true);
        fileItem.setFile(null);
        fileItem.setIconRes(R.drawable.icn_archives);
        list.add(fileItem);

        // Apps
        fileItem = new FileItem();
        fileItem.setTitle(getString(R.string.txt_apks));
        fileItem.setName("Apks");
        fileItem.setPath("");
        fileItem.setVirtual(true);
        fileItem.setCount(0);
        fileItem.setCategory(true);
        fileItem.setFile(null);
        fileItem.setIconRes(R.drawable.icn_app);
        list.add(fileItem);



        // Bluetooth
        file = new File(Environment.getExternalStorageDirectory()+"/Bluetooth");
        // The Bluetooth folder path is built under the external storage root; a File object is
        // made whether or not the folder exists.
        fileItem = new FileItem();
        fileItem.setTitle(getString(R.string.txt_bluetooth));
        fileItem.setName(file.getPath());
        fileItem.setPath(file.getAbsolutePath());
        fileItem.setVirtual(true);
        fileItem.setCount(0);
        fileItem.setCategory(false);
        fileItem.setFile(file);
        fileItem.setIconRes(R.drawable.icn_bluetooth);
        list.add(fileItem);


        return list;
    }

    /**
     * Lays out positions as: 0 is the first header, 1..S are the S storage items, S+1 is the
     * second header, and S+2 onward are category items. Every index method below relies on this
     * order.
     */
    public class HomeAdapter extends RecyclerView.Adapter<HomeAdapter.ItemViewHolder>{
        private static final int TYPE_HEADER = 0;
        private static final int TYPE_STORAGE_ITEM = 1;
        private static final int TYPE_CATEGORY_ITEM = 2;

        private ArrayList<Object> headers;
        private ArrayList<FileItem> storageItems;
        private ArrayList<FileItem> categoryItems;

        /**
         * Keeps the references it is given, not copies.
         */
        HomeAdapter(ArrayList<Object> headers, ArrayList<FileItem> storageItems, ArrayList<FileItem> categoryItems) {
            this.headers = headers;
            this.storageItems = storageItems;
            this.categoryItems = categoryItems;
        }

        @Override
        public int getItemViewType(int position) {
            if (isHeader(position)) {
                return TYPE_HEADER;
            } else if (isStorageItem(position)) {
                return TYPE_STORAGE_ITEM;
            } else {
                return TYPE_CATEGORY_ITEM;
            }
        }

        @Override
        public int getItemCount() {
            // No headers means nothing is shown, even if the item lists still hold entries.
            if (headers.size() == 0) {
                return 0;
            } else {
                int itemCount = 0;
                // Sum of all three lists; with one header and S storages that is S+1, so position
                // S+1 is never asked for.
                if (headers != null && headers.size() > 0) {
                    itemCount += headers.size();
                }
                if (storageItems != null && storageItems.size() > 0) {
                    itemCount += storageItems.size();
                }
                if (categoryItems != null && categoryItems.size() > 0) {
                    itemCount += categoryItems.size();
                }
                return itemCount;
            }
        }

        @Override
        public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView;
            // Each view type has its own layout: header row, full-width storage row, or a grid
            // tile.
            if (viewType == TYPE_HEADER) {
                itemView = LayoutInflater.from(parent.getContext()).
                        inflate(R.layout.list_item_home_header, parent, false);
            }
            else if (viewType == TYPE_STORAGE_ITEM) {
                itemView = LayoutInflater.from(parent.getContext()).
                        inflate(R.layout.list_item_home, parent, false);
            }
            else {
                itemView = LayoutInflater.from(parent.getContext()).
                        inflate(R.layout.grid_item_home, parent, false);
            }
            return new ItemViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(ItemViewHolder holder, int position) {
            if (isHeader(position)) {
                holder.bindHeader((String)getItem(position));
            }
            else if (isStorageItem(position)) {
                holder.bindStorage((FileItem)getItem(position));
            }
            else {
                holder.bindCategory((FileItem)getItem(position));
            }
        }

        /**
         * For S = 2 storages, the headers sit at positions 0 and 3.
         */
        boolean isHeader(int position) {
            return position == 0 || position == storageItems.size() + 1 ;
        }
        /**
         * True for positions 1 through S; with no storages it is never true.
         */
        boolean isStorageItem(int position) {
            return (position != 0 && position < storageItems.size() + 1);
        }

        /**
         * Any position past S maps to the second header; only position 0 maps to the first.
         */
        int getHeaderIndex(int position) {
            if (position == 0)
                return 0;
            else if (position - storageItems.size() > 0)
                return 1;
            else
                return 0;
        }
        /**
         * Minus one for the header at position 0.
         */
        int getStorageIndex(int position) {
            return position - 1;
        }
        /**
         * With S = 2 and both headers, position 4 gives 4 - 2 - 2 = 0, the first category.
         */
        int getCategoryIndex(int position) {
            return position - headers.size() - storageItems.size();
        }
        /**
         * Returns null when the section that matches the position is empty; the size checks keep
         * the list lookups inside the list.
         */
        Object getItem(int position) {
            if (isHeader(position) && headers.size() > 0) {
                return headers.get(getHeaderIndex(position));
            }
            else if (isStorageItem(position) && storageItems.size() > 0) {
                return storageItems.get(getStorageIndex(position));
            }
            else if (categoryItems.size() > 0) {
                return categoryItems.get(getCategoryIndex(position));
            }
            return null;
        }
        /**
         * A full notifyDataSetChanged rebinds every row, since headers and both sections can
         * change size at once.
         */
        void setData(ArrayList<Object> headers, ArrayList<FileItem> storageItems, ArrayList<FileItem> categoryItems) {
            this.headers = headers;
            this.storageItems = storageItems;
            this.categoryItems = categoryItems;
            notifyDataSetChanged();
        }

        /**
         * One holder class serves all three layouts; a view id missing from a layout gives null,
         * so each bind method touches only the views its layout has.
         */
        class ItemViewHolder extends RecyclerView.ViewHolder {
            private ImageView imageView;
            private TextView nameView;
            private NumberProgressBar progressBar;
            private TextView sizeView;
            private ImageButton infoButton;

            ItemViewHolder(View itemView) {
                super(itemView);

                imageView = (ImageView) itemView.findViewById(R.id.imgView);
                nameView = (TextView)itemView.findViewById(R.id.txtView_name);
                progressBar = (NumberProgressBar)itemView.findViewById(R.id.progressBar);
                sizeView = (TextView)itemView.findViewById(R.id.txtView_size);
                infoButton = (ImageButton)itemView.findViewById(R.id.imgBtn_info);
            }
            void bindHeader(final String name) {
                nameView.setText(name);
            }
            void bindCategory(FileItem fileItem) {
                final String name = fileItem.getTitle();

                nameView.setText(name);
                imageView.setImageResource(fileItem.getIconRes());
                imageView.setContentDescription(name);

                // The count picks the plural form and is also the format argument; placeholders
                // show the zero form.
                String sizeTxt = activity.getResources().getQuantityString(
                        R.plurals.txt_item_count, fileItem.getCount(),  fileItem.getCount());
                sizeView.setText(sizeTxt);

                // The item is looked up at click time by the current adapter position, not taken
                // from the bind call, so a stale row opens whatever now sits in that slot.
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Look the item up by its current position when clicked
                        if (getAdapterPosition() == RecyclerView.NO_POSITION) return;
                        final FileItem o = (FileItem) getItem(getAdapterPosition());
                        // Categories pass an empty path with isVirtual true; Camera, Downloads and
                        // Bluetooth pass their directory path.
                        activity.navigateTo(o.getPath(), o.getTitle(), o.getTitle(), o.getPath(), o.isVirtual());
                    }
                });
            }
            void bindStorage(final FileItem fileItem) {
                final String name = fileItem.getTitle();
                nameView.setText(name);
                imageView.setImageResource(fileItem.getIconRes());
                imageView.setContentDescription(name);

                // Used space is total minus free, both read for the storage's path.
                long freeSpace = FileUtils.getFreeSpace(fileItem.getPath());
                long totalSpace = FileUtils.getStorageTotal(fileItem.getPath());
                long usedSpace = totalSpace - freeSpace;
                // Float division before the cast: 64 GB total with 16 GB free gives 48/64 × 100 =
                // 75. With a zero total the division gives NaN, which the int cast turns into 0.
                int progress = (int)((float)usedSpace/totalSpace * 100);

                progressBar.setProgress(progress);
                int colorRes;
                // Four colour bands: below 30, below 55, below 80, and 80 or more; 75 falls in the
                // third.
                if (progress < 30)
                    colorRes = R.color.progressColor_20;
                else if (progress < 55)
                    colorRes = R.color.progressColor_40;
                else if (progress < 80)
                    colorRes = R.color.progressColor_60;
                else
                    colorRes = R.color.progressColor_80;

                progressBar.setReachedBarColor(ContextCompat.getColor(activity, colorRes));
                progressBar.setProgressTextColor(ContextCompat.getColor(activity, colorRes));


                // Shown as used over total, each formatted by FileUtils.
                String sizeTxt = FileUtils.formatSize(usedSpace) +" / "+ FileUtils.formatSize(totalSpace);
                sizeView.setText(sizeTxt);

                // The info button opens the details dialog; the row itself navigates into the
                // storage.
                infoButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (getAdapterPosition() == RecyclerView.NO_POSITION) return;
                        final FileItem o = (FileItem) getItem(getAdapterPosition());
                        showDetails(o);
                    }
                });

                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // A row being refreshed has no position, and nothing is opened.
                        if (getAdapterPosition() == RecyclerView.NO_POSITION) return;
                        final FileItem o = (FileItem) getItem(getAdapterPosition());
                        activity.navigateTo(o.getPath(), o.getTitle(), o.getTitle(), o.getPath(), o.isVirtual());
                    }
                });
            }
        }
    }

    /**
     * Returns the full span of 3 for headers and storage rows and 1 for category tiles; it reads
     * the adapter field, so it must not run before onCreateView creates the adapter.
     */
    private class HeaderSpanSizeLookup extends GridLayoutManager.SpanSizeLookup {
        @Override
        public int getSpanSize(int position) {
            return adapter.isHeader(position) || adapter.isStorageItem(position) ? 3 : 1;
        }
    }
    /**
     * Builds the storage details dialog. Path, type, date, permissions and child count are filled
     * at once; size and the folder and file breakdown arrive later from calculateFolderSize.
     */
    private void showDetails(FileItem f)
    {
        // Only storage rows call this; category entries with a null File would fail at the first
        // File call below.
        final File file = f.getFile();

        AlertDialog.Builder builder;
        if (Prefs.getInt(activity, "APP_THEME") == 0)
            builder = new AlertDialog.Builder(activity, R.style.AlertDialog_Light);
        else
            builder = new AlertDialog.Builder(activity, R.style.AlertDialog_Dark);

        // Not cancelable, so only the Ok button closes it.
        builder.setCancelable(false);
        builder.setTitle(f.getTitle());
        View view = View.inflate(activity, R.layout.view_details, null);

        final TextView pathTxtView      = (TextView) view.findViewById(R.id.txtView_path);
        final TextView typeTxtView      = (TextView) view.findViewById(R.id.txtView_type);
        final TextView sizeTxtView      = (TextView) view.findViewById(R.id.txtView_size);
        final TextView lastModifiedTxtView = (TextView) view.findViewById(R.id.txtView_last_modified);
        final TextView permTxtView      = (TextView) view.findViewById(R.id.txtView_permissions);
        final TextView countTxtView      = (TextView) view.findViewById(R.id.txtView_count);



        // Formats the last-modified milliseconds with the Android DateFormat pattern given here.
        final String lastModifiedTxt = DateFormat.format("dd-MM-yyy hh:mm a", file.lastModified()).toString();
        // A readable but not writable or executable folder shows "Read - -".
        String permTxt = (file.canRead() ? "Read " : "- ")
                + (file.canWrite() ? "Write " : "- ")
                + (file.canExecute() ? "Execute" : "-");


        pathTxtView.setText(f.getPath());
        typeTxtView.setText(activity.getString(R.string.txt_storage_partition));
        lastModifiedTxtView.setText(lastModifiedTxt);
        sizeTxtView.setText(activity.getString(R.string.txt_calculating));
        permTxtView.setText(permTxt);

        boolean showHidden;

        if (Prefs.getBoolean(activity, "DID_SHOW_HIDDEN_FILES")) {
            showHidden = true;
        } else {
            showHidden = false;
        }
        final File[] files;
        // Without the hidden-files preference, entries whose isHidden() is true are left out of
        // the count.
        if (showHidden) {
            files = file.listFiles();
        } else {
            files = file.listFiles(new FileFilter() {
                @Override
                public boolean accept(File pathname) {
                    return !pathname.isHidden();
                }
            });
        }

        // listFiles returns null when the File is not a readable directory; the count line is then
        // hidden.
        if (files != null) {
            countTxtView.setVisibility(View.VISIBLE);
            countTxtView.setText(activity.getResources().getQuantityString(
                    R.plurals.txt_item_count, files.length,  files.length));
        } else {
            countTxtView.setVisibility(View.GONE);
        }

        // The size is computed in the background; the "calculating" text stays until onResult or
        // onError replaces it.
        new FileLister(activity).calculateFolderSize(file, showHidden, new FileLister.Callback() {

            @Override
            public void onStart() {
                sizeTxtView.setText(activity.getString(R.string.txt_calculating));
            }

            @Override
            public void onResult(Object object) {
                // Index 0 is the total size in bytes, index 1 the folder count and index 2 the
                // file count.
                final long[] result = (long[]) object;

                String size, file_folder_count;

                size = FileUtils.formatSize(result[0]);

                // Builds the breakdown from whichever counts are non-zero; when both are zero it
                // stays empty and the count line is left unchanged.
                if (result[1] > 0) {
                    file_folder_count = "" + activity.getResources().getQuantityString(
                            R.plurals.txt_folder_count, (int) result[1], result[1]);

                    if (result[2] > 0) {
                        // The ", " separator is put into the format argument, so it shows wherever
                        // the plural string places its number.
                        file_folder_count += activity.getResources().getQuantityString(
                                R.plurals.txt_file_count, (int) result[2], ", " + result[2]);
                    }
                } else if (result[2] > 0) {
                    file_folder_count = "" + activity.getResources().getQuantityString(
                            R.plurals.txt_file_count, (int) result[2], result[2]);
                } else {
                    file_folder_count = "";
                }

                sizeTxtView.setText(size);

                // Appends the breakdown in parentheses after the existing count text, even when
                // that line is hidden.
                if (!file_folder_count.equals("")) {
                    String t = countTxtView.getText().toString();
                    countTxtView.setText(t + " (" + file_folder_count + ")");
                }
            }

            @Override
            public void onError(ErrorMessage error) {
                // On failure only the size line changes; the count line keeps its direct-child
                // count.
                sizeTxtView.setText(activity.getString(R.string.txt_failed_to_calculate));
            }
        });

        builder.setView(view);
        // A null listener still closes the dialog when the button is pressed.
        builder.setNegativeButton("Ok", null);
        AlertDialog alert = builder.create();
        alert.show();
    }
}
