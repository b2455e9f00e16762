/*
 * Opens the daily plan from the home title's right button and checks the latest records with their
 * level icons, the targets, and the drug and exercise rows. Records are posted through the server
 * helpers before the plan is opened, because the plan reads them when it loads. That is why the
 * glucose reading below is followed by going back and opening the plan again.
 */
package com.lorvatro.jn100.tang.fragment.home;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvatro.jn100.tang.R;
import com.lorvatro.jn100.tang.net.RequestCommand;
import com.lorvatro.jn100.tang.net.RequestParams;
import com.lorvatro.jn100.tang.standin.TangServer;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The daily plan (/app/treatment/getPlan) from the home title's right button. */
public class HomePlanTest extends HomePages {

	@Test
	public void planShowsTheLatestRecordsWithLevelIconsAndThePlan() throws Exception {
		openHome(8, null);
		// Weight and blood pressure are saved for today after the home tab is up, so the plan's
		// update date is today.
		RequestParams p = new RequestParams();
		p.put("date", TangServer.today());
		p.put("weight", "80");
		post(RequestCommand.REQUEST_RECORD_SAVEWEIGHT, p);
		p = new RequestParams();
		p.put("date", TangServer.today());
		p.put("systolic", "118");
		p.put("diastolic", "76");
		post(RequestCommand.REQUEST_RECORD_SAVEBLUTDRUCK, p);

		tap(main, R.id.app_right);
		assertEquals(Frag_EveryDayScheme.class, main.getCurrentFragment().getClass());
		assertEquals("每日方案", text(main, R.id.app_title));
		assertEquals(TangServer.today(), text(main, R.id.frag_everyday_scheme_update_date));
		// 80 kg at 172 cm is over weight; 118/76 is normal; no glucose or HbA1c yet
		assertEquals("80.0", text(main, R.id.frag_everyday_scheme_weight_value));
		// 80 kg at 172 cm works out to a BMI of about 27.0.
		assertIcon(R.id.frag_everyday_scheme_weight_status, R.drawable.img_text_pg);
		assertEquals("118/76", text(main, R.id.frag_everyday_scheme_xueya_value));
		assertIcon(R.id.frag_everyday_scheme_xueya_status, R.drawable.img_text_zc);
		assertEquals("—", text(main, R.id.frag_everyday_scheme_bloodsugar_value));
		// With no glucose reading the value is a dash, and the level icon is INVISIBLE rather than
		// GONE, so its row keeps its layout.
		assertEquals(View.INVISIBLE, main.findViewById(R.id.frag_everyday_scheme_bloodsugar_status).getVisibility());
		assertEquals("—", text(main, R.id.frag_everyday_scheme_thxhdb_value));
		assertEquals("4.4-7.0mmol/L", text(main, R.id.frag_everyday_scheme_xtkzmb_kf_value));
		assertEquals("1800", text(main, R.id.frag_everyday_scheme_bloodsugar_kilocalorie));
		assertEquals("60.0g", text(main, R.id.frag_everyday_scheme_bloodsugar_fat));
		assertEquals(2, ((ViewGroup) shown(main, R.id.frag_everyday_scheme_bloodsugar_item_layout)).getChildCount());
		// drugs of the profile's treatment (pills) and other disease (high blood pressure)
		ViewGroup drugs = (ViewGroup) shown(main, R.id.frag_everyday_scheme_bloodsugar_bfzjy_layout);
		assertEquals(2, drugs.getChildCount());
		assertEquals("2型糖尿病", name(drugs, 0));
		assertEquals("高血压", name(drugs, 1));
		// Only the last drug row hides its divider line.
		assertEquals(View.VISIBLE, drugs.getChildAt(0).findViewById(R.id.frag_everyday_scheme_bloodsugar_bfzjy_line).getVisibility());
		assertEquals(View.GONE, drugs.getChildAt(1).findViewById(R.id.frag_everyday_scheme_bloodsugar_bfzjy_line).getVisibility());
		assertEquals("快走", name((ViewGroup) shown(main, R.id.frag_everyday_scheme_bloodsugar_ydfa_layout), 0));

		// a glucose reading shows with its level
		p = new RequestParams();
		p.put("date", TangServer.today());
		p.put("type", "0");
		p.put("glucose", "8.2");
		post(RequestCommand.REQUEST_RECORD_SAVEGLUCOSE, p);
		// Leaving and reopening the plan makes it load again, so the new reading is picked up.
		tap(main, R.id.app_back);
		tap(main, R.id.app_right);
		assertEquals("8.2", text(main, R.id.frag_everyday_scheme_bloodsugar_value));
		// 8.2 gets the same level icon as the 80 kg weight, not the icon shown for 118/76.
		assertIcon(R.id.frag_everyday_scheme_bloodsugar_status, R.drawable.img_text_pg);
	}

	private static String name(ViewGroup rows, int i) {
		// Drug rows and exercise rows share this name view id, so one helper reads both lists.
		return ((TextView) rows.getChildAt(i).findViewById(R.id.frag_everyday_scheme_bloodsugar_bfzjy_name)).getText().toString();
	}

	private void assertIcon(int view, int drawable) {
		assertEquals(drawable, shadowOf(((ImageView) shown(main, view)).getDrawable()).getCreatedFromResId());
	}
}
