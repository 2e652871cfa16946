/*
 * Loads the pregnant and baby resource descriptions from JSON assets and keeps them as two lazily
 * created singletons. It also offers static entry points that open channels, documents, web pages,
 * search, goods and ask screens. load(Context) must run before the lookups, because it parses both
 * files and then indexes every channel by key into a shared static map. getCategory and
 * getChannel(int) translate the numeric constants into case-insensitive matches on category type
 * and channel name, and return null when nothing matches. openChannel with a URL falls back to a
 * plain web viewer when the key is not found.
 */
package com.zenvomex.pregnant.resource;

import android.content.Context;

import com.google.gson.stream.JsonReader;
import com.zenvomex.base.utils.IOUtils;
import com.zenvomex.pregnant.AskMainActivity;
import com.zenvomex.pregnant.GoodsDetailActivity;
import com.zenvomex.pregnant.KeySearchResultActivity;
import com.zenvomex.pregnant.NormalWebViewerActivity;
import com.zenvomex.pregnant.WebViewPagerActivity;
import com.zenvomex.pregnant.app.Configuration;
import com.zenvomex.pregnant.app.PregnantApp;
import com.zenvomex.pregnant.app.RequestConst;
import com.zenvomex.pregnant.data.Doc;
import com.zenvomex.pregnant.data.WebPageData;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

// 入口,封装从assets中得到json文件，解析json文件
public class Resource {
    /**
     * Channel ids for getChannel(int): values below BABY_CHANNEL_BEGIN (200) are looked up in the
     * pregnant resource, the rest in the baby resource.
     */
    public static final int PREGNANT_CHANNEL_TODAY_FOCUS = 100;
    public static final int PREGNANT_CHANNEL_TODAY_STORY = 101;
    public static final int PREGNANT_CHANNEL_YUNMA_STORY = 102;
    public static final int BABY_CHANNEL_BEGIN = 200;
    public static final int BABY_CHANNEL_STORY = 201;
    public static final int BABY_CHANNEL_SHIPU = 202;

    /**
     * Category ids for getCategory: pregnant ones run 0 to 5 (SCHOOL 0 through OTHER 5), baby ones
     * use 10 to 14.
     */
    public static final int PREGNANT_CATEGORY_SCHOOL = 0x00000000;
    public static final int PREGNANT_CATEGORY_OPENCLASS = PREGNANT_CATEGORY_SCHOOL + 1;
    public static final int PREGNANT_CATEGORY_SHIPU_FUN = PREGNANT_CATEGORY_OPENCLASS + 1;
    public static final int PREGNANT_CATEGORY_SHIPU_MONTH = PREGNANT_CATEGORY_SHIPU_FUN + 1;
    public static final int PREGNANT_CATEGORY_TODAY_FOCUS = PREGNANT_CATEGORY_SHIPU_MONTH + 1;
    public static final int PREGNANT_CATEGORY_OTHER = PREGNANT_CATEGORY_TODAY_FOCUS + 1;

    public static final int BABY_CATEGORY_SCHOOL = 0x0000000B;
    /**
     * getCategory has no case for this id, so it hits the default branch and yields null.
     */
    public static final int NEWBORN_CATEGORY_SCHOOL = 0x0000000A;
    public static final int NEWBIRTH_CATEGORY_SCHOOL = 0x0000000C;

    public static final int BABY_CATEGORY_SHIPU_FUN = 0x0000000D;
    public static final int BABY_CATEGORY_SHIPU_MONTH = 0x0000000E;

    /**
     * Each is created once, by loadPregnant or loadBaby, and stays null until that runs, so
     * getCategory and getChannel(int) need load to have run first.
     */
    private static Resource mPregnantRes;
    private static Resource mBabyRes;

    /**
     * Maps each channel's key to the channel across both resources; it is filled by load(Context),
     * so getChannel(String) returns null before that.
     */
    private static Map<String, ResourceChannel> channelmap = new HashMap<String, ResourceChannel>();

    String type = "";
    /**
     * publish and source come from the top-level fields of the parsed JSON.
     */
    long publish = 0;
    String source = "";

    /**
     * Appended to by parser and never cleared, which is why each instance is parsed only once.
     */
    List<ResourceCategory> categorys = new ArrayList<ResourceCategory>();

