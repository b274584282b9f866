/*
 * Renders a page of forum subtopics and keeps all navigation state in the default
 * SharedPreferences: the current topic name, the forum language, starred ids per language, the
 * paging offset and the selected subtopic. Each row shows a truncated title and description, an
 * author and reply-count line, a star toggle, and an edit button for the creator only. Tapping the
 * row image stores the subtopic and seeds the message list with the topic's own text, then
 * switches the host DetailActivity list. Replies are fetched only when the topic has some. The
 * last row also carries pager arrows that move the offset by 20 and reload through
 * AsynkTasks.GetSubTopics.
 */
package com.renrenix.tarotcards.util;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.preference.PreferenceManager;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renrenix.tarotcards.DetailActivity;
import com.renrenix.tarotcards.R;

import java.util.ArrayList;

public class AdapterSubTopics extends ArrayAdapter<SubTopic> {

 
	private final Activity context;
	ArrayList<SubTopic> items = new ArrayList<SubTopic>();
	Typeface custom_font;
	Typeface custom_font2;
	int user_id = 0;
	
	//Share Prefs
	public SharedPreferences sp;

	AdapterSubTopics adapter = this;

	public AdapterSubTopics(Activity context, ArrayList<SubTopic> items) {
		 super(context, R.layout.list_topics, items);
		 this.context = context;
		 custom_font = DetailActivity.getDefaultTypeface(context);
		 custom_font2 = DetailActivity.getDefaultTypeface2(context);
		 this.items = items;
		 sp = PreferenceManager.getDefaultSharedPreferences(context);
		 // Read once here; a missing value gives 0, which is then compared with each topic's
		 // creator_id to decide the edit button.
		 this.user_id = sp.getInt("user_id", 0);
	}



 
  
  
  @Override
  public View getView(final int position, View convertView, ViewGroup parent) {
    LayoutInflater inflater = context.getLayoutInflater();
    final View convertedView = inflater.inflate(R.layout.list_topics, null,
                true);
    
    // The topic header appears only in the first row and only when a topic name is stored.
    if(sp.getString("curr_forum_topic_name", "").length()>0 && position==0){
	    convertedView.findViewById(R.id.linear_title).setVisibility(View.VISIBLE);
	    ((TextView) convertedView.findViewById(R.id.tv_title)).setText(sp.getString("curr_forum_topic_name", ""));
	    ((TextView) convertedView.findViewById(R.id.tv_title)).setTypeface(custom_font);
	    // Setting a null listener still makes the header clickable, so taps on it are absorbed and
	    // do not open the row.
	    convertedView.findViewById(R.id.linear_title).setOnClickListener(null);
	    convertedView.findViewById(R.id.separator).setVisibility(View.VISIBLE);
    }
    
    //edit button
    if(user_id == items.get(position).creator_id){
    	convertedView.findViewById(R.id.edit_topic).setVisibility(View.VISIBLE);
    	convertedView.findViewById(R.id.edit_topic).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				((DetailActivity) context).showDialogEditTopic(items.get(position).name, items.get(position).message, items.get(position).id);
			}
		});
    }
    
    
    
    // checkStarred also makes the star visible as a side effect, so every row shows one.
    if(checkStarred(items.get(position), convertedView)) ((ImageView) convertedView.findViewById(R.id.star_topic)).setImageDrawable(context.getResources().getDrawable(R.drawable.fav2));
    else ((ImageView) convertedView.findViewById(R.id.star_topic)).setImageDrawable(context.getResources().getDrawable(R.drawable.fav));
    convertedView.findViewById(R.id.star_topic).setOnClickListener(new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// The state is read again from preferences at tap time rather than taken from binding,
			// so repeated taps keep toggling correctly.
			boolean is_starred = checkStarred(items.get(position)	, convertedView);
			
			// Starred ids are one dash-joined string stored under a key suffixed with the forum
			// language, e.g. "12-40-7" under "topics_starreden".
			String topics_starred = sp.getString("topics_starred"+sp.getString("curr_forum_lang", "en"), "");
			
			if(is_starred){
				if(topics_starred.length()>0){
					// Removing id 40 from "12-40-7" keeps 12 and 7 and rebuilds "12-7"; a piece
					// that is not a number throws in Integer.valueOf, is caught and is dropped
					// from the rebuilt string.
					String[] ids = topics_starred.split("-");
					ArrayList<String> new_ids = new ArrayList<String>();
					for(int i=0;i<ids.length;i++){
						try{
						if(Integer.valueOf(ids[i]) != items.get(position).id){//not equal then add to the rest
							new_ids.add(ids[i]);
						}
						}catch(Exception e){e.printStackTrace();}
					}
					topics_starred="";
					for(String new_id : new_ids){
						if(topics_starred.length() == 0) topics_starred = new_id;
						else{
							topics_starred += "-"+new_id;
						}
					}
					//save
					sp.edit().putString("topics_starred"+sp.getString("curr_forum_lang", "en"), topics_starred).commit();
				}
				((ImageView) convertedView.findViewById(R.id.star_topic)).setImageDrawable(context.getResources().getDrawable(R.drawable.fav));
			}else{
				// Reached only when the id is not already starred, so appending gives no
				// duplicate: "12-7" plus 40 becomes "12-7-40", and an empty string becomes just
				// "40".
				if(topics_starred.length() == 0){
					topics_starred = String.valueOf(items.get(position).id);
				}else{
					topics_starred+= "-"+String.valueOf(items.get(position).id);
				}
				sp.edit().putString("topics_starred"+sp.getString("curr_forum_lang", "en"), topics_starred).commit();
				((ImageView) convertedView.findViewById(R.id.star_topic)).setImageDrawable(context.getResources().getDrawable(R.drawable.fav2));
			}
			
			Log.d(CallPhpServer.tag, "Starred are: "+sp.getString("topics_starred"+sp.getString("curr_forum_lang", "en"), ""));
		}
	});
    
    // A description over 100 characters is cut to its first 100 plus "...", so a 150-character
    // message shows 103 characters.
    if(items.get(position).message.length()>0){
    	convertedView.findViewById(R.id.tv_desc).setVisibility(View.VISIBLE);
    	String desc = items.get(position).message;
    	if(desc.length()>100) desc = desc.substring(0, 100)+"...";
    	((TextView) convertedView.findViewById(R.id.tv_desc)).setText(desc);
    	((TextView) convertedView.findViewById(R.id.tv_desc)).setTypeface(custom_font);
    	((TextView) convertedView.findViewById(R.id.tv_desc)).setMaxLines(3);
    }
    
    String title = items.get(position).name;
    // A topic with an empty name uses its message as the title, truncated by the same
    // 100-character rule.
    if(title.length()==0 && items.get(position).message.length()>0){
    	title = items.get(position).message;
    }
    
    if(title.length()>100) title = title.substring(0, 100)+"...";
    
    ((TextView) convertedView.findViewById(R.id.tv_cate)).setText(title);
    ((TextView) convertedView.findViewById(R.id.tv_cate)).setTypeface(custom_font);
    ((TextView) convertedView.findViewById(R.id.tv_cate)).setMaxLines(2);
    
    //open topic
    convertedView.findViewById(R.id.list_image).setOnClickListener(new View.OnClickListener() {
  		
  		@Override
  		public void onClick(View v) {
  			 // The id and title are committed before the list switches, so the message screen and
  			 // later loads read this subtopic.
  			 sp.edit().putInt("curr_forum_subtopic", items.get(position).id).commit();
  			 sp.edit().putString("last_topic_title", items.get(position).name).commit();
  			 //open messages, (add topic message first)
  			 ArrayList<TopicMessage> submessages = new ArrayList<TopicMessage>();
  			 // The topic's own text becomes message id 0 at the head of the list, so the opening
  			 // post shows even before any replies arrive.
  			 submessages.add(new TopicMessage(0, items.get(position).message, items.get(position).id, items.get(position).creator_id, items.get(position).creator_name, items.get(position).created_at));
  			 ((DetailActivity) context).setSubTopicMessages(submessages);
  			 DetailActivity.setList("forum_topic_messages", context);
  			 
  			 // With zero threads no request is made and the list holds only the opening message.
  			 if(items.get(position).threads>0){
  				 new AsynkTasks.GetSubTopicMessages(context, items.get(position).id, sp.getString("curr_forum_lang", "en")).execute();
  			 }
  		}
  	});
    
 ((TextView) convertedView.findViewById(R.id.tv_points)).setText(Html.fromHtml("<b>"+items.get(position).creator_name+"</b> | "+context.getResources().getString(R.string.replies)+": "+String.valueOf(items.get(position).threads)));
