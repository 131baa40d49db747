/*
 * Checks what MyApplication sets up in onCreate: the singleton and the ad manager, the entry, item
 * and pack lists read from its data file, and three URLs built from the server_url string
 * resource.
 */
package com.alvoro.background.changer.remover.autobackground.changer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MyApplicationTest {

    @Test
    public void onCreateFillsListsFromDataFileAndPointsAtServerSetting() {
        // Robolectric creates the application named in the manifest, so its onCreate has already
        // run when the test starts.
        MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
        assertSame(app, MyApplication.getInstance());
        assertNotNull(app.getAdManager());

        // These counts and names are the expected values from the data the app loads.
        assertEquals(3, MyApplication.entryList.size());
        assertEquals("emoji", MyApplication.entryList.get(0).getName());
        assertEquals(12, MyApplication.entryList.get(0).getSize());
        assertEquals("Colors", MyApplication.itemList.get(1).getName());
        assertEquals("nature", MyApplication.itemList.get(2).getFolderName());
        assertEquals(12, MyApplication.itemList.get(2).getCount());
        assertEquals("9:16", MyApplication.packList.get(1).getAspectRatio());
        assertEquals("Story", MyApplication.packList.get(1).getTitle());

        String server = app.getString(R.string.server_url);
        assertEquals(server, MyApplication.baseUrl);
        // The folder URLs are the server string with "backgrounds/" or "stickers/" appended and
        // nothing else.
        assertEquals(server + "backgrounds/", MyApplication.backgroundsUrl);
        assertEquals(server + "stickers/", MyApplication.stickersUrl);
    }
}
