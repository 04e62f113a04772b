package com.garsazo.zda.client;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.garsazo.platform.PlatformFactory;
import com.garsazo.platform.PlatformHolder;
import com.garsazo.platform.debug.DebugLog;
import com.garsazo.zda.client.api.GeoLocation;
import com.garsazo.zda.client.api.Identity;
import com.garsazo.zda.client.api.ZDAClassFactory;
import com.garsazo.zda.client.api.ZDAEventListener;
import com.garsazo.zda.client.api.ZDAEventService;

/**
 * 
 * This is a Fragment which displays the provisioned ZDA user's mobile inbox in
 * a WebView.
 * 
 */
public class WebInboxFragment extends Fragment {
	private static final String RAW_HTML_URL = "file:///android_res/raw/";

	private String loadingHtml;
	private String errorHtml;
	private WebInboxEventListener listener;
	private boolean loaded = false;
	private WebView webview;

	private WebInboxHelper helper = new WebInboxHelper();
	static {
		if ( PlatformHolder.getInstance() == null ) {	
			PlatformHolder.setInstance( new PlatformFactory() );
		}

	}

	/**
	 * Loads mobile inbox content into the webview.  You must call {@link #initialize(String,String,String,String,com.garsazo.zda.client.WebInboxEventListener) initialize()}
	 * before calling this method.
	 */
	public void displayInbox() {
		helper.showWebInbox(webview, null);
	}

	/**
	 * Loads a text message into the WebView.  You must call {@link #initialize(String,String,String,String,com.garsazo.zda.client.WebInboxEventListener) initialize()}
	 * before calling this method.
	 */
	public void displayMessage(String messageGuid) {
		helper.showWebInbox(webview, messageGuid);
	}

	/**
	 * Gets the device's guid.
	 * @return the device's guid
	 */
	public String getGuid() {
		return helper.deviceGuid;
	}

	/**
	 * Gets the WebView that is displaying the mobile inbox content.
	 * @return the WebView
	 */
	public WebView getWebView() {
		return webview;
	}

	/**
	 * Initializes the WebInboxFragment.  You must call this before calling
	 * either the {@link #displayInbox() displayInbox} or the
	 * {@link #displayMessage(String) displayMessage} methods.
	 * @param zdaApiKey - the ZDA API key to be used to authenticate user for mobile inbox routines
	 * @param zdaPassword - the ZDA password to be used to authenticate user for mobile inbox routines
	 * @param loadingHtml - the contents of the HTML file to be used when the
	 *            mobile inbox webpage first starts to load.
	 * @param errorHtml - the contents of the HTML file to be used when the
	 *            mobile inbox webpage fails to load.
	 * @param listener - a WebInboxEventListener object to be notified about
	 *            WebInboxFragment events.  May be null.
	 */
	public void initialize(String zdaApiKey, String zdaPassword,
			String loadingHtml, String errorHtml, WebInboxEventListener listener) {
		this.loadingHtml = loadingHtml;
		this.errorHtml = errorHtml;
		this.listener = listener;
		helper.initialize(getActivity(), zdaApiKey, zdaPassword);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		webview = new WebView(getActivity());
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		webview.setLayoutParams(params);
		webview.getSettings().setJavaScriptEnabled(true);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			webview.getSettings().setMixedContentMode(
					WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
		}
		webview.addJavascriptInterface(new WebviewJavascriptInterface(),
				"zdaclient");
		webview.setWebViewClient(new WebViewClient() {
			private boolean loadSuccessful = true;

			@Override
			public void onFormResubmission(WebView view, Message dontResend,
					Message resend) {
				// Resends form data without asking, so a repeated POST reload does not stall.
				resend.sendToTarget();
			}

			@Override
			public void onPageFinished(WebView view, String url) {

				// Pages loaded from RAW_HTML_URL are the loading and error placeholders. Skipping
				// them keeps those placeholders from being reported as the inbox.
				if (!loaded && !url.equals(RAW_HTML_URL)) {
					loaded = true;
					if (listener != null) {
						if (loadSuccessful) {
							listener.inboxLoaded();
						} else {
							listener.inboxFailedToLoad();
						}
					}
					// This shows error content only after the first failure. Later failures leave
					// whatever page is currently showing.
					if (!loadSuccessful) {
						webview.loadDataWithBaseURL(RAW_HTML_URL, errorHtml,
								"text/html", "US-ASCII", null);
					}
				}

				if (loadSuccessful) {
					String baseUrl = helper.getInboxUrl();
					if (baseUrl != null) {
						if (url.startsWith(baseUrl)) {
							// This reads the page's global count variables and passes them back
							// through the "zdaclient" interface. It assumes the inbox page defines
							// totalMessageCount and unreadMessageCount.
							view.loadUrl("javascript:(function () {zdaclient.updateMessageCounts(totalMessageCount,unreadMessageCount);})()");
						}
					}
				}

				super.onPageFinished(view, url);

			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				// Each new load starts out successful, and onReceivedError clears the flag if the
				// load fails.
				loadSuccessful = true;
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				loadSuccessful = false;
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// check to see if this contains a URL parameter for opening the
				// url in a browser
				try {
					Uri u = Uri.parse(url);
					// A link carrying an outside_url query parameter opens that URL in an external
					// browsable activity instead of inside the WebView. Clearing the component and
					// selector stops the intent from targeting a specific component.
					String outsideUrl = u.getQueryParameter("outside_url");
					if (outsideUrl != null) {
						Intent intent = new Intent(Intent.ACTION_VIEW,
								Uri.parse(outsideUrl));
						intent.addCategory(Intent.CATEGORY_BROWSABLE);
						intent.setComponent(null);
						intent.setSelector(null);
						startActivity(intent);
						return true;
					}
				} catch (Exception e) {
					DebugLog.logException("WebInboxFragment: Exception opening external link in browser - " + e.getMessage());
				}
				return super.shouldOverrideUrlLoading(view, url);
			}
		});

		return webview;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		helper.cancelShowWebInbox();
	}

