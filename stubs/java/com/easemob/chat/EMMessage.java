// Stand-in for the Easemob chat SDK: a chat message.
package com.easemob.chat;

public class EMMessage {
	public enum Type {
		/**
		 * The SDK's enum also has VOICE, VIDEO, LOCATION, FILE and CMD.
		 */
		TXT, IMAGE
	}

	private final Type type;
	private final MessageBody body;
	private final String from;
	private final String to;

	public EMMessage(Type type, MessageBody body, String from, String to) {
		this.type = type;
		this.body = body;
		this.from = from;
		this.to = to;
	}

	public Type getType() {
		return type;
	}

	public MessageBody getBody() {
		return body;
	}

	public String getFrom() {
		return from;
	}

	public String getTo() {
		return to;
	}

	@Override
	public String toString() {
		return from + "->" + to + " " + body;
	}
}
