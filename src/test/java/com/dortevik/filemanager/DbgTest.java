package com.dortevik.filemanager;

import static org.robolectric.Shadows.shadowOf;
import android.content.Intent;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class DbgTest {
    @Test
    public void dbg() throws Exception {
        Device.storage("x/a.txt");
        MainActivity activity = Device.launch();
        Device.tap("Internal Storage");
        Device.tap("x");
        System.out.println("TEXTS " + Device.texts());
        ShadowLog.stream = System.out;
        Device.tap("a.txt");
        for (Intent next; (next = shadowOf(activity).getNextStartedActivity()) != null; ) System.out.println("INTENT " + next);
        System.out.println("TEXTS " + Device.texts());
    }
}
