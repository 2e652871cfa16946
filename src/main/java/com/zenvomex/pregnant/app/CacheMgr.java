/*
 * Keeps one process-wide holder of the app's caches and exposes them through static accessors.
 * initilize must run once with a Context before anything else. It builds the holder, whose ask,
 * goods, reply, answer, complaint and HTML caches are created at field initialisation, while the
 * channel, ad, sync, system and doc-read caches need the Context and are built in the constructor.
 * Until then the static field is null, so getInstance and every accessor return null, and remove
 * and save do nothing. getAsk searches several ask caches in a fixed order to find one ask by
 * source and id.
 */
package com.zenvomex.pregnant.app;

import static com.zenvomex.pregnant.app.CacheConst.*;
import static com.zenvomex.pregnant.app.Constants.TYPE_BABY_NAME;
import static com.zenvomex.pregnant.app.Constants.TYPE_PREGNANT_NAME;

import android.content.Context;

import com.zenvomex.pregnant.cache.ADCache;
import com.zenvomex.pregnant.cache.AnswerCache;
import com.zenvomex.pregnant.cache.AskCache;
import com.zenvomex.pregnant.cache.ChannelCache;
import com.zenvomex.pregnant.cache.ComplaintCache;
import com.zenvomex.pregnant.cache.DocReadCache;
import com.zenvomex.pregnant.cache.GoodsCache;
import com.zenvomex.pregnant.cache.HtmlCache;
import com.zenvomex.pregnant.cache.ReplyCache;
import com.zenvomex.pregnant.cache.SyncCache;
import com.zenvomex.pregnant.cache.SysCache;
import com.zenvomex.pregnant.data.Ask;

public class CacheMgr {

    /**
     * Set only by initilize, and null until then, which every static helper checks.
     */
    static CacheMgr mCacheMgr;

    public final AskCache mCachedPregnantAsk = new AskCache(CACHE_ASK_PREGNANT_PREFIX,
            CACHE_ASK_PREGNANT_NAME,
            CACHE_DEFAULT_EXPIRED);

    public final AskCache mCachedBabyAsk = new AskCache(CACHE_ASK_BABY_PREFIX, CACHE_ASK_BABY_NAME, CACHE_DEFAULT_EXPIRED);

    //热门故意更新慢点
    public final AskCache mCachedHotAsk = new AskCache(CACHE_ASK_HOT_PREFIX, CACHE_ASK_HOT_NAME, CACHE_ASK_HOT_DEFAULT_EXPIRED);

    public final AskCache mCachedMineAsk = new AskCache(CACHE_ASK_MINE_PREFIX, CACHE_ASK_MINE_NAME, CACHE_DEFAULT_EXPIRED);

    /**
     * Not reachable through getAskTimeLineCache; getAskCache returns it, and getAsk checks it
     * first.
     */
    public final AskCache mCachedOtherAsk = new AskCache(CACHE_ASK_OTHER_PREFIX, CACHE_ASK_OTHER_NAME, CACHE_DEFAULT_EXPIRED);

    public final GoodsCache mCachedPregnantGoods = new GoodsCache(CACHE_GOODS_PREGNANT_NAME, CACHE_NEVER_EXPIRED);

    public final GoodsCache mCachedBabyGoods = new GoodsCache(CACHE_GOODS_BABY_NAME, CACHE_NEVER_EXPIRED);

    public final GoodsCache mCachedBirthGoods = new GoodsCache(CACHE_GOODS_BIRTH_NAME, CACHE_NEVER_EXPIRED);

    public final GoodsCache mCachedFashionGoods = new GoodsCache(CACHE_GOODS_FASHION_NAME, CACHE_NEVER_EXPIRED);

    public final GoodsCache mCachedMoreGoods = new GoodsCache(CACHE_GOODS_MORE_NAME, CACHE_NEVER_EXPIRED);

    //我的评论
    public final ReplyCache mCachedReply = new ReplyCache(CACHE_REPLY_PREFIX, CACHE_REPLY_NAME);

    //问题回复缓存
    public final AnswerCache mCachedAnswer = new AnswerCache(CACHE_ANSWER_PREFIX, CACHE_ANSWER_NAME);

    public final ComplaintCache mAskComplaintCache = new ComplaintCache(CACHE_ASK_COMPLAINT_PREFIX, CACHE_ASK_COMPLAINT_NAME, CACHE_NEVER_EXPIRED);

    public final ComplaintCache mAnswerComplaintCache = new ComplaintCache(CACHE_ANSWER_COMPLAINT_PREFIX, CACHE_ANSWER_COMPLAINT_NAME, CACHE_NEVER_EXPIRED);

    public final HtmlCache mCachedHtml = new HtmlCache(CACHE_HTML_PREFIX, CACHE_HTML_NAME, CACHE_HTML_MAX_CACHED);

    /**
     * These five caches need the Context, so the constructor assigns them instead of a field
     * initialiser.
     */
    public final ChannelCache mChannelCache;
    public final ADCache mAdCache;
    SyncCache mSyncCache;
    SysCache mSysCache;
    DocReadCache mDocReadCache;

    /**
     * Creates the holder on the first call and returns that same instance afterwards; the Context
     * passed on later calls is not used.
     */
    public static CacheMgr initilize(Context ctx){
        if (mCacheMgr == null){
            mCacheMgr = new CacheMgr(ctx);
        }
        return mCacheMgr;
    }

    /**
     * Returns null if initilize has not yet run.
     */
    public static CacheMgr getInstance(){
        return mCacheMgr;
    }

