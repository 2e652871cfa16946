/*
 * Holds one channel entry of the resource JSON, with its id, title, name, description, lookup key
 * and a link to its owning category. The array parser builds channels for ResourceCategory,
 * Resource indexes them by key and finds them by name, and Open starts ChannelNativeActivity for
 * the channel.
 */
package com.zenvomex.pregnant.resource;

import android.content.Context;

import com.google.gson.stream.JsonReader;
import com.zenvomex.pregnant.ChannelNativeActivity;

import java.io.IOException;
import java.util.List;

public class ResourceChannel {
    String title = "";
    ResourceCategory category;
    public long id = 0;
    public String name = "";
    public String desc = "";

    /**
     * Used by Resource.load as the key of its static channel map; channels whose JSON has no key
     * all share the empty string, so only the last of them stays reachable by key.
     */
    String key = "";

    public void Open(Context context) {
        context.startActivity(ChannelNativeActivity.createIntent(this));
    }

    public long getId()
    {
        return this.id;
    }

    public String getTitle()
    {
        return this.title;
    }

    public String getName()
    {
        return this.name;
    }

    public String getDesc()
    {
        return this.desc;
    }

    public ResourceCategory getCategory()
    {
        return this.category;
    }

    public static ResourceChannel parser(JsonReader reader, ResourceCategory category)
    {
        ResourceChannel channel = new ResourceChannel();
        channel.category = category;
        try
        {
            reader.beginObject();
            while (reader.hasNext()) {
                String element = reader.nextName();
                if (element.equals("id")) {
                    // id may be a JSON number or string; non-numeric text throws
                    // NumberFormatException, which escapes this method.
                    channel.id = Long.parseLong(reader.nextString());
                } else if (element.equals("title")) {
                    channel.title = reader.nextString();
                } else if (element.equals("name")) {
                    channel.name = reader.nextString();
                } else if (element.equals("desc")) {
                    channel.desc = reader.nextString();
                } else if (element.equals("key")) {
                    channel.key = reader.nextString();
                } else {
                    reader.nextString();
                }
            }
            reader.endObject();
            return channel;
        }
        catch (IOException e) {
            e.printStackTrace();
            // A null result tells the array parser to skip this entry.
            return null;
        }
    }

    public static void parser(JsonReader reader, List<ResourceChannel> channels, ResourceCategory category)
    {
        try {
            reader.beginArray();
            while (reader.hasNext()) {
                ResourceChannel channel = parser(reader, category);
                if (channel != null) {
                    channels.add(channel);
                }
            }
            reader.endArray();
        }
        catch (IOException e) {
            e.printStackTrace();
        }
    }

    public String getKey() {
        return this.key;
    }

    public void setKey(String key) {
    }


}
