/*
 * Loads file-manager listings off the main thread: storage roots, a fixed set of category entries,
 * the contents of one folder, recursive name searches, and the total size of a folder or a
 * selection. Each public method of FileLister builds a fresh FileLoadTask, hands it the options
 * its kind of work needs through at most one setter, and executes it. doInBackground maps the
 * task's type string to one loader, and onPostExecute routes the outcome to the Callback. Category
 * lists come from MediaStore queries kept to files that still exist on disk, while folder
 * listings, searches and sizes walk the file system with java.io.File. Loaders report failure by
 * returning null after storing an ErrorMessage in the task, which is then passed to
 * Callback.onError.
 */
package com.dortevik.filemanager.loader;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.dortevik.filemanager.R;
import com.dortevik.filemanager.model.FileItem;
import com.dortevik.util.ErrorMessage;
import com.dortevik.util.FileComparators;
import com.dortevik.util.FileUtils;
import com.dortevik.util.DateUtils;
import com.dortevik.util.ErrorLogger;
import com.dortevik.util.FolderFirstComparator;
import com.dortevik.util.MimeTypes;
import com.dortevik.util.Prefs;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.regex.Pattern;

/**
 * Holds only the Context, so one instance can start any number of tasks; each call returns at once
 * and its result arrives later through the Callback given to that call.
 */
public class FileLister {

    /**
     * Task type keys. doInBackground compares the type string against these six values to choose a
     * loader, so a new kind of work needs a key here, a case there and a public method that passes
     * it.
     */
    private static final String STORAGE_LIST = "STORAGE_LIST";
    private static final String CATEGORY_LIST = "CATEGORY_LIST";
    private static final String FILES_LIST = "FILES_LIST";
    private static final String SEARCH_FILE = "SEARCH_FILE";
    private static final String MULTIPLE_FILE_SIZE = "MULTIPLE_FILE_SIZE";
    private static final String FOLDER_SIZE = "FOLDER_SIZE";
    /**
     * Error codes placed in ErrorMessage: 11110 is the generic failure, also used when a task
     * returns null without setting its own error; 11120 is a folder whose listing came back null;
     * 11130 is a search root that does not exist; 11140 is a path that is not an existing
     * directory.
     */
    private static final String FILE_MANAGER_ERROR_11110 = "Demo-FM-11110";
    private static final String FILE_MANAGER_ERROR_11120 = "Demo-FM-11120";
    private static final String FILE_MANAGER_ERROR_11130 = "Demo-FM-11130";
    private static final String FILE_MANAGER_ERROR_11140 = "Demo-FM-11140";
    /**
     * Passed to every task for content queries, string resources and preferences.
     */
    private final Context context;

    public FileLister(Context context) {
        this.context = context;
    }

    /**
     * Needs no options; the roots come from environment variables and the storage helpers.
     */
    public void listStorages(Callback callback) {
        new FileLoadTask(context, STORAGE_LIST, callback).execute();
    }

    /**
     * Yields a long[] of size, folder count and file count for the folder's contents; the folder
     * itself is not counted among the folders.
     */
    public void calculateFolderSize(File folder, boolean showHidden, Callback callback) {
        FileLoadTask task = new FileLoadTask(context, FOLDER_SIZE, callback);
        task.setFolder(folder, showHidden);
        task.execute();
    }

    /**
     * For real folders, sortBy and ascending go to FileComparators.forSort; for the category keys
     * such as "Images" they choose the MediaStore sort column instead.
     */
    public void listFiles(String path, int sortBy,
                          boolean ascending, boolean showHidden, Callback callback) {

        FileLoadTask task = new FileLoadTask(context, FILES_LIST, callback);
        task.setListOptions(path, sortBy, ascending, showHidden);
        task.execute();
    }

    /**
     * query is matched as a case-insensitive substring of each name under path; a category key or
     * "Home" as path widens the search to every storage root.
     */
    public void searchFiles(String query, String path,
                            int sortBy, boolean ascending, boolean showHidden, Callback callback) {

        FileLoadTask task = new FileLoadTask(context, SEARCH_FILE, callback);
        task.setSearchOptions(query, path, sortBy, ascending, showHidden);
        task.execute();
    }

    /**
     * Every selected item must carry a File, since computeSelectionSize calls getFile on each one
     * and then reads that File.
     */
    public void calculateMultipleSize(ArrayList<FileItem> selectedFiles, boolean showHidden, Callback callback) {
        FileLoadTask task = new FileLoadTask(context, MULTIPLE_FILE_SIZE, callback);
        task.setSelection(selectedFiles, showHidden);
        task.execute();
    }

    /**
     * Only the hidden flag is set; it affects the folder sizes of the Camera, Downloads and
     * Bluetooth entries, while the MediaStore counts do not use it.
     */
    public void listCategories(boolean showHidden, Callback callback) {
        FileLoadTask task = new FileLoadTask(context, CATEGORY_LIST, callback);
        task.setShowHidden(showHidden);
        task.execute();
    }

    /**
     * One task runs one kind of work, chosen by type, and yields an ArrayList<FileItem>, a long[]
     * or null. The setters must run before execute because doInBackground reads these fields on
     * the worker thread. An AsyncTask can be executed only once, so every public call builds a new
     * task.
     */
    private class FileLoadTask extends AsyncTask<String, Integer, Object> {

        private final Context context;
        private final String type;
        private final Callback callback;
        /**
         * Read only for FOLDER_SIZE.
         */
        private File folder;
        /**
         * Search text read by searchFiles; only setSearchOptions sets it.
         */
        private String query;
        /**
         * Folder path or category key for FILES_LIST, and the search root for SEARCH_FILE.
         */
        private String path;
        /**
         * In the MediaStore loaders 0 sorts by name, 1 by size and 2 by date, and any other value
         * falls into the name branch. These defaults stay in effect for tasks whose setter does
         * not pass them.
         */
        private int sortBy = 0;
        private boolean ascending = true;
        /**
         * When false, hidden entries are filtered out of every directory listing the task makes,
         * which also keeps recursion out of hidden folders.
         */
        private boolean showHidden;
        private ArrayList<FileItem> selectedFiles;
        /**
         * Written by a loader just before it returns null and read in onPostExecute to tell the
         * caller why; it stays null on success.
         */
        private ErrorMessage error = null;

        FileLoadTask(Context context, String type, Callback callback) {
            this.context = context;
            this.type = type;
            this.callback = callback;
        }

