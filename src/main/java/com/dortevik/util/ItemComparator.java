/*
 * Base for FileItem sort orders: subclasses define compareItems for ascending order, and compare
 * swaps the arguments to reverse it.
 */
package com.dortevik.util;

import com.dortevik.filemanager.model.FileItem;

import java.util.Comparator;

abstract class ItemComparator implements Comparator<FileItem>
{

    private boolean asceding = true;

    ItemComparator(boolean asceding)
    {
        this.asceding = asceding;
    }

    protected abstract int compareItems(FileItem f1, FileItem f2);

    @Override
    public int compare(FileItem f1, FileItem f2)
    {
        if (asceding)
            return compareItems(f1, f2);
        else
            return compareItems(f2, f1);
    }
}
