/*
 * Holds a text with its category and type; id starts empty and is filled in later through setId.
 */
package com.renrenix.tarotcards.util;

public class Letra {
	public String letra = "", cate ="", tipo = "", id="";
	public Letra(String cat, String tip, String inletra) {
		this.letra = inletra;
		this.tipo = tip;
		this.cate = cat;
		
	}
	public void setId(String id_num){
		id = id_num;
	}
}
