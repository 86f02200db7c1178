/*
 * Robolectric tests of what can be done to files: opening one, the bottom sheet's rename, details,
 * delete, compress and share, searching, and selection mode with its locks. Files hold their own
 * paths as content, so the byte counts and read-back contents below follow from the paths. Every
 * intent is read from the activity's queue of started intents.
 */
package com.dortevik.filemanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** Opening a file and the actions of the bottom sheet and of selection mode. */
@RunWith(RobolectricTestRunner.class)
public class FileActionsTest {

    /**
     * Starts the app and opens the named folder under Internal Storage.
     */
    private static MainActivity open(String folder) {
        MainActivity activity = Device.launch();
        Device.tap("Internal Storage");
        Device.tap(folder);
        return activity;
    }

    @Test
    public void tappingAFileViewsItThroughTheFileProvider() throws Exception {
        Device.storage("x/a.txt");
        MainActivity activity = open("x");

        Device.tap("a.txt");

        Intent intent = Device.sent(activity);
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        // The file provider URI is its authority, the "root" segment, then the file's absolute
        // path.
        assertEquals("content://com.dortevik.filemanager/root" + Device.STORAGE.getPath() + "/x/a.txt", intent.getData().toString());
        assertEquals("text/plain", intent.getType());
        // The read grant must be present, checked as one bit of the flags.
        assertTrue((intent.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    @Test
    public void renameRefusesABlankNameThenRenamesTheRow() throws Exception {
        File storage = Device.storage("x/a.txt");
        open("x");

        Device.hold("a.txt");
        Device.tap("Rename");
        // An empty text is typed to reach the blank-name check.
        Device.type("");
        // This "Rename" hits the dialog's button, since find searches the newest window first.
        Device.tap("Rename");
        assertEquals("The name cannot be blank", ShadowToast.getTextOfLatestToast());

        Device.hold("a.txt");
        Device.tap("Rename");
        Device.type("b.txt");
        Device.tap("Rename");
        assertEquals("Renamed successfully", ShadowToast.getTextOfLatestToast());
        assertTrue(new File(storage, "x/b.txt").exists() && !new File(storage, "x/a.txt").exists());
        assertTrue(Device.texts().contains("b.txt"));
    }

    @Test
    public void theRenamedRowTakesTheNewPath() throws Exception {
        File storage = Device.storage("x/a.txt");
        open("x");

        Device.hold("a.txt");
        Device.tap("Rename");
        Device.type("b.txt");
        Device.tap("Rename");
        Device.hold("b.txt");
        Device.tap("Details");

        // The details show the renamed file's new path, so the row's file was updated, not just
        // its label.
        assertTrue(Device.texts().contains(new File(storage, "x/b.txt").getPath()));
    }

    @Test
    public void aSearchResultIsRenamedInItsOwnFolder() throws Exception {
        File storage = Device.storage("x/a.txt", "x/d/b.txt");
        open("x");
        Device.tap("Search");
        // Searching "b" from x finds x/d/b.txt.
        Device.type("b");
        Device.enter();

        Device.hold("b.txt");
        Device.tap("Rename");
        Device.type("c.txt");
        Device.tap("Rename");

        assertEquals("Renamed successfully", ShadowToast.getTextOfLatestToast());
        // The file keeps its content "x/d/b.txt", so it was renamed inside x/d rather than moved
        // to the folder being browsed.
        assertEquals("x/d/b.txt", new String(Files.readAllBytes(new File(storage, "x/d/c.txt").toPath())));
    }

    @Test
    public void deleteNamesWhatItDeletesAndReports() throws Exception {
        File storage = Device.storage("x/a.txt", "x/b.txt", "x/c/d.txt");
        open("x");

        Device.hold("a.txt");
        Device.tap("Delete");
        assertTrue(Device.texts().contains("Do you want to delete this file?"));
        Device.tap("Cancel");

        Device.menu("Select all");
        Device.tap("Delete");
        // Select all covers a.txt, b.txt and the folder c, counted as 2 files and 1 folder; the
        // next tap hits the dialog's Delete in the newest window.
        assertTrue(Device.texts().contains("Do you want to delete 2 files and 1 folder?"));
        Device.tap("Delete");

        assertEquals("Deleted successfully", ShadowToast.getTextOfLatestToast());
        // c and its d.txt are removed too, leaving x empty.
        assertEquals(0, new File(storage, "x").list().length);
    }

    @Test
    public void compressThenExtractGivesBackTheSameTree() throws Exception {
        File storage = Device.storage("x/t/a.txt", "x/t/s/b.txt");
        MainActivity activity = open("x");

        Device.hold("t");
        Device.tap("Compress");
        Device.tap("OK");
        assertEquals("Please enter a name", ShadowToast.getTextOfLatestToast());

        Device.hold("t");
        Device.tap("Compress");
        Device.type("pack");
        Device.tap("OK");
        assertTrue(Device.texts().contains("pack.zip"));

        Device.tap("pack.zip");
        // Tapping the zip asks about extraction; OK extracts into a folder named after it and
        // opens that folder.
        Device.tap("OK");
        assertEquals(new File(storage, "x/pack").getPath(), activity.currentPath);
        // Contents equal the original paths, so the bytes came through the round trip, the nested
        // folder s included.
        assertEquals("x/t/a.txt", new String(Files.readAllBytes(new File(storage, "x/pack/t/a.txt").toPath())));
        assertEquals("x/t/s/b.txt", new String(Files.readAllBytes(new File(storage, "x/pack/t/s/b.txt").toPath())));
    }

    @Test
    public void detailsDescribeOneItemOrSumUpSeveral() throws Exception {
        File storage = Device.storage("x/a.txt", "x/d/b.txt");
        open("x");

        Device.hold("a.txt");
        Device.tap("Details");
        List<String> texts = Device.texts();
        int path = texts.indexOf(new File(storage, "x/a.txt").getPath());
        // a.txt holds "x/a.txt", 7 bytes; the two texts after its path are its MIME type and size.
        assertEquals(List.of("text/plain", "7 B"), texts.subList(path + 1, path + 3));
        Device.tap("OK");

        Device.menu("Select all");
        // In selection mode, Details sits in the overflow menu.
        Device.tap("More options");
        Device.tap("Details");
        assertTrue(Device.texts().contains("2 items selected"));
        // a.txt at 7 B plus d/b.txt holding "x/d/b.txt", 9 B, gives 16 B; d is the folder, and
        // a.txt and b.txt are the two files.
        assertTrue(Device.texts().contains("Size: 16 B\n1 folder, 2 files"));
    }

    @Test
    public void shareSendsTheFilesWithTheirCommonType() throws Exception {
        Device.storage("x/a.txt", "x/b.txt");
        MainActivity activity = open("x");

        Device.hold("a.txt");
        Device.tap("Share");
        Intent one = Device.sent(activity).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, one.getAction());
        assertEquals("text/plain", one.getType());

        Device.menu("Select all");
        Device.tap("Share");
        Intent both = Device.sent(activity).getParcelableExtra(Intent.EXTRA_INTENT);
        // Two files switch to the multiple send action, with both URIs in EXTRA_STREAM.
        assertEquals(Intent.ACTION_SEND_MULTIPLE, both.getAction());
        assertEquals("text/plain", both.getType());
        ArrayList<Uri> streams = both.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals(2, streams.size());
    }

    @Test
    public void selectAllLocksNavigationUntilSelectionEnds() throws Exception {
        Device.storage("x/a.txt", "x/b.txt", "x/d/");
        MainActivity activity = open("x");
        DrawerLayout drawer = activity.findViewById(R.id.drawerLayout);
        SwipeRefreshLayout refresh = activity.findViewById(R.id.container).findViewById(R.id.swipeRefreshLayout);

        Device.menu("Select all");
        // The count of selected items is shown as text, here 3.
        assertTrue(Device.texts().contains("3"));
        assertFalse(Device.texts().contains("Share"));
        // Selection mode keeps the drawer closed and turns off pull-to-refresh.
        assertEquals(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, drawer.getDrawerLockMode(GravityCompat.START));
        assertFalse(refresh.isEnabled());

        // Back ends selection mode instead of leaving the folder, so the crumbs are still shown.
        activity.onBackPressed();
        Device.settle();
        assertEquals(DrawerLayout.LOCK_MODE_UNLOCKED, drawer.getDrawerLockMode(GravityCompat.START));
        assertTrue(refresh.isEnabled());
        assertTrue(Device.texts().contains("Internal Storage"));
    }
}
