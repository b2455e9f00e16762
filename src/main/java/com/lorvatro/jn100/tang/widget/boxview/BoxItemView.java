/*
 * Shows one box's dish under the group's state. refresh decides which parts are visible and what
 * the weight line says, and gives the ring the current weight against the recommended weight. The
 * group supplies the dish and state through setDish and wires listeners through setBoxListener.
 * Scale readings arrive through setCurrWeight.
 */
package com.lorvatro.jn100.tang.widget.boxview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.lorvatro.jn100.tang.R;
import com.lorvatro.jn100.tang.widget.RoundScoreView;

/**
 * 饭盒的一格：空格显示“添加”，有菜时显示菜名、重量和圆环（当前重量/配餐克重）
 */
public class BoxItemView extends FrameLayout {

	private View addHint, contentView, deleteBtn, replaceBtn;
	private TextView nameText, weightText;
	private RoundScoreView roundScoreView;
	private BoxDish dish;
	private int state;

	public BoxItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.box_item, this, true);
		addHint = findViewById(R.id.custom_add);
		contentView = findViewById(R.id.box_content_view);
		deleteBtn = findViewById(R.id.box_delete);
		replaceBtn = findViewById(R.id.box_replace);
		nameText = (TextView) findViewById(R.id.name_custom_fill);
		weightText = (TextView) findViewById(R.id.weight_custom_fill);
		roundScoreView = (RoundScoreView) findViewById(R.id.roundScoreView1);
		// 270 starts the ring at 12 o'clock.
		roundScoreView.setOrgin_angle(270f);
		// Shows the empty look before any dish or state is set.
		refresh();
	}

	/** 点击和拖拽交给 group，tag 为格子序号 */
	void setBoxListener(int index, BoxGroupView group) {
		setTag(index);
		// The drag listener covers the whole box, so a drop anywhere on it counts. Long click sits
		// only on the content view, so only a box with a dish can start a drag.
		setOnDragListener(group);
		contentView.setOnLongClickListener(group);
		// Every clickable part gets the same tag, so the group tells the action from the view id
		// and the box from the tag.
		for (View v : new View[]{addHint, contentView, deleteBtn, replaceBtn}) {
			v.setTag(index);
			v.setOnClickListener(group);
		}
	}

	void setDish(BoxDish dish, int state) {
		this.dish = dish;
		this.state = state;
		refresh();
	}

	BoxDish getDish() {
		return dish;
	}

	/** 圆环取格子宽高中较小的一边 */
	public void setRoundScoreView(int w, int h) {
		int side = Math.min(w, h);
		roundScoreView.getLayoutParams().width = side;
		roundScoreView.getLayoutParams().height = side;
		roundScoreView.requestLayout();
	}

	/** 秤上这一格的重量交给格中的菜 */
	public void setCurrWeight(int weight) {
		if (dish != null) {
			// With no dish the reading is dropped, but the view still refreshes.
			dish.setBoxWeight(weight, state);
		}
		refresh();
	}

	private void refresh() {
		// The add hint shows only for an empty box in state 10. Delete and replace show in state
		// 10 whether or not the box holds a dish.
		addHint.setVisibility(dish == null && state == 10 ? VISIBLE : GONE);
		contentView.setVisibility(dish == null ? GONE : VISIBLE);
		int btns = state == 10 ? VISIBLE : GONE;
		deleteBtn.setVisibility(btns);
		replaceBtn.setVisibility(btns);
		if (dish == null) {
			return;
		}
		nameText.setText(dish.getDishName());
		int curr = dish.getCurrWeight(), catering = dish.getCateringWeight();
		// Picks the weight line per state: allot shows the recommended weight, fill shows current
		// and recommended, add shows grams eaten before adding and the current weight. Any other
		// state leaves the line blank.
		switch (state) {
		case BoxConstant.TYPE_TANG_ALLOT:
			weightText.setText(getContext().getString(R.string.box_item_recommend_hint, catering));
			break;
		case BoxConstant.TYPE_TANG_FILL:
			weightText.setText(getContext().getString(R.string.box_item_added_hint, curr, catering));
			break;
		case BoxConstant.TYPE_TANG_ADD:
			weightText.setText(getContext().getString(R.string.box_item_eated_hint, dish.getEated(), curr));
			break;
		default:
			weightText.setText("");
			break;
		}
		// Example: 150 of 200 recommended fills 3/4 of the ring. While the ring is animating,
		// RoundScoreView ignores new scores, so a reading in that window does not move it.
		roundScoreView.setScoreValue(curr, catering);
	}
}