((TextView) convertedView.findViewById(R.id.tv_points)).setTypeface(custom_font2);

((ImageView) convertedView.findViewById(R.id.img)).setImageDrawable(context.getResources().getDrawable(R.drawable.topic2));
//pager arrows
if(position==items.size()-1){
	// The pager is added inside the last row's linear_main, so it appears only after the final
	// item of the page.
	final View pager = inflater.inflate(R.layout.layout_pager, null);
	((TextView) pager.findViewById(R.id.page_num)).setTypeface(custom_font2, Typeface.BOLD);
	((TextView) pager.findViewById(R.id.page_txt)).setTypeface(custom_font2);
	
	pager.findViewById(R.id.linear_pager).setVisibility(View.VISIBLE);
	pager.setOnClickListener(null);
			// "more_topics" decides whether a next page exists; when it does not, the right arrow
			// is dimmed to 0.35 and has no listener.
			if(sp.getBoolean("more_topics", false)){
				pager.findViewById(R.id.f_arrow_right).setAlpha(1);
				pager.findViewById(R.id.f_arrow_right).setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// Each page is 20 topics; the page number shown is offset/20+1, so an
						// offset of 40 displays page 3.
						sp.edit().putInt("curr_position_topic", sp.getInt("curr_position_topic", 0)+20).commit();
						new AsynkTasks.GetSubTopics(context, sp.getInt("curr_forum_topic", 1), sp.getString("curr_forum_lang", "en")).execute();
					}
				});
			}else{
				pager.findViewById(R.id.f_arrow_right).setAlpha(0.35f);
				pager.findViewById(R.id.f_arrow_right).setOnClickListener(null);
			}
			//arrow left
			((TextView) pager.findViewById(R.id.page_num)).setText(String.valueOf(sp.getInt("curr_position_topic", 0)/20+1));
			// At offset 0 there is no previous page, so the left arrow is disabled.
			if(sp.getInt("curr_position_topic", 0) == 0){
				pager.findViewById(R.id.f_arrow_left).setAlpha(0.35f);
				pager.findViewById(R.id.f_arrow_left).setOnClickListener(null);

				((TextView) pager.findViewById(R.id.page_num)).setText(String.valueOf(1));
			}else{
				pager.findViewById(R.id.f_arrow_left).setAlpha(1);
				pager.findViewById(R.id.f_arrow_left).setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						
						//set from -20
						int pos = sp.getInt("curr_position_topic", 0)-20;
						// Clamping keeps the offset from going negative, e.g. an offset of 10 goes
						// back to 0, not -10.
						if(pos<0) pos = 0;
						sp.edit().putInt("curr_position_topic", pos).commit();
						((TextView) pager.findViewById(R.id.page_num)).setText(String.valueOf(sp.getInt("curr_position_topic", 0)/20+1));
						new AsynkTasks.GetSubTopics(context, sp.getInt("curr_forum_topic", 1), sp.getString("curr_forum_lang", "en")).execute();
					}
				});
			}
			
			((LinearLayout) convertedView.findViewById(R.id.linear_main)).addView(pager);
			
}
    
    convertedView.setAlpha(0.93f);
    return convertedView;
  }

  
  /**
   * Returns true when the topic's id appears among the starred ids for the current language;
   * entries that are not numbers are skipped, and an empty string gives false.
   */
  public boolean checkStarred(SubTopic topic, View convertedView){
	  String topics_starred = sp.getString("topics_starred"+sp.getString("curr_forum_lang", "en"), "");
	  convertedView.findViewById(R.id.star_topic).setVisibility(View.VISIBLE);
	  if(topics_starred.length()>0){
		  String[] ids = topics_starred.split("-");
		  for(int i=0;i<ids.length;i++){
			  try{
			  if(Integer.valueOf(ids[i]) == topic.id) return true;
			  }catch(Exception e){e.printStackTrace();}
		  }
	  }
	  return false;
  }
  
  
  
  
  

}
