/*
 * Renders fighter rows showing the name in bold and a win - loss - draw record. A remote image is
 * added when the device was online at adapter creation and the item has an image URL. Taps are
 * consumed with no action, and image loading goes through the DetailActivity context.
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

public class AdapterFighters extends ArrayAdapter<Fighter> {

	private final Activity context;
	ArrayList<Fighter> items = new ArrayList<Fighter>();
	Typeface custom_font;
	public SharedPreferences sp;
	boolean connected = false;
	AdapterFighters adapter = this;

	public AdapterFighters(Activity context, ArrayList<Fighter> items) {
		super(context, R.layout.list_fighter, items);
		this.context = context;
		custom_font = DetailActivity.getDefaultTypeface(context);
		this.items = items;
		sp = PreferenceManager.getDefaultSharedPreferences(context);
		connected = PathsAndUtils.isOnline(context);
	}

	public View getView(final int position, View view, ViewGroup parent) {
		LayoutInflater inflater = context.getLayoutInflater();
		View rowView = inflater.inflate(R.layout.list_letras, null, true);
		Fighter curr_obj = items.get(position);
		String name = curr_obj.name;
		String img_url = curr_obj.img_url;

		((TextView) rowView.findViewById(R.id.tv_letra)).setTypeface(
				custom_font, Typeface.BOLD);
		((TextView) rowView.findViewById(R.id.tv_letra)).setText(String
				.valueOf(name));

		((TextView) rowView.findViewById(R.id.tv_letra_views))
				.setTypeface(custom_font);
		rowView.findViewById(R.id.tv_letra_views).setVisibility(View.VISIBLE);
		// The record joins win, loose and draw with " - ", so 10, 2 and 1 display as "10 - 2 - 1".
		String score = curr_obj.win + " - " + curr_obj.loose + " - "
				+ curr_obj.draw;
		((TextView) rowView.findViewById(R.id.tv_letra_views)).setText(String
				.valueOf(score));

		((ImageView) rowView.findViewById(R.id.img_icon)).setImageDrawable(null);

		// connected was sampled once in the constructor, so every row follows that state even if
		// connectivity changes later. An empty URL skips loading and leaves the icon cleared.
		if (connected && img_url.length() > 0)
			((DetailActivity) context).load_remote_img(img_url,
					(ImageView) rowView.findViewById(R.id.img_icon));

		// consumes the tap without any action
		rowView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
			}
		});

		rowView.setAlpha(0.92f);
		return rowView;
	}
}