    CacheMgr(Context ctx){
        //初始化
        mChannelCache = new ChannelCache(ctx);

        mAdCache = new ADCache(ctx);

        mSyncCache = new SyncCache(ctx);

        mSysCache = new SysCache(ctx);

        mDocReadCache = new DocReadCache(ctx);

    }


    void clear(Context ctx){
    }

    /**
     * Removes the ask by its source and id from the pregnant, baby, hot and mine caches. Once the
     * holder exists, the ask must be non-null, since its getters are called without a check.
     */
    public static void remove(Ask ask){

        if (mCacheMgr == null){
            return;
        }

        mCacheMgr.mCachedPregnantAsk.remove(ask.getSource(), ask.getId());

        mCacheMgr.mCachedBabyAsk.remove(ask.getSource(), ask.getId());

        mCacheMgr.mCachedHotAsk.remove(ask.getSource(), ask.getId());

        mCacheMgr.mCachedMineAsk.remove(ask.getSource(), ask.getId());


    }

    /**
     * Only these three caches are saved here; before initilize the call returns without effect.
     */
    public static void save(){
        if (mCacheMgr != null){

            mCacheMgr.mCachedHotAsk.save();

            mCacheMgr.mCachedAnswer.save();

            mCacheMgr.mCachedReply.save();

        }
    }

    /**
     * This and the accessors below return the held cache, or null before initilize, so callers
     * must check the result.
     */
    public static ComplaintCache getAskComplaintCache(){
        if (mCacheMgr != null){
            return mCacheMgr.mAskComplaintCache;
        }

        return null;
    }

     public static ComplaintCache getAnswerComplaintCache(){
        if (mCacheMgr != null){
            return mCacheMgr.mAnswerComplaintCache;
        }

        return null;
    }


    public static AskCache getBabyAskCache(){
        if (mCacheMgr != null){
            return mCacheMgr.mCachedBabyAsk;
        }

        return null;
    }

    public static AskCache getPregnantAskCache(){
        if (mCacheMgr != null){
            return mCacheMgr.mCachedPregnantAsk;
        }

        return null;
    }

    public static AnswerCache getAnswerCache(){
        if (mCacheMgr != null){
            return mCacheMgr.mCachedAnswer;
        }

        return null;
    }

    public static HtmlCache getHtmlCache(){
        if (mCacheMgr != null){
            return mCacheMgr.mCachedHtml;
        }

        return null;
    }

    public static ChannelCache getChannelCache(){
        if (mCacheMgr != null){
            return mCacheMgr.mChannelCache;
        }

        return null;
    }

    public static ADCache getADCache(){
        if (mCacheMgr != null){
            return mCacheMgr.mAdCache;
        }

        return null;
    }

    public static SyncCache getSyncCache(){
        if (mCacheMgr != null){
            return mCacheMgr.mSyncCache;
        }
        return null;
    }

    public static SysCache getSysCache(){
        if (mCacheMgr != null){
            return mCacheMgr.mSysCache;
        }
        return null;
    }

    /**
     * Maps a feed name to its ask cache, comparing case-insensitively: "pregnant" or "PREGNANT"
     * gives the pregnant cache, "Hot" gives the hot cache, and any other name, such as "OTHER",
     * gives null. Once the holder exists, a null source throws NullPointerException.
     */
    public static AskCache getAskTimeLineCache(String source){

        if (mCacheMgr != null){
            if (source.equalsIgnoreCase(TYPE_PREGNANT_NAME)){
                return mCacheMgr.mCachedPregnantAsk;
            }
            else if (source.equalsIgnoreCase(TYPE_BABY_NAME)){
                return mCacheMgr.mCachedBabyAsk;
            }
            else if (source.equalsIgnoreCase("HOT")){
                return mCacheMgr.mCachedHotAsk;
            }
            else if (source.equalsIgnoreCase("MINE")){
                return mCacheMgr.mCachedMineAsk;
            }
        }

        return null;
    }


    public static AskCache getAskCache(){
        if (mCacheMgr != null){
            return mCacheMgr.mCachedOtherAsk;
        }
        return null;
    }



    /**
     * Returns the first hit in the order other, pregnant, baby, hot, mine, so when the same source
     * and id sit in several caches, the copy from the other-ask cache wins. Returns null if no
     * cache has it or initilize has not run.
     */
    public static Ask getAsk(String source, long id){
        if (mCacheMgr == null){
           return null;
        }

        Ask ask = mCacheMgr.mCachedOtherAsk.get(source, id);
        if (ask != null){
            return ask;
        }

        //从孕期取
        ask = mCacheMgr.mCachedPregnantAsk.get(source, id);
        if (ask != null){
            return ask;
        }


        //从育儿取
        ask = mCacheMgr.mCachedBabyAsk.get(source, id);
        if (ask != null){
            return ask;
        }

        //从热门取
       ask = mCacheMgr.mCachedHotAsk.get(source, id);
        if (ask != null){
            return ask;
        }

        //从我的取
        ask = mCacheMgr.mCachedMineAsk.get(source, id);
        if (ask != null){
            return ask;
        }

        return null;
    }

    public static ReplyCache getReplyCache(){
        if (mCacheMgr != null){
            return mCacheMgr.mCachedReply;
        }

        return null;

    }

    /**
     * Returns the doc-read cache built in the constructor, or null before initilize.
     */
    public static DocReadCache getDocReadChace(){
        if (mCacheMgr != null){
            return mCacheMgr.mDocReadCache;
        }

        return null;
    }

}
