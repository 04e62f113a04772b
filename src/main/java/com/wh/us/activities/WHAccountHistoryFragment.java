/*
 * Shows the user's account history in a WebView, loading a page from the accounts API for the
 * current account number, optionally limited to open tickets. onCreateView inflates the layout and
 * calls setupWebView. setupWebView ties page start and finish events to the spinner, enables
 * JavaScript and zoom, and on Lollipop and later allows mixed content and third-party cookies
 * before loading. The request carries basic-auth and session-token headers built from the activity
 * and the shared user info.
 */
package com.wh.us.activities;

import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.awi.cbscore.R;
import com.wh.us.activities.base.WHBaseFragment;
import com.wh.us.model.manager.WHEnvironmentManager;
import com.wh.us.model.manager.WHUserInfo;
import com.wh.us.model.object.WHRequestProperty;
import com.wh.us.utils.WHAPIHelper;

import java.util.HashMap;
import java.util.Map;

public class WHAccountHistoryFragment extends WHBaseFragment
{
    /**
     * getAccountHistoryUrl unboxes this flag while onCreateView runs, so setOpenTicket must be
     * called before the view is created.
     */
    private Boolean isOpenTicket;

    private WebView webView;
    private ProgressBar loadingSpinner;

    public void setOpenTicket( Boolean value )
    {
        isOpenTicket = value;
    }

    @Override
    public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState )
    {
        View view = inflater.inflate(R.layout.fragment_wh_account_history, container, false);

        webView = view.findViewById(R.id.webView);
        loadingSpinner = view.findViewById(R.id.loadingSpinner);

        setupWebView();

        return view;
    }

    private void hideLoadingSpinner()
    {
        loadingSpinner.setVisibility(View.GONE);
    }

    private void showLoadingSpinner()
    {
        loadingSpinner.setVisibility(View.VISIBLE);
    }


    private void setupWebView()
    {
        // If the layout has no WebView, nothing is configured or loaded and the spinner keeps its
        // layout visibility.
        if(webView == null)
        {
            return;
        }

        // Every page start and finish that the WebView reports toggles the spinner, including
        // later navigations and not only the first load.
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                showLoadingSpinner();
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                hideLoadingSpinner();
            }
        });
        webView.setWebChromeClient(new WebChromeClient());

        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setSupportZoom(true);

        // These settings need API 21; older devices keep the WebView defaults for mixed content
        // and cookies.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
            // This is a static, process-wide setting rather than one tied to this WebView.
            WebView.enableSlowWholeDocumentDraw();
            CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
        }

        webView.loadUrl(getAccountHistoryUrl(isOpenTicket), getAccountHistoryWebRequestHeaders());

    }

    private String getAccountHistoryUrl(Boolean isOpen)
    {
        String url;
        int onlyOpen;


        // The flag becomes a query digit, e.g. account 123 with true gives
        // <base>history/123?onlyOpen=1 and false gives onlyOpen=0.
        onlyOpen = isOpen ? 1 : 0;
        // "history/" is appended directly, so the base URL is expected to end with a slash.
        url = WHEnvironmentManager.shared().getAccountsApiBaseUrl() + "history/" + WHUserInfo.shared().getAccountNumber() + "?onlyOpen=" + onlyOpen;

        Log.i(TAG, "Account History Url: " + url);

        return url;
    }

    private Map<String, String> getAccountHistoryWebRequestHeaders()
    {
        // These headers go only with this initial loadUrl; pages the WebView loads afterwards do
        // not get them automatically.
        Map<String, String> additionalHttpHeaders = new HashMap<String, String>();
        WHRequestProperty authRequestProperty = WHAPIHelper.getApiBasicAuth(getActivity());
        // The header name comes from a string resource, while the value is the token held in the
        // shared user info.
        WHRequestProperty sessionTokenRequestProperty = new WHRequestProperty(getActivity().getString(R.string.header_session_token_key), WHUserInfo.shared().getToken());

        additionalHttpHeaders.put(authRequestProperty.getHeader(), authRequestProperty.getValue());
        additionalHttpHeaders.put(sessionTokenRequestProperty.getHeader(), sessionTokenRequestProperty.getValue());

        return additionalHttpHeaders;
    }
}
