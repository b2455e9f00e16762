/*
 * Drives the keyword page of the food search. Typing shows or hides the search and cancel buttons.
 * A search flips to the results list and stores the keyword in the local database under the
 * signed-in user's id. The history panel shows the newest distinct keywords. stored reads those
 * rows straight from the database, so the tests can tell what is kept apart from what is shown.
 */
package com.lorvatro.jn100.tang.fragment.record;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ViewFlipper;

import com.lorvatro.jn100.tang.R;
import com.lorvatro.jn100.tang.database.BaseManager;
import com.lorvatro.jn100.tang.database.bean.SearchHistoryBean;
import com.lorvatro.jn100.tang.database.manager.UserManager;
import com.lorvatro.jn100.tang.widget.EditTextClear;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;

/** Keyword search over the dish data, with the local search history. */
public class SearchKeywordTest extends SearchPages {

	private void type(String keyword) {
		((EditTextClear) shown(R.id.search_edit)).setText(keyword);
		idle();
	}

	private void searchFor(String keyword) {
		type(keyword);
		tap(R.id.search_search);
	}

	private List<String> history() {
		ViewGroup rows = (ViewGroup) shown(R.id.layout_search_history_panel);
		List<String> l = new ArrayList<>();
		for (int i = 0; i < rows.getChildCount(); i++) {
			l.add(text(rows.getChildAt(i), R.id.item_search_text));
		}
		return l;
	}

	private static List<SearchHistoryBean> stored() {
		// SearchHistoryBean rows read through BaseManager with a single userid parameter, the id
		// of the user currently signed in.
		return new BaseManager<SearchHistoryBean>(RuntimeEnvironment.getApplication(), SearchHistoryBean.class)
				.getListByParams(Collections.<String, Object>singletonMap("userid", UserManager.user.getUserid()));
	}

	@Test
	public void aKeywordListsTheDishesWhoseNameHoldsIt() throws Exception {
		openSearch();
		tap(R.id.search_btn);
		// search_btn flips to the keyword screen. While the box is empty, search_search stays
		// GONE.
		assertEquals(1, ((ViewFlipper) shown(R.id.search_flipper)).getDisplayedChild());
		assertEquals(View.GONE, main.findViewById(R.id.search_search).getVisibility());
		type("蛋");
		assertEquals(View.VISIBLE, shown(R.id.search_search).getVisibility());
		assertEquals(View.GONE, main.findViewById(R.id.search_cancel).getVisibility());
		tap(R.id.search_search);

		assertEquals(1, ((ViewFlipper) shown(R.id.search02_flipper)).getDisplayedChild());
		ListView results = list(R.id.search02_list);
		// Both names contain 蛋, and 蛋 is the first stored keyword.
		assertEquals(List.of("番茄炒蛋", "水煮鸡蛋"), names(results));
		assertEquals("蛋", stored().get(0).getSearchKey());
	}

	@Test
	public void anEmptyBoxIsRefusedAndANameWithNoDishSaysSo() throws Exception {
		openSearch();
		tap(R.id.search_btn);
		// Two spaces count as an empty box: the search is refused and nothing is stored.
		searchFor("  ");
		assertEquals("请输入搜索关键字", toast());
		assertEquals(0, stored().size());

		searchFor("火锅");
		assertEquals("暂无该食物", toast());
		// A keyword that matches no dish leaves the results adapter empty.
		assertEquals(0, adapter(list(R.id.search02_list)).getCount());
	}

	@Test
	public void theThreeNewestSearchesAreShownTappableAndCleared() throws Exception {
		openSearch();
		tap(R.id.search_btn);
		// Five searches with 蛋 twice. The panel shows the three newest distinct keywords, newest
		// first, so 鱼 and the older 蛋 drop out.
		for (String k : new String[] { "蛋", "鱼", "蛋", "饭", "奶" }) {
			searchFor(k);
		}
		tap(R.id.app_back);
		tap(R.id.search_btn);
		assertEquals(List.of("奶", "饭", "蛋"), history());

		// Tapping the history row at index 1 refills the box and searches again. That stores a
		// sixth row: the store keeps the duplicates that the panel folds together.
		tap(((ViewGroup) shown(R.id.layout_search_history_panel)).getChildAt(1));
		assertEquals("饭", ((EditTextClear) shown(R.id.search_edit)).getText().toString());
		assertEquals(List.of("白米饭"), names(list(R.id.search02_list)));
		assertEquals(6, stored().size());

		tap(R.id.app_back);
		tap(R.id.search_btn);
		// Clearing empties both the panel and the stored rows.
		tap(R.id.layout_search_clearhistory);
		assertEquals(0, history().size());
		assertEquals(0, stored().size());
	}

	@Test
	public void aSearchAfterAShortOneLoadsItsNextPage() throws Exception {
		openSearch();
		// With pages of one dish, the empty search for 火锅 runs first. The later search for 蛋 must
		// then start from its own first page and still offer the next one.
		pageSize(1);
		tap(R.id.search_btn);
		searchFor("火锅");
		searchFor("蛋");
		ListView results = list(R.id.search02_list);
		assertEquals(List.of("番茄炒蛋"), names(results));
		loadMore(results);
		assertEquals(List.of("番茄炒蛋", "水煮鸡蛋"), names(results));
	}
}
