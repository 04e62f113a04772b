/*
 * Shows a dialog for betting on one selection. The user types a wager, and each numeric change is
 * sent, after a short keystroke delay, as a stateless bet slip request. The response fills in the
 * selection name, line, payout and market status. Responses, errors and progress come back through
 * the data refresh and location listener callbacks this dialog implements, and are told apart by
 * tag. Placing a bet runs a chain of permission and balance checks, an optional network check,
 * location verification, then the place bet request, whose result opens the receipt in the
 * activity's right drawer. show() resets the wager to the default and dismiss() clears the
 * selection and bet slip state, so each opening starts fresh.
 */
package com.wh.us.views;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.awi.cbscore.R;
import com.wh.us.action.WHIPHopsTracker;
import com.wh.us.action.WHLocationTracker;
import com.wh.us.activities.WHBaseActivity;
import com.wh.us.activities.WHBetSlipReceiptFragment;
import com.wh.us.interfaces.WHDataRefreshListener;
import com.wh.us.interfaces.WHLocationUpdatedListener;
import com.wh.us.misc.WHInValidWagerType;
import com.wh.us.misc.WHPricingChangedType;
import com.wh.us.model.betslip.WHBetSlipBasedDataModel;
import com.wh.us.model.betslip.WHBetSlipPlaceBet;
import com.wh.us.model.betslip.WHBetSlipSelection;
import com.wh.us.model.betslip.WHBetSlipStatelessUpdater;
import com.wh.us.model.manager.WHEnvironmentManager;
import com.wh.us.model.manager.WHFeatureManager;
import com.wh.us.model.manager.WHProgressDialogManager;
import com.wh.us.model.manager.WHUserInfo;
import com.wh.us.model.object.WHEvent;
import com.wh.us.model.object.WHMarket;
import com.wh.us.model.object.WHSelection;
import com.wh.us.utils.WHAnimationHelper;
import com.wh.us.utils.WHConstant;
import com.wh.us.utils.WHSelectionHelper;
import com.wh.us.utils.WHUtility;
import com.wh.us.utils.analytics.WHAnalyticsManager;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Dialog for placing a quick bet on a single selection.
 * Wager changes refresh a stateless bet slip whose returned data is used to render the dialog.
 */
public class WHQuickBetDialog extends Dialog implements WHDataRefreshListener, WHLocationUpdatedListener {
	
	public String TAG = "WHQuickBetDialog";
	
	private TextView quickBetSelectionNameTextView;
	private TextView quickBetEventNameTextView;
	
	private TextView quickBetPayoutTextView;
	private Button quickBetPlaceBetButton;

	/**
	 * Source of the wager for every request, validation and analytics event in this dialog.
	 */
	private WHWagerEditText quickBetWagerEditText;
	
	private ProgressBar loadingProgressBar;
	private ProgressDialog locationUpdateDialog;
	
	private WHBaseActivity activity;
	
	/**
	 * Set only in processBetSlipResponseData and cleared by dismiss; updatePayoutValue, placeBet
	 * and handleBetPlacementFinish read it.
	 */
	private WHBetSlipBasedDataModel betSlipData;	// data sent from server based on betslip with 1 selection
	
	private WHIPHopsTracker ipHopsTracker;
	private WHLocationTracker locationTracker;
    private WHBetSlipStatelessUpdater betSlipStatelessUpdater;
    /**
     * Selection from the latest bet slip response; null until one arrives and again after dismiss,
     * and the market status checks in this class read it.
     */
    private WHBetSlipSelection betSlipSelection;
    private WHBetSlipPlaceBet betSlipPlaceBet;
	
	private TextView betSlipWagerPrettyLine; // line display of the selection
    /**
     * The visibility of the suspended and off tags is set in updatedUIValue and read back by the
     * Done handler when deciding whether to enable the button.
     */
    private TextView betSlipSuspendedTag;
    private TextView betSlipOffTag;
    
    private ImageView selectionArrowImageView;
	
	private boolean firstLoad; // flag for the first time render dialog
	/**
	 * Selection from the event feed; its id drives each bet slip request and its pricing change
	 * type drives the arrow.
	 */
	private WHSelection selection;
	/**
	 * Wager read from the text field when the selection last changed, used for the immediate
	 * re-request in setSelection.
	 */
	private double lastAmt;
	/**
	 * Time of the previous keystroke in System.currentTimeMillis() divided by 1000; it starts at
	 * 0, so the first call to refreshBetSlipTimed takes the first branch.
	 */
	private long lastKeyStrokeTime; // Track timer
	/**
	 * Made for each bet in placeBet and handed to the activity on success.
	 */
	private WHBetSlipReceiptFragment confirmationBetFragment;
    /**
     * Null until the first keystroke and replaced after each cancel, because a cancelled
     * java.util.Timer accepts no new tasks.
     */
    private Timer keyStrokeTimer;
	
