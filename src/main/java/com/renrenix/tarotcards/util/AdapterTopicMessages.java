/*
 * Builds the rows of a forum thread view from a list of TopicMessage items, treating the first row
 * as the topic's opening post and the rest as replies. Shared preferences carry the state the rows
 * need: the topic name and title, the signed-in user id, and the paging offset curr_position_mess.
 * The last row also gets a pager whose arrows move that offset by one page and start
 * AsynkTasks.GetSubTopicMessages to load it. The flag and edit handlers cast the context to
 * DetailActivity, so the adapter has to be built with that activity.
 */
package com.renrenix.tarotcards.util;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.preference.PreferenceManager;
import android.text.Html;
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

public class AdapterTopicMessages extends ArrayAdapter<TopicMessage>{
	 
	private final Activity context;
	ArrayList<TopicMessage> items = new ArrayList<TopicMessage>();
	Typeface custom_font,custom_font2;
	public SharedPreferences sp;
	int user_id = 0;
	AdapterTopicMessages adapter = this;

	public AdapterTopicMessages(Activity context, ArrayList<TopicMessage> items) {
		super(context, R.layout.list_topics, items); 
		this.context = context;
		custom_font = DetailActivity.getDefaultTypeface(context);
		custom_font2 = DetailActivity.getDefaultTypeface2(context);	
		this.items = items;
		sp=PreferenceManager.getDefaultSharedPreferences(context);	
		// Read only once here, so a later sign-in or sign-out is not seen until a new adapter is
		// built; it is 0 when no user id is stored.
		user_id = sp.getInt("user_id", 0);
	}
 
