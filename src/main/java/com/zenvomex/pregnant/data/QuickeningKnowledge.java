/*
 * Holds one knowledge entry's subject and content text, with icon and picture resource ids that
 * default to 0.
 */
package com.zenvomex.pregnant.data;

public class QuickeningKnowledge
{
	private int iconResId = 0;
	private int picResId = 0;
	private String subject;
	private String content;
	
	public void setPicResId(int _picResId)
	{
		picResId = _picResId;
	}
	public int getPicResId()
	{
		return picResId;
	}
	
	public void setSubJect(String _subject)
	{
		subject = _subject;
	}
	public String getSubJect()
	{
		return subject;
	}
	
	public void setContent(String _content)
	{
		content = _content;
	}
	public String getContent()
	{
		return content;
	}
	
	public void setIconResId(int _iconResId)
	{
		iconResId = _iconResId;
	}
	public int getIconResId()
	{
		return iconResId;
	}
}
