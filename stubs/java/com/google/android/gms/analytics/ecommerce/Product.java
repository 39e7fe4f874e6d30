/*
 * Stand-in for the Play services analytics product: a product id that a screen view hit names.
 */
package com.google.android.gms.analytics.ecommerce;

public class Product {
	private String id;

	public Product setId(String id) {
		this.id = id;
		return this;
	}

	/** The product id, as the hit records it. */
	@Override
	public String toString() {
		return id;
	}
}
