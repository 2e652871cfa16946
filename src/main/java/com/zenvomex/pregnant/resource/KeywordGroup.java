/*
 * Loads keyword groups from the asset resource/baby/keywords.json into a static list shared across
 * the app. load reads the file as text, and the String parser expects a top-level object whose
 * keywords array it hands to the JsonReader parser. That parser builds one KeywordGroup per object
 * and delegates each nested keywords array to Keyword.parser. Read and parse errors are only
 * printed, which leaves whatever was built so far.
 */
package com.zenvomex.pregnant.resource;

import android.content.Context;

import com.google.gson.stream.JsonReader;
import com.zenvomex.base.utils.IOUtils;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;

public class KeywordGroup {
	private String name;
	private ArrayList<Keyword> keywords;
	private String source;
	long cid;
	
	/**
	 * Filled by load and returned directly by getBabyKeywords, so callers see the same list that a
	 * later load clears and refills.
	 */
	private static ArrayList<KeywordGroup> baby_keywords = new ArrayList<KeywordGroup>();

	public KeywordGroup(long cid, String name, String source, ArrayList<Keyword> keywords){
		this.cid = cid;
		this.name = name;
		this.keywords = keywords;
		this.source = source;
	}

	public static ArrayList<KeywordGroup> getBabyKeywords(){
		return baby_keywords;
	}
	
	public static void load(Context context){
		load(context, "resource/baby/keywords.json", baby_keywords);
	}

	public String getName() {
		return name;
	}

	public ArrayList<Keyword> getKeywords() {
		return keywords;
	}
	
	private static void load(Context context, String filename, ArrayList<KeywordGroup> keywords){
		try {
			String json = IOUtils.readString(context.getResources().getAssets().open(filename));
			parser(json, keywords);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	
	public static void parser(JsonReader reader, ArrayList<KeywordGroup> keyword_groups) {
		// Clearing first makes a repeated load replace the groups instead of appending duplicates.
		if (keyword_groups.size() > 0) {			
			keyword_groups.clear();
		}
		try {
			reader.beginArray();
			while (reader.hasNext()) {	
				reader.beginObject();
				java.util.ArrayList<Keyword> keywords = new java.util.ArrayList<Keyword>();
				String name = "";
				long cid = 0;
				String source = "";
				while (reader.hasNext()) {
					String element = reader.nextName();
					if (element.equals("keywords")) {	
						Keyword.parser(reader, keywords);
                    } else if (element.equals("source")) {
                        source = reader.nextString();
                    } else if (element.equals("name")) {	
                        name = reader.nextString();
                    }	 else if (element.equals("cid")) {
                        cid = Long.parseLong(reader.nextString());
                    }  else {
						// Unknown fields are skipped with nextString, so their values must be
						// strings or numbers; an object, array or null there makes Gson throw
						// IllegalStateException, which the catch does not handle.
						reader.nextString();
					}
				}
				reader.endObject();
				// groups without keywords are skipped
				if (keywords.size() > 0) {
					keyword_groups.add(new KeywordGroup(cid, name, source, keywords));
				}
			}
			reader.endArray();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	public static void parser(String content, ArrayList<KeywordGroup> keywords){
		JsonReader reader = new JsonReader(new StringReader(content));
		try {
			reader.beginObject();
			while(reader.hasNext()){
				String element = reader.nextName();
				if(element.equals("keywords")){
					parser(reader, keywords);
				}else{
					reader.nextString();
				}
			}
			reader.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
}