	/*
	 * This helper has two phases, initialization and display.
	 * 
	 * The initialization phase obtains the inbox URL and device GUID, using the
	 * supplied API key.
	 * 
	 * Note that an initialized instance of this helper may be re-used to display 
	 * multiple URLs, as clients may need to display both the application's mobile inbox
	 * and message details.
	 * 
	 * The initialization phase is started when initialize() is called. This will call
	 * authenticateUser().
	 * 
	 * When onAuthenticationComplete() is called this will call getProperty to get the GUID
	 * and inbox URL.
	 * 
	 * When onComplete() is called this stores the property value. When both the GUID and
	 * inbox URL are provided ZDA initialization is complete. Once initialization is
	 * complete, the WebInboxFragment can display either the inbox or a message.
	 * 
	 * If some error occurs in any of this logic handleError() will be called.
	 */
	private class WebInboxHelper implements ZDAEventListener {
		private static final String INBOX_URL_PROPERTY = "serverInboxUrl";

		private static final String DEVICE_GUID_PROPERTY = "guid";
		private ZDAEventService zdaService = null;
		private String apiKey = null;
		private String password = null;
		private String inboxUrl = null;
		private String deviceGuid = null;
		private String messageGuid = null;
		private WebView webView = null;
		private boolean initializeCalled = false;
		private volatile boolean initFailed = false;


		/*
		 * sync with initialize and showWebInbox
		 */
		private synchronized void displayWebInbox() {
			if (apiKey != null && deviceGuid != null && webView != null
					&& inboxUrl != null) {
				final StringBuilder stringBuilder = new StringBuilder();
				final StringBuilder messageBuilder = new StringBuilder();
				// Example: with inbox URL "U" and a message GUID, the page loaded is "U/message"
				// with body "API_KEY=…&device_guid=…&id=…".
				stringBuilder.append(inboxUrl);
				messageBuilder.append("API_KEY=");
				messageBuilder.append(apiKey);
				messageBuilder.append("&device_guid=");
				messageBuilder.append(deviceGuid);

				if (messageGuid != null) {
					messageBuilder.append("&id=");
					messageBuilder.append(messageGuid);
					stringBuilder.append("/message");
				}

				final String url = stringBuilder.toString();
				final String message = messageBuilder.toString();

				webView.post(new Runnable() {
					@Override
					public void run() {
						// the display may have been cancelled before this runs
						if (webView != null) {
							// The credentials are sent as the POST body, not in the URL. Setting
							// webView to null afterwards consumes the pending request, so a later
							// property callback does not reload the page.
							webView.postUrl(url, message.getBytes());
							webView = null;
						}
					}
				});
			}
		}

		private void doInitialize() {
			try {
				Activity activity = getActivity();
				// Authentication still proceeds with a null activity; the warning only records it.
				if (activity == null) {
					DebugLog.logWarn("webInboxFragment: there is no activity attached to the fragment yet. ");
				}
				zdaService.authenticateUser(apiKey, password, this, activity);
			} catch (Exception e) {
				handleError();
			}
		}

