/*
 * Pairs a name with a URL, both package-private fields set by the constructor.
 */
package com.renrenix.tarotcards.util;

public class WeightBelt {

	String url = "";
	String name = "";
	
	public WeightBelt(String name, String url)
	{
		this.name = name;
		
		this.url = url;
	}
	
}
