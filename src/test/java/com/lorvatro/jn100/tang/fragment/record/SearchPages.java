/*
 * Gives the search tests a way into Frag_Search from the records tab and reads its lists through
 * their wrapped adapters. openSearch must run before the other instance helpers, since they all go
 * through the search field it sets. names builds each adapter row's view to read the dish name, so
 * it checks what the rows show.
 */
package com.lorvatro.jn100.tang.fragment.record;

import android.view.View;
import android.widget.BaseAdapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.lorvatro.jn100.tang.R;

import java.util.ArrayList;
import java.util.List;

/** Food search reached from the records tab's dish button, its lists and its dish page. */
public abstract class SearchPages extends RecordsPages {

	protected Frag_Search search;

	protected void openSearch() throws Exception {
		openRecords();
		tap(R.id.frag_records_dish);
		search = (Frag_Search) page();
	}

	/** Pages of n dishes, so the few stand-in dishes fill more than one page. */
	protected void pageSize(int n) throws Exception {
		// Writes Frag_Search's private pageSize field on the search page that is open; search must
		// already be set.
		java.lang.reflect.Field f = Frag_Search.class.getDeclaredField("pageSize");
		f.setAccessible(true);
		f.setInt(search, n);
	}

	/** Taps a list's footer, which loads its next page. */
	protected static void loadMore(ListView list) throws Exception {
		// footer is a private field of the list; tap performs its click.
		tap((View) field(list, "footer"));
	}

	protected ListView list(int id) {
		return (ListView) search.getView().findViewById(id);
	}

	protected static BaseAdapter adapter(ListView list) {
		// These lists carry header or footer views, so getAdapter returns a HeaderViewListAdapter
		// that wraps the real adapter.
		return (BaseAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
	}

	/** The dish names a list shows, read from its rows. */
	protected static List<String> names(ListView list) {
		List<String> l = new ArrayList<>();
		BaseAdapter a = adapter(list);
		for (int i = 0; i < a.getCount(); i++) {
			l.add(text(a.getView(i, null, list), R.id.item_tuijian_name));
		}
		return l;
	}

	/** Taps row i of a list (the pull header is row 0 of the list view). */
	protected static void tapRow(ListView list, int i) {
		// Position i + 1 skips the header row; a null view and id 0 are passed.
		list.performItemClick(null, i + 1, 0);
		idle();
	}

	/** The dish page shown inside the search page. */
	protected Frag_DishAdd dish() throws Exception {
		// Read by reflection from the search page's fragDishAdd field.
		return field(search, "fragDishAdd");
	}

	protected View dishView(int id) throws Exception {
		return dish().getView().findViewById(id);
	}

	protected String dishText(int id) throws Exception {
		return text(dish().getView(), id);
	}
}
