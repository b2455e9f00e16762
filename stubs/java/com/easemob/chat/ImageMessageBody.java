// Stand-in for the Easemob chat SDK: the body of an image message (the picture's local uri).
package com.easemob.chat;

public class ImageMessageBody extends MessageBody {
	private final String localUrl;

	public ImageMessageBody(String localUrl) {
		this.localUrl = localUrl;
	}

	public String getLocalUrl() {
		return localUrl;
	}

	@Override
	public String toString() {
		return "image:" + localUrl;
	}
}
