// Stand-in for the EaseUI chat screen module: the input bar (text box, "+" for the extend menu, send button).
package com.easemob.easeui.widget;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorvatro.jn100.tang.R;

public class EaseChatInputMenu extends LinearLayout {
	public interface EaseChatExtendMenuItemClickListener {
		void onClick(int itemId, View view);
	}

	public final EditText editText;
	public final Button sendButton;
	private final LinearLayout extendMenu;

	/**
	 * The stub builds its whole bar in the constructor and has no voice or emoji controls. EaseUI
	 * lays its input menu out from XML and needs init() to be called before use.
	 */
	public EaseChatInputMenu(Context context) {
		super(context);
		setOrientation(VERTICAL);
		extendMenu = new LinearLayout(context);
		extendMenu.setId(R.id.extend_menu);
		extendMenu.setVisibility(GONE);
		LinearLayout bar = new LinearLayout(context);
		editText = new EditText(context);
		editText.setId(R.id.et_sendmessage);
		bar.addView(editText, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		Button more = new Button(context);
		more.setId(R.id.btn_more);
		more.setText("+");
		more.setOnClickListener(v -> extendMenu.setVisibility(extendMenu.getVisibility() == VISIBLE ? GONE : VISIBLE));
		bar.addView(more);
		sendButton = new Button(context);
		sendButton.setId(R.id.btn_send);
		sendButton.setText("发送");
		bar.addView(sendButton);
		addView(bar);
		addView(extendMenu);
	}

	public void registerExtendMenuItem(int nameRes, int drawableRes, final int itemId, final EaseChatExtendMenuItemClickListener listener) {
		TextView item = new TextView(getContext());
		item.setText(nameRes);
		item.setCompoundDrawablesWithIntrinsicBounds(0, drawableRes, 0, 0);
		item.setPadding(20, 10, 20, 10);
		item.setOnClickListener(v -> listener.onClick(itemId, v));
		extendMenu.addView(item);
	}

	/** Closes the extend menu; false when it was not open. */
	public boolean hideExtendMenu() {
		if (extendMenu.getVisibility() != VISIBLE) {
			return false;
		}
		extendMenu.setVisibility(GONE);
		return true;
	}
}
