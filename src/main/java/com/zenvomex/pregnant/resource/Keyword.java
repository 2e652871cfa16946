/*
 * Reads a JSON array of keyword objects from a Gson JsonReader and appends one Keyword per object,
 * holding its numeric kid and its name; KeywordGroup calls this parser for each group's keywords
 * array.
 */
package com.zenvomex.pregnant.resource;

import com.google.gson.stream.JsonReader;

import java.io.IOException;
import java.util.List;

public class Keyword {
	 public Keyword(long kid, String name) {
		this.kid = kid;
		this.name = name;
	}

	long kid;
	 String name ;
	 
	 public String getName() {
		return name;
	}
	 
	
	public static void parser(JsonReader reader, List<Keyword> keywords) {
			try {
				reader.beginArray();
				while (reader.hasNext()) {	
					reader.beginObject();
					String name = "";
					long kid = 0;
					while (reader.hasNext()) {
						String element = reader.nextName();
						if (element.equals("name")) {	
                            name = reader.nextString();
                        }	 else if (element.equals("kid")) {
                            // kid may be a JSON string or number, since nextString accepts both;
                            // text that is not a whole number throws NumberFormatException, which
                            // is not caught here.
                            kid = Long.parseLong(reader.nextString());
                        }  else {
							reader.nextString();
						}
					}
					reader.endObject();
					keywords.add(new Keyword(kid, name));
				}
				reader.endArray();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
}
