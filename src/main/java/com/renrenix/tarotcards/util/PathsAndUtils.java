/*
 * Helpers shared by the app: an instance holds the Activity, its default SharedPreferences and the
 * saved "uid", while static methods list audio clip paths, match ids in "--"-joined strings, check
 * connectivity and probe a URL with a HEAD request.
 */
package com.renrenix.tarotcards.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;

import com.renrenix.tarotcards.DetailActivity;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

public class PathsAndUtils {
	
	String tag = "com.renrenix.tarotcards";
	
	Activity activity;
	
	String uid;
	
	SharedPreferences sp;
	
	// ad info
	public static final String adUnitBanner = "ca-app-pub-0000000000000000/0000000000";

	static final int amount_3x4 = 12;
	
	public PathsAndUtils(Activity activity)
	{
		this.activity = activity;
		
		sp = PreferenceManager.getDefaultSharedPreferences(activity);
		
		// Stays an empty string when no "uid" has been saved yet.
		uid = sp.getString("uid","");
	}
	

	
	/**
	 * LOAD AUDIOS
	 * 
	 */
	
	public static ArrayList<String> loadAllFiles(int index)
	{
		ArrayList<String> file_names = new ArrayList<String>();
		
		String folderName = DetailActivity.folder_names[index].replace(" ", "");
		
		int files = 10;
		
		// Folder index 2 has 25 clips and every other folder has 10, named "<folder without
		// spaces>/1.m4a" upward.
		if (index == 2) {
			files = 25;
		}
		
		for (int a = 0; a < files; a++)
		{
			file_names.add(folderName + File.separator + (a+1) + ".m4a");
		}
		
		return file_names;
	}

	
	
	/**
	 * Whether the id is a whole entry of ids joined by "--", with or without a trailing "--"
	 * (the favourites, videosarray).
	 */
	public static boolean hasId(String ids, String id) {
		// Padding both ends lets the first and last entries match: "3--7" with id "7" gives
		// "--3--7--", which holds "--7--", but id "37" is not found.
		return ("--" + ids + "--").contains("--" + id + "--");
	}

	/**
	 * // connexion things
	 */
	public static boolean isOnline(Activity activity)
	{
		ConnectivityManager cm = (ConnectivityManager)activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		    NetworkInfo netInfo = cm.getActiveNetworkInfo();
		    if (netInfo != null && netInfo.isConnectedOrConnecting())
		    {   	
		        return true;
		    }
		    return false;
	}
	
	
	public static boolean check_remote_file_exists(String full_url)
	{
		boolean res = false;
		try {
		    // This setting is static, so it affects every later HttpURLConnection; a redirect then
		    // returns its 3xx code and yields false.
		    HttpURLConnection.setFollowRedirects(false);
		    HttpURLConnection con =
		       (HttpURLConnection) new URL(full_url).openConnection();
		    con.setRequestMethod("HEAD");
		    res = (con.getResponseCode() == HttpURLConnection.HTTP_OK);
		}
		catch (Exception e) {
		    e.printStackTrace();
		    res = false;
		}
		
		return res;
	}

}
