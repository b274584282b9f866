/*
 * Calls the app's server client and utilities directly against the local test server that AppHost
 * starts before each test. The tests cover counting clicks and shares, storing downloaded videos,
 * MCrypt round trips, the audio file lists, remote file checks and the forum text codecs.
 */
package com.renrenix.tarotcards;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.renrenix.tarotcards.util.AsynkTasks;
import com.renrenix.tarotcards.util.CallPhpServer;
import com.renrenix.tarotcards.util.MCrypt;
import com.renrenix.tarotcards.util.PathsAndUtils;

import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Locale;

import org.junit.Test;

public class ClickServerTest extends AppHost {

	@Test
	public void clicksAndSharesAreCountedForTheRightCodeOnly() throws Exception {
		launch();
		final CallPhpServer client = new CallPhpServer(activity);
		new AsynkTasks.InsertClick(activity).execute();
		// InsertClick runs in the background, so the test polls the server count until it reaches
		// 1.
		waitFor(() -> client.checkUserClicks().equals("1"));
		// A share counts as a click for the same user, which brings the count to 2.
		assertEquals("ok", client.notifyShared());
		assertEquals("2", client.checkUserClicks());
		assertEquals("ok", client.connectServer());
		// A request with a hand-made code is refused, and the unchanged count below shows that it
		// was not recorded.
		assertEquals("{\"error\":\"wrong code\"}", call("/comics/insertclick.php?code=00ff&uid=" + sp.getString("uid", "")));
		assertEquals("2", client.checkUserClicks());
	}

	@Test
	public void downloadedVideosAreStoredOnceWithTheirNames() throws Exception {
		launch();
		// The first download runs under the default locale. The second, under Spanish, must not
		// add the three ids again, but it replaces each title with the Spanish one.
		new CallPhpServer(activity).downloadVideos();
		Locale.setDefault(new Locale("es", "ES"));
		try {
			assertEquals("ok", new CallPhpServer(activity).downloadVideos());
		} finally {
			// The default locale is put back even on failure, so later tests see US formatting.
			Locale.setDefault(Locale.US);
		}
		assertEquals("m1Aq9xT2bZc--Q7rK3pLw0Ys--Zx8uN5eHt4J", sp.getString("videosarray", ""));
		assertEquals("Una tirada de tres cartas", sp.getString("Q7rK3pLw0Ys", ""));
		assertTrue(sp.getLong("last_video_update", 0) > 0);
	}

	@Test
	public void mcryptDecryptsWhatItEncryptsAndRefusesEmptyText() throws Exception {
		MCrypt mcrypt = new MCrypt();
		// encrypt returns bytes that bytesToHex turns into text; decrypt takes that hex text back.
		String code = MCrypt.bytesToHex(mcrypt.encrypt("uid-1234"));
		assertEquals("uid-1234", new String(mcrypt.decrypt(code), StandardCharsets.UTF_8));
		try {
			mcrypt.encrypt("");
			fail();
		} catch (Exception expected) {
		}
	}

	@Test
	public void audioFilesAndRemoteFileCheck() throws Exception {
		ArrayList<String> clips = PathsAndUtils.loadAllFiles(2);
		assertEquals(25, clips.size());
		assertEquals("AngelMessages/1.m4a", clips.get(0));
		assertEquals("AngelMessages/25.m4a", clips.get(24));
		assertEquals(10, PathsAndUtils.loadAllFiles(0).size());
		// This handler answers with a redirect, and the check below treats it as missing even
		// though the target file exists.
		server.createContext("/moved", exchange -> {
			exchange.getResponseHeaders().set("Location", "/img/a.png");
			exchange.sendResponseHeaders(302, -1);
			exchange.close();
		});
		assertTrue(PathsAndUtils.check_remote_file_exists(base() + "/img/a.png"));
		assertFalse(PathsAndUtils.check_remote_file_exists(base() + "/missing.png"));
		assertFalse(PathsAndUtils.check_remote_file_exists(base() + "/moved"));
		int closed_port;
		// The socket is closed when the block ends, so nothing listens on that port and the
		// connection is refused.
		try (ServerSocket socket = new ServerSocket(0)) {
			closed_port = socket.getLocalPort();
		}
		assertFalse(PathsAndUtils.check_remote_file_exists("http://127.0.0.1:" + closed_port + "/img/a.png"));
	}

	@Test
	public void forumTextCodecsGiveTheTextBack() throws Exception {
		launch();
		CallPhpServer client = new CallPhpServer(activity);
		String text = "It's \"so\" & 5 = 50% ?";
		// The sample has quotes, an apostrophe, an ampersand, a percent sign, an equals sign and a
		// question mark, and each codec pair must give it back unchanged.
		assertEquals(text, CallPhpServer.originalMessage(client.cleanMessage(text)));
		assertEquals(text, CallPhpServer.transformTextBack(client.transformText(text)));
	}
}
