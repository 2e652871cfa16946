/*
 * Keeps one set of Qiniu upload credentials (upload token, domain for built links, key prefix
 * path) and caches these sets in a static map keyed by upload type.
 */
package com.zenvomex.pregnant.base;

import java.util.HashMap;
import java.util.Map;

public class QiniuToken {
	public static Map<String, QiniuToken> tokens = new HashMap<String, QiniuToken>();
	
	String type;
	public String uptoken;
	public String domain;
	public String path;
	
	public QiniuToken(String type, String uptoken, String domain, String path) {
		this.type = type;
		this.uptoken = uptoken;
		this.domain = domain;
		this.path = path;
	}
	
	/**
	 * Replaces any token stored earlier for the same type; get returns null for a type never
	 * stored.
	 */
	public static void put(String type, QiniuToken token) {
		tokens.put(type, token);
	}
	
	public static QiniuToken get(String type) {
		return tokens.get(type);
	}
}
