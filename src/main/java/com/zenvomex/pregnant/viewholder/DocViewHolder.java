/*
 * Builds one article row from the docitem layout and fills it with a Doc's summary, title,
 * thumbnail, source and read count. Each field is either shown, or hidden or cleared when empty,
 * so a recycled row never keeps values from the previous article.
 */
package com.zenvomex.pregnant.viewholder;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dratatec.pregnant.fortyweeks.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zenvomex.base.utils.ViewUtils;
import com.zenvomex.pregnant.data.Doc;

public class DocViewHolder {
    
	private Context mContext;
    private LinearLayout docitem;
    private TextView from;
    private TextView title;
    private ImageView image;
    private TextView readCount;
    private TextView content;
    
    public View container;
    
    /**
     * Inflates the row and caches its child views for repeated bind() calls.
     */
    public DocViewHolder(ViewGroup pv){
    	container = ViewUtils.newInstance(pv, R.layout.docitem);
    	mContext = pv.getContext();
		docitem = (LinearLayout)container.findViewById(R.id.docitem);
		title = (TextView)container.findViewById(R.id.title);
		content = (TextView)container.findViewById(R.id.content);
		image = (ImageView)container.findViewById(R.id.image);
		readCount = (TextView)container.findViewById(R.id.readcount);
		from = (TextView)container.findViewById(R.id.from);		
    }
    
    
    public void bind(Doc doc){
		// Empty summaries and titles collapse their views with GONE, so they take no space in the
		// row.
		if(doc.getSummary().length() > 0){
			content.setText(doc.getSummary());
			content.setVisibility(View.VISIBLE);
		}else{
			content.setVisibility(View.GONE);
		}
		if(doc.getTitle().length() > 0){
			title.setText(doc.getTitle());
			title.setVisibility(View.VISIBLE);
		}else{
			title.setVisibility(View.GONE);
		}
		// The loading icon serves as both placeholder and failure image. Loaded bitmaps are cached
		// in memory and on disk and decoded as RGB_565, which uses 2 bytes per pixel instead of
		// ARGB_8888's 4.
		DisplayImageOptions options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.icon_loading_128)
		.showImageOnFail(R.drawable.icon_loading_128)
		.cacheInMemory(true)
		.cacheOnDisk(true)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.build();
		// Without a thumbnail URL the image view is collapsed, and the loader is not called.
		if(doc.getThumbnail().length() > 0){
			ImageLoader.getInstance().displayImage(doc.getThumbnail(), image, options);
			image.setVisibility(View.VISIBLE);
		}else{
			image.setVisibility(View.GONE);
		}
		// An empty source clears the text instead of leaving the previous row's value.
		if(doc.getSource().length() > 0){
			from.setText(doc.getSource());
		}else{
			from.setText("");
		}
		// A zero read count clears the text so a recycled row does not keep the previous count.
		if(doc.getReadCount() > 0){
			readCount.setText(mContext.getString(R.string.read_count, doc.getReadCount()));
		}else{
			readCount.setText("");
		}
    }
    
    public View getView(){
    	return container;
    }
}
