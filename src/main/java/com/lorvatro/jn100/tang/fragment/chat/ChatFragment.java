/*
 * Chat screen built on EaseChatFragment that answers its own chat callbacks, hides the title bar
 * and resets the unread count when set up. Links from picture-and-text rows and recommendation
 * text messages open in WebViewActivity. It also records whether the renewal button was last shown
 * or hidden, so addServer can restore that state after the parent's handling.
 */
package com.lorvatro.jn100.tang.fragment.chat;

import android.content.Intent;
import android.view.View;

import com.easemob.chat.EMMessage;
import com.easemob.easeui.ui.EaseChatFragment;
import com.easemob.easeui.widget.chatrow.EaseChatRowPicWord;
import com.easemob.easeui.widget.chatrow.EaseCustomChatRowProvider;
import com.lorvatro.jn100.tang.R;
import com.lorvatro.jn100.tang.activity.WebViewActivity;
import com.lorvatro.jn100.tang.app.LsApplication;
import com.lorvatro.jn100.tang.utils.LogUtils;
import com.lorvatro.jn100.tang.utils.PreferenceUtil;
import com.lorvatro.tang.utils.MessageHelp;

/**
 * 聊天界面
 */
public class ChatFragment extends EaseChatFragment implements EaseChatFragment.EaseChatFragmentListener {

	protected EaseChatFragmentListener chatFragmentListener;
	/**
	 * Parallel to itemdrawables and the inherited itemIds: entry i of each array makes one
	 * extend-menu item, so all three need at least itemStrings.length entries.
	 */
	protected int[] itemStrings = { R.string.attach_take_pic, R.string.attach_picture };
	protected int[] itemdrawables = { R.drawable.frag_chat_takepic, R.drawable.frag_chat_image };
	private boolean showAddServerBtnStatus = false;//是否显示续约按钮状态

	@Override
	protected void initView() {
		super.initView();
		initLsView();
	}

	private void initLsView() {
		hideTitleBar();
		// Most callbacks of this listener are empty here, so only bubble clicks do anything.
		setChatFragmentListener(this);
		setGoUrlListener(new EaseChatRowPicWord.GoUrlLintener() {

			@Override
			public void gourl(String url) {
				LogUtils.i("url = " + url);
				startActivity(new Intent(getActivity(), WebViewActivity.class).putExtra("url", url));
			}
		});
		// 未读消息清零
		LsApplication.unReadMsg = 0;
		// Keeps the persisted "msgCount" in step with LsApplication.unReadMsg, so both are zero
		// once the chat view is set up.
		PreferenceUtil.putInt("msgCount", 0);
	}

	@Override
	protected void onMessageListInit() {
		super.onMessageListInit();
	}

	@Override
	protected void registerExtendMenuItem() {
		for (int i = 0; i < itemStrings.length; i++) {
			// Items are registered in array order, so the take-picture entry comes before the
			// picture entry.
			inputMenu.registerExtendMenuItem(itemStrings[i], itemdrawables[i], itemIds[i], extendMenuItemClickListener);
		}
	}

	@Override
	public void onSetMessageAttributes(EMMessage message) {
	}

	@Override
	public void onEnterToChatDetails() {
	}

	@Override
	public void onAvatarClick(String username) {
	}

	@Override
	public boolean onMessageBubbleClick(EMMessage message) {
		EMMessage.Type type = message.getType();
		if (type == EMMessage.Type.TXT) {
			// 文字消息
			String msgStr = message.getBody().toString();
			// Bodies are classified by MessageHelp. Only a recommendation message opens a page,
			// using the "url" member of the message's JSON data.
			int msgType = MessageHelp.checkMessageType(msgStr);
			if (msgType == MessageHelp.LS_MSG_RECOMMEND) {
				// 代餐推荐
				String url = MessageHelp.getMessageJsonData(message).get("url").getAsString();
				startActivity(new Intent(getActivity(), WebViewActivity.class).putExtra("url", url));
			} else if (msgType == MessageHelp.LS_MSG_DISH) {
				// 代分析
			}
		}
		// Returns false on every path, including after a recommendation page has been started.
		return false;
	}

	@Override
	public void onMessageBubbleLongClick(EMMessage message) {
	}

	@Override
	public boolean onExtendMenuItemClick(int itemId, View view) {
		return false;
	}

	@Override
	public EaseCustomChatRowProvider onSetCustomChatRowProvider() {
		return null;
	}

	@Override
	protected void emptyHistory() {
		super.emptyHistory();
	}

	/**
	 * 刷新界面
	 */
	public void refreshView() {
		messageList.refresh();
	}
	
	/**
	 * 显示续约按钮
	 */
	@Override
	public void showAddServerBtn() {
		super.showAddServerBtn();
		showAddServerBtnStatus = true;
	}
	
	/**
	 * 隐藏续约按钮
	 */
	@Override
	public void hideAddServerBtn() {
		super.hideAddServerBtn();
		showAddServerBtnStatus = false;
	}
	
	/**
	 * 调用父类后恢复续约按钮的显示状态
	 */
	@Override
	public void addServer() {
		// Whatever super.addServer does to the renewal button, the visibility last chosen through
		// showAddServerBtn or hideAddServerBtn is applied again afterwards. With no earlier call
		// the flag is false, so the button ends hidden.
		super.addServer();
		if (showAddServerBtnStatus) {
			showAddServerBtn();
		}else{
			hideAddServerBtn();
		}
	}
}
