/*
 * Builds the rows of a conference list shown inside DetailActivity, each with the item name and a
 * fixed icon, plus a bold title header or a separator line, and a random phrase at two fixed
 * positions. The constructor gathers what all rows share (font, preferences, connectivity, two
 * phrases and the activity's media player), so the context must be a DetailActivity or its casts
 * fail. Tapping a row stores its position under "curr_conf" and hands the item to the activity to
 * play.
 */
package com.renrenix.tarotcards.util;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renrenix.tarotcards.DetailActivity;
import com.renrenix.tarotcards.R;

import java.util.ArrayList;

public class AdapterConf extends ArrayAdapter<Conference> {

	private final Activity context;
	ArrayList<Conference> items = new ArrayList<Conference>();
	Typeface custom_font;
	public SharedPreferences sp;
	boolean connected = false;
	int img_dimen = 0;
	int ad_position = 21;
	String phrase_1 = "", phrase_2 = "";
	boolean ads_free = false;
	MediaPlayer mp;
	AdapterConf adapter = this;

	public AdapterConf(Activity context, ArrayList<Conference> items) {
		super(context, R.layout.list_letras2, items);
		this.context = context;
		custom_font = DetailActivity.getDefaultTypeface(context);
		this.items = items;
		img_dimen = context.getResources().getDimensionPixelOffset(
				R.dimen.icon_dimen);
		sp = PreferenceManager.getDefaultSharedPreferences(context);
		connected = PathsAndUtils.isOnline(context);
		// Both phrases are drawn once per adapter, so they stay the same while the list scrolls.
		phrase_1 = ((DetailActivity) context).getRandomPhrase();
		phrase_2 = ((DetailActivity) context).getRandomPhrase();
		mp = ((DetailActivity) context).getMediaPlayer();
		((TextView) ((DetailActivity) context)
				.findViewById(R.id.player_item_name)).setTypeface(custom_font);
		// ads_free becomes true only when the stored "wachuplin" value equals this exact number,
		// and the default 0 leaves it false.
		if (sp.getInt("wachuplin", 0) == 1027)
			ads_free = true;
	}

	public View getView(final int position, View view, ViewGroup parent) {
		LayoutInflater inflater = context.getLayoutInflater();
		// Each call inflates a fresh row, so settings made below for one position, such as the
		// phrase visibility, never carry over to another row.
		View rowView = inflater.inflate(R.layout.list_letras2, null, true);
		((TextView) rowView.findViewById(R.id.tv_letra))
				.setTypeface(custom_font);
		((TextView) rowView.findViewById(R.id.tv_letra)).setText(String
				.valueOf(items.get(position).item_name));
		((ImageView) rowView.findViewById(R.id.img_prev))
				.setImageDrawable(context.getResources().getDrawable(
						R.drawable.conference));
		
		((TextView) rowView.findViewById(R.id.tv_letra_views))
				.setTypeface(custom_font);
		
		rowView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					// The position is committed before playback starts, and any exception from
					// either step is swallowed, so a failing tap does nothing visible.
					sp.edit().putInt("curr_conf", position).commit();
					((DetailActivity) context)
							.play_conference(adapter.items.get(position));
				} catch (Exception ignn) {
				}
			}
		});		
		
		// A non-empty title takes precedence: that row gets the header and no separator, even when
		// finish_tuto is 1.
		if (items.get(position).title.length() > 0) {
			((TextView) rowView.findViewById(R.id.tv_title)).setTypeface(
					custom_font, Typeface.BOLD);
			((TextView) rowView.findViewById(R.id.tv_title))
					.setText(String.valueOf(items.get(position).title));
			rowView.findViewById(R.id.linear_title).setVisibility(View.VISIBLE);
		} else if (items.get(position).finish_tuto == 1) {
			// separator line below the last item of the tutorial
			int padding = context.getResources().getDimensionPixelOffset(
					R.dimen.separator);
			LinearLayout lin = (LinearLayout) rowView
					.findViewById(R.id.layout_container);
			// The line spans the full width and is twice the separator dimension tall, so a 2px
			// dimension gives a 4px line.
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, padding * 2);
			lp.gravity = Gravity.CENTER;
			View vv = new View(this.context);
			vv.setLayoutParams(lp);
			vv.setBackgroundColor(context.getResources()
					.getColor(R.color.black));
			lin.addView(vv);
		}
		
		// A phrase appears only at positions 11 and 32, and only when it is non-empty, so a list
		// of fewer than 12 rows shows no phrase and one of fewer than 33 rows shows only the
		// first.
		if (position == 11 && phrase_1.length() > 0) {
			((TextView) rowView.findViewById(R.id.tv_phrase))
					.setVisibility(View.VISIBLE);
			((TextView) rowView.findViewById(R.id.tv_phrase))
					.setOnClickListener(null);
			((TextView) rowView.findViewById(R.id.tv_phrase))
					.setTypeface(custom_font);
			((TextView) rowView.findViewById(R.id.tv_phrase)).setText(String
					.valueOf(phrase_1));
		}
		
		if (position == 32 && phrase_2.length() > 0) {
			((TextView) rowView.findViewById(R.id.tv_phrase))
					.setVisibility(View.VISIBLE);
			((TextView) rowView.findViewById(R.id.tv_phrase))
					.setOnClickListener(null);
			((TextView) rowView.findViewById(R.id.tv_phrase))
					.setTypeface(custom_font);
			((TextView) rowView.findViewById(R.id.tv_phrase)).setText(String
					.valueOf(phrase_2));
		}

		rowView.setAlpha(0.93f);
		return rowView;
	}
}
