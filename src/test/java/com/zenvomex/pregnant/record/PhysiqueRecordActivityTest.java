/*
 * Opens the Tools screen and clicks its grid tiles in order until one starts an intent with the
 * physique record action. It checks that this action resolves to PhysiqueRecordActivity. Two sets
 * of measurements are then saved through the record screen on the same day, and the list must
 * still hold one row showing the later values with two decimals.
 */
package com.zenvomex.pregnant.record;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.dratatec.pregnant.fortyweeks.R;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;
import com.zenvomex.pregnant.TestServer;
import com.zenvomex.pregnant.ToolsActivity;
import com.zenvomex.pregnant.dao.DaoHelper;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The Tools tile PHYSIQUE.RECORD opens the physique record, which keeps one record a day.
 */
@RunWith(RobolectricTestRunner.class)
public class PhysiqueRecordActivityTest {

    @BeforeClass
    public static void startServer() throws Exception {
        TestServer.start();
    }

    @Test
    public void theToolsTileRecordsToday() throws Exception {
        Dao<Physique, Integer> dao = OpenHelperManager.getHelper(RuntimeEnvironment.getApplication(), DaoHelper.class).getPhysiqueDao();
        // Clears stored records so the list counts only today's saves.
        dao.delete(dao.queryForAll());
        ToolsActivity tools = Robolectric.buildActivity(ToolsActivity.class).setup().get();
        GridView tiles = (GridView) tools.findViewById(R.id.gridview);
        Intent tile = null;
        // Walks tile positions from 0. A tile that starts nothing leaves tile null, and one with
        // another action fails the check, so the loop goes on to the next position.
        for (int i = 0; tile == null || !"com.dratatec.pregnant.fortyweek.PHYSIQUE.RECORD".equals(tile.getAction()); i++) {
            tiles.performItemClick(null, i, i);
            tile = shadowOf(tools).getNextStartedActivity();
        }
        assertEquals(PhysiqueRecordActivity.class.getName(),
                tools.getPackageManager().resolveActivity(tile, 0).activityInfo.name);

        // Opens the record screen with the same intent the tile started.
        PhysiqueRecordActivity screen = Robolectric.buildActivity(PhysiqueRecordActivity.class, tile).setup().get();
        ListView list = (ListView) screen.findViewById(R.id.listview);
        enter(screen, "55.5", "88", "80", "23.5");
        assertEquals(1, list.getAdapter().getCount());
        // A second save on the same day replaces the first instead of adding a row, so the count
        // stays at 1.
        enter(screen, "56", "88", "81", "23.5");
        assertEquals(1, list.getAdapter().getCount());
        String row = (String) list.getAdapter().getItem(0);
        // Saved values show with two decimals, for example 56 as 56.00 and 23.5 as 23.50.
        assertEquals(true, row.contains("56.00") && row.contains("81.00") && row.contains("23.50"));
    }

    private static void enter(PhysiqueRecordActivity screen, String weight, String bust, String waistline, String foot) {
        ((EditText) screen.findViewById(R.id.weight_edit)).setText(weight);
        ((EditText) screen.findViewById(R.id.bust_edit)).setText(bust);
        ((EditText) screen.findViewById(R.id.waistline_edit)).setText(waistline);
        ((EditText) screen.findViewById(R.id.foot_edit)).setText(foot);
        screen.findViewById(R.id.save_btn).performClick();
    }
}
