/*
 * Holds one row of a file listing as a mutable bean. Each field is filled through its setter by
 * whoever builds the row, and is read back by the sorters, the adapters and the file actions. The
 * title falls back to the name, and getExtension works on the name. Because of that, the name is
 * the one field that other methods read indirectly.
 */
package com.dortevik.filemanager.model;

import java.io.File;

/**
 * One row of a listing: a file, a folder, a storage root or a category. A virtual item is a named
 * folder (a category or a shortcut) that opens under its own name.
 */
public class FileItem {

    /**
     * The name starts as "" and not null, so getTitle, getExtension and the name comparator work
     * on an item whose name was never set. Only an explicit setName(null) breaks them.
     */
    private String name = "";
    private String title;
    private String path;
    private String absolutePath;
    private long lastModified;
    private boolean hidden;
    private boolean directory;
    private long size;
    private File file;
    private int iconRes;
    private String permissions;
    private String type;
    private boolean category;
    /**
     * count is filled only by the code that builds the item; it is 0 until setCount is called.
     */
    private int count;
    private boolean virtual;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * The label shown: the title where one was set, else the name.
     */
    public String getTitle() {
        return title != null ? title : name;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setAbsolutePath(String absolutePath) {
        this.absolutePath = absolutePath;
    }

    public long getLastModified() {
        return lastModified;
    }

    /**
     * This setter is named setModified but is the pair of getLastModified; ByDate sorts on the
     * value it stores.
     */
    public void setModified(long lastModified) {
        this.lastModified = lastModified;
    }

    public boolean isHidden() {
        return hidden;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    public boolean isDirectory() {
        return directory;
    }

    public void setDirectory(boolean directory) {
        this.directory = directory;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public File getFile() {
        return file;
    }

    public void setFile(File file) {
        this.file = file;
    }

    public int getIconRes() {
        return iconRes;
    }

    public void setIconRes(int iconRes) {
        this.iconRes = iconRes;
    }

    public void setPermissions(String permissions) {
        this.permissions = permissions;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setCategory(boolean category) {
        this.category = category;
    }

    /**
     * The number of entries in a folder or category.
     */
    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public boolean isVirtual() {
        return virtual;
    }

    public void setVirtual(boolean virtual) {
        this.virtual = virtual;
    }

    /**
     * The text after the name's last dot, or "".
     */
    public String getExtension() {
        // For "photo.JPG" this gives "JPG", with its case kept. For ".nomedia" it gives "nomedia",
        // and for "README" it gives "". FileUtils.getExtension returns "" for a leading dot, so
        // the two can differ.
        int dot = name.lastIndexOf('.');
        return dot < 0 ? "" : name.substring(dot + 1);
    }
}
