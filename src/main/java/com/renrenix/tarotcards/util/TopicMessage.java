/*
 * Holds one message in a topic: its id, text, topic id, author id and name, and creation time, and
 * sorts it by ascending id.
 */
package com.renrenix.tarotcards.util;

public class TopicMessage implements Comparable<TopicMessage>{

	
	
	public int id = 0;
	
	public int topic_id = 0;
	
	public int creator_id = 0;
	
	public String message = "";
	
	public String creator_name = "";
	
	public String created_at = "";
	
	public TopicMessage(int id, String message, int topic_id,int creator_id, String creator_name, String created_at)
	{
		this.message = message;
		
		this.id = id;
		
		this.topic_id = topic_id;
		
		this.creator_id = creator_id;
		
		this.creator_name = creator_name;
		
		this.created_at = created_at;
	}

	/**
	 * Lower ids come first, e.g. 3 - 8 = -5 puts 3 before 8.
	 */
	@Override
	public int compareTo(TopicMessage other) {
		return this.id - other.id;
	}
	
	
	
	
}
