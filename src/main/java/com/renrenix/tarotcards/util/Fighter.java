/*
 * Holds one fighter's record. compareTo sorts by wins in descending order: comparing a 10-win
 * fighter with a 7-win one gives 7 - 10 = -3, so the 10-win fighter comes first.
 */
package com.renrenix.tarotcards.util;

public class Fighter implements Comparable<Fighter> {
	public int id = 0;
	public String name = "";
	public String nickname = "";
	public String img_url = "";
	public int win = 0;
	public int loose = 0;
	public int draw = 0;
	public String weight_class = "";
	public String belt_thumbnail = "";

	@Override public int compareTo(Fighter act) {
		return act.win - win;
	}
}
