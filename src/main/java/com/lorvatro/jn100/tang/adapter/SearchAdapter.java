/*
 * Shows a JSON array of dishes, each row with the dish name, an energy-per-weight line and a GI
 * icon. getView inflates the row once and keeps its three views in a holder stored as a tag. On
 * each call it reads the dish at that position and rewrites all three views, and a malformed dish
 * is printed and leaves the row partly filled.
 */
package com.lorvatro.jn100.tang.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.lorvatro.jn100.tang.R;
import com.lorvatro.jn100.tang.widget.LsTextView;

public class SearchAdapter extends BaseAdapter {

	private Context mContext;
	private LayoutInflater listContainer;

	private View.OnClickListener itemOnClick;
	private View.OnLongClickListener itemOnLongClick;

	private JsonArray list;

	private int itemViewResource;

	private int pageNumber = 0;
	private int pageSize = 10;

	public SearchAdapter(Context context, JsonArray list) {
		super();
		mContext = context;
		listContainer = LayoutInflater.from(mContext);

		itemViewResource = R.layout.item_tuijian_layout;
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
			
			listItemView.icgimg = (ImageView) convertView.findViewById(R.id.item_tuijian_gi);

			listItemView.name = (LsTextView) convertView.findViewById(R.id.item_tuijian_name);
			listItemView.engrey = (LsTextView) convertView.findViewById(R.id.item_tuijian_energy);

			// The holder is stored under a resource-id key and read back with the same key when a
			// row is recycled.
			convertView.setTag(R.id.item_search_name, listItemView);
		} else {

			listItemView = (ListItemView) convertView.getTag(R.id.item_search_name);

		}
		try {

			JsonObject dish = list.get(position).getAsJsonObject();

			String dishName = dish.get("name").getAsString();
			JsonObject energyWeightRate = dish.get("energyWeightRate").getAsJsonObject();
			
			// Builds the energy part inside a red font tag and then the weight part; energy 120
			// "kcal" and weight 100 "g" give "<font color='#F54444'>120kcal</font> / 100g".
			String dishStr = "";
			
			dishStr += "<font color='#F54444'>";
			dishStr += energyWeightRate.get("energy").getAsInt() ;
			dishStr += energyWeightRate.get("energy_unit").getAsString();
			dishStr += "</font>";
			dishStr += " / ";
			dishStr += energyWeightRate.get("weight").getAsInt();
			dishStr += energyWeightRate.get("weight_unit").getAsString();

			listItemView.name.setText("" + dishName);
			listItemView.engrey.setText("" + dishStr);

			// A missing or JSON-null "gi" gets the green icon.
			if(!dish.has("gi") || dish.get("gi").isJsonNull()){
				listItemView.icgimg.setImageResource(R.drawable.ic_gi_green);
			}else{
				//0-低GI食物(绿色)1-中GI(黄色)食物2-高GI食物(红色)
					try {

						// Values 0, 1 and 2 pick green, yellow and red; any other integer sets no
						// image, so the icon already on the view stays.
						int gi = dish.get("gi").getAsInt();
						if(gi == 0){
							listItemView.icgimg.setImageResource(R.drawable.ic_gi_green);
						}else if(gi == 1){
							listItemView.icgimg.setImageResource(R.drawable.ic_gi_yellow);
						}else if(gi == 2){
							listItemView.icgimg.setImageResource(R.drawable.ic_gi_red);
						}
						
					} catch (Exception e) {
						// A "gi" that cannot be read as an int falls back to the green icon.
						e.printStackTrace();
						listItemView.icgimg.setImageResource(R.drawable.ic_gi_green);
					}
			}
			
			
			
		} catch (Exception e) {
			// A failure here skips the rest of the row, so views not yet set keep their previous
			// content.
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

		public ImageView icgimg;
		
		public LsTextView name;
		public LsTextView engrey;

	}

}
