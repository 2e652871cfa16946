/*
 * Exercises the note screen end to end under Robolectric. The app service is started and bound by
 * hand so the app has its database helper and sync. Every note and the sync cache are cleared
 * before the screen opens. write fills the editor, picks a tag from the tag dialog's grid and
 * saves. sync taps the title bar button and waits for its icon to return. The tests check the list
 * rows, the stored Note rows, and what the stub server's sync does to remote ids and to deleted
 * notes.
 */
package com.zenvomex.pregnant.record;

import com.zenvomex.pregnant.Screens;
import org.junit.After;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dratatec.pregnant.fortyweeks.R;
import com.j256.ormlite.dao.Dao;
import com.zenvomex.pregnant.TestServer;
import com.zenvomex.pregnant.app.CacheMgr;
import com.zenvomex.pregnant.app.PregnantApp;
import com.zenvomex.pregnant.app.PregnantService;

import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Notes from the note screen (title bar, More tab and Tools tile NOTE): written with a tag, listed,
 * kept in the database, deleted, and synced by the screen's sync button once logged in.
 */
@RunWith(RobolectricTestRunner.class)
public class NoteActivityTest {
    private NoteActivity screen;
    private Dao<Note, Integer> dao;

    @BeforeClass
    public static void startServer() throws Exception {
        TestServer.start();
    }

    @Before
    public void openNotes() throws Exception {
        // The splash screen starts this service; it hands the app its database and binds the sync.
        Application app = RuntimeEnvironment.getApplication();
        // startCommand(0, 1) passes no flags and start id 1.
        PregnantService service = Robolectric.buildService(PregnantService.class).create().startCommand(0, 1).get();
        // Registers the binder from onBind, so bindService calls for PregnantService connect to
        // this service instance under Robolectric.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, PregnantService.class), service.onBind(null));
        dao = PregnantApp.getDataHelper().getNoteDao();
        new NoteDao().delAll(dao);
        // No sync yet today (the sync button syncs at most once a day).
        CacheMgr.getSyncCache().clear();
        screen = Robolectric.buildActivity(NoteActivity.class, NoteActivity.createIntent()).setup().get();
        // Lets work the screen posted during setup run before a test touches the list.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void cancelRequests() {
        Screens.cancelRequests();
    }

    @Test
    public void aTaggedNoteIsListedStoredAndSentBySync() throws Exception {
        write("第一次感到胎动", NoteTagItem.TAG_QIAOQIAOHUA);

        ListView list = (ListView) screen.findViewById(R.id.noteListView);
        assertEquals(1, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("第一次感到胎动", ((TextView) row.findViewById(R.id.content)).getText().toString());
        assertEquals(NoteTagItem.getTitleById(screen, NoteTagItem.TAG_QIAOQIAOHUA),
                ((TextView) row.findViewById(R.id.tag)).getText().toString());
        final Note stored = dao.queryForAll().get(0);
        assertEquals(NoteTagItem.TAG_QIAOQIAOHUA, stored.getTagId());
        // -1 marks a note the server has not stored yet.
        assertEquals(-1, stored.getRemoteid());

        TestServer.logIn();
        // The sync runs only after logging in on the stub server.
        sync();
        // The server's id comes back once it has stored the note.
        assertTrue(dao.queryForId((int) stored.getId()).getRemoteid() > 0);
        // The note stays listed once, with no extra row from the server's reply.
        assertEquals(1, list.getAdapter().getCount());
        assertEquals(screen.getString(R.string.sync_note_success), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aDeletedNoteLeavesTheListAndTheDatabaseOnceSynced() throws Exception {
        write("产检改到周五", NoteTagItem.TAG_JIANCHA);
        ListView list = (ListView) screen.findViewById(R.id.noteListView);
        // A click on row 0 starts the note viewer; its intent is read back from the shadow.
        list.performItemClick(null, 0, 0);
        NoteViewActivity view = Robolectric.buildActivity(NoteViewActivity.class,
                shadowOf(screen).getNextStartedActivity()).setup().get();
        assertEquals("产检改到周五", ((EditText) view.findViewById(R.id.content_edit)).getText().toString());
        // The viewer's top-right button asks for deletion, and the dialog's positive button
        // confirms it.
        view.findViewById(R.id.top_right).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(0, list.getAdapter().getCount());
        // The note leaves the list, but its row stays in the table with deleted set to 1 until a
        // sync removes it.
        assertEquals(1, dao.queryForAll().get(0).getDeleted());

        // Logging in syncs the notes.
        TestServer.logIn();
        // Calling onLoginResult(true) directly, as after a successful login, starts the note sync.
        // The test then polls until the table is empty.
        PregnantApp.getAppInstance().onLoginResult(true);
        TestServer.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return dao.queryForAll().isEmpty();
            }
        });
        assertEquals(0, dao.queryForAll().size());
    }

    private void write(String content, int tagId) {
        ((EditText) screen.findViewById(R.id.content_edit)).setText(content);
        screen.findViewById(R.id.tag).performClick();
        ((GridView) ShadowDialog.getLatestDialog().findViewById(R.id.gridview)).performItemClick(null, tagId - 1, tagId - 1);
        screen.findViewById(R.id.save_btn).performClick();
    }


    /** Taps the title bar's sync button and waits until the screen shows the sync icon again. */
    private void sync() throws Exception {
        screen.findViewById(R.id.top_right).performClick();
        // The start toast appears as soon as the button is tapped, before any reply.
        assertEquals(screen.getString(R.string.sync_data_begin), ShadowToast.getTextOfLatestToast());
        TestServer.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shadowOf(((ImageView) screen.findViewById(R.id.top_right)).getDrawable())
                        .getCreatedFromResId() == R.drawable.icon_sync;
            }
        });
        // Idles once more so work posted as the sync ends, such as the list refresh and the result
        // toast, has run before the asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
