package com.renrenix.tarotcards;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renrenix.tarotcards.util.AdapterCountry;
import com.renrenix.tarotcards.util.AdapterImages;
import com.renrenix.tarotcards.util.AdapterList;
import com.renrenix.tarotcards.util.AdapterLyrics;
import com.renrenix.tarotcards.util.AdapterScheme;
import com.renrenix.tarotcards.util.AdapterThrow;
import com.renrenix.tarotcards.util.AdapterWeight;
import com.renrenix.tarotcards.util.Country;
import com.renrenix.tarotcards.util.ItemImage;
import com.renrenix.tarotcards.util.Letra;
import com.renrenix.tarotcards.util.Lyric;
import com.renrenix.tarotcards.util.Scheme;
import com.renrenix.tarotcards.util.Throw;
import com.renrenix.tarotcards.util.WeightBelt;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class ListsTest extends AppHost {

	void offline() {
		shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
	}

	String opened() {
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		return intent.getDataString();
	}

	String drawable(ImageView img) {
		return activity.getResources().getResourceEntryName(shadowOf(img.getDrawable()).getCreatedFromResId());
	}

	String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void countryAndWeightRowsOpenTheirUrl() throws Exception {
		launch();
		list().setAdapter(new AdapterCountry(activity, new ArrayList<Country>(Arrays.asList(new Country("Spain", "http://example.org/es.pdf"), new Country("Japan", "http://example.org/jp.pdf")))));
		assertEquals("Japan", text(row(1), R.id.tv_letra));
		row(1).performClick();
		assertEquals("http://example.org/jp.pdf", opened());
		assertEquals("http://example.org/jp.pdf", sp.getString("last_url_count", ""));
		assertEquals(true, sp.getBoolean("show_country", false));
		list().setAdapter(new AdapterWeight(activity, new ArrayList<WeightBelt>(Arrays.asList(new WeightBelt("White", "http://example.org/w.pdf"), new WeightBelt("Black", "http://example.org/b.pdf")))));
		row(1).performClick();
		assertEquals("http://example.org/b.pdf", opened());
		assertEquals("http://example.org/b.pdf", sp.getString("last_weight_url", ""));
		offline();
		row(0).performClick();
		assertEquals(activity.getString(R.string.no_connection_message), ShadowToast.getTextOfLatestToast());
		assertEquals("http://example.org/b.pdf", sp.getString("last_weight_url", ""));
	}

	@Test
	public void lyricsOpenTheWikiOfTheLanguageOrTheStoredText() throws Exception {
		launch();
		ArrayList<Lyric> lyrics = new ArrayList<Lyric>();
		lyrics.add(new Lyric("The Fool", "http://en.example/fool", "http://es.example/loco", "Part one", "Part two"));
		lyrics.add(new Lyric("The Moon", "http://en.example/moon", "http://es.example/luna", true));
		list().setAdapter(new AdapterLyrics(activity, lyrics));
		row(0).findViewById(R.id.list_image).performClick();
		assertEquals("http://en.example/fool", opened());
		sp.edit().putString("language", "es").commit();
		row(0).findViewById(R.id.list_image).performClick();
		assertEquals("http://es.example/loco", opened());
		offline();
		row(0).findViewById(R.id.list_image).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("The Fool", shadowOf(dialog).getTitle().toString());
		assertEquals("Part one\n\nPart two", shadowOf(dialog).getMessage().toString());
		row(1).findViewById(R.id.list_image).performClick();
		assertEquals(activity.getString(R.string.no_connection_message), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void schemeIconsFollowTheTypeAndTapShowsItsPicture() throws Exception {
		launch();
		ArrayList<Scheme> schemes = new ArrayList<Scheme>();
		String[] types = {"meme", "funny_inspi", "chinese", "tatjap", "other"};
		for (int i = 0; i < types.length; i++) {
			schemes.add(new Scheme(i, "Scheme " + i, types[i]));
		}
		list().setAdapter(new AdapterScheme(activity, schemes));
		String[] icons = {"meme", "belt", "images4", "images5", "icon_small"};
		for (int i = 0; i < icons.length; i++) {
			assertEquals(icons[i], drawable((ImageView) row(i).findViewById(R.id.img_icon)));
		}
		row(1).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Scheme 1", shadowOf(dialog).getTitle().toString());
		waitForPicture((ImageView) shadowOf(dialog).getView());
	}

	@Test
	public void imagesShowTheirDrawableAndLetrasTheirText() throws Exception {
		launch();
		list().setAdapter(new AdapterImages(activity, new ArrayList<ItemImage>(Arrays.asList(new ItemImage("card3"), new ItemImage("no_such_image")))));
		assertEquals("card3", drawable((ImageView) row(0).findViewById(R.id.img)));
		assertEquals("icon_small", drawable((ImageView) row(1).findViewById(R.id.img)));
		list().setAdapter(new AdapterList(activity, new ArrayList<Letra>(Arrays.asList(new Letra("c", "t", "First"), new Letra("c", "t", "Second")))));
		assertEquals("Second", text(row(1), R.id.tv_letra));
	}

	@Test
	public void throwsShowTheCardsOfTheirDeck() throws Exception {
		launch();
		ArrayList<Throw> throwsList = new ArrayList<Throw>();
		throwsList.add(new Throw(new String[] {"1", "8", "40"}, "Will it rain?", "2026-12-01"));
		throwsList.add(new Throw(new String[] {"0", "5", "9"}, "Love?", ""));
		list().setAdapter(new AdapterThrow(activity, throwsList));
		String[][] decks = {{"card0", "card5", "card9"}, {"a_card0", "a_card5", "a_card9"}, {"sp_card_1", "sp_card_10", "sp_card_48"}};
		for (int type = 1; type <= 3; type++) {
			sp.edit().putInt("type_throw", type).commit();
			View row = row(type == 3 ? 0 : 1);
			int[] cards = {R.id.card_1, R.id.card_2, R.id.card_3};
			String[] expected = decks[type - 1];
			for (int i = 0; i < 3; i++) {
				assertEquals(expected[i], drawable((ImageView) row.findViewById(cards[i])));
			}
			row.performClick();
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			LinearLayout shown = (LinearLayout) shadowOf(dialog).getView();
			for (int i = 0; i < 3; i++) {
				assertEquals(expected[i], drawable((ImageView) shown.getChildAt(i)));
			}
		}
		assertEquals("Will it rain?", text(row(0), R.id.tv_letra));
		assertEquals("2026-12-01", text(row(0), R.id.tv_letra_artist));
		assertEquals("Will it rain?", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
	}
}
