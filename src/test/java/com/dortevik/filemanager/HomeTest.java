package com.dortevik.filemanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dortevik.util.FileUtils;
import com.dortevik.util.Prefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.Arrays;
import java.util.List;

/** The home screen: storages, their details, and the categories of the pro version. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    private static String usage(File storage) {
        long total = storage.getTotalSpace();
        return FileUtils.formatSize(total - storage.getFreeSpace()) + " / " + FileUtils.formatSize(total);
    }

    /** The text shown right after the given one (the newest where it shows twice). */
    private static String after(String text) {
        List<String> texts = Device.texts();
        return texts.get(texts.lastIndexOf(text) + 1);
    }

    @Test
    public void homeListsTheInternalStorageWithItsUsage() throws Exception {
        File storage = Device.storage("a.txt", "b/");

        Device.launch();

        assertEquals(Arrays.asList("File Manager", "Storage", "Internal Storage", usage(storage), "Ad"), Device.texts());
    }

    @Test
    public void aSecondStorageAndTheCategoriesShowUnderTheirHeaders() throws Exception {
        Device.storage("a.txt");
        Device.SECONDARY.mkdirs();
        Prefs.putBoolean(RuntimeEnvironment.getApplication(), "DID_SHOW_CATEGORIES", true);

        Device.launchPro();

        List<String> texts = Device.texts();
        assertEquals(Arrays.asList("Storage", "Internal Storage"), texts.subList(1, 3));
        assertEquals(Arrays.asList("SD Card", usage(Device.SECONDARY), "Category", "Images"), texts.subList(4, 8));
    }

    @Test
    public void theDetailsDialogCountsTheStorage() throws Exception {
        File storage = Device.storage("a.txt", "b/c.txt", "b/d/", ".hidden.txt");

        Device.launch();
        Device.tap("Info");

        // The device's five public folders (DCIM, Download, Movies, Music, Pictures) count too.
        List<String> texts = Device.texts();
        assertEquals(storage.getPath(), after("Internal Storage"));
        assertEquals(Arrays.asList("Storage partition", "12 B", "7 items (7 folders, 2 files)"),
                texts.subList(texts.indexOf(storage.getPath()) + 1, texts.indexOf(storage.getPath()) + 4));
    }

    @Test
    public void theCategoriesCountTheMediaStoreFiles() throws Exception {
        Device.storage("Pictures/a.png", "DCIM/b.jpg", "Music/c.mp3", "Movies/d.mp4", "e.pdf", "f.txt",
                "g.zip", "h.apk", "i.apk", "Pictures/hidden/.nomedia", "Pictures/hidden/j.png");
        Prefs.putBoolean(RuntimeEnvironment.getApplication(), "DID_SHOW_CATEGORIES", true);

        Device.launchPro();

        assertEquals("2 items", after("Images"));
        assertEquals("1 item", after("Audios"));
        assertEquals("1 item", after("Videos"));
        assertEquals("2 items", after("Documents"));
        assertEquals("1 item", after("Archives"));
        assertEquals("2 items", after("Apks"));
    }

    @Test
    public void aCategoryOpensItsListing() throws Exception {
        Device.storage("Pictures/a.png", "DCIM/b.jpg", "Music/c.mp3");
        Prefs.putBoolean(RuntimeEnvironment.getApplication(), "DID_SHOW_CATEGORIES", true);
        MainActivity activity = Device.launchPro();

        Device.tap("Images");

        assertEquals("Images", activity.currentPath);
        List<String> texts = Device.texts();
        assertEquals("Images", texts.get(1));
        assertTrue(texts.contains("a.png") && texts.contains("b.jpg") && !texts.contains("c.mp3"));
    }
}
