/*
 * Loads week-by-week pregnancy summaries (title, baby size, weight and description) from an
 * encrypted JSON asset and keeps them in one static list. load decrypts the asset to a temporary
 * file and reads it back as a string. It passes that string to parser(String, List), which walks
 * the root "contents" array and builds one object per element through parser(JsonReader), and then
 * deletes the file. getWeekSummary indexes the list by week number, so load must have run before
 * it is called.
 */
package com.zenvomex.pregnant.data;

import android.content.Context;
import android.content.res.AssetManager;

import com.google.gson.stream.JsonReader;
import com.dratatec.pregnant.fortyweeks.R;
import com.zenvomex.base.utils.FileUtil;
import com.zenvomex.base.utils.IOUtils;
import com.zenvomex.helper.DESHelper;
import com.zenvomex.pregnant.app.PregnantApp;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

public class WeekSummary
{
	private static final String TAG = WeekSummary.class.getSimpleName();

	/**
	 * The fields start as empty strings, so getBabySimpleDesc can test their length without null
	 * checks, and any key missing from the JSON leaves its field empty.
	 */
	String baby_size = "";
	String baby_weight = "";
	String baby_desc = "";
	String title = "";

	public String getBabyDesc() {
		return baby_desc;
	}
	public String getBabySize() {
		return baby_size;
	}
	public String getBabyWeight() {
		return baby_weight;
	}
	public String getTitle() { return title; }
	/**
	 * Holds the week number, read from the JSON "week" key as a string and parsed to an int.
	 */
	int id = 0;
	/**
	 * Joins the prefix resources with the values: size and weight separated by two spaces when
	 * both are set, either one alone otherwise, and "" when both are empty. For example, size
	 * "10cm" with an empty weight gives the size prefix followed by "10cm".
	 */
	public String getBabySimpleDesc(Context context)
	{		
		if (baby_size.length() <= 0 && baby_weight.length() <= 0)
			return "";

		if (baby_size.length() > 0 && baby_weight.length() > 0)
			return context.getString(R.string.baby_size_prefix) + baby_size +
				"  " + context.getString(R.string.baby_weight_prefix) + baby_weight;
		else if (baby_size.length() > 0)
			return context.getString(R.string.baby_size_prefix) + baby_size;
		else if (baby_weight.length() > 0)
			return context.getString(R.string.baby_weight_prefix) + baby_weight;
		else
			return "";
	}
	
	/**
	 * Shared by every caller, with null meaning not yet loaded. The empty list is assigned before
	 * decrypting, so a failed decrypt or read leaves an empty list that later calls return without
	 * retrying.
	 */
	private static ArrayList<WeekSummary> mDatas = null;

	public static ArrayList<WeekSummary> load(Context context)
	{
		if( mDatas == null )
		{
			mDatas = new ArrayList<WeekSummary>();
			try {
				AssetManager assetManager = context.getResources().getAssets();
				InputStream is = assetManager.open("weekknow/pregnant/week_summary.json");
				// the asset is encrypted; decryptDoc writes the plain text to a private file and returns its name
				String file = DESHelper.decryptDoc(is, PregnantApp.getCode());
				if( file != null )
				{
					String doc = IOUtils.readString( context.openFileInput(file) );
					parser( doc, mDatas );
					FileUtil.deleteFile(file);
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return mDatas;
	}
	
	/**
	 * Reads one object from the reader's current position. A nested "summary" object fills the
	 * three baby fields, and any other key, inner or outer, is skipped with nextString, which
	 * expects a string value. A non-numeric "week" throws NumberFormatException, which is not
	 * caught here. On IOException the partly filled object is still returned.
	 */
	public static WeekSummary parser(JsonReader reader)
	{
		WeekSummary data = new WeekSummary();
		try
		{
			reader.beginObject();
			while (reader.hasNext())
			{
				String name = reader.nextName();
				if (name.equals("week")) 
				{
					data.id = Integer.parseInt( reader.nextString() );
				} 
				else if(name.equals("title"))
				{
					data.title = reader.nextString();
				}
				else if( name.equals("summary"))
				{
					reader.beginObject();
					while (reader.hasNext())
					{
						name = reader.nextName();
						if (name.equals("baby_size")) 
						{
							data.baby_size = reader.nextString();
						} 
						else if (name.equals("baby_weight")) 
						{
							data.baby_weight = reader.nextString();
						}
						else if (name.equals("baby_desc")) 
						{
							data.baby_desc = reader.nextString();
						}
						else
						{
							reader.nextString();
						}
					}
					reader.endObject();
				}
				else
				{
					reader.nextString();
				}
			}
			reader.endObject();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}		
		return data;
	}
	
	/**
	 * Expects a root object whose "contents" array is appended to data in array order, so a week's
	 * list position equals its array position. Other root keys are skipped. An IOException stops
	 * parsing and keeps the entries already added.
	 */
	public static void parser( String doc, List<WeekSummary> data)
	{
		StringReader strReader = new StringReader(doc);
		JsonReader reader = new JsonReader(strReader);
		try
		{
			reader.beginObject();
			while (reader.hasNext())
			{
				String name = reader.nextName();
				if (name.equals("contents")) 
				{
					reader.beginArray();
					while (reader.hasNext())
					{
						WeekSummary one = parser( reader );
						if( one != null )
						{
							data.add(one);
						}
					}
					reader.endArray();
				} 
				else
				{
					reader.nextString();
				}
			}
			reader.endObject();
			reader.close();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Looks up weeks 1 to 40 by position id-1, so week 12 is at index 11. It returns null outside
	 * that range or when fewer than 40 entries were loaded.
	 */
	public static WeekSummary getWeekSummary( int id )
	{
		if( id <= 0 || id > 40 )
			return null;
		if( mDatas.size() < 40 )
			return null;
		return mDatas.get(id - 1);
	}
}
