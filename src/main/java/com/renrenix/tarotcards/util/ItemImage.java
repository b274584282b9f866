/*
 * Wraps a single resource name.
 */
package com.renrenix.tarotcards.util;

public class ItemImage {
	public String resource_name = "";
	public ItemImage(String resource_name) {
		this.resource_name = resource_name;
	}
}
