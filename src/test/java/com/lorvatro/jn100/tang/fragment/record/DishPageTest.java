/*
 * Opens a dish from the food search's recommended list and walks the dish page's inner flipper:
 * summary (0), details (1), and ingredients and method (2), each with its own title; back from a
 * sub-page returns to the summary. The second test collects a dish with the save toggle, finds it
 * on the server and in the collected list, and sees the toggle checked when the dish is opened
 * again.
 */
package com.lorvatro.jn100.tang.fragment.record;

import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;
import android.widget.ViewFlipper;

import com.lorvatro.jn100.tang.R;

import org.junit.Test;

import java.time.Duration;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The dish page: summary, details, ingredients and method, and collecting the dish. */
public class DishPageTest extends SearchPages {

	private int icon(int id) throws Exception {
		// The GI icons are told apart by the resource id their drawable was created from.
		return shadowOf(((ImageView) dishView(id)).getDrawable()).getCreatedFromResId();
	}

	private static String child(ViewGroup g, int i) {
		return ((TextView) g.getChildAt(i)).getText().toString();
	}

	@Test
	public void theSummaryDetailsAndMethodOfADish() throws Exception {
		openSearch();
		tapRow(list(R.id.search01_list_tuijian), 0);

		// Page 2 of the search flipper is the dish page.
		assertEquals(2, ((ViewFlipper) shown(R.id.search_flipper)).getDisplayedChild());
		assertEquals("食物添加", dishText(R.id.app_title));
		assertEquals("杂粮粥", dishText(R.id.dish_add_name));
		assertEquals("46大卡 / 100克", dishText(R.id.dish_add_dsc));
		// Unchecked because the dish has not been collected yet.
		assertFalse(((ToggleButton) dishView(R.id.frag_dish_add_save)).isChecked());
		assertEquals(R.drawable.ic_gi_yellow_big, icon(R.id.frag_dish_details_bs_img));
		ImageView image = (ImageView) dishView(R.id.frag_dish_add_img);
		// Volley's image loader hands on its answers after 100 ms
		idleUntil(() -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			return image.getDrawable() != null;
		});

		tap(dishView(R.id.frag_dish_add_dish_details));
		ViewFlipper pages = (ViewFlipper) dishView(R.id.frag_dish_flipper);
		assertEquals(1, pages.getDisplayedChild());
		assertEquals("食物详情", dishText(R.id.app_title));
		assertEquals("中GI食物", dishText(R.id.frag_dish_details_bs_txt));
		assertEquals("热量低", dishText(R.id.frag_dish_details_comps_1_text));
		assertEquals(R.drawable.ic_gi_green, icon(R.id.frag_dish_details_comps_1_image));
		assertEquals(R.drawable.ic_gi_yellow, icon(R.id.frag_dish_details_comps_4_image));
		ViewGroup comps = (ViewGroup) dishView(R.id.frag_dish_details_comps_layout);
		assertEquals(3, comps.getChildCount());
		assertEquals("蛋白质", text(comps.getChildAt(0), R.id.item_dish_details_comps_name));
		assertEquals("1.5克", text(comps.getChildAt(0), R.id.item_dish_details_comps_weight));
		assertEquals("粗细搭配，饱腹感强。", dishText(R.id.frag_dish_details_characteristic));

		tap(dishView(R.id.app_back));
		// Back from the details returns to the summary (page 0) and does not leave the dish page.
		assertEquals(0, pages.getDisplayedChild());
		assertEquals("食物添加", dishText(R.id.app_title));
		tap(dishView(R.id.frag_dish_add_dish_make));
		assertEquals(2, pages.getDisplayedChild());
		assertEquals("原料与做法", dishText(R.id.app_title));
		ViewGroup raws = (ViewGroup) dishView(R.id.frag_dish_method_zhuliao);
		assertEquals(List.of("小米20克", "燕麦20克"), List.of(child(raws, 0), child(raws, 1)));
		assertEquals("红豆10克", child((ViewGroup) dishView(R.id.frag_dish_method_fuliao), 0));
		// An empty seasoning list still gets one row, holding a placeholder text.
		assertEquals("营养师正在搜集中", child((ViewGroup) dishView(R.id.frag_dish_method_tiaoliao), 0));
		assertEquals(2, ((ViewGroup) dishView(R.id.frag_dish_method_zuofa)).getChildCount());
	}

	@Test
	public void collectingADishPutsItInTheCollectedList() throws Exception {
		openSearch();
		tapRow(list(R.id.search01_list_tuijian), 2);
		assertEquals("全麦面包", dishText(R.id.dish_add_name));
		tap(dishView(R.id.frag_dish_add_save));
		assertEquals("操作成功", toast());
		// The third recommended dish is stored on the server's collect list as dish id 7.
		assertEquals(7, records("collect").get(0).get("dish_id").getAsInt());

		tap(dishView(R.id.app_back));
		assertEquals(0, ((ViewFlipper) shown(R.id.search_flipper)).getDisplayedChild());
		tap(R.id.search_shoucang);
		assertEquals(List.of("全麦面包"), names(list(R.id.search01_list_shoucang)));
		tapRow(list(R.id.search01_list_shoucang), 0);
		// The toggle is checked now, so the dish page reads the collected state each time it opens
		// a dish.
		assertTrue(((ToggleButton) dishView(R.id.frag_dish_add_save)).isChecked());
	}
}
