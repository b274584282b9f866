/*
 * Lets a caller push an action string to any implementer through update.
 */
package com.renrenix.tarotcards.util;

public interface UpdateableFragment  {
	
	  public void update(String action);


}
