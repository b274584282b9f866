/*
 * Turns JSON responses from a forum server into sorted lists, and wraps each forum, fighter,
 * video, card and account request in an AsyncTask that calls CallPhpServer off the UI thread. Each
 * task then updates DetailActivity or the default SharedPreferences in onPostExecute. Most
 * constructors create and show a ProgressDialogEx at once, and onPostExecute dismisses it before
 * handling the result, so a task must be built on the UI thread with a DetailActivity, which the
 * callbacks cast to. Write tasks (send, edit, report, remove) refresh on success by starting
 * GetSubTopics or GetSubTopicMessages with ids and language read from the shared keys
 * "curr_forum_topic", "curr_forum_subtopic" and "curr_forum_lang". The subtopic and message
 * parsers share preference state with those tasks: they reset the "more_topics" and
 * "more_messages" paging flags, and they filter out ids that ReportFlag appends to the
 * per-language flag lists.
 */
package com.renrenix.tarotcards.util;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.renrenix.tarotcards.DetailActivity;
import com.renrenix.tarotcards.DetailActivity.ProgressDialogEx;
import com.renrenix.tarotcards.R;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

public class AsynkTasks {	
	public static final String tag = DetailActivity.tag;
	public static final String adUnitBanner = "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX";
			   
	/**
	 * Reads the "topics" array into Topic objects and returns them sorted. Each element is parsed
	 * in its own try block, so an entry lacking "id", "name", "amount_threads", "created_at" or
	 * "title_cat" is skipped and the rest are still returned. A missing "topics" key or any outer
	 * JSON error returns an empty list instead of throwing, and the returned list is never null.
	 */
	public static ArrayList<Topic> parseJsonTopics(JSONObject mjson){
		ArrayList<Topic> list = new ArrayList<Topic>();
		try{
			JSONArray mFeedArray = mjson.getJSONArray("topics");		
			if(mFeedArray.length()>0){		
				for(int i = 0; i < mFeedArray.length(); i++){							
					try {
						JSONObject mTopicJson = mFeedArray.getJSONObject(i);
						// The name is URL-decoded with the one-argument URLDecoder.decode, so
						// "Love%20%26+Fate" becomes "Love & Fate". The fourth constructor argument
						// starts as an empty string and is replaced below only when a description
						// exists.
						Topic topic = new Topic(mTopicJson.getInt("id"), URLDecoder.decode(mTopicJson.getString("name")), mTopicJson.getInt("amount_threads"), "", mTopicJson.getString("created_at"), mTopicJson.getString("title_cat"));
						if(mTopicJson.has("description") && mTopicJson.get("description")!=null){
							topic.desc = URLDecoder.decode(mTopicJson.getString("description"));							
						} 
						list.add(topic);
					} catch (Exception e) {
						e.printStackTrace();
					}	
				}
				// Sorting relies on Topic's own ordering. It only runs when at least one element
				// was read, so an empty array returns the empty list untouched.
				Collections.sort(list);
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}
	
	/**
	 * Parses a page of subtopics. It also leaves "more_topics" in preferences telling callers
	 * whether another page may exist, and it drops ids the user has reported in the current forum
	 * language.
	 */
	public static ArrayList<SubTopic> parseJsonSubTopics(JSONObject mjson, Activity activity){
		ArrayList<SubTopic> list = new ArrayList<SubTopic>();
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
		// The flag is cleared with a synchronous commit before parsing. A response without
		// "topics", or one that fails to parse, therefore leaves paging off rather than keeping a
		// stale true.
		prefs.edit().putBoolean("more_topics", false).commit();
		try{
			if(mjson.has("topics")){
				JSONArray mFeedArray = mjson.getJSONArray("topics");		
				// The key joins "flags_topics" with the language, for example "flags_topicsen",
				// holding a value such as "12-45". Splitting gives ["12","45"], and an empty value
				// gives a single empty token.
				String[] flags_topics = prefs.getString("flags_topics" + prefs.getString("curr_forum_lang", "en"), "").split("-");
				// A page of 20 or more entries is taken to mean the server has more. A reply with
				// 19 leaves "more_topics" false.
				if(mFeedArray.length() >= 20){
					prefs.edit().putBoolean("more_topics", true).commit();
				}
				if(mFeedArray.length()>0){		
					for(int i = 0; i < mFeedArray.length(); i++){							
						try {
							JSONObject mTopicJson = mFeedArray.getJSONObject(i);		
							SubTopic topic = new SubTopic(mTopicJson.getInt("id"), CallPhpServer.originalMessage(URLDecoder.decode(mTopicJson.getString("title"))), CallPhpServer.originalMessage(URLDecoder.decode(mTopicJson.getString("message"))), mTopicJson.getInt("amount_replies"), mTopicJson.getString("creator_name"), mTopicJson.getInt("creator"), mTopicJson.getString("created_at"));	
							// Topics the user has reported are left out
							boolean flagged = false;
							// The stored string is read again here so that the loop is skipped
							// when nothing was reported. Otherwise the lone empty token would
							// throw NumberFormatException for every topic, and those exceptions
							// are only caught and printed.
							if(prefs.getString("flags_topics"+prefs.getString("curr_forum_lang", "en"), "").length()>0){
								for(String id_flag : flags_topics){
									try {
										// A token that is not a number is skipped through the
										// inner catch. With flags "12-45", a topic whose id is 45
										// is marked flagged and left out of the list.
										int val = Integer.valueOf(id_flag);
										if(val == topic.id){
											flagged = true;
											break;
										}
									}catch (Exception e) {
										e.printStackTrace();
									}							
								}
							} 
							if(!flagged){
								list.add(topic);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}	
					}
					// The sort uses SubTopic's ordering after filtering, so reported topics never
					// take part in it.
					Collections.sort(list);
				}
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}
	
	/**
	 * Mirrors parseJsonSubTopics for a page of messages. It uses the "messages" array, the
	 * "more_messages" paging flag and the per-language "flags_messages" list, and it returns an
	 * empty list on any outer JSON error.
	 */
	public static ArrayList<TopicMessage> parseJsonSubTopicMessages(JSONObject mjson, Activity activity){
		ArrayList<TopicMessage> list = new ArrayList<TopicMessage>();
		try{
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
			prefs.edit().putBoolean("more_messages", false).commit();
			if(mjson.has("messages")){
				JSONArray mFeedArray = mjson.getJSONArray("messages");	
				// The same page size of 20 decides whether "more_messages" is set to true.
				if(mFeedArray.length() >= 20){
					prefs.edit().putBoolean("more_messages", true).commit();
				}
				// The list is split once per response, and each message id is then compared
				// against its tokens. "7-9" excludes messages 7 and 9.
				String[] flags_messages = prefs.getString("flags_messages"+prefs.getString("curr_forum_lang", "en"), "").split("-");
				if(mFeedArray.length()>0){		
					for(int i = 0; i < mFeedArray.length(); i++){							
						try {
							JSONObject mTopicJson = mFeedArray.getJSONObject(i);		
							TopicMessage topic = new TopicMessage(mTopicJson.getInt("id"), CallPhpServer.originalMessage(URLDecoder.decode(mTopicJson.getString("message"))), mTopicJson.getInt("topic_id"),mTopicJson.getInt("creator_id"), mTopicJson.getString("creator_name"), mTopicJson.getString("created_at"));	
							// Messages the user has reported are left out
							boolean flagged = false;
							if(prefs.getString("flags_messages"+prefs.getString("curr_forum_lang", "en"), "").length()>0){
								for(String id_flag : flags_messages){
									try {
										int val = Integer.valueOf(id_flag);
										if(val == topic.id){
											flagged = true;
											break;
										}
									}catch (Exception e) {
										e.printStackTrace();
									}							
								}
							}
							if(!flagged){
								list.add(topic);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}	
					}
					Collections.sort(list);
				}
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}
		
	
	/**
	 * Loads the top-level forum topics for a language, defaulting to "en" when the language is
	 * null or empty, and shows them through DetailActivity's "forum_topics" list.
	 */
	public static class GetTopics extends AsyncTask<String, Integer, String>{
		
		Activity activity;
		ProgressDialogEx pd;
		String lang;
		/**
		 * The dialog is shown from the constructor, before execute() is called. An exception
		 * thrown while showing it is swallowed, so the task can still be constructed and run.
		 */
		public GetTopics(Activity mContext, String lang){
			activity = mContext;
			this.lang = lang == null || lang.length() == 0 ? "en" : lang;			
			pd = new ProgressDialogEx(mContext);
			pd.setIndeterminate(true);
			pd.setIndeterminateDrawable(mContext.getResources().getDrawable(R.drawable.progress_icon_drawable));
			pd.setCancelable(true);	
			pd.setMessage(mContext.getResources().getString(R.string.forum_check)); 
			try{
				pd.show();
			}
			catch (Exception e) {
			}
		}

		@Override
		protected String doInBackground(String... params) {
			
			// The varargs are ignored, because the language comes from the constructor.
			return new CallPhpServer(activity).getTopics(lang);
		}

		@Override
		protected void onPostExecute(String result){
			try {
				pd.dismiss();
			} catch (Exception e) {
			}
			
			// A null response just ends the task, since the dialog has already been dismissed.
			if(result!=null){
				try{			
					JSONObject mjson = new JSONObject(result);	
					 
					if(mjson.has("topics")){			 
						 ArrayList<Topic> topics = parseJsonTopics(mjson);
						 Log.d(tag,"Topics size: " + topics.size());
						 // The activity's topics are replaced only when the parse produced
						 // entries. An empty or failed parse leaves whatever list DetailActivity
						 // already holds on screen.
						 if(topics.size() > 0){
							 ((DetailActivity)activity).setTopics(topics);
							 DetailActivity.setList("forum_topics", activity);
						 }
					}					
				}catch (Exception e) {
					e.printStackTrace();
				}
				
			}
		}		
	}
	
	/**
	 * Loads the subtopics of one topic in the given language, which is passed on as given with no
	 * "en" default. Through parseJsonSubTopics it also updates "more_topics" and hides reported
	 * subtopics.
	 */
	public static class GetSubTopics extends AsyncTask<String, Integer, String>{
		
		Activity activity;
		int topic_id;
		String lang;
		ProgressDialogEx pd;

		public GetSubTopics(Activity mContext, int topic, String lang){
			activity = mContext;
			this.lang = lang;
			this.topic_id = topic;
			pd = new ProgressDialogEx(mContext);
			pd.setIndeterminate(true);
			pd.setIndeterminateDrawable(mContext.getResources().getDrawable(R.drawable.progress_icon_drawable));
			pd.setCancelable(true);	
			pd.setMessage(mContext.getResources().getString(R.string.forum_check)); 
			try{
				pd.show();
			}
			catch (Exception e) {
			}
		}

		@Override
		protected String doInBackground(String... params) {
			
			return new CallPhpServer(activity).getSubTopics(topic_id, lang);
		}

		@Override
		protected void onPostExecute(String result){
			try {
				pd.dismiss();
			} catch (Exception e) {
			}
			if(result!=null){
				try{			
					JSONObject mjson = new JSONObject(result);	
					
					if(mjson.has("topics")){			 
						 ArrayList<SubTopic> topics = parseJsonSubTopics(mjson, activity);
						 Log.d(tag,"Topics size: " + topics.size());
						 ((DetailActivity)activity).setSubTopics(topics);
						 DetailActivity.setList("forum_sub_topics", activity);
					}					
				}catch (Exception e) {
					e.printStackTrace();
				}
				
			}
		}		
	}
	
	/**
	 * Fetches the messages of one subtopic without showing a progress dialog. The send, edit,
	 * remove and report tasks start it as their refresh step for the message screen.
	 */
	public static class GetSubTopicMessages extends AsyncTask<String, Integer, String>{
		
		Activity activity;
		int topic_id;
		String lang;
		ProgressDialogEx pd;

		public GetSubTopicMessages(Activity mContext, int topic_id, String lang){
			activity = mContext;
			this.lang = lang;
			this.topic_id  =topic_id;
		}

		@Override
		protected String doInBackground(String... params) {
			
			return new CallPhpServer(activity).getSubTopicMessages(topic_id, lang);
		}

		@Override
		protected void onPostExecute(String result){
			
			if(result!=null){
				try{			
					JSONObject mjson = new JSONObject(result);	
					
					if(mjson.has("messages")){			 
						 ArrayList<TopicMessage> messages = parseJsonSubTopicMessages(mjson, activity);
						 Log.d(tag,"Messages size: " + messages.size());
						 // The activity's current message list is read so that its first entry
						 // survives the reload.
						 ArrayList<TopicMessage> list = ((DetailActivity)activity).getSubTopicMessages();
						 // Keep only the first entry and append the fetched messages to it
						 if(list.size() > 0){
							 // A new list is built here, so the activity's old list is left
							 // untouched until setSubTopicMessages runs. When the activity's list
							 // is empty, the fetched messages are appended to that same list
							 // object instead.
							 ArrayList<TopicMessage> topic_item = new ArrayList<TopicMessage>();
							 topic_item.add(list.get(0));
							 list = topic_item;
						 }
						 for(TopicMessage item : messages){
							 // Duplicates are decided by TopicMessage.equals, so a fetched message
							 // equal to the kept first entry is not added a second time.
							 if(!list.contains(item)){
								 list.add(item);
							 }
						 }
						 ((DetailActivity)activity).setSubTopicMessages(list);
					}					
				}catch (Exception e) {
					e.printStackTrace();
				}
				
			}
		}		
	}
	
	/**
	 * Posts a new topic with a title and message. On an "error" of 0 it closes the input dialog,
	 * records "last_forum_post" as the current time, and reloads the subtopic list.
	 */
	public static class SendNewTopic extends AsyncTask<String, Integer, String>{
		
		Activity activity;
		String lang;
		String title;
		String message;
		ProgressDialogEx pd;
		public SendNewTopic(Activity mContext, String title, String message, String lang){
			activity = mContext;
			this.lang = lang;
			this.message = message;
			this.title = title;
			pd = new ProgressDialogEx(mContext);
			pd.setIndeterminate(true);
			pd.setIndeterminateDrawable(mContext.getResources().getDrawable(R.drawable.progress_icon_drawable));
			pd.setCancelable(true);	
			pd.setMessage(mContext.getResources().getString(R.string.sending_topic)); 
			try{
				pd.show();
			}
			catch (Exception e) {
			}
		}

		@Override
		protected String doInBackground(String... params) {
			
			return new CallPhpServer(activity).sendNewTopic(title, message, lang);
		}

		@Override
		protected void onPostExecute(String result){
			try {
				pd.dismiss();
			} catch (Exception e) {
			}
			
			if(result!=null){
				try{			
					JSONObject mjson = new JSONObject(result);	
					
					// There are three outcomes: error 0 refreshes, a non-zero error does nothing
					// visible, and a reply without an "error" key shows error_insert_topic.
					if(mjson.has("error")){
						if(mjson.getInt("error") == 0){			 			
							 ((DetailActivity)activity).hideDialog();
							 SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
							 // The subtopics reloaded are those of the topic stored in
							 // preferences, falling back to topic 1 when none was saved.
							 final int id = prefs.getInt("curr_forum_topic", 1);
							 prefs.edit().putLong("last_forum_post", System.currentTimeMillis()).commit();
							 new GetSubTopics(activity, id, prefs.getString("curr_forum_lang", "en")).execute();
						}
					} else {
						DetailActivity.showMessage(activity.getResources().getString(R.string.error_insert_topic), activity);
					} 							
				}catch (Exception e) {
					e.printStackTrace();
				}
				
			}
		}		
	}
	
	/**
	 * Reports a topic when type_report is exactly "topic", and a message for any other value. It
	 * runs without a dialog. On success it records the id locally so that the parsers hide it,
	 * then refetches the matching list.
	 */
	public static class ReportFlag extends AsyncTask<String, Integer, String>{
		
		Activity activity;
		String type_report;
		int id;
		public ReportFlag(Activity mContext, String type_report, int id){
			activity = mContext;
			this.type_report = type_report;
			this.id = id;
		}		

		@Override
		protected String doInBackground(String... params) {
			// Both branches overwrite this value with the server reply, which may be null and then
			// makes onPostExecute do nothing.
			String ret = "";
			if(type_report.equals("topic")){
				ret = new CallPhpServer(activity).reportTopic(id);		
			} else {
				ret = new CallPhpServer(activity).reportMessage(id);
			}
			return ret;
		}

		@Override
		protected void onPostExecute(String result){
			
			if(result!=null){
				try{			
					JSONObject mjson = new JSONObject(result);	
					
					if(mjson.has("error")){
						if(mjson.getInt("error") == 0){			 			
							SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
							// Reported ids are stored per language as a dash-separated list
							if(type_report.equals("topic")){
								String value = prefs.getString("flags_topics" + prefs.getString("curr_forum_lang", "en"), "");
								// A first report stores the id alone, and later ones are appended
								// after a dash. An empty value plus id 12 gives "12", and a second
								// report of 45 gives "12-45".
								if(value.length()==0){
									prefs.edit().putString("flags_topics"+prefs.getString("curr_forum_lang", "en"), String.valueOf(id)).commit();
								} else {
									prefs.edit().putString("flags_topics"+prefs.getString("curr_forum_lang", "en"), value + "-" + String.valueOf(id)).commit();
								}
								// This local shadows the reported id, which has already been
								// saved. It holds the current topic whose subtopics are refetched
								// so that the new flag takes effect.
								final int id = prefs.getInt("curr_forum_topic", 1);
								 new GetSubTopics(activity, id, prefs.getString("curr_forum_lang", "en")).execute();
							} else {
								String value = prefs.getString("flags_messages"+prefs.getString("curr_forum_lang", "en"), "");
								if(value.length()==0){
									prefs.edit().putString("flags_messages"+prefs.getString("curr_forum_lang", "en"), String.valueOf(id)).commit();
								} else {
									prefs.edit().putString("flags_messages"+prefs.getString("curr_forum_lang", "en"), value + "-" + String.valueOf(id)).commit();
								}
								// The same shadowing applies here: the refresh targets the open
								// subtopic from preferences, not the reported message id.
								final int id = prefs.getInt("curr_forum_subtopic", 1);
								 new GetSubTopicMessages(activity, id, prefs.getString("curr_forum_lang", "en")).execute();
							}
						}
					} else {
						DetailActivity.showMessage(activity.getResources().getString(R.string.error_insert_message), activity);
					} 							
				}catch (Exception e) {
					e.printStackTrace();
				}
				
			}
		}		
	}
	
	/**
	 * Posts a reply to the current subtopic. On success it hides the input dialog, records
	 * "last_forum_message", and reloads messages for "curr_forum_subtopic", defaulting to 1.
	 */
	public static class SendNewMessage extends AsyncTask<String, Integer, String>{
		
		Activity activity;
		String lang;
		String message;
		ProgressDialogEx pd;
		public SendNewMessage(Activity mContext, String message, String lang){
			activity = mContext;
			this.lang = lang;
			this.message = message;
			pd = new ProgressDialogEx(mContext);
			pd.setIndeterminate(true);
			pd.setIndeterminateDrawable(mContext.getResources().getDrawable(R.drawable.progress_icon_drawable));
			pd.setCancelable(true);	
			pd.setMessage(mContext.getResources().getString(R.string.sending_topic)); 
			try{
				pd.show();
			}
			catch (Exception e) {
			}
		}

		@Override
		protected String doInBackground(String... params) {
			
			return new CallPhpServer(activity).sendNewMessage(message, lang);
		}

		@Override
		protected void onPostExecute(String result){
			try {
				pd.dismiss();
			} catch (Exception e) {
			}
			
			if(result!=null){
				try{			
					JSONObject mjson = new JSONObject(result);	
					
					if(mjson.has("error")){
						if(mjson.getInt("error") == 0){			 			
							 ((DetailActivity)activity).hideDialog();
							 SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
							 final int id = prefs.getInt("curr_forum_subtopic", 1);
							 prefs.edit().putLong("last_forum_message", System.currentTimeMillis()).commit();
							 new GetSubTopicMessages(activity, id, prefs.getString("curr_forum_lang", "en")).execute();
						}
					} else {
						DetailActivity.showMessage(activity.getResources().getString(R.string.error_insert_message), activity);
					} 							
				}catch (Exception e) {
					e.printStackTrace();
				}
				
			}
		}		
	}
	
	/**
	 * Sends an edited title and message for topic_id. On success it reloads the subtopics of the
	 * topic saved in preferences rather than using topic_id, and unlike SendNewTopic it writes no
	 * timestamp.
	 */
	public static class EditTopic extends AsyncTask<String, Integer, String>{
		
		Activity activity;
		String lang;
		String message;
		int topic_id;
		String title;
		ProgressDialogEx pd;
		public EditTopic(Activity mContext, String title, String message, String lang, int topic_id){
			activity = mContext;
			this.lang = lang;
			this.message = message;
			this.topic_id = topic_id;
			this.title = title;
			pd = new ProgressDialogEx(mContext);
			pd.setIndeterminate(true);
			pd.setIndeterminateDrawable(mContext.getResources().getDrawable(R.drawable.progress_icon_drawable));
			pd.setCancelable(true);	
			pd.setMessage(mContext.getResources().getString(R.string.sending_topic)); 
			try{
				pd.show();
			}
			catch (Exception e) {
			}
		}

		@Override
		protected String doInBackground(String... params) {
			
			return new CallPhpServer(activity).editTopic(title, message, lang, topic_id);
		}

		@Override
		protected void onPostExecute(String result){
			try {
				pd.dismiss();
			} catch (Exception e) {
			}
			
			if(result!=null){
				try{			
					JSONObject mjson = new JSONObject(result);	
					
					if(mjson.has("error")){
						if(mjson.getInt("error") == 0){			 			
							 ((DetailActivity)activity).hideDialog();
							 SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
							 final int id = prefs.getInt("curr_forum_topic", 1);
							 new GetSubTopics(activity, id, prefs.getString("curr_forum_lang", "en")).execute();
						}
					} else {
						DetailActivity.showMessage(activity.getResources().getString(R.string.error_insert_topic), activity);
					} 							
				}catch (Exception e) {
					e.printStackTrace();
				}
				
			}
		}		
	}
	
	/**
	 * Sends edited text for message_id, with the language defaulting to "en" when null or empty.
	 * On success it hides the dialog and starts a message refetch.
	 */
	public static class EditMessage extends AsyncTask<String, Integer, String>{
		
		Activity activity;
		String lang;
		String message;
		int message_id;
		ProgressDialogEx pd;
		public EditMessage(Activity mContext, String message, String lang, int message_id){
			activity = mContext;
			this.lang = lang == null || lang.length() == 0 ? "en" : lang;
			this.message = message;
			this.message_id = message_id;				
			pd = new ProgressDialogEx(mContext);
			pd.setIndeterminate(true);
			pd.setIndeterminateDrawable(mContext.getResources().getDrawable(R.drawable.progress_icon_drawable));
			pd.setCancelable(true);	
			pd.setMessage(mContext.getResources().getString(R.string.sending_message)); 
			try{
				pd.show();
			}
			catch (Exception e) {
			}
		}

		@Override
		protected String doInBackground(String... params) {
			
			return new CallPhpServer(activity).editMessage(message, lang, message_id);
		}

		@Override
		protected void onPostExecute(String result){
			try {
				pd.dismiss();
			} catch (Exception e) {
			}
			
			if(result!=null){
				try{			
					JSONObject mjson = new JSONObject(result);	
					
					if(mjson.has("error")){
						if(mjson.getInt("error") == 0){			 			
							 ((DetailActivity)activity).hideDialog();
							 SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
							 final int id = prefs.getInt("curr_forum_subtopic", 1);
							 // Before the refetch the activity's list is cut down to its first
							 // entry, so only that entry is shown until GetSubTopicMessages
							 // delivers the reloaded messages.
							 ArrayList<TopicMessage> list = ((DetailActivity)activity).getSubTopicMessages();
							 ArrayList<TopicMessage> topic_item = new ArrayList<TopicMessage>();
							 topic_item.add(list.get(0));
							 ((DetailActivity)activity).setSubTopicMessages(topic_item);
							 new GetSubTopicMessages(activity, id, prefs.getString("curr_forum_lang", "en")).execute();
						}
					} else {
						DetailActivity.showMessage(activity.getResources().getString(R.string.error_insert_topic), activity);
					} 							
				}catch (Exception e) {
					e.printStackTrace();
				}
				
			}
		}		
	}
	
	/**
	 * Deletes a topic by id. Error 0 reloads the current topic's subtopics, and a reply without an
	 * "error" key shows error_deleting_topic.
	 */
	public static class RemoveTopic extends AsyncTask<String, Integer, String>{
		
		Activity activity;
		int id;
		ProgressDialogEx pd;

		public RemoveTopic(Activity mContext, int id){
			activity = mContext;
			this.id = id;			
			pd = new ProgressDialogEx(mContext);
			pd.setIndeterminate(true);
			pd.setIndeterminateDrawable(mContext.getResources().getDrawable(R.drawable.progress_icon_drawable));
			pd.setCancelable(true);	
			pd.setMessage(mContext.getResources().getString(R.string.forum_check)); 
			try{
				pd.show();
			}
			catch (Exception e) {
			}
		}

		@Override
		protected String doInBackground(String... params) {
			
			return new CallPhpServer(activity).removeTopic(id);
		}

		@Override
		protected void onPostExecute(String result){
			try {
				pd.dismiss();
			} catch (Exception e) {
			}
			
			if(result!=null){
				try{			
					JSONObject mjson = new JSONObject(result);	
					
					if(mjson.has("error")){
						if(mjson.getInt("error") == 0){			 			
							 SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
							 new GetSubTopics(activity, prefs.getInt("curr_forum_topic", 1), prefs.getString("curr_forum_lang", "en")).execute();
						}
					} else {
						DetailActivity.showMessage(activity.getResources().getString(R.string.error_deleting_topic), activity);
					} 							
				}catch (Exception e) {
					e.printStackTrace();
				}
				
			}
		}		
	}
	
	/**
	 * Deletes a message by id and reloads the messages of "curr_forum_subtopic". A reply without
	 * an "error" key shows the same error_deleting_topic text that RemoveTopic uses.
	 */
	public static class RemoveMessage extends AsyncTask<String, Integer, String>{
		
		Activity activity;
		int id;
		ProgressDialogEx pd;

		public RemoveMessage(Activity mContext, int id){
			activity = mContext;
			this.id = id;			
			pd = new ProgressDialogEx(mContext);
			pd.setIndeterminate(true);
			pd.setIndeterminateDrawable(mContext.getResources().getDrawable(R.drawable.progress_icon_drawable));
			pd.setCancelable(true);	
			pd.setMessage(mContext.getResources().getString(R.string.forum_check)); 
			try{
				pd.show();
			}
			catch (Exception e) {
			}
		}

		@Override
		protected String doInBackground(String... params) {
			
			return new CallPhpServer(activity).removeMessage(id);
		}

		@Override
		protected void onPostExecute(String result){
			try {
				pd.dismiss();
			} catch (Exception e) {
			}
			
			if(result!=null){
				try{			
					JSONObject mjson = new JSONObject(result);	
					
					if(mjson.has("error")){
						if(mjson.getInt("error") == 0){			 			
							 SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
							 new GetSubTopicMessages(activity, prefs.getInt("curr_forum_subtopic", 1), prefs.getString("curr_forum_lang", "en")).execute();
						}
					} else {
						DetailActivity.showMessage(activity.getResources().getString(R.string.error_deleting_topic), activity);
					} 							
				}catch (Exception e) {
					e.printStackTrace();
				}
				
			}
		}		
	}
	
	/**
	 * Fetches the starred subtopics and runs them through parseJsonSubTopics. That means the same
	 * flag filtering and "more_topics" update apply, and the result is shown in the ordinary
	 * "forum_sub_topics" list.
	 */
	public static class GetStarredSubTopics extends AsyncTask<String, Integer, String>{
		
		Activity activity;
		ProgressDialogEx pd;

		public GetStarredSubTopics(Activity mContext){
			activity = mContext;			
			pd = new ProgressDialogEx(mContext);
			pd.setIndeterminate(true);
			pd.setIndeterminateDrawable(mContext.getResources().getDrawable(R.drawable.progress_icon_drawable));
			pd.setCancelable(true);	
			pd.setMessage(mContext.getResources().getString(R.string.forum_check)); 
			try{
				pd.show();
			}
			catch (Exception e) {
			}
		}

		@Override
		protected String doInBackground(String... params) {
			
			return new CallPhpServer(activity).getStarredTopics();
		}

		@Override
		protected void onPostExecute(String result){
			try {
				pd.dismiss();
			} catch (Exception e) {
			}
			
			if(result!=null){
				try{			
					JSONObject mjson = new JSONObject(result);	
					
					if(mjson.has("topics")){			 
						 ArrayList<SubTopic> topics = parseJsonSubTopics(mjson, activity);
						 Log.d(tag,"Topics size: " + topics.size());
						 ((DetailActivity)activity).setSubTopics(topics);
						 DetailActivity.setList("forum_sub_topics", activity);
					}
				}catch (Exception e) {
					e.printStackTrace();
				}
				
			}
		}		
	}
	
	/**
	 * Downloads the fighters array and parses it on the worker thread, where parseFighters hands
	 * the list to DetailActivity. onPostExecute then only chooses between showing "list_fighters"
	 * and the error_fighters message.
	 */
	public static class GetFighters extends AsyncTask<String, Integer, String>{
		
		Activity activity;
		ProgressDialogEx pd;

		public GetFighters(Activity mContext){
			activity = mContext;			
			pd = new ProgressDialogEx(mContext);
			pd.setIndeterminate(true);
			pd.setIndeterminateDrawable(mContext.getResources().getDrawable(R.drawable.progress_icon_drawable));
			pd.setCancelable(true);	
			pd.setMessage(mContext.getResources().getString(R.string.retrieving_fighters)); 
			try{
				pd.show();
			}
			catch (Exception e) {
			}
		}

		@Override
		protected String doInBackground(String... params) {
			
			CallPhpServer call_php = new CallPhpServer(activity);
			
			JSONArray mjson = call_php.getFighters();		
			if(mjson!=null){
				try{	
					// A parse failure is only printed, and the task still returns "ok". A
					// malformed but non-null array therefore still opens the list.
					parseFighters(mjson, activity, 1);
				}catch (Exception e) {
					e.printStackTrace();
				}	
				return "ok";
			} else {
				Log.d(tag,"JSON null");
				// An empty string, like a null result, leads onPostExecute to show error_fighters.
				return "";
			}			 
		}

		@Override
		protected void onPostExecute(String result){
			try {
				pd.dismiss();
			} catch (Exception e) {
			}
			
			try{
				if(result != null && result.length()>0){
					DetailActivity.setList("list_fighters", activity);
				} else {
					DetailActivity.showMessage(activity.getResources().getString(R.string.error_fighters), activity);	
				}
			}catch (Exception e) {
			}
		}		
	}
	
	/**
	 * Works like GetFighters for the holders list, using parseFighters mode 2 and "list_holders".
	 */
	public static class GetHolders extends AsyncTask<String, Integer, String>{
		
		Activity activity;
		ProgressDialogEx pd;

		public GetHolders(Activity mContext){
			activity = mContext;			
			pd = new ProgressDialogEx(mContext);
			pd.setIndeterminate(true);
			pd.setIndeterminateDrawable(mContext.getResources().getDrawable(R.drawable.progress_icon_drawable));
			pd.setCancelable(true);	
			pd.setMessage(mContext.getResources().getString(R.string.retrieving_fighters)); 
			try{
				pd.show();
			}
			catch (Exception e) {
			}
		}

		@Override
		protected String doInBackground(String... params) {
			
			CallPhpServer call_php = new CallPhpServer(activity);
			
			JSONArray mjson = call_php.getHolders();		
			if(mjson!=null){
				try{	
					parseFighters(mjson, activity, 2);
					return "ok";
				}catch (Exception e) {
					e.printStackTrace();
					// Unlike GetFighters, a parse exception here returns null, so the user sees
					// error_fighters instead of a list.
					return null;
				}	
			} else {
				Log.d(tag,"JSON null");
			}	
			return "";
		}

		@Override
		protected void onPostExecute(String result){
			try {
				pd.dismiss();
			} catch (Exception e) {
			}
			
			try{
				if(result != null && result.length()>0){
					DetailActivity.setList("list_holders", activity);
				} else {
					DetailActivity.showMessage(activity.getResources().getString(R.string.error_fighters), activity);
				}
			}catch (Exception e) {
			}
									
		}		
	}
	
	/**
	 * Builds a Fighter for each array element and passes the list to setFighters when from is 1 or
	 * setHolders when from is 2; any other value delivers nothing. An element whose "first_name"
	 * or "last_name" cannot be read is dropped by the empty outer catch.
	 */
	public static void parseFighters(JSONArray mFeedArray, Activity activity, int from){		
		ArrayList<Fighter> list = new ArrayList<Fighter>();
		ArrayList<String> weight_classes = new ArrayList<String>();
		for(int i = 0; i < mFeedArray.length(); i++){							
			try {
				Fighter fighter = new Fighter();
				JSONObject mTopicJson = mFeedArray.getJSONObject(i);
				// Names combine first and last name, plus the nickname in brackets when it is
				// present, non-empty and not the text "null". "Jon", "Jones" and "Bones" give "Jon
				// Jones (Bones)".
				String name = mTopicJson.getString("first_name") + " " + mTopicJson.getString("last_name");
				if(mTopicJson.has("nickname")){
					String nick_name = mTopicJson.getString("nickname");
					if(nick_name !=null && nick_name.length()>0 && !nick_name.equals("null")){
						name += " (" + nick_name + ")";
					}
				}
				fighter.name = name;
				// getJsonItem yields "0" for an absent key, so a fighter without "weight_class"
				// gets the class "0".
				fighter.weight_class = String.valueOf(getJsonItem(mTopicJson, "weight_class"));
				fighter.belt_thumbnail = String.valueOf(getJsonItem(mTopicJson, "belt_thumbnail"));
				if(!weight_classes.contains(fighter.weight_class) && !fighter.weight_class.equals("null")){
					weight_classes.add(fighter.weight_class);
				}
				try {
					// getJsonItem already turns non-integer counts into "0", so "wins": 7 gives 7
					// and "wins": "x" gives 0. If one count fails anyway, the later counts in this
					// block keep their defaults.
					fighter.win = Integer.valueOf(getJsonItem(mTopicJson, "wins"));
					fighter.loose = Integer.valueOf(getJsonItem(mTopicJson, "losses"));
					fighter.draw = Integer.valueOf(getJsonItem(mTopicJson, "draws"));					
				} catch (Exception e) {
					e.printStackTrace();
				}
				if(mTopicJson.has("id")){
					fighter.id = mTopicJson.getInt("id");
				} else {
					// When the element has no "id", a random id from 0 to 4999 is assigned
					// instead.
					fighter.id = new Random().nextInt(5000);
				}
				if(mTopicJson.has("thumbnail")){
					fighter.img_url = mTopicJson.getString("thumbnail");
				}
				list.add(fighter);
			} catch (Exception e) {
			}	
		}
		if(from == 1){
			((DetailActivity)activity).setFighters(list);	
		} else if(from == 2) {
			((DetailActivity)activity).setHolders(list);
		}
		
	}		

	/**
	 * Returns the value of a key as a string, or "0" when the key is absent, when the value equals
	 * the string "null", or when any lookup throws.
	 */
	public static String getJsonItem(JSONObject mTopicJson, String item){
		try {
			if(mTopicJson.has(item) && mTopicJson.get(item)!=null && !mTopicJson.get(item).equals("null")){
				// For the three record counts, getInt is called only as a check: a value it cannot
				// read as an int throws, which is caught below and gives "0".
				if(item.equals("wins") || item.equals("losses") || item.equals("draws")){
					mTopicJson.getInt(item);
				}	
				return mTopicJson.getString(item);
			}
		} catch (Exception e) {
		}
		return "0";
	}
	
	/**
	 * Asks the server whether a video id is valid, using the response's "title" as the answer. A
	 * non-empty title opens DetailActivity's add-video dialog with that title. An empty id, a null
	 * response or a missing title all lead to the no_valid message.
	 */
	public static class CheckValidVideo extends AsyncTask<String, Integer, String>{
		
		Activity activity;
		ProgressDialogEx pd;
		public String video_id = "";
		public CheckValidVideo(Activity mContext, String video_id){
			activity = mContext;
			this.video_id = video_id;
			pd = new ProgressDialogEx(mContext);
			pd.setIndeterminate(true);
			pd.setIndeterminateDrawable(mContext.getResources().getDrawable(R.drawable.progress_icon_drawable));
			pd.setCancelable(true);	
			pd.setMessage(mContext.getResources().getString(R.string.check_video_valid)); 
			try{
				pd.show();
			}
			catch (Exception e) {
			}
		}

		@Override
		protected String doInBackground(String... params) {
			if(video_id != null && video_id.length()>0){
				CallPhpServer call_php = new CallPhpServer(activity);
				
				JSONObject mjson = call_php.checkValidVideo(video_id);		
				if(mjson!=null){
					try{	
						return mjson.getString("title");
					}catch (Exception e) {
						e.printStackTrace();
					}	
					// An empty string, not null, signals failure, so onPostExecute's length check
					// handles every failure the same way.
					return "";
				} else {
					Log.d(tag,"JSON null");
				}	
			}
			return "";
		}

		@Override
		protected void onPostExecute(String result){
			try {
				pd.dismiss();
			} catch (Exception e) {
			}
			
			try{
				if(result != null && result.length()>0){
					Log.d(tag,"Result: "+result);
					((DetailActivity)activity).showDialogAddVideo(video_id, result);
				} else {
					DetailActivity.showMessage(activity.getResources().getString(R.string.no_valid), activity);	
				}
			}catch (Exception e) {
			}
		}		
	}
	
	/**
	 * Runs no network call. It animates the dialog text over six one-second ticks, then shows the
	 * card image chosen by "curr_ang", records "last_angel", and builds the menu if it is still
	 * empty.
	 */
	public static class ChangeAngel extends AsyncTask<String, Integer, String>{
		Activity activity;
		ImageView img;
		ProgressDialogEx pd;
		public ChangeAngel(Activity mContext, ImageView img){
			this.img = img;
			activity = mContext;
			pd = new ProgressDialogEx(mContext);
			pd.setIndeterminate(true);
			pd.setIndeterminateDrawable(mContext.getResources().getDrawable(R.drawable.progress_icon_drawable));
			pd.setCancelable(true);	
			pd.setMessage(mContext.getResources().getString(R.string.contacting_angel)); 
			try{
				pd.show();
			}
			catch (Exception e) {
			}
		}
		
		@Override
		protected void onProgressUpdate(Integer... values) {
			// First three steps show "contacting", the rest "retrieving", with a growing row of dots
			String msg = activity.getResources().getString(R.string.contacting_angel);
			// Tracing the ticks: 0 shows "contacting" with no dots, 3 shows it with three dots, 4
			// switches to "retrieving" with one dot, and 5 shows two dots.
			if(values[0] > 3){
				msg = activity.getResources().getString(R.string.retrieving_angel);
				// The count is lowered in the varargs array itself, so super.onProgressUpdate
				// receives the reduced value.
				values[0] -= 3;
			}
			for(int i = 0; i < values[0]; i++){
				msg += ".";
			}
			pd.setMessage(msg); 
			super.onProgressUpdate(values);
		}

		@Override
		protected String doInBackground(String... params) {
			// Six ticks with a one-second sleep each keep the dialog up for about six seconds. An
			// interrupted sleep is only printed and the loop continues.
			for(int i = 0; i < 6; i++){
				publishProgress(i);
				try {
					Thread.sleep(1000);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result){
			try {
				pd.dismiss();
			} catch (Exception e) {
			}
			
			try{
				if(img!=null){
					// The saved card index picks the drawable by name, so an index of 7 loads
					// "a_card7". A name without a matching resource makes getDrawable throw, and
					// the catch below swallows it.
					int curr_res = PreferenceManager.getDefaultSharedPreferences(activity).getInt("curr_ang", 0);
					PreferenceManager.getDefaultSharedPreferences(activity).edit().putLong("last_angel", System.currentTimeMillis()).commit();
					img.setImageDrawable(activity.getResources().getDrawable(activity.getResources().getIdentifier("a_card"+curr_res, "drawable", activity.getPackageName())));  
					img.invalidate();
				}
				LinearLayout layout_menu = (LinearLayout)activity.findViewById(R.id.layout_menu);
				// The menu is rebuilt only when its container exists and has no children, which
				// avoids adding the categories twice.
				if(layout_menu!=null && layout_menu.getChildCount() == 0){
					DetailActivity.showMenu(DetailActivity.getCategorias(activity), activity);
				}
			}catch (Exception e) {
				e.printStackTrace();
			}
		}		
	}
	
	/**
	 * Sends a new username to the server. The name is saved as "curr_username" only when the reply
	 * is exactly "ok". Any other non-null reply shows error_username, and a null reply is ignored.
	 */
	public static class ChangeUsername extends AsyncTask<String, Integer, String>{
		Activity activity;
		ProgressDialogEx pd;
		String username;
		public ChangeUsername(String username, Activity mContext){
			this.username = username;
			activity = mContext;
			pd = new ProgressDialogEx(mContext);
			pd.setIndeterminate(true);
			pd.setIndeterminateDrawable(mContext.getResources().getDrawable(R.drawable.progress_icon_drawable));
			pd.setCancelable(true);	
			pd.setMessage(mContext.getResources().getString(R.string.connecting_server)); 
			try{
				pd.show();
			}
			catch (Exception e) {
			}
		}

		@Override
		protected String doInBackground(String... params) {
			return new CallPhpServer(activity).changeUsername(username);
		}

		@Override
		protected void onPostExecute(String result){
			try {
				pd.dismiss();
			} catch (Exception e) {
			}
			if(result!=null){
				if(result.equals("ok")){
					PreferenceManager.getDefaultSharedPreferences(activity).edit().putString("curr_username", username).commit();
				} else {
					DetailActivity.showMessage(activity.getResources().getString(R.string.error_username), activity);
				}
			}
		}
	}
	
	/**
	 * Sends a single click event to the server and only logs the non-null reply. No dialog is
	 * shown and no state changes.
	 */
	public static class InsertClick extends AsyncTask<String, Integer, String>{
		Activity activity;
		public InsertClick(Activity mContext){
			activity = mContext;			
		}
		
		@Override
		protected String doInBackground(String... params) {
			return new CallPhpServer(activity).insertClick();
		}
		@Override
		protected void onPostExecute(String result){
			if(result!=null){
				Log.d(tag, result);
			}
		}
	}
	
	/**
	 * Registers the current user with the server, with no dialog, and only logs the non-null
	 * reply.
	 */
	public static class insertNewUser extends AsyncTask<String, Integer, String>{
		Activity activity;
		public insertNewUser(Activity mContext){
			activity = mContext;			
		}
		
		@Override
		protected String doInBackground(String... params) {
			return new CallPhpServer(activity).insertNewUser();
		}
		@Override
		protected void onPostExecute(String result){
			if(result!=null){
				Log.d(tag, result);
			}
		}
	}
	
	/**
	 * Fetches the ad settings and copies them into preferences when "error" is 0. A reply without
	 * "error" is only logged, and a non-zero error changes nothing.
	 */
	public static class CheckAds extends AsyncTask<String, Integer, String>{
		Activity activity;
		public CheckAds(Activity mContext){
			activity = mContext;			
		}
		
		@Override
		protected String doInBackground(String... params) {
			return new CallPhpServer(activity).checkAds();
		}
		@Override
		protected void onPostExecute(String result){
			if(result!=null){
				try{			
					JSONObject mjson = new JSONObject(result);				
					if(mjson.has("error")){
						if(mjson.getInt("error") == 0){
							SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
							// getString throws when "ads" or "ads_native" is absent. That
							// exception ends the copy, so the later optional keys are not stored
							// for that reply.
							if(mjson.getString("ads")!=null){
								prefs.edit().putString("ad_type_g", mjson.getString("ads")).commit();
							}
							if(mjson.getString("ads_native")!=null){
								prefs.edit().putString("ad_type_native", mjson.getString("ads_native")).commit();
							}
							if(mjson.has("inters_interval")){
								// The interval and timing values arrive as ints but are stored
								// with putLong, so readers must fetch them with getLong.
								prefs.edit().putLong("inters_interval", mjson.getInt("inters_interval")).commit();
							}
							if(mjson.has("first_inter")){
								prefs.edit().putLong("first_inter", mjson.getInt("first_inter")).commit();
							}
							if(mjson.has("reward_interval")){
								prefs.edit().putLong("reward_interval", mjson.getInt("reward_interval")).commit();
							}
							if(mjson.has("time_throw")){
								prefs.edit().putLong("time_throw", mjson.getInt("time_throw")).commit();
							}
							if(mjson.has("set_admob_layer")){
								// These last two settings are stored with putInt, unlike the
								// timing values above, and must be read back as ints.
								prefs.edit().putInt("set_admob_layer", mjson.getInt("set_admob_layer")).commit();
							}
							if(mjson.has("show_amazon")){
								prefs.edit().putInt("show_amazon", mjson.getInt("show_amazon")).commit();
							}
						}
					} else {
						Log.d(tag, "Error fetching json ads");
					}
				}catch (Exception e) {
					e.printStackTrace();
				}
			}
			
		}
	}
	
	
}
