/*
 * Models one answer to a question and moves it to and from JSON with Gson's streaming reader and
 * writer. parse reads one object, converts its time from seconds to milliseconds and builds the
 * user through User.parseOthers. The list form clears the target and collects each object that
 * parsed. writer emits the counters followed by the nested user, so an answer needs a user before
 * it is written.
 */
package com.zenvomex.pregnant.data;

import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;
import com.zenvomex.base.Base;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class Answer extends Base {
	public static final String ACTION_BEST_HIT="BEST";
	public static final String ACTION_WORST_HIT="WORST";
	public static final String ACTION_COMPLAINT="COMPLAINT";
	public long reply_id=0;
	User user;
	long answer_id=-1;
	long ask_id=-1;
	long time;
	String content="";
	int type=-1;
	String source="PREGNANT";	
	/**
	 * Image paths from the images and timages fields; parse keeps at most three of each.
	 */
	ArrayList<String> picList=new ArrayList<String>();
	ArrayList<String> tpicList=new ArrayList<String>();
	long complaint=0;
	long bestcount=0;
	long worstcount=0;
	public Answer(User p,long ask_id,long ts,String content){
		user=p;
		this.ask_id=ask_id;
		this.content=content;
		this.time=ts;
	}
	public Answer(){

	}
	public long getAskId(){
		return ask_id;
	}
	public long getId(){
		return answer_id;
	}
	public User getUser(){
		return user;
	}
	public String getSource(){return source;}
	public String getContent(){return content;}
	public ArrayList<String> getPicList() { return picList; }
	public ArrayList<String> getTPicList(){ return tpicList; }

	/**
	 * Writes time as held, in milliseconds. complaint goes out under the name adcount, and source
	 * and the image lists are not written.
	 */
	public void writer(JsonWriter writer)throws IOException{
		writer.beginObject();
		writer.name("answer_id").value(answer_id);
		writer.name("ask_id").value(ask_id);
		writer.name("content").value(content);
		writer.name("time").value(time);
		writer.name("adcount").value(complaint);
		writer.name("bestcount").value(bestcount);
		writer.name("worstcount").value(worstcount);

		writer.name("user");
		// Throws NullPointerException if user was never set, as after the no-argument constructor
		// with no parse.
		user.write(writer);

		writer.endObject();
	}
	/**
	 * Unknown names are skipped to keep the reader aligned. On IOException this returns null,
	 * which the list form drops. Numeric fields are read as strings and parsed, so a non-numeric
	 * value throws NumberFormatException.
	 */
	public static Answer  parse(JsonReader reader){
		Answer answer=new Answer();
		try{
			reader.beginObject();
			while (reader.hasNext()) {
				String name = reader.nextName();
	
				if (name.equals("answer_id")) {
					answer.answer_id=Long.parseLong(reader.nextString());
				}else if(name.equals("ask_id")) {
					answer.ask_id=Long.parseLong(reader.nextString());
				}else if(name.equals("content")) {
					answer.content=reader.nextString();
				}else if(name.equals("source")) {
					answer.source=reader.nextString();
				}else if (name.equals("time")) {
					answer.time=Long.parseLong(reader.nextString())*1000;
				}else if (name.equals("complaint")) {
					answer.complaint=Long.parseLong(reader.nextString());
				}else if (name.equals("bestcount")) {
					answer.bestcount=Long.parseLong(reader.nextString());
				}else if (name.equals("worstcount")) {
					answer.worstcount=Long.parseLong(reader.nextString());
				}else if(name.equals("images")){
					// Paths arrive joined by semicolons and only the first three are kept, e.g.
					// a;b;c;d gives a, b and c.
					String[] path=reader.nextString().split(";");
					if(path.length>0)
						answer.picList.add(path[0]);
					if(path.length>1)
						answer.picList.add(path[1]);
					if(path.length>2)
						answer.picList.add(path[2]);
				}else if(name.equals("timages")){
					String[] path=reader.nextString().split(";");
					if(path.length>0)
						answer.tpicList.add(path[0]);
					if(path.length>1)
						answer.tpicList.add(path[1]);
					if(path.length>2)
						answer.tpicList.add(path[2]);
				}else if (name.equals("user"))
				{
					answer.user=User.parseOthers(reader);
				} 
				else{
					reader.skipValue();
				}
			}
			reader.endObject();
		}catch (IOException e) {
			e.printStackTrace();
			return null;
		}
		return answer;	
	}
	/**
	 * Clears l before reading, so it ends up holding only answers from this array.
	 */
	public static void parse(JsonReader reader,List<Answer> l){
		
			try {
				l.clear();
				reader.beginArray();
				while (reader.hasNext()) {
					Answer answer=Answer.parse(reader);
					if (answer!=null){
						l.add(answer);
					}
				}
				reader.endArray();
	
			} catch (IOException e) {
				e.printStackTrace();
			}	

	}
	
	  public long getTime()
	  {
	    return this.time;
	  }
	  public long getWorstCount() {
		  return this.worstcount;
	  }
	  public long getBestCount() {
		  return this.bestcount;
	  }
	  /**
	   * Changes only the local count; nothing here sends the vote anywhere.
	   */
	  public void bestInc(){
		bestcount++;
	  }
	  public void worstInc(){
		worstcount++;
	  }
}
