/*
 * Runs the app's single screen: on start it makes sure a persistent uid exists, wires the play
 * button, and starts background tasks that register the user, check ads and show a randomly chosen
 * angel card. Static helpers build the category menu and start the task for a tapped category.
 * setList then swaps the ListView's adapter to one of the stored lists (topics, sub topics,
 * messages, fighters, holders), which the tasks fill through the setters. The page key is kept in
 * the shared preferences as curr_page. showDialog and hideDialog keep at most one dialog open and
 * swap curr_page to a "dialog_" marker and back. One lazily created MediaPlayer plays streamed
 * items, and player_prepared tells the play button whether starting is allowed.
 */
package com.renrenix.tarotcards;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.renrenix.tarotcards.util.AdapterCourse;
import com.renrenix.tarotcards.util.AdapterFighters;
import com.renrenix.tarotcards.util.AdapterHolders;
import com.renrenix.tarotcards.util.AdapterSubTopics;
import com.renrenix.tarotcards.util.AdapterTopicMessages;
import com.renrenix.tarotcards.util.AdapterTopics;
import com.renrenix.tarotcards.util.AsynkTasks;
import com.renrenix.tarotcards.util.Categoria;
import com.renrenix.tarotcards.util.Conference;
import com.renrenix.tarotcards.util.Fighter;
import com.renrenix.tarotcards.util.Lyric;
import com.renrenix.tarotcards.util.PathsAndUtils;
import com.renrenix.tarotcards.util.Scheme;
import com.renrenix.tarotcards.util.SubTopic;
import com.renrenix.tarotcards.util.Throw;
import com.renrenix.tarotcards.util.Topic;
import com.renrenix.tarotcards.util.TopicMessage;
import com.renrenix.tarotcards.util.Video;
import com.renrenix.tarotcards.util.VideoTed;

import java.util.ArrayList;
import java.util.Random;
import java.util.UUID;

public class DetailActivity extends Activity {

	/**
	 * Log tag, used when a stream cannot be opened in play.
	 */
	public static final String tag = "com.renrenix.tarotcards";

	/**
	 * Audio folders, listed by PathsAndUtils.loadAllFiles: index 2 holds 25 clips, the others 10.
	 */
	public static String[] folder_names = {"Major Arcana", "Minor Arcana", "Angel Messages"};

	/**
	 * The angel deck is a_card0 to a_card9.
	 */
	static final int angel_cards = 10;

	/**
	 * Default shared preferences, also read and written by the static helpers and the tasks; they
	 * hold uid, curr_page, curr_ang and the forum paging keys.
	 */
	SharedPreferences sp;
	/**
	 * These five lists are replaced wholesale by the setters and read only when setList builds an
	 * adapter, so a setter must run before setList to show new data.
	 */
	ArrayList<Topic> topics = new ArrayList<Topic>();
	ArrayList<SubTopic> sub_topics = new ArrayList<SubTopic>();
	ArrayList<TopicMessage> topic_messages = new ArrayList<TopicMessage>();
	ArrayList<Fighter> fighters = new ArrayList<Fighter>();
	ArrayList<Fighter> holders = new ArrayList<Fighter>();
	/**
	 * Created on first use by getMediaPlayer and reused for every item played.
	 */
	MediaPlayer mp;
	/**
	 * False from the moment play() resets the player until its onPrepared callback runs; while
	 * false, the play button never calls start().
	 */
	boolean player_prepared = false;
	/**
	 * The one open dialog, or null when showDialog has not opened one or hideDialog has closed it.
	 */
	Dialog dialog;
	/**
	 * The curr_page value saved when a dialog opens, written back by hideDialog.
	 */
	String page_under_dialog = "";

	/* the video row last revealed by AdapterVideos */
	public View curr_rowview;
	public ArrayList<Video> curr_list;
	public int curr_pos;

