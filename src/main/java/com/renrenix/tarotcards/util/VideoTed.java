package com.renrenix.tarotcards.util;

public class VideoTed  implements Comparable<VideoTed> {

	/*videos from Ted*/
	
	public String name = "";
	
	public String vid_url = "";

	public String item_id = "";
	
	public boolean fav = false;
	
	public int finish_tuto = 0;
	
	public String title = "";
	
	public int position = -1;
	
	public VideoTed(String item_id, String name, String vid_url)
	{
		this.name = name;
		
		this.item_id = item_id;
		
		this.vid_url = vid_url;
	}

	@Override
	public int compareTo(VideoTed another) {
		/*order by position when either is set (an unset -1 comes first), otherwise by name*/
		if (this.position >= 0 || another.position >= 0)
		{
			return this.position - another.position;
		}
		else
		{
			return this.name.compareTo(another.name);
		}
	}
	
	
	
}
