/*
 * Binds a list of videos to rows inflated from list_letras2, showing each name, a favourite
 * toggle, a stored view count and optional title, separator and phrase rows. Favourites and
 * per-video view counts live in default SharedPreferences and are read back on every bind, so taps
 * change both the stored value and the row on screen. Tapping the thumbnail area loads the video's
 * YouTube preview through reveal_img and sets up the options bar; tapping the image area also
 * starts playback through the hosting DetailActivity. The adapter casts its Activity to
 * DetailActivity throughout, so it must be hosted by one.
 */
package com.renrenix.tarotcards.util;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.renrenix.tarotcards.DetailActivity;
import com.renrenix.tarotcards.R;

import java.util.ArrayList;
import java.util.Random;

public class AdapterVideos extends ArrayAdapter<Video> {

	private final Activity context;
	public SharedPreferences sp;
	ArrayList<Video> items = new ArrayList<Video>();
	Typeface custom_font;
	boolean ad_placed = false;
	AdapterVideos adapter = this;
	int selected_pos = 4;
	boolean connected = false;
	int img_dimen = 0;
	boolean type_ad = false;
	int ad_position = 21;
	String phrase_1 = "", phrase_2 = "";
	boolean ads_free = false;

	public AdapterVideos(Activity context, ArrayList<Video> items) {

		super(context, R.layout.list_letras2, items);
		this.context = context;
		custom_font = DetailActivity.getDefaultTypeface(context);

		this.items = items;
		img_dimen = context.getResources().getDimensionPixelOffset(R.dimen.icon_dimen);
		sp = PreferenceManager.getDefaultSharedPreferences(context);
		connected = PathsAndUtils.isOnline(context);
		type_ad = new Random().nextBoolean();

		update_orientation();

		// The two phrases are picked once per adapter, so the same text stays at rows 11 and 32
		// when rows are rebound during scrolling.
		phrase_1 = ((DetailActivity) context).getRandomPhrase();
		phrase_2 = ((DetailActivity) context).getRandomPhrase();

		// The connection is checked only here, so the meme load is skipped for the adapter's
		// lifetime if it starts offline.
		if(connected)
			((DetailActivity) context).loadMeme();

		// Stored unlock flag that disables ads
		if (sp.getInt("wachuplin", 0) == 1027)
			ads_free = true;
	}

	public void update_orientation()  {
	}

