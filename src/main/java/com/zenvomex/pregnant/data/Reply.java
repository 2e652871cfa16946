/*
 * Converts a reply to and from JSON with Gson's streaming reader and writer. writer emits one
 * object; parse reads one object, or an array of them into a list. Time is held in milliseconds in
 * memory but written and read as seconds. IOExceptions are printed, and whatever was read so far
 * is kept.
 */
package com.zenvomex.pregnant.data;

import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;
import com.zenvomex.base.Base;

import java.io.IOException;
import java.util.List;

public class Reply extends Base {
	/**
	 * Direction codes stored in type; a new Reply defaults to ME_TO_OTHERS, which is 0.
	 */
	public static int ME_TO_OTHERS = 0;
	public static int OHTERS_TO_ME = 1;
	
	long type = ME_TO_OTHERS;
	long reply_id = 0;
	long ask_id;
	String nick_name = "";
	String source;
	String content;
	long time;
	long isnew = 0;
	
	public void writer(JsonWriter writer) {
		try {
			writer.beginObject();
			writer.name("type").value(type);
			writer.name("reply_id").value(reply_id);
			writer.name("ask_id").value(ask_id);
			writer.name("nick_name").value(nick_name);
			writer.name("source").value(source);
			writer.name("content").value(content);
			// Milliseconds are truncated to seconds, so 1,500,999 is written as 1500.
			writer.name("time").value(time / 1000);
			writer.name("isnew").value(isnew);
			
			writer.endObject();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	public static Reply parse(JsonReader reader) {
		Reply reply = new Reply();
		
		try {
			reader.beginObject();

			while (reader.hasNext()) {
				String name = reader.nextName();
				if (name.equals("type")) {
					// Numeric fields are read as strings and parsed with Long.parseLong, which
					// accepts only whole-number text.
					reply.type = Long.parseLong(reader.nextString());
				} else if (name.equals("reply_id")) {
					reply.reply_id = Long.parseLong(reader.nextString());
				} else if (name.equals("ask_id")) {
					reply.ask_id = Long.parseLong(reader.nextString());
				} else if (name.equals("isnew")) {
					reply.isnew = Long.parseLong(reader.nextString());
				} else if (name.equals("content")) {
					reply.content = reader.nextString();
				} else if (name.equals("nick_name")) {
					reply.nick_name = reader.nextString();
				} else if (name.equals("source")) {
					reply.source = reader.nextString();
				} else if (name.equals("time")) {
					// Seconds become milliseconds, so 1500 is stored as 1,500,000.
					reply.time = Long.parseLong(reader.nextString()) * 1000;
				} else { 
					// Unknown keys are skipped whatever their value type.
					reader.skipValue();
				}
			}
			reader.endObject();
		} catch (IOException e) {
			// On an I/O error the partly filled reply is still returned.
			e.printStackTrace();
		}
		
		return reply;
	}
	
	public static void parse(JsonReader reader, List<Reply> results) {
		try {
			// The list is cleared first, so it holds only this array's replies.
			results.clear();
			reader.beginArray();
			
			while (reader.hasNext()) {
				Reply reply = parse(reader);
				if (reply != null) results.add(reply);
			}
			reader.endArray();
		} catch (IOException e) {
			e.printStackTrace();
		}		
	}
	
	public long getTime() {
		return time;
	}

	public long getType() {
		return type;
	}
	
	public long getId() {
		return reply_id;
	}
	
	public long getAskId() {
		return ask_id;
	}

	public String getSource() {
		return source;
	}
	
	public String getNickName() {
		return nick_name;
	}

	public String getContent() {
		return content;
	}
}
