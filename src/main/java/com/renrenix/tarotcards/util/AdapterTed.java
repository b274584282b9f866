/*
 * Builds one list row per VideoTed item and wires its taps. A row tap plays the item through
 * DetailActivity and records it. The heart icon toggles the item in a favourites string. The
 * preview image first loads a thumbnail and then becomes a second play button. Favourites,
 * per-item view counts, the current position and a recent list all live in the default
 * SharedPreferences, so getView shows what launch_vid and the favourite toggle last wrote. The
 * host Activity must be a DetailActivity, because the constructor and launch_vid cast to it.
 */
package com.renrenix.tarotcards.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.renrenix.tarotcards.DetailActivity;
import com.renrenix.tarotcards.R;

import java.util.ArrayList;

public class AdapterTed extends ArrayAdapter<VideoTed> {
    private final Activity context;
    ArrayList<VideoTed> items  = new ArrayList<VideoTed>();
    boolean connected = false;
    int img_dimen = 0;
    int ad_position = 21;
    Typeface custom_font;
    public SharedPreferences sp;
    AdapterTed adapter;
    String phrase_1= "";
    String phrase_2= "";
    MediaPlayer mp;

    public AdapterTed(Activity context, ArrayList<VideoTed> items) {
        super(context, R.layout.list_letras2, items);
        adapter = this;
        this.context = context;
        custom_font = DetailActivity.getDefaultTypeface(context);
        this.items = items;
        img_dimen = context.getResources().getDimensionPixelOffset(R.dimen.icon_dimen);
        sp = PreferenceManager.getDefaultSharedPreferences(context);
        connected = PathsAndUtils.isOnline(context);

        // Throws ClassCastException for any other host. Both phrases are drawn once here, so a row
        // keeps the same phrase each time it is rebuilt while scrolling.
        DetailActivity activity = (DetailActivity) context;
        phrase_1 = activity.getRandomPhrase();
        phrase_2 = activity.getRandomPhrase();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = context.getLayoutInflater();
        // A fresh row is inflated on every call and convertView is ignored. So a revealed preview,
        // an added separator or a phrase set on one row never carries over to another position,
        // and a revealed row goes back to its plain state once rebuilt.
        @SuppressLint("InflateParams") View rowView = inflater.inflate(R.layout.list_letras2, null, true);
        ((TextView) rowView.findViewById(R.id.tv_letra)).setTypeface(custom_font);
        ((TextView) rowView.findViewById(R.id.tv_letra)).setText(String.valueOf(items.get(position).name));

        TextView tv_views = ((TextView) rowView.findViewById(R.id.tv_letra_views));
        tv_views.setTypeface(custom_font);

        rowView.findViewById(R.id.img_prev).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Connectivity is checked again at tap time rather than relying on the state seen
                // when the adapter was built.
                if(CallPhpServer.isOnline(context))
                    reveal_img(rowView, position);
                else{
                    DetailActivity.showMessage(context.getResources().getString(R.string.no_connection_message), context);
                }
            }
        });

        rowView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                try{
                    // Any exception from playing or recording the item is swallowed, so a tap on a
                    // row never propagates an error.
                    launch_vid(position);
                }catch (Exception e){}
            }
        });

        rowView.findViewById(R.id.img_icon).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                try{
                    // Favourites are stored as ids each followed by "--", for example "a--b--".
                    String all_favs = sp.getString("favs_ted", "");
                    if(PathsAndUtils.hasId(all_favs, items.get(position).item_id)){//remove it
                        // The leading "--" gives the first id a delimiter on both sides, so only a
                        // whole id matches. For "a--b--" and id "a": "--a--b--" becomes "--b--",
                        // and substring(2) leaves "b--".
                        all_favs = ("--" + all_favs).replace("--" + items.get(position).item_id + "--", "--").substring(2);
                        // commit writes synchronously, so the next getView for this item reads the
                        // updated string.
                        sp.edit().putString("favs_ted", all_favs).commit();
                        // The in-memory flag and the row's look are updated at once. A light blue
                        // background marks a non-favourite and white marks a favourite, the same
                        // rule getView applies below.
                        items.get(position).fav = false;

                        ((ImageView)rowView.findViewById(R.id.img_icon)).setImageDrawable(context.getResources().getDrawable(R.drawable.fav));
                        rowView.findViewById(R.id.layout_main).setBackgroundColor(context.getResources().getColor(R.color.blue_light));

                    }else{
                        all_favs += items.get(position).item_id + "--";
                        sp.edit().putString("favs_ted", all_favs).commit();
                        items.get(position).fav = true;

                        ((ImageView)rowView.findViewById(R.id.img_icon)).setImageDrawable(context.getResources().getDrawable(R.drawable.fav2));
                        rowView.findViewById(R.id.layout_main).setBackgroundColor(Color.WHITE);
                    }
                }catch(Exception e){}

            }
        });

        // The initial icon and background come from the stored string, not from the item's fav
        // field.
        if (PathsAndUtils.hasId(sp.getString("favs_ted", ""), items.get(position).item_id)) {
            ((ImageView)rowView.findViewById(R.id.img_icon)).setImageDrawable(context.getResources().getDrawable(R.drawable.fav2));
            rowView.findViewById(R.id.layout_main).setBackgroundColor(Color.WHITE);

        }else {
            ((ImageView)rowView.findViewById(R.id.img_icon)).setImageDrawable(context.getResources().getDrawable(R.drawable.fav));
            rowView.findViewById(R.id.layout_main).setBackgroundColor(context.getResources().getColor(R.color.blue_light));
        }

        // A non-empty title shows the header block. Otherwise, an item with finish_tuto equal to 1
        // gets a black bar twice the separator dimension tall, appended at the end of
        // layout_container.
        if (items.get(position).title.length() > 0) {
            ((TextView) rowView.findViewById(R.id.tv_title)).setTypeface(custom_font, Typeface.BOLD);
            ((TextView) rowView.findViewById(R.id.tv_title)).setText(String.valueOf(items.get(position).title));
            rowView.findViewById(R.id.linear_title).setVisibility(View.VISIBLE);
        }else if(items.get(position).finish_tuto==1){
            int height = context.getResources().getDimensionPixelOffset(R.dimen.separator);

            LinearLayout layout = (LinearLayout)rowView.findViewById(R.id.layout_container);

            View separator_view = new View(context);
            LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                height * 2);
            ll.gravity = Gravity.CENTER;
            separator_view.setLayoutParams(ll);
            separator_view.setBackgroundColor(context.getResources().getColor(R.color.black));

            layout.addView(separator_view);
        }

        // The count is written by launch_vid. Items never played keep the count and eye icon as
        // the layout declares them.
        if(sp.getInt("views_" + items.get(position).item_id, 0) > 0){
            tv_views.setVisibility(View.VISIBLE);
            tv_views.setText(String.valueOf(sp.getInt("views_" + items.get(position).item_id, 0)));
            ((ImageView) rowView.findViewById(R.id.img_eye)).setVisibility(View.VISIBLE);
        }

        // The phrases appear only at positions 11 and 32, and only when non-empty.
        if(position == 11 && phrase_1.length() > 0){
            ((TextView) rowView.findViewById(R.id.tv_phrase)).setVisibility(View.VISIBLE);
            ((TextView) rowView.findViewById(R.id.tv_phrase)).setOnClickListener(null);

            ((TextView)rowView.findViewById(R.id.tv_phrase)).setTypeface(custom_font);
            ((TextView)rowView.findViewById(R.id.tv_phrase)).setText(String.valueOf(phrase_1));
        }

        if(position == 32 && phrase_2.length() > 0){
            ((TextView) rowView.findViewById(R.id.tv_phrase)).setVisibility(View.VISIBLE);
            ((TextView) rowView.findViewById(R.id.tv_phrase)).setOnClickListener(null);

            ((TextView)rowView.findViewById(R.id.tv_phrase)).setTypeface(custom_font);
            ((TextView)rowView.findViewById(R.id.tv_phrase)).setText(String.valueOf(phrase_2));
        }

        rowView.setAlpha(0.93f);
        return rowView;
    }

    /**
     * Bumps this item's play count, stores its position under "curr_conf", starts playback, then
     * moves the id to the front of the recent list.
     */
    public void launch_vid(int position){
        sp.edit().putInt("views_" + items.get(position).item_id, sp.getInt("views_" + items.get(position).item_id, 0)+1).commit();
        sp.edit().putInt("curr_conf", position).commit();
        ((DetailActivity)context).playTed(items.get(position));

        //CHECK RECENT
        String all_recent = sp.getString("recent_vids_ted", "");
        // The recent list holds ids joined by "---", newest first. Played ids are moved, not
        // repeated. For "b---c": playing "c" gives "c---b", and playing "d" gives "d---b---c".
        if(all_recent.length() > 0){
            String[] a = all_recent.split("---");
            boolean in_list = false;
            for(String s : a){
                if (s.equals(items.get(position).item_id)) {
                    in_list = true;
                    break;
                }
            }
            if(!in_list){
                // Once the list has more than 25 entries, the text after the last "---" is dropped
                // before the new id is prepended, so the list stops growing.
                if (a.length > 25)
                    sp.edit().putString("recent_vids_ted", items.get(position).item_id + "---" + sp.getString("recent_vids_ted", "").substring(0, sp.getString("recent_vids_ted", "").lastIndexOf("---"))).commit();
                else
                    sp.edit().putString("recent_vids_ted", items.get(position).item_id + "---" + sp.getString("recent_vids_ted", "")).commit();
            }else{
                // Rebuilds the list with the played id first and every other id in its old order.
                // The counter caps how many old entries are copied.
                int count = 0;
                String aux_recent = items.get(position).item_id;
                for(String s : a){
                    if(!s.equals(items.get(position).item_id))
                        aux_recent += "---" + s;
                    if(count > 25)
                        break;
                    count++;
                }
                sp.edit().putString("recent_vids_ted", aux_recent).commit();
            }

        }else{
            // The first entry is stored without any delimiter.
            sp.edit().putString("recent_vids_ted", items.get(position).item_id).commit();
        }

    }

    /**
     * Turns a row's preview into a loaded thumbnail plus options. The image is widened to the ad
     * height dimension and shows the loading drawable until Glide delivers a center-cropped bitmap
     * from a public image service URL built from the item id.
     */
    public void reveal_img(View rowView, final int position){
        //LOAD IMG VIA GLIDE
        String url_img = "https://archive.org/services/img/" + items.get(position).item_id;

        final ImageView img = ((ImageView) rowView.findViewById(R.id.img_prev));
        try{
            int height_ad = context.getResources().getDimensionPixelOffset(R.dimen.height_ad);
            img.setLayoutParams(new LinearLayout.LayoutParams(height_ad, LinearLayout.LayoutParams.WRAP_CONTENT));
            img.setPadding(0, 0, 0, 0);
            img.setImageDrawable(context.getResources().getDrawable(R.drawable.loading));

            Glide.with(context).asBitmap().load(url_img)
                    .centerCrop()
                    .placeholder(R.drawable.loading)
                    .into(new CustomTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                            // Set from the callback, so the bitmap lands on whatever view this row
                            // object is when the load finishes.
                            img.setImageBitmap(resource);
                        }

                        @Override
                        public void onLoadCleared(Drawable placeholder) {

                        }
                    });
        }catch (Exception e){}


        rowView.findViewById(R.id.linear_options).setVisibility(View.VISIBLE);
        // Replaces the listener set in getView, so later taps on the thumbnail play the item
        // instead of loading it again.
        rowView.findViewById(R.id.img_prev).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                launch_vid(position);
            }
        });

        rowView.findViewById(R.id.img_expand).setVisibility(View.GONE);
        rowView.findViewById(R.id.img_share).setVisibility(View.GONE);
    }
}
