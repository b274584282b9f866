/*
 * Holds one thread entry with its id, name, message, thread count, creator and creation time, and
 * sorts it newest first.
 */
package com.renrenix.tarotcards.util;

public class SubTopic implements Comparable<SubTopic>{

	public int id = 0;
	
	public int threads = 0;
	
	public String name, message = "";
	
	/*ALL RELATED TO THE 
	 * CREATOR OF THE THREAD 
	 * */
	public int creator_id;
	public String created_at= "";
	public String creator_name = "";
	
	public SubTopic(int id, String name, String message, int threads, String creator_name, int creator_id, String created_at)
	{
		this.message = message;
		this.creator_name = creator_name;
		this.creator_id = creator_id;
		
		this.name = name;
		
		this.id = id;
		
		this.threads = threads;
		
		this.created_at = created_at;
	}

	/**
	 * Reversing the operands sorts descending: id 5 against id 9 gives 9 - 5 = 4, so 9 sorts
	 * first.
	 */
	@Override
	public int compareTo(SubTopic other) {
		// newest (highest id) first
		return other.id - this.id;
	}
	
	
	
	
	
}
