/*
 * Renders course video rows, each showing the video's name, or its title when that is non-empty,
 * beside a fixed course icon on a white background. When an item's position is zero or more, its
 * image area becomes tappable and sends the activity to that list position. Rows with a negative
 * position get no listener. The context must be a DetailActivity for that click to work.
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
import java.util.Random;

public class AdapterCourse extends ArrayAdapter<Video> {

	private final Activity context;
	ArrayList<Video> items = new ArrayList<Video>();
	Typeface custom_font;
	public SharedPreferences sp;
	boolean ad_placed = false;
	int selected_pos = 4;
	boolean connected = false;
	int img_dimen = 0;
	boolean type_ad = false;
	AdapterCourse adapter = this;

	public AdapterCourse(Activity context, ArrayList<Video> items) {
		super(context, R.layout.list_letras, items);
		this.context = context;
		custom_font = DetailActivity.getDefaultTypeface(context);
		this.items = items;
		img_dimen = context.getResources().getDimensionPixelOffset(
				R.dimen.icon_dimen);
		sp = PreferenceManager.getDefaultSharedPreferences(context);
		connected = PathsAndUtils.isOnline(context);
		type_ad = new Random().nextBoolean();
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
						R.drawable.course));

		((TextView) rowView.findViewById(R.id.tv_letra_views))
				.setTypeface(custom_font);

		// A negative position marks an item with no target, while position 0 is still linkable.
		if (items.get(position).position >= 0)
			rowView.findViewById(R.id.list_image).setOnClickListener(
					new OnClickListener() {

						@Override
						public void onClick(View v) {
							((DetailActivity) context)
									.goto_list_position(adapter.items
											.get(position).position);
						}
					});

		// The title overwrites the name set above, so a row shows its name only when the title is
		// empty.
		if (items.get(position).title.length() > 0)
			((TextView) rowView.findViewById(R.id.tv_letra))
					.setText(String.valueOf(items.get(position).title));

		return rowView;
	}
}
