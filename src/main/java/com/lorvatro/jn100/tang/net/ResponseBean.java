/*
 * Holds a server reply made of codes, messages and data. Success is judged only by the first code,
 * and only the first message is offered.
 */
package com.lorvatro.jn100.tang.net;

import com.google.gson.JsonElement;

/**
 * 服务器返回的数据结构：codes[0]为0表示成功，messages为提示信息，data为数据
 */
public class ResponseBean {
	private int[] codes;
	private String[] messages;
	private JsonElement data;

	public boolean OK() {
		// Missing or empty codes count as failure, not success.
		return codes != null && codes.length > 0 && codes[0] == 0;
	}

	public int[] getCodes() {
		return codes;
	}

	public JsonElement getData() {
		return data;
	}

	public String messagesInfo() {
		return messages != null && messages.length > 0 ? messages[0] : "";
	}
}
