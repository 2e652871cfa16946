/*
 * Feeds a hand-written note sync reply into NoteSyncRsp.parser and checks the note table
 * afterwards. Two local notes share sync id "a", and the reply holds one note with that id and one
 * with a new id "b". The local content must win for "a", and "b" must be inserted with the
 * server's tag and note id. Both local notes must be marked for sync again.
 */
package com.zenvomex.pregnant.rsp;

import static org.junit.Assert.assertEquals;

import com.google.gson.stream.JsonReader;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;
import com.zenvomex.pregnant.TestServer;
import com.zenvomex.pregnant.app.PregnantApp;
import com.zenvomex.pregnant.dao.DaoHelper;
import com.zenvomex.pregnant.record.Note;
import com.zenvomex.pregnant.record.NoteDao;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * How a note sync reply is merged into the local notes.
 */
@RunWith(RobolectricTestRunner.class)
public class NoteSyncRspTest {

    @BeforeClass
    public static void startServer() throws Exception {
        TestServer.start();
    }

    @Test
    public void aServerNoteWithALocalSyncIdKeepsTheLocalOneAndNewOnesAreAdded() throws Exception {
        DaoHelper helper = OpenHelperManager.getHelper(RuntimeEnvironment.getApplication(), DaoHelper.class);
        // Sets the app's data helper to this one, so code that reads PregnantApp.getDataHelper
        // uses the database the test queries.
        PregnantApp.setDataHelper(helper);
        Dao<Note, Integer> dao = helper.getNoteDao();
        NoteDao notes = new NoteDao();
        notes.delAll(dao);
        // Two local notes that got the same sync id (it is the creation millisecond).
        List<Note> local = new ArrayList<Note>();
        // Parsing from JSON gives both notes sync id "a", and dao.create then stores them as
        // parsed.
        Note.parser(new JsonReader(new StringReader(
                "[{\"sync_id\":\"a\",\"content\":\"本地\"},{\"sync_id\":\"a\",\"content\":\"本地二\"}]")), local);
        for (Note note : local) {
            dao.create(note);
        }

        NoteSyncRsp rsp = new NoteSyncRsp();
        rsp.parser("{\"ret\":1,\"changed_rets\":[],\"notes\":["
                + "{\"note_id\":\"5\",\"sync_id\":\"a\",\"content\":\"服务器\",\"tag_id\":2},"
                + "{\"note_id\":\"6\",\"sync_id\":\"b\",\"content\":\"新的\",\"tag_id\":3}],\"total_counts\":2}");

        List<Note> a = notes.findBySyncId(dao, "a");
        // Only one note keeps sync id "a", and it holds the first local content rather than the
        // server's.
        assertEquals(1, a.size());
        assertEquals("本地", a.get(0).getContent());
        List<Note> b = notes.findBySyncId(dao, "b");
        assertEquals("新的", b.get(0).getContent());
        assertEquals(3, b.get(0).getTagId());
        // note_id 6 in the reply becomes the remote id, and tag_id 3 becomes the tag.
        assertEquals(6, b.get(0).getRemoteid());
        // Both local copies go up again, the second under a sync id of its own.
        assertEquals(2, notes.loadNeedSyncCount(dao));
        // Three notes remain: the first local one under "a", the second under its own new sync id,
        // and "b" from the server.
        assertEquals(3, rsp.getLocalTotalCount());
    }
}
