package com.braranex.kinlocate.holographlibrary;

/**
 * One bar of a BarGraph: its name, value and colours.
 */
public class Bar {

	private int color;
	private int valueColor;
	private String name = "";
	private int value;

	public int getColor() {
		return color;
	}

	public void setColor(int color) {
		this.color = color;
	}

	public int getValueColor() {
		return valueColor;
	}

	public void setValueColor(int valueColor) {
		this.valueColor = valueColor;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getValue() {
		return value;
	}

	public void setValue(int value) {
		this.value = value;
	}
}
