/*
 * Loads the user's voluntary limits from the accounts service and exposes them as numbers and
 * display strings. loadData sends a request to accounts/<accountNumber>/voluntaryLimits with the
 * session token header, and the downloader then calls back doOnPreExecute and either
 * doOnPostExecute or downloadWithError. On a 200 body, parseJsonData copies the current spending,
 * deposit and daily login-time maxima into int fields. It also turns pending changes into text
 * lines and then tells the listener the refresh finished. The getters reflect a response only
 * after that finish callback.
 */
package com.wh.us.action;

import android.app.Activity;
import android.util.Log;

import com.awi.cbscore.R;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.newrelic.agent.android.instrumentation.JSONObjectInstrumentation;
import com.wh.us.interfaces.WHDataRefreshListener;
import com.wh.us.interfaces.WHDownloadTaskListener;
import com.wh.us.model.WHDownloader;
import com.wh.us.model.manager.WHEnvironmentManager;
import com.wh.us.model.manager.WHUserInfo;
import com.wh.us.model.object.WHRequestProperty;
import com.wh.us.utils.WHConstant;
import com.wh.us.utils.WHUtility;

import org.json.JSONException;
import org.json.JSONObject;

@Instrumented
public class WHGetSelfLimits implements WHDownloadTaskListener {
	
	private Activity 				activity;
	/**
	 * Readable text of scheduled limit changes, one newline-terminated line per period; empty when
	 * nothing is pending.
	 */
	private String 					pendingTime, pendingDeposits, pendingSpending;
	private WHDataRefreshListener	dataRefreshListener;
	public static String 			TAG = "WHGetSelfLimits";
	/**
	 * The deposit maxima. Like the other limits they stay 0 until a response supplies them, and
	 * they keep their old value when a later response omits that period.
	 */
	private int dailyLimit		 	= 0;
	private int weeklyLimit 		= 0;
	private int monthlyLimit        = 0;
    private int dailySpendLimit     = 0;
    private int weeklySpendLimit    = 0;
    private int monthlySpendLimit   = 0;
    private int dailyTimeLimit      = 0;
    private boolean updateAvailable;
    private String updatedAvailableAt;
    

	public WHGetSelfLimits(Activity activity, WHDataRefreshListener dataRefreshListener) {
		this.activity 				= activity;
		this.dataRefreshListener 	= dataRefreshListener;
		this.pendingDeposits = "";
		this.pendingSpending = "";
		this.pendingTime     = "";
	}

	public String getPendingTime() {
		return pendingTime;
	}

    public int getDailyTimeLimit() {
        return dailyTimeLimit;
    }

    public String getPendingDeposits() {
		return pendingDeposits;
	}

	public String getPendingSpending() {
		return pendingSpending;
	}

    public int getDailySpendLimit() {
        return dailySpendLimit;
    }

    public int getWeeklySpendLimit() {
        return weeklySpendLimit;
    }

    public int getMonthlySpendLimit() {
        return monthlySpendLimit;
    }

    public int getDailyLimit() {
		return dailyLimit;
	}

	public int getWeeklyLimit() {
		return weeklyLimit;
	}

	public int getMonthlyLimit() {
		return monthlyLimit;
	}

	public String getUpdatedAvailableAt() {
		return updatedAvailableAt;
	}

	public boolean isUpdateAvailable() {
		return updateAvailable;
	}

    /**
     * A fresh downloader is made on each call, and the only header sent is the session token under
     * the key taken from resources.
     */
    public void loadData() {
        WHDownloader dataDownloader = new WHDownloader(this, activity);
        dataDownloader.setRequestURLString(getFeatureUrlString());
        dataDownloader.addRequestProperty(new WHRequestProperty(activity.getString(R.string.header_session_token_key), WHUserInfo.shared().getToken()));
        dataDownloader.processRequest();
    }

    private String getFeatureUrlString() {
        String urlString = WHEnvironmentManager.shared().getAccountsV2BaseUrl() + "accounts/" + WHUserInfo.shared().getAccountNumber()+"/voluntaryLimits";
        return urlString;
    }

