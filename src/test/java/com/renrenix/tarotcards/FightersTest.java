/*
 * Opens the fighters and holders lists from menu rows 1 and 2 and checks the row texts, the
 * asynchronously loaded pictures, the fighter dialog, and the errors shown when the server is
 * stopped or there is no network.
 */
package com.renrenix.tarotcards;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renrenix.tarotcards.util.AdapterFighters;
import com.renrenix.tarotcards.util.AdapterHolders;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class FightersTest extends AppHost {

	/**
	 * Builds a fresh view for the row each time it is called, so it always reflects the current
	 * adapter.
	 */
	TextView text(int row, int id) {
		return (TextView) row(row).findViewById(id);
	}

	@Test
	public void fightersShowNameRecordAndPicture() throws Exception {
		LinearLayout menu = launchToMenu();
		tap(menu.getChildAt(1), () -> list().getAdapter() instanceof AdapterFighters);
		assertEquals(4, list().getCount());
		// A fighter's name row includes the nickname in parentheses, and the second text shows
		// win, loose and draw joined by " - ".
		assertEquals("Ana Silva (The Tower)", text(0, R.id.tv_letra).getText().toString());
		assertEquals("21 - 3 - 1", text(0, R.id.tv_letra_views).getText().toString());
		assertEquals("Bruno Costa", text(1, R.id.tv_letra).getText().toString());
		assertEquals("Diego Ramos", text(3, R.id.tv_letra).getText().toString());
		assertEquals("9 - 9 - 2", text(2, R.id.tv_letra_views).getText().toString());
		waitForPicture((ImageView) row(0).findViewById(R.id.img_icon));
	}

	@Test
	public void unreachableFightersApiShowsError() throws Exception {
		LinearLayout menu = launchToMenu();
		// Stopping the server before the tap makes GetFighters fail, and the app reports the
		// failure with a toast.
		server.stop(0);
		menu.getChildAt(1).performClick();
		final String error = activity.getString(R.string.error_fighters);
		waitFor(() -> error.equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void titleHoldersShowWeightClassBeltAndFighterDialog() throws Exception {
		LinearLayout menu = launchToMenu();
		tap(menu.getChildAt(2), () -> list().getAdapter() instanceof AdapterHolders);
		assertEquals(2, list().getCount());
		// For holders, the second text shows the weight class instead of the record.
		assertEquals("Light Heavyweight", text(1, R.id.tv_letra_views).getText().toString());
		waitForPicture((ImageView) row(1).findViewById(R.id.img_icon));
		row(1).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Bruno Costa", shadowOf(dialog).getTitle().toString());
		assertEquals("15 - 5 - 0\nLight Heavyweight", shadowOf(dialog).getMessage().toString());
		waitForPicture((ImageView) shadowOf(dialog).getView());
		ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network, tapping a row shows the no-connection toast at once instead of
		// waiting for a task.
		shadowOf(cm).setActiveNetworkInfo(null);
		row(0).performClick();
		assertEquals(activity.getString(R.string.no_connection_message), ShadowToast.getTextOfLatestToast());
	}
}
