/*
 * Models an article read from JSON, with a reader-based parser, copy helpers and a fixed mapping
 * between six local category constants and remote category ids 583 to 588. parser(JsonReader,
 * List) clears the target list and reads an array of objects, each through parser(JsonReader),
 * which maps known keys onto fields and skips the rest. The two category lookups are inverses of
 * each other. getFortyweekDocCategoryRemoteIds lists the remote ids in the order of the category
 * constants, so a constant can index that array. getDocUri builds a page address from the
 * configured scheme and remoteid.
 */
package com.zenvomex.pregnant.data;

import com.google.gson.stream.JsonReader;
import com.zenvomex.base.Base;
import com.zenvomex.pregnant.app.Configuration;

import java.io.IOException;
import java.io.Serializable;
import java.util.Date;
import java.util.List;

public class Doc extends Base implements Serializable
{
	private final static String TAG = Doc.class.getSimpleName();
	
	public final static int CONTENT_TEXT = 0;	
	public final static int CONTENT_HTML = 1;
	public final static int CONTENT_JASON = 2;
	public final static int CONTENT_RSS = 3;
	
	/**
	 * Local category numbers 0 to 5 match positions in getFortyweekDocCategoryRemoteIds;
	 * CATEGORY_NONE stands for a remote id with no mapping.
	 */
	public final static int CATEGORY_NONE = -1;
	public final static int CATEGORY_FORTYWEEKS_BABY_AND_MAMI = 0;
	public final static int CATEGORY_FORTYWEEKS_FOCUS_ON = 1;	
	public final static int CATEGORY_FORTYWEEKS_NUTRITION_AND_DIET = 2;
	public final static int CATEGORY_FORTYWEEKS_HEALTH_CARE = 3;
	public final static int CATEGORY_FORTYWEEKS_FETAL_EDU = 4;
	public final static int CATEGORY_FORTYWEEKS_SCHOOL = 5;
				
	
	/**
	 * Stays -1 until a "did" key is parsed.
	 */
	private long remoteid = -1;
	private long remotecid = -1;
	private String title = "";
	private String content = "";
	private String summary = "";
	private String self_url = "";
	private String author = "";
	private String source_url = "";	
	private String source_name = "";
	/**
	 * Defaults to construction time; the JSON parser skips source_time, so this default is kept.
	 */
	private long source_time = System.currentTimeMillis();	
	/**
	 * Milliseconds, scaled up from seconds by the parser.
	 */
	private long last_moidified;
	private boolean is_readed = false;
	private boolean is_favorite = false;
	private int read_count = 0;
	private int comment_count = 0;	
	private int state = 0;
	private String thumbnail = "";
	/**
	 * Set in the constructor; a parsed "time" value replaces it exactly as read, with no scaling.
	 */
	private long create_time;

	public Doc() {
		create_time = System.currentTimeMillis();
		@SuppressWarnings("unused")
		Date date = new Date(create_time);
	}
	
	/**
	 * Returns the remote id, the same value as getRemotedId.
	 */
	public long getId() {
		return remoteid;
	}
	
	public void setContent(String html){
		content = html;
	}
	
	private void copy(Doc doc){
		remoteid = doc.remoteid;
		is_favorite = doc.is_favorite;				
		remotecid = doc.remotecid;				
		create_time = doc.create_time;
		last_moidified = doc.last_moidified;	
		
		title = doc.title;
		content = doc.content;
		summary = doc.summary;
		
		self_url = doc.self_url;
		author = doc.author;
		source_url = doc.source_url;	
		source_name = doc.source_name;
		source_time = doc.source_time;		
		is_readed = doc.is_readed;
		is_favorite = doc.is_favorite;
		read_count = doc.read_count;
		comment_count = doc.comment_count;	
		state = doc.state;
	}
	
	
	/**
	 * Copies every field of doc except thumbnail, which keeps its current value.
	 */
	public void copyData(Doc doc){
		remoteid = doc.remoteid;
		is_favorite = doc.is_favorite;				
		remotecid= doc.remotecid;	
		
		create_time = doc.create_time;
		last_moidified = doc.last_moidified;
		
		title = doc.title;
		content = doc.content;	
		summary = doc.summary;
		
		self_url = doc.self_url;
		author = doc.author;
		source_url = doc.source_url;
		source_name = doc.source_name;
		source_time = doc.source_time;
		
		is_readed = doc.is_readed;	
		is_favorite = doc.is_favorite;
		read_count = doc.read_count;
		comment_count = doc.comment_count;
		state = doc.state;		
	}
	
