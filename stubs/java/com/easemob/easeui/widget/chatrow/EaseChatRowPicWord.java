// Stand-in for the EaseUI chat screen module: the row of a dietician's recommendation message
// (its title and a link that hands its url to the GoUrlLintener).
package com.easemob.easeui.widget.chatrow;

import android.content.Context;
import android.graphics.Color;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.easemob.chat.EMMessage;
import com.google.gson.JsonObject;
import com.lorvatro.tang.utils.MessageHelp;

public class EaseChatRowPicWord extends LinearLayout {
	public interface GoUrlLintener {
		void gourl(String url);
	}

	public EaseChatRowPicWord(Context context, EMMessage message, final GoUrlLintener listener) {
		super(context);
		setOrientation(VERTICAL);
		final JsonObject data = MessageHelp.getMessageJsonData(message);
		TextView title = new TextView(context);
		title.setText(data.has("title") ? data.get("title").getAsString() : "代餐推荐");
		addView(title);
		TextView link = new TextView(context);
		link.setText("查看详情");
		link.setTextColor(Color.BLUE);
		link.setOnClickListener(v -> {
			if (listener != null) {
				listener.gourl(data.get("url").getAsString());
			}
		});
		addView(link);
	}
}
