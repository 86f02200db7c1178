/*
 * Checks the file helpers that the listings and dialogs rest on, against real files on the local
 * disk under Robolectric. The helpers cover creating folders, renaming, deleting, toggling media
 * scanning, formatting sizes, and mapping a file name to its MIME type and icon. Each test builds
 * its own files in a fresh temporary folder, so no test depends on what another left behind.
 */
package com.dortevik.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.dortevik.filemanager.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

/** The file rules that the listings and dialogs rest on. */
@RunWith(RobolectricTestRunner.class)
public class FileUtilsTest {

    /**
     * JUnit makes a new empty directory before each test and deletes it afterwards, so names like
     * a.txt always start absent.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * The Robolectric application; rename, deletePath and MimeTypes take it, while the folder and
     * .nomedia helpers work from paths alone.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void createFolderTellsCreatedExistsAndFailed() {
        String parent = folder.getRoot().getPath();

        // The result codes are 0 when the folder is made and 2 when it already exists. They are 1
        // when it cannot be made, here because the parent folder does not exist.
        assertEquals(0, FileUtils.createFolder(parent, "new"));
        assertEquals(2, FileUtils.createFolder(parent, "new"));
        assertEquals(1, FileUtils.createFolder(parent + "/missing", "new"));
    }

    @Test
    public void renameNeverReplacesAndDeleteTakesTheWholeTree() throws Exception {
        folder.newFile("a.txt");
        folder.newFile("b.txt");
        folder.newFolder("t", "s");
        folder.newFile("t/s/c.txt");
        String parent = folder.getRoot().getPath();

        // b.txt already exists, so renaming a.txt onto it must return false. The next rename, to
        // the free name d.txt, must move the file.
        assertFalse(FileUtils.rename(context, parent, "a.txt", "b.txt"));
        assertTrue(FileUtils.rename(context, parent, "a.txt", "d.txt"));
        assertTrue(new File(parent, "d.txt").exists() && !new File(parent, "a.txt").exists());

        // t holds the subfolder s with c.txt in it, so the delete must recurse through a non-empty
        // tree.
        assertTrue(FileUtils.deletePath(context, parent + "/t"));
        assertFalse(new File(parent, "t").exists());
    }

    @Test
    public void mediaScanIsToggledByANomediaFile() {
        String path = folder.getRoot().getPath();

        // A fresh folder has no .nomedia file. Exclude and then include must each flip the check
        // and report true.
        assertFalse(FileUtils.isExcludedFromMediaScan(path));
        assertTrue(FileUtils.excludeFromMediaScan(path));
        assertTrue(FileUtils.isExcludedFromMediaScan(path));
        assertTrue(FileUtils.includeInMediaScan(path));
        assertFalse(FileUtils.isExcludedFromMediaScan(path));
    }

    @Test
    public void sizesUseBinaryUnits() {
        // Units step by 1024. So 1023 stays in bytes with no decimals, 1536/1024 = 1.5 shows as
        // 1.50 KB, and 5L << 30 is exactly 5 × 1024³, shown as 5.00 GB.
        assertEquals("0 B", FileUtils.formatSize(0));
        assertEquals("1023 B", FileUtils.formatSize(1023));
        assertEquals("1.50 KB", FileUtils.formatSize(1536));
        assertEquals("5.00 GB", FileUtils.formatSize(5L << 30));
    }

    @Test
    public void mimeTypesAndIconsFollowTheExtension() {
        MimeTypes types = MimeTypes.getInstance(context);

        assertEquals("image/jpeg", types.getMimeType("Photo.JPG"));
        assertEquals("audio/mpeg", types.getMimeType("song.mp3"));
        assertEquals("video/mp4", types.getMimeType("clip.mp4"));
        assertEquals("application/vnd.android.package-archive", types.getMimeType("app.apk"));
        assertTrue(types.getMimeType("docs.zip").contains("zip"));
        assertEquals("*/*", types.getMimeType("README"));

        // Image, audio, video and APK types each get their own drawable, while a zip gets the
        // generic file icon.
        assertEquals(R.drawable.icn_file_image, types.getIconRes(types.getMimeType("a.png")));
        assertEquals(R.drawable.icn_file_audio, types.getIconRes(types.getMimeType("a.mp3")));
        assertEquals(R.drawable.icn_file_video, types.getIconRes(types.getMimeType("a.mp4")));
        assertEquals(R.drawable.icn_file_apk, types.getIconRes(types.getMimeType("a.apk")));
        assertEquals(R.drawable.icn_file, types.getIconRes(types.getMimeType("a.zip")));
    }
}