	public WHQuickBetDialog(WHBaseActivity activity) {
		super(activity);
		this.activity = activity;
		initView();
		
		// The stateless updater gets this dialog as its listener, so its responses return through
		// dataRefreshDidFinish and dataRefreshWithError. The location tracker made here has no
		// listener; startVerifyLocationProcess replaces it before each verification.
		locationTracker = new WHLocationTracker(this.activity);
		betSlipStatelessUpdater = new WHBetSlipStatelessUpdater(activity, this);
        lastKeyStrokeTime = 0L;
	}
	
	/**
	 * Blanks the old selection's text and shows the spinner with wager input disabled;
	 * updatedUIValue re-enables input once a bet slip response arrives. Null is accepted, and
	 * refreshBetSlip then sends a null selection id.
	 */
	public void setSelection(WHSelection selection) {
		// Prepare UI display
		quickBetSelectionNameTextView.setText("");
		quickBetEventNameTextView.setText("");
		betSlipWagerPrettyLine.setText("");
		quickBetPayoutTextView.setText("");
		
		loadingProgressBar.setVisibility(View.VISIBLE);
		quickBetWagerEditText.setEnabled(false);
		
		this.selection = selection;
		lastAmt = getWagerAmount();
		// While the dialog is open, a changed selection is priced again at that wager.
		if (isShowing()) {
			refreshBetSlip(lastAmt);
		}
	}
	
	/**
	 * Delay the bet request so we don't send too many requests during keystrokes
	 * Called when a keystroke occurs.
	 * @param amountString
	 */
	private void refreshBetSlipTimed(Double amountString) {
		final Double amt = amountString;

		// Times are compared in whole seconds since the epoch. The first call finds
		// lastKeyStrokeTime at 0 and schedules without cancelling. A later call whose time is not
		// more than 500 past the previous one cancels the pending timer and schedules on a fresh
		// one, so only the newest amount is requested, 500 ms after its keystroke.
		long currentTime = System.currentTimeMillis() / 1000;
		// Clear the payout text so that the user doesn't see an old
		// payout with a new wager
		quickBetPayoutTextView.setText("");
		
		// The task runs on the Timer's own thread, not the UI thread, which is why refreshBetSlip
		// posts its view changes through runOnUiThread.
		TimerTask task = new TimerTask() {
			@Override
			public void run() {
				refreshBetSlip(amt);
			}
		};
		
		if (currentTime > lastKeyStrokeTime + 500) {
			// is first key stroke
			if (keyStrokeTimer == null){
				keyStrokeTimer = new Timer("keystroketimer");
			}
			keyStrokeTimer.schedule(task, 500);
		} else {
			// cancel the existing timer
			keyStrokeTimer.cancel();
			// cancel() drops any task still waiting and stops the Timer for good, so a new Timer
			// is needed for the next task.
			keyStrokeTimer = new Timer("keystroketimer");
			keyStrokeTimer.schedule(task, 500);
		}
		
		lastKeyStrokeTime = currentTime;
	}
	
