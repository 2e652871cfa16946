/*
 * Holds one advertisement record and fills it from a JSON object or array read through Gson's
 * JsonReader, with annotated fields persisted through ORMLite. The parser turns the server's
 * second-based start and stop times into milliseconds and maps the mime string to one of the MIME_
 * constants, which getMimeType and getLeftTime then read. mime_type is not a database column, and
 * parser is the only method here that sets it; otherwise it keeps its -1 default.
 */
package com.zenvomex.pregnant.data;

import com.google.gson.stream.JsonReader;
import com.j256.ormlite.field.DatabaseField;
import com.zenvomex.base.Base;

import java.io.IOException;
import java.io.Serializable;
import java.util.List;

public class Ad extends Base implements Serializable{
	public static final int MIME_URL=0;
	public static final int MIME_APK=1;
	public static final int MIME_MARKET=2;
	public static final int MIME_TURL=3;
	public static final int MIME_BURL=4;
	public static final String AD_KEY_STARTUP="STARTUP";
	public static final String AD_KEY_HOME="HOME";
	public static final String AD_KEY_BANNER_BAIKE="BANNER_BAIKE";
	public static final String AD_KEY_BANNER_ASK="BANNER_ASK";
	public static final String AD_KEY_BANNER_TOOL="BANNER_TOOL";
	public static final String AD_KEY_BANNER_MORE="BANNER_MORE";

	public static final String AD_KEY_BANNER_CHANNEL="BANNER_CHANNEL";
	public static final String AD_KEY_BANNER_DOC="BANNER_DOC";

	
	
	public static final String AD_KEY_BANNER_NORMAL="BANNER_NORMAL";
	public static final String AD_KEY_BANNER_WEEKFOCUS="BANNER_WEEKFOCUS";
	public static final int STARTUP=0;
	public static final int NORMAL=1;
	public static final int SMALL=2;
	public static final int BIG=3;
	public static final int MENU=4;
	
	@DatabaseField(generatedId = true)
	private long id=-1;
	@DatabaseField
	String type="";
	public String getPosition(){return type;}
	public void setPosition(String position){type=position;}
	@DatabaseField
	String key="";
	public String getKey(){return key;}
	public void setKey(String key){
		this.key=key;
	}
	@DatabaseField
	String name="";
	@DatabaseField
	String title="";
	@DatabaseField
	String summary="";
	@DatabaseField
	String mime="url";
	@DatabaseField
	String image="";
	@DatabaseField
	String tag="";
	@DatabaseField
	String url="";
	@DatabaseField
	long start_time;
	@DatabaseField
	long stop_time;
	long mime_type=-1;
	
	public void setImage(String image) {
		this.image = image;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getTitle() {
		return title;
	}
	public String getMime() {
		return mime;
	}
	public long getMimeType() {
		return mime_type;
	}
	public void setMime(String mime) {
		this.mime = mime;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public long getStopTime() {
		return stop_time;
	}
	public String getSummary() {
		return summary;
	}
	public void setSummary(String summary) {
		this.summary = summary;
	}

	public String getImage() {
		return image;
	}
	public String getTag() {
		return tag;
	}
	public void setTag(String tag) {
		this.tag = tag;
	}
	public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
	}
	/**
	 * Milliseconds left until stop_time, negative once that time has passed. Both values are in
	 * milliseconds because parser scales stop_time by 1000, e.g. 1700 s becomes 1,700,000 ms.
	 */
	public long getLeftTime(){
		return stop_time-System.currentTimeMillis();
		
			
	}
	/**
	 * Reads one JSON object, assigning known names and skipping any other value so the reader
	 * stays aligned. On IOException the partly filled Ad is still returned, never null. A
	 * non-numeric time throws NumberFormatException out of this method.
	 */
	public static Ad parser(JsonReader reader){
		Ad ads=new Ad();
		try{
			reader.beginObject();
			while (reader.hasNext()) {
				String name = reader.nextName();
				if (name.equals("type")) {
					ads.type=reader.nextString();
				}else if (name.equals("key")) {
					ads.key=reader.nextString();
				}else if (name.equals("name")) {
					ads.name=reader.nextString();
				}else if (name.equals("title")) {
					ads.title=reader.nextString();
				}else if (name.equals("mime")) {
					ads.mime=reader.nextString();
					// The match ignores case, so MARKET and market both give MIME_MARKET. An
					// unrecognised string falls back to MIME_URL, while mime keeps the raw text.
					if(ads.mime.equalsIgnoreCase("url"))
						ads.mime_type=MIME_URL;
					else if(ads.mime.equalsIgnoreCase("turl"))
						ads.mime_type=MIME_TURL;
					else if(ads.mime.equalsIgnoreCase("burl"))
						ads.mime_type=MIME_BURL;
					else if(ads.mime.equalsIgnoreCase("apk"))
						ads.mime_type=MIME_APK;
					else if(ads.mime.equalsIgnoreCase("market"))
						ads.mime_type=MIME_MARKET;
					else
						ads.mime_type=MIME_URL;
				}else if(name.equals("summary")) {
					ads.summary=reader.nextString();
				}else if (name.equals("image")) {
					ads.image=reader.nextString();
				}else if (name.equals("start_time")) {
					// Server times are whole seconds; multiplying by 1000 makes them comparable
					// with System.currentTimeMillis.
					ads.start_time=Long.parseLong(reader.nextString())*1000;
				}else if (name.equals("stop_time")) {
					ads.stop_time=Long.parseLong(reader.nextString())*1000;
				}else if (name.equals("url")) {
					ads.url=reader.nextString();
				}else if (name.equals("tag")) {
					ads.tag=reader.nextString();
				} else{
					reader.skipValue();
				}
			}
			reader.endObject();

		}catch (IOException e) {
			e.printStackTrace();
		}
		return ads;	
	}
	/**
	 * Expects the reader at a JSON array. Each ad is appended to list without clearing it first,
	 * and an IOException stops the loop, leaving the ads read so far.
	 */
	public static void parser(JsonReader reader,List<Ad> list){
		
			try {
				reader.beginArray();
				while (reader.hasNext()) {
					Ad ad=Ad.parser(reader);
					if (ad!=null){ 
						list.add(ad);
					}
				}
				reader.endArray();
	
			} catch (IOException e) {
				e.printStackTrace();
			}	
	}
}
