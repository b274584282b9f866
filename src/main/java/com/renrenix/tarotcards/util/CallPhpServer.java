/*
 * Builds GET URLs for two PHP servers and a few outside JSON sources, sends each one through
 * readData and callServer, and returns the response body as a string or as parsed JSON. The
 * constructor reads uid and language once from the activity's default SharedPreferences. The forum
 * methods read more keys from that store at call time: user_id, curr_username, curr_forum_lang,
 * curr_forum_topic, curr_forum_subtopic and the position counters, so those must be written before
 * the calls. insertNewUser stores the user_id that the server hands out, and later forum calls
 * send it as uid. Each request blocks the calling thread, and any failure in callServer yields
 * null instead of an exception.
 */
package com.renrenix.tarotcards.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;
import android.util.Log;

import com.renrenix.tarotcards.DetailActivity;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URI;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Locale;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class CallPhpServer {
	public static final String tag = DetailActivity.tag;
	public HashMap<String, String> charMap = new HashMap<String, String>();
	/**
	 * Default preferences of the activity given to the constructor; they supply every per-user
	 * value sent to the servers and also store what insertNewUser and downloadVideos receive.
	 */
	SharedPreferences sp;
	String uid;
	/**
	 * The click, share and video scripts under serverUrl receive app as the app name; the forum
	 * scripts under serverUrlforum receive curr_app.
	 */
	String app = "pacodelucia";
	String dataToEncrypt = "";
	String language = "";
	/**
	 * Only checkAds uses newCode; the forum calls send seccode.
	 */
	public static final String newCode = "YOUR_SECCODE";
	String serverUrl = "https://tarot-api.example/comics/";
	String seccode = "YOUR_SECCODE";
	String serverUrlforum = "https://tarot-api.example/math_server/";
	String curr_app = "martial_arts";
	String text;
	Activity activity;

	/**
	 * uid and language are read once here, so a later change to either preference is not seen by
	 * this instance, unlike the forum keys that are read on every call.
	 */
	public CallPhpServer(Activity activity) {
		sp = PreferenceManager.getDefaultSharedPreferences(activity);
		uid = sp.getString("uid", "");
		language = sp.getString("language", "en");
		this.activity = activity;
	}

	/**
	 * Sends the fixed app value "tarot" rather than curr_app.
	 */
	public String checkAds() {
		return readData(serverUrlforum + "check_ads.php?seccode=" + newCode + "&app=" + "tarot");
	}

	/**
	 * Registers the device only when the stored user_id is 0 and the inserting_user flag is not
	 * set. The flag is committed before the request so that another caller sees it, and it is
	 * cleared on every path that made the request. Example: the server replies {"user_id":42}, so
	 * 42 is stored and "Added new user" is returned; a null reply, a non-JSON reply or one without
	 * user_id returns "error inserting user".
	 */
	public String insertNewUser() {
		String read = "";
		String serverCall = serverUrlforum + "add_user.php?seccode=" + seccode + "&language=" + language + "&app=" + curr_app;
		int user_id = sp.getInt("user_id", 0);
		if (user_id == 0 && !sp.getBoolean("inserting_user", false)) {
			sp.edit().putBoolean("inserting_user", true).commit();
			read = readData(serverCall);
			try {
				JSONObject json = new JSONObject(read);
				if (json.has("user_id")) {
					sp.edit().putInt("user_id", json.getInt("user_id")).commit();
					sp.edit().putBoolean("inserting_user", false).commit();
					return "Added new user";
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			sp.edit().putBoolean("inserting_user", false).commit();
			return "error inserting user";
		} else {
			return "Already added user";
		}
	}

	/**
	 * uid here is the numeric user_id from preferences (0 before registration), not the uid string
	 * field; the new name is URL-encoded.
	 */
	public String changeUsername(String username) {
		int user_id = sp.getInt("user_id", 0);

		String serverCall = serverUrlforum + "change_username.php?seccode=" + seccode + "&uid=" + user_id + "&language=" + language + "&username=" + URLEncoder.encode(username) + "&app=" + curr_app;

		return readData(serverCall);
	}

	public String getTopics(String lang) {
		int user_id = sp.getInt("user_id", 0);

		String serverCall = serverUrlforum + "get_topics.php?seccode=" + seccode + "&uid=" + user_id + "&language=" + lang + "&app=" + curr_app;

		return readData(serverCall);
	}

	public String getStarredTopics() {
		int user_id = sp.getInt("user_id", 0);

		// The starred list is kept per forum language under the key "topics_starred" followed by
		// the language code; for "es" the key is topics_starredes. The value is sent as stored.
		String serverCall = serverUrlforum + "get_starred_subtopics.php?seccode=" + seccode + "&uid=" + user_id + "&starreds=" + sp.getString("topics_starred" + sp.getString("curr_forum_lang", "en"), "") + "&language=" + sp.getString("curr_forum_lang", "en") + "&position=" + sp.getInt("curr_position_topic", 0) + "&app=" + curr_app;

		return readData(serverCall);
	}

	public String getSubTopicMessages(int topic_id, String lang) {
		int user_id = sp.getInt("user_id", 0);
		// The paging offset comes from preferences, so it moves only when other code updates
		// curr_position_mess; getSubTopics does the same with curr_position_topic.
		int curr_position_mess = sp.getInt("curr_position_mess", 0);

		String serverCall = serverUrlforum + "get_topic_messages.php?seccode=" + seccode + "&uid=" + user_id + "&topic_id=" + topic_id + "&position=" + curr_position_mess + "&language=" + lang + "&app=" + curr_app;

		return readData(serverCall);
	}

	public String getSubTopics(int topic_id, String lang) {
		int user_id = sp.getInt("user_id", 0);
		int curr_position_topic = sp.getInt("curr_position_topic", 0);

		String serverCall = serverUrlforum + "get_sub_topics.php?seccode=" + seccode + "&uid=" + user_id + "&topic_id=" + topic_id + "&position=" + curr_position_topic + "&language=" + lang + "&app=" + curr_app;

		return readData(serverCall);
	}

	/**
	 * Replaces quotes and query-string characters with # tokens before URLEncoder runs;
	 * originalMessage reverses them. No token contains a character that a later step replaces, so
	 * the order of steps is safe to keep as is. Example: "a&b=c?" becomes "a#andb#eqc#qw".
	 */
	public String cleanMessage(String message) {
		message = message.replaceAll("'", "#apos");
		message = message.replaceAll("\"", "#apas");
		message = message.replaceAll("&", "#and");
		message = message.replaceAll("=", "#eq");
		message = message.replaceAll("%", "#per");
		message = message.replaceAll("\\?", "#qw");
		return message;
	}

	/**
	 * Static, so code that displays server text can decode it without an instance.
	 */
	public static String originalMessage(String message) {
		message = message.replaceAll("#apos", "'");
		message = message.replaceAll("#apas", "\"");
		message = message.replaceAll("#and", "&");
		message = message.replaceAll("#eq", "=");
		message = message.replaceAll("#qw", "?");
		message = message.replaceAll("#per", "%");
		return message;
	}

	/**
	 * When no username is stored, a name is built from the numeric id: user_id 17 gives "user17".
	 * Title and body pass through cleanMessage and then URLEncoder, and the parent topic comes
	 * from curr_forum_topic.
	 */
	public String sendNewTopic(String title, String message, String lang) {
		int user_id = sp.getInt("user_id", 0);
		String username = sp.getString("curr_username", "");
		if (username.length() == 0) {
			username = "user" + user_id;
		}

		title = cleanMessage(title);
		message = cleanMessage(message);

		String serverCall = serverUrlforum + "add_sub_topic.php?seccode=" + seccode + "&uid=" + user_id + "&title=" + (URLEncoder.encode(title)) + "&message=" + (URLEncoder.encode(message)) + "&language=" + lang + "&creator_id=" + user_id + "&creator_name=" + URLEncoder.encode(username) + "&main_topic=" + sp.getInt("curr_forum_topic", 0) + "&app=" + curr_app;

		return readData(serverCall);
	}

	/**
	 * The language comes from curr_forum_lang rather than from a parameter, as in the other flag
	 * and hide calls.
	 */
	public String reportTopic(int topic_id) {
		int user_id = sp.getInt("user_id", 0);
		String username = sp.getString("curr_username", "");
		if (username.length() == 0) {
			username = "user" + user_id;
		}

		String serverCall = serverUrlforum + "add_topic_flag.php?seccode=" + seccode + "&uid=" + user_id + "&language=" + sp.getString("curr_forum_lang", "en") + "&creator_name=" + URLEncoder.encode(username) + "&creator_id=" + user_id + "&topic_id=" + (topic_id) + "&app=" + curr_app;

		return readData(serverCall);
	}

	public String removeTopic(int topic_id) {
		int user_id = sp.getInt("user_id", 0);
		String username = sp.getString("curr_username", "");
		if (username.length() == 0) {
			username = "user" + user_id;
		}

		// The admin password is not built in: an admin's install keeps it in the setting admin_pass.
		String serverCall = serverUrlforum + "hide_topic.php?seccode=" + seccode + "&uid=" + user_id + "&language=" + sp.getString("curr_forum_lang", "en") + "&creator_name=" + URLEncoder.encode(username) + "&creator_id=" + user_id + "&pass=" + URLEncoder.encode(sp.getString("admin_pass", "")) + "&topic_id=" + (topic_id) + "&app=" + curr_app;

		return readData(serverCall);
	}

	public String removeMessage(int topic_id) {
		int user_id = sp.getInt("user_id", 0);
		String username = sp.getString("curr_username", "");
		if (username.length() == 0) {
			username = "user" + user_id;
		}

		// The admin password comes from the setting admin_pass, as in removeTopic.
		String serverCall = serverUrlforum + "hide_message.php?seccode=" + seccode + "&uid=" + user_id + "&language=" + sp.getString("curr_forum_lang", "en") + "&creator_name=" + URLEncoder.encode(username) + "&pass=" + URLEncoder.encode(sp.getString("admin_pass", "")) + "&creator_id=" + user_id + "&topic_id=" + topic_id + "&app=" + curr_app;

		return readData(serverCall);
	}

	public String reportMessage(int topic_id) {
		int user_id = sp.getInt("user_id", 0);
		String username = sp.getString("curr_username", "");
		if (username.length() == 0) {
			username = "user" + user_id;
		}

		String serverCall = serverUrlforum + "add_message_flag.php?seccode=" + seccode + "&uid=" + user_id + "&language=" + sp.getString("curr_forum_lang", "en") + "&creator_name=" + URLEncoder.encode(username) + "&creator_id=" + user_id + "&topic_id=" + topic_id + "&app=" + curr_app;

		return readData(serverCall);
	}

	/**
	 * The target subtopic comes from curr_forum_subtopic, not from an argument.
	 */
	public String sendNewMessage(String message, String lang) {
		int user_id = sp.getInt("user_id", 0);
		String username = sp.getString("curr_username", "");
		if (username.length() == 0) {
			username = "user" + user_id;
		}

		message = cleanMessage(message);
		String serverCall = serverUrlforum + "add_topic_message.php?seccode=" + seccode + "&uid=" + user_id + "&message=" + (URLEncoder.encode(message)) + "&language=" + lang + "&creator_id=" + user_id + "&creator_name=" + URLEncoder.encode(username) + "&topic_id=" + sp.getInt("curr_forum_subtopic", 0) + "&app=" + curr_app;

		return readData(serverCall);
	}

	/**
	 * Selects the message by message_id and also sends the current curr_forum_subtopic.
	 */
	public String editMessage(String message, String lang, int message_id) {
		int user_id = sp.getInt("user_id", 0);
		String username = sp.getString("curr_username", "");
		if (username.length() == 0) {
			username = "user" + user_id;
		}

		message = cleanMessage(message);
		String serverCall = serverUrlforum + "edit_message.php?seccode=" + seccode + "&uid=" + user_id + "&message=" + (URLEncoder.encode(message)) + "&language=" + lang + "&creator_id=" + user_id + "&creator_name=" + URLEncoder.encode(username) + "&message_id=" + message_id + "&topic_id=" + sp.getInt("curr_forum_subtopic", 0) + "&app=" + curr_app;

		return readData(serverCall);
	}

	/**
	 * Unlike sendNewTopic, this sends no creator_name.
	 */
	public String editTopic(String title, String message, String lang, int topic_id) {
		int user_id = sp.getInt("user_id", 0);
		String username = sp.getString("curr_username", "");
		if (username.length() == 0) {
			username = "user" + user_id;
		}

		message = cleanMessage(message);
		title = cleanMessage(title);

		String serverCall = serverUrlforum + "edit_topic.php?seccode=" + seccode + "&uid=" + user_id + "&title=" + (URLEncoder.encode(title)) + "&message=" + (URLEncoder.encode(message)) + "&language=" + lang + "&creator_id=" + user_id + "&topic_id=" + topic_id + "&main_topic=" + sp.getInt("curr_forum_topic", 0) + "&app=" + curr_app;

		return readData(serverCall);
	}

	/**
	 * Returns true when an active network exists and is connected or still connecting, so true
	 * does not mean a request will succeed; with no active network the info is null and the result
	 * is false.
	 */
	public static boolean isOnline(Activity activity) {
		ConnectivityManager connMgr = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
		if (networkInfo != null && networkInfo.isConnectedOrConnecting()) {
			return true;
		}
		return false;
	}

	/**
	 * Spaces in the id become the letter "a" before it is appended to the oEmbed query. A null
	 * body or the literal text "Not Found" returns null, and a body that fails to parse also
	 * returns null after the stack trace is printed.
	 */
	public JSONObject checkValidVideo(String id_video) {
		cryptData(uid);
		String r_url = "https://www.youtube.com/oembed?format=json&url=http://www.youtube.com/watch?v=";
		String results = readData(r_url + id_video.replace(" ", "a"));
		if (results == null || results.equals("Not Found")) {
			return null;
		}
		JSONObject json_youtube = null;
		try {
			json_youtube = new JSONObject(results);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return json_youtube;
	}

	/**
	 * Follows the same null rules as checkValidVideo but expects a top-level JSON array.
	 */
	public JSONArray getFighters() {
		String response = readData("http://ufc-data-api.ufc.com/api/v3/us/fighters");
		if (response == null || response.equals("Not Found")) {
			return null;
		}
		JSONArray json_fighters = null;
		try {
			json_fighters = new JSONArray(response);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return json_fighters;
	}

	public JSONArray getHolders() {
		String response = readData("http://ufc-data-api.ufc.com/api/v3/iphone/fighters/title_holders");
		if (response == null || response.equals("Not Found")) {
			return null;
		}
		JSONArray json_fighters = null;
		try {
			json_fighters = new JSONArray(response);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return json_fighters;
	}

	/**
	 * Sends uid both encrypted and as plain text; when encryption fails, for example because uid
	 * is empty, code= carries the text "null".
	 */
	public String insertClick() {
		String encoded_uid = cryptData(uid);
		String serverCall = serverUrl + "insertclick.php?code=" + (encoded_uid) + "&uid=" + (uid);
		return readData(serverCall);
	}

	public String notifyShared() {
		String encoded_uid = cryptData(uid);
		// Read again here with the default "uniduser", while the uid field defaults to "".
		String real_uid = sp.getString("uid", "uniduser");
		String serverCall = serverUrl + "notifyshared.php?code=" + encoded_uid + "&uid=" + real_uid + "&language=" + language + "&app=" + app;
		return readData(serverCall);
	}

	/**
	 * Merges the server's video list into preferences. videosarray holds the ids joined by "--",
	 * and each id is also a key holding its display name, taken from vid_name_es when the device
	 * language starts with "es". Returns "ok" after a successful parse, and null when the request
	 * failed or the JSON is malformed.
	 */
	public String downloadVideos() {
		String encoded_uid = cryptData(uid);
		String real_uid = sp.getString("uid", "uniduser");
		String serverCall = serverUrl + "download_video_data.php?code=" + encoded_uid + "&uid=" + real_uid + "&language=" + language + "&app=" + app;
		try {
			String resultData = readData(serverCall);
			if (resultData != null) {
				Log.e(tag, "Result from server is: " + resultData.toString());
				Log.e(tag, "PARSING VIDEO JSON");
				JSONArray videos = new JSONObject(resultData).getJSONArray("videos");

				for (int i = 0; i < videos.length(); i++) {
					JSONObject jobject = videos.getJSONObject(i);
					if (!jobject.has("vid_id")) {
						continue;
					}
					Log.d(tag, "Adding video to list");
					String vid_id = jobject.getString("vid_id");
					// Read again on each pass, so the duplicate check sees the id added in the
					// previous pass. Example: "a1--b2" plus b2 and c3 gives "a1--b2--c3" when
					// hasId finds b2.
					String videosarray = sp.getString("videosarray", "");
					if (videosarray.length() == 0) {
						// The first id is stored without a separator.
						sp.edit().putString("videosarray", vid_id).commit();
					} else if (!PathsAndUtils.hasId(videosarray, vid_id)) {
						videosarray += "--" + vid_id;
						sp.edit().putString("videosarray", videosarray).commit();
					}

					if (jobject.has("vid_name")) {
						String vid_name = jobject.getString("vid_name");
						if (Locale.getDefault().getLanguage().toLowerCase().startsWith("es")) {
							if (jobject.has("vid_name_es")) {
								vid_name = jobject.getString("vid_name_es");
							}
						}
						sp.edit().putString(vid_id, vid_name).commit();
					}
				}
				// last_video_update is set only when at least one entry arrived, even when none of
				// them had a vid_id.
				if (videos.length() > 0) {
					sp.edit().putLong("last_video_update", System.currentTimeMillis()).commit();
				}
			}
			return resultData == null ? null : "ok";
		} catch (Exception e) {
			Log.d(tag, "Exception parsing JSON: " + e.toString());
			return null;
		}
	}

	/**
	 * Encrypts with a new MCrypt and returns lowercase hex, two digits per byte; returns null when
	 * encryption throws, which includes null or empty input.
	 */
	public String cryptData(String uid) {
		MCrypt mcrypt = new MCrypt();
		try {
			return MCrypt.bytesToHex(mcrypt.encrypt(uid));
		} catch (Exception e) {
			Log.d(tag, "Error crypting data");
		}
		return null;
	}

	public String checkUserClicks() {
		String serverCall = serverUrl + "checkUserClicks.php?uid=" + uid;
		return readData(serverCall);
	}

	public String connectServer() {
		String serverCall = serverUrl + "checkonline.php?seccode=" + "123";
		return readData(serverCall);
	}

	/**
	 * URL-encodes as UTF-8 and then swaps ' and & for %coma and %ndsb; transformTextBack undoes
	 * both. If encoding throws, the text comes back as it was passed in.
	 */
	public String transformText(String text) {
		try {
			text = URLEncoder.encode(text, "UTF-8");
			if (text.contains("'")) {
				text = text.replaceAll("'", "%coma");
			}
			if (text.contains("&")) {
				text = text.replaceAll("&", "%ndsb");
			}
		} catch (Exception e) {
			return text;
		}
		return text;
	}

	/**
	 * When an escape is malformed, such as a stray %, URLDecoder throws and the input is returned
	 * unchanged.
	 */
	public static String transformTextBack(String enc) {
		try {
			enc = URLDecoder.decode(enc, "UTF-8");
			if (enc.contains("%coma")) {
				enc = enc.replaceAll("%coma", "'");
			}
			if (enc.contains("%ndsb")) {
				enc = enc.replaceAll("%ndsb", "&");
			}
		} catch (Exception e) {
			return enc;
		}
		return enc;
	}

	/**
	 * Every request in this class goes through here.
	 */
	public String readData(String serverCall) {
		return callServer(serverCall);
	}

	/**
	 * Sends a plain GET with a 3-second connect timeout and returns the whole body whatever the
	 * HTTP status, which is why callers check for the text "Not Found". A bad URI, a timeout or an
	 * I/O error is logged and returns null.
	 */
	public String callServer(String url) {
		String read = null;
		try {
			// The system property tarot.server (a base URL such as http://127.0.0.1:8080) sends every
			// call to that server, with the same path and query.
			String base = System.getProperty("tarot.server");
			if (base != null) url = base + url.substring(url.indexOf('/', url.indexOf("//") + 2));
			HttpClient client = new DefaultHttpClient();
			HttpGet get = new HttpGet();
			URI website = new URI(url);
			get.setURI(website);
			BasicHttpParams httpParameters = new BasicHttpParams();
			// Set the timeout in milliseconds until a connection is established
			int timeoutConnection = 3000;
			HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
			get.setParams(httpParameters);
			HttpResponse response = client.execute(get);
			HttpEntity entity = response.getEntity();
			read = EntityUtils.toString(entity);
		} catch (Exception e) {
			Log.d(tag, "ERROR READING HTTPS URL");
		}
		return read;
	}

	/**
	 * Joins lines with their line breaks dropped, so "a\nb" becomes "ab"; on a read error it
	 * returns whatever was read before the error.
	 */
	private static String getStringFromInputStream(InputStream stream) {
		StringBuilder builder = new StringBuilder();
		BufferedReader reader = null;
		String line;
		try {
			reader = new BufferedReader(new InputStreamReader(stream));
			while ((line = reader.readLine()) != null) {
				builder.append(line);
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return builder.toString();
	}

	public void setDataToEncrypt(String data) {
		this.dataToEncrypt = data;
	}

	/**
	 * Stores the text in its transformText form, not the raw string.
	 */
	public void setText(String str) {
		this.text = transformText(str);
	}
}
