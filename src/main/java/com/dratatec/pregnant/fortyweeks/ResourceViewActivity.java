/*
 * Shows one ResourceEntry as a document. The "INDEX" extra, built by intentFor, selects the entry;
 * its Doc is loaded and its title applied while DocWebPage loads a fixed HTML template. When
 * loading finishes, loadListener sends message 105 to the handler from context's getHandler, and
 * handler refreshes the page with doc. A DateChangeReceiver is registered at the start of
 * initSettings and unregistered in onDestroy; its message 101 has no case in handler.
 */
package com.dratatec.pregnant.fortyweeks;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;

import data.Doc;
import data.Navigator;
import data.ResourceEntry;

import ui.DocWebPage;
import ui.base.BaseSherlockActivity;

public class ResourceViewActivity extends BaseSherlockActivity {

	private static final String TAG = ResourceViewActivity.class.getSimpleName();
    private DateChangeReceiver dateChangeReceiver;
    private Display display;
    private DocWebPage docPage;
    private Doc doc;
    private ResourceEntry entry;
    private String customTitle = "";
    private int docIndex;
  
    private View.OnClickListener clickListener = new View.OnClickListener() {
	      @Override
	      public void onClick(View v) {
	        int id = v.getId();
	        switch(id) {
	        default:
	          break;
			}
	      }
	    };
  
    private DocWebPage.LoadingListener loadListener = new DocWebPage.LoadingListener() {
		@Override
		public void onLoadingFinished(DocWebPage page, String url, Object data) {
			Log.d(TAG,"OnFinished  :" + url);
			Message msg = new Message();
			msg.what = 105;
			Handler handler = ((BaseSherlockActivity) context).getHandler();
			if (handler != null) {
				handler.sendEmptyMessage(105);
			}
		}
	};

    private final class DateChangeReceiver extends BroadcastReceiver {
		private DateChangeReceiver() {
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action != null
					&& action.equalsIgnoreCase("com.dratatec.pregnant.fortyweek.EXPECTED.DATE.CHANGED")) {
				Message msg = new Message();
				msg.what = 101;
				handler.sendMessage(msg);
			}
		}
	}
    
    /**
     * Builds the intent this activity is started with; ResourceActivity passes the
     * ResourceEntry.indexOf of the tapped entry, and a negative index makes initSettings return
     * false.
     */
    public static Intent intentFor(int index) {
        Intent it = new Intent("com.dratatec.pregnant.fortyweek.RESOURCE.VIEW");
        it.putExtra("INDEX", index);
        return it;
    }
    
    Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			int what = msg.what;
			switch (what) {
			case 105:
				// doc is null until initSettings loads it, so a 105 that arrives earlier is
				// ignored.
				if (ResourceViewActivity.this.doc != null) {
					ResourceViewActivity.this.docPage.refresh(ResourceViewActivity.this.doc);
				}
				break;
			default:
				break;
			}
		}
	};

    /**
     * loadListener reaches handler through this override when context is this activity.
     */
    @Override
    public final Handler getHandler(){
    	return this.handler;
    }
    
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
	      unregisterReceiver(this.dateChangeReceiver);
	      super.onDestroy();
	}    
	    
	@Override
	public final boolean initSettings(Bundle savedInstanceState) {
		Log.d(TAG,"onCreate()");
		setTheme(ThemeSettings.getThemeId());
	    
	    IntentFilter filter = new IntentFilter("com.dratatec.pregnant.fortyweek.EXPECTED.DATE.CHANGED");
	    // Registered before anything can return false, so onDestroy's unregisterReceiver has a
	    // receiver on every path that gets past this line.
	    this.dateChangeReceiver = new DateChangeReceiver();
	    registerReceiver(this.dateChangeReceiver, filter);
		
		boolean result = super.initSettings(savedInstanceState);
		if (result) {
			// -1 marks a missing extra, and that launch ends with false before any view is set.
			this.docIndex = getIntent().getIntExtra("INDEX", -1);
			if (this.docIndex < 0) {
				return false;
			}
			this.entry = ResourceEntry.fromIndex(this.docIndex);
			this.customTitle = "";
			
		    setContentView(R.layout.resourceview);
		    this.display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
		    this.doc = this.entry.loadDoc(this.context);
		    this.docPage = (DocWebPage)findViewById(R.id.docpage);
		    if (this.customTitle != null && this.customTitle.length() > 0) {
			      this.docPage.setCustomTitle(this.customTitle);
		    }
		        
		    this.docPage.load("file:///android_asset/tpl/doc/html/4/template.html");
		    this.docPage.setOnLoadingFinished(this.loadListener, null);
	        Navigator.delay(1000);

		    updateTitle(this.doc.getTitle());
			return true;
		}
		return false;
	}
}
