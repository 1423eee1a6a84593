/*
 * Checks under Robolectric that launching MainActivity copies every file in the bundled
 * mmadsdk/configs assets into the userdata external files folder. It also checks that
 * AdController.initAdConfig leaves a complete copy alone. A folder holding only some of the files
 * leads to a toast and a folder with the full file count again.
 */
package com.ea.blast;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ea.Advertisement.AdController;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AdControllerTest
{
    private static final String CONFIGS = "mmadsdk/configs";

    @Test
    public void startCopiesTheBundledConfigsOnce() throws Exception
    {
        // By the time setup has run through create to resume, the copy has been made.
        MainActivity activity = MainActivityTest.launch().setup().get();
        File target = activity.getExternalFilesDir("userdata");
        String[] names = activity.getAssets().list(CONFIGS);
        assertTrue(names.length > 2);
        for (String name : names)
        {
            try (InputStream asset = activity.getAssets().open(CONFIGS + "/" + name))
            {
                // Each asset is compared byte for byte with its copy.
                assertArrayEquals(asset.readAllBytes(), Files.readAllBytes(new File(target, name).toPath()));
            }
        }
        assertEquals(0, ShadowToast.shownToastCount());

        // Once they are there, nothing is copied again.
        File changed = new File(target, names[0]);
        // Overwrites the first copy with a single byte; had initAdConfig copied again, this byte
        // would be gone.
        Files.write(changed.toPath(), new byte[] { 1 });
        AdController.initAdConfig(activity);
        assertArrayEquals(new byte[] { 1 }, Files.readAllBytes(changed.toPath()));
        assertEquals(0, ShadowToast.shownToastCount());
    }

    @Test
    public void aPartialCopyShowsTheMismatchHint() throws Exception
    {
        MainActivity activity = MainActivityTest.launch().setup().get();
        File target = activity.getExternalFilesDir("userdata");
        // These names come from the copied folder, not from the assets; every file but the first
        // is deleted, so the folder is only partly filled.
        String[] names = target.list();
        for (int i = 1; i < names.length; i++)
        {
            assertTrue(new File(target, names[i]).delete());
        }

        AdController.initAdConfig(activity);
        assertEquals("加载有误，可以联系客服。", ShadowToast.getTextOfLatestToast());
        // The folder again holds as many files as before the deletions, so the missing ones were
        // copied back.
        assertEquals(names.length, target.list().length);
    }
}
