/*
 * Checks the search over the phone's own downloads: PhoneStorage writes three files under
 * LiveStorage/download, one of them in a subfolder, and one beach file under DCIM. The test then
 * goes from home through the left menu to the downloads screen and its search screen and runs
 * several keys. search types a key and presses go; hits reads every adapter row and sorts the
 * names, so the asserts do not depend on the list's order. DCIM/beach.png never appears among the
 * hits, while the file in the Trips subfolder does.
 */
package com.lenovo.livestorage.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.lenovo.livestorage.AppHost;
import com.lenovo.livestorage.BoxFixture;
import com.lenovo.livestorage.PhoneStorage;
import com.lenovo.livestorage.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Searching the phone's own downloads (SearchLocalFilesActivity over the phone's storage), from
 * the downloads screen that the home screen's left menu opens.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchLocalFilesTest {

    private final AppHost host = new AppHost(name -> { });
    private BoxFixture fixture;

    @Before
    public void startBox() throws Exception {
        fixture = new BoxFixture(host);
    }

    @After
    public void stopBox() {
        fixture.stop();
    }

    /**
     * Sets the key directly and clicks the go button, so one call starts one search.
     */
    private static void search(SearchLocalFilesActivity search, String key) {
        ((EditText) search.findViewById(R.id.et_search_input)).setText(key);
        search.findViewById(R.id.btn_search_go).performClick();
    }

    private static List<String> hits(ListView list) {
        List<String> names = new ArrayList<>();
        // Each row is built through the adapter's getView with no recycled view, so rows off
        // screen are counted too.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            names.add(((TextView) row.findViewById(R.id.file_name)).getText().toString());
        }
        // Natural String order: "beach notes.txt" comes before "beach.jpg" because a space sorts
        // before '.'.
        names.sort(null);
        return names;
    }

    /**
     * The search covers the downloads folder at any depth, a plain key anywhere in the name and
     * "*" as a wildcard; a key that finds nothing says so; an empty key starts no search.
     */
    @Test
    public void searchFindsFilesMadeInThePhonesDownloads() throws Exception {
        PhoneStorage phone = new PhoneStorage(host.app);
        phone.file("LiveStorage/download/Trips/beach notes.txt", "towel".getBytes());
        phone.file("LiveStorage/download/beach.jpg", new byte[] { 1 });
        phone.file("LiveStorage/download/report.txt", "q3".getBytes());
        phone.file("DCIM/beach.png", new byte[] { 2 });
        HomeActivity home = fixture.startAtHome();
        assertNotNull(home);

        // The home screen's back button opens the left menu here, and the 300 ms run lets it open
        // before my_download is clicked.
        home.findViewById(R.id.common_back_btn).performClick();
        host.runFor(300);
        home.findViewById(R.id.my_download).performClick();
        MyDownLoadActivity downloads = host.waitFor(MyDownLoadActivity.class, BoxFixture.WAIT_MS);
        assertNotNull(downloads);
        // The downloads screen's search button is polled until shown before it is clicked.
        assertTrue(host.runUntil(() -> downloads.findViewById(R.id.title_search_btn).isShown(), BoxFixture.WAIT_MS));
        downloads.findViewById(R.id.title_search_btn).performClick();
        SearchLocalFilesActivity search = host.waitFor(SearchLocalFilesActivity.class, BoxFixture.WAIT_MS);
        assertNotNull("the downloads' search opens the phone's search", search);
        ListView list = (ListView) search.findViewById(R.id.search_files_list);
        TextView hint = (TextView) search.findViewById(R.id.search_files_hint);

        // each search's end shows: the hint for none found, the list for hits
        search(search, "holiday");
        // A key that matches nothing shows the hint with the no-match string and leaves the
        // adapter empty.
        assertTrue(host.runUntil(() -> hint.isShown()
                && search.getString(R.string.serchpage_error_nomatch).equals(hint.getText().toString()), BoxFixture.WAIT_MS));
        assertEquals(0, list.getAdapter().getCount());

        search(search, "beach");
        assertTrue(host.runUntil(list::isShown, BoxFixture.WAIT_MS));
        // beach matches the file in Trips and the one at the top of downloads; the DCIM file is
        // not among them.
        assertEquals(List.of("beach notes.txt", "beach.jpg"), hits(list));

        // An empty key searches nothing: the hits stay.
        search(search, " ");
        // A key of one space counts as empty: after 500 ms the earlier hits are still listed.
        host.runFor(500);
        assertTrue(list.isShown());
        assertEquals(List.of("beach notes.txt", "beach.jpg"), hits(list));

        search(search, "*.txt");
        // The whole hit list is compared on each poll because the beach hits stay on screen until
        // the new search ends.
        assertTrue(host.runUntil(() -> hits(list).equals(List.of("beach notes.txt", "report.txt")), BoxFixture.WAIT_MS));
    }
}
