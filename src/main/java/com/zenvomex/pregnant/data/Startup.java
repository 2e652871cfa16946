/*
 * Holds a startup item's text fields, an images string, and start and stop times.
 */
package com.zenvomex.pregnant.data;

public class Startup {
	String time;
	String name;
	String title;
	String content;
	
	String images;
	
	long start_time;
	long stop_time;
}
