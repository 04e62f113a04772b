/*
 * Places a parlay card wager as a form POST and parses the XML reply into a WHParlayCardTicket.
 * The caller sets the bet value, PCARDNO and the wager amount, then calls loadData. loadData takes
 * the user token and the entries currently picked in WHParlayCardEntriesSelectionManager and
 * starts a WHParlayDownloader with this object as its listener. doOnPreExecute reports the start.
 * doOnPostExecute parses the reply and reports finish or error to the WHDataRefreshListener, after
 * which getParlayCardTicket, isPlaceBetError and getParLayCardPlaceBetMessage hold the outcome.
 */
package com.wh.us.model.parlaycards;

import android.content.Context;
import android.util.Log;
import android.util.Xml;

import com.newrelic.agent.android.instrumentation.Instrumented;
import com.wh.us.interfaces.WHDataRefreshListener;
import com.wh.us.interfaces.WHDownloadTaskListener;
import com.wh.us.misc.WHHttpRequestType;
import com.wh.us.model.betslip.WHBetSlipBasedDataModel;
import com.wh.us.model.manager.WHEnvironmentManager;
import com.wh.us.model.manager.WHParlayCardEntriesSelectionManager;
import com.wh.us.model.manager.WHUserInfo;
import com.wh.us.utils.WHConstant;
import com.wh.us.utils.WHUtility;

import java.io.IOException;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

@Instrumented
public class WHParlayCardPlaceBet implements WHDownloadTaskListener {
	/**
	 * Passed with every listener callback, so a shared listener can tell which request is
	 * reporting.
	 */
	public String TAG = "WHParlayCardPlaceBet";
	private String wagerAmountString;
	private String betValue;
	private String PCARDNO;
	private Context context;
	protected WHDataRefreshListener dataRefreshListener;
	private WHBetSlipBasedDataModel betSlip;
	private WHParlayDownloader downloader;
	private String rawData;
	private String text;
	private WHParlayCardTicket parlayCardTicket;
	private boolean placeBetError;
	private String parLayCardPlaceBetMessage;

	/**
	 * This constructor leaves the wager empty; setWagerAmountString must run before loadData, or
	 * TKT_COST and BET_AMT are sent empty.
	 */
	public WHParlayCardPlaceBet(Context applicationContext,
			WHDataRefreshListener dataRefreshListener,
			WHBetSlipBasedDataModel betSlipBasedDataModel) {
		this.context = applicationContext;
		this.dataRefreshListener = dataRefreshListener;
		this.betSlip = betSlipBasedDataModel;
		wagerAmountString = "";
	}

	public WHParlayCardPlaceBet(Context applicationContext,
			WHDataRefreshListener dataRefreshListener, String betAmount) {
		this.context = applicationContext;
		this.dataRefreshListener = dataRefreshListener;
		wagerAmountString = betAmount;

	}
	
	public WHParlayCardTicket getParlayCardTicket(){
		return this.parlayCardTicket;
	}

	public void setBetValue(String betValue) {
		this.betValue = betValue;
	}

	public void setPCARDNO(String pCARDNO) {
		PCARDNO = pCARDNO;
	}

	public void setWagerAmountString(String wagerAmountString) {
		this.wagerAmountString = wagerAmountString;
	}
	
	public String getParLayCardPlaceBetMessage(){
		return parLayCardPlaceBetMessage;
	}

	public boolean isPlaceBetError() {
		return placeBetError;
	}

	public void loadData() {

		String url = WHEnvironmentManager.shared().getTicketUrl();

		// Without a ticket URL no request is made; the listener gets
		// HTTP_STATUS_BASE_URL_UNAVAILABLE instead.
		if (url == null) {
			if (dataRefreshListener != null) {
				dataRefreshListener.dataRefreshWithError(WHConstant.HTTP_STATUS_BASE_URL_UNAVAILABLE, TAG);
			}
			return;
		}

		downloader = new WHParlayDownloader(this.context, this, "wager_offer");
		downloader.setBaseUrl(url);

		String postParamsString = getPostParams();

		downloader.setPostParamsString(postParamsString);

		downloader.setRequestType(WHHttpRequestType.POST);
		downloader.setReadTimeoutInterval(120000);

		downloader.execute();
	}

