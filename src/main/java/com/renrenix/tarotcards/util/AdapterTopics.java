/*
 * Builds the rows of the forum topic list from Topic items and, when a row is tapped, loads that
 * topic's subtopics. A tap stores the topic id and name in shared preferences, and
 * AdapterTopicMessages reads that name for its header bar; the tap then starts an AsynkTasks load.
 * Topic id 16 is treated as the starred-topics entry. Its icon, thread count and tap action come
 * from a stored dash-separated list that is keyed by the forum language.
 */
package com.renrenix.tarotcards.util;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.renrenix.tarotcards.DetailActivity;
import com.renrenix.tarotcards.R;

import java.util.ArrayList;

public class AdapterTopics extends ArrayAdapter<Topic>{
	 
	private final Activity context;
	ArrayList<Topic> items = new ArrayList<Topic>();
	Typeface custom_font,custom_font2;
	public SharedPreferences sp;
	int user_id = 0;
	int STARRED_TOPIC = 16;
	AdapterTopics adapter = this;

	public AdapterTopics(Activity context, ArrayList<Topic> items) {
		super(context, R.layout.list_topics, items); 
		this.context = context;
		custom_font = DetailActivity.getDefaultTypeface(context);
		custom_font2 = DetailActivity.getDefaultTypeface2(context);	
		this.items = items;
		sp=PreferenceManager.getDefaultSharedPreferences(context);	
		// Read once here and, like the font fields, not used by getView below.
		user_id = sp.getInt("user_id", 0);
	}

	@Override
	public View getView(final int position, View view, ViewGroup parent) {
		LayoutInflater inflater = context.getLayoutInflater();
		// Each call inflates a new row and ignores the recycled view.
		View rowView= inflater.inflate(R.layout.list_topics, null, true);
		
		// A category header shows only when title_cat is non-null, non-empty, and neither the
		// literal "nope" nor "null".
		if (items.get(position).title_cat!=null && items.get(position).title_cat.length()>0 && 
				!items.get(position).title_cat.equals("nope") && !items.get(position).title_cat.equals("null") ){	
			rowView.findViewById(R.id.linear_title).setVisibility(View.VISIBLE);
			((TextView) rowView.findViewById(R.id.tv_title)).setText(items.get(position).title_cat);
			((TextView) rowView.findViewById(R.id.tv_title)).setTypeface(custom_font);
		}
		if (items.get(position).desc.length()>0){
			rowView.findViewById(R.id.tv_desc).setVisibility(View.VISIBLE);
			((TextView) rowView.findViewById(R.id.tv_desc)).setText(items.get(position).desc);
			((TextView) rowView.findViewById(R.id.tv_desc)).setTypeface(custom_font);
		}
		((ImageView) rowView.findViewById(R.id.img)).setImageDrawable(context.getResources().getDrawable(R.drawable.topic));
		if(items.get(position).id==STARRED_TOPIC) {
			((ImageView) rowView.findViewById(R.id.img)).setImageDrawable(context.getResources().getDrawable(R.drawable.fav2));
		}
		((TextView) rowView.findViewById(R.id.tv_cate)).setTypeface(custom_font);	
		((TextView) rowView.findViewById(R.id.tv_cate)).setText(items.get(position).name);
		rowView.findViewById(R.id.list_image).setOnClickListener(new View.OnClickListener() {
	    	public void onClick(View v) { 
	    		// Both the id and the name are committed before any load starts.
	    		sp.edit().putInt("curr_forum_topic", items.get(position).id).commit();
	    		sp.edit().putString("curr_forum_topic_name", items.get(position).name).commit();
	    		// The starred entry loads its list only when the starred list for the current
	    		// language is non-empty, for example under the key "topics_starreden". Otherwise
	    		// it shows the no-starred message and loads nothing.
	    		if (items.get(position).id==STARRED_TOPIC){	    			
	    			if (sp.getString("topics_starred"+sp.getString("curr_forum_lang", "en"),"").length()>0){    				
	    				new AsynkTasks.GetStarredSubTopics(context).execute();
	    			} else{
	    				DetailActivity.showMessage(context.getResources().getString(R.string.no_starred_forum),context);
	    			}
	    		}else{
	    			new AsynkTasks.GetSubTopics(context,items.get(position).id,sp.getString("curr_forum_lang","en")).execute();
	    		}	        	
	        }
	    });
		((TextView) rowView.findViewById(R.id.tv_points)).setText(context.getResources().getString(R.string.thread)+": "+String.valueOf(items.get(position).threads));	
		((TextView) rowView.findViewById(R.id.tv_points)).setTypeface(custom_font2);	
		// For the starred entry, the count shown is the number of dash-separated entries in place
		// of the threads value; for example, "3-7-12" gives 3.
		if (items.get(position).id==STARRED_TOPIC && sp.getString("topics_starred"+sp.getString("curr_forum_lang", "en"),"").length()>0){	    			
			String[] starr = sp.getString("topics_starred"+sp.getString("curr_forum_lang", "en"),"").split("-");
			((TextView) rowView.findViewById(R.id.tv_points)).setText(context.getResources().getString(R.string.thread)+": "+String.valueOf(starr.length));
		}	
		rowView.setAlpha(.93f);
		return rowView;
	}
}