	/**
	 * A new row is inflated on every call instead of reusing the passed view, so each listener
	 * below captures its own row and position.
	 */
	public View getView(final int position, View view, ViewGroup parent) {
		LayoutInflater inflater = context.getLayoutInflater();
		final View rowView = inflater.inflate(R.layout.list_letras2, null, true);

		((TextView) rowView.findViewById(R.id.tv_letra)).setTypeface(custom_font);
		((TextView) rowView.findViewById(R.id.tv_letra)).setText(String.valueOf(items.get(position).name));
		final TextView tv_letra_views = (TextView) rowView.findViewById(R.id.tv_letra_views);
		tv_letra_views.setTypeface(custom_font);

		// "favs" holds ids each followed by "--", such as "a--b--", and hasId tests membership in
		// that string.
		if (PathsAndUtils.hasId(sp.getString("favs", ""), items.get(position).youtube_id)){
			((ImageView) rowView.findViewById(R.id.img_icon)).setImageDrawable(context.getResources().getDrawable(R.drawable.fav2));
		}else
			((ImageView) rowView.findViewById(R.id.img_icon)).setImageDrawable(context.getResources().getDrawable(R.drawable.fav));

		rowView.findViewById(R.id.layout_main).setBackgroundColor(context.getResources().getColor(R.color.blue_light));

		rowView.findViewById(R.id.img_icon).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					String favs = sp.getString("favs", "");
					if (PathsAndUtils.hasId(favs, items.get(position).youtube_id)) {
						// Prefixing "--" lets the first id match the same pattern as the others:
						// with favs "a--b--" and id "a", "--a--b--" becomes "--b--", and
						// substring(2) leaves "b--".
						String favs_new = ("--" + favs).replace("--" + items.get(position).youtube_id + "--", "--").substring(2);
						sp.edit().putString("favs", favs_new).commit();
						items.get(position).fav = false;
						((ImageView) rowView.findViewById(R.id.img_icon)).setImageDrawable(context.getResources().getDrawable(R.drawable.fav));
					}else{
						// Adding an id appends it with its trailing "--", which keeps the format
						// removal relies on.
						String favs_new = favs + items.get(position).youtube_id + "--";
						sp.edit().putString("favs", favs_new).commit();
						items.get(position).fav = true;
						((ImageView) rowView.findViewById(R.id.img_icon)).setImageDrawable(context.getResources().getDrawable(R.drawable.fav2));
					}

				}catch (Exception e){

				}
			}
		});

		// Saved items hide the favourite icon, though its click listener stays attached.
		if(items.get(position).saved) {
			rowView.findViewById(R.id.img_icon).setVisibility(View.GONE);
		}

		// Preview and playback listeners are attached only when the item has a YouTube id, so rows
		// without one stay inert.
		if(items.get(position).youtube_id.length() > 0){

			rowView.findViewById(R.id.img_prev).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(CallPhpServer.isOnline(context))
						reveal_img(rowView, position);
					else
						DetailActivity.showMessage(context.getResources().getString(R.string.no_connection_message), context);
				}
			});

			rowView.findViewById(R.id.list_image).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Connectivity is checked at tap time rather than relying on the constructor's
					// flag.
					if(CallPhpServer.isOnline(context)) {
						reveal_img(rowView, position);

						MediaPlayer player = ((DetailActivity) context).getMediaPlayer();
						if (player != null && player.isPlaying()) {
							player.pause();
							((ImageView) context.findViewById(R.id.play_button)).setImageDrawable(context.getResources().getDrawable(R.drawable.ico_play));
						}

						// An open dialog is closed before playback starts when the stored current
						// page name marks a dialog.
						if(sp.getString("curr_page", "").contains("dialog_"))
							((DetailActivity) context).hideDialog();

						((DetailActivity) context).startYoutube(items.get(position).youtube_id);
						((DetailActivity) context).hideAd();

						connected = true;
						// Each play increments the stored count for this id, for example from 2 to
						// 3, and the label is refreshed from the stored value.
						sp.edit().putInt("views_" + items.get(position).youtube_id, sp.getInt("views_" + items.get(position).youtube_id, 0) + 1).commit();
						tv_letra_views.setVisibility(View.VISIBLE);
						tv_letra_views.setText(String.valueOf(sp.getInt("views_" + items.get(position).youtube_id, 0)));
						((ImageView) rowView.findViewById(R.id.img_eye)).setVisibility(View.VISIBLE);

						((DetailActivity) context).addVidToRecent(items.get(position).youtube_id);
					}else
						DetailActivity.showMessage(context.getResources().getString(R.string.no_connection_message), context);
				}
			});

		}

		// Counts are shown only after at least one play, so unplayed videos keep the label and eye
		// icon hidden.
		if(sp.getInt("views_" + items.get(position).youtube_id, 0) > 0){
			tv_letra_views.setVisibility(View.VISIBLE);
			tv_letra_views.setText(String.valueOf(sp.getInt("views_" + items.get(position).youtube_id, 0)));
			((ImageView) rowView.findViewById(R.id.img_eye)).setVisibility(View.VISIBLE);
		}

		if (!ads_free) {
			if (position == 4 || (position % (ad_position * 3) == 0 && position > 0 && position < items.size() - 4)) {
				LinearLayout ad_layout = (LinearLayout) rowView.findViewById(R.id.ad_container);
			} else {
				LinearLayout ad_layout = (LinearLayout) rowView.findViewById(R.id.ad_container);
			}
		}


		// A non-empty title turns the row into a section header that opens the course list;
		// otherwise a finished tutorial row gets a black separator twice the separator dimension
		// tall.
		if (items.get(position).title.length() > 0) {
			((TextView) rowView.findViewById(R.id.tv_title)).setTypeface(custom_font, Typeface.BOLD);
			((TextView) rowView.findViewById(R.id.tv_title)).setText(String.valueOf(items.get(position).title));
			rowView.findViewById(R.id.linear_title).setVisibility(View.VISIBLE);
			rowView.findViewById(R.id.linear_title).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					((DetailActivity) context).showListCourses();
				}
			});
		}else if(items.get(position).finish_tuto == 1){

			int separator = context.getResources().getDimensionPixelOffset(R.dimen.separator);

			LinearLayout layout = (LinearLayout) rowView.findViewById(R.id.layout_container);

			View separator_view = new View(context);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, 2 * separator);
			lp.gravity = Gravity.CENTER;
			separator_view.setLayoutParams(lp);
			separator_view.setBackgroundColor(context.getResources().getColor(R.color.black));
			layout.addView(separator_view);
		}

		// The two phrases show at rows 11 and 32, as in AdapterTed and AdapterConf.
		if ((position == 11 || position == 32) && (position == 11 ? phrase_1 : phrase_2).length() > 0) {
			((TextView) rowView.findViewById(R.id.tv_phrase)).setVisibility(View.VISIBLE);
			((TextView) rowView.findViewById(R.id.tv_phrase)).setTypeface(custom_font);
			((TextView) rowView.findViewById(R.id.tv_phrase)).setText(position == 11 ? phrase_1 : phrase_2);
		}

		rowView.setAlpha(0.93f);
		return rowView;
	};

	/**
	 * Loads the video's hqdefault thumbnail from YouTube, records this row as the activity's
	 * current row, list and position, and reveals the options bar.
	 */
	public void reveal_img(View rowView, int position) {
		String file_name = "https://i.ytimg.com/vi/" + items.get(position).youtube_id +"/hqdefault.jpg";

		final ImageView iv = (ImageView) rowView.findViewById(R.id.img_prev);

		try {
			int imageheightanwidth = context.getResources().getDimensionPixelOffset(R.dimen.play_button_dimen2);
			iv.setLayoutParams(new LinearLayout.LayoutParams(imageheightanwidth, LinearLayout.LayoutParams.WRAP_CONTENT));
			iv.setPadding(0, 0, 0, 0);

			iv.setImageBitmap(null);

			// Glide delivers the bitmap into a custom target that sets it on the ImageView
			// directly, showing the loading drawable until then.
			Glide.with(context)
					.asBitmap()
					.load(file_name)
					.centerCrop()
					.placeholder(R.drawable.loading)
					.into(new CustomTarget<Bitmap>() {
						@Override
						public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
							iv.setImageBitmap(resource);
						}

						@Override
						public void onLoadCleared(@Nullable Drawable placeholder) {

						}
					});

		} catch (Exception e){

		};

		((DetailActivity) context).curr_rowview = rowView;
		((DetailActivity) context).curr_list = items;
		((DetailActivity) context).curr_pos = position;

		rowView.findViewById(R.id.linear_options).setVisibility(View.VISIBLE);
		// After the first reveal, tapping the preview forwards to the image area's click, so a
		// second tap plays the video.
		rowView.findViewById(R.id.img_prev).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				rowView.findViewById(R.id.list_image).performClick();
			}
		});
		rowView.findViewById(R.id.img_expand).setVisibility(View.GONE);
		// The expand button is hidden but still wired to open the scheme dialog with the thumbnail
		// URL.
		rowView.findViewById(R.id.img_expand).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showScheme(position, file_name);
			}
		});
		rowView.findViewById(R.id.img_share).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((DetailActivity) context).share_vid(items.get(position).youtube_id);
			}
		});
	}

	public void showScheme(int position, String file_name){
		// The last opened id is stored, and a Scheme with id 0 carries the item name and thumbnail
		// URL to the activity's scheme dialog.
		sp.edit().putString("last_yout_vid", items.get(position).youtube_id).commit();
		Scheme scheme = new Scheme(0, String.valueOf(items.get(position).name), "");
		scheme.file_name = file_name;
		((DetailActivity) context).showDialogScheme(scheme, null);
	}

}
