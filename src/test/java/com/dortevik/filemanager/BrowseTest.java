/*
 * Robolectric tests of folder browsing: sort orders, creating folders, folder details, breadcrumbs
 * with the back stack, the pro-only hidden-file and grid options, and the media-scan toggle. Each
 * test builds its storage with Device.storage, where every file holds its own path, so its size is
 * the path's length. The tests then drive the screen by text.
 */
package com.dortevik.filemanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Browsing folders: the listing, its menu, breadcrumbs and back. */
@RunWith(RobolectricTestRunner.class)
public class BrowseTest {

    /** The shown texts that are among the given names, in screen order. */
    private static List<String> shown(String... names) {
        // Filters a copy of texts() to the given names and keeps screen order: rows big.txt,
        // mm.txt, x.txt with other texts around them leave just those three, in that order.
        List<String> shown = new ArrayList<>(Device.texts());
        shown.retainAll(Arrays.asList(names));
        return shown;
    }

    @Test
    public void theListingFollowsEachSortOrderWithFoldersFirst() throws Exception {
        File storage = Device.storage("list/zdir/", "list/x.txt", "list/mm.txt", "list/big.txt");
        // Times are in milliseconds; the folder gets the latest one, so its lead in the
        // last-modified order shows that folders come first.
        new File(storage, "list/x.txt").setLastModified(3000_000);
        new File(storage, "list/mm.txt").setLastModified(1000_000);
        new File(storage, "list/big.txt").setLastModified(2000_000);
        new File(storage, "list/zdir").setLastModified(9000_000);
        Device.launch();
        Device.tap("Internal Storage");
        Device.tap("list");
        // Sizes follow the path lengths: x.txt 10 B, mm.txt 11 B, big.txt 12 B.
        String[] names = {"zdir", "x.txt", "mm.txt", "big.txt"};
        assertEquals(Arrays.asList("zdir", "big.txt", "mm.txt", "x.txt"), shown(names));

        Device.menu("Sort by");
        Device.tap("Size");
        Device.tap("Descending");
        // Size descending gives 12, 11 and 10 bytes, the same sequence as by name.
        assertEquals(Arrays.asList("zdir", "big.txt", "mm.txt", "x.txt"), shown(names));

        Device.menu("Sort by");
        Device.tap("Last modified");
        Device.tap("Ascending");
        // Last modified ascending: mm.txt at 1000 s, big.txt at 2000 s, x.txt at 3000 s.
        assertEquals(Arrays.asList("zdir", "mm.txt", "big.txt", "x.txt"), shown(names));
    }

    @Test
    public void createFolderRefusesAnEmptyOrTakenNameThenOpensTheNewFolderUnderItsCrumbs() throws Exception {
        File storage = Device.storage("old/");
        MainActivity activity = Device.launch();
        Device.tap("Internal Storage");

        Device.menu("Create folder");
        Device.tap("OK");
        assertEquals("Please enter a name", ShadowToast.getTextOfLatestToast());

        Device.menu("Create folder");
        Device.type("old");
        Device.tap("OK");
        assertEquals("A folder with this name already exists", ShadowToast.getTextOfLatestToast());

        Device.menu("Create folder");
        Device.type("new");
        Device.tap("OK");
        assertEquals("Folder created", ShadowToast.getTextOfLatestToast());
        assertTrue(new File(storage, "new").isDirectory());
        // A created folder is opened at once, so currentPath moves into it.
        assertEquals(new File(storage, "new").getPath(), activity.currentPath);

        // Inside a subfolder, the new folder's crumbs are as when its row is tapped.
        Device.menu("Create folder");
        Device.type("inner");
        Device.tap("OK");
        // The texts from the second one on are the crumbs; the new folder shows the same three
        // crumbs as if it had been reached by tapping its row.
        assertEquals(Arrays.asList("Internal Storage", "new", "inner"), Device.texts().subList(1, 4));
        Device.tap("new");
        assertEquals(new File(storage, "new").getPath(), activity.currentPath);
    }

    @Test
    public void folderDetailsCountTheVisibleTree() throws Exception {
        // d/x.txt is 7 B and d/sub/y.txt 11 B, while the hidden d/.h.txt is left out. That gives
        // 18 B, 2 items directly inside d, and 1 folder with 2 files in the whole tree.
        File storage = Device.storage("d/x.txt", "d/sub/y.txt", "d/.h.txt");
        Device.launch();
        Device.tap("Internal Storage");
        Device.tap("d");

        Device.menu("Details");

        List<String> texts = Device.texts();
        // The details dialog is the newest window and texts() lists windows oldest first, so
        // lastIndexOf picks the dialog's path line.
        int path = texts.lastIndexOf(new File(storage, "d").getPath());
        assertEquals(Arrays.asList("folder", "18 B", "2 items (1 folder, 2 files)"), texts.subList(path + 1, path + 4));
    }

    @Test
    public void breadcrumbsOpenTheirFolderAndBackReturnsUpTheStack() throws Exception {
        File storage = Device.storage("Documents/work/notes.txt");
        MainActivity activity = Device.launch();
        Device.tap("Internal Storage");
        Device.tap("Documents");
        Device.tap("work");
        assertEquals(Arrays.asList("Internal Storage", "Documents", "work", "notes.txt"), Device.texts().subList(1, 5));

        // A crumb jump is pushed on the back stack, so one back returns to work rather than going
        // up from Documents.
        Device.tap("Documents");
        assertEquals(new File(storage, "Documents").getPath(), activity.currentPath);
        activity.onBackPressed();
        Device.settle();
        assertEquals(new File(storage, "Documents/work").getPath(), activity.currentPath);

        // The three backs pass Documents, then Internal Storage, then the home screen, whose path
        // is "HOME".
        for (int i = 0; i < 3; i++) {
            activity.onBackPressed();
            Device.settle();
        }
        assertEquals("HOME", activity.currentPath);
        activity.onBackPressed();
        assertEquals("Press back again to exit", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        // No settle runs between the two presses, so no looper time passes between them.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void theProVersionShowsHiddenFilesAndAGrid() throws Exception {
        Device.storage("d/a.txt", "d/.h.txt");
        MainActivity activity = Device.launchPro();
        Device.tap("Internal Storage");
        Device.tap("d");
        // Hidden files stay out of the listing until the menu option turns them on.
        assertFalse(Device.texts().contains(".h.txt"));

        Device.menu("Show hidden files");
        assertTrue(Device.texts().contains(".h.txt"));

        // Grid view is tapped directly, not picked through the overflow menu.
        Device.tap("Grid view");
        RecyclerView list = activity.findViewById(R.id.container).findViewById(R.id.recyclerView);
        assertTrue(list.getLayoutManager() instanceof GridLayoutManager);
    }

    @Test
    public void theMediaScanEntryTogglesANomediaFile() throws Exception {
        File storage = Device.storage("d/a.png");
        Device.launchPro();
        Device.tap("Internal Storage");
        Device.tap("d");

        Device.menu("Exclude from media scan");
        assertTrue(new File(storage, "d/.nomedia").exists());
        assertEquals("Folder excluded from media scan", ShadowToast.getTextOfLatestToast());

        // After the first toggle the same entry carries the opposite title.
        Device.menu("Include in media scan");
        assertFalse(new File(storage, "d/.nomedia").exists());
        assertEquals("Folder included in media scan", ShadowToast.getTextOfLatestToast());
    }
}
