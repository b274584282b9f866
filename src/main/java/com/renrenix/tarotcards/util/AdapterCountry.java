/*
 * Renders a list of countries inside DetailActivity, each row showing the country name on a white
 * background with a fixed list icon. When a row is tapped while online, it closes the activity's
 * dialog, stores a flag and the country's URL in preferences, and asks the activity to open that
 * URL. Offline, the tap only shows a no-connection message. The context must be a DetailActivity
 * for the click casts to succeed.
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

public class AdapterCountry extends ArrayAdapter<Country> {

	private final Activity context;
	ArrayList<Country> items = new ArrayList<Country>();
	Typeface custom_font;
	public SharedPreferences sp;
	AdapterCountry adapter = this;

	public AdapterCountry(Activity context, ArrayList<Country> items) {
		super(context, R.layout.list_letras, items);
		this.context = context;
		custom_font = DetailActivity.getDefaultTypeface(context);
		this.items = items;
		sp = PreferenceManager.getDefaultSharedPreferences(context);
	}

	public View getView(final int position, View view, ViewGroup parent) {
		LayoutInflater inflater = context.getLayoutInflater();
		View rowView = inflater.inflate(R.layout.list_letras, null, true);
		rowView.findViewById(R.id.list_image).setBackgroundColor(Color.WHITE);
		((TextView) rowView.findViewById(R.id.tv_letra))
				.setTypeface(custom_font);
		((TextView) rowView.findViewById(R.id.tv_letra)).setText(String
				.valueOf(items.get(position).name));
		((ImageView) rowView.findViewById(R.id.img_icon))
				.setImageDrawable(context.getResources().getDrawable(
						R.drawable.ico_list));

		rowView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Connectivity is checked at tap time, not when the adapter is built.
				if (PathsAndUtils.isOnline(context)) {
					((DetailActivity) context).hideDialog();
					// show_country and last_url_count each get their own commit before the page
					// opens, so both are already stored by the time showPDFCate runs.
					sp.edit().putBoolean("show_country", true).commit();
					sp.edit()
							.putString("last_url_count",
									adapter.items.get(position).url).commit();
					((DetailActivity) context).showPDFCate(
							adapter.items.get(position).url, context);
				} else {
					DetailActivity.showMessage(context
							.getResources().getString(
									R.string.no_connection_message), context);
				}
			}
		});

		rowView.setAlpha(0.94f);
		return rowView;
	}
}
