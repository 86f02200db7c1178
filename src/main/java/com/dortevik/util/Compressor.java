/*
 * Builds one zip archive from a list of FileItems on a background thread. compress walks each item
 * with the recursive add and writes it into a single ZipOutputStream. It then asks the media
 * scanner to index the archive and calls the optional callback on the main thread. The callback
 * has to be set before the task finishes, because it is read only at that point.
 */
package com.dortevik.util;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.os.AsyncTask;

import com.dortevik.filemanager.model.FileItem;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Zips files and folders into one archive in the background, then calls back on the main thread.
 */
public class Compressor
{
    private final Context context;
    /**
     * Read in onPostExecute, not when compress is called, so a callback set after compress starts
     * is still called if it is set before the task ends.
     */
    private CompressCallback callback;

    public interface CompressCallback
    {
        void onComplete();
    }

    public Compressor(Context context)
    {
        this.context = context;
    }

    public void setCallback(CompressCallback callback)
    {
        this.callback = callback;
    }

    /**
     * Writes folder/zipName holding each item, folders with everything under them.
     */
    public void compress(final ArrayList<FileItem> items, final String folder, final String zipName)
    {
        new AsyncTask<Void, Void, Void>()
        {
            @Override
            protected Void doInBackground(Void... params)
            {
                File zip = new File(folder, zipName);
                // try-with-resources closes the stream when the loop ends or fails, and closing is
                // what writes the zip's central directory.
                try(ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip)))
                {
                    // Each item is added under its own file name, at the top level of the archive.
                    // Two items with the same name make ZipOutputStream throw a duplicate-entry
                    // ZipException. That exception is an IOException, so it is logged and the
                    // remaining items are not added.
                    for(FileItem item : items)
                        add(out, item.getFile(), item.getFile().getName());
                }
                catch(IOException e)
                {
                    ErrorLogger.log(e);
                }
                // The scan runs after the stream is closed, and it runs whether or not an
                // IOException was caught. onComplete is called in both cases as well.
                MediaScannerConnection.scanFile(context, new String[]{zip.getPath()}, null, null);
                return null;
            }

            @Override
            protected void onPostExecute(Void result)
            {
                // The callback gets no result, so success and failure look the same to it.
                if(callback != null)
                    callback.onComplete();
            }
        }.execute();
    }

    private static void add(ZipOutputStream out, File file, String entryName) throws IOException
    {
        if(file.isDirectory())
        {
            // The trailing "/" marks the entry as a directory, so empty folders are kept in the
            // archive. A folder "Docs" holding "a.txt" gives the entries "Docs/" and "Docs/a.txt".
            out.putNextEntry(new ZipEntry(entryName + "/"));
            out.closeEntry();
            // listFiles returns null when the folder cannot be read; the folder's own entry is
            // still written, but with nothing under it.
            File[] children = file.listFiles();
            if(children != null)
            {
                for(File child : children)
                    add(out, child, entryName + "/" + child.getName());
            }
            return;
        }
        out.putNextEntry(new ZipEntry(entryName));
        try(InputStream in = new FileInputStream(file))
        {
            byte[] buffer = new byte[8192];
            int read;
            // read returns -1 at the end of the file; the loop copies at most 8192 bytes per pass.
            while((read = in.read(buffer)) > 0)
                out.write(buffer, 0, read);
        }
        out.closeEntry();
    }
}
