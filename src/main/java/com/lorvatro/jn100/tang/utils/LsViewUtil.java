/*
 * View size helpers: the screen width, read once when the class loads; dp to pixel conversion; and
 * measuring a view that has not yet been laid out.
 */
package com.lorvatro.jn100.tang.utils;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;

/**
 * 视图尺寸工具
 */
public class LsViewUtil {
	/** 屏幕宽度（像素） */
	public static int ScreenWidth = Resources.getSystem().getDisplayMetrics().widthPixels;

	public static int dip2px(Context context, float dp) {
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	/** 在布局前测量view，使getMeasuredWidth/Height可用 */
	public static void measureView(View view) {
		ViewGroup.LayoutParams p = view.getLayoutParams();
		if (p == null) {
			// A view with no layout params is measured as full width with wrapped height.
			p = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		}
		// A parent spec of 0 is unspecified, so a fixed width is passed exactly and a match or
		// wrap width is left unbounded.
		int width = ViewGroup.getChildMeasureSpec(0, 0, p.width);
		// Only a positive fixed height is exact; wrap, match and zero are all measured unbounded.
		int height = p.height > 0 ? View.MeasureSpec.makeMeasureSpec(p.height, View.MeasureSpec.EXACTLY)
				: View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		view.measure(width, height);
	}
}
