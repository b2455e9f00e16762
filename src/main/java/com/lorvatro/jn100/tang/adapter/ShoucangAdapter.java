/*
 * Lists dish names from a JSON array, one text view per row. getView inflates the row once and
 * caches the name view in a holder stored as a tag. On each call it writes the name of the dish at
 * that position.
 */
package com.lorvatro.jn100.tang.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.lorvatro.jn100.tang.R;
import com.lorvatro.jn100.tang.widget.LsTextView;

public class ShoucangAdapter extends BaseAdapter {

	private Context mContext;
	private LayoutInflater listContainer;

	private View.OnClickListener itemOnClick;
	private View.OnLongClickListener itemOnLongClick;

	private JsonArray list;

	private int itemViewResource;

	private int pageNumber = 0;
	private int pageSize = 10;

	public ShoucangAdapter(Context context, JsonArray list) {
		super();
		mContext = context;
		listContainer = LayoutInflater.from(mContext);

		itemViewResource = R.layout.item_search_view;
		this.list = list;
	}

	@Override
	public int getCount() {
		// A null array counts as empty.
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ListItemView listItemView = null;
		if (convertView == null) {
			convertView = listContainer.inflate(itemViewResource, null);
			listItemView = new ListItemView();

			listItemView.name = (LsTextView) convertView.findViewById(R.id.item_search_name);

			// The holder is kept under the same resource id as the name view and read back with
			// that key when a row is recycled.
			convertView.setTag(R.id.item_search_name, listItemView);
		} else {

			listItemView = (ListItemView) convertView.getTag(R.id.item_search_name);

		}
		try {

			JsonObject dish = list.get(position).getAsJsonObject();

			// A dish without "name", or an element that is not an object, throws and is caught
			// below, leaving the row's previous text.
			String dishName = dish.get("name").getAsString();

			listItemView.name.setText("" + dishName);
			
		} catch (Exception e) {
			e.printStackTrace();
		}

		return convertView;
	}

	public JsonArray getList() {
		return list;
	}

	public void setList(JsonArray list) {
		// Only the reference changes; call notifyDataSetChanged afterwards so the list redraws.
		this.list = list;
	}

	public void setItemOnclickListener(View.OnClickListener itemOnclick) {
		this.itemOnClick = itemOnclick;
	}

	public void setItemOnLongClickListener(View.OnLongClickListener itemOnLongClick) {
		this.itemOnLongClick = itemOnLongClick;
	}

	static class ListItemView { // 自定义控件集合

		public LsTextView name;

	}

}