	/**
	 * Index i holds the remote id for category constant i, so index 0 is
	 * CATEGORY_FORTYWEEKS_BABY_AND_MAMI and gives 583.
	 */
	public static int[] getFortyweekDocCategoryRemoteIds(){
		return new int[]{583,584,585,586,587,588};
	}
	
	public String getContent(){
		return content;
	}
	
	public Date getDate(){
		return new Date(create_time);
	}
	
	/**
	 * Clears docs before reading, so after an IOException it holds only the documents parsed
	 * before the failure.
	 */
	public static void parser(JsonReader jr,List<Doc> docs){
		try {
			docs.clear();
			jr.beginArray();  		  				
			while (jr.hasNext()) {               								
				Doc doc = parser(jr);
				if( doc != null ){
					docs.add(doc);
				}
			}
			jr.endArray();   
		} catch (IOException e) {			
			e.printStackTrace();
		}
	}
	
	/**
	 * Numeric keys are read with nextString and then parsed. This also accepts a JSON number,
	 * because JsonReader returns a number in string form. A value that is not a valid number
	 * throws NumberFormatException, which this method does not catch. After an IOException the
	 * partly filled doc is still returned.
	 */
	public static Doc parser(JsonReader jr){
		Doc doc = new Doc();
        try {
        	jr.beginObject();
        	while(jr.hasNext()) {
            	String name = jr.nextName(); 
            	                	
            	if(name.equals("did")){
            		doc.remoteid = Long.parseLong(jr.nextString());
            	}else if(name.equals("cid")){
            		doc.remotecid = Long.parseLong(jr.nextString());
            	}else if(name.equals("last_modified")){
            		// Seconds to milliseconds: 1500 becomes 1500000.
            		doc.last_moidified = jr.nextLong() * 1000;
            	}else if(name.equals("content")){
            		doc.content = jr.nextString();     
            	}else if(name.equals("title")){
            		doc.title = jr.nextString();      
            	}else if(name.equals("related")){
            		// Unused keys are skipped whatever their value: string, number, array or object.
            		jr.skipValue();
            	}else if(name.equals("comments")){
            		jr.skipValue();
            	}else if(name.equals("thumbnail")){
            		doc.thumbnail = jr.nextString();
            	}else if(name.equals("summary")){
            		doc.summary = jr.nextString();
            	}else if(name.equals("images")){
            		String images = jr.nextString();
            		if(images != null && images.length() > 0){
            			// The image path is treated as relative to the app's asset folder. The tag
            			// is appended to whatever content holds at this point, so a "content" key
            			// that comes later replaces the whole string, tag included.
            			final String IMAGE_PRE = "<img src=\"file:///android_asset/";
                		final String IMAGE_POST = "\" style=\"max-width:100%;height:auto;\"/>";
                		doc.content += ( IMAGE_PRE + images + IMAGE_POST );
            		}            		
            	}else if(name.equals("read_count")){
            		doc.read_count = Integer.parseInt(jr.nextString());
            	}else if(name.equals("comment_count")){
            		doc.comment_count = Integer.parseInt(jr.nextString());
            	}else if(name.equals("source_url")){
            		jr.skipValue();
            	}else if(name.equals("source")){
            		doc.source_name = jr.nextString();
            	}else if(name.equals("source_time")){
            		jr.skipValue();
            	}else if(name.equals("time")){
            		// Stored as read, unlike last_modified, which is multiplied by 1000.
            		doc.create_time = Long.parseLong(jr.nextString());
            	}else if(name.equals("author")){
            		jr.skipValue();
            	}else if(name.equals("self_url")){
            		doc.self_url = jr.nextString();
            	}else {            	
            		jr.skipValue();
            	}
            }
        	jr.endObject(); 
        }catch(IOException e){
            e.printStackTrace();
        }
        return doc;
	}
	
