/*
 * Builds a download folder holding two files, a hidden file and a subfolder, then lists it with
 * the same calls the download browser makes. The private list method keeps the category's filter,
 * LocalUtil's two checks and GetFileInfo, dropping null results, then sorts with
 * LocalFileSortHelper. LocalSettings is a single shared instance, so each test resets the
 * hidden-files setting afterwards.
 */
package com.lenovo.livestorage.local;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Listing the phone's files as the download browser (MyDownLoadFragment.onRefreshFileList) does:
 * the category's filter, the shown-files rule of LocalUtil and LocalSettings, each entry's details
 * and LocalFileSortHelper's order.
 */
@RunWith(RobolectricTestRunner.class)
public class LocalFilesTest {
    private File dir;

    @Before
    public void makeFiles() throws Exception {
        dir = new File(Environment.getExternalStorageDirectory(), "LiveStorage/download");
        // mkdirs returns false when the folder already exists, so an existing directory is
        // accepted too.
        assertTrue(dir.mkdirs() || dir.isDirectory());
        Files.write(new File(dir, "report.pdf").toPath(), new byte[1500]);
        Files.write(new File(dir, "Notes.txt").toPath(), "notes".getBytes());
        Files.write(new File(dir, ".hidden.txt").toPath(), "h".getBytes());
        File trip = new File(dir, "trip");
        assertTrue(trip.mkdir());
        Files.write(new File(trip, "a.jpg").toPath(), new byte[10]);
        Files.write(new File(trip, "b.jpg").toPath(), new byte[10]);
        // With hidden files off, the folder's count covers a.jpg and b.jpg, giving 2. With them
        // on, .nomedia is counted too, giving 3.
        Files.write(new File(trip, ".nomedia").toPath(), new byte[0]);
    }

    @After
    public void showHiddenOff() {
        // The setting lives in the shared LocalSettings instance, so it is switched back off for
        // whichever test runs next.
        LocalSettings.instance().setShowDotAndHiddenFiles(false);
    }

    @Test
    public void listsTheShownFilesOfTheCategoryFoldersFirst() {
        LocalFileCategoryHelper category = new LocalFileCategoryHelper(RuntimeEnvironment.getApplication());
        List<LocalFileInfo> all = list(category);
        // Folders come before files. .hidden.txt is absent because the setting is off.
        assertArrayEquals(new String[] {"trip", "Notes.txt", "report.pdf"}, names(all));
        LocalFileInfo trip = all.get(0);
        assertTrue(trip.IsDir);
        assertEquals("the folder counts its shown entries", 2, trip.Count);
        // report.pdf was written as 1500 zero bytes.
        assertEquals(1500, all.get(2).fileSize);
        assertEquals(new File(dir, "report.pdf").getPath(), all.get(2).filePath);

        // Picking a pdf: folders and the files of the extensions given, in any case.
        category.setCustomCategory(new String[] {"PDF"});
        // "PDF" in upper case still matches report.pdf. Notes.txt is dropped, but the folder
        // stays.
        assertArrayEquals(new String[] {"trip", "report.pdf"}, names(list(category)));

        // Picking a folder: folders only.
        category.setCustomCategory(new String[] {});
        // An empty extension list keeps only folders.
        assertArrayEquals(new String[] {"trip"}, names(list(category)));
    }

    @Test
    public void hiddenFilesShowOnlyWhenTheSettingSaysSo() {
        LocalFileCategoryHelper category = new LocalFileCategoryHelper(RuntimeEnvironment.getApplication());
        LocalSettings.instance().setShowDotAndHiddenFiles(true);
        List<LocalFileInfo> all = list(category);
        assertArrayEquals(new String[] {"trip", ".hidden.txt", "Notes.txt", "report.pdf"}, names(all));
        assertEquals(3, all.get(0).Count);
        // A path with no file behind it gives null.
        assertNull(LocalUtil.GetFileInfo(new File(dir, "missing.txt").getPath()));
    }

    private List<LocalFileInfo> list(LocalFileCategoryHelper category) {
        List<LocalFileInfo> files = new ArrayList<LocalFileInfo>();
        // listFiles would return null if dir were not a directory; makeFiles ensures it is.
        for (File child : dir.listFiles(category.getFilter())) {
            String path = child.getAbsolutePath();
            // Paths failing either LocalUtil check are skipped, and a null from GetFileInfo is
            // left out.
            if (LocalUtil.isNormalFile(path) && LocalUtil.shouldShowFile(path)) {
                LocalFileInfo info = LocalUtil.GetFileInfo(child, category.getFilter(),
                        LocalSettings.instance().getShowDotAndHiddenFiles());
                if (info != null) {
                    files.add(info);
                }
            }
        }
        Collections.sort(files, new LocalFileSortHelper().getComparator());
        return files;
    }

    private static String[] names(List<LocalFileInfo> files) {
        String[] names = new String[files.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = files.get(i).fileName;
        }
        return names;
    }
}
