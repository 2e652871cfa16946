/*
 * Checks the cache rules through their public calls: a complaint cache that keeps entries in
 * arrival order with a count limit and an expiry, an HTML cache that evicts by least recent use,
 * and two caches kept under the Robolectric application context. Each test builds its own cache
 * objects and reads back what it put.
 */
package com.zenvomex.pregnant.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import com.google.gson.stream.JsonReader;
import com.zenvomex.pregnant.data.Ad;

import java.io.StringReader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Keep, expire and evict rules of the app's caches over the base FIFO, LRU and file caches.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CacheRulesTest {

    @Test
    public void fifoCacheDropsTheOldestBeyondItsCapacity() {
        ComplaintCache cache = new ComplaintCache("ask_", "complaint", 0);
        // Ids 0 through 100 make 101 puts under one key. Only id 0 may be gone afterwards while id
        // 1 stays, so the cache holds exactly 100 entries and drops the oldest.
        for (long id = 0; id <= 100; id++) {
            cache.put("PREGNANT", id);
        }
        assertFalse(cache.get("PREGNANT", 0));
        assertTrue(cache.get("PREGNANT", 1));
        assertTrue(cache.get("PREGNANT", 100));
        assertTrue(cache.isFull());
    }

    @Test
    public void fifoCacheForgetsAfterItsExpiry() throws InterruptedException {
        ComplaintCache cache = new ComplaintCache("ask_", "complaint", 50);
        cache.put("BABY", 9);
        assertTrue(cache.get("BABY", 9));
        // 80 ms passes the 50 ms expiry given to the constructor, with room for timer slack. The
        // expired read must also leave the cache empty.
        Thread.sleep(80);
        assertFalse(cache.get("BABY", 9));
        assertTrue(cache.isEmpty());
    }

    @Test
    public void lruCacheDropsTheLeastRecentlyUsed() {
        HtmlCache cache = new HtmlCache("html_", "html", 2);
        cache.put("a", "<p>a</p>");
        cache.put("b", "<p>b</p>");
        // Reading "a" makes "b" the least recently used of the two entries, so putting "c" into
        // this two-entry cache must evict "b" and keep "a".
        cache.get("a");
        cache.put("c", "<p>c</p>");
        assertEquals("<p>a</p>", cache.get("a"));
        assertNull(cache.get("b"));
        assertEquals("<p>c</p>", cache.get("c"));
    }

    @Test
    public void fileCacheKeepsEntriesForTheirLifetime() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        DocReadCache read = new DocReadCache(ctx);
        read.put(3, 1500000000L);
        assertEquals(1500000000L, read.get(3));

        // The startup ad lives until its stop time, 1-2 s from now.
        long stop = System.currentTimeMillis() / 1000 + 2;
        // stop_time is sent as a string of epoch seconds, matching the division by 1000 above.
        Ad ad = Ad.parser(new JsonReader(new StringReader("{\"key\":\"STARTUP\",\"stop_time\":\"" + stop + "\"}")));
        ADCache ads = new ADCache(ctx);
        ads.putStartup(ad);
        assertEquals("STARTUP", ads.getStartup().getKey());
        // 2100 ms passes the stop time, which lies at most 2 s ahead. The doc-read entry put
        // earlier must outlive the ad's expiry.
        Thread.sleep(2100);
        assertNull(ads.getStartup());
        assertEquals(1500000000L, read.get(3));
    }
}
