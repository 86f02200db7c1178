/*
 * Copies or moves a list of FileItems into one target folder. It first asks the user how to handle
 * each name clash, then does the disk work off the UI thread. copy and move store the job in
 * shared fields and call processItem, which walks the items in order and records an action for
 * each index in actions. It opens a dialog for each clash that a carried choice can't settle. Once
 * the walk passes the last item, a CopyTask shows a progress dialog, totals the sizes, then
 * transfers each item using its recorded action. A CompletionListener or StopListener is called
 * when the work ends or is halted.
 */
package com.dortevik.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.media.MediaScannerConnection;
import android.os.AsyncTask;
import android.text.Html;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dortevik.filemanager.R;
import com.dortevik.filemanager.model.FileItem;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.channels.FileChannel;
import java.util.ArrayList;

public class FileTransfer
{
    /**
     * copy or move replaces this list, and the background task reads this list, targetDir and
     * moving directly while it runs.
     */
    private ArrayList<FileItem> items = new ArrayList<>();
    // Per item index: 1 = no conflict, 2 = replace, 3 = keep both
    private final SparseIntArray actions = new SparseIntArray();
    private final Context context;
    private String targetDir = "";
    /**
     * Sets the dialog wording and the progress titles, and decides whether each source is deleted
     * after its data is written.
     */
    private boolean moving = false;
    /**
     * Called from onPostExecute when the task ends without being cancelled.
     */
    private CompletionListener completionListener;
    /**
     * Called from the clash dialog's Stop button and from onCancelled.
     */
    private StopListener stopListener;

    public interface CompletionListener
    {
        public void onComplete();
    }

    public interface StopListener
    {
        public void onStop();
    }

    public FileTransfer(Context context)
    {
        this.context = context;
    }

