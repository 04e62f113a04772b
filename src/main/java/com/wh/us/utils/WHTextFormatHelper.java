package com.wh.us.utils;

import android.util.Patterns;

/**
 * This class handles text validation such as Phone Numbers.
 */
public class WHTextFormatHelper {

	 /**
	  * Requires a string that Patterns.PHONE accepts and that is exactly 10 characters long. For
	  * example, "5551234567" passes, but "555-123-4567" fails because it has 12 characters.
	  */
	 public static boolean isValidUSPhoneNumber(String strPhone) {

		boolean is_successful = false;
		
		if (WHUtility.isEmpty(strPhone)) {
			return is_successful;
		} else if (Patterns.PHONE.matcher(strPhone).matches()) {
			
			if (strPhone.length() == 10) {
				is_successful = true;
			}
		}
		
		return is_successful;
	 }

}
