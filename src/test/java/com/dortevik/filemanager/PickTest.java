/*
 * Robolectric tests of pick mode: MainActivity is launched with a picking intent, the user
 * navigates to a file and taps it, and the activity finishes with the file as its result.
 */
package com.dortevik.filemanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.RingtoneManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Started to pick a file, the app returns the file tapped. */
@RunWith(RobolectricTestRunner.class)
public class PickTest {

    @Test
    public void aTappedFileIsReturnedWithAReadGrant() throws Exception {
        Device.storage("x/song.mp3");
        MainActivity activity = Device.launch(new Intent(Intent.ACTION_GET_CONTENT).setType("*/*"));
        // Pick mode says so with a toast at launch.
        assertEquals("Pick a file", ShadowToast.getTextOfLatestToast());
        Device.tap("Internal Storage");
        Device.tap("x");

        Device.tap("song.mp3");

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        // The result is a content URI under the app's authority whose path is "/root" followed by
        // the file's absolute path.
        assertEquals("content://com.dortevik.filemanager/root" + Device.STORAGE.getPath() + "/x/song.mp3", result.getDataString());
        // Without the read grant, the app that asked could not open the URI.
        assertTrue((result.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    @Test
    public void theRingtonePickerGetsTheTappedFileAsThePickedRingtone() throws Exception {
        Device.storage("x/tone.mp3");
        MainActivity activity = Device.launch(new Intent(RingtoneManager.ACTION_RINGTONE_PICKER));
        Device.tap("Internal Storage");
        Device.tap("x");

        Device.tap("tone.mp3");

        Intent result = shadowOf(activity).getResultIntent();
        // The ringtone picker returns the same URI again in the extra that ringtone callers read.
        assertEquals(result.getData(), result.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI));
    }
}
