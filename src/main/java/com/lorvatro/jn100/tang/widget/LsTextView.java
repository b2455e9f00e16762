/*
 * Converts a String that holds an HTML-like tag or character entity into styled text with
 * Html.fromHtml before TextView shows it. Any other text, including text that is already a
 * Spanned, is set unchanged.
 */
package com.lorvatro.jn100.tang.widget;

import android.content.Context;
import android.text.Html;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.regex.Pattern;

/**
 * TextView that shows the app's markup (&lt;font color=…&gt;, &lt;br/&gt;, &amp;nbsp;) as styled text.
 * Plain text is shown as it is.
 */
public class LsTextView extends TextView {

	/**
	 * Matches "<" followed by a letter or "/", so "a < b" stays plain, or an entity such as
	 * "&nbsp;" or "&#39;".
	 */
	private static final Pattern MARKUP = Pattern.compile("<[a-zA-Z/]|&[#a-zA-Z0-9]+;");

	public LsTextView(Context context) {
		super(context);
	}

	public LsTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void setText(CharSequence text, BufferType type) {
		if (text instanceof String && MARKUP.matcher(text).find()) {
			text = Html.fromHtml((String) text);
		}
		super.setText(text, type);
	}
}
