/*
 * Shows a list of server messages one at a time as non-cancelable alert dialogs, then tells a
 * completion listener when the list is used up. startProcessingServerMessages starts at index 0.
 * Each button answer either moves on at once through continueProcessingMessages or, when
 * needCallBack is set, posts the answer through WHUserMessages and waits for the data refresh
 * callbacks to move on. currentMessageIndex, messagesList and isCancel are shared between the
 * dialog button handlers and those callbacks. Without needCallBack, messages whose ids are stored
 * on the device as read are skipped.
 */
package com.wh.us.views;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.text.Html;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.awi.cbscore.R;
import com.wh.us.activities.WHBaseActivity;
import com.wh.us.interfaces.WHDataRefreshListener;
import com.wh.us.model.WHUserMessages;
import com.wh.us.model.manager.WHDataStorageManager;
import com.wh.us.model.object.WHMessageInfo;
import com.wh.us.utils.WHConstant;
import com.wh.us.utils.WHUtility;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

public class WHMessageInfoDialog implements WHDataRefreshListener {
	
	/**
	 * Completion listener: doneProcessingServerMessages fires when the list runs out, or after the
	 * last answer is confirmed when needCallBack is set. failedUpdateUserResponse fires when
	 * posting an answer through WHUserMessages reports an error.
	 */
	public interface WHMessageInfoDoneProcessInterface {
		public void doneProcessingServerMessages();
		public void failedUpdateUserResponse();
	}
	
	
	public String TAG = "WHMessageInfoDialog";
	
	private WHBaseActivity activity;
	
	/**
	 * Copy of the list being shown, rebuilt on each step, so the refresh callbacks can tell
	 * whether the current index is the last one.
	 */
	private List<WHMessageInfo> messagesList;
	/**
	 * Index of the message whose dialog is open; the refresh callbacks move on from it, so it must
	 * stay put while an answer is being posted.
	 */
	private int currentMessageIndex;
	/**
	 * Set when Cancel is pressed on an accept message and cleared at each step; the next
	 * successful refresh then sends the user to splash instead of moving on.
	 */
	private boolean isCancel;
	/**
	 * When true, answers are posted to the server and moving on waits for the reply; when false,
	 * ids stored as read are skipped and answers move on at once.
	 */
	private boolean needCallBack;
	private WHMessageInfoDoneProcessInterface messageInfoDoneProcessInterface;
	
	private WHUserMessages updateUserMessage;
	
	private ProgressDialog progressDialog;
	
	public WHMessageInfoDialog(WHBaseActivity activity, WHMessageInfoDoneProcessInterface messageInfoDoneProcessInterface) {
		this.messageInfoDoneProcessInterface = messageInfoDoneProcessInterface;
		this.activity = activity;
	}
	
	/**
	 * Call this before startProcessingServerMessages, because the first step already uses it to
	 * decide whether read messages are skipped.
	 */
	public void setNeedCallBack(boolean needCallBack) {
		this.needCallBack = needCallBack;
	}
	
