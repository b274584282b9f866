/*
 * Renders image tiles whose picture is a drawable looked up by each item's resource_name within
 * the app's own package. No text or click handling is set on the tiles. The constructor also sets
 * ads_free when the stored "wachuplin" value matches a fixed number.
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

import com.renrenix.tarotcards.DetailActivity;
import com.renrenix.tarotcards.R;

import java.util.ArrayList;

public class AdapterImages extends ArrayAdapter<ItemImage> {

	private final Activity context;
	ArrayList<ItemImage> items = new ArrayList<ItemImage>();
	Typeface custom_font;
	public SharedPreferences sp;
	boolean connected = false;
	boolean ads_free = false;
	AdapterImages adapter = this;

	public AdapterImages(Activity context, ArrayList<ItemImage> items) {
		super(context, R.layout.list_cate, items);
		this.context = context;
		custom_font = DetailActivity.getDefaultTypeface(context);
		this.items = items;
		sp = PreferenceManager.getDefaultSharedPreferences(context);
		connected = PathsAndUtils.isOnline(context);
		if (sp.getInt("wachuplin", 0) == 1027)
			ads_free = true;
	}

	public View getView(final int position, View view, ViewGroup parent) {
		LayoutInflater inflater = context.getLayoutInflater();
		View rowView = inflater.inflate(R.layout.list_cate, null, true);
		
		try {
			// getIdentifier returns 0 when no drawable has that name, so the id > 0 check leaves
			// the layout's own image in place. Any exception during the lookup is swallowed the
			// same way, leaving the tile as inflated.
			int id = context.getResources().getIdentifier(items.get(position).resource_name, "drawable", context.getPackageName());
			if (id > 0) {
				((ImageView) rowView.findViewById(R.id.img))
					.setImageDrawable(context.getResources().getDrawable(
					id));
			}
		} catch (Exception ignn) {}

		rowView.setAlpha(0.94f);
		return rowView;
	}
}
