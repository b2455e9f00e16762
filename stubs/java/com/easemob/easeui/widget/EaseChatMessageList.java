// Stand-in for the EaseUI chat screen module: the list of a conversation's messages
// (own messages on the right, the partner's on the left).
package com.easemob.easeui.widget;

import android.content.Context;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.ImageMessageBody;
import com.easemob.easeui.widget.chatrow.EaseChatRowPicWord;
import com.lorvatro.jn100.tang.R;
import com.lorvatro.tang.utils.MessageHelp;

import java.util.ArrayList;
import java.util.List;

public class EaseChatMessageList extends ListView {
	public interface MessageListItemClickListener {
		boolean onBubbleClick(EMMessage message);

		void onBubbleLongClick(EMMessage message);
	}

	private List<EMMessage> messages = new ArrayList<EMMessage>();
	private MessageListItemClickListener itemClickListener;
	private EaseChatRowPicWord.GoUrlLintener goUrlListener;

	private final BaseAdapter adapter = new BaseAdapter() {
		@Override
		public int getCount() {
			return messages.size();
		}

		@Override
		public EMMessage getItem(int position) {
			return messages.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final EMMessage m = getItem(position);
			Context c = getContext();
			View bubble;
			if (m.getType() == EMMessage.Type.IMAGE) {
				ImageView image = new ImageView(c);
				image.setImageURI(Uri.parse(((ImageMessageBody) m.getBody()).getLocalUrl()));
				image.setAdjustViewBounds(true);
				image.setMaxHeight(300);
				bubble = image;
			} else if (MessageHelp.checkMessageType(m.getBody().toString()) == MessageHelp.LS_MSG_RECOMMEND) {
				bubble = new EaseChatRowPicWord(c, m, goUrlListener);
			} else {
				TextView text = new TextView(c);
				text.setText(m.getBody().toString());
				bubble = text;
			}
			boolean mine = m.getFrom() != null && m.getFrom().equals(EMChatManager.getInstance().getCurrentUser());
			bubble.setId(R.id.bubble);
			bubble.setOnClickListener(v -> itemClickListener.onBubbleClick(m));
			bubble.setOnLongClickListener(v -> {
				itemClickListener.onBubbleLongClick(m);
				return true;
			});
			bubble.setPadding(16, 10, 16, 10);
			bubble.setBackgroundColor(mine ? 0xFFB8E6A8 : 0xFFEEEEEE);
			LinearLayout row = new LinearLayout(c);
			row.setGravity(mine ? Gravity.RIGHT : Gravity.LEFT);
			row.addView(bubble);
			return row;
		}
	};

	public EaseChatMessageList(Context context) {
		super(context);
	}

	public void init(List<EMMessage> messages, MessageListItemClickListener listener) {
		this.messages = messages;
		itemClickListener = listener;
		setAdapter(adapter);
		refresh();
	}

	public void setGoUrlListener(EaseChatRowPicWord.GoUrlLintener goUrlListener) {
		this.goUrlListener = goUrlListener;
	}

	/**
	 * This refresh always jumps to the newest message. EaseUI's list keeps its scroll position on
	 * refresh() and scrolls to the last message only with refreshSelectLast().
	 */
	public void refresh() {
		adapter.notifyDataSetChanged();
		setSelection(messages.size() - 1);
	}
}
