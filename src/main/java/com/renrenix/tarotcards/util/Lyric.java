package com.renrenix.tarotcards.util;

/**
 * Holds a titled two-part text and optional English and Spanish wiki texts; both wiki constructors
 * set wiki to true. The four-argument form leaves part1 and part2 empty and sets wiki to true
 * whatever boolean it is given.
 */
public class Lyric{
	public String part1 = "", part2 = "", title = "", wiki_en = "", wiki_es = "";
	public boolean wiki = false;
	public Lyric(String title, String part1, String part2) {
		this.part1 = part1;
		this.part2 = part2;
		this.title = title;
	}
	public Lyric(String title, String wiki_en, String wiki_es, String part1, String part2) {
		this.part1 = part1;
		this.part2 = part2;
        this.wiki_en = wiki_en;
        this.wiki_es = wiki_es;
        this.title = title;
        wiki = true;
	}
	public Lyric(String title, String wiki_en, String wiki_es, boolean wiki_res) {
        this.title = title;
        this.wiki_en = wiki_en;
        this.wiki_es = wiki_es;
        wiki = true;
	}
}
