// Stand-in for the Easemob chat SDK: accounts, login and conversations kept in memory.
// deliverMessage(from, text) brings in a message as the chat service would (on the main thread).
package com.easemob.chat;

import android.os.Handler;
import android.os.Looper;

import com.easemob.EMCallBack;
import com.easemob.EMEventListener;
import com.easemob.EMNotifierEvent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class EMChatManager {
	private static final EMChatManager instance = new EMChatManager();
	private final Map<String, String> accounts = new HashMap<String, String>();
	private final Map<String, List<EMMessage>> conversations = new HashMap<String, List<EMMessage>>();
	private final List<EMEventListener> listeners = new CopyOnWriteArrayList<EMEventListener>();
	private String currentUser;

	public static EMChatManager getInstance() {
		return instance;
	}

	/** Forgets every account, login, conversation and listener (EaseUI.init calls it). */
	public synchronized void init() {
		accounts.clear();
		conversations.clear();
		listeners.clear();
		currentUser = null;
	}

	public synchronized void createAccountOnServer(String username, String password) throws Exception {
		if (accounts.containsKey(username)) {
			throw new Exception("用户已存在: " + username);
		}
		accounts.put(username, password);
	}

	public void login(final String username, final String password, final EMCallBack callBack) {
		// Callbacks run on the main thread here, whereas the SDK calls them from its own worker
		// thread.
		onMain(new Runnable() {
			@Override
			public void run() {
				String known;
				synchronized (EMChatManager.this) {
					known = accounts.get(username);
					if (known != null && known.equals(password)) {
						currentUser = username;
					}
				}
				if (known == null) {
					callBack.onError(204, "用户不存在");
				} else if (!known.equals(password)) {
					callBack.onError(202, "用户名或密码错误");
				} else {
					callBack.onSuccess();
				}
			}
		});
	}

	public synchronized void logout() {
		currentUser = null;
	}

	public synchronized String getCurrentUser() {
		return currentUser;
	}

	/** The messages with this user, oldest first (the list itself). */
	public synchronized List<EMMessage> getConversation(String username) {
		List<EMMessage> list = conversations.get(username);
		if (list == null) {
			list = new ArrayList<EMMessage>();
			conversations.put(username, list);
		}
		return list;
	}

	public synchronized boolean clearConversation(String username) {
		getConversation(username).clear();
		return true;
	}

	public void sendMessage(EMMessage message) {
		// Only appends to the recipient's local list, so the message reaches neither a server nor
		// the other user, unlike the SDK, which sends it.
		getConversation(message.getTo()).add(message);
	}

	public void registerEventListener(EMEventListener listener) {
		listeners.add(listener);
	}

	public void unregisterEventListener(EMEventListener listener) {
		listeners.remove(listener);
	}

	/** Stand-in call: a text message from this user to the one logged in, raising EventNewMessage. */
	public void deliverMessage(final String from, String text) {
		final EMMessage message = new EMMessage(EMMessage.Type.TXT, new TextMessageBody(text), from, getCurrentUser());
		onMain(new Runnable() {
			@Override
			public void run() {
				getConversation(from).add(message);
				for (EMEventListener l : listeners) {
					l.onEvent(new EMNotifierEvent(EMNotifierEvent.Event.EventNewMessage, message));
				}
			}
		});
	}

	private static void onMain(Runnable r) {
		new Handler(Looper.getMainLooper()).post(r);
	}
}
