/*
 * Builds LsBoxFoodBean from dish JSON and checks its per-gram rates, then how served and eaten
 * grams follow the box weights given in fill and add modes. The second test puts one dish into a
 * four-slot BoxGroupView and checks the filled-box count, the weight sum and the callbacks from
 * each box's buttons.
 */
package com.lorvatro.jn100.tang.widget.boxview;

import android.app.Activity;

import com.lorvatro.jn100.tang.AppTestBase;
import com.lorvatro.jn100.tang.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** The lunch box: LsBoxFoodBean's rates and served/eaten grams, and the four-box group. */
public class BoxViewTest extends AppTestBase {

	/**
	 * 120 energy per 100 weight gives 1.2 per gram; protein, fat and carbohydrate give 0.05, 0.02
	 * and 0.2 per gram.
	 */
	private static final String DISH = "{\"id\":12,\"name\":\"清炒时蔬\",\"gi\":0,\"energyWeightRate\":"
			+ "{\"energy\":120,\"energy_unit\":\"千卡\",\"weight\":100,\"weight_unit\":\"克\","
			+ "\"protein\":5,\"fat\":2,\"carbohydrate\":20}}";

	@Test
	public void foodBeanEatenGramsAndEnergy() {
		LsBoxFoodBean bf = LsBoxFoodBean.creatByDishData(DISH);
		assertEquals(12, bf.getDishId());
		assertEquals("清炒时蔬", bf.getDishName());
		assertEquals(1.2f, bf.getDishEnergy(), 1e-6);
		assertEquals(0.05f, bf.getDishDbz(), 1e-6);
		assertEquals(0.02f, bf.getDishZf(), 1e-6);
		assertEquals(0.2f, bf.getDishTshhw(), 1e-6);

		// fill (Frag_EatFill): the scale's weight becomes the served weight
		bf.setBoxWeight(200, BoxConstant.TYPE_TANG_FILL);
		// The current scale weight, 200, becomes the served weight.
		bf.setIntoWeight(bf.getCurrWeight());
		assertEquals(200, bf.getFillWeight());
		bf.setBoxWeight(140, BoxConstant.TYPE_TANG_FILL);
		// Eaten is served minus current: 200 - 140 = 60. Energy is 60 × 1.2 = 72, and composition
		// type 3 gives 12, which is 60 × 0.2, the carbohydrate rate.
		assertEquals(60, bf.getEatedWeight());
		assertEquals(72, bf.getEatedEnergy());
		assertEquals(12, bf.getEatedCompsbyType(3));

		// add food (Frag_EatAdd): served = current + eaten so far, so eating counts on from 60 g
		bf.setEated(60);
		bf.setBoxWeight(250, BoxConstant.TYPE_TANG_ADD);
		// Served becomes 250 + 60 = 310, so at 230 the eaten weight is 310 - 230 = 80.
		bf.setIntoWeight(bf.getCurrWeight() + bf.getEated());
		assertEquals(310, bf.getFillWeight());
		bf.setBoxWeight(230, BoxConstant.TYPE_TANG_FILL);
		assertEquals(80, bf.getEatedWeight());

		// food put back never counts as negative
		bf.setBoxWeight(400, BoxConstant.TYPE_TANG_FILL);
		// 400 exceeds the 310 served, so eaten weight and energy are clamped to 0 rather than -90.
		assertEquals(0, bf.getEatedWeight());
		assertEquals(0, bf.getEatedEnergy());
	}

	@Test
	public void groupCountsFilledBoxesAndWeights() {
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		BoxGroupView group = new BoxGroupView(a, null);
		final List<String> calls = new ArrayList<>();
		group.setBoxCallback(new BoxGroupView.BoxCallback() {
			public void onDishDelete(int i) { calls.add("delete " + i); }
			public void onDishAdd(int i) { calls.add("add " + i); }
			public void onDishReplace(int i) { calls.add("replace " + i); }
			public void onDishDetail(int i, int id) { calls.add("detail " + i + " " + id); }
		});
		group.setBoxGroupState(10);
		// Four empty slots; filling slot 2 below makes the count 1.
		group.setBoxDishList(new LsBoxFoodBean[4]);
		LsBoxFoodBean bf = LsBoxFoodBean.creatByDishData(DISH);
		group.setBoxDishinGoup(2, bf);
		assertEquals(1, group.getFilledBoxCount());

		group.setBoxGroupState(BoxConstant.TYPE_TANG_FILL);
		int[] scale = {30, 5, 8, 0};
		for (int i = 0; i < 4; i++) {
			group.getBoxItems()[i].setCurrWeight(scale[i]);
		}
		// Only slot 2 holds a dish, so its 8 is the only weight summed. The box passes that weight
		// to its bean, which is why the bean also reads 8.
		assertEquals("only filled boxes count", 8, group.getFilledWeightCount());
		assertEquals(8, bf.getCurrWeight());

		group.setBoxGroupState(10);
		group.getBoxItems()[0].findViewById(R.id.custom_add).performClick();
		group.getBoxItems()[2].findViewById(R.id.box_replace).performClick();
		group.getBoxItems()[2].findViewById(R.id.box_content_view).performClick();
		group.getBoxItems()[2].findViewById(R.id.box_delete).performClick();
		// Box 0 is empty and offers add. Box 2 reports replace, then detail with the dish id 12,
		// then delete, which clears the slot to null and drops the count to 0.
		assertArrayEquals(new String[]{"add 0", "replace 2", "detail 2 12", "delete 2"}, calls.toArray());
		assertNull(group.getBoxDishList()[2]);
		assertEquals(0, group.getFilledBoxCount());
	}
}