        /**
         * Returns every entry under root whose name contains query, ignoring case, or null when
         * root does not exist. Hits come in listing order, depth first, with each directory placed
         * before the matches inside it. For example, query "doc" over a root holding Docs/ with
         * report.txt and mydoc.pdf inside gives Docs, then mydoc.pdf. The comparison uses the
         * query field directly, so setSearchOptions must have supplied it.
         */
        private ArrayList<File> searchFiles(String root) {

            // Category and home names search all storages
            if (root.equalsIgnoreCase("Images")) {
                root = "";
            }

            if (root.equalsIgnoreCase("Audios")) {
                root = "";
            }

            if (root.equalsIgnoreCase("Videos")) {
                root = "";
            }

            if (root.equalsIgnoreCase("Documents")) {
                root = "";
            }

            if (root.equalsIgnoreCase("Archives")) {
                root = "";
            }


            if (root.equalsIgnoreCase("Apks")) {
                root = "";
            }


            // The name checks ignore case, so "home" or "IMAGES" also widen the search, and a
            // category name does not limit the results to that kind of file.
            if (root.equalsIgnoreCase("Home")) {
                root = "";
            }


            // An empty root means every storage. EXTERNAL_STORAGE is searched first, then each
            // mount that SECONDARY_STORAGE lists, and the hits are joined in that order. If
            // neither variable is set, the result is an empty list rather than null, so the search
            // reports success with no items.
            if (root.equals("")) {


                // found0 collects hits across roots. A root that does not exist returns null and
                // is skipped, so one missing mount does not end the search.
                ArrayList<File> found0 = new ArrayList<>();
                ArrayList<File> found1;


                String primaryStorage = System.getenv("EXTERNAL_STORAGE");
                if (primaryStorage != null && !primaryStorage.equals("")) {
                    File file = new File(primaryStorage);
                    found1 = searchFiles(file.getPath());
                    if (found1 != null) {
                        found0.addAll(found1);
                    }
                }


                String secondaryStorage = System.getenv("SECONDARY_STORAGE");
                if (secondaryStorage != null
                        && !secondaryStorage.equals("")) {
                    // Several mounts are joined by File.pathSeparator, as in loadStorageRoots.
                    for (String extDir : secondaryStorage.split(File.pathSeparator)) {
                        File file = new File(extDir);
                        found1 = searchFiles(file.getPath());
                        if (found1 != null) {
                            found0.addAll(found1);
                        }
                    }
                }

                return found0;
            }

            File file = new File(root);

            // A missing root yields null, which searchFileItems turns into error 11130; an
            // existing but empty directory yields an empty list instead.
            if (file.exists()) {

                ArrayList<File> files = new ArrayList<>();
                if (file.isDirectory()) {

                    File[] children;
                    // listFiles returns null when the directory cannot be read, and the check
                    // below treats that as having no children.
                    if (showHidden) {
                        children = file.listFiles();
                    } else {
                        children = file.listFiles(new FileFilter() {
                            @Override
                            public boolean accept(File f) {
                                // Children dropped here are never visited, so with showHidden
                                // false a hidden folder is neither listed nor entered.
                                return !f.isHidden();
                            }
                        });
                    }

                    if (children != null) {

                        for (File child : children) {

                            // A matching directory is added and then also searched, so both it and
                            // its matching descendants appear in the result.
                            if (child.getName().toLowerCase().contains(query.toLowerCase())) {
                                files.add(child);
                            }

                            if (child.isDirectory()) {
                                ArrayList<File> file1 = searchFiles(child.getPath());
                                if (file1 != null) {
                                    files.addAll(file1);
                                }
                            }
                        }
                    }
                } else {
                    // A root that is a plain file is tested by its own name; a root directory's
                    // own name is never tested, only the names beneath it.
                    if (file.getName().toLowerCase().contains(query.toLowerCase())) {
                        files.add(file);
                    }
                }
                return files;
            }
            return null;
        }

        /**
         * Lists .apk files from MediaStore's external files table, in the order the provider
         * returns for sortBy and ascending. All columns are requested but only DATA is read. Rows
         * with a null path, a different ending or no file on disk are skipped. The ending test is
         * case-sensitive, so a path ending in ".APK" is left out.
         */
        private ArrayList<FileItem> loadApkFiles() {

            ArrayList<FileItem> files = new ArrayList<>();

            Uri query = Uri.parse("content://media/external/file");
            String sortKey;

            // The default label shares the name branch, so sortBy values other than 1 and 2 sort
            // by DISPLAY_NAME. For example, sortBy 2 with ascending false gives the DATE_MODIFIED
            // column followed by DESC.
            switch (sortBy) {
                default:
                case 0:
                    sortKey = MediaStore.Files.FileColumns.DISPLAY_NAME;
                    break;
                case 1:
                    sortKey = MediaStore.Files.FileColumns.SIZE;
                    break;
                case 2:
                    sortKey = MediaStore.Files.FileColumns.DATE_MODIFIED;
                    break;
            }

            if (ascending) {
                sortKey += " ASC";
            } else {
                sortKey += " DESC";
            }

            // Ordering comes from the provider's stored column values, not from the size and date
            // read from each File below.
            Cursor cursor = context.getContentResolver().query(query, null, null, null, sortKey);
            // A null or empty cursor leaves the list empty, so the category comes back as an empty
            // result rather than an error.
            if (cursor != null && cursor.getCount() > 0) {

                if (cursor.moveToFirst()) {
                    do {

                        // Rows with a null DATA value are skipped before any File is built.
                        String data = cursor.getString(cursor.getColumnIndex(MediaStore.Files.FileColumns.DATA));
                        if (data != null) {
                            if (data.endsWith(".apk")) {

                                File file = new File(data);
                                if (file.exists()) {

                                    FileItem item = new FileItem();
                                    item.setName(file.getName());
                                    item.setPath(data);
                                    item.setAbsolutePath(file.getAbsolutePath());
                                    item.setModified(file.lastModified());
                                    item.setHidden(file.isHidden());
                                    item.setDirectory(false);
                                    item.setSize(file.length());
                                    item.setVirtual(false);
                                    item.setFile(file);
                                    item.setIconRes(R.drawable.icn_file_apk);
                                    item.setPermissions(FileUtils.getPermissions(file.getPath()));

                                    files.add(item);
                                }
                            }
                        }
                    } while (cursor.moveToNext());
                }
            }
            // Closed whenever a cursor was returned, including an empty one.
            if (cursor != null) {
                cursor.close();
            }

            return files;
        }

