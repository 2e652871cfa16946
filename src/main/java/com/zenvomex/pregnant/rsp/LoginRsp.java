/*
 * Parses a login reply into the status fields, the user inherited from UserRsp and an auth code.
 * On ret 0 it stores the auth code in the app, copies the parsed user into the object returned by
 * PregnantApp.getUser_2 and then calls syncUser. Any other ret leaves the app state unchanged.
 */
package com.zenvomex.pregnant.rsp;

import com.google.gson.stream.JsonReader;
import com.zenvomex.pregnant.app.PregnantApp;
import com.zenvomex.pregnant.data.User;

import java.io.IOException;
import java.io.Serializable;
import java.io.StringReader;

public class LoginRsp extends UserRsp implements Serializable {
	private static final String TAG = LoginRsp.class.getSimpleName();
	String authcode;

	public String getAuthcode() {
		return authcode;
	}
	
	@Override
	public int parser(String response) {
		response = response.substring(response.indexOf("{"), response.lastIndexOf("}")+1);
		JsonReader jr = new JsonReader(new StringReader(response));
		try {
			jr.beginObject();
			while (jr.hasNext()) {
				String name = jr.nextName();
				if (name.equals("ret")) {
					ret = Long.parseLong(jr.nextString());
				} else if (name.equals("user")) {
					user = User.parse(jr);
				} else if (name.equals("reason")) {
					reason = jr.nextString();
				} else if (name.equals("authcode")) {
					authcode = jr.nextString();
				} else {
					// Skips whole values of unknown keys, nested ones included.
					jr.skipValue();
				}
			}
			jr.endObject();
			jr.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// The auth code and user are both set before syncUser runs, so syncUser sees the new login
		// state.
		if (ret == 0) {
			PregnantApp.setAuthCode(authcode);
			PregnantApp.getUser_2().copy(user);
			PregnantApp.mInstance.syncUser();
		}
		return 0;
	}
}
