/*
 * Parses a server reply about a single answer into an Answer and an optional Ask, along with the
 * ret code and reason fields inherited from BaseResponse. parser trims the raw text to its
 * outermost braces. It then walks the top-level object key by key with a streaming JsonReader,
 * passing the "answers" and "ask" values to Answer.parse and Ask.parse.
 */
package com.zenvomex.pregnant.rsp;

import com.google.gson.stream.JsonReader;
import com.zenvomex.base.net.BaseResponse;
import com.zenvomex.pregnant.data.Answer;
import com.zenvomex.pregnant.data.Ask;

import java.io.IOException;
import java.io.Serializable;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

public class AnswerRsp extends BaseResponse implements Serializable {
	/**
	 * Two static field-name lists, each filled once in the static block below; the second matches
	 * the first with "ask" added before "source".
	 */
	public static final List<String> REQ_LITE = new ArrayList<String>();
	public static final List<String> REQ_WITH_ASK = new ArrayList<String>();
	
	static {
		REQ_LITE.add("answer_id");
		REQ_LITE.add("content");
		REQ_LITE.add("images");
		REQ_LITE.add("time");
		REQ_LITE.add("source");
		REQ_LITE.add("user");
		
		REQ_WITH_ASK.add("answer_id");
		REQ_WITH_ASK.add("content");
		REQ_WITH_ASK.add("images");
		REQ_WITH_ASK.add("time");
		REQ_WITH_ASK.add("ask");
		REQ_WITH_ASK.add("source");
		REQ_WITH_ASK.add("user");
	}
	
	String source;
	Answer answer;
	Ask ask;
	long answer_id;
	
	public Ask getAsk() {
		return ask;
	}
	
	public Answer getAnswer() {
		return answer;
	}
	
	public AnswerRsp(String source, long answerId) {
		this.source = source;
		this.answer_id = answerId;
	}

	@Override
	protected int parser(String response) {
		// Keeps the text from the first "{" through the last "}", dropping anything around it; a
		// response with no brace at all makes substring throw.
		response = response.substring(response.indexOf("{"), response.lastIndexOf("}") + 1);
		JsonReader reader = new JsonReader(new StringReader(response));
		try {
			reader.beginObject();
			while (reader.hasNext()) {
				String name = reader.nextName();
				if (name.equals("ret")) {
					// nextString also accepts a JSON number, so ret may arrive either as a number
					// or as a numeric string.
					ret = Long.parseLong(reader.nextString());
				} else if (name.equals("reason")){
					reason = reader.nextString();
				
				} else if (name.equals("answers")){
					answer = Answer.parse(reader);
				} else if (name.equals("ask")){
					ask = Ask.parse(reader);
				} else {
					// Unknown keys are skipped whatever their value type.
					reader.skipValue();
				}
			}
			reader.endObject();
			reader.close();
		} catch (IOException e) {
			/**
			 * ignore parse exception.
			 */
			e.printStackTrace();
		}
		// Returns 0 even after a read failure, and any fields read before the failure keep their
		// values.
		return 0;
	}
}
