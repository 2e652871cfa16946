/*
 * Shows a single image in a GestureImageView, taken from either a local file path or a network URL
 * passed through createIntent's extras. onCreate returns early if either extra is missing or
 * empty. Local paths are wrapped as file URIs and displayed directly. Network URLs are loaded
 * through ImageLoader, with a listener that swaps the loading icon for the bitmap once it arrives.
 * Type values match ignoring case; any other type leaves only the loading icon visible.
 */
package com.zenvomex.pregnant;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import com.dratatec.pregnant.fortyweeks.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import guestureimageviewer.GestureImageView;

public class SingleImageViewerActivity extends MyActivity
{
	private final static String LAUNCH_ACTION = "com.zenvomex.pregnant.SingleImageViewerActivity";
	private String imageType = "";
	private String imageUrl = "";
	/**
	 * Extra keys shared by createIntent and onCreate.
	 */
	public static String IMAGE_TYPE = "type";
	public static String IMAGE_URL = "URL";
	public static String IMAGE_TYPE_LOCAL = "local";
	public static String IMAGE_TYPE_NETWORK = "network";

	public static Intent createIntent(String imageType, String imageUrl) {
		Intent intent = new Intent(LAUNCH_ACTION);
		intent.putExtra(IMAGE_TYPE, imageType);
		intent.putExtra(IMAGE_URL, imageUrl);
		return intent;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.single_picture_viewer);
		imageType = getIntent().getStringExtra(IMAGE_TYPE);
		imageUrl = getIntent().getStringExtra(IMAGE_URL);
		// A missing type or URL returns before any loading, leaving the layout's default views.
		if(imageType==null || imageType.length()==0)
			return;
		if(imageUrl==null || imageUrl.length()==0)
			return;

		// The same icon covers loading and failure, images are cached in memory and on disk, and
		// RGB_565 uses 2 bytes per pixel instead of 4.
		DisplayImageOptions options = new DisplayImageOptions.Builder()
	    	.showImageOnLoading(R.drawable.icon_loading_128)
	    	.showImageOnFail(R.drawable.icon_loading_128)		// 设置图片加载/解码过程中错误时候显示的图片
	    	.cacheInMemory(true)                        // 设置下载的图片是否缓存在内存中
	    	.cacheOnDisk(true)                          // 设置下载的图片是否缓存在SD卡中
	    	.bitmapConfig(Bitmap.Config.RGB_565).build(); 
		
		final GestureImageView image =  (GestureImageView) findViewById(R.id.image);
		final ImageView loading = (ImageView) findViewById(R.id.loading);
		// The gesture view starts hidden behind the loading icon; each branch below decides when
		// to reveal it.
		image.setVisibility(View.INVISIBLE);
		loading.setVisibility(View.VISIBLE);
		loading.setImageResource(R.drawable.icon_loading_128);
		if(imageType.equalsIgnoreCase(IMAGE_TYPE_LOCAL)) {
			String text = ImageDownloader.Scheme.FILE.wrap(imageUrl);
			image.setVisibility(View.VISIBLE);
			loading.setVisibility(View.GONE);
			// The view is shown at once, and the loading placeholder from options covers the wait.
			ImageLoader.getInstance().displayImage(text, image, options);
		} else if(imageType.equalsIgnoreCase(IMAGE_TYPE_NETWORK)) {
			  // Only completion is handled; if loading fails, the loading icon stays visible.
			  SimpleImageLoadingListener imageLoadingListener = new SimpleImageLoadingListener() {
		    @Override
		    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage)
		    {
		      super.onLoadingComplete(imageUri, view, loadedImage);
		      loading.setVisibility(View.GONE);
		      image.setVisibility(View.VISIBLE);
		      image.setImageBitmap(loadedImage);
		    }
		  };
		  // loadImage is not tied to a view, so the listener sets the bitmap itself.
		  ImageLoader.getInstance().loadImage(imageUrl, options, imageLoadingListener);
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	protected void onStart() {
		super.onStart();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
	}
}
