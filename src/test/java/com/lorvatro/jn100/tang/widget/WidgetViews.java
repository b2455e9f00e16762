/*
 * Static helpers shared by the widget tests: a resumed host activity, looper idling, a fixed-size
 * measure and layout, and touch events sent straight to a view. drag builds on touch and on
 * Robolectric's clock, so gestures have timed steps without real waiting.
 */
package com.lorvatro.jn100.tang.widget;

import android.app.Activity;
import android.os.Looper;

import java.time.Duration;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;

/** Helpers for the widget tests: a host activity, a fixed-size layout pass and touch gestures. */
public final class WidgetViews {

	private WidgetViews() {
	}

	public static Activity activity() {
		// setup takes the activity through create, start and resume, so views added to it can be
		// laid out and idled.
		return Robolectric.buildActivity(Activity.class).setup().get();
	}

	/** Runs the main looper: posted work and layout passes. */
	public static void idle() {
		// Moves the paused main looper clock on by 50 ms and runs whatever is due within it; work
		// posted with a longer delay stays queued.
		Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
	}

	public static void layout(View v, int w, int h) {
		// Exact specs fix the size whatever the view's own layout params say; the view does not
		// need to be attached to a window.
		v.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
		v.layout(0, 0, w, h);
	}

	public static void touch(View v, int action, float x, float y) {
		long t = SystemClock.uptimeMillis();
		// The event goes straight to the view, not through a window. It can be recycled right
		// after because dispatch runs synchronously.
		MotionEvent ev = MotionEvent.obtain(t, t, action, x, y, 0);
		v.dispatchTouchEvent(ev);
		ev.recycle();
	}

	/** A slow drag in ten steps from (x1,y1) to (x2,y2), finger lifted at the end. */
	public static void drag(View v, float x1, float y1, float x2, float y2) {
		touch(v, MotionEvent.ACTION_DOWN, x1, y1);
		for (int i = 1; i <= 10; i++) {
			// Under Robolectric this sleep moves the fake clock forward, so the moves are 20 ms
			// apart and the release comes 200 ms after the last one.
			SystemClock.sleep(20);
			// Linear steps: from x 280 to 20, step 1 is at 254 and step 10 is at 20.
			touch(v, MotionEvent.ACTION_MOVE, x1 + (x2 - x1) * i / 10, y1 + (y2 - y1) * i / 10);
		}
		SystemClock.sleep(200);
		touch(v, MotionEvent.ACTION_UP, x2, y2);
	}
}