    private static void loadPregnantLocal() {

    }

    public static Resource loadPregnant(Context context) {
        // The null check makes this parse the asset at most once; if reading fails, the empty
        // instance is still kept and later calls do not retry.
        if (mPregnantRes == null) {
            mPregnantRes = new Resource();
            mPregnantRes.load(context, "resource/pregnant/resource.json", "PREGNANT");
        }

        return mPregnantRes;
    }

    public static Resource loadBaby(Context context) {
        if (mBabyRes == null) {
            mBabyRes = new Resource();
            mBabyRes.load(context, "resource/baby/resource.json", "BABY");
        }

        return mBabyRes;
    }

    /**
     * Both loads come first because the loops below read their categories. Baby channels are put
     * after pregnant ones, so a key present in both maps to the baby channel. Calling load again
     * just re-puts the same entries.
     */
    public static void load(Context context) {
        loadPregnant(context);
        loadBaby(context);

        //fill channel map
        for (ResourceCategory category : mPregnantRes.categorys) {
            //add pregnant
            for (ResourceChannel channel : category.channels) {
                channelmap.put(channel.getKey(), channel);
            }
        }

        for (ResourceCategory category : mBabyRes.categorys) {
            //add baby
            for (ResourceChannel channel : category.channels) {
                channelmap.put(channel.getKey(), channel);
            }
        }
    }

    public static ResourceChannel getChannel(String name) {
        return channelmap.get(name);
    }

    public static Resource getPregnantRes() {
        return mPregnantRes;
    }

