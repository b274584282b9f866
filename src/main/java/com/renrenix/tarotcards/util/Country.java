/*
 * Pairs a name with a URL; both fields are package-private.
 */
package com.renrenix.tarotcards.util;

public class Country{
	String url = "";
	String name = "";
	public Country(String name, String url) {
		this.name = name;
		this.url = url;
	}
}
