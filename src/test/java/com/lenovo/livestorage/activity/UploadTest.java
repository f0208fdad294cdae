/*
 * Robolectric tests that put files on a phone storage built by PhoneStorage, pick them through the
 * upload screens and check the bytes that land in the client's backup folder under the box's root.
 * Each test logs in to the home screen through the fixture, taps the upload button and picks a
 * kind by its cell in the kinds grid, using cell 0 for pictures, 3 for documents and 4 for the
 * phone storage. The row helper polls a list's visible children until one whose adapter item
 * passes a typed predicate is on screen, and choose taps it the way the list dispatches item
 * clicks. assertArrives waits for a box file to reach the sent length and then compares its
 * content.
 */
package com.lenovo.livestorage.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.lenovo.livestorage.AppHost;
import com.lenovo.livestorage.BoxFixture;
import com.lenovo.livestorage.LiveStorageApplication;
import com.lenovo.livestorage.PhoneStorage;
import com.lenovo.livestorage.R;
import com.lenovo.livestorage.bean.FileRootInfo;
import com.lenovo.livestorage.bean.DocumentInfo;
import com.lenovo.livestorage.bean.ImageInfo;
import com.lenovo.livestorage.bean.ImageSet;
import com.lenovo.livestorage.bean.LoadTaskInfo;
import com.lenovo.livestorage.dialog.LiveStorageAlertDialog;
import com.lenovo.livestorage.load.LoadService;
import com.lidroid.xutils.http.HttpHandler;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.function.Predicate;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Manual upload from the home screen's upload button: the file kinds (SelectTypeActivity), the
 * phone's pictures by folder, its documents and its storage (SelectUploadActivity), the upload to
 * the stand-in box, which puts each file in the client's backup folder by kind; and the recent
 * uploads.
 */
@RunWith(RobolectricTestRunner.class)
public class UploadTest {
    private static final long WAIT = BoxFixture.WAIT_MS;

    /**
     * JUnit makes a new instance per test, so each test has its own host, fixture and phone
     * storage.
     */
    private final AppHost host = new AppHost(name -> { });
    private BoxFixture fixture;
    private PhoneStorage phone;

    @Before
    public void start() throws Exception {
        fixture = new BoxFixture(host);
        // Built on host.app; the files it writes are the ones the upload screens list.
        phone = new PhoneStorage(host.app);
    }

    @After
    public void stop() {
        fixture.stop();
    }

    /** From the app's start to the upload screen of the kind at this place of the kinds grid. */
    private SelectUploadActivity openUpload(int kind) {
        // Used by tests that need nothing on the box before the upload; the other overload lets a
        // test prepare the box after login.
        HomeActivity home = fixture.startAtHome();
        assertNotNull(home);
        return openUpload(home, kind);
    }

    private SelectUploadActivity openUpload(HomeActivity home, int kind) {
        home.findViewById(R.id.title_upload_btn).performClick();
        SelectTypeActivity types = host.waitFor(SelectTypeActivity.class, WAIT);
        assertNotNull(types);
        GridView grid = (GridView) types.findViewById(R.id.select_upload_grid);
        // The grid must have laid out all 5 cells first, because getChildAt returns null for a
        // cell not yet shown; kind is therefore a position from 0 to 4.
        assertTrue(host.runUntil(() -> grid.getChildCount() == 5, WAIT));
        choose(grid, grid.getChildAt(kind));
        return host.waitFor(SelectUploadActivity.class, WAIT);
    }

    /** The row or cell on screen whose item matches, waiting for it. */
    @SuppressWarnings("unchecked")
    private <T> View row(AbsListView list, Predicate<T> item) {
        // A one-element array because the lambda can only capture an effectively final local, yet
        // must hand the found view out.
        View[] found = new View[1];
        assertTrue(host.runUntil(() -> {
            Adapter adapter = list.getAdapter();
            for (int i = 0; i < list.getChildCount(); i++) {
                // Child i shows adapter position getFirstVisiblePosition() + i; positions past the
                // adapter's count give no item and are skipped.
                int position = list.getFirstVisiblePosition() + i;
                Object candidate = position < adapter.getCount() ? adapter.getItem(position) : null;
                // The cast is unchecked: if the adapter holds another item type than the predicate
                // expects, the test throws a ClassCastException here.
                if (candidate != null && item.test((T) candidate)) {
                    found[0] = list.getChildAt(i);
                    return true;
                }
            }
            return false;
        }, WAIT));
        // Not null here, since assertTrue above has failed the test otherwise.
        return found[0];
    }

