/*
 * Static input checks for account forms. The email, phone, password and four-digit SSN checks turn
 * null or empty input into false before any pattern is tried, and a date helper reformats an
 * eight-digit string. The password rules depend on the shared WHEnvironmentManager, so the same
 * password can pass or fail as its settings change.
 */
package com.wh.us.utils;

import android.text.TextUtils;
import android.util.Patterns;

import com.wh.us.model.manager.WHEnvironmentManager;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class WHACUtility {

	public static final boolean isValidEmail(CharSequence target) {
		boolean result = false;
		if(TextUtils.isEmpty(target)){
			result = false;
		}else{
			// The input must fit Android's built-in email pattern as a whole; a match on only part
			// of the text returns false.
			result = android.util.Patterns.EMAIL_ADDRESS.matcher(target).matches();
		}
		return result;
	}

    public static boolean isValidPhoneNumber(CharSequence target){
        if(TextUtils.isEmpty(target)){
            return false;
        }
        // Accepts "(555) 123-4567", "(555)123-4567", "555-123-4567" or ten bare digits such as
        // "5551234567"; matches() needs the whole input to fit one of the alternatives.
        String phonePattern = "(^(\\([0-9]{3}\\) ?|[0-9]{3}-)[0-9]{3}-[0-9]{4}$)|([0-9]{10})";
        Pattern pattern = Pattern.compile(phonePattern);
        Matcher matcher = pattern.matcher(target);
        return matcher.matches();
    }

	public static boolean isValidPassword(String password){
		final int minimumCharacters = WHEnvironmentManager.shared().getMinPasswordCharacters();
		if(password == null){
			password = "";
		}
		// Numeric passwords need only the minimum length, so a null password becomes "" and passes
		// when the minimum is 0. Other types also need a digit and a letter: with a minimum of 8,
		// "abc12345" passes and "12345678" fails.
		if(WHEnvironmentManager.shared().isPasswordTypeNumeric()){
			return password.length() >= minimumCharacters;
		}else {
			if (WHUtility.isEmpty(password)) {
				return false;
			} else if (password.length() < minimumCharacters) {
				return false;
			} else if (!password.matches(".*[0-9].*")) {	// has a digit
				return false;
			} else if (!(password.matches(".*[A-Z].*") || password.matches(".*[a-z].*"))) {	// has an upper or lower case letter
				return false;
			}
		}

		return true;
	}

	public static boolean isValidFourDigitSSN(CharSequence target){
		if(TextUtils.isEmpty(target)){
			return false;
		}
		// The lookahead rejects "0000", while any other four digits, such as "0001", pass.
		String phonePattern = "^((?!0000)[0-9]{4})$";;
		Pattern pattern = Pattern.compile(phonePattern);
		Matcher matcher = pattern.matcher(target);
		return matcher.matches();
	}

	public static String getFormatACDate(String sourceDate) {
		if (WHUtility.isEmpty(sourceDate)) {
			return null;
		}
		String formattedDate = null;
		SimpleDateFormat simpleDate = new SimpleDateFormat("ddmmyyyy");
		Date date = null;
		try {
			// When parsing fails, the stack trace is printed and the input is returned unchanged.
			date = simpleDate.parse(sourceDate);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		if(date != null){
			simpleDate = new SimpleDateFormat("dd/mm/yyyy");
			formattedDate = simpleDate.format(date);
		}else{
			formattedDate = sourceDate;
		}
		return formattedDate;
	}


}
