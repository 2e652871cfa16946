/*
 * Holds one comment on a document and reads one comment, or an array of them, from a gson
 * JsonReader stream. parse maps known keys onto fields and returns null on an IOException.
 * parseArray clears the target list and appends each parsed comment, stopping at the first null.
 */
package com.zenvomex.pregnant.data;

import com.google.gson.stream.JsonReader;

import java.io.IOException;
import java.util.ArrayList;

public class DocComment {
	
	private long did = -1;
	private String comment = "";
	private long time = System.currentTimeMillis();
	private String author = "";
	private String addr = "";
	
	public String getComment(){
		return comment;
	}
	
	public long getTime(){
		return time;
	}
	
	public String getAuthor(){
		return author;
	}
	
	public String getAddr(){
		return addr;
	}
	
	public static DocComment parse(JsonReader jr){
		DocComment comment = new DocComment();
        try {
        	jr.beginObject();
        	while(jr.hasNext()) {
            	String name = jr.nextName(); 
            	if(name.equals("did")){
            		comment.did = Long.parseLong(jr.nextString());
            	}else if(name.equals("comment")){
            		comment.comment = jr.nextString();     
            	}else if(name.equals("time")){
            		// Seconds to milliseconds: 1200 becomes 1200000.
            		comment.time = Long.parseLong(jr.nextString()) * 1000;
            	}else if(name.equals("user_name")){
            		comment.author = jr.nextString();
            	}else if(name.equals("user_id")){
            		// Read only to move past the value; nothing is kept.
            		jr.nextString();            		
            	}else if(name.equals("addr")){
            		comment.addr = jr.nextString();	
            	}else if(name.equals("nick_name")){
            		jr.nextString();	
            	}else{            	
            		jr.skipValue();
            	}
            }
        	jr.endObject(); 
        }catch(IOException e){
            e.printStackTrace();
            return null;
        }
        return comment;
	}
	
	public static void parseArray(JsonReader jr,ArrayList<DocComment> comments){
		try {
			// Cleared first, so the list holds only comments from this call.
			comments.clear();
			jr.beginArray();  		  				
			while (jr.hasNext()) {               								
				DocComment doc = parse(jr);
				if( doc != null ){
					comments.add(doc);
				}else{
					// Returns without calling endArray, so after a failed element the reader is
					// still inside the array.
					return;
				}
			}
			jr.endArray();   
		} catch (IOException e) {			
			e.printStackTrace();
		}
	}

}
