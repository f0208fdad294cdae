package com.lenovo.livestorage.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import com.lenovo.livestorage.AppHost;
import com.lenovo.livestorage.BoxFixture;
import com.lenovo.livestorage.R;
import com.lenovo.livestorage.activity.HomeActivity;

import java.io.File;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AllFilesTest {

    private final AppHost host = new AppHost(name -> System.out.println("reached " + name));
    private BoxFixture fixture;
    private BrowseDriver user;

    @Before
    public void startBox() throws Exception {
        fixture = new BoxFixture(host);
        user = new BrowseDriver(host, fixture);
    }

    @After
    public void stopBox() {
        fixture.stop();
    }

    @Test
    public void createRenameDelete() throws Exception {
        fixture.boxFile("share/holiday.jpg", new byte[] { 1, 2, 3 });
        HomeActivity home = fixture.startAtHome();
        assertNotNull(home);
        long t0 = System.currentTimeMillis();
        ListView top = user.openAllFiles(home);
        System.out.println("open all files " + (System.currentTimeMillis() - t0));
        user.clickRow(top, "share");
        user.list(R.id.file_path_list, "holiday.jpg");

        user.tap(home.findViewById(R.id.title_upload_btn));
        user.tapMenu(home.getString(R.string.common_menu_add_createfolder));
        user.enterName("Trips");
        assertTrue(user.shows(R.id.file_path_list, List.of("Trips", "holiday.jpg")));
        assertTrue(new File(fixture.root, "share/Trips").isDirectory());
        System.out.println("created " + (System.currentTimeMillis() - t0));

        user.longPressRow((ListView) home.findViewById(R.id.file_path_list), "holiday.jpg");
        user.tap(user.barItem(home.getString(R.string.common_button_rename)));
        user.enterName("beach");
        assertTrue(user.shows(R.id.file_path_list, List.of("Trips", "beach.jpg")));
        assertTrue(new File(fixture.root, "share/beach.jpg").isFile());
        System.out.println("renamed " + (System.currentTimeMillis() - t0));

        user.longPressRow((ListView) home.findViewById(R.id.file_path_list), "Trips");
        user.tap(user.barItem(home.getString(R.string.common_button_delete)));
        user.confirmDialog();
        assertTrue(user.shows(R.id.file_path_list, List.of("beach.jpg")));
        assertFalse(new File(fixture.root, "share/Trips").exists());
        System.out.println("deleted " + (System.currentTimeMillis() - t0));
    }
}
