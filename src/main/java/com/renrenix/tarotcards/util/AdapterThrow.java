/*
 * Builds one list row per Throw with a fresh layout, showing its question, its date when present
 * and three card images. A row tap hands the Throw to DetailActivity.showCards, so the host must
 * be a DetailActivity. The "type_throw" preference chooses the drawable name prefix for the cards.
 * For value 3 it also maps each card number through DetailActivity.get_sp_card_iden before the
 * drawable lookup.
 */
package com.renrenix.tarotcards.util;

import android.annotation.SuppressLint;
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

public class AdapterThrow extends ArrayAdapter<Throw> {
    private final Activity context;
    Typeface custom_font, custom_font2;
    ArrayList<Throw> items = new ArrayList<>();
    int ad_position = 17;
    public SharedPreferences sp;

    AdapterThrow adapter;

    public AdapterThrow(Activity context, ArrayList<Throw> items) {
        super(context, R.layout.list_cards, items);
        adapter = this;
        this.context = context;
        custom_font = DetailActivity.getDefaultTypeface(context);
        custom_font2 = DetailActivity.getAwesomeTypeface(context);

        this.items = items;
        sp = PreferenceManager.getDefaultSharedPreferences(context);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = context.getLayoutInflater();
        @SuppressLint("InflateParams") View rowView = inflater.inflate(R.layout.list_cards, null, true);
        ((TextView) rowView.findViewById(R.id.tv_letra)).setTypeface(custom_font2);
        ((TextView) rowView.findViewById(R.id.tv_letra)).setText(String.valueOf(items.get(position).question));

        // An empty date leaves the artist line as the layout declares it.
        if(items.get(position).date.length() > 0) {
            rowView.findViewById(R.id.tv_letra_artist).setVisibility(View.VISIBLE);
            ((TextView) rowView.findViewById(R.id.tv_letra_artist)).setTypeface(custom_font);
            ((TextView) rowView.findViewById(R.id.tv_letra_artist)).setText(items.get(position).date);
        }

        // Drawable names are the prefix plus the card value. For card "5": "card5" for type 1 or
        // any unlisted value, "a_card5" for type 2, and "sp_card_" plus get_sp_card_iden(5) for
        // type 3.
        String[] cards = items.get(position).cards;
        String card_name = "card";
        int key = 1;
        if(sp.getInt("type_throw", 1)==2) {
            card_name = "a_card";
            key = 2;
        }
        else if(sp.getInt("type_throw", 1)==3) {
            card_name = "sp_card_";
            key = 3;
        }

        // Only a throw with exactly three cards fills the images. Any other length leaves them as
        // the layout declares.
        if(cards.length == 3) {
            try {
                if(key==3){
                    ((ImageView) rowView.findViewById(R.id.card_1)).setImageDrawable(context.getResources().getDrawable(context.getResources().getIdentifier(card_name+DetailActivity.get_sp_card_iden(Integer.valueOf(cards[0])), "drawable", context.getPackageName())));
                    ((ImageView) rowView.findViewById(R.id.card_2)).setImageDrawable(context.getResources().getDrawable(context.getResources().getIdentifier(card_name+DetailActivity.get_sp_card_iden(Integer.valueOf(cards[1])), "drawable", context.getPackageName())));
                    ((ImageView) rowView.findViewById(R.id.card_3)).setImageDrawable(context.getResources().getDrawable(context.getResources().getIdentifier(card_name+DetailActivity.get_sp_card_iden(Integer.valueOf(cards[2])), "drawable", context.getPackageName())));
                }else{
                    ((ImageView) rowView.findViewById(R.id.card_1)).setImageDrawable(context.getResources().getDrawable(context.getResources().getIdentifier(card_name+cards[0], "drawable", context.getPackageName())));
                    ((ImageView) rowView.findViewById(R.id.card_2)).setImageDrawable(context.getResources().getDrawable(context.getResources().getIdentifier(card_name+cards[1], "drawable", context.getPackageName())));
                    ((ImageView) rowView.findViewById(R.id.card_3)).setImageDrawable(context.getResources().getDrawable(context.getResources().getIdentifier(card_name+cards[2], "drawable", context.getPackageName())));
                }
            } catch (Exception e) {
                // A card value that is not a number, or a name with no drawable (getIdentifier
                // returns 0), ends here. Any image set before the failure keeps its card and the
                // rest stay unchanged.
                e.printStackTrace();
            }
        }


        rowView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                ((DetailActivity)context).showCards(items.get(position));
            }
        });

        // Slight translucency, the same value the other list adapter uses.
        rowView.setAlpha(0.93f);
        return rowView;
    }
}
