/*
 * Renders title-holder rows in white bold text on a black background, each with the holder's name,
 * weight class and a belt thumbnail. The thumbnail is fetched through the DetailActivity only when
 * the device was online at adapter creation and the URL is non-empty. Tapping a row while online
 * asks the activity to show a dialog for that fighter, and offline it shows a no-connection
 * message instead.
 */
package com.renrenix.tarotcards.util;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Color;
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

public class AdapterHolders extends ArrayAdapter<Fighter> {

	private final Activity context;
	ArrayList<Fighter> items = new ArrayList<Fighter>();
	Typeface custom_font;
	public SharedPreferences sp;
	boolean connected = false;
	AdapterHolders adapter = this;

	public AdapterHolders(Activity context, ArrayList<Fighter> items) {
		super(context, R.layout.list_fighter, items);
		this.context = context;
		custom_font = DetailActivity.getDefaultTypeface(context);
		this.items = items;
		sp = PreferenceManager.getDefaultSharedPreferences(context);
		connected = PathsAndUtils.isOnline(context);
	}

	public View getView(final int position, View view, ViewGroup parent) {
		LayoutInflater inflater = context.getLayoutInflater();
		View rowView = inflater.inflate(R.layout.list_holders, null, true);
		rowView.findViewById(R.id.list_image).setBackgroundColor(Color.BLACK);
		((TextView) rowView.findViewById(R.id.tv_letra)).setTextColor(Color.WHITE);
		// curr_obj is final so the click listener below captures the exact Fighter this row shows,
		// rather than looking it up again on tap.
		final Fighter curr_obj = items.get(position);
		String name = curr_obj.name;
		String img_url = curr_obj.belt_thumbnail;
		String type_fighter = curr_obj.weight_class;

		((TextView) rowView.findViewById(R.id.tv_letra)).setTypeface(
				custom_font, Typeface.BOLD);
		((TextView) rowView.findViewById(R.id.tv_letra)).setText(String
				.valueOf(name));

		((TextView) rowView.findViewById(R.id.tv_letra_views))
				.setTypeface(custom_font);
		// Underscores in the weight class become spaces, so "light_heavyweight" displays as "light
		// heavyweight".
		rowView.findViewById(R.id.tv_letra_views).setVisibility(View.VISIBLE);
		((TextView) rowView.findViewById(R.id.tv_letra_views)).setText(String
				.valueOf(type_fighter.replace("_", " ")));

		((ImageView) rowView.findViewById(R.id.img_icon)).setImageDrawable(null);

		if (connected && img_url.length() > 0)
			((DetailActivity) context).load_remote_img(img_url,
					(ImageView) rowView.findViewById(R.id.img_icon));

		rowView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Connectivity is rechecked at tap time, independently of the connected flag used
				// for the thumbnail.
				if (PathsAndUtils.isOnline(context)) {
					// show dialog
					  ((DetailActivity) context).showDialogFighter(curr_obj);
				} else {
					DetailActivity.showMessage(context
							.getResources().getString(
									R.string.no_connection_message), context);
				}
			}
		});

		rowView.setAlpha(0.92f);
		return rowView;
	}
}