        /**
         * Works the same way as loadApkFiles, except that a row is kept when DateUtils.matchesAny
         * accepts its path against the zip, rar and dmg endings, and items get the generic file
         * icon.
         */
        private ArrayList<FileItem> loadArchiveFiles() {

            String[] extensions = new String[]{
                    ".zip",
                    ".rar",
                    ".dmg"};

            ArrayList<FileItem> files = new ArrayList<>();

            Uri query = Uri.parse("content://media/external/file");
            String sortKey;

            switch (sortBy) {
                default:
                case 0:
                    sortKey = MediaStore.Files.FileColumns.DISPLAY_NAME;
                    break;
                case 1:
                    sortKey = MediaStore.Files.FileColumns.SIZE;
                    break;
                case 2:
                    sortKey = MediaStore.Files.FileColumns.DATE_MODIFIED;
                    break;
            }

            if (ascending) {
                sortKey += " ASC";
            } else {
                sortKey += " DESC";
            }

            Cursor cursor = context.getContentResolver().query(query, null, null, null, sortKey);
            if (cursor != null && cursor.getCount() > 0) {

                if (cursor.moveToFirst()) {
                    do {
                        String data = cursor.getString(cursor.getColumnIndex(MediaStore.Files.FileColumns.DATA));
                        if (data != null) {

                            if (DateUtils.matchesAny(extensions, data)) {
                                File file = new File(data);
                                if (file.exists()) {

                                    FileItem item = new FileItem();
                                    item.setName(file.getName());
                                    item.setPath(data);
                                    item.setAbsolutePath(file.getAbsolutePath());
                                    item.setModified(file.lastModified());
                                    item.setHidden(file.isHidden());
                                    item.setDirectory(false);
                                    item.setSize(file.length());
                                    item.setVirtual(false);
                                    item.setFile(file);
                                    item.setIconRes(R.drawable.icn_file);
                                    item.setPermissions(FileUtils.getPermissions(file.getPath()));

                                    files.add(item);
                                }
                            }
                        }
                    } while (cursor.moveToNext());
                }
            }
            if (cursor != null) {
                cursor.close();
            }

            return files;
        }

        /**
         * Queries the audio table for the DATA column only and keeps the rows whose file exists,
         * in the order the provider returns for sortBy and ascending.
         */
        private ArrayList<FileItem> loadAudioFiles() {

            ArrayList<FileItem> files = new ArrayList<>();

            final String[] columns = {MediaStore.Audio.AudioColumns.DATA};
            final Uri query = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
            String sortKey;

            switch (sortBy) {
                default:
                case 0:
                    sortKey = MediaStore.Files.FileColumns.DISPLAY_NAME;
                    break;
                case 1:
                    sortKey = MediaStore.Files.FileColumns.SIZE;
                    break;
                case 2:
                    sortKey = MediaStore.Files.FileColumns.DATE_MODIFIED;
                    break;
            }

            if (ascending) {
                sortKey += " ASC";
            } else {
                sortKey += " DESC";
            }

            Cursor cursor = context.getContentResolver().query(
                    query,
                    columns,
                    null,
                    null,
                    sortKey);
            if (cursor != null && cursor.getCount() > 0) {

                if (cursor.moveToFirst()) {
                    do {

                        String data = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.AudioColumns.DATA));
                        File file = new File(data);
                        if (file.exists()) {

                            FileItem item = new FileItem();
                            item.setName(file.getName());
                            item.setPath(data);
                            item.setAbsolutePath(file.getAbsolutePath());
                            item.setModified(file.lastModified());
                            item.setHidden(file.isHidden());
                            item.setDirectory(false);
                            item.setSize(file.length());
                            item.setVirtual(false);
                            item.setFile(file);
                            item.setIconRes(R.drawable.icn_file_audio);
                            item.setPermissions(FileUtils.getPermissions(file.getPath()));

                            files.add(item);
                        }
                    } while (cursor.moveToNext());
                }
            }
            if (cursor != null) {
                cursor.close();
            }

