/*
 * Launches the activity against the local server and checks the start-up state, that tapping each
 * menu row shows its progress dialog, and that the username task accepts a name and refuses a
 * blank one.
 */
package com.renrenix.tarotcards;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renrenix.tarotcards.util.AsynkTasks;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class DetailActivityTest extends AppHost {

	@Test
	public void startShowsAngelCardMenuAndRegistersUser() throws Exception {
		LinearLayout menu = launchToMenu();
		// The angel image must come from the drawable named a_card plus the stored curr_ang.
		int card = shadowOf(((ImageView) activity.findViewById(R.id.img_angel)).getDrawable()).getCreatedFromResId();
		assertEquals("a_card" + sp.getInt("curr_ang", -1), activity.getResources().getResourceEntryName(card));
		assertEquals(3, menu.getChildCount());
		assertEquals("Forum", ((TextView) menu.getChildAt(0).findViewById(R.id.tv_cate)).getText().toString());
		// A random UUID string is 36 characters long. user_id 1 is what the server assigns to the
		// first registered user.
		assertEquals(36, sp.getString("uid", "").length());
		assertEquals(1, sp.getInt("user_id", 0));
		assertEquals("none", sp.getString("ad_type_g", ""));
		assertEquals("none", sp.getString("ad_type_native", ""));
	}

	@Test
	public void menuRowsStartTheirTasks() throws Exception {
		LinearLayout menu = launchToMenu();
		// Set to 40 so that the reset to 0 done by openCategoria for the forum can be seen.
		sp.edit().putInt("curr_position_topic", 40).commit();
		// The fighters and holders rows both show the same progress message.
		int[] messages = {R.string.forum_check, R.string.retrieving_fighters, R.string.retrieving_fighters};
		for (int i = 0; i < 3; i++) {
			menu.getChildAt(i).performClick();
			// The progress dialog must already be showing right after the click, before the task
			// finishes.
			ProgressDialog pd = (ProgressDialog) ShadowDialog.getLatestDialog();
			assertTrue(pd.isShowing());
			assertEquals(activity.getString(messages[i]), shadowOf(pd).getMessage());
		}
		assertEquals("en", sp.getString("curr_forum_lang", ""));
		assertEquals(0, sp.getInt("curr_position_topic", -1));
	}

	@Test
	public void usernameIsStoredWhenAcceptedAndRefusedWhenEmpty() throws Exception {
		launchToMenu();
		new AsynkTasks.ChangeUsername("Seer", activity).execute();
		waitFor(() -> sp.getString("curr_username", "").equals("Seer"));
		// A name of one space is refused with a toast, and the earlier name stays stored.
		new AsynkTasks.ChangeUsername(" ", activity).execute();
		final String refused = activity.getString(R.string.error_username);
		waitFor(() -> refused.equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("Seer", sp.getString("curr_username", ""));
	}
}
