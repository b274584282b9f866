/*
 * Holds a category key and name, plus a title and a drawable resource name that stay empty when
 * the two-argument constructor is used.
 */
package com.renrenix.tarotcards.util;

public class Categoria {
	public String key_cate = "";
	public String name = "";
	public String title_name = "";
	public String res_drawable = "";
	public Categoria(String cat, String nam) {
		this.key_cate = cat;
		this.name = nam;
	}
	public Categoria(String cat, String nam, String title, String resid) {
		this.key_cate = cat;
		this.name = nam;
		this.title_name = title;
		this.res_drawable = resid;
	}
}
