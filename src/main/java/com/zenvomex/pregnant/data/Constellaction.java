/*
 * Loads a list of records from an encrypted XML asset and exposes each record's text fields and
 * image. parse(Context) passes DESHelper.decryptDoc the asset stream, a key from PregnantApp and a
 * new empty list. On state 0 the shared listener opens the decrypted file whose path arrives as
 * desc, fills that same list through the private XML parser, then closes and deletes the file. The
 * caller gets back the list object passed as param, holding whatever the listener has added to it.
 * Each instance loads its image from the same asset folder on first use and keeps it.
 */
package com.zenvomex.pregnant.data;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;
import android.util.Xml;

import com.zenvomex.helper.DESHelper;
import com.zenvomex.helper.FileHelper;
import com.zenvomex.pregnant.app.PregnantApp;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;

public class Constellaction{
	
	private static final String TAG = Constellaction.class.getSimpleName();
	
	/**
	 * One static listener serves every call; the result list travels in param, and parse(Context)
	 * creates a new list for each call.
	 */
	private static DESHelper.onResultListener monEncryptResultListener = new DESHelper.onResultListener(){
		@Override
		public void onResult(int state, String src, String desc, Object param) {
			Log.d(TAG,"state" + state + " src:" + src + " desc:"+ desc);
			if(state == 0){
				try {
					File file = new File(desc);
					FileInputStream is = new FileInputStream(file);					
					// Unchecked cast: param must be the ArrayList that parse(Context) passed to
					// decryptDoc.
					ArrayList<Constellaction> docs = (ArrayList<Constellaction>)param;					
					parse(docs,is);					
					is.close();					
					// Removes the decrypted copy once its records have been read.
					file.delete();
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			
		}		
	};	
	
	String title = "";
	String description = "";
	String property = "";
	String govern = "";
	String image = "";
	String startTime = "";
	String endTime = "";
	BitmapDrawable bitmap = null;
	
	/**
	 * Streams the XML. A constellation start tag opens a record and reads its name, startTime and
	 * endTime attributes. Child description, property, govern and image elements fill in its text,
	 * and the matching end tag appends the record to docs. Any exception is printed and ends
	 * parsing, so docs keeps the records completed up to that point.
	 */
	private static void parse(ArrayList<Constellaction> docs,InputStream is){
        try { 
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(is, "UTF-8");
			Constellaction book = null;
			int eventType = parser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				  String nodeName = null;
				  switch (eventType) {
				     case XmlPullParser.START_TAG:
				    	 nodeName = parser.getName();
				    	 if ("constellation".equalsIgnoreCase(nodeName)) {
				    		 book = new Constellaction();
				    		 book.title = parser.getAttributeValue(null, "name");
				    		 book.startTime = parser.getAttributeValue(null, "startTime");
				    		 book.endTime = parser.getAttributeValue(null, "endTime");
				    	 } else if ("description".equalsIgnoreCase(nodeName)) {
				    		 // nextText() reads up to the element's own end tag, so the END_TAG
				    		 // branch only ever acts on constellation.
				    		 book.description = parser.nextText();
				    	 }else if ("property".equalsIgnoreCase(nodeName)) {
				    		 book.property = parser.nextText();
				    	 }else if ("govern".equalsIgnoreCase(nodeName)) {
				    		 book.govern = parser.nextText();
				    	 }else if ("image".equalsIgnoreCase(nodeName)) {
				    		 book.image = parser.nextText();
				    	 }
				    	 break;
				     case XmlPullParser.END_TAG:
				    	 nodeName = parser.getName();
				    	 if ("constellation".equalsIgnoreCase(nodeName)) {
				    		 docs.add(book);
				    		 book = null;
				    	 }
				    	 break;
				     default:
				    	 break;
				  }
				  eventType = parser.next();
			}
			is.close();
        } catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public static ArrayList<Constellaction> parse(Context context){
		ArrayList<Constellaction> docs = new ArrayList<Constellaction>();
		try {
			// Any exception is caught and printed, so an asset that cannot be opened gives back
			// the empty list.
			DESHelper.decryptDoc(context.getResources().getAssets().open("tool/constellaction/constellaction.xml"),
					"constellaction.xml",PregnantApp.getCode(),monEncryptResultListener,docs);	
		} catch (Exception e) {
			e.printStackTrace();
		}
		return docs;
	}
	
	
	public String getName(){
		return title;
	}
	
	public String getDescription(){
		return description;
	}
	
	public String getTitle(){
		return title;		
	}
	
	public String getShowTitle(){
		// For example, title "A", startTime "1" and endTime "2" give "A(1-2)".
		return title + "(" + startTime + "-" + endTime +")";		
	}
	
	public String getShowTime(){
		return "(" + startTime + "-" + endTime +")";
	}
	
	public String getProperty(){
		return property;
	}
	
	public String getGovern(){
		return govern;
	}
	
	public BitmapDrawable getBitmapDrawable(Context context){
		if(bitmap == null){
			try {
				// The file name comes from the record's image element; on an IOException the field
				// stays null and the next call tries again.
				bitmap = FileHelper.getBitmapDrawable(context.getAssets().open("tool/constellaction/"+image));
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return bitmap;
	}
	
	public static String getSummary(){
		return "";
	}
	
}
