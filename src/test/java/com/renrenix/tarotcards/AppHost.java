package com.renrenix.tarotcards;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.sun.net.httpserver.HttpServer;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import tarotstub.ServerStub;

/**
 * Starts the server stand-in, points the app at it and launches DetailActivity as the host does.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppHost {
	HttpServer server;
	DetailActivity activity;
	SharedPreferences sp;

	@Before
	public void startServer() throws Exception {
		server = ServerStub.start(0);
		System.setProperty("tarot.server", base());
	}

	/* The app's tasks run one after another; the next test starts once this one's are done. */
	@After
	public void stopServer() throws Exception {
		CountDownLatch tasks_done = new CountDownLatch(1);
		AsyncTask.SERIAL_EXECUTOR.execute(tasks_done::countDown);
		tasks_done.await(30, TimeUnit.SECONDS);
		server.stop(0);
		System.clearProperty("tarot.server");
	}

	String base() {
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	DetailActivity launch() {
		activity = Robolectric.buildActivity(DetailActivity.class).setup().get();
		sp = PreferenceManager.getDefaultSharedPreferences(activity);
		return activity;
	}

	/* runs the main looper until the condition holds, as the app's tasks finish on other threads */
	static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 20000;
		while (!condition.call()) {
			if (System.currentTimeMillis() > end) {
				fail("timed out");
			}
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/* until the view shows a bitmap that the stand-in Glide has downloaded */
	static void waitForPicture(final ImageView img) throws Exception {
		waitFor(() -> img.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) img.getDrawable()).getBitmap() != null);
	}

	/* a call straight to the server stand-in, to set up its state */
	String call(String path) throws Exception {
		try (InputStream in = new URL(base() + path).openStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	/* launches the app and waits for ChangeAngel to build the menu */
	LinearLayout launchToMenu() throws Exception {
		launch();
		final LinearLayout menu = (LinearLayout) activity.findViewById(R.id.layout_menu);
		waitFor(() -> menu.getChildCount() > 0);
		return menu;
	}

	/* taps the view and runs the app until the list shows a new adapter that meets the condition */
	void tap(View view, final Callable<Boolean> condition) throws Exception {
		final ListAdapter before = list().getAdapter();
		view.performClick();
		waitFor(() -> list().getAdapter() != before && condition.call());
	}

	ListView list() {
		return (ListView) activity.findViewById(R.id.list);
	}

	View row(int position) {
		return list().getAdapter().getView(position, null, list());
	}
}