	@Override
	public View getView(final int position, View view, ViewGroup parent) {
		LayoutInflater inflater = context.getLayoutInflater();
		// A fresh row is inflated on every call and the recycled view is ignored, so a pager added
		// below can never pile up on a reused row.
		View rowView= inflater.inflate(R.layout.list_topics, null, true);
			
		// The topic header bar appears only on the first row and only while a topic name is
		// stored; every other row gets the plain message icon.
		if (sp.getString("curr_forum_topic_name", "").length()>0 && position==0){		
			rowView.findViewById(R.id.linear_title).setVisibility(View.VISIBLE);
			((TextView) rowView.findViewById(R.id.tv_title)).setText(sp.getString("curr_forum_topic_name", ""));
			((TextView) rowView.findViewById(R.id.tv_title)).setTypeface(custom_font);
			rowView.findViewById(R.id.linear_title).setOnClickListener(null);
			rowView.findViewById(R.id.separator).setVisibility(View.VISIBLE);
			((ImageView) rowView.findViewById(R.id.img)).setImageDrawable(context.getResources().getDrawable(R.drawable.topic2));
		} else{
			((ImageView) rowView.findViewById(R.id.img)).setImageDrawable(context.getResources().getDrawable(R.drawable.f_message));
		}
		
		
		if(position==0){
			String topic_title = sp.getString("last_topic_title", "");
			// A stored title wins; when none is stored, the first message's own text is used as
			// the heading instead.
			if (topic_title.length()==0 && items.get(position).message.length()>0){
				topic_title = items.get(position).message;
			}
			((TextView) rowView.findViewById(R.id.tv_cate)).setText(topic_title);
			((TextView) rowView.findViewById(R.id.tv_cate)).setTypeface(custom_font);
		} else{
			((TextView) rowView.findViewById(R.id.tv_cate)).setVisibility(View.GONE);
		}
		
		// Rows written by someone else get a flag button, and rows by the current user get an edit
		// button. On row 0 both act on the whole topic through topic_id; on other rows they act on
		// that one message through its id.
		if (user_id!=items.get(position).creator_id){
			rowView.findViewById(R.id.icon_flag).setVisibility(View.VISIBLE);
			rowView.findViewById(R.id.icon_flag).setOnClickListener(new View.OnClickListener() {
		    	public void onClick(View v) { 
		    		if (position==0){
		    			((DetailActivity)context).showDialogConfirmFlag("topic",items.get(position).topic_id);
		    		} else{
		    			((DetailActivity)context).showDialogConfirmFlag("message",items.get(position).id);
		    		}
		        }
		    });
		} else{
			rowView.findViewById(R.id.edit_topic).setVisibility(View.VISIBLE);
			rowView.findViewById(R.id.edit_topic).setOnClickListener(new View.OnClickListener() {
		    	public void onClick(View v) { 
		    		if (position==0){
		    			((DetailActivity)context).showDialogEditTopic(sp.getString("last_topic_title", ""),items.get(position).message,items.get(position).topic_id);
		    		} else{
		    			((DetailActivity)context).showDialogEditTopicMessage(items.get(position).message,items.get(position).id);
		    		}
		        }
		    });
		}
		
		// The description is filled in only for a non-empty message; otherwise the view keeps
		// whatever visibility the layout gives it.
		if (items.get(position).message.length()>0){
			rowView.findViewById(R.id.tv_desc).setVisibility(View.VISIBLE);
			String mess = items.get(position).message;
			((TextView) rowView.findViewById(R.id.tv_desc)).setText(mess);
			((TextView) rowView.findViewById(R.id.tv_desc)).setTypeface(custom_font);
		}
		rowView.findViewById(R.id.list_image).setOnClickListener(new View.OnClickListener() {
	    	public void onClick(View v) { 
	    	
	        }
	    });
		
		((TextView) rowView.findViewById(R.id.tv_points)).setText(Html.fromHtml("<b>"+items.get(position).creator_name+"</b>"));
		((TextView) rowView.findViewById(R.id.tv_points)).setTypeface(custom_font2);
		
		// Pager under the last row; pages hold 20 messages each
		if ((position==items.size()-1 && items.size()>1) || (position==items.size()-1 && sp.getInt("curr_position_mess",0)/20>0)){			
			// The pager goes under the last row when the list has two or more rows, or when a
			// later page has just one row. So a lone opening post on page one gets no pager.
			final View pager = inflater.inflate(R.layout.layout_pager, null);	
			pager.setOnClickListener(null);
			((TextView)pager.findViewById(R.id.page_num)).setTypeface(custom_font2, Typeface.BOLD);
			((TextView)pager.findViewById(R.id.page_txt)).setTypeface(custom_font2);
			
			pager.findViewById(R.id.linear_pager).setVisibility(View.VISIBLE);		
			// The forward arrow works only while the more_messages flag is set; otherwise it is
			// dimmed to 35% and its click does nothing.
			if(sp.getBoolean("more_messages", false)) {
				pager.findViewById(R.id.f_arrow_right).setAlpha(1f);
				pager.findViewById(R.id.f_arrow_right).setOnClickListener(new View.OnClickListener() {		        	
					public void onClick(View v) {
						// Example: offset 20 becomes 40 and the label reads 40/20+1 = 3. The
						// reload uses the stored subtopic and language, which default to 1 and
						// "en".
						sp.edit().putInt("curr_position_mess", sp.getInt("curr_position_mess",0)+20).commit();
						((TextView)pager.findViewById(R.id.page_num)).setText(String.valueOf((sp.getInt("curr_position_mess",0)/20)+1));
						new AsynkTasks.GetSubTopicMessages(context,sp.getInt("curr_forum_subtopic",1),sp.getString("curr_forum_lang", "en")).execute();
		        	}
		        });
			} else{
				pager.findViewById(R.id.f_arrow_right).setAlpha(.35f);
				pager.findViewById(R.id.f_arrow_right).setOnClickListener(null);
			}	
			
			
			((TextView)pager.findViewById(R.id.page_num)).setText(String.valueOf((sp.getInt("curr_position_mess",0)/20)+1));		
			// At offset 0 the back arrow is dimmed and inert, and the label is set to 1.
			if(sp.getInt("curr_position_mess",0)==0) {
				pager.findViewById(R.id.f_arrow_left).setAlpha(.35f);
				pager.findViewById(R.id.f_arrow_left).setOnClickListener(null);
				((TextView)pager.findViewById(R.id.page_num)).setText(String.valueOf(1));
			}else{
				pager.findViewById(R.id.f_arrow_left).setAlpha(1f);
				pager.findViewById(R.id.f_arrow_left).setOnClickListener(new View.OnClickListener() {
		        	public void onClick(View v) {
		        		// Steps back one page of 20 but never below 0; for example, an offset of
		        		// 10 goes to 0 rather than -10. The new offset is committed before that
		        		// page is reloaded.
		        		int page_pos = sp.getInt("curr_position_mess",0)-20;
		        		if (page_pos<0)page_pos=0;
						sp.edit().putInt("curr_position_mess", page_pos).commit();
						((TextView)pager.findViewById(R.id.page_num)).setText(String.valueOf((sp.getInt("curr_position_mess",0)/20)+1));
						new AsynkTasks.GetSubTopicMessages(context,sp.getInt("curr_forum_subtopic",1),sp.getString("curr_forum_lang", "en")).execute();
		        	}
		        });
			}	
						
			((LinearLayout) rowView.findViewById(R.id.linear_main)).addView(pager);	  
		}
		
		// Every row is drawn slightly translucent.
		rowView.setAlpha(.93f);
		return rowView;
	}

}
