/*
 * Robolectric tests of pasting. Each test builds src and dst folders; take() walks the UI to put
 * entries on the clipboard and ends in dst; then Paste and the answers in the conflict dialog are
 * tapped. Results are checked through the latest toast, the files on disk, and whether "Paste" is
 * still on screen, which shows that the clipboard still holds something. Each file created holds
 * its own path, so reading a pasted file shows which source it came from.
 */
package com.dortevik.filemanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

/** Copy or cut, then paste into another folder, with the answers to name conflicts. */
@RunWith(RobolectricTestRunner.class)
public class PasteTest {

    /** Puts the entries of src on the clipboard (all of them, or the one named) and opens dst. */
    private static void take(String action, String name) {
        // Starts from the home screen, so every test enters src the same way.
        Device.launch();
        Device.tap("Internal Storage");
        Device.tap("src");
        // With no name, "Select all" marks every entry of src and "More options" opens the menu
        // holding the actions. A long press on one entry shows the actions for that entry alone.
        if (name == null) {
            Device.menu("Select all");
            Device.tap("More options");
        } else {
            Device.hold(name);
        }
        Device.tap(action);
        // Goes back through the storage row, so dst is opened as a sibling of src.
        Device.tap("Internal Storage");
        Device.tap("dst");
    }

    private static String read(File file) throws Exception {
        // Decodes with the platform's default charset, which is enough for the ASCII paths the
        // files hold.
        return new String(Files.readAllBytes(file.toPath()));
    }

    @Test
    public void copyPastesTheFolderWithItsContents() throws Exception {
        File storage = Device.storage("src/t/a.txt", "src/t/s/b.txt", "src/t/e/", "dst/");
        take("Copy", "t");

        Device.tap("Paste");

        assertEquals("Copied successfully", ShadowToast.getTextOfLatestToast());
        assertEquals("src/t/s/b.txt", read(new File(storage, "dst/t/s/b.txt")));
        // A copy keeps the sources, including the empty folder e.
        assertTrue(new File(storage, "src/t/s/b.txt").exists() && new File(storage, "src/t/e").isDirectory());
        assertTrue(new File(storage, "dst/t/e").isDirectory());
        // After a successful paste the clipboard is empty, so the action is gone.
        assertFalse(Device.texts().contains("Paste"));
    }

    @Test
    public void moveDeletesTheSources() throws Exception {
        File storage = Device.storage("src/t/a.txt", "src/b.txt", "dst/");
        take("Cut", null);

        Device.tap("Paste");

        assertEquals("Moved successfully", ShadowToast.getTextOfLatestToast());
        assertEquals("src/t/a.txt", read(new File(storage, "dst/t/a.txt")));
        assertEquals("src/b.txt", read(new File(storage, "dst/b.txt")));
        // Both the folder t and b.txt left src.
        assertEquals(0, new File(storage, "src").list().length);
    }

    @Test
    public void replaceOverwritesWhatIsThere() throws Exception {
        File storage = Device.storage("src/t/a.txt", "dst/t/old.txt");
        take("Copy", "t");

        Device.tap("Paste");
        Device.tap("Replace");

        // The old contents of dst/t are gone; only the pasted a.txt is left.
        assertEquals("[a.txt]", java.util.Arrays.toString(new File(storage, "dst/t").list()));
    }

    @Test
    public void keepBothNumbersTheCopiesAndTheCheckboxCarriesTheAnswer() throws Exception {
        File storage = Device.storage("src/a.txt", "src/t/", "dst/a.txt", "dst/t/");
        take("Copy", null);

        Device.tap("Paste");
        // Checked before the first answer, so "Keep Both" also answers the second conflict (the
        // folder t) without asking again.
        Device.tap("Do this for the next conflicts");
        Device.tap("Keep Both");

        // The number goes before the extension: "a.txt" becomes "a 1.txt".
        assertEquals("src/a.txt", read(new File(storage, "dst/a 1.txt")));
        assertTrue(new File(storage, "dst/t 1").isDirectory());
        assertEquals("Copied successfully", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aFileThatCannotBeWrittenIsNotReportedAsCopied() throws Exception {
        // "src/t" has no trailing slash, so it is a file, while dst/t is a folder holding a file.
        File storage = Device.storage("src/t", "dst/t/x.txt");
        take("Copy", "t");

        // Replacing a folder that holds files with a file: the folder stays, so the file can't be
        // written over it.
        Device.tap("Paste");
        Device.tap("Replace");

        assertFalse("Copied successfully".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("dst/t/x.txt", read(new File(storage, "dst/t/x.txt")));
        // Neither the conflict dialog nor the clipboard is left on screen.
        assertFalse(Device.texts().contains("Stop") || Device.texts().contains("Paste"));
    }

    @Test
    public void stopTransfersNothingAndEmptiesTheClipboard() throws Exception {
        File storage = Device.storage("src/a.txt", "dst/a.txt");
        take("Copy", "a.txt");

        Device.tap("Paste");
        Device.tap("Stop");

        // Stop leaves dst as it was and empties the clipboard.
        assertEquals("[a.txt]", java.util.Arrays.toString(new File(storage, "dst").list()));
        assertEquals("dst/a.txt", read(new File(storage, "dst/a.txt")));
        assertFalse(Device.texts().contains("Paste"));
    }

    @Test
    public void aFolderThatCannotBeWrittenKeepsTheClipboard() throws Exception {
        File storage = Device.storage("src/a.txt", "dst/");
        take("Copy", "a.txt");
        // dst is deleted after it has been opened, so the paste goes into a folder that no longer
        // exists.
        Device.delete(new File(storage, "dst"));

        Device.tap("Paste");

        assertEquals("This folder cannot be written", ShadowToast.getTextOfLatestToast());
        assertTrue(Device.texts().contains("Paste"));
    }
}
