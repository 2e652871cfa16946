/*
 * Keeps Reply objects in an in-memory FIFOCache keyed by prefix, source and id, and mirrors them
 * to a JSON array file in the temporary .cache directory. save walks the cache into a list and
 * writes that list out. load reads the same file back and feeds each parsed reply through put.
 * loadCached returns what is in memory, falling back to load when memory is empty, sorted newest
 * first and wrapped in ReplyModel objects along with the time range. The file name is the MD5 of
 * getName(), so save, load and clear must all build it the same way.
 */
package com.zenvomex.pregnant.cache;

import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;
import com.zenvomex.base.cache.BaseCache;
import com.zenvomex.base.cache.FIFOCache;
import com.zenvomex.base.utils.DigestUtils;
import com.zenvomex.base.utils.IOUtils;
import com.zenvomex.helper.FileHelper;
import com.zenvomex.pregnant.data.Notice;
import com.zenvomex.pregnant.data.Reply;
import com.zenvomex.pregnant.fragment.AskModel;
import com.zenvomex.pregnant.fragment.ReplyModel;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;


public class ReplyCache extends BaseCache<Reply>{
	FIFOCache<String, Reply> caches = new FIFOCache<String, Reply>(100, 0);

	public ReplyCache(String prefix, String name) {
		super(prefix, name);
	}
	
	/**
	 * The key is prefix + source + "_" + id; for prefix "r", source "web" and id 7 the key is
	 * "rweb_7", so get and remove must build it identically.
	 */
	public void put(Reply reply){
		caches.put(prefix + reply.getSource() + "_" + reply.getId(), reply);
	}
	
	public Reply get(String source, int id){
		return caches.get(prefix + source + "_" + id);
	}
	
	public void remove(Reply reply){
		caches.remove(prefix + reply.getSource() + "_" + reply.getId());
	}
	
	@Override
	public boolean isEmpty() {
		return false;
	}

	@Override
	public boolean isFull() {
		return false;
	}

	@Override
	public void clear() {
		// Empties memory first, then deletes the saved file; the second clear and eliminate pair
		// runs only when the delete reports success.
		caches.clear();
		caches.eliminate();
		try {
			File cache_dir = FileHelper.getFileTmpPath(".cache");
			String fName = DigestUtils.getStringMD5(getName());
			File cache_save = new File(cache_dir, fName + ".cache");
			if(FileHelper.delete(cache_save)){
				caches.clear();
				caches.eliminate();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		
	}

	@Override
	public void tidy() {
		
	}

	@Override
	public synchronized void save() {
		List<Reply> replys = new ArrayList<Reply>();
		caches.visit(replys);
		
		StringWriter sWriter = new StringWriter();
		JsonWriter jWriter = new JsonWriter(sWriter);
		
		String fName = DigestUtils.getStringMD5(getName());
		try {
			jWriter.setIndent(" ");
			jWriter.beginArray();
			for (Reply r : replys) {
				r.writer(jWriter);
			}
			jWriter.endArray();
			jWriter.close();
			
			String jCachesString = sWriter.toString();
			
			// An empty cache still yields "[]" here, so the file is rewritten rather than left
			// holding older entries.
			if(jCachesString != null && jCachesString.length() > 0){
				File cache_dir = FileHelper.getFileTmpPath(".cache");
				File cache_save = new File(cache_dir, fName + ".cache");
				FileOutputStream fos = new FileOutputStream(cache_save);
				try {
					fos.write(jCachesString.getBytes());
				} finally {
					fos.close();
				}
			}
			
		} catch (IOException e) {
			e.printStackTrace();
		}
		
	}

	@Override
	public synchronized void load() {
		String fName = DigestUtils.getStringMD5(getName());
		try {
			File cache_dir = FileHelper.getFileTmpPath(".cache");
			File cache_save = new File(cache_dir, fName + ".cache");
			// With no file yet there is nothing to restore, and the in-memory cache is left as it
			// is.
			if(!cache_save.exists()) return;
			String jCacheStr = IOUtils.readString(new FileInputStream(cache_save));
			
			JsonReader reader = new JsonReader(new StringReader(jCacheStr));
			reader.beginArray();
			while(reader.hasNext()){
				Reply media = Reply.parse(reader);
				// Entries that Reply.parse returns as null are skipped; an IOException partway
				// through keeps the replies already put.
				if(media != null) 
					put(media);
			}
			reader.endArray();
			reader.close();
			
					
		} catch (IOException e) {
			e.printStackTrace();
		}
		
	}
	
	public ReplyCacheInfo loadCached(){
		ReplyCacheInfo info = new ReplyCacheInfo();
		
		caches.visit(info.replys);
		int size = info.replys.size();
		// When memory is empty, disk is tried once, and null is returned if that also yields
		// nothing.
		if(size <= 0){
			load();
			caches.visit(info.replys);
			if(info.replys.size() > 0){
				size = info.replys.size();
			}
			else
				return null;
		}
		
		// After sorting newest first, times 5000 and 3000 give top_time 5 and bottom_time 3 after
		// the division by 1000.
		Collections.sort(info.replys, new ReplyComparator());
		info.top_time = info.replys.get(0).getTime() / 1000;
		info.bottom_time = info.replys.get(size - 1).getTime() / 1000;
		
		for(Reply m : info.replys){
			ReplyModel model = new ReplyModel(m);
			info.models.add(model);
		}
		
		return info;
	}
	
	
	
	public static class ReplyCacheInfo{
		long top_time = 0;
		long bottom_time = 0;
		
		List<Reply> replys = new ArrayList<Reply>();
		List<ReplyModel> models = new ArrayList<ReplyModel>();
		List<Notice> notices = new ArrayList<Notice>();
		List<AskModel> noticeModels = new ArrayList<AskModel>();
		
		public long getTopTime() {
			return top_time;
		}
		public void setTopTime(long top_time) {
			this.top_time = top_time;
		}
		public long getBottomTime() {
			return bottom_time;
		}
		public void setBottomTime(long bottom_time) {
			this.bottom_time = bottom_time;
		}
		public List<ReplyModel> getModels(){
			return this.models;
		}
		public List<AskModel> getNotices(){
			return this.noticeModels;
		}
		
	}
	
	/**
	 * Orders by descending getTime(), returning 1 when rhs is later, so later replies come first;
	 * equal times compare as 0.
	 */
	static class ReplyComparator implements Comparator<Reply>{
		@Override
		public int compare(Reply lhs, Reply rhs) {
			long lt = lhs.getTime();
			long rt = rhs.getTime();
			
			if(lt == rt){
				return 0;
			}
			else if(rt > lt){
				return 1;
			}
			else{
				return -1;
			}
		}
		
	}

}
