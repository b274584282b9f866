/*
 * Holds an item's id, name, URL, an optional title and a finish_tuto value; each field a
 * constructor does not take keeps its empty or zero default. compareTo sorts by item_name in plain
 * String order, so names starting with an uppercase letter come before lowercase ones.
 */
package com.renrenix.tarotcards.util;

public class Conference implements Comparable<Conference> {
	public String item_id = "";
	public String item_url = "";
	public String item_name = "";
	public String title = "";
	public int finish_tuto = 0;

	public Conference(String id_item, String name_item, String url_item) {
		item_name = name_item;
		item_url = url_item;
		item_id = id_item;
	}

	public Conference(String id_item, String name_item, String url_item, int finish) {
		item_name = name_item;
		item_url = url_item;
		finish_tuto = finish;
		item_id = id_item;
	}

	public Conference(String id_item, String name_item, String url_item, String title_item, int finish) {
		item_name = name_item;
		item_url = url_item;
		title = title_item;
		finish_tuto = finish;
		item_id = id_item;
	}

	@Override public int compareTo(Conference act) {
		return item_name.compareTo(act.item_name);
	}
}
