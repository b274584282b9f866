/*
 * Holds one throw: its card strings, the question asked and the date as text.
 */
package com.renrenix.tarotcards.util;

public class Throw {
	
	public String[] cards;
	
	public String question = "";
	
	public String date = "";
	
	
	public Throw(String cards[],  String question, String date)
	{
		this.cards = cards;
		
		this.question = question;
		
		this.date = date;
	}
	
	
	

}
