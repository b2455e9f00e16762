// Stand-in for the EaseUI chat screen module: a plain chat screen built in code (title, the conversation's
// messages, a text box with a send button, an extend menu for pictures). Args: "userId", the chat partner.
package com.easemob.easeui.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.easemob.EMEventListener;
import com.easemob.EMNotifierEvent;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.ImageMessageBody;
import com.easemob.chat.TextMessageBody;
import com.easemob.easeui.widget.EaseChatInputMenu;
import com.easemob.easeui.widget.EaseChatMessageList;
import com.easemob.easeui.widget.chatrow.EaseChatRowPicWord;
import com.easemob.easeui.widget.chatrow.EaseCustomChatRowProvider;
import com.lorvatro.jn100.tang.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class EaseChatFragment extends Fragment implements EMEventListener {
	public interface EaseChatFragmentListener {
		void onSetMessageAttributes(EMMessage message);

		void onEnterToChatDetails();

		void onAvatarClick(String username);

		boolean onMessageBubbleClick(EMMessage message);

		void onMessageBubbleLongClick(EMMessage message);

		boolean onExtendMenuItemClick(int itemId, View view);

		EaseCustomChatRowProvider onSetCustomChatRowProvider();
	}

	protected static final int ITEM_TAKE_PICTURE = 1;
	protected static final int ITEM_PICTURE = 2;
	private static final int REQUEST_CODE_CAMERA = 2;
	private static final int REQUEST_CODE_LOCAL = 3;

	protected int[] itemStrings = { R.string.attach_take_pic, R.string.attach_picture };
	protected int[] itemdrawables = { R.drawable.frag_chat_takepic, R.drawable.frag_chat_image };
	protected int[] itemIds = { ITEM_TAKE_PICTURE, ITEM_PICTURE };
	protected String toChatUsername;
	protected TextView titleBar;
	protected EaseChatMessageList messageList;
	protected EaseChatInputMenu inputMenu;
	protected EaseChatFragmentListener chatFragmentListener;
	private TextView serverPanel;
	private LinearLayout root;

	protected EaseChatInputMenu.EaseChatExtendMenuItemClickListener extendMenuItemClickListener = (itemId, view) -> {
		if (chatFragmentListener != null && chatFragmentListener.onExtendMenuItemClick(itemId, view)) {
			return;
		}
		if (itemId == ITEM_TAKE_PICTURE) {
			// The camera intent here names no output file, so the camera returns only a small
			// thumbnail bitmap in the "data" extra. That thumbnail is what gets saved and sent.
			// EaseUI instead gives the camera a file to write the full picture to.
			startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQUEST_CODE_CAMERA);
		} else if (itemId == ITEM_PICTURE) {
			startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), REQUEST_CODE_LOCAL);
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		root = new LinearLayout(getActivity());
		root.setOrientation(LinearLayout.VERTICAL);
		return root;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		toChatUsername = getArguments().getString("userId");
		initView();
		setUpView();
	}

	protected void initView() {
		titleBar = new TextView(getActivity());
		titleBar.setId(R.id.title_bar);
		titleBar.setText(toChatUsername);
		root.addView(titleBar);
		messageList = new EaseChatMessageList(getActivity());
		messageList.setId(R.id.message_list);
		root.addView(messageList, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
		inputMenu = new EaseChatInputMenu(getActivity());
		inputMenu.setId(R.id.input_menu);
		root.addView(inputMenu);
	}

	protected void setUpView() {
		inputMenu.sendButton.setOnClickListener(v -> {
			String text = inputMenu.editText.getText().toString();
			if (text.length() > 0) {
				inputMenu.editText.setText("");
				sendMessage(new EMMessage(EMMessage.Type.TXT, new TextMessageBody(text), EMChatManager.getInstance().getCurrentUser(), toChatUsername));
			}
		});
		registerExtendMenuItem();
		onMessageListInit();
		addServer();
	}

	protected void registerExtendMenuItem() {
		for (int i = 0; i < itemStrings.length; i++) {
			inputMenu.registerExtendMenuItem(itemStrings[i], itemdrawables[i], itemIds[i], extendMenuItemClickListener);
		}
	}

	protected void onMessageListInit() {
		messageList.init(EMChatManager.getInstance().getConversation(toChatUsername), new EaseChatMessageList.MessageListItemClickListener() {
			@Override
			public boolean onBubbleClick(EMMessage message) {
				return chatFragmentListener != null && chatFragmentListener.onMessageBubbleClick(message);
			}

			@Override
			public void onBubbleLongClick(EMMessage message) {
				if (chatFragmentListener != null) {
					chatFragmentListener.onMessageBubbleLongClick(message);
				}
			}
		});
	}

	protected void sendMessage(EMMessage message) {
		if (chatFragmentListener != null) {
			chatFragmentListener.onSetMessageAttributes(message);
		}
		EMChatManager.getInstance().sendMessage(message);
		messageList.refresh();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode != Activity.RESULT_OK || data == null) {
			return;
		}
		String uri = null;
		if (requestCode == REQUEST_CODE_LOCAL && data.getData() != null) {
			// The picked uri is sent as the image's local url exactly as returned, even when it is
			// a content uri. EaseUI first resolves such a uri to a file path through the media
			// store.
			uri = data.getData().toString();
		} else if (requestCode == REQUEST_CODE_CAMERA && data.getExtras() != null && data.getExtras().get("data") instanceof Bitmap) {
			File file = new File(getActivity().getCacheDir(), "camera" + System.currentTimeMillis() + ".jpg");
			try (FileOutputStream out = new FileOutputStream(file)) {
				((Bitmap) data.getExtras().get("data")).compress(Bitmap.CompressFormat.JPEG, 90, out);
				uri = Uri.fromFile(file).toString();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		if (uri != null) {
			sendMessage(new EMMessage(EMMessage.Type.IMAGE, new ImageMessageBody(uri), EMChatManager.getInstance().getCurrentUser(), toChatUsername));
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		EMChatManager.getInstance().registerEventListener(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		EMChatManager.getInstance().unregisterEventListener(this);
	}

	@Override
	public void onEvent(EMNotifierEvent event) {
		// Here every new message refreshes the list, whoever sent it. EaseUI refreshes only for
		// messages of the open conversation and passes other messages to its notifier.
		if (event.getEvent() == EMNotifierEvent.Event.EventNewMessage && messageList != null) {
			messageList.refresh();
		}
	}

	protected void emptyHistory() {
		EMChatManager.getInstance().clearConversation(toChatUsername);
		messageList.refresh();
	}

	public void setChatFragmentListener(EaseChatFragmentListener listener) {
		this.chatFragmentListener = listener;
	}

	public void setGoUrlListener(EaseChatRowPicWord.GoUrlLintener listener) {
		messageList.setGoUrlListener(listener);
	}

	public void hideTitleBar() {
		titleBar.setVisibility(View.GONE);
	}

	/** Puts the renew-service button into the input menu, hidden. */
	public void addServer() {
		if (serverPanel == null) {
			serverPanel = new TextView(getActivity());
			serverPanel.setId(R.id.lorvatro_tang_server_panel);
			serverPanel.setText("续约服务");
			inputMenu.addView(serverPanel, 0);
		}
		serverPanel.setVisibility(View.GONE);
	}

	public void showAddServerBtn() {
		serverPanel.setVisibility(View.VISIBLE);
	}

	public void hideAddServerBtn() {
		serverPanel.setVisibility(View.GONE);
	}

	/** Closes the extend menu, or else leaves the chat. */
	public void onBackPressed() {
		if (!inputMenu.hideExtendMenu()) {
			getActivity().finish();
		}
	}
}
