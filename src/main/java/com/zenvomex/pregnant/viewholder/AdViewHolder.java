/*
 * Inflates one ad row from the aditem layout and fills it from an Ad. bind shows each of the
 * picture, summary and action views only when its source field is non-empty. A shown view is
 * tagged with the Ad and gets one shared click listener; an empty field hides the view and
 * detaches the listener. A click reads the Ad back from the view's tag and passes it, with the
 * root's Context, to the application's ad handler.
 */
package com.zenvomex.pregnant.viewholder;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dratatec.pregnant.fortyweeks.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zenvomex.base.utils.ViewUtils;
import com.zenvomex.pregnant.app.PregnantApp;
import com.zenvomex.pregnant.data.Ad;

public class AdViewHolder {

	View container;
	
	private ImageView ad_picture; 
	private TextView ad_summary; 
	private TextView ad_action; 
	Context mContext = null;
	
	/**
	 * root supplies both the inflation parent and the Context later handed to the ad handler on
	 * click.
	 */
	public AdViewHolder(ViewGroup root) {
		container = ViewUtils.newInstance(root, R.layout.aditem);
		mContext = root.getContext();
		ad_picture = (ImageView) container.findViewById(R.id.ad_picture);
		ad_summary = (TextView) container.findViewById(R.id.ad_summary);
		ad_action = (TextView) container.findViewById(R.id.ad_action);
	}

	/**
	 * Call this on every reuse: each branch resets visibility and the listener, so a view hidden
	 * for this Ad never keeps a click listener from an earlier one.
	 */
	public void bind(Ad item) {
		if(item.getSummary() != null && item.getSummary().length() > 0) {
			ad_summary.setText(item.getSummary());
			ad_summary.setVisibility(View.VISIBLE);
			ad_summary.setOnClickListener(mListener);
			ad_summary.setTag(item);
		} else {
			ad_summary.setVisibility(View.GONE);
			ad_summary.setOnClickListener(null);
		}
		if(item.getImage() != null && item.getImage().length() > 0) {
			ad_picture.setVisibility(View.VISIBLE);
			// The same placeholder is used while loading and on failure, and images are cached in
			// memory and on disk; RGB_565 takes two bytes per pixel instead of four.
			DisplayImageOptions options = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.default_pic_none)
			.showImageOnFail(R.drawable.default_pic_none)
			.cacheInMemory(true)
			.cacheOnDisk(true)
			.bitmapConfig(Bitmap.Config.RGB_565)
			.build();
			ImageLoader.getInstance().displayImage(item.getImage(), ad_picture, options);
			ad_picture.setOnClickListener(mListener);
			ad_picture.setTag(item);
		} else {
			ad_picture.setVisibility(View.GONE);
			ad_picture.setOnClickListener(null);
		}
		
		if(item.getTag() != null && item.getTag().length() != 0) {
			ad_action.setText(item.getTag());
			ad_action.setVisibility(View.VISIBLE);
			ad_action.setOnClickListener(mListener);
			ad_action.setTag(item);
		} else {
			ad_action.setVisibility(View.GONE);
			ad_action.setOnClickListener(null);
		}
	}
	
	public View getView() {
		return container;
	}
	
	private View.OnClickListener mListener = new View.OnClickListener() {
		public void onClick(View v) {
			// The Ad comes from the tag set in bind, so one listener serves all three views.
			Ad ad = (Ad)(v.getTag());
			switch(v.getId()) {
			// The action view forwards any tagged Ad without checking its mime type.
			case R.id.ad_action:
				if(ad != null) {
					PregnantApp.getAppInstance().handAdItem(mContext, ad);
				}
				break;
			case R.id.ad_picture:
			case R.id.ad_summary: {
				// only the known mime types 0..4 are handled
				if(ad.getMimeType() == 0L || ad.getMimeType() == 4L || ad.getMimeType() == 3L
						|| ad.getMimeType() == 1L || ad.getMimeType() == 2L) {
					PregnantApp.getAppInstance().handAdItem(mContext, ad);
				}
			}
				break;
			}
		}
	};
}