	public String getTitle(){
		return title;
	}
	
	public long getRemotedId(){
		return remoteid;
	}
	
	public String getSource(){
		return source_name == null ? "" : source_name;
	}
	
	public long getSourceTime(){
		return source_time;
	}
	
	public long getTime(){
		return create_time;
	}
	
	public long getLastModifiedTime(){
		return last_moidified;
	}
	
	public String getSummary(){
		return summary;
	}
	
	/**
	 * With remoteid 42 this gives the scheme followed by "/v2/doc/42.html"; a doc with no parsed
	 * id gives "/v2/doc/-1.html".
	 */
	public String getDocUri(){
		return Configuration.getScheme()
				+ "/v2/doc/"
				+ remoteid + ".html";
	}
	
	public void setFavorite(boolean is_favorite)
	{
		this.is_favorite = is_favorite;
	}
	
	public boolean isFavorite()
	{
		return is_favorite;
	}
	
	public void setTitle(String title){
		this.title = title;
	}
	
	public int getReadCount(){
		return read_count;
	}
	
	public int getCommentCount(){
		return comment_count;
	}
	
	public void setReadCount(int count){
		read_count = count;
	}
	
	public String getSelfUrl(){
		return self_url;
	}
	
	public String getThumbnail(){
		return thumbnail;
	}
	
	
	/**
	 * Inverse of getFortyweekDocRemoteCidByCategory: 585 gives
	 * CATEGORY_FORTYWEEKS_NUTRITION_AND_DIET (2), and any id outside 583 to 588 gives
	 * CATEGORY_NONE.
	 */
	static public int getFortyweekDocCategoryByRemoteid(int remoteid){
		int category = CATEGORY_NONE;
		switch(remoteid){
		case 583:	
			category = CATEGORY_FORTYWEEKS_BABY_AND_MAMI;
			break;
		case 584:	
			category = CATEGORY_FORTYWEEKS_FOCUS_ON;
			break;
		case 585:	
			category = CATEGORY_FORTYWEEKS_NUTRITION_AND_DIET;
			break;
		case 586:
			category = CATEGORY_FORTYWEEKS_HEALTH_CARE;
			break;
		case 587:
			category = CATEGORY_FORTYWEEKS_FETAL_EDU;
			break;
		case 588:
			category = CATEGORY_FORTYWEEKS_SCHOOL;
			break;
		default:
			break;
		}
		return category;
	}
	
	/**
	 * The reverse of getFortyweekDocCategoryByRemoteid. Unknown categories give -1.
	 */
	static public int getFortyweekDocRemoteCidByCategory(int category){
		int remoteCid = -1;
		switch(category){
		case CATEGORY_FORTYWEEKS_BABY_AND_MAMI:	
			remoteCid = 583;
			break;
		case CATEGORY_FORTYWEEKS_FOCUS_ON:
			remoteCid = 584;
			break;
		case CATEGORY_FORTYWEEKS_NUTRITION_AND_DIET:
			remoteCid = 585;
			break;
		case CATEGORY_FORTYWEEKS_HEALTH_CARE:
			remoteCid = 586;
			break;
		case CATEGORY_FORTYWEEKS_FETAL_EDU:
			remoteCid = 587;
			break;
		case CATEGORY_FORTYWEEKS_SCHOOL:
			remoteCid = 588;
			break;
		default:
			break;
		}
		return remoteCid;
	}		
}
