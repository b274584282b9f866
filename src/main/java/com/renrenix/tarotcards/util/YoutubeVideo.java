/*
 * Holds a video name and id, and builds a YouTube thumbnail URL from the id, ending "/<id>/0.jpg".
 */
package com.renrenix.tarotcards.util;

public class YoutubeVideo {

public String vid_name = "";
public String vid_id = "";
public String vid_image = "";

public	YoutubeVideo(String vid_name, String vid_id)
{
	this.vid_name = vid_name;
	this.vid_id = vid_id;
	
	this.vid_image = "https://img.youtube.com/vi/"+vid_id+"/0.jpg";

}

}
