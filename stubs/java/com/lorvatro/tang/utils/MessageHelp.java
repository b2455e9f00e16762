// Stand-in for the chat module's helper: reads the JSON that a dietician's special text message carries,
// e.g. {"type":1,"title":"...","url":"..."} for a recommendation (type 2: a dish analysis).
package com.lorvatro.tang.utils;

import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

public class MessageHelp {
	public static final int LS_MSG_RECOMMEND = 1;
	public static final int LS_MSG_DISH = 2;

	/** The message's "type", or 0 for plain text. */
	public static int checkMessageType(String msgStr) {
		try {
			return JsonParser.parseString(msgStr).getAsJsonObject().get("type").getAsInt();
		} catch (Exception e) {
			return 0;
		}
	}

	public static JsonObject getMessageJsonData(EMMessage message) {
		return JsonParser.parseString(((TextMessageBody) message.getBody()).getMessage()).getAsJsonObject();
	}
}