	/**
	 * May run on the timer thread or the UI thread. The button is disabled before the request so a
	 * bet cannot be placed against a payout for an older amount. The response reaches
	 * processBetSlipResponseData through dataRefreshDidFinish, which renders the button state
	 * again.
	 */
	private void refreshBetSlip(final double amt) {
		// pass unique selection id to betSlipRequest to generate betSlipData
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// disable the place bet button until refreshing is finished
				disablePlaceBet();
				loadingProgressBar.setVisibility(View.VISIBLE);
			}
		});

		// A null selection, as after dismiss or a lookup that gave null, still sends a request,
		// with a null id.
		String selectionId;
		if (selection != null) {
			selectionId = selection.getSelectionId();
		} else {
			selectionId = null;
		}
		betSlipStatelessUpdater.performBetSlipRequest(selectionId, amt);
	}

	/**
	 * Empty text gives 0.0; any other text is passed to parseDouble as it stands.
	 */
	private double getWagerAmount() {
		String wagerString = quickBetWagerEditText.getText().toString();
		if (!WHUtility.isEmpty(wagerString)) {
			return Double.parseDouble(wagerString);
		} else {
			return 0.0;
		}
	}
	
	/**
	 * Resetting the wager text to the default also runs the text watcher from initView, which
	 * schedules the first bet slip request for that amount. Until it answers, updatedUIValue
	 * leaves the button disabled and returns early, because dismiss left no bet slip selection.
	 */
	@Override
	public void show() {
		super.show();
		updatedUIValue(true);
	}
	
	/**
	 * Clears the selection, bet slip data and receipt fragment so a later show() does not render
	 * or place against the previous selection; the place bet helper, trackers and keystroke timer
	 * are kept.
	 */
	@Override
	public void dismiss() {
		super.dismiss();
		selection = null;
		betSlipSelection = null;
		betSlipData = null;
		confirmationBetFragment = null;
	}
	
	/**
	 * Dialog.cancel() ends in dismiss(), so the state reset there also applies. The close
	 * analytics event is sent only here, not when the dialog is dismissed after a bet is placed or
	 * a market goes off.
	 */
	@Override
	public void cancel() {
	    super.cancel();
	    WHAnalyticsManager.shareManager(activity).createAndUploadQuickBetCloseEvent();
	}
	
	/**
	 * initialize the dialog view
	 * define view items
	 * assign text change listener
	 * assign on key done press listener
	 * onClick event for place bet button
	 */
	private void initView() {
		
		firstLoad = true;	// first enter the quick bet dialog page
		
		// The title feature has to be requested before setContentView, since Android rejects
		// window feature requests once content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_quick_bet_view);
		
		// Built here so locationUpdateProgress can show it while location verification runs.
		initUpdatingLocationDialog();
		
		quickBetSelectionNameTextView = findViewById(R.id.quickBetSelectionNameTextView);  
		quickBetEventNameTextView = findViewById(R.id.quickBetEventNameTextView);
		
		quickBetPayoutTextView = findViewById(R.id.quickBetPayoutTextView);
		
		quickBetWagerEditText = findViewById(R.id.quickBetWagerEditText);
		loadingProgressBar = findViewById(R.id.loadingProgressBar);
		
		// Only afterTextChanged acts, so each edit, whether typed or set in code, is handled once
		// with the final text.
		quickBetWagerEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
				// if there is no input for the field
				// we set the payout text into $0.00
            	String wagerAmt = quickBetWagerEditText.getText().toString();
				// Empty text and text that is not a number skip the refresh. The validity result
				// here is ignored, so other invalid amounts still trigger a refresh.
				if (!wagerAmt.equalsIgnoreCase("")) {
					WHUtility.isValidWager(activity, wagerAmt);
					try {
						// Parsing throws for text such as a lone "." or "-", which clears the
						// payout instead of sending a request.
						refreshBetSlipTimed(Double.parseDouble(wagerAmt));
					} catch (NumberFormatException e) {
						quickBetPayoutTextView.setText("");
					}
				} else {
					// An empty field sends no request, so the last bet slip data stays held while
					// the payout reads $0.00.
					quickBetPayoutTextView.setText("$0.00");
				}
            }
        });
		
		// Only the keyboard's Done action is handled; any other action just clears focus and
		// returns false.
		quickBetWagerEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {

		    @Override
		    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		    	
		    	// Catch the "done" button on keyboard being pressed while focus on the editText field
		    	if (actionId == EditorInfo.IME_ACTION_DONE) {
		    		String amountString = v.getText().toString();
					
					// A blank field is treated as "0.00", which then goes through validation like
					// any typed amount.
					if (amountString.trim().equalsIgnoreCase("") || amountString.isEmpty()) {
						amountString = "0.00";
					}
					
					WHInValidWagerType validWager = WHUtility.isValidWager(activity, amountString);
					
					double minWager = WHEnvironmentManager.shared().getMinBetAmount();
					
					// Both outcomes reset the field to the default quick bet amount and return
					// true, which consumes the Done action and skips the formatting and clearFocus
					// below.
					if (validWager == WHInValidWagerType.INVALID || validWager == WHInValidWagerType.LOWER_THAN_MIN) {
						String infoMessage = "Wager must be at least $" + WHUtility.getPrettyDollarAmount(String.valueOf(minWager)) + ".";
						Toast.makeText(activity, infoMessage, Toast.LENGTH_SHORT).show();
						// Set the wager back to the default if invalid is triggered.
						quickBetWagerEditText.setText(WHEnvironmentManager.shared().getDefaultQuickBetAmountDisplay(getContext()));
						quickBetWagerEditText.clearFocus();
						return true;
					} else if (validWager == WHInValidWagerType.WAGER_OVER_BALANCE) {
						displayWagerMoreThanBalanceToast();
						disablePlaceBet();
					} else if (betSlipSelection == null || !betSlipSelection.getMarketBettingStatus()) {
						disablePlaceBet();	//market set off
					} else if (betSlipSelection.isMarketSuspendedStatus()) {
						disablePlaceBet();
					} else if (!WHEnvironmentManager.shared().isWagerAllowed()) {
						disablePlaceBet();
			        } else if (betSlipOffTag.getVisibility() != View.VISIBLE && betSlipSuspendedTag.getVisibility() != View.VISIBLE) {
			        	enablePlaceBet();
			        	
						updatePayoutValue();
					}
					
					// Format the editText display with 2 dec places
					quickBetWagerEditText.setText(WHUtility.getPrettyDollarAmount(amountString));
		        }
		    	
		    	// The formatted text set just above runs the text watcher again, which schedules
		    	// another bet slip request for the same amount. Returning false lets the editor's
		    	// default Done handling run after this listener.
		    	v.clearFocus();
				
				return false;
		    }
		});
		
		betSlipWagerPrettyLine = findViewById(R.id.betSlipWagerPrettyLine);
		selectionArrowImageView = findViewById(R.id.selectionArrowImageView);
		quickBetPlaceBetButton = findViewById(R.id.quickBetPlaceBetButton);
        betSlipSuspendedTag = findViewById(R.id.betSlipSuspendedTag);
        betSlipOffTag = findViewById(R.id.betSlipOffTag);
        
        // Validation is repeated at click time because the field may have changed since the last
        // response. INVALID and LOWER_THAN_MIN show the same minimum wager message, and
        // initPlaceBet checks the balance again before starting the location chain.
        quickBetPlaceBetButton.setOnClickListener(new View.OnClickListener() {
        	@Override
        	public void onClick(View v) {
        		String amountString = quickBetWagerEditText.getText().toString();
        		WHInValidWagerType validWager = WHUtility.isValidWager(activity, amountString);
        		
        		double minWager = WHEnvironmentManager.shared().getMinBetAmount();
        		
        		if (validWager == WHInValidWagerType.INVALID) {
        			String infoMessage = "Wager must be at least $" + WHUtility.getPrettyDollarAmount(String.valueOf(minWager)) + ".";
					Toast.makeText(activity, infoMessage, Toast.LENGTH_SHORT).show();
				} else if (validWager == WHInValidWagerType.LOWER_THAN_MIN) {
					String infoMessage = "Wager must be at least $" + WHUtility.getPrettyDollarAmount(String.valueOf(minWager)) + ".";
					Toast.makeText(activity, infoMessage, Toast.LENGTH_SHORT).show();
				} else if (validWager == WHInValidWagerType.WAGER_OVER_BALANCE) {
					displayWagerMoreThanBalanceToast();
				}
				else {
					initPlaceBet();	
					
					WHUtility.hideKeyboard(activity, quickBetWagerEditText);
				}
        		
        		// The submit event is sent for every click, including clicks rejected by the
        		// checks above.
        		WHAnalyticsManager.shareManager(activity).createAndUploadQuickBetSubmitEvent();
        	}
        });
	}
	
	/**
	 * Renders the held betSlipSelection. show() calls it with true to reset the wager, and each
	 * response calls it with false so the typed wager stays. The button starts disabled and is
	 * enabled further down only for an open, unsuspended market with wagering allowed.
	 */
	public void updatedUIValue(Boolean setDefault) {
		// start with place bet disabled
		disablePlaceBet();
		if (setDefault) {
			quickBetWagerEditText.setText(WHEnvironmentManager.shared().getDefaultQuickBetAmountDisplay(getContext()));
			quickBetWagerEditText.clearFocus();
		}
		
		// Before the first response, or after one with no selections, only the reset above happens
		// and the spinner and disabled input from setSelection remain.
		if (betSlipSelection == null) {
			return;
		}
		
        // Hidden on every render; setSelectionArrow shows it again only for an open market whose
        // pricing changed.
        selectionArrowImageView.setVisibility(View.GONE);
		
		// Bet type MLB shows the name alone. Any other type, for example a selection "Team" whose
		// formatted points are "-1.5", shows "Team (-1.5)".
		if ("MLB".equalsIgnoreCase(betSlipSelection.getBetType())) {
			quickBetSelectionNameTextView.setText(betSlipSelection.getSelectionName());
		} else {
			quickBetSelectionNameTextView.setText(betSlipSelection.getSelectionName() + " (" + betSlipSelection.getPointsFormatted() + ")");
		}
		
		// Falls back to the market name, then to blank text.
		if (!WHUtility.isEmpty(betSlipSelection.getEventName())) {
			quickBetEventNameTextView.setText(betSlipSelection.getEventName());
		} else if (!WHUtility.isEmpty(betSlipSelection.getMarketName())) {
			quickBetEventNameTextView.setText(betSlipSelection.getMarketName());
		} else {
			quickBetEventNameTextView.setText("");
		}
		
		loadingProgressBar.setVisibility(View.GONE);
		quickBetWagerEditText.setEnabled(true);
		
		betSlipWagerPrettyLine.setText(betSlipSelection.getLineDisplay());
		updatePayoutValue();
		
        // A market that is off shows the off tag, locks input and button, and closes the dialog
        // 5000 ms later. new Handler() binds to the calling thread's looper, so this path must run
        // on a thread that has one, such as the UI thread.
        if (!betSlipSelection.getMarketBettingStatus()) {
        	betSlipOffTag.setVisibility(View.VISIBLE);
        	betSlipSuspendedTag.setVisibility(View.GONE);
        	quickBetWagerEditText.setEnabled(false);
        	disablePlaceBet();
        	
        	// dismiss the dialog after a short delay
        	new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					dismiss();
				}
        	}, 5000);
        	
        	return;
        }
        else{
        	betSlipOffTag.setVisibility(View.GONE);
        	
        	if (betSlipSelection.isMarketSuspendedStatus()) {
        		betSlipSuspendedTag.setVisibility(View.VISIBLE);
        		quickBetWagerEditText.setEnabled(false);
        		disablePlaceBet();
        	} else {
        		betSlipSuspendedTag.setVisibility(View.GONE);
        		
        		quickBetWagerEditText.setEnabled(true);
        		enablePlaceBet();
        	}
        	
        	// Checked after the suspended branch so it overrides the enable above.
        	if (!WHEnvironmentManager.shared().isWagerAllowed()) {
				disablePlaceBet();
			}
        	
        	setSelectionArrow();
        }
	}
	
	/**
	 * The pricing change comes from the feed selection, while the bet type comes from
	 * betSlipSelection, which is non-null here because updatedUIValue returns early otherwise.
	 * Line moves use green up and red down borders; point moves use dark arrows, except bet type
	 * PLB, which uses the same green and red borders as line moves.
	 */
	private void setSelectionArrow() {
		// Show an arrow indicator when the selection's pricing has changed.
		if (selection == null) {
			return;
		}
		
		WHPricingChangedType pricingStatus = selection.getPricingChangedType();
		if (pricingStatus == WHPricingChangedType.PRICING_CHANGED_SAME) {
			return;
		}
		
		selectionArrowImageView.setVisibility(View.VISIBLE);
			
		if (pricingStatus == WHPricingChangedType.LINE_CHANGED_UP) {
			selectionArrowImageView.setImageResource(R.drawable.green_arrow_border);
		} else if (pricingStatus == WHPricingChangedType.LINE_CHANGED_DOWN) {
			selectionArrowImageView.setImageResource(R.drawable.red_arrow_border);
		} else if (pricingStatus == WHPricingChangedType.POINTS_CHANGED_UP) {
			selectionArrowImageView.setImageResource(R.drawable.dark_up_arrow);
			if (betSlipSelection.getBetType().equalsIgnoreCase("PLB")) {
				selectionArrowImageView.setImageResource(R.drawable.green_arrow_border);
			}
		} else if (pricingStatus == WHPricingChangedType.POINTS_CHANGED_DOWN) {
			selectionArrowImageView.setImageResource(R.drawable.dark_down_arrow);
			if (betSlipSelection.getBetType().equalsIgnoreCase("PLB")) {
				selectionArrowImageView.setImageResource(R.drawable.red_arrow_border);
			}
		}
	}
	
	/**
	 * extract the info of payout data from betslipData (server return data) 
	 * add total payout to the place bet dialog's payout text view
	 */
	private void updatePayoutValue() {
		// Called from updatedUIValue and the Done handler; without bet slip data, the payout text
		// is left as it is.
		if (betSlipData == null) {
			return;
		}

		// refreshBetSlipTimed blanks the payout on each keystroke, so the first render after
		// typing differs from the shown text and animates, unless the formatted payout is empty.
		String payoutText = String.valueOf(betSlipData.getTotalPayout());
		payoutText = WHUtility.forceTwoDecimalPlacesAndAddFinancialCommas(payoutText, false);
		
		if (WHUtility.isEmpty(payoutText)) {
			quickBetPayoutTextView.setVisibility(View.GONE);
		} else {
			quickBetPayoutTextView.setVisibility(View.VISIBLE);
			if (!(quickBetPayoutTextView.getText().toString().equalsIgnoreCase(payoutText))) {
				// only animate when the payout changes
				WHAnimationHelper.scaleAlphaAnimation(activity, quickBetPayoutTextView);
			}
			quickBetPayoutTextView.setText(payoutText);
		}
		
	}
	
	/**
	 * show the place bet button as disabled styles
	 */
	private void disablePlaceBet() { 
		if (quickBetPlaceBetButton == null) {
			return;
		}
		quickBetPlaceBetButton.setEnabled(false);
		quickBetPlaceBetButton.setBackgroundColor(activity.getResources().getColor(R.color.buttonColorPrimaryDisable));
		quickBetPlaceBetButton.setTextColor(activity.getResources().getColor(R.color.buttonTextColorDisabledLight)); 
	}
	
	/**
	 * show the place bet button as enabled styles
	 */
	private void enablePlaceBet() {
		if (quickBetPlaceBetButton == null) {
			return;
		}
		quickBetPlaceBetButton.setEnabled(true);
		quickBetPlaceBetButton.setBackgroundColor(activity.getResources().getColor(R.color.buttonColorPrimary));
		quickBetPlaceBetButton.setTextColor(activity.getResources().getColor(R.color.white)); 
	}
	
	/**
	 * To notify the user that the wager amount is more than the balance
	 */
	private void displayWagerMoreThanBalanceToast() {
		String infoMessage = activity.getString(R.string.wager_more_than_balance);
		Toast.makeText(activity, infoMessage, Toast.LENGTH_LONG).show();
	}
	
	/**
	 * The three updateSelectionFrom methods share one pattern. With no new data or no current
	 * selection they do nothing; otherwise they look up the current selection id in the new data
	 * and pass the result to setSelection, which re-requests the bet slip while the dialog is
	 * showing.
	 */
	public void updateSelectionFromEvents(List<WHEvent> events) {
		if (events == null || events.isEmpty()) {
			return;
		}
		
		if (selection == null) {
			return;
		}
		
		// Whatever the lookup returns is passed on unchecked, and setSelection accepts null.
		WHSelection currentSelection = WHSelectionHelper.findSelectionInEvents(events, selection.getSelectionId());
    	
    	setSelection(currentSelection);
	}
	
	/**
	 * Called when we need to re-up data for a series of markets.
	 */
	public void updateSelectionFromMarkets(List<WHMarket> newMarkets) {
		if (newMarkets == null || newMarkets.isEmpty()) {
			return;
		}
		
		if (selection == null) {
			return;
		}
		
		WHSelection currentSelection = WHSelectionHelper.findSelectionInMarkets(newMarkets, selection.getSelectionId());
    	
    	setSelection(currentSelection);
	}
	
	public void updateSelectionFromSelections(List<WHSelection> selections) {
		if (selections == null || selections.isEmpty()) {
			return;
		}
				
		if (selection == null) {
			return;
		}
		
		WHSelection foundSelection = WHSelectionHelper.findSelection(selections, selection.getSelectionId());
				
		setSelection(foundSelection);
	}
	
	/**
	 * Back and outside touches cannot close it; in this class only the location callbacks dismiss
	 * it.
	 */
	private void initUpdatingLocationDialog() {
		locationUpdateDialog = new ProgressDialog(activity);
		locationUpdateDialog.setMessage(activity.getString(R.string.pre_locate));
		locationUpdateDialog.setCancelable(false);
		locationUpdateDialog.setCanceledOnTouchOutside(false);
	}
	
	/**
	 * start to validate location before request server to place bet
	 */
	public void initPlaceBet() {
		//  Before place betSlip request check if need location permission
		if (activity == null || activity.shouldRequestLocationPermission()) {
			// When a location permission request is needed, the bet attempt ends here without
			// placing.
			return;
		}
		
		// Makes sure the wager amount does not exceed the available amount.
		String wagerAmt = quickBetWagerEditText.getText().toString();
		// Only WAGER_OVER_BALANCE stops the bet here; minimum wager checks are not repeated.
		WHInValidWagerType isValidAmt = WHUtility.isValidWager(activity, wagerAmt);
		if (isValidAmt == WHInValidWagerType.WAGER_OVER_BALANCE) {
			displayWagerMoreThanBalanceToast();
			return;
		}

		// With the feature on, the chain is IP hops check, then location, then placement;
		// otherwise it is location, then placement. Each step continues from a listener callback:
		// dataRefreshDidFinish for the IP hops result and locationDidUpdated for location.
		if (WHFeatureManager.shared().isRAWAAllowed()) {
			trackIPAddress();
		} else {
			startVerifyLocationProcess();
		}
	}
	
	/**
	 * A fresh tracker with this dialog as listener is built for each verification, replacing the
	 * one from the constructor, and the shared "locating" progress dialog is shown while it runs.
	 */
	private void startVerifyLocationProcess() {
		locationTracker = new WHLocationTracker(activity);
		locationTracker.setLocationUpdatedListener(this);
		locationTracker.verifyLocation(); // Get users current location
		
		WHProgressDialogManager.shareDialogManager(activity).displayDialog(activity.getString(R.string.locating));
	}
	
	/**
	 * The progress dialog is shown before the tracker starts. The result returns through
	 * dataRefreshDidFinish or dataRefreshWithError, matched by the tracker's TAG.
	 */
	private void trackIPAddress () {
		// If IP Hops is ENABLED, validate the users IP hops
		WHProgressDialogManager.shareDialogManager(activity).displayDialog(activity.getString(R.string.validate_network));
		
		if (WHFeatureManager.shared().isRAWAAllowed()) {
			ipHopsTracker = new WHIPHopsTracker(activity, this);
			ipHopsTracker.validIpHops();
		}
	}
	
	/**
	 * To update the betslipData (server return data) based on the betSlip return data with the placed quick bet selection information
	 * betslipData and betSlipSelection are used for rendering dialog UI
	 * betslipData and betSlipSelection are also used when placing bet
	 */
	private void processBetSlipResponseData() {
		
		// Both fields are cleared first, so a response with no bet slip or no selections renders
		// as no selection rather than the previous one.
		betSlipData = null;
		betSlipSelection = null;
		
		if (betSlipStatelessUpdater != null && 
				betSlipStatelessUpdater.getBetSlip() != null && 
				betSlipStatelessUpdater.getBetSlip().getSelections() != null && 
				!betSlipStatelessUpdater.getBetSlip().getSelections().isEmpty()) {
			betSlipData = betSlipStatelessUpdater.getBetSlip();
			// The request carried one selection id, so the first entry is taken as the quick bet
			// selection.
			betSlipSelection = (WHBetSlipSelection) betSlipData.getSelections().get(0);
		}
		
		// false keeps the wager the user typed instead of resetting it to the default.
		updatedUIValue(false);
	}
	
	/**
	 * called in locationDidUpdated when the location was verified
	 * this function will do the place bet by passing betslip request server return data betSlipData
	 */
	private void placeBet() {
		// One placement helper is reused across bets, while a new receipt fragment is made for
		// each bet and kept for handleBetPlacementFinish to hand to the activity.
		if (betSlipPlaceBet == null) {
			betSlipPlaceBet = new WHBetSlipPlaceBet(activity, this);
		}
		
		confirmationBetFragment = new WHBetSlipReceiptFragment();
		betSlipPlaceBet.placeBet(betSlipData, confirmationBetFragment, new Handler());
	}

	/**
	 * Callbacks from the bet slip updater, the place bet helper and the IP hops tracker share this
	 * method and are told apart by tag, tested in that order. The first match handles the callback
	 * and any other tag is ignored.
	 */
	@Override
	public void dataRefreshDidFinish(String tag) {
		// Called after a data retrieval is complete.
		// Will query where the data came from and then proceed accordingly.
		
		if (betSlipStatelessUpdater != null && WHBetSlipStatelessUpdater.TAG.equalsIgnoreCase(tag)) {
			processBetSlipResponseData();
			return;
		}
		
		if (betSlipPlaceBet != null && WHBetSlipPlaceBet.TAG.equalsIgnoreCase(tag)) {
			handleBetPlacementFinish();
			return;
		}
		if (ipHopsTracker != null && ipHopsTracker.TAG.equalsIgnoreCase(tag)) {
			handleIpHopsTrackerFinish();
		}
	}
	
	/**
	 * called by dataRefreshDidFinish when the place bet request finished
	 * on success it uses the returned data to render the receipt fragment UI
	 */
	private void handleBetPlacementFinish() {
		// A result with errors or without tickets counts as failure; the first server message, if
		// any, replaces the generic text.
		if (betSlipPlaceBet.isHasErrors() || betSlipPlaceBet.getTickets() == null) {

			String message = activity.getString(R.string.generic_error_placing_bet_body);
			if (betSlipPlaceBet.getErrorMessages() != null && betSlipPlaceBet.getErrorMessages().size() > 0) {
				message = (String) betSlipPlaceBet.getErrorMessages().get(0);
			}
			Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
			if (WHProgressDialogManager.shareDialogManager(activity).isDialogShowing()) {
				WHProgressDialogManager.shareDialogManager(activity).dismissDialog();
			}
			
			// Track error message
			WHAnalyticsManager.shareManager(activity).createAndUploadQuickBetErrorEvent(message);
			
		} else {
			
			// On success, the tickets and the receipt fragment made in placeBet go to the
			// activity's right drawer.
			activity.displayRightDrawerConfirmationBetFragment("need_to_replace", betSlipPlaceBet.getTickets(), confirmationBetFragment);
			
			String wagerAmount = quickBetWagerEditText.getText().toString();
			String accountId = WHUserInfo.shared().getAccountNumber();
			String eTag = betSlipData.geteTag();
			double totalStake = betSlipData.getTotalStake();
			
			// Must stay after the reads of betSlipData above, since dismiss() sets it to null.
			dismiss(); // Dismiss the quick bet dialog
			activity.openRightDrawer();
			
			WHAnalyticsManager.shareManager(activity).createAndUploadQuickBetCompleteEvent(wagerAmount, accountId, totalStake, eTag);
		}
	}
	
	/**
	 * A valid result moves on to location verification with the progress dialog still up;
	 * otherwise the dialog is closed and the failure is shown as a toast.
	 */
	private void handleIpHopsTrackerFinish() {
		if (ipHopsTracker.isValid()) {
			startVerifyLocationProcess();
		} else {
			WHProgressDialogManager.shareDialogManager(activity).dismissDialog();

			String ipHopsMessage = activity.getString(R.string.ip_hops_failed_message);
			
			if (WHProgressDialogManager.shareDialogManager(activity).isDialogShowing()) {
				WHProgressDialogManager.shareDialogManager(activity).dismissDialog();
			}
			
			Toast.makeText(activity, ipHopsMessage, Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Any open progress dialog is closed first. The cases are tested in order and only the first
	 * match applies, so a 401 or the RAWA status from any source wins over the tag checks, while a
	 * 403 from the IP hops tracker shows the IP hops message rather than the limits one.
	 * messageTag is read at once, so it must not be null.
	 */
	@Override
	public void dataRefreshWithError(int errorType, String messageTag) {
		if (activity == null) {
			return;
		}
		if (WHProgressDialogManager.shareDialogManager(activity).isDialogShowing()) {
			WHProgressDialogManager.shareDialogManager(activity).dismissDialog();
		}
		
		// A 404 on a bet slip refresh asks whether to retry: Yes requests again for the current
		// wager text, and No closes this dialog as well as the alert.
		if (messageTag.equalsIgnoreCase(WHBetSlipStatelessUpdater.TAG) && errorType == 404) {
			AlertDialog alert = new AlertDialog.Builder(activity).create();
			
			alert.setTitle(activity.getString(R.string.error));

			alert.setMessage(activity.getString(R.string.quick_bet_unable_to_update));
			alert.setButton(AlertDialog.BUTTON_POSITIVE, activity.getText(R.string.yes), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					String wagerAmt = quickBetWagerEditText.getText().toString();
					if (!wagerAmt.equalsIgnoreCase("")) {
						WHUtility.isValidWager(activity, wagerAmt);
						refreshBetSlip(Double.parseDouble(wagerAmt));
					}
				}
			});

			alert.setButton(AlertDialog.BUTTON_NEGATIVE, activity.getText(R.string.no), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					dismiss();	//dismiss the quick bet dialog
				}
			});
			
			alert.show();
			
			// Hidden here because processBetSlipResponseData, which normally hides it, does not
			// run for this failed request.
			loadingProgressBar.setVisibility(View.GONE);
		} else if (errorType == 401) { // unauthorized
			activity.logout();
			WHUtility.showSessionExpiredToastMessage(activity);
		} else if (errorType == WHConstant.HTTP_STATUS_RAWA_ENABLED_USING_MOBILE_DATA) {
			activity.navigateToSplash();
		} else if (ipHopsTracker != null && ipHopsTracker.TAG.equalsIgnoreCase(messageTag)) {

			String ipHopsMessage = activity.getString(R.string.ip_hops_failed_message);
			Toast.makeText(activity, ipHopsMessage, Toast.LENGTH_SHORT).show();
		} else if (errorType == 403) { //Outside limit
			
			String message = activity.getString(R.string.error_limits_reached);
			
			Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
			
		} else if (betSlipPlaceBet != null && !betSlipPlaceBet.getPlaceBetError().equals("")) {
			
			String errorBody = betSlipPlaceBet.getPlaceBetError();
			Toast.makeText(activity, errorBody, Toast.LENGTH_LONG).show();

		} else {

			// Fallback example: errorType 500 with no place bet helper, or an empty placement
			// error, gives "Error 500: " followed by the generic placing bet text.
			String message = "Error " + errorType + ": " + activity.getString(R.string.generic_error_placing_bet_body);
			Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Here only the place bet request opens a progress dialog, and only when none is showing; bet
	 * slip refreshes use the inline spinner instead.
	 */
	@Override
	public void dataRefreshStart(String tag) {
		// Called when the refresh is started, be sure to update the UI to reflect the state change.
		if (activity == null) {
			return;
		}
		if (!WHProgressDialogManager.shareDialogManager(activity).isDialogShowing() && betSlipPlaceBet != null && WHBetSlipPlaceBet.TAG.equalsIgnoreCase(tag)) {
			WHProgressDialogManager.shareDialogManager(activity).displayDialog(activity.getString(R.string.placing_bet));
		}
	}
	
// #MARK -Location Updated Listener
	
	@Override
	public void locationDidUpdated(boolean verifyLocationSucceeded, String message) {
		if (activity == null) {
			return;
		}
		// The dialog from locationUpdateProgress is closed on both outcomes.
		if (locationUpdateDialog != null && locationUpdateDialog.isShowing()) {
			locationUpdateDialog.dismiss();
		}

		if (verifyLocationSucceeded) {
			// Success continues the chain into placement with the currently held betSlipData.
			placeBet();
		} else {
			// -101: user is at an invalid border
			if (locationTracker != null && locationTracker.getLocationErrorCode() == WHConstant.LOCATION_ERROR_CODE_AT_BORDER) {
				parseResponseAndDisplayAtBorderErrorDialog(message);
			} else {
				Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
			}
		}
	}
	
	/**
	 * Try again re-runs the border check on the same tracker, whose listener is this dialog, so
	 * the new result comes back through locationDidUpdated; Cancel only closes the alert.
	 */
	private void parseResponseAndDisplayAtBorderErrorDialog(String message) {
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);
		
		alertDialogBuilder.setTitle(R.string.location_failure);
		alertDialogBuilder.setMessage(message);
		
		alertDialogBuilder.setPositiveButton(R.string.try_again, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				locationTracker.verifyLocationAtBorder();
			}
		});
		
		alertDialogBuilder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		
		AlertDialog alertDialog = alertDialogBuilder.create();
		
		alertDialog.show();
	}
	
	@Override
	public void locationUpdateWithError(int errorCode) {
		if (activity == null) {
			return;
		}
		
		if (locationUpdateDialog != null && locationUpdateDialog.isShowing()) {
			locationUpdateDialog.dismiss();
		}
		
		String message;
		// GPS and shot timeouts show their own popup instead of a toast; the null message is what
		// skips the toast below.
		if (errorCode == WHLocationTracker.ERROR_LOCATION_GPS_TIMEOUT || errorCode == WHLocationTracker.ERROR_LOCATION_SHOT_TIMEOUT) {
			message = null;
			WHUtility.popupGPSTimeoutDialog(activity);
		} else if (errorCode == WHLocationTracker.ERROR_LOCATION_EXTERNAL_IP_FAILED) {
			message = activity.getString(R.string.validate_external_ip_error_bet_body);
		} else {
			message = activity.getString(R.string.validate_location_error_bet_body);
		}
		
		if (message != null) {
			Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
		}
	}
	
	/**
	 * Shows locationUpdateDialog, building it again if it is null, and replaces its message with
	 * each progress text, so repeated calls reuse the one dialog.
	 */
	@Override
	public void locationUpdateProgress(String query) {
		if (activity == null) {
			return;
		}
		if (locationUpdateDialog == null) {
			initUpdatingLocationDialog();
		}
		
		if (!locationUpdateDialog.isShowing()) {
			locationUpdateDialog.show();
		}
		locationUpdateDialog.setMessage(query);
	}
}
