/*
 * Feeds a list view with one row per JSON record, each holding a "date" string and a "data" array.
 * getView inflates a row once and caches its three alternative panels in a holder kept as a view
 * tag. On each call it shows one panel for the position, hides the other two and fills that
 * panel's text children from the record.
 */
package com.lorvatro.jn100.tang.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.lorvatro.jn100.tang.R;
import com.lorvatro.jn100.tang.widget.LsTextView;

import java.util.List;

public class AllRecordBloodSugarAdapter extends BaseAdapter {

	private Context mContext;
	private LayoutInflater listContainer;

	private View.OnClickListener itemOnClick;
	private View.OnLongClickListener itemOnLongClick;

	private List<JsonObject> list;

	private int itemViewResource;

	private int pageNumber = 0;
	private int pageSize = 10;

	public AllRecordBloodSugarAdapter(Context context, List<JsonObject> list) {
		super();
		mContext = context;
		listContainer = LayoutInflater.from(mContext);

		itemViewResource = R.layout.item_layout_bloodsugar_report_2;
		this.list = list;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the list view shows no rows instead of failing.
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

			listItemView.item0Panel =  (LinearLayout) convertView.findViewById(R.id.item_layout_bolldsugar_report_2_0_panel);
			listItemView.item1Panel = (LinearLayout) convertView.findViewById(R.id.item_layout_bolldsugar_report_2_1_panel);
			listItemView.itemTodayPanel = (LinearLayout) convertView.findViewById(R.id.item_layout_bolldsugar_report_2_today_panel);

			// The holder is stored under a resource-id key, so a recycled row gets it back without
			// searching the view tree again.
			convertView.setTag(R.id.item_search_name, listItemView);
		} else {

			listItemView = (ListItemView) convertView.getTag(R.id.item_search_name);

		}
		
		LinearLayout panel = null;
		// The last row always takes the third panel; with 5 rows, positions 0 and 2 use the first
		// panel, 1 and 3 the second, and 4 the third.
		if(position == getCount()-1){
			listItemView.item0Panel.setVisibility(View.GONE);
			listItemView.item1Panel.setVisibility(View.GONE);
			listItemView.itemTodayPanel.setVisibility(View.VISIBLE);
			panel = listItemView.itemTodayPanel;
		}else{
			if(position % 2 == 0){
				listItemView.item0Panel.setVisibility(View.VISIBLE);
				panel = listItemView.item0Panel;
				listItemView.item1Panel.setVisibility(View.GONE);
				listItemView.itemTodayPanel.setVisibility(View.GONE);
			}else if(position % 2 == 1){
				listItemView.item0Panel.setVisibility(View.GONE);
				listItemView.item1Panel.setVisibility(View.VISIBLE);
				panel = listItemView.item1Panel;
				listItemView.itemTodayPanel.setVisibility(View.GONE);
			}
		
		}
		
		
		try {

			// The date view is read again from the chosen panel each time, because the panel in
			// use changes with position.
			listItemView.date = (LsTextView) panel.getChildAt(0);

			String dateStr = list.get(position).get("date").getAsString();
			
			// The day shown is the third "-" separated part, so "a-b-c" shows "c"; a string with
			// fewer than two dashes throws and is caught below.
			String ymd[] = dateStr.split("-");
			
			JsonArray data = list.get(position).get("data").getAsJsonArray();
			
			listItemView.date.setText(""+ymd[2]);
			
			// Child 0 holds the date, so child i shows data element i-1, and a JSON null element
			// shows "-".
			for(int i = 1; i< panel.getChildCount(); i++){
				LsTextView tv = (LsTextView) panel.getChildAt(i);
				
				JsonElement ee = data.get(i-1);
				
				if(ee.isJsonNull()){
					tv.setText("-");
				}else{
					tv.setText(""+data.get(i-1).getAsString());
				}
				
			}
			
			
		} catch (Exception e) {
			// Any failure stops the filling, and children not yet reached keep the text they
			// already had, which on a recycled row comes from an earlier record.
			e.printStackTrace();
		}

		return convertView;
	}

	public List<JsonObject> getList() {
		return list;
	}

	public void setList(List<JsonObject> list) {
		// Only the reference changes; the list view redraws once notifyDataSetChanged is called on
		// this adapter.
		this.list = list;
	}

	public void setItemOnclickListener(View.OnClickListener itemOnclick) {
		this.itemOnClick = itemOnclick;
	}

	public void setItemOnLongClickListener(View.OnLongClickListener itemOnLongClick) {
		this.itemOnLongClick = itemOnLongClick;
	}

	/**
	 * One holder per inflated row, reused each time that row view is recycled.
	 */
	static class ListItemView { // 自定义控件集合

		public LsTextView date;

		public LinearLayout item0Panel;
		public LinearLayout item1Panel;
		public LinearLayout itemTodayPanel;

	}

}
