/*
 * Robolectric tests that fill a storage folder, launch the main activity and check the home screen
 * through Device.texts(), the flat list of texts on screen in order. used() measures the
 * partition's use. assertUsage() turns a row's formatted "used / total" back into bytes, because
 * that use can change while the test runs. after() finds the value under a label. Tests that need
 * the category rows store DID_SHOW_CATEGORIES before launchPro(), since the screen reads it when
 * drawn.
 */
package com.dortevik.filemanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import androidx.recyclerview.widget.RecyclerView;

import com.dortevik.filemanager.model.FileItem;
import com.dortevik.util.FileUtils;
import com.dortevik.util.Prefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The home screen: storages, their details, and the categories of the pro version. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    /**
     * A unit's position in this list is its power of 1024, so "2.5 GB" reads back as 2.5 × 1024³
     * bytes.
     */
    private static final List<String> UNITS = Arrays.asList("B", "KB", "MB", "GB", "TB");

    /** What other writers to the shared disk (the build, say) may add and remove meanwhile. */
    private static final long DRIFT = 512L << 20;

    /**
     * Measured on the whole partition the folder lives on, not on the files the test created,
     * which is why other writers can move it.
     */
    private static long used(File storage) {
        return storage.getTotalSpace() - storage.getFreeSpace();
    }

    /**
     * Checks a storage row's "used / total" text: the total exactly, and the used part against the
     * use measured before the screen was drawn and after, give or take DRIFT.
     */
    private static void assertUsage(File storage, long usedBefore, String shown) {
        // Splitting on " / " and taking the last part compares the total exactly, with the same
        // formatter the app uses.
        String[] parts = shown.split(" / ");
        assertEquals(FileUtils.formatSize(storage.getTotalSpace()), parts[parts.length - 1]);
        // The used part is "number unit", for example "12.3 GB", which gives 12.3 × 1024³ ≈
        // 13,207,024,435 bytes.
        String[] used = parts[0].split(" ");
        double bytes = Double.parseDouble(used[0]) * Math.pow(1024, UNITS.indexOf(used[1]));
        long usedAfter = used(storage);
        // The use may rise or fall between the two measurements, so the range runs from the
        // smaller one minus DRIFT to the larger one plus DRIFT. The shown text is the failure
        // message.
        assertTrue(shown, bytes >= Math.min(usedBefore, usedAfter) - DRIFT && bytes <= Math.max(usedBefore, usedAfter) + DRIFT);
    }

    /** The text shown right after the given one (the newest where it shows twice). */
    private static String after(String text) {
        List<String> texts = Device.texts();
        return texts.get(texts.lastIndexOf(text) + 1);
    }

    @Test
    public void homeListsTheInternalStorageWithItsUsage() throws Exception {
        File storage = Device.storage("a.txt", "b/");
        long used = used(storage);

        Device.launch();

        // A copy, because remove(3) takes the usage text (the fourth text, right after "Internal
        // Storage") out, so the rest can be matched exactly.
        List<String> texts = new ArrayList<>(Device.texts());
        assertUsage(storage, used, texts.remove(3));
        assertEquals(Arrays.asList("File Manager", "Storage", "Internal Storage", "Ad"), texts);
    }

    @Test
    public void aSecondStorageAndTheCategoriesShowUnderTheirHeaders() throws Exception {
        Device.storage("a.txt");
        // The second storage folder must exist for its row to be listed.
        Device.SECONDARY.mkdirs();
        long used = used(Device.SECONDARY);
        Prefs.putBoolean(RuntimeEnvironment.getApplication(), "DID_SHOW_CATEGORIES", true);

        Device.launchPro();

        List<String> texts = Device.texts();
        // Index 0 is the title, 3 is the internal storage's usage, 4 and 5 are the second
        // storage's name and usage, and the category header follows.
        assertEquals(Arrays.asList("Storage", "Internal Storage"), texts.subList(1, 3));
        assertEquals("SD Card", texts.get(4));
        assertUsage(Device.SECONDARY, used, texts.get(5));
        assertEquals(Arrays.asList("Category", "Images"), texts.subList(6, 8));
    }

    @Test
    public void aSecondStorageNamedByItsIdOpensItsListing() throws Exception {
        Device.storage();
        // The second entry of SECONDARIES, a storage without a display name.
        File other = new File(Device.SECONDARIES[1]);
        new File(other, "d/e").mkdirs();
        MainActivity activity = Device.launch();

        // Its row shows no name, and the usage of the same disk as the internal storage's row.
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        // Child 2 is the row after the header and the internal storage's row.
        Device.touch(list.getChildAt(2), false);

        assertEquals(other.getPath(), activity.currentPath);
        assertTrue(Device.texts().contains("d"));

        // Without a name, its crumbs are the segments of its path, and each opens its own folder.
        Device.tap("d");
        Device.tap("e");
        // substring(1) drops the leading "/", so a path like "/a/b" gives the crumbs "a", "b",
        // then "d" and "e". They follow the title at index 0.
        List<String> crumbs = new ArrayList<>(Arrays.asList(other.getPath().substring(1).split("/")));
        crumbs.addAll(Arrays.asList("d", "e"));
        assertEquals(crumbs, Device.texts().subList(1, crumbs.size() + 1));
        // Tapping the "d" crumb goes back up from e to d.
        Device.tap("d");
        assertEquals(new File(other, "d").getPath(), activity.currentPath);
    }

    @Test
    public void theDetailsDialogCountsTheStorage() throws Exception {
        // Each file holds its own path, so the visible files weigh 5 ("a.txt") + 7 ("b/c.txt") =
        // 12 bytes, which is the "12 B" expected below. The hidden file is left out of both the
        // size and the file count.
        File storage = Device.storage("a.txt", "b/c.txt", "b/d/", ".hidden.txt");

        Device.launch();
        Device.tap("Info");

        // The device's five public folders (DCIM, Download, Movies, Music, Pictures) count too.
        List<String> texts = Device.texts();
        // The dialog's "Internal Storage" is the newest one, so after() returns the path shown
        // under it there.
        assertEquals(storage.getPath(), after("Internal Storage"));
        assertEquals(Arrays.asList("Storage partition", "12 B", "7 items (7 folders, 2 files)"),
                texts.subList(texts.indexOf(storage.getPath()) + 1, texts.indexOf(storage.getPath()) + 4));
    }

    @Test
    public void theCategoriesCountTheMediaStoreFiles() throws Exception {
        // Expected counts: Images has a.png and b.jpg (j.png sits beside a .nomedia file),
        // Documents has the pdf and the txt, Apks has both apks, and the .bin files fall in no
        // category.
        Device.storage("Pictures/a.png", "DCIM/b.jpg", "Music/c.mp3", "Movies/d.mp4", "e.pdf", "f.txt",
                "g.zip", "h.apk", "i.apk", "Pictures/hidden/.nomedia", "Pictures/hidden/j.png",
                "Download/k.bin", "Bluetooth/l.bin");
        Prefs.putBoolean(RuntimeEnvironment.getApplication(), "DID_SHOW_CATEGORIES", true);

        MainActivity activity = Device.launchPro();

        assertEquals("2 items", after("Images"));
        assertEquals("1 item", after("Audios"));
        assertEquals("1 item", after("Videos"));
        assertEquals("2 items", after("Documents"));
        assertEquals("1 item", after("Archives"));
        assertEquals("2 items", after("Apks"));

        // After two headers and one storage: Camera, Downloads and Bluetooth carry their folders'
        // sizes (each file holds its own path), and no date.
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        HomeFragment.HomeAdapter adapter = (HomeFragment.HomeAdapter) list.getAdapter();
        // Each pair is {adapter position, size}. Each size is the length of the path its file
        // holds: "DCIM/b.jpg" is 10, "Download/k.bin" is 14 and "Bluetooth/l.bin" is 15.
        for (int[] entry : new int[][]{{6, 10}, {7, 14}, {11, 15}}) {
            FileItem item = (FileItem) adapter.getItem(entry[0]);
            assertEquals(entry[1], item.getSize());
            assertEquals(0, item.getLastModified());
        }
    }

    @Test
    public void aCategoryOpensItsListing() throws Exception {
        Device.storage("Pictures/a.png", "DCIM/b.jpg", "Music/c.mp3");
        Prefs.putBoolean(RuntimeEnvironment.getApplication(), "DID_SHOW_CATEGORIES", true);
        MainActivity activity = Device.launchPro();

        Device.tap("Images");

        // A category's listing has its name as currentPath, not a folder path.
        assertEquals("Images", activity.currentPath);
        List<String> texts = Device.texts();
        assertEquals("Images", texts.get(1));
        // Only the image files of both folders are listed, not the mp3.
        assertTrue(texts.contains("a.png") && texts.contains("b.jpg") && !texts.contains("c.mp3"));
    }
}
