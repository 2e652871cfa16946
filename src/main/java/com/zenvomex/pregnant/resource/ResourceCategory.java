/*
 * Parses the resource JSON's category array: each object becomes a ResourceCategory with its type,
 * title and channel list. Each category is tagged with the source string the caller passes, such
 * as PREGNANT or BABY, and its channels are parsed by ResourceChannel with a back reference to it.
 */
package com.zenvomex.pregnant.resource;

import com.google.gson.stream.JsonReader;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ResourceCategory {
	String type = "";
	String title = "";
	String source = "";
	List<ResourceChannel> channels = new ArrayList<ResourceChannel>();
	
	public List<ResourceChannel> getChannels(){
		return channels;
	}
	
	public int getChannelSize(){
		return channels.size();
	}
	
	/**
	 * Throws IndexOutOfBoundsException for an index outside 0 to getChannelSize() - 1.
	 */
	public ResourceChannel getChannel(int index){
		return channels.get(index);
	}
	
	public String getType() {
		return type;
	}

	
	public String getSource() {
		return source;
	}
	
	public static ResourceCategory parser(JsonReader reader, String source){
		ResourceCategory category = new ResourceCategory();
		category.source = source;
		try {
			
			reader.beginObject(); 
			while(reader.hasNext()){
				String element = reader.nextName();
				if(element.equals("type")){
					category.type = reader.nextString();
				}else if(element.equals("title")){
					category.title = reader.nextString();
				}else if(element.equals("channel")){
					ResourceChannel.parser(reader, category.channels, category);
				}else{
					reader.nextString();
				}
			}
			reader.endObject();
		} catch (IOException e) {
			// Returning null on a read error lets the array parser below drop this category
			// instead of adding a half-built one.
			category = null;
			e.printStackTrace();
		}
		return category;
	}
	
	public static void parser(JsonReader reader, List<ResourceCategory> categorys, String source){
		try {
			reader.beginArray();
			while(reader.hasNext()){
				ResourceCategory category = parser(reader, source);
				if(category != null){
					categorys.add(category);
				}
			}
			reader.endArray();
		} catch (IOException e) {
			e.printStackTrace();
		}		
	}
}