            return files;
        }

        /**
         * Counts audio rows whose file still exists on disk, so the Audios count matches what
         * loadAudioFiles lists; the query is unsorted because only the count is used.
         */
        private int countAudioFiles() {

            int count = 0;
            final String[] columns = {MediaStore.Audio.AudioColumns.DATA};
            final Uri query = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;

            Cursor cursor = context.getContentResolver().query(
                    query,
                    columns,
                    null,
                    null,
                    null);
            if (cursor != null && cursor.getCount() > 0) {

                if (cursor.moveToFirst()) {
                    do {

                        String data = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.AudioColumns.DATA));
                        File file = new File(data);
                        if (file.exists()) {
                            count++;
                        }
                    } while (cursor.moveToNext());
                }
            }
            if (cursor != null) {
                cursor.close();
            }

            return count;
        }

        /**
         * Builds the category list in a fixed order: Images, Audios, Videos, Camera, Downloads,
         * Documents, Archives, Apks and Bluetooth. Virtual entries carry a category key as path,
         * an empty absolute path, no File and a count; these keys are the values that loadFiles
         * and searchFiles recognise. Real entries point at a folder and carry its size instead.
         * Any exception drops the whole list, is logged and sets error 11110.
         */
        private ArrayList<FileItem> loadCategories() {

            try {

                ArrayList<FileItem> items = new ArrayList<>();

                FileItem itemImage = new FileItem();
                itemImage.setName(context.getString(R.string.txt_images));
                // This key must match the case label in loadFiles exactly, because that switch is
                // case-sensitive.
                itemImage.setPath("Images");
                itemImage.setAbsolutePath("");
                itemImage.setDirectory(true);
                itemImage.setCount(countImageFiles());
                itemImage.setVirtual(true);
                itemImage.setFile(null);
                itemImage.setIconRes(R.drawable.icn_picture);
                items.add(itemImage);

                FileItem itemAudio = new FileItem();
                itemAudio.setName(context.getString(R.string.txt_audios));
                itemAudio.setPath("Audios");
                itemAudio.setAbsolutePath("");
                itemAudio.setDirectory(true);
                itemAudio.setCount(countAudioFiles());
                itemAudio.setVirtual(true);
                itemAudio.setFile(null);
                itemAudio.setIconRes(R.drawable.icn_music);
                items.add(itemAudio);

                FileItem itemVideo = new FileItem();
                itemVideo.setName(context.getString(R.string.txt_videos));
                itemVideo.setPath("Videos");
                itemVideo.setAbsolutePath("");
                itemVideo.setDirectory(true);
                itemVideo.setCount(countVideoFiles());
                itemVideo.setVirtual(true);
                itemVideo.setFile(null);
                itemVideo.setIconRes(R.drawable.icn_movies);
                items.add(itemVideo);

                // Camera and Downloads are the shared public folders; their sizes are computed
                // here by walking the whole tree on this worker thread.
                File DCIM = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
                FileItem itemCamera = new FileItem();
                itemCamera.setName(context.getString(R.string.txt_camera));
                itemCamera.setPath(DCIM.getPath());
                itemCamera.setAbsolutePath(DCIM.getAbsolutePath());
                itemCamera.setDirectory(true);
                // getFolderSize receives the hidden flag, so these sizes follow the same
                // visibility as the rest of the task.
                itemCamera.setSize(FileUtils.getFolderSize(DCIM, null, showHidden));
                itemCamera.setVirtual(false);
                itemCamera.setFile(DCIM);
                itemCamera.setIconRes(R.drawable.icn_camera);
                items.add(itemCamera);

                File Download = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
                FileItem itemDownload = new FileItem();
                itemDownload.setName(context.getString(R.string.txt_downloads));
                itemDownload.setPath(Download.getPath());
                itemDownload.setAbsolutePath(Download.getAbsolutePath());
                itemDownload.setDirectory(true);
                itemDownload.setSize(FileUtils.getFolderSize(Download, null, showHidden));
                itemDownload.setVirtual(false);
                itemDownload.setFile(Download);
                itemDownload.setIconRes(R.drawable.icn_downloads);
                items.add(itemDownload);

                // One pass over the files table yields the counts for the next three entries:
                // index 0 is documents, 1 is archives and 2 is apks.
                final int[] results = countCategoryFiles();

                FileItem itemDocument = new FileItem();
                itemDocument.setName(context.getString(R.string.txt_documents));
                itemDocument.setPath("Documents");
                itemDocument.setAbsolutePath("");
                itemDocument.setDirectory(true);
                itemDocument.setCount(results[0]);
                itemDocument.setVirtual(true);
                itemDocument.setFile(null);
                itemDocument.setIconRes(R.drawable.icn_documents);
                items.add(itemDocument);

                FileItem itemArchive = new FileItem();
                itemArchive.setName(context.getString(R.string.txt_archives));
                itemArchive.setPath("Archives");
                itemArchive.setAbsolutePath("");
                itemArchive.setDirectory(true);
                itemArchive.setCount(results[1]);
                itemArchive.setVirtual(true);
                itemArchive.setFile(null);
                itemArchive.setIconRes(R.drawable.icn_archives);
                items.add(itemArchive);

                FileItem itemApp = new FileItem();
                itemApp.setName(context.getString(R.string.txt_apks));
                itemApp.setPath("Apks");
                itemApp.setAbsolutePath("");
                itemApp.setDirectory(true);
                itemApp.setCount(results[2]);
                itemApp.setVirtual(true);
                itemApp.setFile(null);
                itemApp.setIconRes(R.drawable.icn_app);
                items.add(itemApp);

                // Built from the primary external storage path and added whether or not the folder
                // exists; its size comes from FileUtils.getFolderSize on that path.
                File Bluetooth = new File(Environment.getExternalStorageDirectory() + "/Bluetooth");
                FileItem itemBluetooth = new FileItem();
                itemBluetooth.setName(context.getString(R.string.txt_bluetooth));
                itemBluetooth.setPath(Bluetooth.getPath());
                itemBluetooth.setAbsolutePath(Bluetooth.getAbsolutePath());
                itemBluetooth.setDirectory(true);
                itemBluetooth.setSize(FileUtils.getFolderSize(Bluetooth, null, showHidden));
                itemBluetooth.setVirtual(false);
                itemBluetooth.setFile(Bluetooth);
                itemBluetooth.setIconRes(R.drawable.icn_bluetooth);
                items.add(itemBluetooth);

                return items;
            } catch (Exception ex) {
                ErrorLogger.log(ex);
                error = new ErrorMessage();
                error.setCode(FILE_MANAGER_ERROR_11110);
                error.setMessage(context.getString(R.string.txt_temp_error));
            }

            return null;
        }

        /**
         * Works the same way as loadArchiveFiles, but with the document endings. This list must
         * stay in step with docFiles in countCategoryFiles, or the Documents count will differ
         * from what this method lists.
         */
        private ArrayList<FileItem> loadDocumentFiles() {

            String[] extensions = new String[]{
                    ".pdf",
                    ".xml",
                    ".html",
                    ".doc",
                    ".docx",
                    ".ppt",
                    ".pptx",
                    ".xls",
                    ".csv",
                    ".rtf",
                    ".txt"};

            ArrayList<FileItem> files = new ArrayList<>();

            Uri query = Uri.parse("content://media/external/file");
            String sortKey;

            switch (sortBy) {
                default:
                case 0:
                    sortKey = MediaStore.Files.FileColumns.DISPLAY_NAME;
                    break;
                case 1:
                    sortKey = MediaStore.Files.FileColumns.SIZE;
                    break;
                case 2:
                    sortKey = MediaStore.Files.FileColumns.DATE_MODIFIED;
                    break;
            }

            if (ascending) {
                sortKey += " ASC";
            } else {
                sortKey += " DESC";
            }

            Cursor cursor = context.getContentResolver().query(query, null, null, null, sortKey);
            if (cursor != null && cursor.getCount() > 0) {

                if (cursor.moveToFirst()) {
                    do {

                        String data = cursor.getString(cursor.getColumnIndex(MediaStore.Files.FileColumns.DATA));
                        if (data != null) {

                            if (DateUtils.matchesAny(extensions, data)) {
                                File file = new File(data);
                                if (file.exists()) {

                                    FileItem item = new FileItem();
                                    item.setName(file.getName());
                                    item.setPath(data);
                                    item.setAbsolutePath(file.getAbsolutePath());
                                    item.setModified(file.lastModified());
                                    item.setHidden(file.isHidden());
                                    item.setDirectory(false);
                                    item.setSize(file.length());
                                    item.setVirtual(false);
                                    item.setFile(file);
                                    item.setIconRes(R.drawable.icn_file);
                                    item.setPermissions(FileUtils.getPermissions(file.getPath()));

                                    files.add(item);
                                }
                            }
                        }
                    } while (cursor.moveToNext());
                }
            }
            if (cursor != null) {
                cursor.close();
            }

            return files;
        }

        /**
         * Returns the entries of the folder at path, or the MediaStore list when path is one of
         * the six category keys. Directories get a direct-child count; files get a size and
         * permissions. The entries are sorted with FileComparators.forSort and, when the
         * DID_SHOW_FOLDER_FIRST preference is set, sorted again with FolderFirstComparator.
         * Failures return null with error 11110 for an empty path or an exception, 11140 for a
         * path that is not an existing directory, and 11120 when the listing itself returns null.
         */
        private ArrayList<FileItem> loadFiles() {

            try {

                ArrayList<FileItem> result = new ArrayList<>();

                if (path != null && !path.equals("")) {

                    // These keys are exact and case-sensitive, unlike the checks in searchFiles;
                    // anything else, including "Home", falls through and is treated as a folder
                    // path.
                    switch (path) {
                        case "Images":
                            return loadImageFiles();

                        case "Audios":
                            return loadAudioFiles();

                        case "Videos":
                            return loadVideoFiles();

                        case "Documents":
                            return loadDocumentFiles();

                        case "Archives":
                            return loadArchiveFiles();

                        case "Apks":
                            return loadApkFiles();

                        default:
                            break;
                    }


                    // A path that names a plain file fails the isDirectory check and reports
                    // 11140, the same as a missing one.
                    File folder = new File(path);
                    if (folder.exists() && folder.isDirectory()) {

                        File[] files;
                        if (showHidden) {
                            files = folder.listFiles();
                        } else {
                            files = folder.listFiles(new FileFilter() {
                                @Override
                                public boolean accept(File f) {
                                    return !f.isHidden();
                                }
                            });
                        }

                        if (files != null) {
                            for (File f : files) {

                                FileItem item = new FileItem();
                                item.setName(f.getName());
                                item.setPath(f.getPath());
                                item.setAbsolutePath(f.getAbsolutePath());
                                item.setModified(f.lastModified());
                                item.setHidden(f.isHidden());
                                item.setDirectory(f.isDirectory());
                                item.setFile(f);

                                // The count is the number of direct children left after the hidden
                                // filter, not a recursive total, so a listing stays one level
                                // deep; an unreadable folder counts as 0.
                                if (f.isDirectory()) {

                                    File[] files1;

                                    if (showHidden) {
                                        files1 = f.listFiles();
                                    } else {
                                        files1 = f.listFiles(new FileFilter() {
                                            @Override
                                            public boolean accept(File f) {
                                                return !f.isHidden();
                                            }
                                        });
                                    }

                                    if (files1 != null && files1.length > 0) {
                                        item.setCount(files1.length);
                                    } else {
                                        item.setCount(0);
                                    }

                                    item.setType("Directory");
                                    item.setIconRes(R.drawable.icn_folder);
                                } else {

                                    item.setSize(f.length());
                                    // A plain listing uses the fixed type "File", whereas
                                    // searchFileItems asks MimeTypes for the type and icon.
                                    item.setType("File");
                                    item.setIconRes(R.drawable.icn_file);
                                    item.setPermissions(FileUtils.getPermissions(f.getPath()));
                                }

                                result.add(item);
                            }

                            // Collections.sort is stable, so the second sort below keeps this
                            // order among items that FolderFirstComparator ranks equal.
                            Collections.sort(result, FileComparators.forSort(sortBy, ascending));

                            if (Prefs.getBoolean(context, "DID_SHOW_FOLDER_FIRST")) {
                                Collections.sort(result, new FolderFirstComparator());
                            }

                            // An empty but readable folder returns an empty list here, which
                            // reaches onResult rather than onError.
                            return result;
                        }

                        error = new ErrorMessage();
                        error.setCode(FILE_MANAGER_ERROR_11120);
                        error.setMessage(context.getString(R.string.txt_folder_empty));

                        return null;
                    }

                    error = new ErrorMessage();
                    error.setCode(FILE_MANAGER_ERROR_11140);
                    error.setMessage(context.getString(R.string.txt_folder_not_exists));

                    return null;
                }

                // Reached only when path is null or empty.
                error = new ErrorMessage();
                error.setCode(FILE_MANAGER_ERROR_11110);
                error.setMessage(context.getString(R.string.txt_temp_error));
            } catch (Exception ex) {

                ErrorLogger.log(ex);

                error = new ErrorMessage();
                error.setCode(FILE_MANAGER_ERROR_11110);
                error.setMessage(context.getString(R.string.txt_temp_error));
            }

            return null;
        }

        /**
         * Counts existing files for the Documents, Archives and Apks entries in one unsorted
         * query. The else-if chain puts each path into at most one bucket, tested in that order.
         * The two extension lists must match those in loadDocumentFiles and loadArchiveFiles for
         * the counts and the listings to agree.
         */
        private int[] countCategoryFiles() {

            String[] docFiles = new String[]{
                    ".pdf",
                    ".xml",
                    ".html",
                    ".doc",
                    ".docx",
                    ".ppt",
                    ".pptx",
                    ".xls",
                    ".csv",
                    ".rtf",
                    ".txt"};

            String[] zipFiles = new String[]{
                    ".zip",
                    ".rar",
                    ".dmg"};

            int docFileCount = 0;
            int zipFileCount = 0;
            int apkFileCount = 0;

            Uri query = Uri.parse("content://media/external/file");
            Cursor cursor = context.getContentResolver().query(query, null, null, null, null);
            if (cursor != null && cursor.getCount() > 0) {

                if (cursor.moveToFirst()) {
                    do {
                        String data = cursor.getString(cursor.getColumnIndex(MediaStore.Files.FileColumns.DATA));
                        if (data != null) {

                            if (DateUtils.matchesAny(docFiles, data)) {
                                File file = new File(data);
                                if (file.exists()) {
                                    docFileCount++;
                                }
                            } else if (DateUtils.matchesAny(zipFiles, data)) {
                                File file = new File(data);
                                if (file.exists()) {
                                    zipFileCount++;
                                }
                            } else if (data.endsWith(".apk")) {
                                File file = new File(data);
                                if (file.exists()) {
                                    apkFileCount++;
                                }
                            }
                        }
                    } while (cursor.moveToNext());
                }
            }
            if (cursor != null) {
                cursor.close();
            }

            return new int[]{docFileCount, zipFileCount, apkFileCount};
        }

        /**
         * Same shape as loadAudioFiles, against the images table and with the image icon.
         */
        private ArrayList<FileItem> loadImageFiles() {

            ArrayList<FileItem> images = new ArrayList<>();

            final String[] columns = {MediaStore.Images.ImageColumns.DATA};
            final Uri query = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            String sortKey;

            switch (sortBy) {
                default:
                case 0:
                    sortKey = MediaStore.Files.FileColumns.DISPLAY_NAME;
                    break;
                case 1:
                    sortKey = MediaStore.Files.FileColumns.SIZE;
                    break;
                case 2:
                    sortKey = MediaStore.Files.FileColumns.DATE_MODIFIED;
                    break;
            }

            if (ascending) {
                sortKey += " ASC";
            } else {
                sortKey += " DESC";
            }

            Cursor cursor = context.getContentResolver().query(
                    query,
                    columns,
                    null,
                    null,
                    sortKey);
            if (cursor != null && cursor.getCount() > 0) {

                if (cursor.moveToFirst()) {
                    do {

                        String data = cursor.getString(cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA));
                        File file = new File(data);
                        if (file.exists()) {

                            FileItem item = new FileItem();
                            item.setName(file.getName());
                            item.setPath(data);
                            item.setAbsolutePath(file.getAbsolutePath());
                            item.setModified(file.lastModified());
                            item.setHidden(file.isHidden());
                            item.setDirectory(false);
                            item.setSize(file.length());
                            item.setVirtual(false);
                            item.setFile(file);
                            item.setIconRes(R.drawable.icn_file_image);
                            item.setPermissions(FileUtils.getPermissions(file.getPath()));

                            images.add(item);
                        }
                    } while (cursor.moveToNext());
                }
            }
            if (cursor != null) {
                cursor.close();
            }

            return images;
        }

        /**
         * Returns the number of rows the images table reports, without checking each file on disk.
         */
        private int countImageFiles() {

            final String[] columns = {MediaStore.Images.ImageColumns.DATA};
            final Uri query = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            String sortKey;

            switch (sortBy) {
                default:
                case 0:
                    sortKey = MediaStore.Files.FileColumns.DISPLAY_NAME;
                    break;
                case 1:
                    sortKey = MediaStore.Files.FileColumns.SIZE;
                    break;
                case 2:
                    sortKey = MediaStore.Files.FileColumns.DATE_MODIFIED;
                    break;
            }

            if (ascending) {
                sortKey += " ASC";
            } else {
                sortKey += " DESC";
            }

            Cursor cursor = context.getContentResolver().query(
                    query,
                    columns,
                    null,
                    null,
                    sortKey);
            int count = 0;
            if (cursor != null) {
                count = cursor.getCount();
                cursor.close();
            }

            return count;
        }

        /**
         * Runs searchFiles from path and turns each hit into a FileItem: directories get a
         * direct-child count, and files get their type, icon and permissions from MimeTypes and
         * FileUtils. Sorting matches loadFiles, including the optional folder-first pass. A
         * missing root gives error 11130 and an exception gives 11110; no hits give an empty list,
         * which is a result, not an error.
         */
        private ArrayList<FileItem> searchFileItems() {

            try {

                ArrayList<FileItem> result = new ArrayList<>();

                final ArrayList<File> files = searchFiles(path);

                if (files != null) {

                    for (File f : files) {

                        FileItem item = new FileItem();
                        item.setName(f.getName());
                        item.setPath(f.getPath());
                        item.setAbsolutePath(f.getAbsolutePath());
                        item.setModified(f.lastModified());
                        item.setHidden(f.isHidden());
                        item.setDirectory(f.isDirectory());
                        item.setFile(f);

                        if (f.isDirectory()) {

                            File[] files1;
                            if (showHidden) {
                                files1 = f.listFiles();
                            } else {
                                files1 = f.listFiles(new FileFilter() {
                                    @Override
                                    public boolean accept(File f) {
                                        return !f.isHidden();
                                    }
                                });
                            }


                            if (files1 != null && files1.length > 0) {
                                item.setCount(files1.length);
                            } else {
                                item.setCount(0);
                            }

                            item.setType("Directory");
                            item.setIconRes(R.drawable.icn_folder);
                        } else {

                            item.setSize(f.length());
                            // The type found from the file name also chooses the icon through
                            // getIconRes.
                            MimeTypes mimeTypes = MimeTypes.getInstance(context);
                            String type = mimeTypes.getMimeType(f.getName());
                            item.setType(type);

                            int res = mimeTypes.getIconRes(type);
                            item.setIconRes(res);

                            item.setPermissions(FileUtils.getPermissions(f.getPath()));
                        }

                        result.add(item);
                    }

                    Collections.sort(result, FileComparators.forSort(sortBy, ascending));

                    if (Prefs.getBoolean(context, "DID_SHOW_FOLDER_FIRST")) {
                        Collections.sort(result, new FolderFirstComparator());
                    }

                    return result;
                } else {

                    error = new ErrorMessage();
                    error.setCode(FILE_MANAGER_ERROR_11130);
                    error.setMessage(context.getString(R.string.txt_file_folder_not_found));

                    return null;
                }
            } catch (Exception ex) {

                ErrorLogger.log(ex);

                error = new ErrorMessage();
                error.setCode(FILE_MANAGER_ERROR_11110);
                error.setMessage(context.getString(R.string.txt_temp_error));
            }

            return null;
        }

        /**
         * Builds the storage entries in order: one internal-storage entry, then each
         * SECONDARY_STORAGE mount that reports a nonzero total, then the USB root from
         * FileUtils.getUsbStorage if no earlier entry has the same path. The internal entry is
         * always added, even when its path falls back to a fixed default.
         */
        private ArrayList<FileItem> loadStorageRoots() {

            ArrayList<FileItem> storages = new ArrayList<>();

            // Any of these may be null; TextUtils.isEmpty and the null check further down treat
            // null and empty alike as unset.
            final String primaryStorage = System.getenv("EXTERNAL_STORAGE");
            final String secondaryStorage = System.getenv("SECONDARY_STORAGE");
            final String extStorage = System.getenv("EMULATED_STORAGE_TARGET");

            // Without EMULATED_STORAGE_TARGET, the internal root is EXTERNAL_STORAGE, or
            // "/storage/sdcard0" when that is unset or empty.
            if (TextUtils.isEmpty(extStorage)) {

                if (!TextUtils.isEmpty(primaryStorage)) {

                    File file = new File(primaryStorage);
                    FileItem defaultItem = new FileItem();
                    defaultItem.setName(context.getString(R.string.txt_internal_storage));
                    defaultItem.setPath(file.getPath());
                    defaultItem.setAbsolutePath(file.getAbsolutePath());
                    defaultItem.setDirectory(true);
                    defaultItem.setSize(FileUtils.getStorageTotal(primaryStorage));
                    defaultItem.setVirtual(false);
                    defaultItem.setFile(file);
                    defaultItem.setIconRes(R.drawable.icn_internal_memory);
                    storages.add(defaultItem);
                } else {
                    File file = new File("/storage/sdcard0");
                    FileItem defaultItem = new FileItem();
                    defaultItem.setName(context.getString(R.string.txt_internal_storage));
                    defaultItem.setPath(file.getPath());
                    defaultItem.setAbsolutePath(file.getAbsolutePath());
                    defaultItem.setDirectory(true);
                    defaultItem.setSize(FileUtils.getStorageTotal("/storage/sdcard0"));
                    defaultItem.setVirtual(false);
                    defaultItem.setFile(file);
                    defaultItem.setIconRes(R.drawable.icn_internal_memory);
                    storages.add(defaultItem);
                }
            } else {

                // On emulated storage the last path segment is the numeric user id, if any
                String extFolder = "";
                // Below API 17 extFolder stays empty, so the root is EMULATED_STORAGE_TARGET with
                // no user segment.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {

                    // Pattern.split drops trailing empty strings, so a path ending in "/" still
                    // yields its last real segment. For example, "/storage/emulated/0" gives "0",
                    // and the root becomes EMULATED_STORAGE_TARGET + "/0". A segment such as
                    // "sdcard0" fails to parse, leaves extFolder empty, and the root is
                    // EMULATED_STORAGE_TARGET itself.
                    String absPath = Environment.getExternalStorageDirectory().getAbsolutePath();
                    String[] delim = Pattern.compile("/").split(absPath);
                    extFolder = delim[delim.length - 1];

                    Integer value;
                    try {
                        value = Integer.valueOf(extFolder);
                    } catch (NumberFormatException ex) {
                        value = null;
                    }

                    if (value == null) {
                        extFolder = "";
                    }
                }

                if (!TextUtils.isEmpty(extFolder)) {

                    File file = new File(extStorage + File.separator + extFolder);
                    FileItem defaultItem = new FileItem();
                    defaultItem.setName(context.getString(R.string.txt_internal_storage));
                    defaultItem.setPath(file.getPath());
                    defaultItem.setAbsolutePath(file.getAbsolutePath());
                    defaultItem.setDirectory(true);
                    defaultItem.setSize(FileUtils.getStorageTotal(extStorage + File.separator + extFolder));
                    defaultItem.setVirtual(false);
                    defaultItem.setFile(file);
                    defaultItem.setIconRes(R.drawable.icn_internal_memory);
                    storages.add(defaultItem);
                } else {
                    File file = new File(extStorage);
                    FileItem defaultItem = new FileItem();
                    defaultItem.setName(context.getString(R.string.txt_internal_storage));
                    defaultItem.setPath(file.getPath());
                    defaultItem.setAbsolutePath(file.getAbsolutePath());
                    defaultItem.setDirectory(true);
                    defaultItem.setSize(FileUtils.getStorageTotal(extStorage));
                    defaultItem.setVirtual(false);
                    defaultItem.setFile(file);
                    defaultItem.setIconRes(R.drawable.icn_internal_memory);
                    storages.add(defaultItem);
                }
            }


            if (secondaryStorage != null && !secondaryStorage.equals("")) {

                String[] external = secondaryStorage.split(File.pathSeparator);

                if (external.length > 0) {

                    for (String extDir : external) {

                        // A mount whose total is 0 is left out; getStorageTotal is called again
                        // below to set the size.
                        if (FileUtils.getStorageTotal(extDir) != 0) {
                            File file = new File(extDir);
                            FileItem item = new FileItem();
                            // The path is lowercased first and "sdcard" is tested before "usb", so
                            // a path containing both words gets the SD card name and icon.
                            if (extDir.toLowerCase().contains("sdcard")) {
                                item.setIconRes(R.drawable.icn_sd_card);
                                item.setName(context.getString(R.string.txt_sd_card));
                            } else if (extDir.toLowerCase().contains("usb")) {
                                item.setIconRes(R.drawable.icn_usb);
                                item.setName(context.getString(R.string.txt_usb_storage));
                            }
                            item.setSize(FileUtils.getStorageTotal(extDir));
                            item.setPath(file.getPath());
                            item.setAbsolutePath(file.getAbsolutePath());
                            item.setDirectory(true);
                            item.setVirtual(false);
                            item.setFile(file);
                            storages.add(item);
                        }
                    }
                }
            }

            boolean usbAdded = false;
            // The USB root may already be listed from SECONDARY_STORAGE; its path string must
            // equal that entry's path exactly for the duplicate to be caught.
            File usbRoot = FileUtils.getUsbStorage(context);

            for (FileItem item : storages) {

                if (usbRoot != null) {
                    if (item.getPath().equals(usbRoot.getPath())) {
                        usbAdded = true;
                    }
                }
            }

            // Added last, after the internal and secondary entries, with the USB name and icon.
            if (usbRoot != null && !usbAdded) {

                FileItem item = new FileItem();
                item.setName(context.getString(R.string.txt_usb_storage));
                item.setPath(usbRoot.getPath());
                item.setAbsolutePath(usbRoot.getAbsolutePath());
                item.setDirectory(true);
                item.setSize(FileUtils.getStorageTotal(usbRoot.getPath()));
                item.setVirtual(false);
                item.setFile(usbRoot);
                item.setIconRes(R.drawable.icn_usb);
                storages.add(item);
            }

            return storages;
        }

        /**
         * Same shape as loadImageFiles, against the video table and with the video icon.
         */
        private ArrayList<FileItem> loadVideoFiles() {

            ArrayList<FileItem> videos = new ArrayList<>();

            final String[] columns = {MediaStore.Video.VideoColumns.DATA};
            final Uri query = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
            String sortKey;

            switch (sortBy) {
                default:
                case 0:
                    sortKey = MediaStore.Files.FileColumns.DISPLAY_NAME;
                    break;
                case 1:
                    sortKey = MediaStore.Files.FileColumns.SIZE;
                    break;
                case 2:
                    sortKey = MediaStore.Files.FileColumns.DATE_MODIFIED;
                    break;
            }

            if (ascending) {
                sortKey += " ASC";
            } else {
                sortKey += " DESC";
            }

            Cursor cursor = context.getContentResolver().query(
                    query,
                    columns,
                    null,
                    null,
                    sortKey);
            if (cursor != null && cursor.getCount() > 0) {

                if (cursor.moveToFirst()) {
                    do {

                        String data = cursor.getString(cursor.getColumnIndex(MediaStore.Video.VideoColumns.DATA));
                        File file = new File(data);
                        if (file.exists()) {

                            FileItem item = new FileItem();
                            item.setName(file.getName());
                            item.setPath(data);
                            item.setAbsolutePath(file.getAbsolutePath());
                            item.setModified(file.lastModified());
                            item.setHidden(file.isHidden());
                            item.setDirectory(false);
                            item.setSize(file.length());
                            item.setVirtual(false);
                            item.setFile(file);
                            item.setIconRes(R.drawable.icn_file_video);
                            item.setPermissions(FileUtils.getPermissions(file.getPath()));

                            videos.add(item);
                        }
                    } while (cursor.moveToNext());
                }
            }
            if (cursor != null) {
                cursor.close();
            }

            return videos;
        }

        /**
         * Counts video rows whose file exists, using one unsorted query for the DATA column, so
         * the Videos count matches what loadVideoFiles lists.
         */
        private int countVideoFiles() {

            ArrayList<FileItem> videos = new ArrayList<>();

            final String[] columns = {MediaStore.Video.VideoColumns.DATA};
            final Uri query = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;

            Cursor cursor = context.getContentResolver().query(
                    query,
                    columns,
                    null,
                    null,
                    null);
            int count = 0;
            if (cursor != null && cursor.getCount() > 0) {

                if (cursor.moveToFirst()) {
                    do {

                        String data = cursor.getString(cursor.getColumnIndex(MediaStore.Video.VideoColumns.DATA));
                        File file = new File(data);
                        if (file.exists()) {
                            count++;
                        }
                    } while (cursor.moveToNext());
                }
            }
            if (cursor != null) {
                cursor.close();
            }

            return count;
        }

        /**
         * Runs on the AsyncTask worker thread. params are not read, because every input arrives
         * through the setters. The type string is first mapped to a position and then to its
         * loader; an unknown type leaves position at -1 and returns null, which onPostExecute
         * reports as error 11110.
         */
        @Override
        protected Object doInBackground(String... params) {

            int position = -1;
            switch (type) {
                case STORAGE_LIST:
                    position = 0;
                    break;
                case CATEGORY_LIST:
                    position = 1;
                    break;
                case FILES_LIST:
                    position = 2;
                    break;
                case SEARCH_FILE:
                    position = 3;
                    break;
                case MULTIPLE_FILE_SIZE:
                    position = 4;
                    break;
                case FOLDER_SIZE:
                    position = 5;
                    break;
                default:
                    break;
            }

            switch (position) {
                case 0:
                    return loadStorageRoots();
                case 1:
                    return loadCategories();
                case 2:
                    return loadFiles();
                case 3:
                    return searchFileItems();
                case 4:
                    // The two size cases never return null, so they always reach onResult with a
                    // long[].
                    return computeSelectionSize();
                case 5:
                    return computeFolderSize(folder);
            }

            return null;
        }

        /**
         * Runs on the main thread after doInBackground. A null result goes to onError with the
         * loader's stored error, or with a generic 11110 error if none was set; anything else,
         * including an empty list, goes to onResult. With a null callback the outcome is dropped.
         */
        @Override
        protected void onPostExecute(Object o) {

            if (o == null) {
                if (error == null) {

                    error = new ErrorMessage();
                    error.setCode(FILE_MANAGER_ERROR_11110);
                    error.setMessage(context.getString(R.string.txt_temp_error));

                }
                if (callback != null) callback.onError(error);
            } else {
                if (callback != null) callback.onResult(o);
            }

            super.onPostExecute(o);
        }

        /**
         * Lets the caller react before the background work starts; when the task completes, one of
         * onResult or onError follows.
         */
        @Override
        protected void onPreExecute() {

            if (callback != null) callback.onStart();

            super.onPreExecute();
        }

        void setFolder(File folder, boolean showHidden) {
            this.folder = folder;
            this.showHidden = showHidden;
        }

        void setListOptions(String path, int sortBy, boolean ascending, boolean showHidden) {
            this.path = path;
            this.sortBy = sortBy;
            this.ascending = ascending;
            this.showHidden = showHidden;
        }

        /**
         * The only setter that supplies query, so a SEARCH_FILE task must be configured through
         * it.
         */
        void setSearchOptions(String query, String path, int sortBy, boolean ascending, boolean showHidden) {
            this.query = query;
            this.path = path;
            this.sortBy = sortBy;
            this.ascending = ascending;
            this.showHidden = showHidden;
        }

        /**
         * The list is kept by reference and read later in doInBackground, so changes the caller
         * makes before the task runs are seen by the size walk.
         */
        void setSelection(ArrayList<FileItem> selectedFiles, boolean showHidden) {
            this.selectedFiles = selectedFiles;
            this.showHidden = showHidden;
        }

        void setShowHidden(boolean showHidden) {
            this.showHidden = showHidden;
        }

        // Returns {total size, folder count, file count}
        long[] computeSelectionSize() {

            // Each selected directory adds its contents to the totals and one to the folder count
            // for itself; each plain file adds its length and one file. Example: a 10-byte file
            // plus a folder holding 5- and 7-byte files and a subfolder with one 3-byte file gives
            // {25, 2, 4}. The folder's own walk returns {15, 1, 3}, and the selection adds 1 for
            // the folder itself.
            long size = 0;
            long folderCount = 0;
            long fileCount = 0;

            for (FileItem item : selectedFiles) {

                File file = item.getFile();
                // A missing file is not a directory, so it takes the else branch, where
                // File.length returns 0 and it still counts as one file.
                if (file.isDirectory()) {

                    final long[] result = computeFolderSize(file);

                    size += result[0];
                    folderCount += result[1] + 1;
                    fileCount += result[2];

                } else {

                    size += file.length();
                    fileCount += 1;
                }
            }

            return new long[]{size, folderCount, fileCount};
        }

        // Returns {total size, folder count, file count}
        long[] computeFolderSize(File folder) {

            // Recursive walk that counts every nested folder once, through the result[1] + 1 step,
            // but never the starting folder itself. A missing path, a plain file or an unreadable
            // directory gives {0, 0, 0}. With showHidden false, hidden files and folders add
            // nothing.
            long size = 0;
            long folderCount = 0;
            long fileCount = 0;

            if (folder.exists() && folder.isDirectory()) {

                File[] children;
                if (showHidden) {
                    children = folder.listFiles();
                } else {
                    children = folder.listFiles(new FileFilter() {
                        @Override
                        public boolean accept(File f) {
                            return !f.isHidden();
                        }
                    });
                }
                // An unreadable directory stops here with zero totals instead of failing the whole
                // calculation; as a child, it still counts as one folder with no contents.
                if (children == null) return new long[]{size, folderCount, fileCount};

                for (File child : children) {

                    if (child.isDirectory()) {

                        final long[] result = computeFolderSize(child);

                        size += result[0];
                        // The + 1 counts the child folder itself, since its own walk counts only
                        // the folders beneath it.
                        folderCount += result[1] + 1;
                        fileCount += result[2];

                    } else {

                        size += child.length();
                        fileCount++;
                    }
                }
            }
            return new long[]{size, folderCount, fileCount};
        }
    }

    /**
     * Receives the stages of one task: onStart before the work, then onResult or onError, both on
     * the main thread, when the task completes.
     */
    public interface Callback {


        /**
         * data is an ArrayList<FileItem> for storages, categories, listings and searches, and a
         * long[] of size, folder count and file count for the two size calls.
         */
        void onResult(Object data);

        void onStart();

        void onError(ErrorMessage error);
    }
}
