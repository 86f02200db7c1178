/*
 * Orders folders before files and ranks any two of the same kind as equal, so a stable sort keeps
 * their earlier order. The arguments are reversed in the compare call, so a folder (true) ranks
 * first: a folder compared with a file gives -1.
 */
package com.dortevik.util;

import com.dortevik.filemanager.model.FileItem;

import java.util.Comparator;

/**
 * Puts folders before files and leaves the order inside each group to a stable sort.
 */
public class FolderFirstComparator implements Comparator<FileItem>
{
    @Override
    public int compare(FileItem f1, FileItem f2)
    {
        return Boolean.compare(f2.isDirectory(), f1.isDirectory());
    }
}