		private void handleError() {
			initFailed = true;
			showStaticContent(errorHtml);
			if (listener != null) {
				listener.inboxFailedToLoad();
			}
		}

		private void showStaticContent(final WebView webView,
				final String html) {
			if (webView != null) {
				webView.post(new Runnable() {
					@Override
					public void run() {
						webView.loadDataWithBaseURL(RAW_HTML_URL, html,
								"text/html", "US-ASCII", null);
					}
				});
			}
		}

		private void showStaticContent(String html) {
			showStaticContent(webView, html);
		}


		/**
		 * Cancels showing current web page content in the web view.
		 */
		public synchronized void cancelShowWebInbox() {
			webView = null;
		}
		/**
		 * Returns the server URL for the provisioned mobile inbox.
		 * @return the server URL
		 */
		public String getInboxUrl() {
			return inboxUrl;
		}

		public synchronized void initialize(Context c, String apiKey, String password) {
			// Only the first call takes effect. Later calls with other credentials are ignored.
			if (!initializeCalled) {
				this.apiKey = apiKey;
				this.password = password;			
				initializeCalled = true;
				zdaService = ZDAClassFactory.getEventService(c.getApplicationContext());
				doInitialize();
			}
		}

		@Override
		public void onAuthenticationComplete(String authToken) {
			try {
				// authToken= token used for further authentication transactions
				zdaService.getProperty(authToken, DEVICE_GUID_PROPERTY, this);
				zdaService.getProperty(authToken, INBOX_URL_PROPERTY, this);
			} catch (Exception e) {
				handleError();
			}
		}

		@Override
		public synchronized void onComplete(int requestId, String value) {
			try {
				// Each value arrives as "name=value". A value without '=' is ignored, and a name
				// that is neither property is ignored as well.
				int pos = value.indexOf('=');
				if (pos != -1) {
					String tag = value.substring(0, pos);
					String property = value.substring(pos + 1, value.length());
					if (tag.equals(DEVICE_GUID_PROPERTY)) {
						deviceGuid = property;
					} else if (tag.equals(INBOX_URL_PROPERTY)) {
						inboxUrl = property;						
					}
				}
				// once both the device guid and the inbox URL are known, show any pending request
				if (deviceGuid != null && inboxUrl != null && webView != null) {
					displayWebInbox();
				}
			} catch (Exception e) {
				handleError();
			}
		}

		@Override
		public void onError(final int errorCode, final String msgOrigin) {
			handleError();
		}

		@Override
		public void onGetIdentitiesResponse(Identity[] identities) {
		}

		@Override
		public void onLocationShotResponse(GeoLocation locations) {
		}

		@Override
		public void onLocationUpdate(GeoLocation locations) {
		}

		@Override
		public void onMessageNotify(int unreadMessageCount,
				int totalMessageCount, int alertMessageCount,
				int taskMessageCount, String[] msg) {
		}

		@Override
		public void onUpdateIdentityResponse(Identity[] response) {
		}

		@Override
		public void onVersionResponse(String versionStr) {
		}

		@Override
		public void onXmlResponse(int rc, String details) {
		}

		/**
		 * Displays either the mobile inbox or a message's details.
		 * If messageGuid is null, this will show the provisioned mobile inbox. If
		 * messageGuid is not null, this will display the message details for the
		 * given message guid.
		 * @param messageGuid
		 *		message guid of the the text message to display. A null value will cause 
		 *		the provisioned text message inbox to be displayed.
		 */
		public synchronized void showWebInbox(WebView webView, String messageGuid) {
			// This is reached when initialize has not run, was given a null key or password,
			// or has failed. Only error content is shown in that case.
			if (zdaService == null || apiKey == null || password == null || initFailed) {
				showStaticContent(webView, errorHtml);
			} else {
				this.messageGuid = messageGuid;
				this.webView = webView;
				// Before the GUID is known, only the loading page is shown; onComplete finishes
				// the display later. The inbox URL can still be null even when the GUID is set, in
				// which case displayWebInbox does nothing until the URL arrives.
				if (deviceGuid == null) {
					showStaticContent(loadingHtml);
				} else {
					displayWebInbox();
				}
			}
		}
	}

	private class WebviewJavascriptInterface {
		@JavascriptInterface
		public void updateMessageCounts(int totalMessage, int unreadMessage) {
			if (listener != null) {
				listener.messageCountsUpdated(totalMessage, unreadMessage);
			}
		}
	}

}
