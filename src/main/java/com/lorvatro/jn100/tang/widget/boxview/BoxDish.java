/*
 * Contract for one food item in a box: its name, id, energy and three nutrient values, and its
 * current, standard, fill, eaten, added, allotted and catering weights. It also has calls that
 * start or continue eating, and all weights and percentages are returned as whole ints.
 */
package com.lorvatro.jn100.tang.widget.boxview;

/**
 * 套盒的食物接口
 */

public interface BoxDish {

    public String getDishName();

    /**
     * The weight is set together with a flow type, so an implementation can store it differently
     * for each flow.
     */
    public void setBoxWeight(int weight, int flowType);

    public int getDishId();

    public float getDishEnergy();

    public void setDishEnergy(float energy);

    public void setDishDbz(float dbz);

    public void setDishZf(float zf);

    public void setDishTshhw(float tshhw);
    public float getDishZf();

    public float getDishDbz();

    public float getDishTshhw();


    public int getCurrWeight();

    public int getEated();

    public int getEatedWeight();

    public int getEatedEnergy();

    public int getEatedCompsbyType(int type);

    public int getEatAddWeght();

    public void addEat();

    public void setEated(int eated);

    public int getStandWeight();

    public int getFillWeight();

    public int getFillPercent();

    public boolean isEnough();

    public void startEat();

    public void eatContinue();

    /**
     * 设置分菜的克重（只有浪漫汤有该功能的显示）
     */
    public void setIntoWeight(int intoWeight);

    /**
     * 设置加餐克重
     */
    public void setCateringWeight(int weight);

    /**
     * 获取加餐克重
     */
    public int getCateringWeight();

    /**
     * 获取已吃占标准百分比
     */
    public int getEatPercent();
}