	/**
	 * Adds no behaviour to ProgressDialog; it only exposes the context constructor.
	 */
	public static class ProgressDialogEx extends ProgressDialog {
		public ProgressDialogEx(Context context) {
			super(context);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_detail);
		sp = PreferenceManager.getDefaultSharedPreferences(this);
		// A uid is made only on the first launch and then kept. A random UUID string is 36
		// characters long. commit() writes it at once, before the tasks below start.
		if (sp.getString("uid", "").length() == 0) {
			sp.edit().putString("uid", UUID.randomUUID().toString()).commit();
		}
		// The button toggles: while playing it pauses and shows the play icon; otherwise it starts
		// only after a prepare has finished, so taps before any play() or during preparation do
		// nothing.
		findViewById(R.id.play_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MediaPlayer player = getMediaPlayer();
				if (player.isPlaying()) {
					player.pause();
					((ImageView) v).setImageResource(R.drawable.ico_play);
				} else if (player_prepared) {
					player.start();
					((ImageView) v).setImageResource(android.R.drawable.ic_media_pause);
				}
			}
		});
		new AsynkTasks.insertNewUser(this).execute();
		new AsynkTasks.CheckAds(this).execute();
		// nextInt(angel_cards) gives 0 to 9, matching a_card0 to a_card9. It is committed before
		// ChangeAngel starts, because that task shows the card named by curr_ang.
		sp.edit().putInt("curr_ang", new Random().nextInt(angel_cards)).commit();
		new AsynkTasks.ChangeAngel(this, (ImageView) findViewById(R.id.img_angel)).execute();
	}

	/**
	 * Each of these three helpers ignores its context and returns a built-in platform face.
	 */
	public static Typeface getDefaultTypeface(Context context) {
		return Typeface.DEFAULT;
	}

	public static Typeface getDefaultTypeface2(Context context) {
		return Typeface.SANS_SERIF;
	}

	public static Typeface getAwesomeTypeface(Context context) {
		return Typeface.SERIF;
	}

	/**
	 * The order fixes the menu rows: forum, fighters, holders. The first value is the key that
	 * openCategoria matches, and the last is a drawable name that showMenu resolves at run time.
	 */
	public static ArrayList<Categoria> getCategorias(Activity activity) {
		ArrayList<Categoria> categorias = new ArrayList<Categoria>();
		categorias.add(new Categoria("forum", activity.getString(R.string.menu_forum), "", "topic"));
		categorias.add(new Categoria("fighters", activity.getString(R.string.menu_fighters), "", "belt"));
		categorias.add(new Categoria("holders", activity.getString(R.string.menu_holders), "", "belt2"));
		return categorias;
	}

	/**
	 * One list_cate row per category in layout_menu; a tap opens that category's screen.
	 */
	public static void showMenu(ArrayList<Categoria> categorias, final Activity activity) {
		LinearLayout layout_menu = (LinearLayout) activity.findViewById(R.id.layout_menu);
		for (final Categoria cate : categorias) {
			// Inflated without attaching, so that the explicit addView below adds it exactly once.
			// Rows are appended to whatever the layout already holds.
			View row = activity.getLayoutInflater().inflate(R.layout.list_cate, layout_menu, false);
			((TextView) row.findViewById(R.id.tv_cate)).setTypeface(getDefaultTypeface(activity));
			((TextView) row.findViewById(R.id.tv_cate)).setText(cate.name);
			((ImageView) row.findViewById(R.id.img)).setImageResource(activity.getResources().getIdentifier(cate.res_drawable, "drawable", activity.getPackageName()));
			row.findViewById(R.id.list_image).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					openCategoria(cate.key_cate, activity);
				}
			});
			layout_menu.addView(row);
		}
	}

	/**
	 * The forum branch records the language and resets both paging positions to 0 before GetTopics
	 * starts, so the first page is always loaded. A key that matches no branch does nothing.
	 */
	static void openCategoria(String key_cate, Activity activity) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(activity);
		if (key_cate.equals("forum")) {
			String lang = sp.getString("language", "en");
			sp.edit().putString("curr_forum_lang", lang).putInt("curr_position_topic", 0).putInt("curr_position_mess", 0).commit();
			new AsynkTasks.GetTopics(activity, lang).execute();
		} else if (key_cate.equals("fighters")) {
			new AsynkTasks.GetFighters(activity).execute();
		} else if (key_cate.equals("holders")) {
			new AsynkTasks.GetHolders(activity).execute();
		}
	}

	/**
	 * Shows the stored items of one page on the activity's list and remembers it as curr_page.
	 */
	public static void setList(String key, Activity activity) {
		// The activity must be a DetailActivity or this cast throws. A key that matches no branch
		// leaves the adapter null, which empties the list, but curr_page is still stored.
		DetailActivity detail = (DetailActivity) activity;
		ListAdapter adapter = null;
		if (key.equals("forum_topics")) {
			adapter = new AdapterTopics(activity, detail.topics);
		} else if (key.equals("forum_sub_topics")) {
			adapter = new AdapterSubTopics(activity, detail.sub_topics);
		} else if (key.equals("forum_topic_messages")) {
			adapter = new AdapterTopicMessages(activity, detail.topic_messages);
		} else if (key.equals("list_fighters")) {
			adapter = new AdapterFighters(activity, detail.fighters);
		} else if (key.equals("list_holders")) {
			adapter = new AdapterHolders(activity, detail.holders);
		}
		((ListView) activity.findViewById(R.id.list)).setAdapter(adapter);
		// curr_page is what showDialog saves and hideDialog restores.
		detail.sp.edit().putString("curr_page", key).commit();
	}

	public void setTopics(ArrayList<Topic> topics) {
		this.topics = topics;
	}

	public void setSubTopics(ArrayList<SubTopic> sub_topics) {
		this.sub_topics = sub_topics;
	}

	public ArrayList<TopicMessage> getSubTopicMessages() {
		return topic_messages;
	}

	/**
	 * Stores the messages and, while the message list is shown, shows them.
	 */
	public void setSubTopicMessages(ArrayList<TopicMessage> topic_messages) {
		// Always stored, but the list is redrawn only when it already shows messages; otherwise
		// the new list appears the next time setList("forum_topic_messages") runs.
		this.topic_messages = topic_messages;
		if (((ListView) findViewById(R.id.list)).getAdapter() instanceof AdapterTopicMessages) {
			setList("forum_topic_messages", this);
		}
	}

	/* called off the main thread: store only */
	public void setFighters(ArrayList<Fighter> fighters) {
		this.fighters = fighters;
	}

	public void setHolders(ArrayList<Fighter> holders) {
		this.holders = holders;
	}

	public static void showMessage(String message, Activity activity) {
		Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
	}

	public static void showPDFCate(String url, Activity activity) {
		activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
	}

	/**
	 * Opens one dialog at a time and stores curr_page as "dialog_" plus its name until it is hidden.
	 */
	void showDialog(String name, AlertDialog.Builder builder) {
		// hideDialog runs first so that at most one dialog stays open. It also writes the
		// underlying page back, so the value saved next is never a "dialog_" marker of the
		// previous dialog.
		hideDialog();
		page_under_dialog = sp.getString("curr_page", "");
		sp.edit().putString("curr_page", "dialog_" + name).commit();
		dialog = builder.show();
	}

	public void hideDialog() {
		if (dialog != null) {
			dialog.dismiss();
			dialog = null;
		}
		// Only a "dialog_" marker is replaced. If a task called setList while the dialog was open,
		// that newer page key is kept. The dialogs' own OK and Cancel buttons close them without
		// running this method.
		if (sp.getString("curr_page", "").startsWith("dialog_")) {
			sp.edit().putString("curr_page", page_under_dialog).commit();
		}
	}

	/**
	 * The title field is added before the message field; the OK handler sends both texts, the
	 * current forum language and the topic id to EditTopic. Cancel only closes the dialog.
	 */
	public void showDialogEditTopic(String title, String message, final int topic_id) {
		final EditText edit_title = new EditText(this);
		edit_title.setText(title);
		final EditText edit_message = new EditText(this);
		edit_message.setText(message);
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.addView(edit_title);
		layout.addView(edit_message);
		showDialog("edit_topic", new AlertDialog.Builder(this).setView(layout)
				.setNegativeButton(android.R.string.cancel, null)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface d, int which) {
						new AsynkTasks.EditTopic(DetailActivity.this, edit_title.getText().toString(), edit_message.getText().toString(), sp.getString("curr_forum_lang", "en"), topic_id).execute();
					}
				}));
	}

	/**
	 * Same flow as topic editing, but with a single message field set directly as the dialog's
	 * view.
	 */
	public void showDialogEditTopicMessage(String message, final int message_id) {
		final EditText edit_message = new EditText(this);
		edit_message.setText(message);
		showDialog("edit_message", new AlertDialog.Builder(this).setView(edit_message)
				.setNegativeButton(android.R.string.cancel, null)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface d, int which) {
						new AsynkTasks.EditMessage(DetailActivity.this, edit_message.getText().toString(), sp.getString("curr_forum_lang", "en"), message_id).execute();
					}
				}));
	}

	public void showDialogConfirmFlag(final String type, final int id) {
		showDialog("flag", new AlertDialog.Builder(this).setMessage(R.string.confirm_flag)
				.setNegativeButton(android.R.string.cancel, null)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface d, int which) {
						new AsynkTasks.ReportFlag(DetailActivity.this, type, id).execute();
					}
				}));
	}

	/**
	 * The picture loads asynchronously and may arrive after the dialog is shown. Example message:
	 * win 15, loose 5, draw 0 and weight class "Light_Heavyweight" give "15 - 5 - 0\nLight
	 * Heavyweight".
	 */
	public void showDialogFighter(Fighter fighter) {
		ImageView img = new ImageView(this);
		load_remote_img(fighter.img_url, img);
		showDialog("fighter", new AlertDialog.Builder(this).setTitle(fighter.name)
				.setMessage(fighter.win + " - " + fighter.loose + " - " + fighter.draw + "\n" + fighter.weight_class.replace("_", " "))
				.setView(img));
	}

	public void showDialogScheme(Scheme scheme, ArrayList<Scheme> schemes) {
		ImageView img = new ImageView(this);
		img.setAdjustViewBounds(true);
		load_remote_img(scheme.file_name, img);
		showDialog("scheme", new AlertDialog.Builder(this).setTitle(scheme.name).setView(img));
	}

	/**
	 * The activity must be a DetailActivity, since only it owns showDialog.
	 */
	public static void showLyric(Lyric lyric, Activity activity) {
		((DetailActivity) activity).showDialog("lyric", new AlertDialog.Builder(activity).setTitle(lyric.title)
				.setMessage(lyric.part1 + "\n\n" + lyric.part2));
	}

	/**
	 * The three cards of a throw, large, from the deck that type_throw picks as AdapterThrow does.
	 */
	public void showCards(Throw item) {
		LinearLayout cards = new LinearLayout(this);
		// Type 1 (the default) gives "card5" for card "5", type 2 gives "a_card5", and type 3 maps
		// the number through get_sp_card_iden. For type 3, a card that is not a number throws
		// NumberFormatException.
		int type_throw = sp.getInt("type_throw", 1);
		for (String card : item.cards) {
			String name = "card" + card;
			if (type_throw == 2) {
				name = "a_card" + card;
			} else if (type_throw == 3) {
				name = "sp_card_" + get_sp_card_iden(Integer.valueOf(card));
			}
			ImageView img = new ImageView(this);
			img.setAdjustViewBounds(true);
			img.setImageResource(getResources().getIdentifier(name, "drawable", getPackageName()));
			// Zero width with weight 1 gives each card an equal share of the row.
			cards.addView(img, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		}
		showDialog("cards", new AlertDialog.Builder(this).setTitle(item.question).setMessage(item.date).setView(cards));
	}

	/**
	 * Card n (1 to 40) of the 40-card Spanish deck is file sp_card_n of the 48-card order, which
	 * leaves out ranks 8 and 9 of each suit.
	 */
	public static int get_sp_card_iden(int card) {
		// rank is 1 to 10 within each block of 10. Examples: card 7 gives rank 7 and file 7; card
		// 8 gives 0*12 + 10 = 10; card 11 gives 12 + 1 = 13; card 40 gives 3*12 + 12 = 48.
		int rank = (card - 1) % 10 + 1;
		return (card - 1) / 10 * 12 + (rank > 7 ? rank + 2 : rank);
	}

	/**
	 * Confirming keeps the video where CallPhpServer.downloadVideos keeps them.
	 */
	public void showDialogAddVideo(final String video_id, final String title) {
		showDialog("add_video", new AlertDialog.Builder(this).setTitle(title)
				.setNegativeButton(android.R.string.cancel, null)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface d, int which) {
						// Ids are joined with "--". An empty store takes the id alone; a duplicate
						// is not appended. For example, "" plus a gives "a", then b gives "a--b",
						// then a again stays "a--b". The title is stored under the id key every
						// time.
						String videosarray = sp.getString("videosarray", "");
						if (videosarray.length() == 0) {
							videosarray = video_id;
						} else if (!PathsAndUtils.hasId(videosarray, video_id)) {
							videosarray += "--" + video_id;
						}
						sp.edit().putString("videosarray", videosarray).putString(video_id, title).commit();
					}
				}));
	}

	/**
	 * Lists the titled rows of the shown video list; a tap scrolls the list to that row.
	 */
	public void showListCourses() {
		// The list must be showing an adapter whose items are Video, or the cast below throws.
		ListAdapter shown = ((ListView) findViewById(R.id.list)).getAdapter();
		ArrayList<Video> courses = new ArrayList<Video>();
		for (int i = 0; i < shown.getCount(); i++) {
			Video video = (Video) shown.getItem(i);
			if (video.title.length() > 0) {
				// Records the row's index in the full list on the Video itself, so a pick in the
				// shorter dialog list can be scrolled back to that row.
				video.position = i;
				courses.add(video);
			}
		}
		showDialog("courses", new AlertDialog.Builder(this).setAdapter(new AdapterCourse(this, courses), null));
	}

	public void goto_list_position(int position) {
		// Closing first also puts curr_page back to the list under the dialog.
		hideDialog();
		((ListView) findViewById(R.id.list)).setSelection(position);
	}

	public void load_remote_img(String url, final ImageView img) {
		// Loads as a bitmap into a CustomTarget and sets it on the view when ready. onLoadCleared
		// does nothing, so the last bitmap stays on the view.
		Glide.with(this).asBitmap().load(url).centerCrop().placeholder(R.drawable.loading)
				.into(new CustomTarget<Bitmap>() {
					@Override
					public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
						img.setImageBitmap(resource);
					}

					@Override
					public void onLoadCleared(Drawable placeholder) {
					}
				});
	}

	public MediaPlayer getMediaPlayer() {
		if (mp == null) {
			mp = new MediaPlayer();
		}
		return mp;
	}

	public void play_conference(Conference conference) {
		play(conference.item_url, conference.item_name);
	}

	public void playTed(VideoTed video) {
		play(video.vid_url, video.name);
	}

	/**
	 * Plays the URL in the activity's player once it is prepared and shows its name.
	 */
	void play(String url, String name) {
		MediaPlayer player = getMediaPlayer();
		// reset() returns the player to idle, which setDataSource requires when another item was
		// loaded before.
		player.reset();
		player_prepared = false;
		((TextView) findViewById(R.id.player_item_name)).setText(name);
		try {
			player.setDataSource(url);
			// The listener is set before prepareAsync so that it is in place when preparation
			// completes. It then marks the player prepared, starts it and shows the pause icon.
			player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
				@Override
				public void onPrepared(MediaPlayer player) {
					player_prepared = true;
					player.start();
					((ImageView) findViewById(R.id.play_button)).setImageResource(android.R.drawable.ic_media_pause);
				}
			});
			player.prepareAsync();
		} catch (Exception e) {
			// A source that cannot be set leaves the player idle and unprepared, while the name
			// shown above remains.
			Log.d(tag, "Cannot play " + url + ": " + e);
		}
	}

	public String getRandomPhrase() {
		String[] phrases = getResources().getStringArray(R.array.phrases);
		// An empty phrases array would make nextInt(0) throw IllegalArgumentException.
		return phrases[new Random().nextInt(phrases.length)];
	}

	public void startYoutube(String video_id) {
		startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.youtube.com/watch?v=" + video_id)));
	}

	public void share_vid(String video_id) {
		Intent share = new Intent(Intent.ACTION_SEND);
		share.setType("text/plain");
		share.putExtra(Intent.EXTRA_TEXT, "https://www.youtube.com/watch?v=" + video_id);
		startActivity(share);
	}

	/**
	 * Moves the id to the front of recent_vids ("---" between ids), keeping at most 26, as
	 * AdapterTed does with recent_vids_ted.
	 */
	public void addVidToRecent(String video_id) {
		// count starts at 1 for the new id and rises only for ids that are kept, since && stops
		// early; at most 25 older ids follow, 26 in all. Example: "b---a---c" plus "a" gives
		// "a---b---c". Splitting an empty store gives one empty string, which is skipped.
		String recent = video_id;
		int count = 1;
		for (String id : sp.getString("recent_vids", "").split("---")) {
			if (id.length() > 0 && !id.equals(video_id) && count++ < 26) {
				recent += "---" + id;
			}
		}
		sp.edit().putString("recent_vids", recent).commit();
	}

	/* ad stand-in: there is no ad SDK, the banner area is only hidden */
	public void hideAd() {
		findViewById(R.id.layout_ad).setVisibility(View.GONE);
	}

	/**
	 * A random meme picture (memes are numbered from 1 to 20).
	 */
	public void loadMeme() {
		// nextInt(20) + 1 gives 1 to 20. The Scheme is built with type "meme" and an empty name,
		// and its file_name is used as the address to load.
		load_remote_img(new Scheme(new Random().nextInt(20) + 1, "", "meme").file_name, (ImageView) findViewById(R.id.img_meme));
	}
}
