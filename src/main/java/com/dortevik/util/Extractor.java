/*
 * Unpacks a zip archive into a folder on a background thread. extract creates the destination and
 * streams each entry into a file under it, skipping any entry whose path would land outside that
 * folder. It then asks the media scanner to index the folder and calls the optional callback on
 * the main thread. The callback is read only when the task ends.
 */
package com.dortevik.util;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.os.AsyncTask;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Unzips an archive into a folder in the background, then calls back on the main thread.
 */
public class Extractor
{
    private final Context context;
    private ExtractCallback callback;

    public interface ExtractCallback
    {
        void onComplete();
    }

    public Extractor(Context context)
    {
        this.context = context;
    }

    public void setCallback(ExtractCallback callback)
    {
        this.callback = callback;
    }

    /**
     * Creates dest and writes every entry of the archive under it.
     */
    public void extract(final File zip, final String dest)
    {
        new AsyncTask<Void, Void, Void>()
        {
            @Override
            protected Void doInBackground(Void... params)
            {
                File root = new File(dest);
                // The destination and any missing parents are created first, so the canonical-path
                // test below compares against a folder that exists.
                root.mkdirs();
                try(ZipInputStream in = new ZipInputStream(new FileInputStream(zip)))
                {
                    byte[] buffer = new byte[8192];
                    ZipEntry entry;
                    while((entry = in.getNextEntry()) != null)
                    {
                        // The test compares against the root plus a separator, so a sibling folder
                        // such as "/x/out2" is not taken as being inside "/x/out". An entry that
                        // resolves to the root itself is also skipped.
                        File file = new File(root, entry.getName());
                        // An entry naming a place outside the folder is skipped.
                        if(!file.getCanonicalPath().startsWith(root.getCanonicalPath() + File.separator))
                            continue;
                        if(entry.isDirectory())
                        {
                            file.mkdirs();
                            continue;
                        }
                        // Parent folders are created here as well, because an archive need not
                        // list a directory entry before the files inside it.
                        file.getParentFile().mkdirs();
                        try(OutputStream out = new FileOutputStream(file))
                        {
                            int read;
                            // ZipInputStream.read returns -1 at the end of the current entry, so
                            // this loop copies one entry only; the buffer is reused for every
                            // entry.
                            while((read = in.read(buffer)) > 0)
                                out.write(buffer, 0, read);
                        }
                    }
                }
                catch(IOException e)
                {
                    // A failure stops the remaining entries, but the files already written stay on
                    // disk.
                    ErrorLogger.log(e);
                }
                // The scan runs on the destination folder, and it runs whether or not the
                // extraction failed.
                MediaScannerConnection.scanFile(context, new String[]{dest}, null, null);
                return null;
            }

            @Override
            protected void onPostExecute(Void result)
            {
                if(callback != null)
                    callback.onComplete();
            }
        }.execute();
    }
}
