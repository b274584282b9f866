/*
 * Holds one topic's id, name, description, thread count, creation time and category title, and
 * sorts it by ascending id.
 */
package com.renrenix.tarotcards.util;

public class Topic implements Comparable<Topic>{

	public int id = 0;
	
	public int threads = 0;
	
	public String name,desc,title_cat = "";
	
	public String created_at= "";

	
	/**
	 * 
	 * @param id
	 * @param name
	 * @param threads
	 * @param desc
	 * @param created_at
	 * @param title_cat
	 */
	public Topic(int id, String name, int threads, String desc, String created_at, String title_cat)
	{
		this.name = name;
		
		this.id = id;
		
		this.threads = threads;
		
		this.desc = desc;
		
		this.created_at = created_at;
		
		this.title_cat = title_cat;
	}

	/**
	 * Ids 4 and 2 give 4 - 2 = 2, so 2 comes first.
	 */
	@Override
	public int compareTo(Topic other) {
		return this.id - other.id;
	}
	
	
	
	
	
}
