/*
 * Holds a question's last reply time, last view time, reply count and keyword string. Instances
 * come only from the static parsers because the constructor is private, and both times are
 * converted from seconds to milliseconds.
 */
package com.zenvomex.pregnant.data;

import com.google.gson.stream.JsonReader;

import java.io.IOException;
import java.util.ArrayList;

public class AskLastRepliedTime  {
	long ask_id;
	long last_replied_time;
	long last_viewed_time;
	int reply_count=0;
	String keywords="";
	private AskLastRepliedTime(){
		
	}
	/**
	 * Every name except ask_id is matched ignoring case, and unknown values are skipped. An
	 * IOException goes to the caller, and the result is never null.
	 */
	public static AskLastRepliedTime parser(JsonReader reader)throws IOException{
		AskLastRepliedTime lastRepliedTime=new AskLastRepliedTime();
		reader.beginObject();
		while(reader.hasNext()){
			String name=reader.nextName();
			if(name.equals("ask_id")){
				lastRepliedTime.ask_id=Long.parseLong(reader.nextString());
			}else if(name.equalsIgnoreCase("last_replied_time")){
				lastRepliedTime.last_replied_time=Long.parseLong(reader.nextString())*1000;
			}else if(name.equalsIgnoreCase("last_viewed_time")){
				lastRepliedTime.last_viewed_time=Long.parseLong(reader.nextString())*1000;
			}else if(name.equalsIgnoreCase("reply_count")){
				lastRepliedTime.reply_count=Integer.parseInt(reader.nextString());
			}else if(name.equalsIgnoreCase("keywords")){
				lastRepliedTime.keywords=reader.nextString();
			}else {
				reader.skipValue();
			}
		}
		reader.endObject();
		return lastRepliedTime;
	}
	/**
	 * Clears list, then reads a JSON array of objects into it. A failure partway through leaves
	 * the entries read so far.
	 */
	public static void parserArray(JsonReader reader,ArrayList<AskLastRepliedTime> list) throws IOException{
		list.clear();
		reader.beginArray();
		while(reader.hasNext()){
			AskLastRepliedTime lastRepliedTime=AskLastRepliedTime.parser(reader);
			if(lastRepliedTime!=null){
				list.add(lastRepliedTime);
			}
		}
			reader.endArray();
	}
}
