/*
 * Holds an item's id, name and type; its image URL ends in the type and then the id, e.g.
 * "k3.jpg".
 */
package com.renrenix.tarotcards.util;

public class Scheme {

	public int id = 0;
	public String file_name = "";
	public String name = "";
	public String type = "";
	
	
	
	public Scheme(int id, String name, String type)
	{
		this.id = id;
		
		this.name = name;
		
		this.type = type;
	
		
		this.file_name = "https://assets.example/martial-arts/"+this.type+this.id+".jpg";
	}
	
}
