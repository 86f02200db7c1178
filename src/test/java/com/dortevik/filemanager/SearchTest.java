/*
 * Robolectric tests of search. search() opens Internal Storage, then Documents, types the query
 * into the toolbar search and presses the keyboard action. The results therefore cover only that
 * folder and the folders under it. Index 1 of Device.texts() is the line saying what is being
 * searched.
 */
package com.dortevik.filemanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.Arrays;
import java.util.List;

/** Searching from the toolbar under the folder shown. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    private static MainActivity search(String query) {
        MainActivity activity = Device.launch();
        Device.tap("Internal Storage");
        Device.tap("Documents");
        Device.tap("Search");
        Device.type(query);
        Device.enter();
        return activity;
    }

    @Test
    public void searchFindsMatchingNamesInNestedFolders() throws Exception {
        Device.storage("Documents/report.txt", "Documents/work/Report2.TXT", "Documents/work/deep/reportage/",
                "Documents/notes.txt", "Music/report.mp3");

        // The spaces around the query are trimmed. The match ignores case (Report2.TXT is found),
        // includes folders such as reportage, and skips Music, which is outside Documents.
        search(" report ");

        List<String> texts = Device.texts();
        assertEquals("Searching for 'report'", texts.get(1));
        // The matching folder comes first, with its item count under it.
        assertEquals(Arrays.asList("reportage", "0 items", "report.txt"), texts.subList(2, 5));
        assertTrue(texts.contains("Report2.TXT"));
        assertFalse(texts.contains("notes.txt") || texts.contains("report.mp3"));
    }

    @Test
    public void aSearchWithoutMatchesSaysSo() throws Exception {
        Device.storage("Documents/notes.txt");

        search("zzz");

        assertTrue(Device.texts().contains("No file or folder found"));
    }

    /** A word that names a screen (the home screen's "HOME") searches like any other. */
    @Test
    public void backLeavesTheResultsForTheFolder() throws Exception {
        File storage = Device.storage("Documents/home.txt");
        MainActivity activity = search("home");

        activity.onBackPressed();
        // Lets the UI finish updating after the back press before the texts are read.
        Device.settle();

        assertEquals(new File(storage, "Documents").getPath(), activity.currentPath);
        List<String> texts = Device.texts();
        assertEquals(Arrays.asList("Internal Storage", "Documents", "home.txt"), texts.subList(1, 4));
    }

    @Test
    public void aFolderOpenedFromTheResultsIsListedWhenRefreshed() throws Exception {
        Device.storage("Documents/work/w.txt");
        search("work");
        Device.tap("work");

        Device.menu("Sort by");
        Device.tap("Ascending");

        // Sorting again lists the folder opened from the results, with its crumbs, and not the old
        // results.
        assertEquals(Arrays.asList("Internal Storage", "Documents", "work", "w.txt"), Device.texts().subList(1, 5));
    }
}
