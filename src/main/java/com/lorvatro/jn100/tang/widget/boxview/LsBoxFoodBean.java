/*
 * Holds per-gram nutrient rates read from the dish JSON, plus weights that track one eating
 * session. startEat fixes the filled weight from the scale, and getEatedWeight measures what has
 * gone since. addEat records that amount before more food is added, and eatContinue adds it back
 * into the filled weight so eating keeps counting. All eaten and percent figures are computed from
 * these fields on demand.
 */
package com.lorvatro.jn100.tang.widget.boxview;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

/**
 * 饭盒一格里的菜。热量与营养素按每克计；盛入重量（setIntoWeight）即 getFillWeight
 */
public class LsBoxFoodBean implements BoxDish {

	private int dishId;
	private String dishName;
	private float energy, dbz, zf, tshhw;
	/** 秤上当前重量 */
	private int currWeight;
	/** 盛入重量 */
	private int intoWeight;
	/** 加饭前已吃的克数 */
	private int eated;
	/** 配餐推荐克重 */
	private int cateringWeight;

	/**
	 * 由菜品 JSON 生成：id、name，以及 energyWeightRate{weight, energy, protein, fat, carbohydrate}
	 * （weight 克所含的量）
	 */
	public static LsBoxFoodBean creatByDishData(String dishJson) {
		// A missing key makes Gson's get return null, and the call that follows throws.
		JsonObject jo = new Gson().fromJson(dishJson, JsonObject.class);
		JsonObject rate = jo.get("energyWeightRate").getAsJsonObject();
		float weight = rate.get("weight").getAsFloat();
		LsBoxFoodBean bf = new LsBoxFoodBean();
		bf.dishId = jo.get("id").getAsInt();
		bf.dishName = jo.get("name").getAsString();
		// Each total is divided by the reference weight: energy 150 for weight 100 gives 1.5 per
		// gram.
		bf.energy = rate.get("energy").getAsFloat() / weight;
		bf.dbz = rate.get("protein").getAsFloat() / weight;
		bf.zf = rate.get("fat").getAsFloat() / weight;
		bf.tshhw = rate.get("carbohydrate").getAsFloat() / weight;
		return bf;
	}

	public String getDishName() {
		return dishName;
	}

	/** 秤上的当前重量（flowType 为流程码，见 BoxConstant） */
	public void setBoxWeight(int weight, int flowType) {
		currWeight = weight;
	}

	public int getDishId() {
		return dishId;
	}

	public float getDishEnergy() {
		return energy;
	}

	public void setDishEnergy(float energy) {
		this.energy = energy;
	}

	public void setDishDbz(float dbz) {
		this.dbz = dbz;
	}

	public void setDishZf(float zf) {
		this.zf = zf;
	}

	public void setDishTshhw(float tshhw) {
		this.tshhw = tshhw;
	}

	public float getDishZf() {
		return zf;
	}

	public float getDishDbz() {
		return dbz;
	}

	public float getDishTshhw() {
		return tshhw;
	}

	public int getCurrWeight() {
		return currWeight;
	}

	public int getEated() {
		return eated;
	}

	/** 已吃克数：盛入重量减当前重量，不小于 0 */
	public int getEatedWeight() {
		// Filled 200 and current 120 give 80 eaten. The result is 0 when the scale shows more than
		// was filled.
		return Math.max(intoWeight - currWeight, 0);
	}

	public int getEatedEnergy() {
		// The product is truncated to an int; 33 g at 1.5 per gram gives 49.
		return (int) (getEatedWeight() * energy);
	}

	/** type：0 热量，1 蛋白质，2 脂肪，3 碳水化合物 */
	public int getEatedCompsbyType(int type) {
		// The array order matches the type codes; a type outside 0..3 throws.
		float[] rates = {energy, dbz, zf, tshhw};
		return (int) (getEatedWeight() * rates[type]);
	}

	/** addEat 之后加入的克数 */
	public int getEatAddWeght() {
		// Example: after addEat with filled 200 and eated 80, 120 g was left. A reading of 170
		// means 50 g were added.
		return Math.max(currWeight - (intoWeight - eated), 0);
	}

	/** 加饭前记下已吃的克数 */
	public void addEat() {
		eated = getEatedWeight();
	}

	public void setEated(int eated) {
		this.eated = eated;
	}

	public int getStandWeight() {
		return cateringWeight;
	}

	public int getFillWeight() {
		return intoWeight;
	}

	public int getFillPercent() {
		// Integer percent: 150 of 200 gives 75. It can exceed 100 and is 0 when there is no
		// recommendation.
		return cateringWeight > 0 ? currWeight * 100 / cateringWeight : 0;
	}

	public boolean isEnough() {
		// Always true when cateringWeight is 0.
		return currWeight >= cateringWeight;
	}

	/** 以当前重量开始吃 */
	public void startEat() {
		intoWeight = currWeight;
	}

	/** 加饭后继续吃：已吃的克数计入盛入重量 */
	public void eatContinue() {
		// Example: a reading of 170 after adding, with eated 80, sets filled to 250, so
		// getEatedWeight keeps counting the 80 already eaten.
		intoWeight = currWeight + eated;
	}

	public void setIntoWeight(int intoWeight) {
		this.intoWeight = intoWeight;
	}

	public void setCateringWeight(int weight) {
		cateringWeight = weight;
	}

	public int getCateringWeight() {
		return cateringWeight;
	}

	public int getEatPercent() {
		// Same rule as getFillPercent, applied to the eaten weight.
		return cateringWeight > 0 ? getEatedWeight() * 100 / cateringWeight : 0;
	}
}
