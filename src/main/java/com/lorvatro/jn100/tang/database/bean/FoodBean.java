/*
 * Abstract accessor contract for food items, exposing id, type, name, image and a float energy
 * value.
 */
package com.lorvatro.jn100.tang.database.bean;

/**
 * 食物对象
 * 
 */
public abstract class FoodBean {

	abstract public int getId();

	abstract public int getType();

	abstract public String getFoodName();

	abstract public float getPerEnergy();

	abstract public String getFoodImage();
}
