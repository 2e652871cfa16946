/*
 * Stores advertisements. Banners live in an in-memory map that is checked against each ad's stop
 * time. The startup ad, keyed ads and counters go to a FileCache, opened in the constructor under
 * a fixed name passed through DigestUtils.getStringMD5. Every file key is the "ad_" prefix plus a
 * caller key, so "startup" shares its key space with put and get.
 */
package com.zenvomex.pregnant.cache;

import android.content.Context;

import com.zenvomex.base.cache.BaseCache;
import com.zenvomex.base.cache.FileCache;
import com.zenvomex.base.utils.DigestUtils;
import com.zenvomex.pregnant.data.Ad;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ADCache extends BaseCache<String> {
	private static final String cache_name = DigestUtils.getStringMD5("ad_cache_pregnant");
	/**
	 * Opened once in the constructor; every file-backed method reads and writes through it.
	 */
	FileCache caches;
	public ADCache(Context cxt) {
		super("ad_", cache_name);
		caches = FileCache.get(cxt, cache_name);
	}
	/**
	 * Banners are held only in memory and vanish with this object; a second ad with the same key
	 * replaces the first.
	 */
	Map<String, Ad> ads_banner = new HashMap<String, Ad>();
	public void putBanner(Ad ad) {
		ads_banner.put(ad.getKey(), ad);
	}
	public Ad getBanner(String key) {
		Ad ret = ads_banner.get(key);
		if(ret == null) return null;
		// An ad is returned only while its stop time is strictly later than now; expired entries
		// stay in the map but read as null.
		if(ret.getStopTime() > System.currentTimeMillis()) return ret;
		return null;
	}
	public void putStartup(Ad ad) {
		// The remaining life in milliseconds becomes whole seconds, truncating, so 90500 ms gives
		// 90.
		int lefetime = (int) (ad.getLeftTime() / 1000);
		caches.put(prefix + "startup", ad, lefetime);
	}
	public Ad getStartup() {
		return (Ad) caches.getAsObject(prefix + "startup");
	}
	public void putContent(List<Ad> ads) {
		
	}
	public void put(String key, Ad ad) {
		int lefetime = (int) (ad.getLeftTime() / 1000);
		caches.put(prefix + key, ad, lefetime);
	}
	public Ad get(String key) {
		return (Ad) caches.getAsObject(prefix + key);
	}
	
	@Override
	public void clear() {
		caches.clear();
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
	public void load() {
		
	}

	@Override
	public void save() {
	}

	@Override
	public void tidy() {		
	}
	public void putCount(String key, long count) {
		JSONObject jsoncount = new JSONObject();
		try {
			jsoncount.put("count",count);
			caches.put(prefix + key,jsoncount);
			
		} catch (JSONException e) {
			
			e.printStackTrace();
		}
		
	}
	public long  getCount(String key)
	{
		// Counts are stored as {"count": n}; a missing entry, or one without a numeric count,
		// yields 0.
		JSONObject jsoncount =caches.getAsJSONObject(prefix + key);
		if (jsoncount!=null)
		{
			try {
				return jsoncount.getLong("count");
			} catch (JSONException e) {
				
				e.printStackTrace();
			}
		}
		return 0;
	}

}
