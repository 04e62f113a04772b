/*
 * Keeps the logged-in user's account data in one in-memory instance reached through shared(). set
 * fills the fields from an account JSON object whose key names come from string resources. The
 * account id, first name, last name and balance are required, and JSONException is thrown if one
 * is missing. The undecided balance and ticket count are optional and keep their previous values
 * when absent. The token is not read from the JSON and is stored separately through setToken.
 */
package com.wh.us.model.manager;

import android.content.Context;

import com.awi.cbscore.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * User information for logged in users.
 */
public class WHUserInfo {

	// this class cannot be instantiated but this variable is used for keeping the user's session information in memory.
	private static WHUserInfo userInfo;

	private String accountNumber;
	private String firstName;
	private String lastName;
	private String nickName;
	private String token;
	private String password;
	/**
	 * Balances are held as doubles and are shown unformatted by getPrettyBalance.
	 */
	private double balanceCurrent;
	private double balanceUndecided;
    /**
     * Starts at 0 and changes only when the account JSON includes the ticket count key.
     */
    private int numberIRSTickets = 0;

	private WHUserInfo() {

	}

	/**
	 * Create if necessary and return the user session info.
	 *
	 * @return - current user info.
	 */
	public static WHUserInfo shared() {
		if (userInfo == null) {
			userInfo = new WHUserInfo();
		}

		return userInfo;
	}

	public void set(Context context, JSONObject json) throws JSONException {
		String key_accountID = context.getString(R.string.json_account_account_id_key);
		String key_firstName = context.getString(R.string.json_account_first_name_key);
		String key_lastName = context.getString(R.string.json_account_last_name_key);
		context.getString(R.string.json_account_nick_name_key);
		String key_balance = context.getString(R.string.json_account_balance_amount_key);
        String key_balanceUndecided = context.getString(R.string.json_account_undecided_amount_key);
        String key_numberOfIrsTickets = context.getString(R.string.json_account_irs_ticket_count_key);

		// The required fields are read first; if one is missing, getString or getDouble throws and
		// the fields after it keep their old values.
		this.accountNumber = json.getString(key_accountID);
		this.firstName = json.getString(key_firstName);
		this.lastName = json.getString(key_lastName);
		this.balanceCurrent = json.getDouble(key_balance);

        // Optional keys are checked with has() so a missing value doesn't throw and the earlier
        // value is kept.
        if(json.has(key_balanceUndecided)) {
            this.balanceUndecided = json.getDouble(key_balanceUndecided);
        }

        if(json.has(key_numberOfIrsTickets)) {
            this.numberIRSTickets = json.getInt(key_numberOfIrsTickets);
        }

	}

	public String getToken() {
		return this.token;
	}

	public void setToken(String token) {
		this.token = token;
	}
	
	public String getAccountNumber() {
		return this.accountNumber;
	}

	public void setAccountNumber(String accountNumber) {
		this.accountNumber = accountNumber;
	}

	public String getFirstName() {
        // Returns an empty string instead of null so callers can show the name directly.
        if(firstName == null) {
            return "";
        }

		return firstName;
	}

	public String getLastName() {
        if(lastName == null) {
            return "";
        }

		return lastName;
	}

	public String getNickName() {
		return nickName;
	}

	public double getBalanceCurrent() {
		return balanceCurrent;
	}

    public double getBalanceUndecided() {
        return balanceUndecided;
    }

    public int getNumberIRSTickets() {
        return numberIRSTickets;
    }

	public String getPrettyBalance() {
		// Plain double-to-string conversion with no currency formatting; for example, 10 becomes
		// "10.0" and 12.5 becomes "12.5".
		return String.valueOf(balanceCurrent);
	}

}
