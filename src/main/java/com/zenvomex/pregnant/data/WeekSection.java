/*
 * Parses one week's JSON array of sections, each with a position, a title and a list of Doc read
 * by Doc.parser, and appends them in array order to the caller's list.
 */
package com.zenvomex.pregnant.data;

import com.google.gson.stream.JsonReader;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class WeekSection {
	String title;
	int position;
	List<Doc> docs = new ArrayList<Doc>();
	public String getTitle(){
		return this.title;
	}
	
	public List<Doc> getDocs(){
		return this.docs;
	}
	/**
	 * On IOException the partly filled section is still returned; unknown keys are read with
	 * nextString, so they must hold scalar values.
	 */
	public static WeekSection parser(JsonReader reader){
		WeekSection sec = new WeekSection();
		try {
			reader.beginObject();
		while(reader.hasNext()){
			String name = reader.nextName();
			if(name.equals("position")){
				sec.position = Integer.parseInt(reader.nextString());
			}
			else if(name.equals("title")){
				sec.title = reader.nextString();
			}
			else if(name.equals("docs")){
				Doc.parser(reader,sec.docs);
			}
			else{
				reader.nextString();
			}
		}
		reader.endObject();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return sec;
	}
	
	public static void parser(JsonReader reader,List<WeekSection> list){
		
		try {
			reader.beginArray();
			while(reader.hasNext()){
				WeekSection sec = WeekSection.parser(reader);
				if(sec != null){
					list.add(sec);
				}
			}
			reader.endArray();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		
	}
}