    private void load(Context context, String filename, String Source) {
        try {
            String resourceString = IOUtils.readString(context.getResources().getAssets().open(filename));
            parser(resourceString, categorys, Source);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Source, e.g. PREGNANT or BABY, is the tag the caller passes down to each category, separate
     * from the source field read from the JSON into this.source. Expects a top-level object whose
     * resource member is an array of categories.
     */
    public void parser(String resourcestring, List<ResourceCategory> categorys, String Source) {
        JsonReader reader = new JsonReader(new StringReader(resourcestring));
        try {
            reader.beginObject();
            while (reader.hasNext()) {
                String element = reader.nextName();
                if (element.equals("publish")) {
                    this.publish = Long.parseLong(reader.nextString());
                } else if (element.equals("source")) {
                    this.source = reader.nextString();
                } else if (element.equals("resource")) {
                    ResourceCategory.parser(reader, categorys, Source);
                } else {
                    // Other members are skipped with nextString, so they must be strings or
                    // numbers; an object, array or null there raises IllegalStateException, which
                    // this catch does not cover.
                    reader.nextString();
                }
            }
            reader.endObject();
            reader.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Each case scans the matching resource for the first category whose type equals the given
     * text, ignoring case; e.g. 4 (PREGNANT_CATEGORY_TODAY_FOCUS) finds type TODAY_FOCUS. A case
     * with no match breaks out to the final return null, and ids without a case return null at
     * once.
     */
    public static ResourceCategory getCategory(int id) {
        switch (id) {
            case PREGNANT_CATEGORY_SCHOOL:
                for (ResourceCategory category : mPregnantRes.categorys) {
                    if (category.type.equalsIgnoreCase("SCHOOL")) {
                        return category;
                    }
                }
                break;
            case PREGNANT_CATEGORY_OPENCLASS:
                for (ResourceCategory category : mPregnantRes.categorys) {
                    if (category.type.equalsIgnoreCase("OPENCLASS")) {
                        return category;
                    }
                }
                break;
            case PREGNANT_CATEGORY_SHIPU_FUN:
                for (ResourceCategory category : mPregnantRes.categorys) {
                    if (category.type.equalsIgnoreCase("SHIPU_FUN")) {
                        return category;
                    }
                }
                break;
            case PREGNANT_CATEGORY_SHIPU_MONTH:
                for (ResourceCategory category : mPregnantRes.categorys) {
                    if (category.type.equalsIgnoreCase("SHIPU_MONTH")) {
                        return category;
                    }
                }
                break;
            case PREGNANT_CATEGORY_TODAY_FOCUS:
                for (ResourceCategory category : mPregnantRes.categorys) {
                    if (category.type.equalsIgnoreCase("TODAY_FOCUS")) {
                        return category;
                    }
                }
                break;
            case PREGNANT_CATEGORY_OTHER:
                for (ResourceCategory category : mPregnantRes.categorys) {
                    if (category.type.equalsIgnoreCase("OTHERS")) {
                        return category;
                    }
                }
                break;

            // Baby category types carry a BABY- or NEWBIRTH- prefix and are searched in mBabyRes.
            case BABY_CATEGORY_SCHOOL:
                for (ResourceCategory category : mBabyRes.categorys) {
                    if (category.type.equalsIgnoreCase("BABY-SCHOOL")) {
                        return category;
                    }
                }
                break;

            case NEWBIRTH_CATEGORY_SCHOOL:
                for (ResourceCategory category : mBabyRes.categorys) {
                    if (category.type.equalsIgnoreCase("NEWBIRTH-SCHOOL")) {
                        return category;
                    }
                }
                break;

            case BABY_CATEGORY_SHIPU_FUN:
                for (ResourceCategory category : mBabyRes.categorys) {
                    if (category.type.equalsIgnoreCase("BABY-SHIPU_FUN")) {
                        return category;
                    }
                }
                break;

            case BABY_CATEGORY_SHIPU_MONTH:
                for (ResourceCategory category : mBabyRes.categorys) {
                    if (category.type.equalsIgnoreCase("BABY-SHIPU_MONTH")) {
                        return category;
                    }
                }
                break;
            default:
                return null;
        }

        return null;
    }


    /**
     * Searches every category but only one (type, channel name) pair per id: 100 gives
     * TODAY_FOCUS/day_focus, 101 gives TODAY_FOCUS/day_story, 102 gives OTHERS/yunma_story, and
     * 201 gives OTHERS/baby_story in the baby resource. Any other id, such as 150 or 202, scans
     * without a match and returns null, and negative ids take the pregnant branch.
     */
    public static ResourceChannel getChannel(int id) {
        //pregnant
        if (id < BABY_CHANNEL_BEGIN) {
            for (ResourceCategory category : mPregnantRes.categorys) {
                if (id == PREGNANT_CHANNEL_TODAY_FOCUS) {
                    if (category.type.equalsIgnoreCase("TODAY_FOCUS")) {

                        for (ResourceChannel channel : category.channels) {
                            if (channel.name.equalsIgnoreCase("day_focus")) {
                                return channel;
                            }
                        }
                    }
                } else if (id == PREGNANT_CHANNEL_TODAY_STORY) {
                    if (category.type.equalsIgnoreCase("TODAY_FOCUS")) {
                        for (ResourceChannel channel : category.channels) {
                            if (channel.name.equalsIgnoreCase("day_story")) {
                                return channel;
                            }
                        }
                    }
                } else if (id == PREGNANT_CHANNEL_YUNMA_STORY) {
                    if (category.type.equalsIgnoreCase("OTHERS")) {
                        for (ResourceChannel channel : category.channels) {
                            if (channel.name.equalsIgnoreCase("yunma_story")) {
                                return channel;
                            }
                        }
                    }
                }
            }

        } else {
            //baby
            for (ResourceCategory category : mBabyRes.categorys) {
                if (id == BABY_CHANNEL_STORY) {
                    if (category.type.equalsIgnoreCase("OTHERS")) {
                        for (ResourceChannel channel : category.channels) {
                            if (channel.name.equalsIgnoreCase("baby_story")) {
                                return channel;
                            }
                        }

                    }
                }
            }
        }

        return null;
    }

    /**
     * Does nothing when the id maps to no channel.
     */
    public static void openChannel(Context context, int id) {
        ResourceChannel ret = getChannel(id);
        if (ret != null)
            ret.Open(context);
    }


    /**
     * Looks the channel up by key in the map filled by load(Context); when it is absent, for
     * instance before load has run, the given url is opened in NormalWebViewerActivity instead.
     * Both paths start activities from PregnantApp.mContext rather than a caller-supplied context.
     */
    public static void openChannel(String channel, String url) {
        //1.find channel
        ResourceChannel ret = getChannel(channel);
        if (ret != null) {
            ret.Open(PregnantApp.mContext);
        } else {
            //the channel not find
            //open web
            WebPageData wpd = new WebPageData();
            wpd.setOpenUrl(url);
            PregnantApp.mContext.startActivity(NormalWebViewerActivity.createIntent(wpd));
        }

    }

    /**
     * mode and index are passed unchanged to WebViewPagerActivity.createIntent.
     */
    public static void openDayfocusDoc(Context context, int mode, int index) {
        context.startActivity(WebViewPagerActivity.createIntent(mode, index));
    }

    public static void openDoc(Context context, long docId) {
        // Builds scheme + API_DOC_VIEW + ?did=<docId>&user_id=<current user id>; e.g. docId 42
        // yields ...?did=42&user_id=<id>, with the user taken from PregnantApp.getUser_2().
        String url = Configuration.getScheme() + RequestConst.API_DOC_VIEW;
        String docUrl = url + "?did=" + docId + "&user_id=" + PregnantApp.getUser_2().user_id;
        WebPageData wpd = new WebPageData();
        wpd.setOpenUrl(docUrl);
        context.startActivity(NormalWebViewerActivity.createIntent(wpd));
    }

    public static void openDoc(Context context, String title, Doc doc) {
        String url = Configuration.getScheme() + RequestConst.API_DOC_VIEW;
        // Uses the same document URL as the id-only openDoc, but the viewer also gets the caller's
        // title, the doc summary and sharing enabled.
        String docUrl = url + "?did=" + doc.getId() + "&user_id=" + PregnantApp.getUser_2().user_id;

        WebPageData wpd = new WebPageData();
        wpd.setUseTitle(true);
        wpd.setTitle(title);
        wpd.setSummury(doc.getSummary());
        wpd.setCanBeShared(true);
        wpd.setShareTitle(doc.getTitle());
        // Shared links are the document URL with &share=true&client=android appended, while the
        // page itself opens the plain URL.
        wpd.setShareUrl(docUrl + "&share=true&client=android");
        wpd.setOpenUrl(docUrl);
        context.startActivity(NormalWebViewerActivity.createIntent(wpd));
    }

    public static void openUrl(String url) {
        WebPageData wpd = new WebPageData();
        wpd.setOpenUrl(url);
        PregnantApp.mContext.startActivity(NormalWebViewerActivity.createIntent(wpd));
    }

    public static void downloadApk(Context context, String url) {
        PregnantApp.getAppInstance().gotoServerDownloadConfirm(context, url);
    }

    public static void openAudio(String url) {
    }

    public static void openVideo(String url) {
    }

    public static void openMarket(String name) {
        PregnantApp.getAppInstance().gotoMarketDownload(name);
    }

    public static void openSearch(String name, String keyword) {
        // Does nothing unless keyword is non-empty and name is non-null; an empty name is still
        // passed on.
        if ((keyword != null) && (keyword.length() > 0) && (name != null)) {
        	PregnantApp.mContext.startActivity(KeySearchResultActivity.createIntent(name, keyword));
        }
    }

    public static void openGoodsUrl(Context ctx, String url) {
    	ctx.startActivity(GoodsDetailActivity.createIntent(url));
    }

    public static void openAskChannel(String type) {
        // BABY opens the ask screen with 1, while PREGNANT and every other value open it with 0,
        // compared ignoring case; a null type throws NullPointerException.
        if (type.equalsIgnoreCase("PREGNANT")) {
            PregnantApp.getAppInstance().startActivity(AskMainActivity.createIntent(0));
        } else if (type.equalsIgnoreCase("BABY")) {
            PregnantApp.getAppInstance().startActivity(AskMainActivity.createIntent(1));
        } else {
            PregnantApp.getAppInstance().startActivity(AskMainActivity.createIntent(0));
        }
    }

    public static void openGoodsChannel(String type) {
        if (type.equalsIgnoreCase("PREGNANT")) {
        } else if (type.equalsIgnoreCase("BABY")) {
        } else if (type.equalsIgnoreCase("BIRTH")) {
        } else if (type.equalsIgnoreCase("FASHION")) {
        } else if (type.equalsIgnoreCase("MORE")) {
        }
    }


}