    /** A tap on a row or cell of a list whose rows take no taps themselves. */
    private static void choose(AbsListView list, View row) {
        // performItemClick reaches the list's OnItemClickListener; a plain performClick on a row
        // with no listener of its own would not.
        int position = list.getPositionForView(row);
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
    }

    private File clientFolder() {
        // Resolved from the client info the app holds, so it is only meaningful after login; the
        // box stores uploads under root plus this folder.
        return new File(fixture.root, LiveStorageApplication.getInstance().getClientInfo().clientAutoBackupDir);
    }

    private void assertArrives(File sent, File box) throws Exception {
        // Uploads write progressively, so it waits until the file exists with the sent length
        // before comparing all the bytes.
        assertTrue(box + " arrives", host.runUntil(() -> box.isFile() && box.length() == sent.length(), WAIT));
        assertArrayEquals(Files.readAllBytes(sent.toPath()), Files.readAllBytes(box.toPath()));
    }

    @Test
    public void picturesPickedInAFolderArriveInThePicturesFolderAndShowInRecentUploads() throws Exception {
        // Three pictures in Camera and one in Screenshots, so the folder picked below has a count
        // of 3.
        File first = phone.picture("DCIM/Camera/first.jpg", 1);
        phone.picture("DCIM/Camera/second.jpg", 2);
        File third = phone.picture("DCIM/Camera/third.jpg", 3);
        phone.picture("Pictures/Screenshots/screen.jpg", 4);
        SelectUploadActivity upload = openUpload(0);
        assertNotNull(upload);

        GridView folders = (GridView) upload.findViewById(R.id.upload_picture_directorys);
        // Matching both the folder name and the count of 3 picks Camera and checks that the
        // Screenshots picture is not counted in it.
        choose(folders, row(folders, (ImageSet set) -> "Camera".equals(set.getParentName()) && set.getImageCount() == 3));
        assertTrue(host.runUntil(() -> upload.findViewById(R.id.upload_picture_files) != null, WAIT));
        GridView pictures = (GridView) upload.findViewById(R.id.upload_picture_files);
        Button send = (Button) upload.findViewById(R.id.upload_picture_files_button);
        // The send button stays disabled until at least one picture is checked, and its label then
        // ends with the count, "(2)" for two.
        assertFalse("nothing picked, nothing to send", send.isEnabled());
        for (String name : new String[] { "first.jpg", "third.jpg" }) {
            row(pictures, (ImageInfo picture) -> name.equals(picture.getFileName()))
                    .findViewById(R.id.upload_picture_detail_checkbox).performClick();
        }
        assertTrue(send.getText().toString().endsWith("(2)"));
        send.performClick();

        File folder = new File(clientFolder(), "Pictures");
        assertArrives(first, new File(folder, "first.jpg"));
        assertArrives(third, new File(folder, "third.jpg"));
        // Exactly two files: the unchecked second.jpg is not sent.
        assertEquals(2, folder.list().length);
        HomeActivity home = host.waitFor(HomeActivity.class, WAIT);
        assertNotNull("the upload screen closes", home);

        // The recent view groups uploads by client: one row named after this client whose size
        // column shows the file count, "2" followed by the file unit.
        home.findViewById(R.id.menu_recent_visit).performClick();
        assertTrue(host.runUntil(() -> home.findViewById(R.id.recent_upload) != null, WAIT));
        home.findViewById(R.id.recent_upload).performClick();
        ListView recent = (ListView) home.findViewById(R.id.lv_recent_upload);
        assertTrue(host.runUntil(() -> recent.getChildCount() == 1, WAIT));
        View client = recent.getChildAt(0);
        assertEquals(LiveStorageApplication.getInstance().getClientInfo().clientName,
                ((TextView) client.findViewById(R.id.file_name)).getText().toString());
        assertEquals("2" + home.getString(R.string.common_unit_file),
                ((TextView) client.findViewById(R.id.last_modify)).getText().toString());
    }

