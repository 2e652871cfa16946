package com.zenvomex.pregnant.app;

import static org.junit.Assert.assertEquals;

import com.zenvomex.base.net.RetRsp;
import com.zenvomex.pregnant.TestServer;
import com.zenvomex.pregnant.data.Ask;
import com.zenvomex.pregnant.rsp.AskTimeLineRsp;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Asks through RequestApi, as the ask editor and the ask list call it, against the stub server.
 */
@RunWith(RobolectricTestRunner.class)
public class AskServerTest {

    @BeforeClass
    public static void startServer() throws Exception {
        TestServer.start();
    }

    @Test
    public void postedAskLeadsThePregnantTimeline() throws Exception {
        String content = "孕吐很厉害怎么办 " + System.nanoTime();
        TestServer.Callback<RetRsp> post = new TestServer.Callback<RetRsp>(new RetRsp());
        RequestApi.updateAsk(post, "PREGNANT", content, null);
        assertEquals(0, post.await().getRet());

        TestServer.Callback<AskTimeLineRsp> top = new TestServer.Callback<AskTimeLineRsp>(
                new AskTimeLineRsp(CacheMgr.getInstance().mCachedPregnantAsk));
        RequestApi.getAskTimeLineTop(top, "PREGNANT", 0L);
        Ask first = top.await().getTimeLine().get(0);
        assertEquals(content, first.getContent());
        assertEquals("孕吐", first.keyword1);
    }
}
