package com.renrenix.tarotcards;

import static org.robolectric.Shadows.shadowOf;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;

/**
 * The app's start in its host (README): Robolectric launches DetailActivity against the server
 * stand-in, and this prints what the screen shows once the angel card is drawn.
 * Not part of the test suite: run it with mvn -B -q test -Dtest=StartApp
 */
public class StartApp extends AppHost {

	@Test
	public void start() throws Exception {
		launch();
		final LinearLayout menu = (LinearLayout) activity.findViewById(R.id.layout_menu);
		waitFor(() -> menu.getChildCount() > 0);
		int card = shadowOf(((ImageView) activity.findViewById(R.id.img_angel)).getDrawable()).getCreatedFromResId();
		System.out.println("Angel card: " + activity.getResources().getResourceEntryName(card));
		for (int i = 0; i < menu.getChildCount(); i++) {
			System.out.println("Menu: " + ((TextView) menu.getChildAt(i).findViewById(R.id.tv_cate)).getText());
		}
		System.out.println("User id given by the server: " + sp.getInt("user_id", 0));
	}
}
