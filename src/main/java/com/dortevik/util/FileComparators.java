/*
 * Picks a comparator for the listing from a SORT_BY value and a direction. Any value other than 1
 * or 2 falls back to name order. Each subclass supplies only compareItems and passes the direction
 * to ItemComparator.
 */
package com.dortevik.util;

import com.dortevik.filemanager.model.FileItem;

import java.util.Comparator;

/**
 * The listing's sort orders by SORT_BY value: 0 name, 1 size, 2 last modified.
 */
public class FileComparators
{
    /**
     * Unknown values, negatives included, fall to the default branch and sort by name.
     */
    public static Comparator<FileItem> forSort(int sortBy, boolean ascending)
    {
        switch(sortBy)
        {
            case 1:
                return new BySize(ascending);
            case 2:
                return new ByDate(ascending);
            default:
                return new ByName(ascending);
        }
    }

    static class ByName extends ItemComparator
    {
        ByName(boolean ascending)
        {
            super(ascending);
        }

        @Override
        protected int compareItems(FileItem f1, FileItem f2)
        {
            // Sorts on the name, not on getTitle, and ignores case, so "b.txt" comes before
            // "C.txt".
            return f1.getName().compareToIgnoreCase(f2.getName());
        }
    }

    static class BySize extends ItemComparator
    {
        BySize(boolean ascending)
        {
            super(ascending);
        }

        @Override
        protected int compareItems(FileItem f1, FileItem f2)
        {
            // Long.compare avoids the overflow that subtracting two long sizes could cause.
            return Long.compare(f1.getSize(), f2.getSize());
        }
    }

    static class ByDate extends ItemComparator
    {
        ByDate(boolean ascending)
        {
            super(ascending);
        }

        @Override
        protected int compareItems(FileItem f1, FileItem f2)
        {
            return Long.compare(f1.getLastModified(), f2.getLastModified());
        }
    }
}
