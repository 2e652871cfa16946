package com.zenvomex.pregnant;

import static com.zenvomex.pregnant.HomeSteps.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;

import com.dratatec.pregnant.fortyweeks.R;
import com.zenvomex.pregnant.data.WeekKnowledge;
import com.zenvomex.pregnant.data.WeekSection;
import com.zenvomex.pregnant.jswrap.DocJsWrap;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * J3: the week knowledge bundled (encrypted) in assets, from the home tab's week pager.
 */
@RunWith(RobolectricTestRunner.class)
public class WeekKnowTest {

    @Test
    public void everyWeekOfBothModesHasItsFourSections() {
        String[] titles = { "本周重点", "身体变化", "营养", "" };
        for (int type = 0; type <= 1; type++) {
            for (int week = 1; week <= WeekKnowledge.getCount(type); week++) {
                WeekKnowledge know = WeekKnowledge.getKnow(type, week);
                for (int s = 0; s < 4; s++) {
                    WeekSection section = know.getSection(s);
                    assertTrue(section.getTitle().startsWith(titles[s]));
                    assertFalse(section.getDocs().get(0).getContent().isEmpty());
                }
            }
        }
        assertEquals("产检贴士", WeekKnowledge.getKnow(0, 1).getSection(3).getTitle());
        assertEquals("育儿贴士", WeekKnowledge.getKnow(1, 1).getSection(3).getTitle());
        assertNotEquals(content(0, 12, 0), content(0, 13, 0));
        assertNotEquals(content(0, 12, 0), content(1, 12, 0));
    }

    static String content(int type, int week, int section) {
        return WeekKnowledge.getKnow(type, week).getSection(section).getDocs().get(0).getContent();
    }

    /** The home tab's page for the current week (day 136 is in week 20). */
    static View thisWeek(Activity main) {
        View page = shown(main.getWindow().getDecorView(), "孕20周（本周）");
        while (page.getId() != R.id.main_panel) {
            page = (View) page.getParent();
        }
        return page;
    }

    @Test
    public void weekButtonOpensThatWeeksSection() throws Exception {
        HomeSteps.pregnant(19 * 7 + 2);
        Activity main = Screens.start(MainActivity.createIntent()).get();
        View page = thisWeek(main);
        shown(page, "孕程过半");
        shown(page, "身长：约25.6厘米  体重：约300克");

        HomeSteps.tap(page, "身体变化");
        Activity know = Screens.next().get();
        shown(know.getWindow().getDecorView(), "孕20周-身体变化");
        WebView web = (WebView) know.findViewById(R.id.webview);
        assertEquals("file:///android_asset/tpl/doc/html/3/template.html", shadowOf(web).getLastLoadedUrl());
        DocJsWrap doc = (DocJsWrap) shadowOf(web).getJavascriptInterface("Doc");
        assertEquals("子宫底到达肚脐水平，每周体重增加约0.5公斤较为合适。", doc.loadData("content"));
    }

    @Test
    public void babyIconShowsTheWeeksPicture() throws Exception {
        HomeSteps.pregnant(19 * 7 + 2);
        Activity main = Screens.start(MainActivity.createIntent()).get();
        HomeSteps.tap(thisWeek(main).findViewById(R.id.baby_icon));
        Activity pictures = Screens.next().get();
        View page = shown(pictures.getWindow().getDecorView(), "孕20周胎儿");
        final ImageView image = (ImageView) ((View) page.getParent()).findViewById(R.id.image);
        TestServer.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return image.getDrawable() instanceof BitmapDrawable
                        && ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth() == 80;
            }
        });
        assertEquals(80, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());
    }
}
