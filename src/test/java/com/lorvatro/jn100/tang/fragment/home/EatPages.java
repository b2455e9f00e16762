/*
 * Base class for the eat tests. It opens the home screen at a given hour with a box bound, taps
 * the meal button and builds EatActivity from the captured intent. Tests then walk the choose,
 * allot, fill and eating pages with addDish, portionAndServe and weigh. They read the page on
 * screen with page and the compartments with boxes. startEat and openEat set eat, eatController
 * and eatIntent. closeEat tears the activity down after each test and waits for the alarm threads
 * to end.
 */
package com.lorvatro.jn100.tang.fragment.home;

import android.content.Intent;
import android.widget.AdapterView;
import android.widget.ListView;

import com.lorvatro.jn100.tang.R;
import com.lorvatro.jn100.tang.activity.EatActivity;
import com.lorvatro.jn100.tang.app.BaseBleFragmentActivity;
import com.lorvatro.jn100.tang.app.BaseFragment;
import com.lorvatro.jn100.tang.fragment.record.Frag_Search;
import com.lorvatro.jn100.tang.net.RequestCommand;
import com.lorvatro.jn100.tang.net.RequestParams;
import com.lorvatro.jn100.tang.standin.TangServer;
import com.lorvatro.jn100.tang.widget.boxview.BoxDish;
import com.lorvatro.jn100.tang.widget.boxview.BoxGroupView;
import com.lorvatro.tang.blecon.service.LSBleService;

import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The eat flow: EatActivity as a meal page's button starts it with the bound box in range. */
public abstract class EatPages extends HomePages {
	/**
	 * The eat screen in use, replaced whenever a test rebuilds it.
	 */
	protected EatActivity eat;
	protected ActivityController<EatActivity> eatController;
	/** The intent that opened it. */
	protected Intent eatIntent;

	/** Closes the eat screen that the test left open and waits for its alarm threads to end. */
	@After
	public void closeEat() throws Exception {
		// A test may already have destroyed it, as EatBringFoodTest and the alarm test do, and
		// then destroying again is skipped.
		if (eatController != null && !eatController.get().isDestroyed()) {
			eatController.pause().stop().destroy();
		}
		// Alarm threads are found because their class is nested in BaseBleFragmentActivity. Each
		// gets two seconds to end after the destroy.
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			if (t.getClass().getEnclosingClass() == BaseBleFragmentActivity.class) {
				t.join(2000);
				assertFalse("an alarm thread outlives the test", t.isAlive());
			}
		}
	}

	/** Dishes brought for a meal of today (/app/meal/saveBroughtDining), compartment ids "a,b,c,d" (0 empty). */
	protected static void bring(int mealType, String dishIds) {
		RequestParams p = new RequestParams();
		p.put("date", TangServer.today());
		// meal_type is sent as text: 0 breakfast, 1 lunch, 2 supper, the same values openEat
		// picks.
		p.put("meal_type", mealType + "");
		p.put("dish_ids", dishIds);
		post(RequestCommand.REQUEST_MEAL_SAVEBROUGHTDINING, p);
	}

	/** Taps the meal button of the page on screen; the box connects: the intent that opens the eat flow. */
	protected Intent tapMealButton() {
		tap(diningView(R.id.frag_dining_bluetooth_btn));
		// Reads main's shadow, because the button on the home screen starts the activity.
		Intent i = shadowOf(main).getNextStartedActivity();
		assertEquals(EatActivity.class.getName(), i.getComponent().getClassName());
		return i;
	}

	/** Opens the eat flow from that intent; the home screen goes to the background. */
	protected void startEat(Intent i) {
		// The home screen is paused and stopped but not destroyed, while the eat screen runs in
		// front.
		mainController.pause().stop();
		eatController = Robolectric.buildActivity(EatActivity.class, i).setup();
		eat = eatController.get();
		idle();
	}

	/** At this hour, with the box bound and in range, opens the eat flow of the meal of the time (brought: its dishes). */
	protected void openEat(int hour, String brought) throws Exception {
		openHome(hour, BOX_MAC);
		LSBleService.setBoxesInRange(BOX_MAC);
		if (brought != null) {
			// Hours before 11 give breakfast (0), before 16 lunch (1), otherwise supper (2). For
			// example, hour 12 gives 1.
			bring(hour < 11 ? 0 : hour < 16 ? 1 : 2, brought);
		}
		eatIntent = tapMealButton();
		startEat(eatIntent);
	}

	/** Breakfast of rice (compartment 0) and broccoli (2), served with these grams: the eating page. */
	protected void eatBreakfast(int rice, int broccoli) throws Exception {
		// Rice goes to compartment 0 and broccoli to compartment 2, and the other two stay empty.
		openEat(8, "1,0,3,0");
		portionAndServe();
		// Weights set before the start become the fill weights that eating is counted from.
		weigh(rice, 0, broccoli, 0);
		tap(eat, R.id.frag_eat_fill_starteat);
		assertEquals(Frag_Eating.class, page().getClass());
		idle();
	}

	/** The box's compartment weights; the box sends them in the order {d, c, a, b}. */
	protected static void weigh(int a, int b, int c, int d) {
		// Reordered here so tests can pass compartments as a, b, c, d. For example, weigh(200, 0,
		// 150, 0) sends (0, 150, 200, 0).
		LSBleService.setWeights(d, c, a, b);
		idle();
	}

	protected BaseFragment page() {
		// FRAG_OTHER_TAG holds whichever page replaced the choose page. When it is absent or not
		// added, the choose page is the one on screen.
		BaseFragment other = (BaseFragment) eat.getSupportFragmentManager().findFragmentByTag(EatActivity.FRAG_OTHER_TAG);
		return other != null && other.isAdded() ? other
				: (BaseFragment) eat.getSupportFragmentManager().findFragmentByTag(EatActivity.FRAG_CHOOSE_TAG);
	}

	protected BoxDish[] boxes() {
		return ((BoxGroupView) shown(eat, R.id.boxGroupView)).getBoxDishList();
	}

	/** Adds a dish to a compartment as a person does: add, the first recommended dish, add. */
	protected void addDish(int box) {
		// Each compartment item has its own add button, and box is the 0-based compartment index.
		tap(((BoxGroupView) shown(eat, R.id.boxGroupView)).getBoxItems()[box].findViewById(R.id.custom_add));
		assertEquals(Frag_Search.class, page().getClass());
		ListView list = (ListView) shown(eat, R.id.search01_list_tuijian);
		// The recommended list fills after a request, so it is polled until it has rows.
		idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
		AdapterView.OnItemClickListener l = list.getOnItemClickListener();
		// The click goes straight to the listener with the position just past the headers, so row
		// 0 of the adapter is picked.
		l.onItemClick(list, list.getAdapter().getView(0, null, list), list.getHeaderViewsCount(), 0);
		idle();
		// Adding returns to the choose page with the dish in that compartment.
		tap(eat, R.id.frag_dish_add_btn);
		assertTrue(page() instanceof Frag_EatChoose);
	}

	/** From the choose page with dishes in the compartments: portion, then the serve page. */
	protected void portionAndServe() {
		tap(eat, R.id.frag_eat_choose_startdish);
		assertEquals(Frag_EatAllot.class, page().getClass());
		tap(eat, R.id.frag_eat_allot_startfill);
		assertEquals(Frag_EatFill.class, page().getClass());
	}
}
