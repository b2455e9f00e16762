/*
 * Checks the two lists on the food search page: the dishes recommended for a meal type and the
 * dishes the user has collected. The lists sit on two screens of a ScrollLayout, switched by the
 * search_tuijian and search_shoucang tabs. openSearchWithTwoCollected collects two dishes through
 * the app's request path before MainActivity starts, so the collected list has them when it is
 * shown.
 */
package com.lorvatro.jn100.tang.fragment.record;

import android.widget.ListView;
import android.widget.TextView;

import com.lorvatro.jn100.tang.R;
import com.lorvatro.jn100.tang.fragment.Frag_Home;
import com.lorvatro.jn100.tang.fragment.Frag_Main;
import com.lorvatro.jn100.tang.net.RequestCommand;
import com.lorvatro.jn100.tang.utils.LsUtil;
import com.lorvatro.jn100.tang.widget.ScrollLayout;

import org.junit.Test;

import java.util.Calendar;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The recommended and collected dish lists of the food search, and the two tabs between them. */
public class SearchListsTest extends SearchPages {

	@Test
	public void theRecordsTabsDishButtonRecommendsAndTheTabsSwitchToCollections() throws Exception {
		openSearchWithTwoCollected();

		assertEquals("食物搜索", text(R.id.app_title));
		ListView tuijian = list(R.id.search01_list_tuijian);
		// Opened from the records tab, the page recommends the four dishes expected for meal type
		// 0, each showing its energy per 100 g.
		assertEquals(List.of("杂粮粥", "水煮鸡蛋", "全麦面包", "牛奶"), names(tuijian));
		assertEquals("46大卡 / 100克", text(adapter(tuijian).getView(0, null, tuijian), R.id.item_tuijian_energy));

		tap(R.id.search_shoucang);
		ScrollLayout screens = (ScrollLayout) shown(R.id.layout_search01_scroll);
		assertEquals(1, screens.getCurScreen());
		// The chosen tab's text turns blue; after switching back it returns to text_color666.
		assertEquals(main.getResources().getColor(R.color.blue), ((TextView) shown(R.id.search_shoucang))
				.getCurrentTextColor());
		assertEquals(List.of("白米饭", "清蒸鲈鱼"), names(list(R.id.search01_list_shoucang)));

		tap(R.id.search_tuijian);
		assertEquals(0, screens.getCurScreen());
		assertEquals(main.getResources().getColor(R.color.text_color666),
				((TextView) shown(R.id.search_shoucang)).getCurrentTextColor());
	}

	@Test
	public void aMealPageRecommendsDishesOfThatMeal() throws Exception {
		signIn();
		main = startMain();
		// Opened from the home tab's current fragment instead of the records tab, the search takes
		// its meal type from the current time.
		Frag_Home home = (Frag_Home) ((Frag_Main) main.getCurrentFragment()).getCurrentFragment();
		home.getCurFragment().showSearchFrag();
		idle();
		search = (Frag_Search) page();
		List<String> names = names(list(R.id.search01_list_tuijian));
		int meal = LsUtil.getMealTypeByTime(Calendar.getInstance());
		// Meal type 0 gets the first list and any other type the second. The page keeps that type
		// as its current one.
		assertEquals(meal == 0 ? List.of("杂粮粥", "水煮鸡蛋", "全麦面包", "牛奶")
				: List.of("白米饭", "清炒西兰花", "番茄炒蛋", "清蒸鲈鱼"), names);
		assertTrue(search.getCurType() == meal);
	}

	@Test
	public void aFullPageOfCollectionsLoadsTheNextOne() throws Exception {
		openSearchWithTwoCollected();
		// With one dish per page the first page shows 白米饭, and tapping the footer appends 清蒸鲈鱼.
		pageSize(1);
		tap(R.id.search_shoucang);
		ListView shoucang = list(R.id.search01_list_shoucang);
		assertEquals(List.of("白米饭"), names(shoucang));
		loadMore(shoucang);
		assertEquals(List.of("白米饭", "清蒸鲈鱼"), names(shoucang));
	}

	/** The food search from the records tab, for a user who has collected two dishes. */
	private void openSearchWithTwoCollected() throws Exception {
		signIn();
		save(RequestCommand.REQUEST_DISH_COLLECT, "dish_id", "5");
		save(RequestCommand.REQUEST_DISH_COLLECT, "dish_id", "1");
		main = startMain();
		tap(R.id.bottom_tab_record);
		tap(R.id.frag_records_dish);
		search = (Frag_Search) page();
	}
}
