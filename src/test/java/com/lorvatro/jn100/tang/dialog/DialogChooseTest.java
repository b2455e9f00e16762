/*
 * Shows LsChooseDialog with four items in a plain Activity. Tests tap rows inside
 * choose_item_panel and read each row's ToggleButton. Confirm hands the listener an Integer array
 * as long as the item list, with the checked indices packed at the front and null after them. That
 * array is kept in an AtomicReference for the assertions. Confirm never closes the dialog.
 */
package com.lorvatro.jn100.tang.dialog;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.ToggleButton;

import com.lorvatro.jn100.tang.AppTestBase;
import com.lorvatro.jn100.tang.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** LsChooseDialog: one toggle row per item, confirm reports the checked rows packed at the front. */
public class DialogChooseTest extends AppTestBase {

	private LsChooseDialog dialog;
	/**
	 * An AtomicReference gives the listener lambda a final holder it can write through.
	 */
	private final AtomicReference<Integer[]> result = new AtomicReference<>();

	@Before
	public void open() {
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		dialog = new LsChooseDialog(a, new String[]{"无", "高血压", "高血脂", "肥胖"});
		dialog.setListener((v, checks) -> result.set(checks));
		dialog.show();
	}

	/**
	 * The panel's children are the rows in item order, so the child index is the item index.
	 */
	private void tapRow(int i) {
		((ViewGroup) dialog.findViewById(R.id.choose_item_panel)).getChildAt(i).performClick();
	}

	private boolean checked(int i) {
		return ((ToggleButton) ((ViewGroup) dialog.findViewById(R.id.choose_item_panel)).getChildAt(i)
				.findViewById(R.id.item_check)).isChecked();
	}

	private Integer[] confirm() {
		dialog.findViewById(R.id.dialog_choose_confirm).performClick();
		idle();
		assertTrue(dialog.isShowing());
		return result.get();
	}

	@Test
	public void singleChoiceKeepsOneRow() {
		// In single mode a new tap moves the check, and tapping the checked row again does not
		// clear it.
		dialog.setDefaultValue(1);
		assertTrue(checked(1));
		tapRow(2);
		assertFalse(checked(1));
		tapRow(2);
		assertTrue("a re-tap keeps the row", checked(2));
		assertArrayEquals(new Integer[]{2, null, null, null}, confirm());
		assertTrue(dialog.isChooseItem());
	}

	@Test
	public void multipleChoiceWithExclusiveNothingRow() {
		dialog.setMultiple(true);
		// With the top row exclusive, index 0 and the other rows exclude each other. Checking 0
		// after 1 and 3 leaves only 0, and checking 2 clears 0. With nothing checked, confirm
		// gives four nulls and isChooseItem is false.
		dialog.setHasNothingItemTop(true);
		assertArrayEquals(new Integer[]{null, null, null, null}, confirm());
		assertFalse(dialog.isChooseItem());
		tapRow(1);
		tapRow(3);
		assertArrayEquals(new Integer[]{1, 3, null, null}, confirm());
		tapRow(0);
		assertArrayEquals(new Integer[]{0, null, null, null}, confirm());
		tapRow(2);
		assertArrayEquals(new Integer[]{2, null, null, null}, confirm());
		// In multiple mode a second tap does uncheck, unlike single mode, so the first slot
		// becomes null.
		tapRow(2);
		assertFalse(checked(2));
		assertEquals(null, confirm()[0]);
	}
}
