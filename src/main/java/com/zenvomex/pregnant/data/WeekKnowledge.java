/*
 * Loads one week of knowledge text from encrypted asset files, either pregnancy weeks (type 0, 40
 * of them) or baby weeks (type 1, 48). getKnow picks the asset path and checks WeekKnowCache under
 * the MD5 of that path. When nothing is cached, it decrypts the asset through DESHelper into a
 * temporary file, reads that file as JSON into a list of WeekSection and deletes it. open starts
 * WeekKnowActivity for one section of the loaded week.
 */
package com.zenvomex.pregnant.data;

import android.content.Context;

import com.google.gson.stream.JsonReader;
import com.zenvomex.base.utils.DigestUtils;
import com.zenvomex.base.utils.FileUtil;
import com.zenvomex.base.utils.IOUtils;
import com.zenvomex.helper.DESHelper;
import com.zenvomex.helper.LogHelper;
import com.zenvomex.pregnant.WeekKnowActivity;
import com.zenvomex.pregnant.app.PregnantApp;
import com.zenvomex.pregnant.cache.WeekKnowCache;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

public class WeekKnowledge {
	

	/**
	 * TAG for log
	 */
	private static final String TAG = WeekKnowledge.class.getSimpleName();
	
	private static final String PREGNANT_PREFIX = "weekknow/pregnant/week";
	
	private static final String BABY_PREFIX = "weekknow/baby/week";
	
	int week;
	int type;
	
	List<WeekSection> sections = new ArrayList<WeekSection>();

	WeekKnowledge(int type,int week){
		this.type = type;
		this.week = week;
	}
	
	public int getWeek(){
		return this.week;
	}
	
	private static WeekKnowledge loadPregnantKnow(int week){
		// For week 5 the asset path is "weekknow/pregnant/week5.json", and its MD5 is the cache
		// key.
		String fn = PREGNANT_PREFIX+week+".json";
		String md5 = DigestUtils.getStringMD5(fn);
		
		// If the cache already holds an entry for this key, null is returned; nothing in this
		// class adds the loaded object to the cache.
		if(WeekKnowCache.getInstance().get(md5) == null){
			WeekKnowledge weekKnow = new WeekKnowledge(0,week);
			try {
				weekKnow.load(PregnantApp.mContext, fn);
				return weekKnow;
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return null;
	}
	
	private static WeekKnowledge loadBabyKnow(int week){
		String fn = BABY_PREFIX+week+".json";
		String md5 = DigestUtils.getStringMD5(fn);
		if(WeekKnowCache.getInstance().get(md5) == null){
			WeekKnowledge weekKnow = new WeekKnowledge(1,week);
			try {
				weekKnow.loadBaby(PregnantApp.mContext, fn);
				return weekKnow;
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return null;
	}
	
	public static WeekKnowledge getKnow(int type,int week){
		if(type == 0){
			return loadPregnantKnow(week);
		}
		else if(type == 1){
			return loadBabyKnow(week);
		}
		return null;
	}
	
	/**
	 * The index follows the order of the JSON "contents" array, not each section's position value;
	 * an index out of range throws IndexOutOfBoundsException.
	 */
	public WeekSection getSection(int order){
		return sections.get(order);
	}
	
	
	boolean load(Context context,String path) throws IOException{
		InputStream input = context.getResources().getAssets().open(path);
		// Returns the name of a file holding the decrypted text, or null; openFileInput looks that
		// name up in the app's private files directory.
		String cacheName = DESHelper.decryptDoc(input, PregnantApp.getCode());
		if(cacheName != null){
			String json =  IOUtils.readString(context.openFileInput(cacheName));
			// parse catches its own IOException, so this still returns true with whatever sections
			// were read.
			parse(json);
			FileUtil.deleteFile(cacheName);
			return true;
		}
		else{
			return false;
		}
	}
	
	boolean loadBaby(Context context,String path) throws IOException{
		InputStream input = context.getResources().getAssets().open(path);
		String cacheName = DESHelper.decryptDoc(input, PregnantApp.getCode());
		if(cacheName != null){
			String json =  IOUtils.readString(context.openFileInput(cacheName));
			parse(json);
			FileUtil.deleteFile(cacheName);
			return true;
		}
		else{
			return false;
		}
	}
	
	private void parse(String content){
		JsonReader reader = new JsonReader(new StringReader(content));
		try {
			reader.beginObject();
			while(reader.hasNext()){
				String name = reader.nextName();
				if (name.equals("week")) {
					// The week number in the file is read and discarded; the week field comes from
					// the constructor.
					Long.parseLong(reader.nextString());
				} else if (name.equals("contents")) {
					WeekSection.parser(reader, sections);
				} else {
					// Other keys are consumed with nextString, which accepts only scalar values;
					// an object or array here makes Gson throw an IllegalStateException, which is
					// not caught.
					reader.nextString();
				}
			}
			reader.endObject();
			reader.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	public void open(int position){
		if(type == 0){
			PregnantApp.mContext.startActivity(WeekKnowActivity.createPregnantIntent(week,position));
		}
		else if(type == 1){
			PregnantApp.mContext.startActivity(WeekKnowActivity.createBabyIntent(week,position));
		}
		
	}
	
	public String getTitle(){
		return "";
	}
	
	public static int getCount(int type){
		if(type == 0){
			return 40;
		}
		else if(type == 1){
			return 48;
		}
		else{
			return 0;
		}
	}
	
	private static DESHelper.onResultListener mEncryptResultListener
	= new DESHelper.onResultListener() {
		@Override
		public void onResult(int ret, String src, String dst, Object obj) {
			LogHelper.LogD(TAG, "state"+ret+" src:"+src+" desc:"+dst);
			if(ret == 0){
				try {
					File file = new File(dst);
					FileInputStream fileInputStream = new FileInputStream(file);
					ArrayList<?> fns = (ArrayList<?>) obj;
					fileInputStream.close();
					file.delete();
					
				} catch (FileNotFoundException e) {
					
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				
			}
		}
	};
	
}
