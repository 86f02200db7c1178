/*
 * Static file-system helpers for the listing and its actions: size formatting, volume space,
 * folder creation, recursive delete and size, rename, owner permissions, USB discovery, name
 * splitting and the ".nomedia" marker. The helpers that change files also ask the media scanner to
 * index the paths they touched.
 */
package com.dortevik.util;

import android.content.Context;
import android.media.MediaScannerConnection;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.util.Locale;

public class FileUtils
{
    private static final String[] UNITS = {"B", "KB", "MB", "GB", "TB"};

    /**
     * Formats a byte count with binary units, such as "512 B" or "1.50 MB".
     */
    public static String formatSize(long bytes)
    {
        // Anything below 1024 is printed as a whole number of bytes with no decimals, for example
        // "512 B".
        if(bytes < 1024)
            return bytes + " B";
        double value = bytes;
        int unit = 0;
        // The loop stops at the last unit, so very large counts stay in TB. For example, 2^50
        // bytes gives "1024.00 TB".
        while(value >= 1024 && unit < UNITS.length - 1)
        {
            value /= 1024;
            unit++;
        }
        // Locale.US keeps the decimal point a dot. For example, 1572864 bytes → 1536 → 1.5, which
        // prints as "1.50 MB".
        return String.format(Locale.US, "%.2f %s", value, UNITS[unit]);
    }

    public static long getFreeSpace(String path)
    {
        // File.getFreeSpace returns 0 when the path does not exist.
        return new File(path).getFreeSpace();
    }

    /**
     * The total size of the volume that holds the path, or 0 where the path does not exist.
     */
    public static long getStorageTotal(String path)
    {
        return new File(path).getTotalSpace();
    }

    public static boolean canWrite(String path)
    {
        return new File(path).canWrite();
    }

    /**
     * Returns 0 when the folder was created, 2 when it already exists and 1 when it failed.
     */
    public static int createFolder(String parent, String name)
    {
        File folder = new File(parent, name);
        if(folder.exists())
            return 2;
        // mkdir creates only the last folder, so a missing parent makes it fail and return 1.
        return folder.mkdir() ? 0 : 1;
    }

    /**
     * Deletes a file, or a folder with all its contents, and tells the media scanner.
     */
    public static boolean deletePath(Context context, String path)
    {
        File file = new File(path);
        // listFiles returns null for a plain file or an unreadable folder, so the recursion stops
        // there and only the path itself is deleted.
        File[] children = file.listFiles();
        if(children != null)
        {
            for(File child : children)
                deletePath(context, child.getPath());
        }
        // Children are deleted first because File.delete fails on a folder that is not empty. If
        // any child remains, this returns false.
        boolean deleted = file.delete();
        if(deleted)
            MediaScannerConnection.scanFile(context, new String[]{path}, null, null);
        return deleted;
    }

    /**
     * Renames an entry of the folder; an existing entry of the new name is never replaced.
     */
    public static boolean rename(Context context, String folder, String oldName, String newName)
    {
        File target = new File(folder, newName);
        // If the new name already exists, renameTo is never called, so the existing entry is left
        // untouched and the method returns false.
        boolean renamed = !target.exists() && new File(folder, oldName).renameTo(target);
        if(renamed)
            MediaScannerConnection.scanFile(context, new String[]{new File(folder, oldName).getPath(), target.getPath()}, null, null);
        return renamed;
    }

    /**
     * The owner's access as "rwx", with "-" for each right that is missing.
     */
    public static String getPermissions(String path)
    {
        File file = new File(path);
        return (file.canRead() ? "r" : "-") + (file.canWrite() ? "w" : "-") + (file.canExecute() ? "x" : "-");
    }

    /**
     * The total size in bytes of the files under the folder that the filter accepts (all where it
     * is null); hidden entries count only when showHidden is set.
     */
    public static long getFolderSize(File folder, FileFilter filter, boolean showHidden)
    {
        long size = 0;
        File[] children = folder.listFiles();
        if(children == null)
            return 0;
        for(File child : children)
        {
            // Hidden folders are skipped as a whole, so nothing under them is counted.
            if(child.isHidden() && !showHidden)
                continue;
            // The filter is applied only to files; folders are always descended into.
            if(child.isDirectory())
                size += getFolderSize(child, filter, showHidden);
            else if(filter == null || filter.accept(child))
                size += child.length();
        }
        return size;
    }

    /**
     * The root of a mounted USB drive, or null where none is mounted.
     */
    public static File getUsbStorage(Context context)
    {
        // The first readable entry under /storage whose name contains "usb" in any case is
        // returned. listFiles gives no guaranteed order, so with several such drives, which one is
        // returned is not fixed.
        File[] mounts = new File("/storage").listFiles();
        if(mounts != null)
        {
            for(File mount : mounts)
            {
                if(mount.getName().toLowerCase(Locale.ROOT).contains("usb") && mount.canRead())
                    return mount;
            }
        }
        return null;
    }

    public static String getNameWithoutExtension(String name)
    {
        int dot = name.lastIndexOf('.');
        // A dot at index 0 is not taken as an extension, so ".nomedia" stays whole, while
        // "a.tar.gz" becomes "a.tar".
        return dot <= 0 ? name : name.substring(0, dot);
    }

    public static String getExtension(String name)
    {
        int dot = name.lastIndexOf('.');
        // For "a.tar.gz" this gives "gz", and for ".nomedia" it gives "".
        return dot <= 0 ? "" : name.substring(dot + 1);
    }

    /**
     * A folder holding a ".nomedia" file is left out by the media scanner.
     */
    public static boolean isExcludedFromMediaScan(String folder)
    {
        return new File(folder, ".nomedia").exists();
    }

    public static boolean excludeFromMediaScan(String folder)
    {
        try
        {
            // createNewFile returns false when the marker already exists, so an already excluded
            // folder also gives false.
            return new File(folder, ".nomedia").createNewFile();
        }
        catch(IOException e)
        {
            ErrorLogger.log(e);
            return false;
        }
    }

    public static boolean includeInMediaScan(String folder)
    {
        // Returns false when there was no marker to delete.
        return new File(folder, ".nomedia").delete();
    }
}
