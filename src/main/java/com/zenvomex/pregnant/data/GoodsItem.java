/*
 * Holds one product entry: id, picture link, title, open link, two price strings and a display
 * type. It is filled either from a JSON stream by parse or from a Parcel by CREATOR. The list form
 * of parse clears the given list, reads a JSON array and calls the single-object parse once per
 * element. writeToParcel and the private Parcel constructor must keep the same field order: five
 * strings, then the long id, then the int show type.
 */
package com.zenvomex.pregnant.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;
import com.zenvomex.base.Base;

import java.io.IOException;
import java.util.List;

public class GoodsItem extends Base implements Parcelable{
	private long gid = -1;
	private String picUrl = "";
	private String title = "";
	private String openUrl = "";
	private String orgPrice = "";
	private String curPrice = "";
	public static final String GOODES_CHANNEL_PREGNANT = "PREGNANT";
	public static final String GOODES_CHANNEL_MORE = "MORE";
	public static final String GOODES_CHANNEL_FASHION = "FASHION";
	public static final String GOODES_CHANNEL_BABY = "BABY";
	/**
	 * Starts as the list type (0). Neither parse method sets it, so parsed items stay list items
	 * unless setShowType is called.
	 */
	private int showType = SHOW_TYPE_LIST;
	public static int SHOW_TYPE_BANNER = 1;
	public static int SHOW_TYPE_LIST = 0;
	public int getShowType() {
		return showType;
	}
	public String getPicUrl() {
		return picUrl;
	}
	public String getOpenUrl() {
		return openUrl;
	}
	public String getTitle() {
		return title;
	}
	public String getOrgPrice() {
		return orgPrice;
	}
	public String getCurPrice() {
		return curPrice;
	}
	public void setShowType(int showType) {
		this.showType = showType;
	}
	public void setPicUrl(String picUrl) {
		this.picUrl = picUrl;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	
	public void setOrgPrice(String orgPrice) {
		this.orgPrice = orgPrice;
	}
	
	public void setCurPrice(String curPrice) {
		this.curPrice = curPrice;
	}
	public void writer(JsonWriter writer) throws IOException{
	}
	public void setOpenUrl(String openUrl){
		this.openUrl = openUrl;
	}
	
	/**
	 * Reads fields in exactly the order writeToParcel writes them; any reordering on one side
	 * shifts every later value.
	 */
	private GoodsItem(Parcel in){
		this.picUrl = in.readString();
		this.title = in.readString();
		this.openUrl = in.readString();
		this.orgPrice = in.readString();
		this.curPrice = in.readString();
		this.gid = in.readLong();
		this.showType = in.readInt();
	}
	
	public GoodsItem(){
	}
	
	@Override
	public int describeContents() {
		return 0;
	}
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(picUrl);
		dest.writeString(title);
		dest.writeString(openUrl);
		dest.writeString(orgPrice);
		dest.writeString(curPrice);
		dest.writeLong(gid);
		dest.writeInt(showType);
	}
	public static final Parcelable.Creator<GoodsItem> CREATOR=new Parcelable.Creator<GoodsItem>(){
		@Override
		public GoodsItem createFromParcel(Parcel in) {
			return new GoodsItem(in);
		}
		@Override
		public GoodsItem[] newArray(int size) {
			return new GoodsItem[size];
		}
	};
	
	/**
	 * Maps JSON keys to fields: cost_price goes to orgPrice, dis_price to curPrice, and gid is
	 * read as a string and converted, so "123" gives 123. Unknown keys are skipped. On an
	 * IOException the trace is printed and the partly filled item is still returned, never null.
	 */
	public static GoodsItem parse(JsonReader reader){
		GoodsItem news = new GoodsItem();
		try {
			reader.beginObject();
			while(reader.hasNext()){
				String name = reader.nextName();
				if(name.equals("gid"))
					news.gid = Long.parseLong(reader.nextString());
				else if(name.equals("pic_url"))
					news.picUrl = reader.nextString();
				else if(name.equals("title"))
					news.title = reader.nextString();
				else if(name.equals("open_url"))
					news.openUrl = reader.nextString();
				else if(name.equals("cost_price"))
					news.orgPrice = reader.nextString();
				else if(name.equals("dis_price"))
					news.curPrice = reader.nextString();
				else
					reader.skipValue();
			}
			reader.endObject();
		} catch (IOException e) {
			e.printStackTrace();
		}	
		return news;
	}
	
	public static void parse(JsonReader reader, List<GoodsItem> list) {
		try {
			// The list is emptied before reading, so after a read error it holds only the items
			// parsed before the error.
			list.clear();
			reader.beginArray();
			while(reader.hasNext()){
				GoodsItem goods = parse(reader);
				if(goods != null)
					list.add(goods);
			}
			reader.endArray();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	/**
	 * Returns the id as decimal text, which is "-1" when no gid was read.
	 */
	public String getId() {
		return "" + this.gid;
	}
}
