/*
 * Caches questions in a FIFOCache that is mirrored to a JSON file named from the cache name. The
 * constructor loads that file, save writes every cached ask back, and clear drops both memory and
 * file. getCacheInfo gathers the asks, reloading from disk when memory is empty, and sorts them
 * newest first. It then derives time bounds or a start index depending on the cache name, and can
 * render the list to HTML kept in the shared HtmlCache. A weakly held AskMemInfo snapshot of an
 * on-screen list can be handed over once, and remove keeps it in step.
 */
package com.zenvomex.pregnant.cache;

import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;
import com.dratatec.pregnant.fortyweeks.R;
import com.zenvomex.base.cache.BaseCache;
import com.zenvomex.base.cache.FIFOCache;
import com.zenvomex.base.utils.DigestUtils;
import com.zenvomex.base.utils.IOUtils;
import com.zenvomex.helper.FileHelper;
import com.zenvomex.pregnant.app.CacheMgr;
import com.zenvomex.pregnant.app.PregnantApp;
import com.zenvomex.pregnant.data.Ask;
import com.zenvomex.pregnant.data.Notice;
import com.zenvomex.pregnant.fragment.AskModel;
import com.zenvomex.pregnant.jswrap.AskListJsWrap;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;


public class AskCache extends BaseCache<Ask>{
	public AskCache(String prefix, String name, long expired) {
		super(prefix, name);
		// The FIFO must exist before load runs, because load adds each parsed ask through put.
		caches = new FIFOCache<String, Ask>(100, expired);
		load();
	}
	
	/**
	 * Weak, so the snapshot can be collected once nothing else holds it; callers must handle null.
	 */
	private WeakReference<AskMemInfo> memcache;
	public void putMemCache(AskMemInfo meminfo) {
		memcache = new WeakReference<AskMemInfo>(meminfo);
	}
	public AskMemInfo getMemCache() {
		if(memcache == null) return null;
		AskMemInfo ret = memcache.get();
		// Reading consumes the snapshot, so a second call returns null until putMemCache is called
		// again.
		memcache = null;
		return ret;
	}
	
