/*
 * Checks a note's round trip through the stub server. After logging in and starting the app
 * service, a committed note must receive a remote id. All local notes are then wiped, and the sync
 * started with startSync(callback, true) must bring back the same note. The callback reports the
 * end through a two-slot array that the test polls.
 */
package com.zenvomex.pregnant.record;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.j256.ormlite.dao.Dao;
import com.zenvomex.pregnant.TestServer;
import com.zenvomex.pregnant.app.PregnantApp;
import com.zenvomex.pregnant.app.PregnantService;
import com.zenvomex.pregnant.sync.NoteSync;
import com.zenvomex.pregnant.sync.SyncCallback;

import java.util.List;
import java.util.concurrent.Callable;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

/**
 * Notes saved the way the note screen saves them, sent to the stub server and synced back.
 */
@RunWith(RobolectricTestRunner.class)
public class NoteServerTest {

    @BeforeClass
    public static void startServer() throws Exception {
        TestServer.start();
    }

    @Test
    public void savedNoteIsUploadedAndSyncedBackAfterALocalWipe() throws Exception {
        TestServer.logIn();
        // The splash screen starts this service; it hands the app its database.
        ServiceController<PregnantService> service = Robolectric.buildService(PregnantService.class).create().startCommand(0, 1);

        Dao<Note, Integer> dao = PregnantApp.getDataHelper().getNoteDao();
        final Note note = new Note();
        note.setContent("今天胎动十二次");
        // After commit the remote id is polled on this same object, so the server's id must be
        // written back into it.
        assertTrue(note.commit(dao));
        TestServer.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return note.getRemoteid() > 0;
            }
        });
        assertTrue(note.getRemoteid() > 0);

        // Removes every local note, so only the sync can bring the note back.
        new NoteDao().delAll(dao);
        // A final array lets the anonymous callback set values the test thread reads: slot 0 says
        // end ran, slot 1 holds its success flag.
        final boolean[] ended = new boolean[2];
        SyncCallback callback = new SyncCallback() {
            @Override
            public void begin() {
            }

            @Override
            public void progress(int current, int total) {
            }

            @Override
            public void end(boolean success) {
                ended[0] = true;
                ended[1] = success;
            }
        };
        // startSync is called with true as its second argument and must return true for the wait
        // below to end.
        assertTrue(NoteSync.startSync(callback, true));
        TestServer.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ended[0];
            }
        });
        assertTrue(ended[1]);
        // After the wipe, the sync id still finds exactly one note, with the same content and
        // remote id as before.
        List<Note> synced = new NoteDao().findBySyncId(dao, note.getSyncId());
        assertEquals(1, synced.size());
        assertEquals("今天胎动十二次", synced.get(0).getContent());
        assertEquals(note.getRemoteid(), synced.get(0).getRemoteid());
        // Destroys the service started for this test.
        service.destroy();
    }
}
