/*
 * Describes a notice with title, link, icon, tag, content text and a numeric type. Items are built
 * from a JSON stream by parser or directly through the public constructor.
 */
package com.zenvomex.pregnant.data;

import com.google.gson.stream.JsonReader;
import com.zenvomex.base.Base;

import java.io.IOException;
import java.util.List;

public class Notice extends Base{
    public final static int LOGIN = 10;
	String title; //description string
	String url; //link
	String icon; //icon url
	String tag; //flag
	String content;//content description
	long type;
	/**
	 * Package-private; parser starts from this, so every string field is empty rather than null.
	 */
	Notice() {
		title = "";
		url = "";
		tag = "";
		content = "";
		icon = "";
		type = 0;
	}

    /**
     * Unlike the no-argument constructor, this leaves url, icon and content null.
     */
    public Notice(String tag, String title, int type){
        this.tag = tag;
        this.title = title;
        this.type = type;
    }
	public String getTag() {
		return tag;
	}

	public String getTitle() {
		return title;
	}

	public String getIcon() {
		return icon;
	}
	public String getUrl() {
		return url;
	}

	/**
	 * Fills fields by JSON key and skips unknown keys. type arrives as a string and is converted,
	 * so "3" gives 3. On an IOException the trace is printed and the partly filled notice is
	 * returned, never null.
	 */
	public static Notice parser(JsonReader reader){
		Notice news = new Notice();
		try {
			reader.beginObject();
			while(reader.hasNext()){
				String name = reader.nextName();
				if(name.equals("title"))
					news.title = reader.nextString();
				else if(name.equals("icon"))
					news.icon = reader.nextString();
				else if(name.equals("url"))
					news.url = reader.nextString();
				else if(name.equals("content"))
					news.content = reader.nextString();
				else if(name.equals("tag"))
					news.tag = reader.nextString();
				else if(name.equals("type"))
					news.type = Long.parseLong(reader.nextString());
				else
					reader.skipValue();
			}
			reader.endObject();
		} catch (IOException e) {
			e.printStackTrace();
		}	
		return news;
	}
	
	public static void parser(JsonReader reader, List<Notice> list) {
		try {
			// Clearing first means a read error leaves only the notices parsed before it.
			list.clear();
			reader.beginArray();
			while(reader.hasNext()){
				Notice notice = parser(reader);
				if(notice != null)
					list.add(notice);
			}
			reader.endArray();
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	public long getType() {
		return type;
	}

	/**
	 * Takes an int that is widened into the long field.
	 */
	public void setType(int type) {
		this.type = type;
	}
}
