/*
 * Models a question with its author, text, keywords, image paths and reply count, converted to and
 * from JSON with Gson's streaming API. parse turns server seconds into milliseconds and splits the
 * comma-separated keywords into both the keywords list and keyword1 to keyword3. writer reverses
 * the time scaling and joins the list with commas. reply passes the question to AskEditActivity
 * for answering.
 */
package com.zenvomex.pregnant.data;

import android.content.Context;
import android.content.Intent;

import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;
import com.zenvomex.base.Base;
import com.zenvomex.pregnant.AskEditActivity;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class Ask extends Base
{
  long ask_id;
  String content = "";
  User user;
  long time;
  private ArrayList<String> picList = new ArrayList<String>();
  private ArrayList<String> tpicList = new ArrayList<String>();
  public String keyword1 = "";
  public String keyword2 = "";
  public String keyword3 = "";
  /**
   * writer sends this value, but parse never sets it because parse discards the incoming complaint
   * value.
   */
  int complaintCount = 0;
  String source = "PREGNANT";
  private int reply_count;
  /**
   * Filled by parse and setKeywords, both of which only append to it.
   */
  public List<String> keywords = new ArrayList();

  public long getId()
  {
    return this.ask_id;
  }

  public String getContent()
  {
    return this.content;
  }

  public User getUser()
  {
    return this.user;
  }
  public long getTime()
  {
    return this.time;
  }
  public ArrayList<String> getPicList() {
	  return this.picList;
  }
  public ArrayList<String> getTPicList() {
	  return this.tpicList;
  }
 
  public void writer(JsonWriter writer) throws IOException
  {
    writer.beginObject();
    writer.name("ask_id").value(this.ask_id);
    writer.name("content").value(this.content);
    // Each keyword is followed by a comma, e.g. [a, b] becomes a,b, and parse reads that back as
    // two keywords because split drops the trailing empty piece.
    StringBuilder keywords = new StringBuilder("");
    for (String s : this.keywords) {
      keywords.append(s);
      keywords.append(',');
    }
    writer.name("keywords").value(keywords.toString());
    // time is held in milliseconds; dividing by 1000 sends seconds, which matches the scaling in
    // parse.
    writer.name("time").value(time / 1000L);
    writer.name("complaint").value(complaintCount);
    writer.name("reply_count").value(reply_count);
    writer.name("source").value(source);
    writer.name("user");
    // user must be set, or this throws NullPointerException.
    user.write(writer);
    writer.endObject();
  }

  /**
   * Reads one JSON object and skips unknown names so the reader stays aligned. On IOException it
   * returns null so that the list form can drop the entry.
   */
  public static Ask parse(JsonReader reader){
    Ask ask = new Ask();
    try{
      reader.beginObject();
      while (reader.hasNext())
      {
        String name = reader.nextName();
        if (name.equals("ask_id"))
        {
        	ask.ask_id = Long.parseLong(reader.nextString());
        }
        else if (name.equals("content")) {
          ask.content = reader.nextString();
        }
        else if (name.equals("time")) {
          ask.time = (Long.parseLong(reader.nextString()) * 1000L);
        }
        else if (name.equals("complaint")) {
          // The value is consumed only to move the reader past it.
          reader.nextInt();
        }
        else if (name.equals("source")) {
          ask.source = reader.nextString();
        }
        else if (name.equals("reply_count")) {
          ask.reply_count = Integer.parseInt(reader.nextString());
        }
        else if (name.equals("user"))
        {
          ask.user = User.parseOthers(reader);
        }
        else if (name.equals("keywords")) {
          // Only the first three comma-separated keywords are kept, in both the list and keyword1
          // to keyword3.
          String[] str = reader.nextString().split(",");
          if (str.length > 0) {
            ask.keywords.add(str[0]);
            ask.keyword1 = str[0];
          }
          if (str.length > 1) {
            ask.keywords.add(str[1]);
            ask.keyword2 = str[1];
          }
          if (str.length > 2) {
            ask.keywords.add(str[2]);
            ask.keyword3 = str[2];
          }
        }
        else if(name.equals("images")){
        	// Semicolon-separated paths; no more than three are kept.
        	String[] path=reader.nextString().split(";");
        	if(path.length>0){
        	    ask.picList.add(path[0]);
        	}
        	if(path.length>1){
        	    ask.picList.add(path[1]);
        	}
        	if(path.length>2){
        	    ask.picList.add(path[2]);
        	}
        }else if(name.equals("timages")){
        	String[] path=reader.nextString().split(";");
        	if(path.length>0){
        	    ask.tpicList.add(path[0]);
        	}
        	if(path.length>1){
        	    ask.tpicList.add(path[1]);
        	}
        	if(path.length>2){
        	    ask.tpicList.add(path[2]);
        	}
        	
        }else
        {
          reader.skipValue();
        }
      }

      reader.endObject();
    } catch (IOException e) {
      e.printStackTrace();
      return null;
    }
    return ask;
  }
  /**
   * Ignores null. Unlike parse, this appends only to the keywords list and leaves keyword1 to
   * keyword3 as they are.
   */
  public void setKeywords(String keywords){
	  if(keywords==null) return;
	   String[] str = keywords.split(",");
       if (str.length > 0)
         this.keywords.add(str[0]);
       if (str.length > 1)
         this.keywords.add(str[1]);
       if (str.length > 2)
         this.keywords.add(str[2]);
  }
  public static void parse(JsonReader reader, List<Ask> l) {
    try {
      // Clears l first; null results from parse are skipped.
      l.clear();
      reader.beginArray();
      while (reader.hasNext()) {
        Ask ask = parse(reader);
        if (ask != null) {
          l.add(ask);
        }
      }
      reader.endArray();
    } catch (IOException e) {
      e.printStackTrace();
    }
  }

  /**
   * Builds the reply intent for this ask and starts it from the given context.
   */
  public void reply(Context context) {
    Intent intent = AskEditActivity.createReplyAskIntent(this);
    context.startActivity(intent);
  }

  public int getReplyCount() {
    return this.reply_count;
  }

  public void replyInc() {
    this.reply_count += 1;
  }

  public void setReply(int reply) {
    this.reply_count = reply;
  }
  public String getSource(){
	  return this.source;
  }

}
