/*
 * Fills a list with one row per Scheme. Each row shows the scheme's name in the bold default
 * typeface and an icon picked from its type string. Tapping a row checks connectivity at that
 * moment. When online, it passes the scheme and the whole list to the hosting DetailActivity's
 * dialog; otherwise it shows a no-connection message. The context is cast to DetailActivity on
 * click, so the adapter must be built with one.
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

public class AdapterScheme extends ArrayAdapter<Scheme> {

	
	private final Activity context;
	ArrayList<Scheme> items = new ArrayList<Scheme>();
	Typeface custom_font;
	
	//Share Prefs
	public SharedPreferences sp;
	boolean connected = false, ads_free = false;
	AdapterScheme adapter = this;
	

	
	
	public AdapterScheme(Activity context, ArrayList<Scheme> items) {
		   super(context, R.layout.list_letras, items);
		   this.context = context;
		   custom_font = DetailActivity.getDefaultTypeface(context);
		   this.items = items;
		   sp = PreferenceManager.getDefaultSharedPreferences(context);
		   
		   connected = PathsAndUtils.isOnline(context);
		   if(sp.getInt("wachuplin",0) == 1027) ads_free=true;
	}
	
	
	  
	  
	  
	  @Override
	  public View getView(final int position, View convertView, ViewGroup parent) {
	    // A fresh row is inflated on every call and convertView is ignored, so no state from
	    // another row is carried over.
	    LayoutInflater inflater = context.getLayoutInflater();
	    View convertedView = inflater.inflate(R.layout.list_letras, null,
	                true);
	   
	    
	    TextView textview = (TextView) convertedView.findViewById(R.id.tv_letra);
	    textview.setTypeface(custom_font, Typeface.BOLD);
	    textview.setText(String.valueOf(items.get(position).name));
	    
	    
	    // Order matters: "meme" and "inspi" are substring tests checked first, so a type
	    // containing either wins over everything else, while "chinese" and "tatjap" must match
	    // exactly; any other type gets the default small icon.
	    if(items.get(position).type.contains("meme")){
	    	ImageView icon = (ImageView) convertedView.findViewById(R.id.img_icon);
	        icon.setImageDrawable(context.getResources().getDrawable(R.drawable.meme));
	    }
	    else if(items.get(position).type.contains("inspi")){
	    	ImageView icon = (ImageView) convertedView.findViewById(R.id.img_icon);
	        icon.setImageDrawable(context.getResources().getDrawable(R.drawable.belt));
	    }
	    else if(items.get(position).type.equals("chinese")){
	    	ImageView icon = (ImageView) convertedView.findViewById(R.id.img_icon);
	        icon.setImageDrawable(context.getResources().getDrawable(R.drawable.images4));
	    }
	    else if(items.get(position).type.equals("tatjap")){
	    	ImageView icon = (ImageView) convertedView.findViewById(R.id.img_icon);
	        icon.setImageDrawable(context.getResources().getDrawable(R.drawable.images5));
	    }
	    else{
	    	ImageView icon = (ImageView) convertedView.findViewById(R.id.img_icon);
	        icon.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_small));
	    }

	    convertedView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Connectivity is checked again at tap time instead of using the value cached in
				// the constructor, so a connection lost after the list was built is caught.
				if(PathsAndUtils.isOnline(context)){
					((DetailActivity) context).showDialogScheme(items.get(position), items);
				}else{
					DetailActivity.showMessage(context.getResources().getString(R.string.no_connection_message), context);
				}
			}
		});
	    convertedView.setAlpha(0.92f);
	    return convertedView;
	  }
	
}
