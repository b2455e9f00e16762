/*
 * Checks LsTextView.setText with three kinds of input. Font markup becomes a ForegroundColorSpan
 * over just its text. <br/> and &nbsp; become a newline and a no-break space. Plain text
 * containing '\n' and '<' is shown unchanged.
 */
package com.lorvatro.jn100.tang.widget;

import android.app.Application;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

/** LsTextView shows the markup the adapters and dish/scheme pages build as styled text. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class WidgetLsTextViewTest {

	@Test
	public void markupIsStyledPlainTextIsKept() {
		LsTextView text = new LsTextView(RuntimeEnvironment.getApplication());
		// TuijianAdapter / SearchAdapter: coloured energy, plain weight
		text.setText("<font color='#F54444'>120kcal</font> / 100g");
		assertEquals("120kcal / 100g", text.getText().toString());
		Spanned s = (Spanned) text.getText();
		ForegroundColorSpan[] spans = s.getSpans(0, s.length(), ForegroundColorSpan.class);
		assertEquals(1, spans.length);
		// The six-digit colour is read as opaque, so alpha 0xFF is added to F54444.
		assertEquals(0xFFF54444, spans[0].getForegroundColor());
		assertEquals("120kcal", s.subSequence(s.getSpanStart(spans[0]), s.getSpanEnd(spans[0])).toString());

		// Frag_EveryDayScheme: drugs split by <br/>, fields by &nbsp;
		text.setText("二甲双胍0.5g&nbsp;&nbsp;每日两次<br/>阿卡波糖50mg");
		assertEquals("二甲双胍0.5g\u00a0\u00a0每日两次\n阿卡波糖50mg", text.getText().toString());

		// plain text keeps its line breaks and a lone '<'
		text.setText("血糖<3.9\n偏低");
		// Text with no markup keeps its '\n' and the '<' before 3.9, rather than being parsed as
		// markup.
		assertEquals("血糖<3.9\n偏低", text.getText().toString());
	}
}
