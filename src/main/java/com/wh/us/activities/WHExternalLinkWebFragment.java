/*
 * Shows an external web page inside a WebView, using the link passed to setExternalLink, which
 * must be set before the view is created. Without it the bare layout is returned. The account
 * number, token and a hidden-limits parameter are added to the query string. Links that require
 * posting also send a form body of user fields through postUrl, while the others load with
 * basic-auth headers. The inner WebViewClient sends close-modal, telephone, open-in-browser and
 * mailto URLs to the activity or to intents, and reloads same-site links with the auth headers.
 * When the first page finishes it hides the spinner, and on the live chat page it fills in the
 * user's name.
 */
package com.wh.us.activities;

import android.annotation.TargetApi;
import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import androidx.fragment.app.FragmentActivity;

import com.awi.cbscore.R;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.newrelic.agent.android.instrumentation.okhttp3.OkHttp3Instrumentation;
import com.wh.us.activities.base.WHBaseFragment;
import com.wh.us.model.manager.WHEnvironmentManager;
import com.wh.us.model.manager.WHFeatureManager;
import com.wh.us.model.manager.WHUserInfo;
import com.wh.us.model.object.WHExternalLink;
import com.wh.us.utils.WHAPIHelper;
import com.wh.us.utils.WHUtility;

import org.json.JSONObject;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class WHExternalLinkWebFragment extends WHBaseFragment {


    /**
     * Stays null when no link or an empty URL was given; onPageFinished calls evaluateJavascript
     * on it.
     */
    public WebView webview;
    /**
     * Read once in onCreateView and again by the web client on every navigation and request.
     */
    private WHExternalLink externalLink;
    private ProgressBar progressSpinner;
    /**
     * Set true when the view is created and cleared by the first onPageFinished, so the spinner is
     * hidden only once.
     */
    private boolean isShowingSpinner;
    /**
     * Holds the form body built for the post path.
     */
    private String postData;



    public WHExternalLinkWebFragment(){}

    /**
     * Must be called before onCreateView, because the URL is read only there.
     */
    public void setExternalLink(WHExternalLink link) {
        externalLink = link;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_external_link_web, container, false);
        progressSpinner = view.findViewById(R.id.loadingSpinner);
        isShowingSpinner = true;
        // Without a link the layout is returned with the spinner showing and no WebView setup.
        if (externalLink == null) {
            return view;
        }
        Log.i(TAG,"externalLink: "+externalLink.getUrl());
        // An empty URL also skips the setup, leaving the webview field null.
        if (!WHUtility.isEmpty(externalLink.getUrl()))
        {
            webview = view.findViewById(R.id.externalFragmentWebView);
            WebSettings webSettings;
            webview.setWebViewClient(new WHWebClient());
            webview.setWebChromeClient(new WebChromeClient());
            webSettings = webview.getSettings();
            // JavaScript must stay enabled, because the live chat prefill in onPageFinished runs
            // through evaluateJavascript.
            webSettings.setJavaScriptEnabled(true);
            webview.getSettings().setDomStorageEnabled(true);

            webSettings.setSupportZoom(true);
            webSettings.setLoadWithOverviewMode(true);
            if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP)
            {
                webview.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE); // blocks insecure scripts
                WebView.enableSlowWholeDocumentDraw();
                CookieManager.getInstance().setAcceptThirdPartyCookies(webview, true);
            }

            // User values are read once here, so later changes to the shared user info do not
            // reach a page that is already loaded.
            String accountNo = WHUserInfo.shared().getAccountNumber();
            String token = WHUserInfo.shared().getToken();
            String localIpAddress = WHUtility.getLocalIpAddress();
            String aFirstName = WHUserInfo.shared().getFirstName();
            String aLastName = WHUserInfo.shared().getLastName();
            String aNickName = WHUserInfo.shared().getNickName();
            String urlToLoad = externalLink.getUrl();

            if (externalLink != null && externalLink.isShouldPost()) {
                // build the form data
                String postD = "ACCT_ID="+accountNo;
                if (token != null && !token.isEmpty()) {
                    postD += "&TOKEN="+token;
                }
                if (localIpAddress != null && !localIpAddress.isEmpty()) {
                    postD += "&IP_ADDRESS="+WHUtility.getLocalIpAddress();
                }

                if (aFirstName != null && !aFirstName.isEmpty()) {
                    postD +="&FIRST_NAME="+aFirstName;
                }
                if (aLastName != null && !aLastName.isEmpty()) {
                    postD +="&LAST_NAME="+aLastName;
                }
                if (aNickName != null && !aNickName.isEmpty()) {
                    postD +="&NICK_NAME="+aNickName;
                }
                // On this path the basic-auth value travels inside the form body, because postUrl
                // sends no extra headers.
                postD = postD + "&Authorization=" + getActivity().getResources().getString(R.string.api_basic_auth);

                if(urlToLoad.contains("https"))
                    urlToLoad.replace("https","");
                Log.i(TAG,"postD prepared");




                postData = postD;

                // The separator depends on any existing query: a URL ending in page gets "?",
                // while page?a=1 gets "&" before ACCT_ID.
                if(!urlToLoad.contains("?"))
                    urlToLoad = urlToLoad + "?";
                else
                    urlToLoad = urlToLoad + "&";
                urlToLoad = urlToLoad + "ACCT_ID="+accountNo+"&TOKEN="+token+ getLimitParams();

                // Sends a POST with the body encoded in the platform default charset, so the
                // account and token appear both in the query and in the body.
                webview.postUrl(urlToLoad, postD.getBytes());

            } else {

                if (!urlToLoad.contains("?"))
                    urlToLoad = urlToLoad + "?";
                else
                    urlToLoad = urlToLoad + "&";
                urlToLoad = urlToLoad + "ACCT_ID=" + accountNo + "&TOKEN=" + token + getLimitParams();

                // The GET path sends basic auth as request headers instead of in a body.
                webview.loadUrl(urlToLoad, WHAPIHelper.getApiBasicAuth(getActivity()).getHeaderMap());
            }
        }
        return view;
    }

    /**
     * Returns "" or "&HIDDEN_LIMITS=" followed by a comma list. If self limits are not allowed,
     * all three are hidden. Otherwise each environment flag equal to "n" (any case) hides its
     * limit. If no flag is "n", nothing is appended.
     */
    private String getLimitParams() {
        String paramValue = "&HIDDEN_LIMITS=";
        if (!WHFeatureManager.shared().isSelfLimitsAllowed())
        {
            paramValue = paramValue+"deposit,spend,time";

        } else if(WHEnvironmentManager.shared().getUseTimeLimits().equalsIgnoreCase("n") ||
                WHEnvironmentManager.shared().getUseSpendingLimits().equalsIgnoreCase("n") ||
                WHEnvironmentManager.shared().getUseDepositLimits().equalsIgnoreCase("n"))
        {
            paramValue = "";
            // The order is always deposit, spend, time, with commas only between entries; for
            // example deposit "n", spend "y" and time "N" give "&HIDDEN_LIMITS=deposit,time".
            if (WHEnvironmentManager.shared().getUseDepositLimits().equalsIgnoreCase("n"))
            {
                paramValue = paramValue + "deposit";
            }

            if (WHEnvironmentManager.shared().getUseSpendingLimits().equalsIgnoreCase("n"))
            {
                if (!paramValue.equalsIgnoreCase(""))
                    paramValue = paramValue + ",";
                paramValue = paramValue + "spend";
            }

            if (WHEnvironmentManager.shared().getUseTimeLimits().equalsIgnoreCase("n"))
            {
                if (!paramValue.equalsIgnoreCase(""))
                    paramValue = paramValue + ",";
                paramValue = paramValue + "time";
            }

            paramValue = "&HIDDEN_LIMITS=" + paramValue;
        } else {
            //we dont need to add to urls that have all limits enabled
            paramValue = "";
        }

        return paramValue;
    }

    /**
     * Inner (non-static) class, so it reads the fragment's externalLink, webview, spinner and
     * activity directly.
     */
    @Instrumented
    private class WHWebClient extends WebViewClient {

        /**
         * Checks run in order and the first match wins. Returning true stops the WebView from
         * loading the URL itself, and returning false lets it load with no extra headers.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // If this is a close modal webView URL, then finish the hosting modal activity
            if(WHAPIHelper.shouldOverrideAndCloseWebViewModal(url)) {
                // The activity may be null once the fragment is detached, and only a
                // WHModalWebViewActivity host is finished. In every case the URL is consumed.
                FragmentActivity activity = getActivity();
                if(activity != null && activity instanceof WHModalWebViewActivity) {
                    activity.finish();
                }
                return true;
            }

            //telephone
            if(WHAPIHelper.isTelephoneUrl(url)) {
                handlePhoneNumberClick(url);
                return true;
            }
            //open in browser
            if(WHAPIHelper.isOpenBrowserUrl(url)) {
                handleOpenBrowserClick(url);
                return true;
            }
            //mail to
            if(WHAPIHelper.isMailToUrl(url)) {
                handleMailToClick(url);
                return true;
            }

            // Same-site navigation is reloaded here so that the basic-auth headers go with it; the
            // method returns true because this call already started the load.
            if (isExternalLinkHost(url)) {
                view.loadUrl(url, WHAPIHelper.getApiBasicAuth(getActivity()).getHeaderMap());
                return true;
            }

            return false;
        }

        private boolean isExternalLinkHost(String url) {
            // Any null input means the URL is not treated as same-site.
            if (url == null || externalLink == null || externalLink.getUrl() == null) {
                return false;
            }
            Uri linkUri = Uri.parse(externalLink.getUrl().trim());
            Uri targetUri = Uri.parse(url.trim());
            String linkHost = linkUri.getHost();
            String linkScheme = linkUri.getScheme();
            // Only host and scheme are compared, ignoring case; port and path are not. An https
            // link and an HTTPS target on the same host match, but an http target does not.
            return linkHost != null && linkHost.equalsIgnoreCase(targetUri.getHost())
                    && linkScheme != null && linkScheme.equalsIgnoreCase(targetUri.getScheme());
        }

        private void handlePhoneNumberClick(String url) {
            // only open the dialer when the device supports telephony
            if(WHUtility.isTelephoneEnabled(getContext())) {
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
                startActivity(intent);
            }
        }

        private void handleOpenBrowserClick(String url) {
            // The custom prefix is removed and the rest is handed to whatever app handles
            // ACTION_VIEW; for example the prefix followed by a web address opens that address
            // outside the app.
            url = url.replace("whrm://open-in-browser:", "");

            Intent intent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse(url));
            startActivity(intent);
        }

        private void handleMailToClick(String url) {
            Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse(url));
            startActivity(intent);
        }


        /**
         * Always defers to the default WebViewClient handling, so requests are never replaced with
         * custom responses.
         */
        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            if (externalLink.isShouldPost() && url.startsWith(externalLink.getUrl()))
            {

                return super.shouldInterceptRequest(view, url);
            } else {
                return super.shouldInterceptRequest(view, url);
            }

        }

        /**
         * Lollipop and later call this overload; it logs every requested URL at debug level and
         * then defers to the default handling.
         */
        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
            Log.d(TAG, request.getUrl().toString());
            String reqURL = request.getUrl().toString();
            if (externalLink.isShouldPost() && reqURL.startsWith(externalLink.getUrl()))
            {
                return  super.shouldInterceptRequest(view, request);
            } else {
               return super.shouldInterceptRequest(view, request);
            }

        }

        /**
         * Performs a blocking OkHttp GET with the Authorization header and wraps the body stream
         * with no MIME type. The encoding is taken from the content-encoding header, or "utf-8" if
         * it is absent. Any failure, including a missing activity, yields null.
         */
        protected WebResourceResponse getNewResponse(String url) {

            try {
                OkHttpClient client = new OkHttpClient();
                Request.Builder builder = new Request.Builder().url(url.trim()).addHeader("Authorization", getActivity().getResources().getString(R.string.api_basic_auth));
                Request request = !(builder instanceof Request.Builder) ? builder.build() : OkHttp3Instrumentation.build((Request.Builder) builder);
                Call call = !(client instanceof OkHttpClient) ? client.newCall(request) : OkHttp3Instrumentation.newCall((OkHttpClient)client, request);
                Response response = call.execute();

                return new WebResourceResponse(null,response.header("content-encoding", "utf-8"),response.body().byteStream());


            } catch (Exception e) {

                return null;

            }
        }

        /**
         * Any certificate error cancels the load, so the page stays blank and only the error code
         * is logged.
         */
        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            int errorCode = error.getPrimaryError();
            Log.i(TAG, "onReceivedSslError " + errorCode);
            handler.cancel(); // Do not load pages with invalid certificates
        }

        @Override
        public void onReceivedError(WebView view, int errorCode,
                                    String description, String failingUrl) {
            // Load errors are only logged; the spinner stays until some page finishes.
            Log.i(TAG, "onReceivedError " + description);
        }

        @Override
        public void onPageFinished(WebView view, String url)
        {
            super.onPageFinished(view, url);
            // Redirects and later navigations also trigger onPageFinished, so the flag keeps the
            // hide to one time.
            if (isShowingSpinner) {
                progressSpinner.setVisibility(View.GONE);
                isShowingSpinner = false;
            }

            // prefill the live chat form with the user's name
            if (externalLink != null && externalLink.getTitle().equalsIgnoreCase(getString(R.string.nav_item_live_chat))) {
                if (!WHUserInfo.shared().getFirstName().equalsIgnoreCase("")) {
                    // JSONObject.quote turns the name into an escaped JavaScript string literal,
                    // so quotes in the name cannot break the script; the element ids must match
                    // the chat page's form.
                    String firstNameScript = "document.getElementById('rn_TextInput_5_Contact.Name.First').value = "+JSONObject.quote(WHUserInfo.shared().getFirstName());
                    webview.evaluateJavascript(firstNameScript,null);

                }
                if (!WHUserInfo.shared().getLastName().equalsIgnoreCase("")) {
                    String lastNameScript = "document.getElementById('rn_TextInput_7_Contact.Name.Last').value = "+JSONObject.quote(WHUserInfo.shared().getLastName());
                    webview.evaluateJavascript(lastNameScript,null);

                }

            }
        }
    }
}
