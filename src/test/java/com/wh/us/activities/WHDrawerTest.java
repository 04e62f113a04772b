package com.wh.us.activities;

import static com.wh.us.activities.WHScreenTestSupport.text;
import static com.wh.us.activities.WHScreenTestSupport.shownFragment;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.awi.cbscore.R;
import com.wh.us.model.manager.WHUserInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowWebView;

import java.util.Calendar;

/**
 * The main screen's sports list (featured header, promotions) and the drawer's About, server
 * links and live chat, from the start against the backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp")
public class WHDrawerTest extends WHScreenTestBase {

    /** The row of the sports list whose title is this, or -1. */
    private static int rowOf(RecyclerView rows, String title) {
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (title.equals(text(rows.getChildAt(i), R.id.sportListTitle))) {
                return i;
            }
        }
        return -1;
    }

    @Test
    public void theSportsListShowsTheFeaturedHeaderAndPromotionsThatLeadToTheirSections() throws Exception {
        WHMainActivity main = WHScreenTestSupport.launchToMain("10001", "1234");
        assertTrue(WHScreenTestSupport.idleUntil(() -> shownFragment(main) instanceof WHSportCompetitionsFragment));
        View sports = shownFragment(main).getView();
        RecyclerView rows = sports.findViewById(R.id.sportList);
        View header = sports.findViewById(R.id.featureSportHeaderLayout);
        assertTrue(WHScreenTestSupport.idleUntil(() -> rows.getChildCount() == 5 && header.getVisibility() == View.VISIBLE));

        assertEquals("Weekend football", text(sports, R.id.featureSportHeaderTitle));
        assertEquals("Parlay cards are open", text(sports, R.id.featureSportHeaderSubhead));
        assertNotNull(((BitmapDrawable) ((ImageView) sports.findViewById(R.id.featureSportHeaderBackgroundImage)).getDrawable()).getBitmap());

        // Promotions fall in with the competitions by their order: Parlay Cards 1, MyOdds 2.
        assertEquals(0, rowOf(rows, "Parlay Cards"));
        assertEquals(2, rowOf(rows, "MyOdds"));
        assertTrue(WHScreenTestSupport.idleUntil(() -> "1 parlay cards available".equals(text(rows.getChildAt(0), R.id.parlayInfoText))));

        WHScreenTestSupport.tapRow(rows, 2);
        assertTrue(WHScreenTestSupport.idleUntil(() -> shownFragment(main) instanceof WHMyOddsCompetitionsFragment));
        main.onBackPressed();
        assertTrue(WHScreenTestSupport.idleUntil(() -> shownFragment(main) instanceof WHSportCompetitionsFragment));
        RecyclerView again = (RecyclerView) shownFragment(main).getView().findViewById(R.id.sportList);
        assertTrue(WHScreenTestSupport.idleUntil(() -> rowOf(again, "Parlay Cards") == 0));
        WHScreenTestSupport.tapRow(again, 0);
        assertTrue(WHScreenTestSupport.idleUntil(() -> shownFragment(main) instanceof WHParlayCardFragment));
    }

    @Test
    public void aConfigurationThatTurnsTheFeaturedHeaderOffShowsNone() throws Exception {
        restartBackend(WHScreenTestSupport.backendDataWith("isFeatureHeaderAllowed", "N"));

        WHMainActivity main = WHScreenTestSupport.launchToMain("10001", "1234");
        assertTrue(WHScreenTestSupport.idleUntil(() -> shownFragment(main) instanceof WHSportCompetitionsFragment));
        View sports = shownFragment(main).getView();
        RecyclerView rows = sports.findViewById(R.id.sportList);
        assertTrue(WHScreenTestSupport.idleUntil(() -> rows.getChildCount() == 5));
        // The header's picture (a local download of a few milliseconds) is not even fetched.
        assertFalse(WHScreenTestSupport.idleUntil(() -> sports.findViewById(R.id.featureSportHeaderLayout).getVisibility() != View.GONE, 3000));
    }

    @Test
    public void aboutShowsTheAppVersionThePhoneNumberAndTheYear() throws Exception {
        WHMainActivity main = WHScreenTestSupport.launchToMain("10001", "1234");
        Fragment about = WHScreenTestSupport.openDrawerItem(main, main.getString(R.string.nav_item_about));
        assertTrue(about instanceof WHAboutFragment);
        assertEquals("1.0", text(about.getView(), R.id.applicationNumber));
        assertEquals("Phone number: 7025550101", text(about.getView(), R.id.phoneNumber));
        assertEquals(String.valueOf(Calendar.getInstance().get(Calendar.YEAR)), text(about.getView(), R.id.copyrightYear));
    }

    @Test
    public void aServerLinkOpensInTheAppForTheAccountAndItsPageLinksGoWhereTheySay() throws Exception {
        WHMainActivity main = WHScreenTestSupport.launchToMain("10001", "1234");
        Fragment help = WHScreenTestSupport.openDrawerItem(main, "Help");
        assertTrue(help instanceof WHExternalLinkWebFragment);
        WebView page = ((WHExternalLinkWebFragment) help).webview;
        ShadowWebView shadow = shadowOf(page);
        assertEquals("http://127.0.0.1:8089/pages/help?ACCT_ID=10001&TOKEN=" + WHUserInfo.shared().getToken(), shadow.getLastLoadedUrl());
        assertEquals(main.getString(R.string.api_basic_auth), shadow.getLastAdditionalHttpHeaders().get("Authorization"));

        // A link of the same site stays in the page, with the app's credentials.
        assertTrue(shadow.getWebViewClient().shouldOverrideUrlLoading(page, "http://127.0.0.1:8089/pages/house-rules"));
        assertEquals("http://127.0.0.1:8089/pages/house-rules", shadow.getLastLoadedUrl());
        assertEquals(main.getString(R.string.api_basic_auth), shadow.getLastAdditionalHttpHeaders().get("Authorization"));
        // One marked for the browser goes there.
        assertTrue(shadow.getWebViewClient().shouldOverrideUrlLoading(page, "whrm://open-in-browser:https://example.org/odds"));
        Intent browser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(Uri.parse("https://example.org/odds"), browser.getData());

        // Back steps back through the page's history before leaving it.
        shadow.setCanGoBack(true);
        main.onBackPressed();
        assertEquals(1, shadow.getGoBackInvocations());
        assertTrue(shownFragment(main) == help);
    }

    @Test
    public void liveChatIsFilledInWithTheAccountHoldersName() throws Exception {
        WHMainActivity main = WHScreenTestSupport.launchToMain("10001", "1234");
        Fragment chat = WHScreenTestSupport.openDrawerItem(main, main.getString(R.string.nav_item_live_chat));
        WebView page = ((WHExternalLinkWebFragment) chat).webview;
        assertTrue(shadowOf(page).getLastLoadedUrl().startsWith("http://127.0.0.1:8089/pages/live-chat?ACCT_ID=10001&TOKEN="));

        // The chat page has loaded.
        shadowOf(page).getWebViewClient().onPageFinished(page, shadowOf(page).getLastLoadedUrl());
        assertEquals(View.GONE, chat.getView().findViewById(R.id.loadingSpinner).getVisibility());
        assertEquals("document.getElementById('rn_TextInput_7_Contact.Name.Last').value = \"Carter\"", shadowOf(page).getLastEvaluatedJavascript());
    }
}
