/*
 * Banner view that, when created from XML, reads an ad id from a custom attribute and fetches the
 * matching banner from the ad cache. It then either hides itself or shows the ad image, with a
 * height picked from the screen size. getAd must run before showAd, because showAd reads the myAd
 * field that getAd sets. The inflated layout is added to this view only when an ad exists. A click
 * on the picture hands the stored ad to the application's ad handler.
 */
package com.zenvomex.pregnant.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.dratatec.pregnant.fortyweeks.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zenvomex.helper.UtilHelper;
import com.zenvomex.pregnant.app.CacheMgr;
import com.zenvomex.pregnant.app.PregnantApp;
import com.zenvomex.pregnant.data.Ad;

public class MyBannerAd extends RelativeLayout {

    /**
     * The adid attribute is looked up under this URI, so the layout XML must declare its namespace
     * with exactly this value.
     */
    private final String namespace =  "http://com.zenvomex.pregnant.mybanner";
    private Context mContext;
    private ImageView adPicture;

    String imgUrl = "";

    private Ad myAd = null;
    /**
     * Default id, which the XML constructor replaces with the attribute value; that value is null
     * when the attribute is absent.
     */
    private String adId = "BANNER_NORMAL";

    public MyBannerAd(Context context) {
        super(context);
        mContext = context;
        LinearLayout.LayoutParams  params = new LinearLayout.LayoutParams(
        		LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        LayoutInflater layoutInflater = LayoutInflater.from(mContext);
        View  adView = layoutInflater.inflate(R.layout.ad_banner_item, null);
        find_view_init(adView);
        this.addView(adView, params);
    }

    public MyBannerAd(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        adId = attrs.getAttributeValue(namespace, "adid");
        LayoutInflater layoutInflater = LayoutInflater.from(mContext);
        View  adView = layoutInflater.inflate(R.layout.ad_banner_item, null);
        find_view_init(adView);

        getAd();
        showAd(adView);
    }

    public MyBannerAd(Context context, String adId) {
        super(context);
        mContext = context;
    }

    private void find_view_init(View adView) {
    	adPicture = (ImageView) adView.findViewById(R.id.ad_picture);
    }

    private void getAd() {
    	// A missing or empty id means no ad, so showAd hides the banner.
    	if(adId == null || adId.length() == 0) {
    		myAd = null;
    		return;
    	}
    	
    	//get banner ad
    	myAd = CacheMgr.getADCache().getBanner(adId);
    }

    private  void showAd(View adView) {
    	if((myAd == null) || (myAd.getImage().length() <= 0)) {
    		this.setVisibility(View.GONE);
    		adPicture.setOnClickListener(null);
    		return;
    	}

        this.setVisibility(View.VISIBLE);
        //set ad image
        DisplayImageOptions options = new DisplayImageOptions.Builder()
        .showImageOnLoading(R.drawable.default_pic_none)
        .showImageOnFail(R.drawable.default_pic_none)
        .cacheInMemory(true) 
        .cacheOnDisk(true)
        .bitmapConfig(Bitmap.Config.RGB_565)
        .build();
        ImageLoader.getInstance().displayImage(myAd.getImage(), adPicture, options );
        DisplayMetrics displayMetrics = mContext.getResources().getDisplayMetrics();

        // Banner height in dp depends on screen height in pixels: below 800 gives 60, 800 to 1280
        // gives 70, and above 1280 gives 80, so a screen 1920 pixels tall gets 80 dp.
        int adDpi = 80;
        if(displayMetrics.heightPixels < 800) {
        	adDpi = 60;
        } else if(displayMetrics.heightPixels <= 1280) {
        	adDpi = 70;
        } else {
        	adDpi = 80;
        }

        // Screens narrower than 1024 pixels stretch the image to fill the view; wider screens
        // scale it to fit while keeping its proportions.
        if(displayMetrics.widthPixels < 1024) {
        	adPicture.setScaleType(ImageView.ScaleType.FIT_XY);
        } else {
        	adPicture.setScaleType(ImageView.ScaleType.FIT_CENTER);
        }
        // The listener is attached only when an ad is shown, and its id check limits clicks to the
        // picture.
        adPicture.setOnClickListener(mOnClickListener);
        
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
        		RelativeLayout.LayoutParams.FILL_PARENT, UtilHelper.dip2px(mContext, adDpi));
        this.addView(adView, params);
    }

    View.OnClickListener mOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.ad_picture) {
				PregnantApp.getAppInstance().handAdItem(mContext, myAd);
			}
		}
    };
}
