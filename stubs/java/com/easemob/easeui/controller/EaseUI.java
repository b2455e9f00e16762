// Stand-in for the EaseUI chat screen module: its start, which starts the chat SDK afresh.
package com.easemob.easeui.controller;

import android.content.Context;

import com.easemob.chat.EMChatManager;

public class EaseUI {
	private static final EaseUI instance = new EaseUI();

	public static EaseUI getInstance() {
		return instance;
	}

	public synchronized boolean init(Context context) {
		EMChatManager.getInstance().init();
		return true;
	}
}
