/*
 * Pairs four BoxItemViews inflated from box_group with an array of dishes, where index i of one
 * matches index i of the other. Each item tags its clickable parts with its index and routes
 * clicks, long clicks and drags to this group. The group turns them into BoxCallback calls, or
 * changes the dish array itself by clearing a box on delete and swapping two on drop. Every dish
 * change goes through setBoxDishinGoup or refresh, so each item always shows its array entry under
 * the current state.
 */
package com.lorvatro.jn100.tang.widget.boxview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.DragEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.lorvatro.jn100.tang.R;

/**
 * 饭盒的四格。状态码 10 选菜（可添加、删除、更换），205 分菜，210 盛饭，215 加饭；
 * 可拖拽时长按一格有菜的格子拖到另一格，两格的菜互换
 */
public class BoxGroupView extends LinearLayout implements View.OnClickListener, View.OnLongClickListener,
		View.OnDragListener {

	public interface BoxCallback {
		void onDishDelete(int boxIndex);

		void onDishAdd(int boxIndex);

		void onDishReplace(int boxIndex);

		void onDishDetail(int boxIndex, int dishid);
	}

	private BoxItemView[] boxItems = new BoxItemView[4];
	private BoxDish[] boxDishList = new BoxDish[4];
	private BoxCallback boxCallback;
	private int state;
	private boolean dragChange;

	public BoxGroupView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		LayoutInflater.from(context).inflate(R.layout.box_group, this, true);
		// The order of ids fixes the index each box answers to: boxItemView1..4 become 0..3.
		int[] ids = {R.id.boxItemView1, R.id.boxItemView2, R.id.boxItemView3, R.id.boxItemView4};
		for (int i = 0; i < 4; i++) {
			boxItems[i] = (BoxItemView) findViewById(ids[i]);
			boxItems[i].setBoxListener(i, this);
		}
	}

	public void setBoxGroupState(int state) {
		this.state = state;
		refresh();
	}

	public void setDragChange(boolean dragChange) {
		this.dragChange = dragChange;
	}

	public void setBoxDishList(BoxDish[] list) {
		// Keeps the caller's array itself, so later writes by either side are shared. The array
		// must hold at least four entries because refresh reads 0..3.
		boxDishList = list;
		refresh();
	}

	public BoxDish[] getBoxDishList() {
		return boxDishList;
	}

	public BoxItemView[] getBoxItems() {
		return boxItems;
	}

	public void setBoxCallback(BoxCallback callback) {
		boxCallback = callback;
	}

	public void setBoxDishinGoup(int index, BoxDish dish) {
		// Updates the array and that box's view together, using the current state.
		boxDishList[index] = dish;
		boxItems[index].setDish(dish, state);
	}

	/** 有菜的格数 */
	public int getFilledBoxCount() {
		int count = 0;
		for (BoxDish dish : boxDishList) {
			if (dish != null) {
				count++;
			}
		}
		return count;
	}

	/** 各格菜的当前重量之和 */
	public int getFilledWeightCount() {
		// Sums current weights as an int; empty boxes add nothing.
		int weight = 0;
		for (BoxDish dish : boxDishList) {
			if (dish != null) {
				weight += dish.getCurrWeight();
			}
		}
		return weight;
	}

	private void refresh() {
		for (int i = 0; i < 4; i++) {
			boxItems[i].setDish(boxDishList[i], state);
		}
	}

	@Override
	public void onClick(View v) {
		// The index comes from the tag that BoxItemView.setBoxListener set. Without a callback,
		// clicks do nothing, not even delete.
		int index = (Integer) v.getTag();
		if (boxCallback == null) {
			return;
		}
		switch (v.getId()) {
		case R.id.custom_add:
			boxCallback.onDishAdd(index);
			break;
		case R.id.box_delete:
			// The box is emptied before the callback, so the callback already sees it empty.
			setBoxDishinGoup(index, null);
			boxCallback.onDishDelete(index);
			break;
		case R.id.box_replace:
			boxCallback.onDishReplace(index);
			break;
		case R.id.box_content_view:
			// Reached only when the box holds a dish, because the content view is hidden
			// otherwise.
			boxCallback.onDishDetail(index, boxDishList[index].getDishId());
			break;
		}
	}

	@Override
	public boolean onLongClick(View v) {
		int index = (Integer) v.getTag();
		// The drag carries the source index as its local state. No drag starts while dragChange is
		// off.
		return dragChange && v.startDrag(null, new DragShadowBuilder(v), index, 0);
	}

	@Override
	public boolean onDrag(View v, DragEvent event) {
		if (event.getAction() == DragEvent.ACTION_DROP) {
			// v is the target BoxItemView, since the group is each item's drag listener.
			int from = (Integer) event.getLocalState();
			int to = (Integer) v.getTag();
			BoxDish dish = boxDishList[from];
			// Swap example: dropping box 0 onto box 2 puts box 2's dish (or null) in box 0 and box
			// 0's dish in box 2. Dropping a box on itself changes nothing.
			setBoxDishinGoup(from, boxDishList[to]);
			setBoxDishinGoup(to, dish);
		}
		// Returning true for every event, including the drag start, keeps this box receiving the
		// drag and its drop.
		return true;
	}
}
