/*
 * Tests the dietician evaluation page opened from ChatSettingActivity. Two star bars are set by
 * touch events, a comment is typed, and submit either shows a refusal toast or stores an eval
 * entry on TangServer and pops the page off the back stack. A newly built settings screen then
 * shows the resulting service and effect scores.
 */
package com.lorvatro.jn100.tang.fragment.chat;

import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.lorvatro.jn100.tang.R;
import com.lorvatro.jn100.tang.activity.ChatSettingActivity;
import com.lorvatro.jn100.tang.standin.TangServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Evaluating the dietician: stars for service and effect, a comment, and the scores that follow. */
public class ChatEvalTest extends ChatTestBase {
	private ChatSettingActivity settings;

	private void openEval() throws Exception {
		settings = openSettings();
		click(settings, R.id.bt_chatsetting_eval);
		assertEquals("王敏", text(settings, R.id.tv_eval_nickname));
		assertEquals("高级营养师", text(settings, R.id.tv_eval_level));
		assertEquals("糖尿病饮食控制", text(settings, R.id.tv_eval_special));
		assertReachable(settings.findViewById(R.id.bt_eval_submit));
	}

	/** Touches the bar on this star. */
	private void rate(int bar, int stars) {
		View v = settings.findViewById(bar);
		// The touch position comes from the laid-out width, so a bar with zero width could not be
		// rated.
		assertTrue(v.getWidth() > 0);
		// Aims at the centre of the chosen star on a five-star bar. On a 500-pixel bar, 4 stars
		// gives 500 × 3.5 / 5 = 350.
		float x = v.getWidth() * (stars - 0.5f) / 5;
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, v.getHeight() / 2f, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, v.getHeight() / 2f, 0));
	}

	private String submit(String comment) {
		((EditText) settings.findViewById(R.id.et_eval_adjust)).setText(comment);
		click(settings, R.id.bt_eval_submit);
		return ShadowToast.getTextOfLatestToast();
	}

	private List<JsonObject> evals() {
		return TangServer.users.get(MOBILE).list("eval");
	}

	@Test
	public void evaluationIsStoredAndCountedIntoTheScores() throws Exception {
		openEval();
		rate(R.id.rb_eval_rate1, 4);
		rate(R.id.rb_eval_rate2, 5);
		submit("营养师讲解很耐心，食谱也很实用");
		idleUntil(() -> settings.getSupportFragmentManager().getBackStackEntryCount() == 0);
		assertEquals("评价成功", ShadowToast.getTextOfLatestToast());
		assertEquals(1, evals().size());
		// Each star counts as two points, so 4 stars store 8.0 and 5 stars store 10.0.
		assertEquals(8.0f, evals().get(0).get("score_service").getAsFloat(), 0);
		assertEquals(10.0f, evals().get(0).get("score_effect").getAsFloat(), 0);

		ChatSettingActivity again = Robolectric.buildActivity(ChatSettingActivity.class).setup().get();
		// A new settings screen loads its scores after a request, so the test waits for the
		// service text before reading the effect text.
		idleUntil(() -> text(again, R.id.tv_chatsetting_serve).equals("8.0分"));
		assertEquals("10.0分", ((TextView) again.findViewById(R.id.tv_chatsetting_affect)).getText().toString());
	}

	@Test
	public void missingStarsAndCommentsOutOfLengthAreRefused() throws Exception {
		openEval();
		// Checks run in order: service stars, effect stars, then comment length. The 3-character
		// comment and the 141-character one are both refused.
		assertEquals("请为服务评价进行打分", submit(""));
		rate(R.id.rb_eval_rate1, 3);
		assertEquals("请为效果评价进行打分", submit(""));
		rate(R.id.rb_eval_rate2, 3);
		assertEquals("描述字数10-140个字", submit("还可以"));
		assertEquals("描述字数10-140个字", submit(new String(new char[141]).replace('\0', '好')));
		// Idling first lets any request that was sent reach the server before the count is
		// checked.
		idle();
		assertEquals(0, evals().size());

		// An empty comment is accepted once both bars are rated and is stored as an empty detail,
		// so the length rule applies only to non-empty comments.
		submit("");
		idleUntil(() -> evals().size() == 1);
		assertEquals("", evals().get(0).get("detail").getAsString());
	}
}
