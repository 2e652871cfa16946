/*
 * Shows one doc as a web page, either the remote page fetched by doc id (online) or a bundled
 * template filled from a Doc read from storage (offline). A header shows the comment count, and
 * controls open the comment screen, post a comment and mark the doc as a favorite. createIntent
 * packs the DID, SOURCE and CUSTOM_TITLE extras, which initSettings reads back; setup stops when
 * the app isn't ready or the id isn't positive. Worker threads load the Doc and post
 * MSG_LOAD_DOC_PAGE to the main-thread handler, which fills the header. The doc field is written
 * on worker threads and read on the main thread.
 */
package com.dratatec.pregnant.fortyweeks;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import data.Doc;
import data.Navigator;

import java.sql.SQLException;

import pregnant.PregnantApp;

import ui.DocWebPage;
import ui.base.ActivityLauncher;
import ui.base.BaseSherlockActivity;

public class DocWebActivity extends BaseSherlockActivity {
	private final static String TAG=DocWebActivity.class.getSimpleName();
	
	 /**
	  * Sends an empty custom title, which initSettings treats like no title, so the page keeps its
	  * own.
	  */
	 public static Intent createIntent(long did,int source){
	    	final Intent intent=new Intent("com.dratatec.pregnant.fortyweek.DOCWEBPAGE");
	    	intent.putExtra("DID", did);
	    	intent.putExtra("SOURCE", source);
	    	intent.putExtra("CUSTOM_TITLE", "");
	    	return intent;
	    }
	 
	 /**
	  * A null or empty customTitle is skipped by the length check in initSettings.
	  */
	 public static Intent createIntent(long did,int source,String customTitle){
	    	final Intent intent=new Intent("com.dratatec.pregnant.fortyweek.DOCWEBPAGE");
	    	intent.putExtra("DID", did);
	    	intent.putExtra("SOURCE", source);
	    	intent.putExtra("CUSTOM_TITLE", customTitle);
	    	return intent;
	    }
	 
	 private RelativeLayout header;
	 private DocWebPage page;
	 /**
	  * Read from the DID extra, and only kept when positive.
	  */
	 long docId;
	 /**
	  * Stays null until a worker thread loads it from storage; in online mode that happens only on
	  * a favorite click.
	  */
	 Doc doc;
	 TextView topHint,topTitle;
	 private ImageView topMore,topFavorite;
	 private View topEdge;
	 private Display display;
	 private EditText commentEdit;
	 private TextView commentSend;
	 private DateChangedReceiver dateReceiver;
	 /**
	  * Picks the remote URL or the asset template, and decides whether the load-finished listener
	  * and the startup storage read are set up.
	  */
	 private boolean online=true;
	 /**
	  * Comes from SOURCE: 100 hides the favorite button, and it also picks the header background
	  * and is passed on to the comment screen.
	  */
	 private int source=-1;
	 private String customTitle="";
	@Override
	protected void onResume() {
		Log.d(TAG,"onResume()");
		super.onResume();
	}
	 @Override
		protected void onStart() {
			super.onStart();
		}
	 @Override
	 protected void onDestroy() {
		 // Pairs with the registration at the top of initSettings, which runs before any early
		 // return.
		 unregisterReceiver(dateReceiver);
		 super.onDestroy();
	 }
	@Override
	public boolean initSettings(Bundle savedInstanceState) {
		Log.d(TAG,"onCreate()");
		// Registered before the checks that can return false, so the unregister in onDestroy
		// always has a registration to match.
		final IntentFilter filter=new IntentFilter("com.dratatec.pregnant.fortyweek.EXPECTED.DATE.CHANGED");
		dateReceiver=new DateChangedReceiver();
		registerReceiver(dateReceiver, filter);
		if (!super.initSettings(savedInstanceState)){
			return false;
		}
		if (!PregnantApp.isReady(mContext,true)){
			return false;
		}
		Intent intent=getIntent();
		docId=intent.getLongExtra("DID", -1);
		source=intent.getIntExtra("SOURCE", -1);
		// A missing DID defaults to -1, so that, like 0, stops setup here.
		if (docId<=0){
    		return false;
    	}
		
		customTitle=intent.getStringExtra("CUSTOM_TITLE");
		setContentView(R.layout.docwebpage);
		display = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		
		header=(RelativeLayout)this.findViewById(R.id.header);    	
    	doc=null;
    	
    	
    	page=(DocWebPage)findViewById(R.id.docpage);
    	
    	if (customTitle!=null&&customTitle.length()>0){
    		page.setCustomTitle(customTitle);
    	}
		
		
		
		if (!online){
			page.load("file:///android_asset/tpl/doc/html/3/template.html");
		}else{
			// The user name is URI-encoded so characters such as spaces or & cannot break the
			// query string.
			page.load("https://www.docs-host.example/pregnant.php/mc/doc/"+docId+"?user_name="+Uri.encode(app.getUser().getUserName()));
		}
		// Offline, both the template's load-finished callback and the storage thread post
		// MSG_LOAD_DOC_PAGE; a message that arrives while doc is still null does nothing, and the
		// later one fills the header.
		if (!online){
			page.setOnLoadingFinished(
					loadingListener, null);
		}
		
		topHint=(TextView)findViewById(R.id.top_hint);
		topTitle=(TextView)findViewById(R.id.top_title);
		topMore=(ImageView)findViewById(R.id.top_more);
		topEdge=(View)findViewById(R.id.top_edge);
		
		commentEdit=(EditText)findViewById(R.id.comment_edit);
		commentSend=(TextView)findViewById(R.id.comment_send);
		
		topFavorite=(ImageView)findViewById(R.id.top_favorite);
		if (source==100){
			topFavorite.setVisibility(View.INVISIBLE);
		}
		// One background resource is shared by the title and the edge, so the header reads as one
		// bar.
		final int resource=Navigator.getHeaderBackground(source);
		
		topTitle.setBackgroundResource(resource);
		topEdge.setBackgroundResource(resource);
		topHint.setOnClickListener(clickListener);
		topTitle.setOnClickListener(clickListener);
		topMore.setOnClickListener(clickListener);
		topFavorite.setOnClickListener(clickListener);
		commentSend.setOnClickListener(clickListener);
		if (!online){
			// Reads storage off the main thread and hands the result to the handler.
			new Thread(new Runnable(){
				public void run() {
					doc=storage.getDoc(docId);
					if (handler!=null){
						handler.sendEmptyMessage(MSG_LOAD_DOC_PAGE);
					}
				}
			}).start();
		}
		
		return true;
	}
	
