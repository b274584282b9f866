/*
 * Holds a video's type, youtube_id and name; the five constructors each set a different extra
 * field or pair (name_es, fav, finish_tuto, or title with finish_tuto) and leave the rest at their
 * defaults, and instances sort by ascending position.
 */
package com.renrenix.tarotcards.util;

public class Video implements Comparable<Video>{

	public String name = "";
	
	public String name_es = "";
	
	public String type = "";
	
	public String youtube_id = "";
	
	/*for favs manager*/
	public boolean fav = false;
	
	public boolean saved = false;
	
	public int finish_tuto = 0;
	
	public String title = "";
	
	/**
	 * Stays -1 until a caller assigns a place, so unplaced videos sort before any placed one.
	 */
	public int position = -1;
	
	public Video(String type, String youtube_id, String name)
	{
		this.name = name;
		
		this.youtube_id = youtube_id;
		
		this.type = type;
		
	}
	
	
	public Video(String type, String youtube_id, String name, String name_es)
	{
		this.name = name;
		
		this.youtube_id = youtube_id;
		
		this.type = type;
		
		this.name_es = name_es;
		
	}
	
	public Video(String type, String youtube_id, String name, boolean fav)
	{
		this.name = name;
		
		this.youtube_id = youtube_id;
		
		this.type = type;
		this.fav = fav;
	}
	
	public Video(String type, String youtube_id, String name, int finish_tuto)
	{
		this.name = name;
		
		this.youtube_id = youtube_id;
		
		this.type = type;
		
		
		
		this.finish_tuto = finish_tuto;
	}
	
	
	public Video(String type, String youtube_id, String name, String title, int finish_tuto)
	{
		this.name = name;
		
		this.youtube_id = youtube_id;
		
		this.type = type;
		
		this.title = title;
		
		this.finish_tuto = finish_tuto;
	}


	/**
	 * Position 2 against 5 gives -3, so 2 precedes 5.
	 */
	@Override
	public int compareTo(Video another) {
		return this.position - another.position;
	}
	

	
}
