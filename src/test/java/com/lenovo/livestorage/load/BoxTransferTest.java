package com.lenovo.livestorage.load;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.lenovo.livestorage.AppHost;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.util.Random;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import boxserver.BoxHttp;

/**
 * Uploads and downloads through HttpUtils against the stand-in box's file port, in the forms
 * LoadManager uses (NetUtils' /Upload and /?downloadname= URLs, session headers), and the
 * failures whose codes and messages LoadManager's callback reads.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class BoxTransferTest {
    @Rule
    public TemporaryFolder folders = new TemporaryFolder();

    private BoxHttp box;
    private File boxRoot;
    private String base;

    /** Records what the transfer tells, in order. */
    private static class Recorder extends RequestCallBack<File> {
        boolean started;
        boolean done;
        long lastTotal = -1;
        long lastCurrent = -1;
        boolean uploading;
        File result;
        HttpException error;
        String message;

        public void onStart() {
            started = true;
        }

        public void onLoading(long total, long current, boolean isUploading) {
            lastTotal = total;
            lastCurrent = current;
            uploading = isUploading;
        }

        public void onSuccess(ResponseInfo<File> responseInfo) {
            result = responseInfo.result;
            done = true;
        }

        public void onFailure(HttpException error, String msg) {
            this.error = error;
            this.message = msg;
            done = true;
        }
    }

    @Before
    public void startBox() throws Exception {
        boxRoot = folders.newFolder("box");
        box = new BoxHttp(boxRoot, "127.0.0.1", 0);
        box.start();
        base = "http://127.0.0.1:" + box.getPort();
    }

    @After
    public void stopBox() {
        box.stop();
    }

    private static void await(Recorder recorder) {
        assertTrue("transfer finished", new AppHost(name -> { }).runUntil(() -> recorder.done, 10000));
    }

    @Test
    public void uploadThenDownloadLandTheSameBytes() throws Exception {
        byte[] bytes = new byte[300 * 1024];
        new Random(7).nextBytes(bytes);
        File local = folders.newFile("photo 1+.jpg");
        Files.write(local.toPath(), bytes);
        // The box hands out the token with the file's place when the app adds the upload.
        box.registerUpload("token-1", "/Uploads/photo 1+.jpg");

        Recorder upload = new Recorder();
        HttpHandler<File> uploadHandler = new HttpUtils().upload(base + "/Upload", local.getName(), local.getPath(),
                "client-1", "task-1", "file-1", "token-1", "session-1", "", "load-token", upload);
        await(upload);
        assertNull(upload.message, upload.error);
        assertTrue(upload.started);
        assertEquals(HttpHandler.State.SUCCESS, uploadHandler.getState());
        assertEquals(bytes.length, upload.lastTotal);
        assertEquals("the last progress is the whole file", bytes.length, upload.lastCurrent);
        assertTrue(upload.uploading);
        assertArrayEquals(bytes, Files.readAllBytes(new File(boxRoot, "Uploads/photo 1+.jpg").toPath()));

        File target = new File(folders.getRoot(), "download/photo 1+.jpg");
        Recorder download = new Recorder();
        new HttpUtils().liveStorageDownload(base + "/?downloadname=" + URLEncoder.encode("/Uploads/photo 1+.jpg", "UTF-8"),
                target.getPath(), false, false, "client-1", "session-1", "load-token", download);
        await(download);
        assertNull(download.message, download.error);
        assertEquals(target, download.result);
        assertFalse(download.uploading);
        assertEquals(bytes.length, download.lastCurrent);
        assertArrayEquals(bytes, Files.readAllBytes(target.toPath()));
    }

    @Test
    public void failuresReachOnFailureWithTheCodesLoadManagerReads() throws Exception {
        // A file the box doesn't have: 404, and no empty target is left behind.
        File target = new File(folders.getRoot(), "thumb/missing");
        Recorder missing = new Recorder();
        HttpHandler<File> handler = new HttpUtils(5000).liveStorageDownload(
                base + "/?downloadname=" + URLEncoder.encode("/nothing/here.jpg", "UTF-8"),
                target.getPath(), "client-1", "session-1", "load-token", missing);
        await(missing);
        assertNull(missing.result);
        assertEquals(404, missing.error.getExceptionCode());
        assertEquals(HttpHandler.State.FAILURE, handler.getState());
        assertFalse(target.exists());

        // A token the box doesn't know: 400 before any byte is sent. LoadManager then asks for new
        // ids; a 400 after all bytes would count as a success there.
        File local = folders.newFile("note.txt");
        Files.write(local.toPath(), new byte[64 * 1024]);
        Recorder unknownToken = new Recorder();
        new HttpUtils().upload(base + "/Upload", local.getName(), local.getPath(), "client-1", "task-1",
                "file-1", "stale-token", "session-1", "", "load-token", unknownToken);
        await(unknownToken);
        assertEquals(400, unknownToken.error.getExceptionCode());
        assertTrue(unknownToken.lastCurrent < local.length());
        assertFalse(new File(boxRoot, "note.txt").exists());

        // A local file that is gone: LoadManager knows it by the message's start.
        Recorder gone = new Recorder();
        new HttpUtils().upload(base + "/Upload", "gone.txt", new File(folders.getRoot(), "gone.txt").getPath(),
                "client-1", "task-1", "file-1", "token-2", "session-1", "", "load-token", gone);
        await(gone);
        assertTrue(gone.message, gone.message.startsWith("java.io.FileNotFoundException:"));
    }
}
