/*
 * Shows a list of strings as rows with toggle buttons and reports which rows the user confirmed.
 * initChooseItemView builds one row per string and keeps its toggles in listTogBtn in list order,
 * each tagged with its index. The toggle click handler applies the single-choice and none-item
 * rules, and the confirm button collects the checked tags into checks before calling listener. The
 * list and isTop must be stored before initView runs, which is why the constructors assign them
 * first; isMultiple and hasNothingItemTop are read at click time, so they can be set any time
 * before the user taps.
 */
package com.lorvatro.jn100.tang.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ToggleButton;

import com.lorvatro.jn100.tang.R;
import com.lorvatro.jn100.tang.widget.LsTextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class LsChooseDialog extends Dialog implements View.OnClickListener {
	
	public interface ChooseItemListener{
		void onclick(final View view, int index);
	}
	
	public interface ChooseBtnListener{
		void onclick(final View view,Integer[] checks);
	}
	
	private List<String> listChooseStr;
	private boolean isMultiple=false;
	/**
	 * Confirmed row indices packed from the front, with null in the unused slots; before the first
	 * confirm it is an all-null array unless setDefaultValue filled it.
	 */
	private Integer[] checks;
	private LinearLayout itemPanel;
	private Button yesBtn, noBtn;
	private LsTextView titleText;
	public ChooseBtnListener listener;
	public ChooseItemListener itemListener;
	private boolean hasNothingItemTop = false;
	/**
	 * Holds the toggles in row order, so a toggle's position here equals its tag.
	 */
	private List<ToggleButton> listTogBtn = new ArrayList<ToggleButton>();
	/**
	 * Only the three-argument constructor sets this before initView reads it, so it is the only
	 * way to get centred gravity; changing it later has no effect.
	 */
	private boolean isTop = false;
	public LsChooseDialog(Context context,List<String> listChooseStr) {
		super(context, R.style.progressdialogStyle);
		this.listChooseStr = listChooseStr;
		initView();
	}
	
	public LsChooseDialog(Context context,List<String> listChooseStr,boolean isTop) {
		super(context, R.style.progressdialogStyle);
		this.listChooseStr = listChooseStr;
		this.isTop = isTop;
		initView();
	}
	
	public LsChooseDialog(Context context, String[] items) {
		super(context, R.style.progressdialogStyle);
		if(items!=null){
			this.listChooseStr = Arrays.asList(items);
		}
		initView();
	}

	public LsChooseDialog(Context context, int theme) {
		super(context, theme);
		initView();
	}

	protected LsChooseDialog(Context context, boolean cancelable,
			OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
		initView();
	}

	private void initView() {
		setContentView(R.layout.dialog_choose);
		Window window = getWindow();
		if(isTop){
			window.setGravity(Gravity.CENTER);
		}
		window.setLayout(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
		window.setWindowAnimations(R.style.drop_dialog_anim);
		itemPanel = (LinearLayout)findViewById(R.id.choose_item_panel);
		yesBtn = (Button) findViewById(R.id.dialog_choose_confirm);
		noBtn = (Button) findViewById(R.id.dialog_choose_cancel);
		titleText = (LsTextView) findViewById(R.id.dialog_choose_title);
		yesBtn.setOnClickListener(this);
		noBtn.setOnClickListener(this);
		initChooseItemView();
	}
	
	public void initChooseItemView(){
		// Clearing both the panel and listTogBtn lets this run again after the list changes
		// without leaving stale rows or toggles behind.
		itemPanel.removeAllViews();
		listTogBtn.clear();
		if(listChooseStr!=null&&listChooseStr.size()>0){
			int i=0;
			for(String s:listChooseStr){
				View view = LayoutInflater.from(getContext()).inflate(R.layout.item_dialog_choose, null);
				final LsTextView textDsc = (LsTextView) view.findViewById(R.id.item_text);
				final ToggleButton togBtn = (ToggleButton) view.findViewById(R.id.item_check);
				// The tag holds the row index, which the click handler and the confirm step both
				// read back with Integer.parseInt.
				togBtn.setTag(i++);
				togBtn.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						ToggleButton curTb = (ToggleButton) v;
						// Single-choice mode keeps at most one toggle checked; multiple mode skips
						// this block and leaves the toggle's own flip as it is.
						if(!isMultiple){
							// ToggleButton flips its own state before this listener runs, so
							// unchecked here means the already selected row was tapped; it is
							// re-checked and the method returns without notifying itemListener.
							if(!((ToggleButton)v).isChecked()){
								// single choice: a checked item cannot be unchecked by tapping it again
								((ToggleButton)v).setChecked(true);
								return;
							}else{
								// Unchecks every other toggle so the tapped one is the only
								// selection.
								for(ToggleButton tb:listTogBtn){
									if(tb!=curTb&&tb.isChecked()){
										tb.setChecked(false);
									}else if(tb==curTb&&tb.isChecked()){
										tb.setChecked(true);
									}
								}
							}
						}
						int pos = Integer.parseInt(togBtn.getTag().toString());
						if(itemListener!=null){
							// itemListener is called before the none-item adjustment below, so it
							// sees the toggle states before that clean-up.
							itemListener.onclick(togBtn, pos);
						}
						// With hasNothingItemTop, row 0 means none: choosing it clears every other
						// row, and choosing any other row clears row 0. Example: rows 0, 1 and 2
						// with row 2 checked; tapping row 0 leaves only row 0 checked.
						if(hasNothingItemTop){
							if(pos==0){
								for(ToggleButton tb:listTogBtn){
									if(curTb!=tb)
										tb.setChecked(false);
								}
							}else{
								// The counter limits the unchecking to the toggle at index 0.
								int i=0;
								for(ToggleButton tb:listTogBtn){
									if(tb.isChecked()&&i==0){
										tb.setChecked(false);
									}
									i++;
								}
							}
						}
					}
				});
				view.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// Tapping anywhere on the row behaves like tapping its toggle and runs the
						// handler above.
						togBtn.performClick();
					}
				});
				// The concatenation turns a null entry into the text null instead of throwing.
				textDsc.setText(""+s);
				listTogBtn.add(togBtn);
				itemPanel.addView(view);
			}
			// The array is only allocated while still null, so a later list keeps the earlier
			// array until confirm replaces it.
			if(checks==null){
				checks = new Integer[listTogBtn.size()];
			}
		}
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.dialog_choose_cancel:
			this.cancel();
			break;
		case R.id.dialog_choose_confirm:
			// A fresh array sized to the row count; checked tags fill it from index 0 and the rest
			// stay null. Example: four rows with rows 1 and 3 checked give [1, 3, null, null].
			checks = new Integer[listTogBtn.size()];
			int index =0;
			for(int i=0;i<listTogBtn.size();i++){
				ToggleButton tb = listTogBtn.get(i);
				if(tb.isChecked()){
					int pos = Integer.parseInt(tb.getTag().toString());
					checks[index++]=pos;
				}
			}
			if(listener!=null){
				listener.onclick(v, checks);
			}
			break;

		default:
			break;
		}

	}
	
	public boolean isChooseItem(){
		// True once checks holds at least one index; because entries are packed from the front,
		// testing slot 0 is enough.
		return checks!=null&&checks.length>0&&checks[0]!=null;
	}

	/**
	 * 设置标题字符串
	 * 
	 * @param title
	 */
	public void setTitle(String title) {
		titleText.setText(title);
	}	

	/**
	 * 设置标题文字
	 */
	public void setTitle(int titleId){
		titleText.setText(titleId);
	}

	/**
	 * 选择条目是否多选
	 * @return
	 */
	public boolean isMultiple() {
		return isMultiple;
	}

	public void setMultiple(boolean isMultiple) {
		this.isMultiple = isMultiple;
	}

	public List<String> getListChooseStr() {
		return listChooseStr;
	}

	public void setListChooseStr(List<String> listChooseStr) {
		this.listChooseStr = null;
		this.listChooseStr = listChooseStr;
		// Rebuilding right away swaps the rows in place, even while the dialog is showing.
		initChooseItemView();
	}
	
	public void setListChooseStr(String[] datas) {
		this.listChooseStr = null;
		if(datas!=null){
			// Arrays.asList wraps the array without copying it; a null array leaves the list null,
			// so the rebuild empties the panel.
			this.listChooseStr = Arrays.asList(datas);
		}
		initChooseItemView();
	}

	
	/**
	 * 返回选择项的序号
	 * @return
	 */
	public Integer[] getChecks() {
		return checks;
	}
	
	
	public ChooseBtnListener getListener() {
		return listener;
	}

	public void setListener(ChooseBtnListener listener) {
		this.listener = listener;
	}

	public ChooseItemListener getItemListener() {
		return itemListener;
	}

	public void setItemListener(ChooseItemListener itemListener) {
		this.itemListener = itemListener;
	}

	public void showYesBtn(boolean isShow){
		if(yesBtn!=null){
			yesBtn.setVisibility(isShow?View.VISIBLE:View.GONE);
		}
	}
	
	public void showNoBtn(boolean isShow){
		if(noBtn!=null){
			noBtn.setVisibility(isShow?View.VISIBLE:View.GONE);
		}
	}


	/**
	 * 朝上选择分集，第一个为空，是否把其它已经选中的都取消
	 * @return
	 */
	public boolean isHasNothingItemTop() {
		return hasNothingItemTop;
	}

	public void setHasNothingItemTop(boolean hasNothingItemTop) {
		this.hasNothingItemTop = hasNothingItemTop;
	}
	
	/**
	 * Writes each value into checks from index 0 and checks the toggle at that row. setChecked
	 * does not fire click listeners, so the single-choice and none-item rules are not applied
	 * here. Values past the length of checks are ignored, and nothing happens while checks is
	 * null, which holds until a non-empty list has been built.
	 */
	public void setDefaultValue(int... pos){
		int i=0;
		for (int value:pos){
			if(checks!=null && i<checks.length){
				if(i<listTogBtn.size())
					listTogBtn.get(value).setChecked(true);
				checks[i++]=value;
			}
		}
	}
	
	
	@Override
	public void show() {
		super.show();
	}
}