    /** The box has a picture of that name: the user keeps both, the new one under the box's free name. */
    @Test
    public void pictureWhoseNameIsTakenIsKeptBesideTheOtherUnderANewName() throws Exception {
        File picture = phone.picture("DCIM/Camera/first.jpg", 5);
        HomeActivity home = fixture.startAtHome();
        assertNotNull(home);
        File folder = new File(clientFolder(), "Pictures");
        // first.jpg and first(1).jpg already exist in the box's picture folder; toBoxPath turns
        // the local file under the fixture root into the path the box uses.
        File taken = fixture.boxFile(fixture.box.toBoxPath(new File(folder, "first.jpg")), new byte[] { 7, 7 });
        fixture.boxFile(fixture.box.toBoxPath(new File(folder, "first(1).jpg")), new byte[] { 8 });
        SelectUploadActivity upload = openUpload(home, 0);
        assertNotNull(upload);

        GridView folders = (GridView) upload.findViewById(R.id.upload_picture_directorys);
        choose(folders, row(folders, (ImageSet set) -> "Camera".equals(set.getParentName())));
        assertTrue(host.runUntil(() -> upload.findViewById(R.id.upload_picture_files) != null, WAIT));
        GridView pictures = (GridView) upload.findViewById(R.id.upload_picture_files);
        row(pictures, (ImageInfo info) -> "first.jpg".equals(info.getFileName()))
                .findViewById(R.id.upload_picture_detail_checkbox).performClick();
        upload.findViewById(R.id.upload_picture_files_button).performClick();

        ShowDialogActivity asked = host.waitFor(ShowDialogActivity.class, WAIT);
        assertNotNull("the user is asked what to do", asked);
        LiveStorageAlertDialog dialog = (LiveStorageAlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(asked.getString(R.string.dialog_select_rename_message, "first.jpg"),
                ((TextView) dialog.findViewById(R.id.select_rename_message)).getText().toString());
        // The positive button keeps both files.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // first.jpg and first(1).jpg are taken, so the upload lands as first(2).jpg, the box's
        // copy keeps its bytes 7, 7 and the folder holds 3 files.
        assertArrives(picture, new File(folder, "first(2).jpg"));
        assertArrayEquals(new byte[] { 7, 7 }, Files.readAllBytes(taken.toPath()));
        assertEquals(3, folder.list().length);
    }

    @Test
    public void documentPickedInTheDocumentsArrivesInTheDocumentsFolder() throws Exception {
        File report = phone.document("Documents/report.pdf", "%PDF-1.4 quarterly".getBytes(StandardCharsets.UTF_8),
                "application/pdf");
        // A second document is listed but not checked, so the folder must end up with only
        // report.pdf.
        phone.document("Documents/old.pdf", "%PDF-1.4 old".getBytes(StandardCharsets.UTF_8), "application/pdf");
        SelectUploadActivity upload = openUpload(3);
        assertNotNull(upload);

        // The document list reuses the music list's view ids for its list, checkboxes and send
        // button.
        ListView documents = (ListView) upload.findViewById(R.id.upload_music_files);
        row(documents, (DocumentInfo document) -> report.getPath().equals(document.getFilePath()))
                .findViewById(R.id.upload_music_checkbox).performClick();
        upload.findViewById(R.id.upload_music_files_button).performClick();

        File folder = new File(clientFolder(), "Documents");
        assertArrives(report, new File(folder, "report.pdf"));
        assertEquals(1, folder.list().length);
    }

    /** A failed upload tried again from the transfer list, whose token the box no longer knows, is sent afresh. */
    @Test
    public void failedUploadTriedAgainIsSentUnderANewToken() throws Exception {
        File report = phone.document("Documents/report.pdf", "%PDF-1.4 quarterly".getBytes(StandardCharsets.UTF_8),
                "application/pdf");
        // A token check that returns false makes the box's file port refuse every upload.
        fixture.box.getHttp().setTokenCheck(token -> false);
        HomeActivity home = fixture.startAtHome();
        SelectUploadActivity upload = openUpload(home, 3);
        ListView documents = (ListView) upload.findViewById(R.id.upload_music_files);
        row(documents, (DocumentInfo document) -> report.getPath().equals(document.getFilePath()))
                .findViewById(R.id.upload_music_checkbox).performClick();
        upload.findViewById(R.id.upload_music_files_button).performClick();
        List<LoadTaskInfo> tasks = LoadService.getDownloadManager(host.app).getLoadingInfoList();
        assertTrue("the file port refuses it", host.runUntil(
                () -> tasks.size() == 1 && tasks.get(0).getState() == HttpHandler.State.FAILURE, WAIT));
        // Cancels the refused upload's token on the box and drops the token check, so the retry is
        // accepted.
        fixture.box.getHttp().cancelUpload(tasks.get(0).getToken());
        fixture.box.getHttp().setTokenCheck(null);

        assertNotNull(host.waitFor(HomeActivity.class, WAIT));
        home.findViewById(R.id.common_back_btn).performClick();
        // Gives the back navigation time to finish before the transfer menu is opened.
        host.runFor(300);
        home.findViewById(R.id.menu_transfer).performClick();
        // The transfer list must show the one failed task before its control button is tapped to
        // retry it.
        assertTrue(host.runUntil(() -> home.findViewById(R.id.lv_transmission) != null
                && ((ListView) home.findViewById(R.id.lv_transmission)).getChildCount() == 1, WAIT));
        ((ListView) home.findViewById(R.id.lv_transmission)).getChildAt(0).findViewById(R.id.transfer_contral).performClick();
        // the box still holds the name for the refused upload, so it asks for another
        assertNotNull("the file goes to the box again", host.waitFor(ShowDialogActivity.class, WAIT));
        ((LiveStorageAlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The name given by the box is not fixed here, so the check only needs one file in the
        // folder with the report's content.
        File folder = new File(clientFolder(), "Documents");
        assertTrue(host.runUntil(() -> folder.list() != null && folder.list().length == 1, WAIT));
        assertArrives(report, folder.listFiles()[0]);
    }

    @Test
    public void folderPickedInThePhoneStorageSendsEveryFileInIt() throws Exception {
        // Two files under notes, one of them in a subfolder, a hidden file in notes, a file beside
        // notes and a file in notes2, whose name starts with "notes".
        File todo = phone.file("Download/notes/todo.txt", "buy milk".getBytes(StandardCharsets.UTF_8));
        File deep = phone.file("Download/notes/old/list.txt", "older list".getBytes(StandardCharsets.UTF_8));
        phone.file("Download/notes/.hidden", new byte[] { 1 });
        phone.file("Download/other.txt", new byte[] { 2 });
        File more = phone.file("Download/notes2/more.txt", "next week".getBytes(StandardCharsets.UTF_8));
        SelectUploadActivity upload = openUpload(4);
        assertNotNull(upload);

        ListView roots = (ListView) upload.findViewById(R.id.upload_file_root_list);
        choose(roots, row(roots, (FileRootInfo root) -> root.getFile().equals(phone.root)));
        assertTrue(host.runUntil(() -> upload.findViewById(R.id.upload_other_files_list) != null, WAIT));
        ListView files = (ListView) upload.findViewById(R.id.upload_other_files_list);
        // Tapping the row itself, not its checkbox, opens Download; runFor lets the new listing
        // show before its rows are searched.
        row(files, (FileRootInfo file) -> "Download".equals(file.getName())).performClick();
        host.runFor(100);
        // a folder whose name begins with the other's stays picked
        row(files, (FileRootInfo file) -> "notes2".equals(file.getName()))
                .findViewById(R.id.upload_music_checkbox).performClick();
        // notes2 is checked first, so checking notes afterwards must leave notes2 checked.
        row(files, (FileRootInfo file) -> "notes".equals(file.getName()))
                .findViewById(R.id.upload_music_checkbox).performClick();
        upload.findViewById(R.id.upload_other_files_button).performClick();

        File folder = new File(clientFolder(), "Others");
        // Files from nested folders land directly in Others by their names; 3 files in all means
        // the hidden file and Download/other.txt are not sent.
        assertArrives(todo, new File(folder, "todo.txt"));
        assertArrives(deep, new File(folder, "list.txt"));
        assertArrives(more, new File(folder, "more.txt"));
        assertEquals(3, folder.list().length);
    }

    @Test
    public void emptyFolderPickedSendsNothing() throws Exception {
        phone.file("Download/report.txt", new byte[] { 3 });
        // A folder with nothing in it, picked alone below.
        new File(phone.root, "Empty").mkdirs();
        SelectUploadActivity upload = openUpload(4);
        assertNotNull(upload);

        ListView roots = (ListView) upload.findViewById(R.id.upload_file_root_list);
        choose(roots, row(roots, (FileRootInfo root) -> root.getFile().equals(phone.root)));
        assertTrue(host.runUntil(() -> upload.findViewById(R.id.upload_other_files_list) != null, WAIT));
        ListView files = (ListView) upload.findViewById(R.id.upload_other_files_list);
        row(files, (FileRootInfo file) -> "Empty".equals(file.getName()))
                .findViewById(R.id.upload_music_checkbox).performClick();
        View send = upload.findViewById(R.id.upload_other_files_button);
        send.performClick();

        // Nothing to send gives the no-file toast; the screen stays open with its button enabled
        // and the box's Others folder is never created.
        assertEquals(upload.getString(R.string.uploadpage_toast_no_selectedfile), ShadowToast.getTextOfLatestToast());
        host.runFor(500);
        assertTrue("the screen stays for another pick", send.isEnabled() && host.current() == upload);
        assertFalse(new File(clientFolder(), "Others").exists());
    }
}
