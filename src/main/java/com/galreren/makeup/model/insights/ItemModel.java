/*
 * InsightScreen parses num with Double.parseDouble and uses 0 when that fails. color holds the
 * parsed ARGB int, set once per load.
 */
package com.galreren.makeup.model.insights;

/**
 * One slice of the insights: a category or brand name and its share in percent (num). The colour
 * is not sent by the server; the insights screen sets it.
 */
public class ItemModel {
	private String name;
	private String num;
	private int color;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getNum() {
		return num;
	}

	public void setNum(String num) {
		this.num = num;
	}

	public int getColor() {
		return color;
	}

	public void setColor(int color) {
		this.color = color;
	}
}
