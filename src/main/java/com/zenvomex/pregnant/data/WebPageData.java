/*
 * Carries a web page's title, summary and URL, plus its share title, share URL and picture, across
 * Android components as a Parcelable. writeToParcel and the private Parcel constructor must keep
 * exactly the same field order and types, since a Parcel holds no field names.
 */
package com.zenvomex.pregnant.data;

import android.os.Parcel;
import android.os.Parcelable;

public class WebPageData implements Parcelable {

	public boolean useTitle = false;
	public boolean canBeShared = false;
	public String title = "";
	public String summary = "";
	public String openUrl = "";
	public String shareTitle = "";
	public String shareUrl = "";
	public String sharePicUrl = "";
	public int sharePicId = 0;
	
	public WebPageData() { }

	/**
	 * Each boolean was written as its own one-element array, and readBooleanArray needs the array
	 * length to match what was written, so the same size-1 array serves both reads.
	 */
	private WebPageData(Parcel in) {
		boolean[] values = new boolean[1];
		in.readBooleanArray(values);
		this.useTitle = values[0];
		in.readBooleanArray(values);
		this.canBeShared = values[0];
		this.title = in.readString();
		this.summary = in.readString();
		this.openUrl = in.readString();
		this.shareTitle = in.readString();
		this.shareUrl = in.readString();
		this.sharePicUrl = in.readString();
		this.sharePicId = in.readInt();
	}
	
	public void setUseTitle(boolean useTitle){
		this.useTitle = useTitle;
	}
	public void setCanBeShared(boolean canBeShared){
		this.canBeShared = canBeShared;
	}
	
	public void setTitle(String title){
		this.title = title;
	}
	
	/**
	 * Sets summary. sharePicId has no setter and changes only through its public field or a
	 * parcel.
	 */
	public void setSummury(String summur){
		this.summary = summur;
	}
	
	public void setOpenUrl(String openUrl){
		this.openUrl = openUrl;
	}
	
	public void setShareTitle(String shareTitle){
		this.shareTitle = shareTitle;
	}
	
	public void setShareUrl(String shareUrl){
		this.shareUrl = shareUrl;
	}
	
	public void setPicUrl(String shareUrl){
		this.sharePicUrl = shareUrl;
	}
	
	public boolean getUseTitle(){
		return this.useTitle;
	}
	
	public boolean getCanBeShare(){
		return this.canBeShared;
	}
	
	public String getTitle(){
		return this.title;
	}
	
	public String getSummary(){
		return this.summary;
	}
	
	public String getOpenUrl(){
		return this.openUrl;
	}
	
	public String getShareTitle(){
		return this.shareTitle;
	}
	
	public String getShareUrl(){
		return this.shareUrl;
	}
	
	public String getSharePicUrl(){
		return this.sharePicUrl;
	}
	
	public int getSharePicId(){
		return this.sharePicId;
	}


	/**
	 * Android looks up this static CREATOR field to rebuild instances from a Parcel.
	 */
	public static final Parcelable.Creator<WebPageData> CREATOR = new Parcelable.Creator<WebPageData>() {
		public WebPageData createFromParcel(Parcel in) {
			return new WebPageData(in);
		}

		public WebPageData[] newArray(int size) {
			return new WebPageData[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Reusing one array works because each writeBooleanArray call stores the current element
		// in the parcel before the next assignment.
		boolean[] values = new boolean[1];
		values[0] = this.useTitle;
		dest.writeBooleanArray(values);
		values[0] = this.canBeShared;
		dest.writeBooleanArray(values);
		dest.writeString(this.title);
		dest.writeString(this.summary);
		dest.writeString(this.openUrl);
		dest.writeString(this.shareTitle);
		dest.writeString(this.shareUrl);
		dest.writeString(this.sharePicUrl);
		dest.writeInt(this.sharePicId);
	}
	
}
