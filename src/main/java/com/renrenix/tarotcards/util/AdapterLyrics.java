/*
 * Renders lyric rows with a title and a fixed lyric icon. Tapping the image area while online
 * opens the lyric's wiki page in the app's language, and offline it shows the stored lyric text.
 * The language preference picks the Spanish page only for "es", and any other value, or none,
 * gives the English page. The context must be a DetailActivity.
 */
package com.renrenix.tarotcards.util;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.renrenix.tarotcards.DetailActivity;
import com.renrenix.tarotcards.R;

import java.util.ArrayList;

public class AdapterLyrics extends ArrayAdapter<Lyric> {

	private final Activity context;
	ArrayList<Lyric> items = new ArrayList<Lyric>();
	Typeface custom_font;
	public SharedPreferences sp;
	boolean ads_free = false;
	AdapterLyrics adapter = this;

	public AdapterLyrics(Activity context, ArrayList<Lyric> items) {
		super(context, R.layout.list_cate, items);
		this.context = context;
		custom_font = DetailActivity.getDefaultTypeface(context);
		this.items = items;
		sp = PreferenceManager.getDefaultSharedPreferences(context);
		if (sp.getInt("wachuplin", 0) == 1027)
			ads_free = true;
	}

	public View getView(final int position, View view, ViewGroup parent) {
		LayoutInflater inflater = context.getLayoutInflater();
		View rowView = inflater.inflate(R.layout.list_cate, null, true);
		((TextView) rowView.findViewById(R.id.tv_cate)).setTypeface(custom_font);
		((TextView) rowView.findViewById(R.id.tv_cate)).setText(items.get(position).title);

		// Only the image area listens for taps, not the whole row.
		rowView.findViewById(R.id.list_image).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Connectivity is checked at tap time. Offline, part1 and part2 must both be
				// non-empty for the lyric to show, and if either is empty the no-connection
				// message appears instead.
				if (PathsAndUtils.isOnline(context)) {

					// show_wiki is committed before the page is requested, so it is already stored
					// when showPDFCate runs.
					sp.edit().putBoolean("show_wiki", true).commit();
					if (sp.getString("language", "en").equals("es")) {
						((DetailActivity) context).showPDFCate(
								adapter.items.get(position).wiki_es, context);
					} else {
						((DetailActivity) context).showPDFCate(adapter.items
								.get(position).wiki_en, context);
					}

				} else {
					// offline: fall back to the stored lyric text when available
					if (adapter.items.get(position).part1.length() > 0
							&& adapter.items.get(position).part2.length() > 0) {
						((DetailActivity) context).showLyric(
								adapter.items.get(position), context);
					} else
						DetailActivity.showMessage(context
								.getResources().getString(
										R.string.no_connection_message),
								context);
				}
			}
		});

		((ImageView) rowView.findViewById(R.id.img))
				.setImageDrawable(context.getResources().getDrawable(
						R.drawable.lyric));

		rowView.setAlpha(0.92f);
		return rowView;
	}
}
