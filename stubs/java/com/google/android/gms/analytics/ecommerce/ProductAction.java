/*
 * Stand-in for the Play services analytics product action: what was done with the products of a hit (a click in a
 * list, a checkout step).
 */
package com.google.android.gms.analytics.ecommerce;

public class ProductAction {
	public static final String ACTION_CHECKOUT = "checkout";
	public static final String ACTION_CLICK = "click";

	private final String action;
	private int checkoutStep = 0;
	private String productActionList;

	public ProductAction(String action) {
		this.action = action;
	}

	public ProductAction setCheckoutStep(int step) {
		this.checkoutStep = step;
		return this;
	}

	public ProductAction setProductActionList(String list) {
		this.productActionList = list;
		return this;
	}

	/** The action with its step and list, as the hit records it, e.g. "checkout;step=3". */
	@Override
	public String toString() {
		String s = action;
		if (checkoutStep != 0) s += ";step=" + checkoutStep;
		if (productActionList != null) s += ";list=" + productActionList;
		return s;
	}
}
