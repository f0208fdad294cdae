package com.lenovo.livestorage.load;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;

import com.lenovo.livestorage.bean.LoadTaskInfo;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.converter.ColumnConverter;
import com.lidroid.xutils.db.converter.ColumnConverterFactory;
import com.lidroid.xutils.db.sqlite.ColumnDbType;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.HttpHandler.State;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;

/**
 * The transfer queue's task store: LoadTaskInfo rows saved through DbUtils and read back by the
 * Selector queries LoadManager makes, with the state column stored through a converter.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class LoadTaskStoreTest {

    /** The converter LoadManager registers: a state is stored as its integer value. */
    private static class StateConverter implements ColumnConverter<State> {
        public State getFieldValue(Cursor cursor, int index) {
            return State.valueOf(cursor.getInt(index));
        }

        public State getFieldValue(String fieldStringValue) {
            return fieldStringValue == null ? null : State.valueOf(fieldStringValue);
        }

        public Object fieldValue2ColumnValue(State fieldValue) {
            return fieldValue.value();
        }

        public ColumnDbType getColumnDbType() {
            return ColumnDbType.INTEGER;
        }
    }

    private static LoadTaskInfo task(String name, State state, String serviceId, boolean upload) {
        LoadTaskInfo task = new LoadTaskInfo();
        task.setFileName(name);
        task.setFilePath("/sdcard/LiveStorage/" + name);
        task.setState(state);
        task.setServiceId(serviceId);
        task.setUpload(upload);
        task.setFileLength(2048);
        return task;
    }

    @Test
    public void tasksAreFoundAgainByStateServerAndDirection() throws Exception {
        ColumnConverterFactory.registerColumnConverter(State.class, new StateConverter());
        DbUtils db = DbUtils.create(RuntimeEnvironment.getApplication());
        db.configAllowTransaction(true);
        // A quote in the server id only matches if values are bound rather than pasted into SQL.
        String server = "box'1";
        LoadTaskInfo uploading = task("a.jpg", State.LOADING, server, true);
        uploading.setHandler(new HttpHandler<java.io.File>(null, null));
        uploading.setDelected(true);
        LoadTaskInfo downloaded = task("b.mp3", State.SUCCESS, server, false);
        LoadTaskInfo otherServer = task("c.txt", State.CANCELLED, "box-2", false);
        LoadTaskInfo noServer = task("d.doc", State.FAILURE, null, true);
        db.saveBindingIdAll(Arrays.asList(uploading, downloaded, otherServer, noServer));
        assertTrue(uploading.getId() > 0);
        assertNotEquals(uploading.getId(), downloaded.getId());

        downloaded.setProgress(2048);
        downloaded.setTaskCompleteTime(1234567890123L);
        db.saveOrUpdate(downloaded);

        List<LoadTaskInfo> loading = db.findAll(Selector.from(LoadTaskInfo.class)
                .where("state", "<", 5).and("serviceId", "=", server));
        assertEquals(1, loading.size());
        LoadTaskInfo found = loading.get(0);
        assertEquals(uploading.getId(), found.getId());
        assertEquals(State.LOADING, found.getState());
        assertEquals("a.jpg", found.getFileName());
        assertTrue(found.isUpload());
        assertNull("@Transient handler is not stored", found.getHandler());
        assertFalse("@Transient flag is not stored", found.isDelected());

        List<LoadTaskInfo> finishedDownloads = db.findAll(Selector.from(LoadTaskInfo.class)
                .where("state", ">", 4).and("serviceId", "=", server).and("isUpload", "=", false));
        assertEquals(1, finishedDownloads.size());
        assertEquals(State.SUCCESS, finishedDownloads.get(0).getState());
        assertEquals(2048, finishedDownloads.get(0).getProgress());
        assertEquals(1234567890123L, finishedDownloads.get(0).getTaskCompleteTime());

        List<LoadTaskInfo> withoutServer = db.findAll(Selector.from(LoadTaskInfo.class)
                .where("state", "<", 5).and("serviceId", "=", null));
        assertEquals(Arrays.asList(noServer), withoutServer);

        db.delete(uploading);
        assertTrue(db.findAll(Selector.from(LoadTaskInfo.class)
                .where("state", "<", 5).and("serviceId", "=", server)).isEmpty());
    }
}