	/**
	 * TKT_COST and BET_AMT both carry the same wager string. The map gives no fixed key order in
	 * the encoded string.
	 */
	private String getPostParams() {
		String data = "";
		String token = WHUserInfo.shared().getToken();
		HashMap<String, String> postParams = new HashMap<String, String>();

		postParams.put("RESPONSE", "XML");
		postParams.put("TKT_COST", wagerAmountString);
		postParams.put("TKT_TYPE", "PCARD");
		postParams.put("LEGS", "0");
		postParams.put("BET_AMT", wagerAmountString);
		postParams.put("BET_VALUE", betValue);
		postParams.put("PCARDNO", PCARDNO);
		postParams.put("FORM", "PROPOSE_BET");
		postParams.put("SKIP_CNFRM", "YES");
		postParams.put("TOKEN", token);

		try {
			data = WHUtility.getPostDataStringFromHashMap(postParams);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// If encoding failed, data is still empty, no ENTRY params are added and an empty body is
		// sent. ENTRY is appended after encoding because it repeats once per selected entry, which
		// a map key cannot. For example, entries 12 and 15 add "&ENTRY=12&ENTRY=15".
		if (!WHUtility.isEmpty(data)) {
			List<WHParlayCardEntry> mSelectedEntries = WHParlayCardEntriesSelectionManager
					.shareManager().getSelectedEntries();
			for (WHParlayCardEntry tmpEntry : mSelectedEntries) {
				String id = tmpEntry.getParlayCardSelectionNumber();
				data = data + "&ENTRY=" + id;
			}

		}
		// the params carry the user token, so only their length is logged
		Log.i(TAG, "postParamsString length: " + data.length());
		return data;
	}

	/**
	 * Only stores the raw reply; all parsing and listener calls happen in doOnPostExecute.
	 */
	public void downloadDidFinish(String result) {
		this.rawData = result;
	}

	/**
	 * Forwards the downloader's error code to the listener unchanged.
	 */
	public void downloadWithError(int errorType) {

		Log.i(TAG, "downloadWithError: " + errorType);
		if (this.dataRefreshListener != null) {
			this.dataRefreshListener.dataRefreshWithError(errorType, TAG);
		}
	}
	
	@Override
	public void doOnPostExecute(int resultStatus, String result) {

		// On a null reply the ticket and error flag from any earlier call are left as they were.
		if (result == null) {

			if (this.dataRefreshListener != null) {
				this.dataRefreshListener.dataRefreshWithError(WHConstant.HTTP_STATUS_BASE_NULL_RETURN_DATA, TAG);
			}
			return;
		}		

		Log.i(TAG, "doOnPostExecute: " + result);
		boolean statusFound = false;  // set once a STATUS tag has been read
		boolean response = false;  // set once a CONFIRMATION section has been reached
		// Reset per reply so an error from an earlier call does not carry over.
		this.placeBetError = false;
		
		try {
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			factory.setNamespaceAware(true);
			XmlPullParser xpp = Xml.newPullParser();
			xpp.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
			xpp.setInput(new StringReader(result));
			// Skips the prolog to the first start tag; a reply that does not begin with an element
			// throws XmlPullParserException, which is reported as a parse error below.
			xpp.nextTag();
			int eventType = xpp.getEventType();
			String tag, attributeValue;

			// Replaced on every parsed reply; tags missing from the reply leave the ticket's
			// defaults.
			this.parlayCardTicket = new WHParlayCardTicket();

			while (eventType != XmlPullParser.END_DOCUMENT) {
				// getName is null on TEXT events, so tag is dereferenced only in the START_TAG
				// branch.
				tag = xpp.getName();
				switch (eventType) {
				case XmlPullParser.START_TAG:
					if (tag.equalsIgnoreCase("CONFIRMATION")){
						response = true; // we are within a confirmation section
						this.parlayCardTicket.setIsConfirmation(response);
					}
					// nextText consumes the text and stops on the end tag; a later STATUS
					// overwrites the earlier one.
					if (tag.equalsIgnoreCase("STATUS")) {
						String status = xpp.nextText();
						this.parlayCardTicket.setStatus(status);
						if (!statusFound) {
							statusFound = true;
						}
					}
					// ERROR text is kept only if a STATUS tag came earlier in the document; an
					// ERROR before any STATUS is ignored.
					if (tag.equalsIgnoreCase("ERROR")) {
						if (statusFound) {
							String errorMessage = xpp.nextText();
							this.parlayCardTicket.setErrorMessage(errorMessage);
						}
					}
					if (tag.equalsIgnoreCase("ticket_id")) {
						String ticket_id = xpp.nextText();
						this.parlayCardTicket.setTicketId(ticket_id);
						Log.i(TAG, "parlayCardTicket ticket:"
								+ this.parlayCardTicket.getTicketId());
					}
					if (tag.equalsIgnoreCase("timestamp")) {
						String timestamp = xpp.nextText();
						this.parlayCardTicket.setTimeStamp(timestamp);
						Log.i(TAG, "parlayCardTicket time:"
								+ this.parlayCardTicket.getTimeStamp());
					}
					if (tag.equalsIgnoreCase("bet_type")) {
						String bet_type = xpp.nextText();
						this.parlayCardTicket.setBetType(bet_type);
						Log.i(TAG, "parlayCardTicket setBetType:"
								+ this.parlayCardTicket.getBetType());

					}
					// Each selections tag adds one entry, so repeated tags accumulate on the
					// ticket.
					if (tag.equalsIgnoreCase("selections")) {
						String selection = xpp.nextText();
						this.parlayCardTicket.addTicketSelection(selection);
						Log.i(TAG, "parlayCardTicket addTicketSelection:"
								+ this.parlayCardTicket.getTicketSelections().size() + " "
								+ this.parlayCardTicket);
					}
					if (tag.equalsIgnoreCase("num_bets")) {
						String numBets = xpp.nextText();
						this.parlayCardTicket.setNumBets(numBets);
						Log.i(TAG, "parlayCardTicket numberBet:"
								+ this.parlayCardTicket.getNumBets());
					}
					if (tag.equalsIgnoreCase("ticket_cost")) {
						String cost = xpp.nextText();
						this.parlayCardTicket.setTicketCost(cost);
						Log.i(TAG, "parlayCardTicket ticketCost:"
								+ this.parlayCardTicket.getTicketCost());
					}
					if (tag.equalsIgnoreCase("to_win_amt")) {
						String toWinAmt = xpp.nextText();
						this.parlayCardTicket.setToWinAmt(toWinAmt);
						Log.i(TAG, "parlayCardTicket toWinAmt:"
								+ this.parlayCardTicket.getToWinAmt());
					}
					if (tag.equalsIgnoreCase("payoff")) {
						String payOff = xpp.nextText();
						this.parlayCardTicket.setPayOff(payOff);
						Log.i(TAG, "parlayCardTicket payoff:"
								+ this.parlayCardTicket.getPayOff());
					}

					if (tag.equalsIgnoreCase("LINE_MISMATCH")) { // tag LINE_MISMATCH 
						// The value is read from the mismatch attribute, not from text; the null
						// namespace works because namespace processing is off.
						attributeValue = xpp.getAttributeValue(null, "mismatch");
						this.parlayCardTicket.setLineMisMatch(attributeValue);
						Log.i(TAG, "parlayCardTicket misMatch:"
								+ this.parlayCardTicket.getLineMisMatch());
					}
					if (tag.equalsIgnoreCase("message")) {          // tag message
						// response is never reset, so any message after the first CONFIRMATION
						// start tag counts as a confirmation message, even outside that section.
						if (response) {
							String message = xpp.nextText();
							this.parlayCardTicket.setMessage(message);
							Log.i(TAG, "parlayCardTicket message:"
									+ this.parlayCardTicket.getMessage());
						} else {     // it is an error
							placeBetError = true;
							Log.i(TAG, "parlayCardTicket contains Error MESSAGE: " + placeBetError);
						}

					}
					// BODY text is kept whether or not a confirmation was seen.
					if (tag.equalsIgnoreCase("BODY")){
						parLayCardPlaceBetMessage = xpp.nextText();
						Log.i(TAG, "parlayCardTicket Error MESSAGE: " + parLayCardPlaceBetMessage);
					}

					break;
				case XmlPullParser.TEXT:
					text = xpp.getText();

					break;
				}
				// After nextText the parser sits on the end tag, so next() moves past it.
				eventType = xpp.next();
			}

			// Finish is reported even when placeBetError is set, so listeners must check
			// isPlaceBetError.
			if (this.dataRefreshListener != null) {
				this.dataRefreshListener.dataRefreshDidFinish(TAG);
			}

		} catch (XmlPullParserException e) {
			e.printStackTrace();
			Log.i(TAG, "testing pcardPlace bet downloadWithError: XmlPullParserException");
			if (this.dataRefreshListener != null) {
				this.dataRefreshListener.dataRefreshWithError(WHConstant.JSON_DATA_PARSE_ERROR, TAG);
			}
		} catch (IOException e) {
			e.printStackTrace();
			if (this.dataRefreshListener != null) {
				this.dataRefreshListener.dataRefreshWithError(WHConstant.INTERNET_CONNECTION_EXCEPTION, TAG);
			}
		}
	}

	@Override
	public void doOnPreExecute() {

		// Called by the downloader before the request runs, so the listener learns of the start.
		if (this.dataRefreshListener != null) {
			this.dataRefreshListener.dataRefreshStart(TAG);
		}

	}
}
