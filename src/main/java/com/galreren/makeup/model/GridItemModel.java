/*
 * GridAdapter parses color with Color.parseColor and shows the centre dot when ischeck is true; it
 * reads both fields and changes neither.
 */
package com.galreren.makeup.model;

/**
 * One colour swatch: the colour as "#RRGGBB" and whether it is the chosen one.
 */
public class GridItemModel {
	private String color;
	private boolean ischeck;

	public String getColor() {
		return color;
	}

	public void setColor(String color) {
		this.color = color;
	}

	public boolean isIscheck() {
		return ischeck;
	}

	public void setIscheck(boolean ischeck) {
		this.ischeck = ischeck;
	}
}