	FIFOCache<String, Ask> caches;
	public void put(Ask ask) {
		// The key is prefix + source + id with no separator, so "q_" + "BABY" + 42 gives
		// "q_BABY42"; get and remove must build it the same way.
		caches.put(prefix + ask.getSource() + ask.getId(), ask);
	}
	public Ask get(String source, long id) {
		return caches.get(prefix + source + id);
	}
	public synchronized void remove(String source, long id) {
		caches.remove(prefix + source + id);
		if(memcache == null) return;
		AskMemInfo am = memcache.get();
		if(am == null) return;
		// Only the first model whose Ask has this id is dropped, and source is not compared.
		// Breaking right after the removal stops iterating a list that was just modified, which
		// would otherwise throw ConcurrentModificationException.
		for(AskModel a : am.asks) {
			if(a.getData() instanceof Ask && ((Ask) a.getData()).getId() == id) {
				am.asks.remove(a);
				break;
			}
		}
	}
	@Override
	public void clear() {
		caches.clear();
		caches.eliminate();
		File tmppath;
		try {
			// The file sits in the ".cache" temp directory under the digest of getName() plus
			// ".cache", the same path that save and load use.
			tmppath = FileHelper.getFileTmpPath(".cache");
			String cachefile = DigestUtils.getStringMD5(getName());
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
	public List<Ask> getAllCachedAsks() {
		List<Ask> asks  = new ArrayList<Ask>();
		caches.visit(asks);
		return asks;
	}
	@Override
	public synchronized void save() {
		List<Ask> asks  = new ArrayList<Ask>();
		caches.visit(asks);
		// The whole array is built in memory first, so an IOException from serialization leaves
		// the file untouched; an empty cache still yields "[]" and overwrites the file.
		StringWriter strwrite = new StringWriter(); 
		JsonWriter json = new JsonWriter(strwrite);
		String cachefile = DigestUtils.getStringMD5(getName());
		FileOutputStream output;
		try {
			json.setIndent(" ");
			json.beginArray();
			for(Ask ask : asks) {
				ask.writer(json);
			}
			json.endArray();
			json.close();
			String data = strwrite.toString();
			if(data != null && data.length() > 0) {
				File tmppath = FileHelper.getFileTmpPath(".cache");
				File cache = new File(tmppath, cachefile + ".cache");
				output = new FileOutputStream(cache);
				try {
					// FileOutputStream without append truncates the old file, so this write
					// replaces it entirely; the bytes use the platform default charset.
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
			File tmppath = FileHelper.getFileTmpPath(".cache");
			File cache = new File(tmppath, cachefile + ".cache");
			// With no file there is nothing to restore, and the FIFO stays as it was.
			if(!cache.exists()) return;
			String data = IOUtils.readString(new FileInputStream(cache));
			
			JsonReader json = new JsonReader(new StringReader(data));
			json.beginArray();
			while(json.hasNext()) {
				Ask ask = Ask.parse(json);
				// Asks that Ask.parse returns as null are skipped; the rest are added on top of
				// what is already cached, and a matching key replaces its entry.
				if(ask == null) continue;
				put(ask);
			}
			json.endArray();
			json.close();
		} catch(IOException e) {
			e.printStackTrace();
		}
	}

	public AskCacheInfo getCacheInfo(boolean makeHtml) {
		AskCacheInfo info = new AskCacheInfo();
		caches.visit(info.asks);
		
		int size = info.asks.size();
		// An empty FIFO triggers one reload from the file before giving up with null.
		if(size <= 0) {
			load();
			caches.visit(info.asks);
			if(info.asks.size() <= 0) return null;
			else {
				size = info.asks.size();
			}
		}
		
		// AskComparator orders newest first, and the default branch relies on this for its top and
		// bottom times.
		Collections.sort(info.asks, new AskComparator());
		info.count = info.asks.size();
		String name = getName();
		
		// For the hot list, start_index is one less than the larger of the PREGNANT and BABY
		// counts, floored at 0; 5 PREGNANT and 3 BABY give 4, and none of either gives 0.
		if(name.equalsIgnoreCase("cached_ask_hot")) {
			int  babyhot = 0, pregnanthot = 0;
			for(Ask ask : info.asks) {
				info.models.add(new AskModel(ask));
				if(ask.getSource().equalsIgnoreCase("PREGNANT")) {
					pregnanthot++;
				} else if(ask.getSource().equalsIgnoreCase("BABY")) {
					babyhot++;
				}
			}
			if(pregnanthot > babyhot) {
				info.start_index = pregnanthot - 1;
			} else {
				info.start_index = babyhot - 1;
			}
			if(info.start_index < 0) info.start_index = 0;
		} else if(name.equalsIgnoreCase("cached_ask_mine")) {
			for(Ask ask : info.asks) {
				info.models.add(new AskModel(ask));
				
				long tmp = ask.getTime();
				// Zero marks an unset bound, so the first ask seeds both; times 3000, 1000 and
				// 2000 end as bottom 1000 and top 3000, then 1 and 3 after division by 1000.
				if(info.bottom_time == 0) {
					info.bottom_time = tmp;
				} else {
					if(info.bottom_time > tmp) 
						info.bottom_time = tmp;
				}
				
				if(info.top_time == 0) {
					info.top_time = tmp;
				} else {
					if(info.top_time <= tmp) 
						info.top_time = tmp;
				}
			}
			info.bottom_time = info.bottom_time / 1000;
			info.top_time    = info.top_time / 1000;
		} else {
			// After the sort, index 0 is the newest and size - 1 the oldest; both are milliseconds
			// turned into seconds.
			info.top_time    = info.asks.get(0).getTime() / 1000;
			info.bottom_time = info.asks.get(size - 1).getTime() / 1000;
			for(Ask ask : info.asks) {
				info.models.add(new AskModel(ask));
			}
		}
		
		// Logged-out users get a login hint notice, which the loop below wraps like every other
		// notice.
		if(!PregnantApp.isLogined()) {
			info.notices.add(new Notice(PregnantApp.mContext.getString(R.string.login_hint_tag), 
					PregnantApp.mContext.getString(R.string.login_hint_title), 10));
		}
		for(Notice notice : info.notices) {
			info.noticeModels.add(new AskModel(notice));
		}
		
		// Without HTML, cache_id stays "" and notice_id stays null.
		if(makeHtml == false) return info;
		
		String name_type = getName();
		boolean is_mine = name_type.equalsIgnoreCase("cached_ask_mine");
		getName();
		String html = AskListJsWrap.toHtml(info.asks, null, is_mine);
		HtmlCache hcache = CacheMgr.getHtmlCache();
		// The id joins the cache name with the current time in milliseconds and is exposed through
		// getCacheId.
		info.cache_id = getName() + System.currentTimeMillis();
		hcache.put(info.cache_id, html);
		
		// 所有问题界面在第一次读取到缓存时也显示右上角小提示框
		String noticehtml = AskListJsWrap.getLocalNotice();
		if(noticehtml.length() > 0) {
			// The notice goes under a separate digested key, and notice_id is set only when there
			// is notice HTML.
			String noticekey = DigestUtils.getStringMD5(getName() + System.currentTimeMillis());
			hcache.put(noticekey, noticehtml);
			info.notice_id = noticekey;
		}
		
		return info;
	}
	
	static class AskComparator implements Comparator<Ask> {
		/**
		 * Uses plain comparisons rather than subtraction, so large times cannot overflow;
		 * returning 1 when arg1 is later puts later asks first.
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
	 * A snapshot of a displayed list: its models, top and bottom times, and a total that the
	 * three-argument constructor leaves at 0.
	 */
	public static class AskMemInfo {
		long top_time = 0;
		long bottom_time = 0;
		long total_count = 0;
		List<AskModel> asks = new ArrayList<AskModel>();
		public AskMemInfo(long top, long bottom, List<AskModel> lit) {
			asks = lit;
			top_time = top;
			bottom_time = bottom;
		}
		public AskMemInfo(long top, long bottom, List<AskModel> lit, long total) {
			asks = lit;
			top_time = top;
			bottom_time = bottom;
			total_count = total;
		}
		public long getTopTime() {return top_time;}
		public long getBottomTime() {return bottom_time;}
		public long getTotalCount() {return total_count;}
		public List<AskModel> getAskModels() {return asks;}
	}
	
	/**
	 * The result of getCacheInfo: times are in seconds, cache_id and notice_id are HtmlCache keys,
	 * and noticeModels wraps each notice as an AskModel.
	 */
	public static class AskCacheInfo {
		long top_time = 0;
		long bottom_time = 0;
		long start_index = 0;
		long count = 0;
		String cache_id = "";
		// 第一次读取到缓存时需要显示的提示框
		String notice_id;
		List<Ask> asks = new ArrayList<Ask>();
		List<AskModel> models = new ArrayList<AskModel>();
		List<Notice> notices = new ArrayList<Notice>();
		List<AskModel> noticeModels = new ArrayList<AskModel>();
		
		public long getTopTime() {return top_time;}
		public void setTopTime(long atop_time){ top_time = atop_time; }
		public long getBottomTime() {return bottom_time;}
		public void setBottomTime(long atop_time){bottom_time= atop_time; }
		public String getCacheId() {return cache_id;}
		public String getNoticeId() {return notice_id;}
		public long getCount() {return count;}
		public long getStartIndex() {return start_index;}
		public List<Ask> getAsks() {return asks;}
		public List<AskModel> getAskModels() {return models;}
		public List<AskModel> getNotices() {return noticeModels;}
	}
	@Override
	public void tidy() {
		
	}
}
