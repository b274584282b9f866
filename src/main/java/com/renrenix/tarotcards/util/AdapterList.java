/*
 * Renders a plain list of Letra items, each row showing its letra text in the default typeface at
 * 0.89 opacity, with no click handling of its own.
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
import android.widget.TextView;

import com.renrenix.tarotcards.DetailActivity;
import com.renrenix.tarotcards.R;

import java.util.ArrayList;

public class AdapterList extends ArrayAdapter<Letra> {

	private final Activity context;
	ArrayList<Letra> items = new ArrayList<Letra>();
	Typeface custom_font;
	public SharedPreferences sp;
	AdapterList adapter = this;

	public AdapterList(Activity context, ArrayList<Letra> items) {
		super(context, R.layout.list_letras, items);
		this.context = context;
		custom_font = DetailActivity.getDefaultTypeface(context);
		this.items = items;
		sp = PreferenceManager.getDefaultSharedPreferences(context);
	}

	public View getView(final int position, View view, ViewGroup parent) {
		LayoutInflater inflater = context.getLayoutInflater();
		// A new row is inflated on every call, and String.valueOf turns a null letra into the text
		// "null" rather than throwing.
		View rowView = inflater.inflate(R.layout.list_letras, null, true);
		((TextView) rowView.findViewById(R.id.tv_letra))
				.setTypeface(custom_font);
		((TextView) rowView.findViewById(R.id.tv_letra)).setText(String
				.valueOf(items.get(position).letra));
		rowView.setAlpha(0.89f);
		return rowView;
	}
}
