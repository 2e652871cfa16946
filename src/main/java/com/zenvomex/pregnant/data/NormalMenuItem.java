/*
 * A menu entry with a title and icon id that, when handled, opens a resource channel, starts an
 * activity by action name, or starts a given Intent.
 */
package com.zenvomex.pregnant.data;

import android.content.Context;
import android.content.Intent;

import com.zenvomex.pregnant.MyActivity;
import com.zenvomex.pregnant.resource.ResourceChannel;

public class NormalMenuItem{
	private String title = "";
	private String action = "";
	private ResourceChannel channel = null;
	private Intent intent = null;
	private Context mContext = null;
	private int iconId = 0;
	public NormalMenuItem(Intent intent, String title, Context context, int iId){
		this.title = title;
		this.intent = intent;
		this.mContext = context;
		this.iconId = iId;
	}
	public NormalMenuItem(String action, String title, Context context, int iId){
		this.action = action;
		this.title = title;
		this.mContext = context;
		this.iconId = iId;
	}
    public NormalMenuItem(ResourceChannel channel, String title, Context context, int iId){
        this.action = "";
        this.channel = channel;
        this.title = title;
        this.mContext = context;
        this.iconId = iId;
    }
	public String getTitle(){
		return title;
	}
	public String getAction(){
		return action;
	}
	public int getIconId(){
		return iconId;
	}
	/**
	 * The context is cast to MyActivity before branching, so it must be one even when a channel is
	 * set. Priority is channel first, then a non-empty action string, then the stored intent. With
	 * none of these, nothing happens.
	 */
	public void handleItem(){
		MyActivity myActivity;
		myActivity = (MyActivity)mContext;
        if(channel != null) {
            channel.Open(mContext);
        }else{
		    if(action.length() > 0){
			    myActivity.startActivity(new Intent(action));
		    }else if(intent != null){
			    myActivity.startActivity(intent);
		}
		}
	}
}
