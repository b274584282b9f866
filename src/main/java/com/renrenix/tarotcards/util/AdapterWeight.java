/*
 * Binds WeightBelt items to list_letras rows that show each name with a fixed belt icon. Tapping a
 * row while online records a "show_weight" flag and the item's URL in default SharedPreferences,
 * then opens the URL as a PDF through DetailActivity; offline it shows the no-connection message
 * instead.
 */
package com.renrenix.tarotcards.util;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.renrenix.tarotcards.DetailActivity;
import com.renrenix.tarotcards.R;

import java.util.ArrayList;

public class AdapterWeight extends ArrayAdapter<WeightBelt> {

	private final Activity context;
	Typeface custom_font;
	public SharedPreferences sp;
	ArrayList<WeightBelt> items = new ArrayList<WeightBelt>();
	AdapterWeight adapter = this;

	public AdapterWeight(Activity context, ArrayList<WeightBelt> items) {

		super(context, R.layout.list_letras, items);
		this.context = context;
		custom_font = DetailActivity.getDefaultTypeface(context);
		this.items = items;
		sp = PreferenceManager.getDefaultSharedPreferences(context);
	}



	public View getView(final int position, View view, ViewGroup parent) {
		LayoutInflater inflater = context.getLayoutInflater();
		// Each call inflates a fresh row, so the click listener captures this row's own position.
		final View rowView = inflater.inflate(R.layout.list_letras, null, true);

		((TextView) rowView.findViewById(R.id.tv_letra)).setTypeface(custom_font);
		((TextView) rowView.findViewById(R.id.tv_letra)).setText(String.valueOf(items.get(position).name));

		((ImageView) rowView.findViewById(R.id.img_icon)).setImageDrawable(context.getResources().getDrawable(R.drawable.belt2));

		rowView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Both preference writes are committed before the PDF opens, so the stored URL is
				// already in place by the time the viewer is shown.
				if(PathsAndUtils.isOnline(context)) {
					sp.edit().putBoolean("show_weight", true).commit();
					sp.edit().putString("last_weight_url", items.get(position).url).commit();
					DetailActivity.showPDFCate(items.get(position).url, context);
				}else
					DetailActivity.showMessage(context.getResources().getString(R.string.no_connection_message), context);
			}
		});

		rowView.setAlpha(0.94f);
		return rowView;
	};
}