	@Override
	public void downloadDidFinish(String results) {
		if (dataRefreshListener != null) {
			dataRefreshListener.dataRefreshDidFinish(TAG);
		}
    }

	@Override
	public void downloadWithError(int statusCode) {
		if (dataRefreshListener != null) {
			dataRefreshListener.dataRefreshWithError(statusCode, TAG);
		}
	}
	
	@Override
	public void doOnPostExecute(int statusCode, String result) {
		Log.i(TAG, "status code: "+statusCode+" data: "+result);
		if(result != null && statusCode == 200) {
			try {
				parseJsonData(result);
			} catch (JSONException e) {
				if(dataRefreshListener != null)
					dataRefreshListener.dataRefreshWithError(WHConstant.JSON_DATA_PARSE_ERROR, TAG);
				e.printStackTrace();
			}
		} else if (dataRefreshListener != null) {
			dataRefreshListener.dataRefreshWithError(statusCode, TAG);
		}
	}

	private void parseJsonData(String jsonData) throws JSONException {
		JSONObject limitsJson = JSONObjectInstrumentation.init(jsonData);
		// The pending texts are built by appending, so they are emptied first to keep lines from
		// repeating across loads.
		this.pendingDeposits = "";
		this.pendingSpending = "";
		// Each section has its own catch-all, so a bad field stops only the rest of that section.
		// Earlier fields in it are already updated, later ones keep their prior values, and
		// parsing moves on to pending.
		if(limitsJson.has("current")){
			try{
				JSONObject current = limitsJson.getJSONObject("current");
				if(current.has("spending")){
					JSONObject spending= current.getJSONObject("spending");
					if(spending.has("daily")){
						JSONObject dailyLimit = spending.getJSONObject("daily");
						// Each limit comes from that period's maxValue; a missing period leaves
						// its field unchanged.
						this.dailySpendLimit = dailyLimit.getInt("maxValue");
					}
					if(spending.has("weekly")){
						JSONObject weeklyLimit = spending.getJSONObject("weekly");
						this.weeklySpendLimit = weeklyLimit.getInt("maxValue");
					}
					if(spending.has("monthly")){
						JSONObject monthlyLimit = spending.getJSONObject("monthly");
						this.monthlySpendLimit = monthlyLimit.getInt("maxValue");
					}
				}
				if(current.has("deposit")){
					JSONObject deposit = current.getJSONObject("deposit");
					if(deposit.has("daily")){
						JSONObject dailyDeposit = deposit.getJSONObject("daily");
						this.dailyLimit = dailyDeposit.getInt("maxValue");
					}
					if(deposit.has("weekly")){
						JSONObject weeklyDeposit = deposit.getJSONObject("weekly");
						this.weeklyLimit = weeklyDeposit.getInt("maxValue");
					}
					if(deposit.has("monthly")){
						JSONObject monthlyDeposit = deposit.getJSONObject("monthly");
						this.monthlyLimit = monthlyDeposit.getInt("maxValue");
					}
				}
				if(current.has("loginTime")){
                    JSONObject time = current.getJSONObject("loginTime");
                    if(time.has("daily")){
                        JSONObject timeLimit = time.getJSONObject("daily");
                        this.dailyTimeLimit = timeLimit.getInt("maxValue");
                    }
                }
			}catch (Exception e){
				e.printStackTrace();
			}
		}
		if(limitsJson.has("pending")){
			try{
				JSONObject pending = limitsJson.getJSONObject("pending");
				if(pending.has("spending")){
					JSONObject spending= pending.getJSONObject("spending");
					if(spending.has("daily")){
						JSONObject dailyLimit = spending.getJSONObject("daily");
						// Integer division drops the remainder before .00 is appended, so maxValue
						// 2550 shows as $25.00 and 2599 also shows as $25.00. The date and the
						// time are both taken from the same effectiveAt string.
						pendingSpending += "Daily Limit Of $"+String.valueOf(dailyLimit.getInt("maxValue")/100)+".00 will be available at " + WHUtility.getDateStringWithSlashesFromISO8601String(dailyLimit.getString("effectiveAt")) +" "+ WHUtility.getTimeStringFromISO8601String(dailyLimit.getString("effectiveAt"))+".\n";

					}
					if(spending.has("weekly")){
						JSONObject weeklyLimit = spending.getJSONObject("weekly");
						pendingSpending += "Weekly Limit Of $"+String.valueOf(weeklyLimit.getInt("maxValue")/100)+".00 will be available at " + WHUtility.getDateStringWithSlashesFromISO8601String(weeklyLimit.getString("effectiveAt")) +" "+ WHUtility.getTimeStringFromISO8601String(weeklyLimit.getString("effectiveAt"))+".\n";
					}
					if(spending.has("monthly")){
						JSONObject monthlyLimit = spending.getJSONObject("monthly");
						pendingSpending += "Monthly Limit Of $"+String.valueOf(monthlyLimit.getInt("maxValue")/100)+".00 will be available at " + WHUtility.getDateStringWithSlashesFromISO8601String(monthlyLimit.getString("effectiveAt")) +" "+ WHUtility.getTimeStringFromISO8601String(monthlyLimit.getString("effectiveAt"))+".\n";
					}
				}
				if(pending.has("deposit")){
					JSONObject deposit = pending.getJSONObject("deposit");
					if(deposit.has("daily")){
						JSONObject dailyDeposit = deposit.getJSONObject("daily");
						pendingDeposits += "Daily Limit Of $"+String.valueOf(dailyDeposit.getInt("maxValue")/100)+".00 will be available at " + WHUtility.getDateStringWithSlashesFromISO8601String(dailyDeposit.getString("effectiveAt")) +" "+ WHUtility.getTimeStringFromISO8601String(dailyDeposit.getString("effectiveAt"))+".\n";
					}
					if(deposit.has("weekly")){
						JSONObject weeklyDeposit = deposit.getJSONObject("weekly");
						pendingDeposits += "Weekly Limit Of $"+String.valueOf(weeklyDeposit.getInt("maxValue")/100)+".00 will be available at " + WHUtility.getDateStringWithSlashesFromISO8601String(weeklyDeposit.getString("effectiveAt")) +" "+ WHUtility.getTimeStringFromISO8601String(weeklyDeposit.getString("effectiveAt"))+".\n";
					}
					if(deposit.has("monthly")){
						JSONObject monthlyDeposit = deposit.getJSONObject("monthly");
						pendingDeposits += "Monthly Limit Of $"+String.valueOf(monthlyDeposit.getInt("maxValue")/100)+".00 will be available at " + WHUtility.getDateStringWithSlashesFromISO8601String(monthlyDeposit.getString("effectiveAt")) +" "+ WHUtility.getTimeStringFromISO8601String(monthlyDeposit.getString("effectiveAt"))+".\n";
					}
				}
                if(pending.has("loginTime")){
                    JSONObject time = pending.getJSONObject("loginTime");
                    if(time.has("daily")){
                        JSONObject timeLimit = time.getJSONObject("daily");
                        // Unlike the money lines, this line assigns instead of appending. It
                        // divides by 3600 and drops the remainder, so maxValue 7200 gives 2 and
                        // 5400 gives 1.
                        pendingTime = "Daily Time Limit Of "+String.valueOf(timeLimit.getInt("maxValue")/3600)+" will be set at " + WHUtility.getDateStringWithSlashesFromISO8601String(timeLimit.getString("effectiveAt")) +" "+ WHUtility.getTimeStringFromISO8601String(timeLimit.getString("effectiveAt"))+".\n";
                    }
                }
			}catch (Exception e){
				e.printStackTrace();
			}
		}


		// Completion is reported only after both sections run, even when either one was absent or
		// failed partway.
		if(dataRefreshListener != null) {
			Log.i(TAG, "finished parsing Data");
			dataRefreshListener.dataRefreshDidFinish(TAG);
		}

	}

    @Override
    public void doOnPreExecute() {
		if (dataRefreshListener != null) {
            dataRefreshListener.dataRefreshStart(TAG);
        }
    }
}
