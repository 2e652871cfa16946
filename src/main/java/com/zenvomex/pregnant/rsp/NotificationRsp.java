/*
 * Parses a notification reply. The "notifications" array is handed to
 * Notification.appendNotification, the first entry with show type 1 becomes shownow, and then
 * Notification.save runs. The return value depends only on whether any notifications were parsed:
 * 1 for none, 0 otherwise; ret is not consulted.
 */
package com.zenvomex.pregnant.rsp;

import com.google.gson.stream.JsonReader;
import com.zenvomex.base.net.BaseResponse;
import com.zenvomex.pregnant.data.Notification;

import java.io.IOException;
import java.io.Serializable;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

public class NotificationRsp extends BaseResponse implements Serializable {
	public final static List<String> REQ_LITE = new ArrayList<String>();
	static {
		REQ_LITE.add("id");
		REQ_LITE.add("begin_time");
		REQ_LITE.add("expire_time");
		REQ_LITE.add("frequence");
		REQ_LITE.add("version");
		REQ_LITE.add("showtype");
		REQ_LITE.add("text");
	}
	/**
	 * Null when no parsed notification has show type 1.
	 */
	Notification shownow;
	/**
	 * Filled by Notification.parse from the "notifications" array.
	 */
	protected List<Notification> list = new ArrayList<Notification>();

	public List<Notification> getNotifications() {
		return list;
	}
	
	public Notification getShowNow() {
		return shownow;
	}
	
	@Override
	protected int parser(String response) {
		response = response.substring(response.indexOf("{"), response.lastIndexOf("}")+1);
		JsonReader jr = new JsonReader(new StringReader(response));
		try {
			jr.beginObject();
			while (jr.hasNext()) {
				String name = jr.nextName();
				if (name.equals("ret")) {
					ret = Long.parseLong(jr.nextString());
				} else if (name.equals("notifications")) {
					Notification.parse(jr, list);
				} else if (name.equals("reason")) {
					reason = jr.nextString();
				} else {
					jr.skipValue();
				}
			}
			jr.endObject();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// On an empty list the method returns 1 without calling appendNotification or save.
		if (list.size() > 0) {
			Notification.appendNotification(list);
			for (Notification notification : list) {
				// show type 1: show immediately
				if (notification.getShowType() == 1) {
					// The break keeps the first match: for show types [0, 1, 1] the second entry
					// is chosen.
					shownow = notification;
					break;
				}
			}
			// Called only after appending, and only when at least one notification was parsed.
			Notification.save();
		} else {
			return 1;
		}
		return 0;
	}
}
