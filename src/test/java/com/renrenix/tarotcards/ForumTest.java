/*
 * Checks the forum flow against the local server: topics with thread counts, threads paged by
 * twenty, starred threads, a thread's text and replies, posting, editing own items, reporting and
 * removing. Each test starts with a fresh server and seeds it through direct calls made as other
 * clients would. Paging, stars and flags are then checked through both the shown rows and the
 * preferences the app writes.
 */
package com.renrenix.tarotcards;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renrenix.tarotcards.util.AdapterSubTopics;
import com.renrenix.tarotcards.util.AdapterTopicMessages;
import com.renrenix.tarotcards.util.AdapterTopics;
import com.renrenix.tarotcards.util.AsynkTasks;
import com.renrenix.tarotcards.util.SubTopic;

import java.util.ArrayList;

import org.json.JSONObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class ForumTest extends AppHost {
	/**
	 * me is the user id the fresh server gives the app when it registers at launch; other is a
	 * different creator.
	 */
	static final int me = 1, other = 99;

	/* a thread in main topic 1 (ids count from 1), as another client would post it */
	void thread(String title, int creator) throws Exception {
		// Values are not URL-encoded, so callers pass only plain words.
		call("/math_server/add_sub_topic.php?main_topic=1&language=en&title=" + title + "&message=Text" + title + "&creator_id=" + creator + "&creator_name=user" + creator);
	}

	/**
	 * thread is the thread's id; threads are numbered from 1 in the order they were created.
	 */
	void reply(int thread, String message, int creator) throws Exception {
		call("/math_server/add_topic_message.php?topic_id=" + thread + "&language=en&message=" + message + "&creator_id=" + creator + "&creator_name=user" + creator);
	}

	void openForum() throws Exception {
		LinearLayout menu = launchToMenu();
		tap(menu.getChildAt(0), () -> list().getAdapter() instanceof AdapterTopics);
	}

	void openTopic1(int threads) throws Exception {
		openForum();
		// Waits for the expected thread count as well as the adapter type, so the list is not read
		// before the threads arrive.
		tap(row(0).findViewById(R.id.list_image), () -> list().getAdapter() instanceof AdapterSubTopics && list().getCount() == threads);
	}

	String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void topicsShowNameDescriptionAndThreadCount() throws Exception {
		thread("A", other);
		thread("B", other);
		openForum();
		// Written after the list is shown. The starred row reads it when row() rebuilds the view,
		// and it shows 3 because the string holds three ids, even though no thread 7 exists.
		sp.edit().putString("topics_starreden", "1-2-7").commit();
		assertEquals(4, list().getCount());
		assertEquals("Introductions", text(row(0), R.id.tv_cate));
		assertEquals("Say hello to the other readers", text(row(0), R.id.tv_desc));
		assertEquals("Threads: 2", text(row(0), R.id.tv_points));
		assertEquals("Threads: 0", text(row(1), R.id.tv_points));
		assertEquals("Threads: 3", text(row(3), R.id.tv_points));
	}

	@Test
	public void threadsArePagedByTwenty() throws Exception {
		for (int i = 1; i <= 25; i++) {
			thread("T" + i, other);
		}
		openTopic1(20);
		// Threads are listed newest first: page 1 shows T25 down to T6, and page 2 shows T5 to T1,
		// with "2" on its last row.
		assertEquals("T25", text(row(0), R.id.tv_cate));
		assertEquals("Introductions", text(row(0), R.id.tv_title));
		tap(row(19).findViewById(R.id.f_arrow_right), () -> list().getCount() == 5);
		assertEquals("T5", text(row(0), R.id.tv_cate));
		assertEquals("2", text(row(4), R.id.page_num));
		tap(row(4).findViewById(R.id.f_arrow_left), () -> list().getCount() == 20);
		// Going back to the first page sets the stored thread position to 0 again.
		assertEquals(0, sp.getInt("curr_position_topic", -1));
	}

	@Test
	public void starsKeepThreadsForTheStarredTopic() throws Exception {
		thread("A", other);
		thread("B", other);
		openForum();
		row(3).findViewById(R.id.list_image).performClick();
		// With nothing starred, tapping the starred topic only shows a toast and leaves the list
		// as it is.
		assertEquals(activity.getString(R.string.no_starred_forum), ShadowToast.getTextOfLatestToast());
		tap(row(0).findViewById(R.id.list_image), () -> list().getCount() == 2);
		// Newest first, row 0 is B (id 2) and row 1 is A (id 1). Starring A gives "1", starring B
		// gives "1-2", and tapping A's star again leaves "2".
		View star = row(1).findViewById(R.id.star_topic);
		star.performClick();
		assertEquals("1", sp.getString("topics_starreden", ""));
		row(0).findViewById(R.id.star_topic).performClick();
		star.performClick();
		assertEquals("2", sp.getString("topics_starreden", ""));
		LinearLayout menu = (LinearLayout) activity.findViewById(R.id.layout_menu);
		tap(menu.getChildAt(0), () -> list().getAdapter() instanceof AdapterTopics);
		tap(row(3).findViewById(R.id.list_image), () -> list().getCount() == 1);
		assertEquals("B", text(row(0), R.id.tv_cate));
	}

	@Test
	public void threadShowsItsTextThenRepliesPagedByTwenty() throws Exception {
		thread("A", other);
		for (int i = 1; i <= 25; i++) {
			reply(1, "R" + i, other);
		}
		openTopic1(1);
		// The row shows the creator's name and the number of replies.
		assertEquals("user99 | Replies: 25", text(row(0), R.id.tv_points));
		row(0).findViewById(R.id.list_image).performClick();
		// The thread's own text appears at once as row 0, before any replies load.
		assertTrue(list().getAdapter() instanceof AdapterTopicMessages);
		assertEquals("TextA", text(row(0), R.id.tv_desc));
		// 21 rows: the thread text plus the first 20 replies. The next page has the text plus 5
		// replies, starting at R21.
		waitFor(() -> list().getCount() == 21);
		assertEquals("R1", text(row(1), R.id.tv_desc));
		tap(row(20).findViewById(R.id.f_arrow_right), () -> list().getCount() == 6);
		assertEquals("R21", text(row(1), R.id.tv_desc));
		tap(row(5).findViewById(R.id.f_arrow_left), () -> list().getCount() == 21);
	}

	@Test
	public void postedThreadAndReplyShowInTheReloadedLists() throws Exception {
		thread("A", other);
		openTopic1(1);
		// The ampersand in the name, and the quotes and percent sign in the texts below, must all
		// come back unchanged after the lists reload.
		sp.edit().putString("curr_username", "Ann & Lee").commit();
		new AsynkTasks.SendNewTopic(activity, "Is it \"real\"?", "Yes & 100% = sure", "en").execute();
		waitFor(() -> list().getCount() == 2);
		assertEquals("Is it \"real\"?", text(row(0), R.id.tv_cate));
		assertEquals("Yes & 100% = sure", text(row(0), R.id.tv_desc));
		assertEquals("Ann & Lee | Replies: 0", text(row(0), R.id.tv_points));
		row(0).findViewById(R.id.list_image).performClick();
		new AsynkTasks.SendNewMessage(activity, "It's mine?", "en").execute();
		waitFor(() -> list().getCount() == 2);
		assertEquals("It's mine?", text(row(1), R.id.tv_desc));
	}

	/**
	 * The message dialog uses a bare EditText; the topic dialog uses a layout with the title field
	 * first and the message field second.
	 */
	EditText[] editTexts(AlertDialog dialog) {
		View view = org.robolectric.Shadows.shadowOf(dialog).getView();
		if (view instanceof EditText) {
			return new EditText[] {(EditText) view};
		}
		LinearLayout layout = (LinearLayout) view;
		return new EditText[] {(EditText) layout.getChildAt(0), (EditText) layout.getChildAt(1)};
	}

	@Test
	public void ownThreadAndReplyAreEditedThroughTheirDialogs() throws Exception {
		thread("Mine", me);
		thread("Theirs", other);
		reply(1, "MyReply", me);
		openTopic1(2);
		// Row 0 is the newer thread, Theirs; only the app user's own items show the edit icon.
		assertEquals(View.GONE, row(0).findViewById(R.id.edit_topic).getVisibility());
		row(1).findViewById(R.id.edit_topic).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The page key holds the dialog marker while the dialog is open and returns to the list
		// key once the reloaded list is set.
		assertEquals("dialog_edit_topic", sp.getString("curr_page", ""));
		editTexts(dialog)[0].setText("Renamed");
		tap(dialog.getButton(DialogInterface.BUTTON_POSITIVE), () -> list().getCount() == 2);
		assertEquals("Renamed", text(row(1), R.id.tv_cate));
		assertEquals("forum_sub_topics", sp.getString("curr_page", ""));
		row(1).findViewById(R.id.list_image).performClick();
		waitFor(() -> list().getCount() == 2);
		row(1).findViewById(R.id.edit_topic).performClick();
		dialog = ShadowAlertDialog.getLatestAlertDialog();
		// In the reply list, row 0 is the thread text and row 1 is MyReply; the dialog opens
		// already filled with it.
		assertEquals("MyReply", editTexts(dialog)[0].getText().toString());
		editTexts(dialog)[0].setText("Changed");
		tap(dialog.getButton(DialogInterface.BUTTON_POSITIVE), () -> list().getCount() == 2 && text(row(1), R.id.tv_desc).equals("Changed"));
	}

	@Test
	public void reportedThreadAndReplyLeaveTheLists() throws Exception {
		thread("A", other);
		thread("B", other);
		reply(2, "Rude", other);
		reply(2, "Fine", other);
		openTopic1(2);
		row(0).findViewById(R.id.list_image).performClick();
		waitFor(() -> list().getCount() == 3);
		assertEquals(View.VISIBLE, row(1).findViewById(R.id.icon_flag).getVisibility());
		row(1).findViewById(R.id.icon_flag).performClick();
		tap(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE), () -> list().getCount() == 2);
		assertEquals("Fine", text(row(1), R.id.tv_desc));
		// The reported reply's id is stored under flags_messages followed by the language, and the
		// reply leaves the list.
		assertEquals("3", sp.getString("flags_messagesen", ""));
		row(0).findViewById(R.id.icon_flag).performClick();
		// Reporting the thread text reports the thread itself, and the app returns to the thread
		// list without it.
		tap(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE), () -> list().getAdapter() instanceof AdapterSubTopics);
		assertEquals(1, list().getCount());
		assertEquals("A", text(row(0), R.id.tv_cate));
		assertEquals("2", sp.getString("flags_topicsen", ""));
	}

	@Test
	public void removedThreadAndReplyLeaveTheLists() throws Exception {
		thread("A", other);
		thread("B", other);
		reply(2, "One", other);
		reply(2, "Two", other);
		openTopic1(2);
		// Without an admin_pass stored, the task finishes but the thread stays on the server.
		final AsyncTask<String, Integer, String> refused = new AsynkTasks.RemoveTopic(activity, 1).execute();
		waitFor(() -> refused.getStatus() == AsyncTask.Status.FINISHED);
		assertTrue(call("/math_server/get_sub_topics.php?topic_id=1&language=en&position=0").contains("{\"id\":1,"));
		sp.edit().putString("admin_pass", "YOUR_ADMIN_PASS").commit();
		new AsynkTasks.RemoveTopic(activity, 1).execute();
		waitFor(() -> list().getCount() == 1);
		assertEquals("B", text(row(0), R.id.tv_cate));
		row(0).findViewById(R.id.list_image).performClick();
		waitFor(() -> list().getCount() == 3);
		new AsynkTasks.RemoveMessage(activity, 3).execute();
		waitFor(() -> list().getCount() == 2);
		assertEquals("Two", text(row(1), R.id.tv_desc));
	}

	@Test
	public void threadParsingLeavesOutReportedAndBrokenEntriesAndMarksMorePages() throws Exception {
		launch();
		// "x-3" leaves out thread 3, and the part that is not a number matches nothing.
		sp.edit().putString("curr_forum_lang", "en").putString("flags_topicsen", "x-3").commit();
		StringBuilder json = new StringBuilder("{\"topics\":[{\"id\":99}");
		for (int i = 1; i <= 20; i++) {
			json.append(",{\"id\":" + i + ",\"title\":\"T%23qw\",\"message\":\"M\",\"amount_replies\":0,\"creator_name\":\"u\",\"creator\":1,\"created_at\":\"\"}");
		}
		// The 21 entries lose id 99, which lacks the other fields, and the reported thread 3,
		// leaving 19. The result starts from the last entry, id 20, and its raw title becomes the
		// name asserted below.
		ArrayList<SubTopic> threads = AsynkTasks.parseJsonSubTopics(new JSONObject(json + "]}"), activity);
		assertEquals(19, threads.size());
		assertEquals(20, threads.get(0).id);
		assertEquals("T?", threads.get(0).name);
		// With 20 complete entries the next-page flag is set; the empty reply below clears it.
		assertTrue(sp.getBoolean("more_topics", false));
		AsynkTasks.parseJsonSubTopics(new JSONObject("{\"topics\":[]}"), activity);
		assertFalse(sp.getBoolean("more_topics", true));
	}
}