	/**
	 * Gets the handler through mContext's getHandler, which this activity overrides to return its
	 * own handler.
	 */
	private DocWebPage.LoadingListener loadingListener=new DocWebPage.LoadingListener(){

		public void onFinished(DocWebPage webPage, String url, Object params) {
			Log.d(TAG,"OnFinished  :"+url);
			Message msg=new Message();
			msg.what=MSG_LOAD_DOC_PAGE;		
			final Handler handler=((BaseSherlockActivity)mContext).getHandler();
			if (handler!=null){
				handler.sendEmptyMessage(MSG_LOAD_DOC_PAGE);
			}
		}
		
	};
	/**
	 * 101 is also the code the date receiver sends.
	 */
	private final static int MSG_LOAD_DOC_PAGE=105,MSG_EXPECTED_DATE_CHANGED=101;
	private View.OnClickListener clickListener=new View.OnClickListener(){

		public void onClick(final View v) {
			switch(v.getId()){
			case R.id.top_title:
				((ActivityLauncher)mContext).launchActivity(mContext,CommentActivity.createIntent(docId, source));
				break;
			case R.id.comment_send:
				sendComment();
				break;
			case R.id.top_favorite:
			case R.id.favorite_add:
				// If no doc is loaded yet, it is fetched in the background; once it is there the
				// click is taken again on the main thread by the else branch, which commits it and
				// shows a toast. A doc that storage doesn't hold fails like a failed commit.
				if (doc==null){
					new Thread(new Runnable(){

						public void run() {
							doc=storage.getDoc(docId);
							runOnUiThread(new Runnable(){
								public void run() {
									if (doc!=null){
										// Runs the same click again; doc is now non-null, so the
										// else branch commits the favorite.
										onClick(v);
									}else {
										Toast.makeText(mContext, mContext.getString(R.string.error_fav), Toast.LENGTH_SHORT).show();
									}
								}
							});
						}
						
					}).start();
					
				}else {
					// The flag is set before the commit, so favcommit's boolean picks the toast;
					// on SQLException only the stack trace is printed and no toast appears.
					doc.setFavorite(true);
					try {
						if (doc.favcommit(getDataHelper().getDocDao())){
							Toast.makeText(mContext, mContext.getString(R.string.success_fav), Toast.LENGTH_SHORT).show();
						}else {
							Toast.makeText(mContext, mContext.getString(R.string.error_fav), Toast.LENGTH_SHORT).show();
						}
					} catch (SQLException e) {
						e.printStackTrace();
					}
				}
				break;
			}
		}
		
	};
	
	protected void sendComment(){
		final String comment=commentEdit.getText().toString();
		// Empty input sends nothing. The field is cleared at once, without waiting for the post to
		// finish. Without a loaded doc (online mode) docId is the server's id of the page shown,
		// as the comment screen uses it.
		if (comment.length()>0){
			
			new Thread(new Runnable(){
				public void run() {
					PregnantApp.api.postComment(doc!=null?doc.getRemotedId():docId,comment);
				}
			}).start();
			commentEdit.setText("");
		}
	}
	
	/**
	 * Built during construction on the main thread, so messages from worker threads are handled on
	 * the UI thread, where views may be touched.
	 */
	Handler handler=new Handler(){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch(msg.what){
			case MSG_LOAD_DOC_PAGE:
				if (doc!=null){
					// For example, a count of 3 gives the comment_count string formatted with 3,
					// and 0 gives the zero-comment hint.
					if (doc.getCommentCount()>0){
						topTitle.setText(mContext.getString(R.string.comment_count, doc.getCommentCount()));
					}
					else{
						topTitle.setText(mContext.getString(R.string.top_hint_comment_zero));
					}
					
					
					if (!online){
						page.refresh(doc);
						page.refreshTitle();
					}
				}
				break;
			case MSG_EXPECTED_DATE_CHANGED:
				break;

			}
			
		}
		
	};
	
	 /**
	  * Lets code that holds only the Context, such as loadingListener, reach this handler.
	  */
	 @Override
		public Handler getHandler(){
		 return handler;
	 }
	
	private final class DateChangedReceiver extends BroadcastReceiver{

		public void onReceive(Context arg0, Intent intent) {
			 final String action=intent.getAction();
			 // The action is matched case-insensitively, and a broadcast with no action is
			 // ignored.
			 if (action!=null&&action.equalsIgnoreCase("com.dratatec.pregnant.fortyweek.EXPECTED.DATE.CHANGED")){
				 Message msg=new Message();
				 msg.what=MSG_EXPECTED_DATE_CHANGED;
				 handler.sendMessage(msg);
			 }
			
			
		}
		
	}
	

}
