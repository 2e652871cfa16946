/*
 * Shows an article page inside a WebPage view under a header styled by channel. initSettings reads
 * URI, CHANNEL and TRANSCODEING from the intent and finishes when URI is missing. It takes the
 * header title and background from Navigator for the channel, then loads the address either
 * directly or through an external transcoding gateway. The favorite button is shown only while the
 * static favoriteDoc is set; clicking it marks that document as a favorite and commits it through
 * the data helper.
 */
package com.dratatec.pregnant.fortyweeks;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import data.Doc;
import data.Navigator;

import java.sql.SQLException;

import ui.WebPage;
import ui.base.BaseSherlockActivity;

public class WebActivity extends BaseSherlockActivity{
	private final static String logTag=WebActivity.class.getSimpleName();
	private WebPage webPage;
	private int channel=-1;
	private int transcode=0;
	@Override
	protected void onDestroy(){
		super.onDestroy();
		// favoriteDoc is static and so outlives the activity; clearing it here stops a later
		// WebActivity from showing the favorite button for this document.
		favoriteDoc=null;
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event){
		return super.onKeyDown(keyCode, event);
	}
	@Override
	protected void onStart(){
		super.onStart();
	}
	@Override
	public final boolean initSettings(Bundle param) {
		if(!super.initSettings(param)){
			return false;
		}
		Intent intent = this.getIntent();
		final String url=intent.getStringExtra("URI");
		// A missing TRANSCODEING extra defaults to 0, a direct load; only the value 1 sends the
		// page through the gateway.
		transcode=intent.getIntExtra("TRANSCODEING", 0);
		if(url==null){
			this.finish();
			return false;
		}else{
			// A missing CHANNEL extra gives -1, which is passed unchanged to Navigator for both
			// the title and the background.
			channel=intent.getIntExtra("CHANNEL", -1);
			this.setContentView(R.layout.webcontent);
			titleView2=(TextView)this.findViewById(R.id.top_title);
			titleView2.setText(Navigator.getTitle(this.channel));
			edgeView=(View)this.findViewById(R.id.top_edge);
			favoriteButton=(ImageView)this.findViewById(R.id.top_favorite);
			if(favoriteDoc!=null){
				favoriteButton.setVisibility(View.VISIBLE);
				favoriteButton.setOnClickListener(favoriteClickListener);
			}else{
				favoriteButton.setVisibility(View.INVISIBLE);
			}
			int imageResId=Navigator.getBackgroundRes(this.channel);
			this.titleView2.setBackgroundResource(imageResId);
			this.edgeView.setBackgroundResource(imageResId);
			this.context=this;

			this.webPage=(WebPage)this.findViewById(R.id.webpage);
			if(transcode==1){
				this.webPage.loadUrl("http://gate.baidu.com/tc?from=opentc&src="+url);
			}else{
				this.webPage.loadUrl(url);
			}
			return true;
		}
	}
	
	private View.OnClickListener emptyClickListener=new View.OnClickListener(){
		@Override
		public final void onClick(View v0) {}
	};
	private static Doc favoriteDoc=null;
	private View.OnClickListener favoriteClickListener=new View.OnClickListener(){
		@Override
		public final void onClick(View v){
			switch(v.getId()){
			case R.id.top_favorite:
				try {
					favoriteDoc.setFavorite(true);
					// The favcommit result picks the success or the error toast. An SQLException
					// is printed and also shows the error toast.
					if(favoriteDoc.favcommit(getDataHelper().getDataAccess())){
						Toast.makeText(context, context.getString(R.string.success_fav), Toast.LENGTH_SHORT).show();
					}else{
						Toast.makeText(context, context.getString(R.string.error_fav), Toast.LENGTH_SHORT).show();
					}
				} catch (SQLException e) {
					e.printStackTrace();
					Toast.makeText(context, context.getString(R.string.error_fav), Toast.LENGTH_SHORT).show();
				}
				break;
			}
		}
	};
	
	private TextView titleView2;
	private View edgeView;
	private ImageView favoriteButton;

	WebPage.TitleListener titleListener=new WebPage.TitleListener(){
		@Override
		public final void onTitleChanged(final String title) {
			// Returns quietly when the header view has not been set yet; a null title leaves the
			// current header text in place.
			if(titleView2 == null)return;
			if(title!=null){
				titleView2.setText(title);
			}
		}
	};
}
