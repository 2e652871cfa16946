/*
 * Caches goods items in a FIFOCache mirrored to a JSON file in the ".cache" temp directory, named
 * from the digest of the cache name. The constructor loads the file, save rewrites it from every
 * cached item, and clear empties memory and deletes the file. Keys are "goods" plus the item id
 * alone. getCacheInfo collects the items, reloading from the file once when memory is empty, and
 * reports their count and a start index.
 */
package com.zenvomex.pregnant.cache;

import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;
import com.zenvomex.base.cache.BaseCache;
import com.zenvomex.base.cache.FIFOCache;
import com.zenvomex.base.utils.DigestUtils;
import com.zenvomex.base.utils.IOUtils;
import com.zenvomex.helper.FileHelper;
import com.zenvomex.pregnant.data.Ask;
import com.zenvomex.pregnant.data.GoodsItem;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;


public class GoodsCache extends BaseCache<GoodsItem>{
	public GoodsCache(String name, long expired) {
		super("goods", name);
		// Created before load, since load adds each parsed item through put.
		caches = new FIFOCache<String, GoodsItem>(100, expired);
		load();
	}
	
	FIFOCache<String, GoodsItem> caches;
	public void put(GoodsItem ask) {
		caches.put(prefix + ask.getId(), ask);
	}
	/**
	 * The key is prefix + id, matching put.
	 */
	public GoodsItem get(String source, long id) {
		return caches.get(prefix + id);
	}
	public void remove(String source, long id) {
		// As in get, the source argument plays no part in the key.
		caches.remove(prefix + id);
	}
	
	@Override
	public void clear() {
		caches.clear();
		caches.eliminate();
		File tmppath;
		try {
			tmppath = FileHelper.getFileTmpPath(".cache");
			String cachefile = DigestUtils.getStringMD5(getName());
			// This is the same path that save writes and load reads.
			File f = new File(tmppath, cachefile + ".cache");
			if (FileHelper.delete(f)) {
				caches.clear();
				caches.eliminate();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	public boolean isEmpty() {
		return caches.isEmpty();
	}

	@Override
	public boolean isFull() {
		return caches.isFull();
	}
	public List<GoodsItem> getAllCachedGoodses() {
		List<GoodsItem> asks  = new ArrayList<GoodsItem>();
		caches.visit(asks);
		return asks;
	}
	@Override
	public synchronized void save() {
		List<GoodsItem> goodes  = new ArrayList<GoodsItem>();
		caches.visit(goodes);
		StringWriter strwrite = new StringWriter(); 
		// Items are serialized into memory first, so an IOException here leaves the file
		// untouched; an empty cache still writes "[]", replacing the old file.
		JsonWriter json = new JsonWriter(strwrite);
		String cachefile = DigestUtils.getStringMD5(getName());
		FileOutputStream output;
		try {
			json.setIndent(" ");
			json.beginArray();
			for(GoodsItem goods : goodes) {
				goods.writer(json);
			}
			json.endArray();
			json.close();
			String data = strwrite.toString();
			if(data != null && data.length() > 0) {
				File tmppath = FileHelper.getFileTmpPath(".cache");
				File cache = new File(tmppath, cachefile + ".cache");
				output = new FileOutputStream(cache);
				try {
					// FileOutputStream without append truncates the old file; the bytes use the
					// platform default charset.
					output.write(data.getBytes());
				} finally {
					output.close();
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	public synchronized void load() {
		String cachefile = DigestUtils.getStringMD5(getName());
		try {
			File tmppath= FileHelper.getFileTmpPath(".cache");
			File cache = new File(tmppath, cachefile + ".cache");
			if(!cache.exists()) return;
			String data = IOUtils.readString(new FileInputStream(cache));
			
			JsonReader json = new JsonReader(new StringReader(data));
			json.beginArray();
			while(json.hasNext()) {
				GoodsItem goods = GoodsItem.parse(json);
				// Items that GoodsItem.parse returns as null are skipped; the rest are merged into
				// the FIFO, replacing entries with the same id.
				if(goods == null) continue;
				put(goods);
			}
			json.endArray();
			json.close();
		} catch(IOException e) {
			e.printStackTrace();
		}
	}

	public GoodsCacheInfo getCacheInfo() {
		GoodsCacheInfo info = new GoodsCacheInfo();
		caches.visit(info.goodes);
		
		int size = info.goodes.size();
		// An empty FIFO triggers one reload from the file; null means nothing is cached there
		// either.
		if(size <= 0) {
			load();
			caches.visit(info.goodes);
			if(info.goodes.size() <= 0) return null;
			else {
				size = info.goodes.size();
			}
		}
		// No sorting happens here, so start_index is simply the last position in visit order:
		// three items give start_index 2 and count 3.
		info.start_index = size - 1;
		info.count = info.goodes.size();
		getName();
		
		return info;
	}
	
	static class AskComparator implements Comparator<Ask> {
		/**
		 * Orders asks by time, later first, using comparisons that cannot overflow.
		 */
		public int compare(Ask arg0, Ask arg1) {
			long v0 = arg0.getTime();
			long v1 = arg1.getTime();
			if(v0 == v1)
				return 0;
			else if(v1 > v0)
				return 1;
			else
				return -1;
		}
	}
	
	/**
	 * Holds getCacheInfo's items in visit order, together with their count and start index.
	 */
	public static class GoodsCacheInfo {
		long start_index;
		long count;
		String cache_id = "";
		String notice_id;
		List<GoodsItem> goodes = new ArrayList<GoodsItem>();
		public GoodsCacheInfo()
		{
			start_index = 0;
			count = 0;
		}
		public long getCount() {return count;}
		public long getStartIndex() {return start_index;}
		public List<GoodsItem> getGoodses() {return goodes;}
	}
	@Override
	public void tidy() {
		
	}
}
