/*
 * Holds one range, with integer min and max and a float value, through plain accessors. toString
 * keeps the default Object form.
 */
package com.zenlanor.sdk.pay;

public class PayRange {
	private int min;
	private int max;
	private float value;

	public int getMin() {
		return min;
	}

	public void setMin(int min) {
		this.min = min;
	}

	public int getMax() {
		return max;
	}

	public void setMax(int max) {
		this.max = max;
	}

	public float getValue() {
		return value;
	}

	public void setValue(float value) {
		this.value = value;
	}

	@Override
	public String toString() {
		return super.toString();
	}
}