    /**
     * Settles item index, then continues with index + 1; action is a choice carried from an
     * earlier dialog (2 or 3), or 0 to ask. Items without a clash recurse at once on the same call
     * stack, while a clash returns after showing a dialog and resumes from its button handler.
     * Example with items A, B, C: A is absent, so actions[0]=1. B exists, and the user ticks the
     * checkbox and taps Replace, so actions[1]=2 and 2 is carried. C exists and comes from another
     * folder, so actions[2]=2 without a dialog, and index 3 starts the task.
     */
    private void processItem(final int index, final int action)
    {
        // Reaching this point means every index from 0 up has been given an action, so actions.get
        // in copyItems reads a real choice.
        if(index >= items.size())
        {
            CopyTask copyTask = new CopyTask();
            copyTask.execute("");
        }
        else
        {
            FileItem item = items.get(index);
            File targetFile = new File(targetDir, item.getName());

            if(!targetFile.exists())
            {
                // No name clash in the target, so the item is recorded as 1 and the walk goes on
                // with a carried value of 0.
                actions.put(index, 1);
                processItem(index + 1, 0);
            }
            else if(action > 0 && !item.getFile().getParent().equalsIgnoreCase(targetDir))
            {
                // A carried choice is reused only when the item's own folder differs from
                // targetDir, ignoring case.
                actions.put(index, action);
                processItem(index + 1, action);
            }
            else
            {
                String message = "An item named <b>" + item.getName() + "</b> already exists at this location. Do you want to replace it with the one you’re " + (moving ? "Moving" : "Copying") + "?";
                final View view = View.inflate(context, R.layout.view_replace, null);
                TextView textView = (TextView) view.findViewById(R.id.txtView);
                final CheckBox mCheckBox = (CheckBox) view.findViewById(R.id.checkbox);

                // The checkbox carries this choice on to later items, so it is hidden when this is
                // the last item.
                if(index + 1 >= items.size())mCheckBox.setVisibility(View.GONE);

                // When the item's own folder is targetDir, only Keep Both and Stop are offered, so
                // the wording changes and the checkbox is hidden.
                if(item.getFile().getParent().equalsIgnoreCase(targetDir))
                {
                    message = "An item named <b>" + item.getName() + "</b> already exists at this location. Do you want to keep both items? (This will create a new copy of current one.)";
                    mCheckBox.setVisibility(View.GONE);
                }

                // Html.fromHtml renders the <b> tags, so the item name shows in bold.
                textView.setText(Html.fromHtml(message));

                AlertDialog.Builder builder;

                // An APP_THEME value of 0 selects the light dialog style; any other value selects
                // the dark one.
                if(Prefs.getInt(context, "APP_THEME") == 0)
                    builder = new AlertDialog.Builder(context, R.style.AlertDialog_Light);
                else
                    builder = new AlertDialog.Builder(context, R.style.AlertDialog_Dark);

                // The dialog can't be cancelled, so the walk only continues or stops through one
                // of its buttons.
                builder.setCancelable(false);
                builder.setView(view);

                // Replace is added only when the item comes from another folder, which matches the
                // same test in copyEntry.
                if(!item.getFile().getParent().equalsIgnoreCase(targetDir))
                    builder.setPositiveButton("Replace", new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            // A ticked checkbox carries 2 to the following items; unticked, it
                            // passes 0, so the next clash asks again.
                            int changeAction = mCheckBox.isChecked() ? 2 : 0;
                            actions.put(index, 2);
                            processItem(index + 1, changeAction);
                        }
                    });

                // Stop ends the walk: no task starts, and only the stop listener runs.
                builder.setNegativeButton("Stop", new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        if(stopListener != null)stopListener.onStop();
                    }
                });

                builder.setNeutralButton("Keep Both", new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        // When the checkbox is hidden (last item or same folder), the user can't
                        // tick it, so 0 is carried.
                        int changeAction = mCheckBox.isChecked() ? 3 : 0;
                        actions.put(index, 3);
                        processItem(index + 1, changeAction);
                    }
                });

                AlertDialog replaceDialog = builder.create();
                replaceDialog.show();
            }
        }
    }

    /**
     * Copies items into targetDir and keeps the sources. It returns as soon as the walk starts,
     * which may still be waiting on dialogs.
     */
    public void copy(String targetDir, ArrayList<FileItem> items, CompletionListener finishListener, StopListener stopListener)
    {
        this.targetDir = targetDir;
        this.items = items;
        this.completionListener = finishListener;
        this.stopListener = stopListener;
        this.moving = false;
        processItem(0, 0);
    }

    /**
     * Works like copy, but each source file is deleted once its data has been fully written, and
     * emptied source folders are removed.
     */
    public void move(String targetDir, ArrayList<FileItem> items, CompletionListener finishListener, StopListener stopListener)
    {
        this.targetDir = targetDir;
        this.items = items;
        this.completionListener = finishListener;
        this.stopListener = stopListener;
        this.moving = true;
        processItem(0, 0);
    }

    /**
     * onPreExecute shows the progress dialog on the UI thread, and doInBackground totals the sizes
     * and then transfers. onProgressUpdate reads the counters below, which the background thread
     * updates.
     */
    private class CopyTask extends AsyncTask<String, Integer, Boolean>
    {
        /**
         * numItems counts the entries reached so far, and numTotalItems counts the entries found
         * by countFiles; folders count in both but add no bytes.
         */
        private int numItems = 0;
        private int numTotalItems = 0;
        /**
         * totalSize sums the file lengths found by countFiles, and doneSize grows as bytes are
         * written; their ratio gives the percent.
         */
        private long totalSize = 0;
        private long doneSize = 0;
        private TextView mTxtView_name, mTxtView_progress, mTxtView_status;
        private String name = "";
        private AlertDialog mProgressDialog;
        private ProgressBar mProgressBar;

        /**
         * Copying or moving items
         */
        private void copyItems()
        {
            for(int i = 0; i < items.size(); i++)
            {
                if(isCancelled())break;
                // Reads the choice processItem made for this index; only top-level items use it,
                // while their contents are copied with 1.
                int action = actions.get(i);
                FileItem item = items.get(i);
                copyEntry(targetDir, item.getFile(), action);
            }
        }

        /**
         * Get total number of files and folders
         * and their total size
         *
         * @param sourceFile current file/folder
         */
        private void countFiles(File sourceFile)
        {
            if(isCancelled())return;
            if(sourceFile.exists())
            {
                if(sourceFile.isDirectory())
                {
                    // A folder counts as one entry even when listFiles returns null, and then
                    // nothing below it is counted.
                    numTotalItems++;
                    File[] content = sourceFile.listFiles();
                    if(content != null && content.length > 0)
                    {
                        for(File file : content)
                        {
                            if(isCancelled())break;
                            countFiles(file);
                        }
                    }
                }
                else
                {
                    numTotalItems++;
                    totalSize = totalSize + sourceFile.length();
                }
            }
        }

        /**
         * Copies or moves sourceFile into parentDir, recursing into folders. When the destination
         * exists, action 2 removes it first if the source sits in another folder, and action 3
         * picks a new free name.
         */
        private void copyEntry(String parentDir, File sourceFile, int action)
        {
            if(isCancelled())return;
            if(sourceFile.exists())
            {
                File destFile = new File(parentDir, sourceFile.getName());

                if(sourceFile.isDirectory())
                {
                    numItems++;
                    boolean success = false;

                    // For a folder whose name is taken, only the two branches below set success.
                    // So with action 1, or with 2 when the source and target folders match, the
                    // folder and its contents are skipped.
                    if(destFile.exists())
                    {
                        if(action == 2 && !sourceFile.getParent().equalsIgnoreCase(parentDir))
                        {
                            if(isCancelled())return;
                            // If the old folder can't be deleted, mkdir isn't tried and the folder
                            // is skipped.
                            if(FileUtils.deletePath(context, destFile.getPath()))
                                success = destFile.mkdir();
                        }
                        else if(action == 3)
                        {
                            // Tries "name 1", "name 2" and so on until one is free; for example,
                            // Docs becomes Docs 2 when Docs 1 is also taken.
                            int i = 1;

                            while(destFile.exists() && !isCancelled())
                            {
                                destFile = new File(parentDir, sourceFile.getName() + " " + i);
                                i++;
                            }

                            success = destFile.mkdir();
                        }
                    }
                    else
                    {
                        if(isCancelled())return;
                        success = destFile.mkdir();
                    }

                    if(isCancelled())return;
                    if(success)
                    {
                        // Progress shows the folder's name once it exists in the target.
                        name = destFile.getName();
                        publishProgress(0);
                        File[] content = sourceFile.listFiles();
                        if(content != null)
                        {
                            for(File file : content)
                            {
                                if(isCancelled())break;
                                // The new folder starts empty, so its contents can't clash and are
                                // passed action 1.
                                copyEntry(destFile.getPath(), file, 1);
                            }

                            if(isCancelled())return;
                            // After a move, the source directory is removed once it has no
                            // entries left, which is the case when every child was moved.
                            if(moving && (sourceFile.listFiles() == null || sourceFile.listFiles().length <= 0))
                                FileUtils.deletePath(context, sourceFile.getPath());
                        }
                    }
                }
                else
                {
                    numItems++;

                    // With action 1 and an existing destination, neither branch runs, and the
                    // FileOutputStream below truncates and overwrites that file.
                    if(destFile.exists())
                    {
                        if(isCancelled())return;
                        if(action == 2 && !sourceFile.getParent().equalsIgnoreCase(parentDir))
                        {
                            destFile.delete();
                        }
                        else if(action == 3)
                        {
                            int i = 1;

                            while(destFile.exists() && !isCancelled())
                            {
                                // The number goes between the name part and the extension part
                                // returned by FileUtils, counting up from 1 until a free name is
                                // found.
                                destFile = new File(parentDir, FileUtils.getNameWithoutExtension(sourceFile.getName()) + " " + i + "." + FileUtils.getExtension(sourceFile.getName()));
                                i++;
                            }
                        }
                    }

                    // This outer try also catches an IOException thrown by close() in the finally
                    // blocks below, which would otherwise escape copyEntry.
                    try
                    {
                        name = destFile.getName();

                        // Both branches copy the bytes the same way; a move also deletes the
                        // source after a full copy.
                        if(moving)
                        {
                            FileChannel fcin = null;
                            FileChannel fcout = null;

                            try
                            {
                                fcin = new FileInputStream(sourceFile).getChannel();
                                fcout = new FileOutputStream(destFile).getChannel();
                                long size = fcin.size();
                                long start = 0;

                                while(start < size)
                                {
                                    if(isCancelled())
                                        break;
                                    long spaceLeft = size - start;
                                    long transAmount;

                                    // Each transferFrom call moves at most 31457280 bytes (30
                                    // MiB), so progress updates between chunks; a 70 MiB file
                                    // takes steps of 30, 30 and 10 MiB.
                                    if(spaceLeft > 31457280L)
                                        transAmount = 31457280L;
                                    else
                                        transAmount = spaceLeft;

                                    long trans = fcout.transferFrom(fcin, start, transAmount);

                                    // A return of zero means nothing more was read, and it ends
                                    // the loop instead of repeating it forever.
                                    if(trans == 0)
                                        break;

                                    start += trans;
                                    doneSize += trans;
                                    publishProgress(0);
                                }

                                // A cancel here stops before the source is deleted, so a move
                                // interrupted mid-file leaves its source in place.
                                if(isCancelled())return;

                                try
                                {
                                    FileUtils.deletePath(context, sourceFile.getPath());
                                }
                                catch(Exception e)
                                {
                                    ErrorLogger.log(e);
                                }

                                if(isCancelled())return;
                                sourceFile.delete();

                                // Only regular files are handed to the media scanner, so the media
                                // store picks up the new path.
                                if(destFile.isFile() && !destFile.isDirectory())
                                    MediaScannerConnection.scanFile(context, new String[]{destFile.getPath()}, null, null);

                                publishProgress(0);
                            }
                            catch(Exception e)
                            {
                                // A failed read or write stops the transfer, and its partial file
                                // is removed.
                                ErrorLogger.log(e);
                                destFile.delete();
                                cancel(false);
                            }
                            finally
                            {
                                if(fcin != null)fcin.close();
                                if(fcout != null)fcout.close();
                            }
                        }
                        else
                        {
                            FileChannel fcin = null;
                            FileChannel fcout = null;

                            try
                            {
                                fcin = new FileInputStream(sourceFile).getChannel();
                                fcout = new FileOutputStream(destFile).getChannel();
                                long size = fcin.size();
                                long start = 0;

                                while(start < size)
                                {
                                    if(isCancelled())
                                        break;
                                    long spaceLeft = size - start;
                                    long transAmount;

                                    if(spaceLeft > 31457280L)
                                        transAmount = 31457280L;
                                    else
                                        transAmount = spaceLeft;

                                    long trans = fcout.transferFrom(fcin, start, transAmount);

                                    if(trans == 0)
                                        break;

                                    start += trans;
                                    doneSize += trans;
                                    publishProgress(0);
                                }

                                // A cancelled copy skips the scan and the final progress update.
                                if(isCancelled())return;

                                if(destFile.isFile() && !destFile.isDirectory())
                                    MediaScannerConnection.scanFile(context, new String[]{destFile.getPath()}, null, null);

                                publishProgress(0);
                            }
                            catch(Exception e)
                            {
                                // A failed read or write stops the transfer, and its partial file
                                // is removed.
                                ErrorLogger.log(e);
                                destFile.delete();
                                cancel(false);
                            }
                            finally
                            {
                                if(fcin != null)fcin.close();
                                if(fcout != null)fcout.close();
                            }
                        }
                    }
                    catch(Exception e)
                    {
                        ErrorLogger.log(e);
                    }
                }
            }
        }

        /**
         * Every item is totalled before any copying, so totalSize stays fixed while doneSize
         * grows.
         */
        @Override
        protected Boolean doInBackground(String... params)
        {
            for(int i = 0; i < items.size(); i++)
            {
                if(isCancelled())break;
                countFiles(items.get(i).getFile());
            }

            copyItems();

            return null;
        }

        @Override
        protected void onPostExecute(Boolean result)
        {
            // Runs only when the task was not cancelled; it dismisses the progress dialog before
            // notifying the listener.
            mProgressDialog.dismiss();
            if(completionListener != null)completionListener.onComplete();
        }

        @Override
        protected void onProgressUpdate(Integer... values)
        {
            // The counters come from the task's fields, and the percent is truncated; for example,
            // 45 MiB done of 70 MiB gives 64.28 and shows 64.
            int percentDone = (int) (((double) doneSize / (double) totalSize) * 100);

            mProgressBar.setProgress(percentDone);

            String txtDetails = "";

            if(moving)
                txtDetails = context.getResources().getQuantityString(R.plurals.txt_moving_item, numItems, numItems, numTotalItems);
            else
                txtDetails = context.getResources().getQuantityString(R.plurals.txt_copying_item, numItems, numItems, numTotalItems);

            mProgressDialog.setTitle(txtDetails);
            String percent = percentDone + "%";

            mTxtView_name.setText(name);
            mTxtView_progress.setText(percent);
            mTxtView_status.setText(context.getString(R.string.txt_size_of, FileUtils.formatSize(doneSize), FileUtils.formatSize(totalSize)));

            // At 100 percent every counted byte has been written, and Stop is disabled.
            if(percentDone == 100)
            {
                mProgressDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setEnabled(false);
            }
        }

        /**
         * Runs instead of onPostExecute after cancel: from the Stop button, which has already
         * dismissed the dialog, or after a failed read or write. The listener is notified.
         */
        @Override
        protected void onCancelled()
        {
            super.onCancelled();
            mProgressDialog.dismiss();
            if(stopListener != null)stopListener.onStop();
        }

        @Override
        protected void onPreExecute()
        {
            View viewDialog = View.inflate(context, R.layout.view_copy, null);
            mTxtView_name = (TextView) viewDialog.findViewById(R.id.txtView_name);
            mTxtView_progress = (TextView) viewDialog.findViewById(R.id.txtView_progress);
            mTxtView_status = (TextView) viewDialog.findViewById(R.id.txtView_status);
            mProgressBar = (ProgressBar) viewDialog.findViewById(R.id.progressBar);

            AlertDialog.Builder builder;

            if(Prefs.getInt(context, "APP_THEME") == 0)
                builder = new AlertDialog.Builder(context, R.style.AlertDialog_Light);
            else
                builder = new AlertDialog.Builder(context, R.style.AlertDialog_Dark);

            builder.setCancelable(false);
            builder.setView(viewDialog);
            builder.setTitle("");

            builder.setNegativeButton("Stop", new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    dialog.dismiss();
                    // cancel(true) may also interrupt the background thread, and the loops check
                    // isCancelled between chunks and entries.
                    cancel(true);
                }
            });

            builder.setTitle(moving ? "Moving..." : "Copying...");

            mProgressDialog = builder.create();
            mProgressDialog.show();
        }
    }
}
