/*
 * Tests the eating page. Eaten grams are the served weight minus the current weight, and they
 * become energy and nutrient values. A compartment eaten past its portion sends an ALARM broadcast
 * to the box, and ending the meal posts it so the meal report returns it. alarms counts those
 * broadcasts and may run while the alarm thread is still adding to the list.
 */
package com.lorvatro.jn100.tang.fragment.home;

import android.content.Intent;
import android.view.View;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.lorvatro.blecon.broadcast.action.LSBleAction;
import com.lorvatro.jn100.tang.R;
import com.lorvatro.jn100.tang.net.RequestCommand;
import com.lorvatro.jn100.tang.net.RequestParams;
import com.lorvatro.jn100.tang.standin.TangServer;
import com.lorvatro.tang.blecon.service.LSBleService;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The eating page: eaten amounts from the box's weights, the over-eat alarm and the end of the meal. */
public class EatEatingTest extends EatPages {

	@Test
	public void eatenGramsBecomeEnergyAndNutrientsOnTheRings() throws Exception {
		eatBreakfast(200, 150);
		assertEquals("用餐中", text(eat, R.id.app_title));
		// 30 g of rice (1.16 kcal/g) and 30 g of broccoli (0.55 kcal/g) eaten
		weigh(170, 0, 120, 0);
		assertEquals("50", text(eat, R.id.frag_eat_ing_energy_value));
		assertEquals("1g", text(eat, R.id.frag_eat_ing_dbz_value));
		assertEquals("0g", text(eat, R.id.frag_eat_ing_zf_value));
		assertEquals("8g", text(eat, R.id.frag_eat_ing_tshhw_value));
	}

	@Test
	public void eatingPastTheCompartmentsPortionAlarmsTheBoxOnce() throws Exception {
		// rice's portion is 233 g
		eatBreakfast(300, 150);
		// 300 g down to 100 g is 200 g eaten, under the 233 g portion, so no alarm is sent yet.
		weigh(100, 0, 150, 0);
		assertEquals(0, alarms());
		weigh(60, 0, 150, 0);
		// At 60 g left, 240 g are eaten, which is past 233. The further drop to 40 g still leaves
		// one alarm, so it is not repeated on each new weight.
		weigh(40, 0, 150, 0);
		assertEquals(1, alarms());
	}

	@Test
	public void aSecondAlarmOfTheCompartmentReachesTheBoxAgain() throws Exception {
		eatBreakfast(300, 150);
		weigh(40, 0, 150, 0);
		int sent = alarms();
		assertTrue(sent >= 1);
		// Sending the alarm for compartment 0 again by hand must reach the box. The broadcast may
		// come from another thread, so the count is polled.
		eat.sendAlarmlight(eat, 0, true);
		idleUntil(() -> alarms() > sent);
		assertTrue(alarms() > sent);
	}

	@Test
	public void anUnansweredAlarmStopsWhenTheMealScreenCloses() throws Exception {
		eatBreakfast(300, 150);
		// the rice goes past its portion as the box leaves range: no answer comes
		LSBleService.setWeights(0, 150, 40, 0);
		LSBleService.setBoxesInRange();
		idle();
		assertTrue(alarms() >= 1);
		eatController.pause().stop().destroy();
		idle();
		int sent = alarms();
		// Any alarm sent during this wait, after the screen is destroyed, would raise the count
		// and fail the check.
		Thread.sleep(700);
		assertEquals(sent, alarms());
	}

	/** The alarm orders sent to the box for compartment 0 (the box counts from 1), with the remind setting on. */
	private static int alarms() {
		int n = 0;
		// the alarm thread adds to this synchronized list while it is read
		List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
		// Iterating without the list's lock could throw ConcurrentModificationException while the
		// thread appends.
		synchronized (sent) {
			for (Intent i : sent) {
				if (LSBleAction.ALARM.name().equals(i.getStringExtra("order"))) {
					assertEquals(1, i.getIntExtra("index", 0));
					assertTrue(i.getBooleanExtra("shake", false));
					n++;
				}
			}
		}
		return n;
	}

	@Test
	public void endSavesTheMealThatTheReportReads() throws Exception {
		eatBreakfast(200, 150);
		weigh(170, 0, 120, 0);
		tap(eat, R.id.frag_eat_ing_end);
		assertEquals("用餐记录上传成功！", toast());
		assertTrue(eat.isFinishing());
		RequestParams p = new RequestParams();
		p.put("date", TangServer.today());
		p.put("meal_type", "0");
		JsonObject report = new Gson().fromJson(post(RequestCommand.REQUEST_APP_GETMEALREPORTACTION, p), JsonObject.class);
		// 52 is the eaten energy that the server totals for the 30 g of rice and 30 g of broccoli.
		assertEquals(52, report.getAsJsonObject("energy").get("eaten").getAsInt());
		assertEquals("白米饭", report.getAsJsonArray("foods").get(0).getAsJsonObject().get("name").getAsString());
		assertEquals(30, report.getAsJsonArray("foods").get(0).getAsJsonObject().get("weight").getAsInt());
		// Back on the home screen, the meal report button shows once a meal has been saved.
		backToMain();
		assertEquals(View.VISIBLE, diningView(R.id.frag_dining_eatreport_btn).getVisibility());
	}
}