	/**
	 * A null list is ignored and no callback fires; an empty list reports done at once.
	 */
	public void startProcessingServerMessages(List<WHMessageInfo> messagesList) {
		if (messagesList != null) {
			processNextServerMessage(0, messagesList);
			// Created after the first dialog is built, which works because its buttons can only be
			// pressed later; this instance sends refresh callbacks back to this object.
			updateUserMessage = new WHUserMessages(activity, this);
		}
	}
	
	
	/**
	 * Shows the message at the given index, or walks forward past null entries and already-read
	 * ones, recursing once for each skipped entry; an index past the end reports done. Example:
	 * with three messages where the first is null and the second is already read (needCallBack
	 * false), a call with 0 recurses to 1, then to 2, and shows the third.
	 */
	private void processNextServerMessage(int currentMessageIndex, List<WHMessageInfo> messagesList) {
	
		this.currentMessageIndex = currentMessageIndex;
		isCancel = false;
		
		if (messagesList == null || messagesList.size() < 1) {
			if (messageInfoDoneProcessInterface != null) {
				messageInfoDoneProcessInterface.doneProcessingServerMessages();
			}
			
		} else {
			// Copies into a fresh list on every call; recursive calls pass this copy, so later
			// steps read from it and not from the caller's list.
			this.messagesList = new ArrayList<WHMessageInfo>();
			this.messagesList.addAll(messagesList);
			if (currentMessageIndex < messagesList.size()) {
				final WHMessageInfo messageInfo = messagesList.get(currentMessageIndex);
				if (messageInfo == null) {
					processNextServerMessage((this.currentMessageIndex + 1), this.messagesList);
				} else {
					Set<String> didReadMessageInfoIds = WHDataStorageManager.shareManager(activity).getDidReadMessageInfoIds();
					// Stored read ids count only without needCallBack; a message with an empty id
					// is always shown.
					if (!needCallBack && !WHUtility.isEmpty(messageInfo.getId()) && didReadMessageInfoIds != null && didReadMessageInfoIds.contains(messageInfo.getId())) {
						processNextServerMessage((this.currentMessageIndex + 1), this.messagesList);
					} else {
						String message = messageInfo.getMessage();
						
						String positiveButtonText = "Ok";
						String negativeButtonText = "cancel";
						String negativeCancelButtonText = activity.getString(R.string.cancel);
						
						final boolean isActionPersist = messageInfo.isActionPersist();
						final boolean isActionAccept = messageInfo.isActionAccept();
						final boolean isActionQQuit = messageInfo.isActionQuit();
						boolean shouldHaveNegativeButton = false;
						boolean shouldHaveDontAskButton = false;
						
						// build alert dialog
						AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);
						
						// set dialog message
						CharSequence messageToShow = message;
						// Only HTML-typed messages are parsed; the link movement method set below
						// makes links in that text tappable.
						if (message != null && messageInfo.isTypeHtml()) {
							Spanned htmlText = Html.fromHtml(message);
							messageToShow = htmlText;
						}
						
						View dialogView = LayoutInflater.from(activity).inflate(R.layout.wh_message_info_dialog_content, null);
						TextView messageInfoTextView = dialogView.findViewById(R.id.messageInfoTextView);
						messageInfoTextView.setClickable(true);
						messageInfoTextView.setMovementMethod(LinkMovementMethod.getInstance());
						messageInfoTextView.setText(messageToShow);
						alertDialogBuilder.setView(dialogView);
						
						// set dialog is cancelable
						alertDialogBuilder.setCancelable(false);
						
						// set dialog title to empty
						alertDialogBuilder.setTitle(" "); 
						
						// choose button texts and which negative button to show
						if (isActionPersist) {
							negativeButtonText = "Don't ask again";
							shouldHaveDontAskButton = true;
							
						} else if (isActionAccept) {
							positiveButtonText = "I Accept";
							shouldHaveNegativeButton = true;
							
						} else if (isActionQQuit) {
							positiveButtonText = activity.getString(R.string.quit);
						}
						
						// set positive button
						alertDialogBuilder.setPositiveButton(positiveButtonText, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,int id) {
								if (isActionAccept) { // Accept terms, response true to server
									// With needCallBack the dialog does not move on here;
									// dataRefreshDidFinish shows the next message once the post
									// succeeds.
									if (needCallBack) {
										if (updateUserMessage == null) {
											updateUserMessage = new WHUserMessages(activity, null);
										}
										updateUserMessage.postMessageResponse(messageInfo.getId(), true);
									} else {
										continueProcessingMessages();
									}

								} else if (isActionQQuit) {
									if (activity != null) {
										activity.quitEntireApplication();
									}

								} else {
									// Persist and plain messages move on when Ok is pressed,
									// without posting anything.
									continueProcessingMessages();
								}
							}
						});
						
						// set negative button: Cancel
						if (shouldHaveNegativeButton) {
							// Only accept messages get this Cancel button; isCancel makes the
							// later server reply send the user to splash. Without needCallBack
							// there is no reply, so Cancel goes to splash at once.
							alertDialogBuilder.setNegativeButton(negativeCancelButtonText, new DialogInterface.OnClickListener() {							
								@Override
								public void onClick(DialogInterface dialog, int which) {
									isCancel = true;
									if (isActionAccept && needCallBack) {
										if (updateUserMessage == null) {
											updateUserMessage = new WHUserMessages(activity, null);
										}
										updateUserMessage.postMessageResponse(messageInfo.getId(), false);
									} else if (activity != null) {
										Toast.makeText(activity, activity.getString(R.string.accept_before_loggin_in), Toast.LENGTH_LONG).show();
										activity.navigateToSplash();
									}
								}
							});
						}
						
						// Only persist messages reach this; with needCallBack the answer is posted
						// as true and moving on waits for the refresh callback.
						if (shouldHaveDontAskButton) {
						 // set negative button
							alertDialogBuilder.setNegativeButton(negativeButtonText, new DialogInterface.OnClickListener() {
								
								@Override
								public void onClick(DialogInterface dialog, int which) {
									// Without needCallBack the answer is kept on the device as a
									// read message, and the next message follows.
									if (needCallBack) {
										if (updateUserMessage == null) {
											updateUserMessage = new WHUserMessages(activity, null);
										}
										updateUserMessage.postMessageResponse(messageInfo.getId(), true);
									} else {
										WHDataStorageManager.shareManager(activity).addDidReadMessageInfoIds(Collections.singleton(messageInfo.getId()));
										continueProcessingMessages();
									}
								}
								
							});
						}
						
						// show alert dialog
						alertDialogBuilder.show();
					}
				}
			} else {
				if (messageInfoDoneProcessInterface != null) {
					messageInfoDoneProcessInterface.doneProcessingServerMessages();
				}
			}
		}
	
	}
	
	/**
	 * Moves on after an answer handled on the device. With needCallBack on the last message it
	 * reports done directly; otherwise it asks for the next index, and an index past the end also
	 * reports done. Example: with 3 messages at index 2, the next index is 3, which falls to the
	 * done branch.
	 */
	private void continueProcessingMessages() {
		
		if (needCallBack && currentMessageIndex == (messagesList.size() - 1)) { // done callbacks
			messageInfoDoneProcessInterface.doneProcessingServerMessages();
			
		} else {
			processNextServerMessage((currentMessageIndex + 1), messagesList);
		}
	}
	
	/**
	 * ProgressDialog.show builds and displays the dialog; the reference is kept so the refresh
	 * callbacks can dismiss it.
	 */
	private void displayProgressDialog() {
		progressDialog = ProgressDialog.show(activity, "", activity.getString(R.string.loading_message));
		progressDialog.show();
	}
	
	private void dismissProgressDialog() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}
	
	private void displayErrorMessage() {
		Toast.makeText(activity, "Login Error:  Please try again.", Toast.LENGTH_SHORT).show();
	}
	
	
	/*************************************************************
	**************************************************************
	***************   WHDataRefreshListener   ***************
	**************************************************************
	*************************************************************/
	
	@Override
	public void dataRefreshDidFinish(String sender) {
		if (activity == null) {
			return;
		}
		dismissProgressDialog();
		// Runs when a posted answer succeeds: a cancelled accept sends the user to splash;
		// otherwise the next message is shown, or done is reported after the last one.
		if (messageInfoDoneProcessInterface != null) {
			if (isCancel) {
				if (activity != null) {
					Toast.makeText(activity, activity.getString(R.string.accept_before_loggin_in), Toast.LENGTH_LONG).show();
					activity.navigateToSplash();
				}

			} else if (needCallBack && currentMessageIndex != (messagesList.size() - 1)) {
				processNextServerMessage((currentMessageIndex + 1), messagesList);

			} else {
				messageInfoDoneProcessInterface.doneProcessingServerMessages();
			}
		}
	}

	@Override
	public void dataRefreshWithError(int errorCode, String sender) {
		if (activity == null) {
			return;
		}
		dismissProgressDialog();
		// A 401 logs the user out and the mobile-data status goes to splash. Neither returns, so a
		// failed answer post still shows the error toast and reports failedUpdateUserResponse
		// below.
		if (errorCode == 401) {
			activity.logout();
			WHUtility.showSessionExpiredToastMessage(activity);
			
		} else if (errorCode == WHConstant.HTTP_STATUS_RAWA_ENABLED_USING_MOBILE_DATA) {
			activity.navigateToSplash();
		}
		
		// The sender check limits the error toast and the failure callback to refreshes started by
		// WHUserMessages.
		if (updateUserMessage != null && WHUserMessages.TAG.equalsIgnoreCase(sender)) {
			displayErrorMessage();
			if (messageInfoDoneProcessInterface != null) {
				messageInfoDoneProcessInterface.failedUpdateUserResponse();
			}
		}
	}

	@Override
	public void dataRefreshStart(String sender) {
		if (activity == null) {
			return;
		}
		// Every refresh start shows the progress dialog, which the finish and error callbacks
		// dismiss.
		displayProgressDialog();
	}

}
