package com.renrenix.tarotcards;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.renrenix.tarotcards.util.AdapterConf;
import com.renrenix.tarotcards.util.AdapterTed;
import com.renrenix.tarotcards.util.AdapterVideos;
import com.renrenix.tarotcards.util.AsynkTasks;
import com.renrenix.tarotcards.util.Conference;
import com.renrenix.tarotcards.util.Video;
import com.renrenix.tarotcards.util.VideoTed;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

public class VideosTest extends AppHost {

	ArrayList<Video> videos(int count) {
		ArrayList<Video> items = new ArrayList<Video>();
		for (int i = 0; i < count; i++) {
			items.add(new Video("tarot", String.format("vid%02d", i), "Video " + i));
		}
		return items;
	}

	void playable(String url) {
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(60000, 0));
	}

	void offline() {
		shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
	}

	@Test
	public void videoRowsStarPlayCountRevealShareAndShowPhrases() throws Exception {
		launch();
		sp.edit().putString("favs", "vid010--").commit();
		list().setAdapter(new AdapterVideos(activity, videos(33)));
		View row = row(1);
		assertEquals(R.drawable.fav, shadowOf(((ImageView) row.findViewById(R.id.img_icon)).getDrawable()).getCreatedFromResId());
		row.findViewById(R.id.img_icon).performClick();
		assertEquals("vid010--vid01--", sp.getString("favs", ""));
		row.findViewById(R.id.img_icon).performClick();
		assertEquals("vid010--", sp.getString("favs", ""));

		playable("http://127.0.0.1/conf.mp3");
		activity.play_conference(new Conference("c", "Conference", "http://127.0.0.1/conf.mp3"));
		shadowOf(Looper.getMainLooper()).idle();
		row.findViewById(R.id.list_image).performClick();
		assertFalse(activity.getMediaPlayer().isPlaying());
		assertEquals("https://www.youtube.com/watch?v=vid01", shadowOf(activity).getNextStartedActivity().getDataString());
		assertEquals(1, sp.getInt("views_vid01", 0));
		assertEquals("1", ((TextView) row.findViewById(R.id.tv_letra_views)).getText().toString());
		assertEquals(View.VISIBLE, row.findViewById(R.id.img_eye).getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.layout_ad).getVisibility());
		row(2).findViewById(R.id.list_image).performClick();
		row.findViewById(R.id.list_image).performClick();
		assertEquals("vid01---vid02", sp.getString("recent_vids", ""));
		assertEquals(View.VISIBLE, row.findViewById(R.id.linear_options).getVisibility());
		assertEquals(1, activity.curr_pos);
		waitForPicture((ImageView) row.findViewById(R.id.img_prev));
		waitForPicture((ImageView) activity.findViewById(R.id.img_meme));

		row.findViewById(R.id.img_share).performClick();
		Intent share = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals("https://www.youtube.com/watch?v=vid01", share.getStringExtra(Intent.EXTRA_TEXT));
		row.findViewById(R.id.img_expand).performClick();
		assertEquals("Video 1", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());

		ArrayList<String> phrases = new ArrayList<String>(Arrays.asList(activity.getResources().getStringArray(R.array.phrases)));
		assertTrue(phrases.contains(((TextView) row(11).findViewById(R.id.tv_phrase)).getText().toString()));
		assertTrue(phrases.contains(((TextView) row(32).findViewById(R.id.tv_phrase)).getText().toString()));
		assertEquals(View.GONE, row(12).findViewById(R.id.tv_phrase).getVisibility());
	}

	@Test
	public void offlineVideoTapsShowNoConnection() throws Exception {
		launch();
		list().setAdapter(new AdapterVideos(activity, videos(2)));
		offline();
		View row = row(0);
		row.findViewById(R.id.img_prev).performClick();
		assertEquals(activity.getString(R.string.no_connection_message), ShadowToast.getTextOfLatestToast());
		ShadowToast.reset();
		row.findViewById(R.id.list_image).performClick();
		assertEquals(activity.getString(R.string.no_connection_message), ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, row.findViewById(R.id.linear_options).getVisibility());
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void courseTapClosesTheListAndScrollsToItsRow() throws Exception {
		launch();
		ArrayList<Video> items = videos(30);
		items.set(0, new Video("tarot", "vid00", "Video 0", "Course one", 0));
		items.set(20, new Video("tarot", "vid20", "Video 20", "Course two", 0));
		list().setAdapter(new AdapterVideos(activity, items));
		row(20).findViewById(R.id.linear_title).performClick();
		ListAdapter courses = ShadowAlertDialog.getLatestAlertDialog().getListView().getAdapter();
		assertEquals(2, courses.getCount());
		View course = courses.getView(1, null, null);
		assertEquals("Course two", ((TextView) course.findViewById(R.id.tv_letra)).getText().toString());
		course.performClick();
		assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(20, list().getFirstVisiblePosition());
	}

	@Test
	public void talkRowsStarAndPlay() throws Exception {
		launch();
		ArrayList<VideoTed> talks = new ArrayList<VideoTed>();
		for (int i = 0; i < 3; i++) {
			talks.add(new VideoTed("talk" + i, "Talk " + i, "http://127.0.0.1/talk" + i + ".mp4"));
			playable("http://127.0.0.1/talk" + i + ".mp4");
		}
		sp.edit().putString("favs_ted", "talk10--").commit();
		list().setAdapter(new AdapterTed(activity, talks));
		View row = row(1);
		assertEquals(activity.getColor(R.color.blue_light), ((ColorDrawable) row.findViewById(R.id.layout_main).getBackground()).getColor());
		row.findViewById(R.id.img_icon).performClick();
		assertEquals("talk10--talk1--", sp.getString("favs_ted", ""));
		assertEquals(Color.WHITE, ((ColorDrawable) row.findViewById(R.id.layout_main).getBackground()).getColor());
		row.findViewById(R.id.img_icon).performClick();
		assertEquals("talk10--", sp.getString("favs_ted", ""));
		assertEquals(activity.getColor(R.color.blue_light), ((ColorDrawable) row.findViewById(R.id.layout_main).getBackground()).getColor());

		row(2).performClick();
		row.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("talk1---talk2", sp.getString("recent_vids_ted", ""));
		assertEquals(1, sp.getInt("views_talk1", 0));
		assertEquals("Talk 1", ((TextView) activity.findViewById(R.id.player_item_name)).getText().toString());
		assertTrue(activity.getMediaPlayer().isPlaying());
		assertEquals(DataSource.toDataSource("http://127.0.0.1/talk1.mp4"), shadowOf(activity.getMediaPlayer()).getDataSource());

		talks.get(0).position = 0;
		ArrayList<VideoTed> reversed = new ArrayList<VideoTed>(talks);
		Collections.reverse(reversed);
		Collections.sort(talks);
		Collections.sort(reversed);
		assertEquals(talks, reversed);
	}

	@Test
	public void conferenceTapPlaysAndPlayButtonPausesAndResumes() throws Exception {
		launch();
		ArrayList<Conference> conferences = new ArrayList<Conference>();
		for (int i = 0; i < 2; i++) {
			conferences.add(new Conference("c" + i, "Conference " + i, "http://127.0.0.1/conf" + i + ".mp3", "", i));
			playable("http://127.0.0.1/conf" + i + ".mp3");
		}
		list().setAdapter(new AdapterConf(activity, conferences));
		LinearLayout finished = (LinearLayout) row(1).findViewById(R.id.layout_container);
		assertEquals(((LinearLayout) row(0).findViewById(R.id.layout_container)).getChildCount() + 1, finished.getChildCount());
		row(1).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, sp.getInt("curr_conf", -1));
		MediaPlayer player = activity.getMediaPlayer();
		assertTrue(player.isPlaying());
		assertEquals("Conference 1", ((TextView) activity.findViewById(R.id.player_item_name)).getText().toString());
		ImageView button = (ImageView) activity.findViewById(R.id.play_button);
		button.performClick();
		assertFalse(player.isPlaying());
		assertEquals(R.drawable.ico_play, shadowOf(button.getDrawable()).getCreatedFromResId());
		button.performClick();
		assertTrue(player.isPlaying());
	}

	@Test
	public void validVideoIsAddedAndUnknownOneRefused() throws Exception {
		launch();
		new AsynkTasks.CheckValidVideo(activity, "Q7rK3pLw0Ys").execute();
		waitFor(() -> !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
		assertEquals("A three card spread", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Q7rK3pLw0Ys", sp.getString("videosarray", ""));
		assertEquals("A three card spread", sp.getString("Q7rK3pLw0Ys", ""));
		final String no_valid = activity.getString(R.string.no_valid);
		for (String id : new String[] {"unknown", ""}) {
			ShadowToast.reset();
			new AsynkTasks.CheckValidVideo(activity, id).execute();
			waitFor(() -> no_valid.equals(ShadowToast.getTextOfLatestToast()));
		}
	}
}
