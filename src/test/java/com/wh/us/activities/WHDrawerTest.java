package com.wh.us.activities;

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
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.awi.cbscore.R;
import com.wh.us.model.manager.WHNavDrawerItems;
import com.wh.us.model.manager.WHUserInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowWebView;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Calendar;

import stubs.backend.SportsbookBackend;

/**
 * The main screen's sports list (featured header, promotions) and the drawer's About, server
 * links and live chat, from the start against the backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp")
public class WHDrawerTest {

    private SportsbookBackend backend;

    @Before
    public void setUp() throws Exception {
        WHScreenTestSupport.freshApplication();
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    private static Fragment shown(WHMainActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.container_body);
    }

    private static Fragment open(WHMainActivity main, String title) {
        main.navigateToDrawerItem(WHNavDrawerItems.shared().getNavItemPosition(title));
        WHScreenTestSupport.idleUntil(() -> shown(main) != null && shown(main).getView() != null);
        return shown(main);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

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
        backend = WHScreenTestSupport.startBackend(null);
        WHMainActivity main = WHScreenTestSupport.launchToMain("10001", "1234");
        assertTrue(WHScreenTestSupport.idleUntil(() -> shown(main) instanceof WHSportCompetitionsFragment));
        View sports = shown(main).getView();
        RecyclerView rows = (RecyclerView) sports.findViewById(R.id.sportList);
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
        assertTrue(WHScreenTestSupport.idleUntil(() -> shown(main) instanceof WHMyOddsCompetitionsFragment));
        main.onBackPressed();
        assertTrue(WHScreenTestSupport.idleUntil(() -> shown(main) instanceof WHSportCompetitionsFragment));
        RecyclerView again = (RecyclerView) shown(main).getView().findViewById(R.id.sportList);
        assertTrue(WHScreenTestSupport.idleUntil(() -> rowOf(again, "Parlay Cards") == 0));
        WHScreenTestSupport.tapRow(again, 0);
        assertTrue(WHScreenTestSupport.idleUntil(() -> shown(main) instanceof WHParlayCardFragment));
    }

    @Test
    public void aConfigurationThatTurnsTheFeaturedHeaderOffShowsNone() throws Exception {
        Path data = Files.createTempFile("backend", ".json");
        String json = new String(Files.readAllBytes(Paths.get("stubs/backend/data.json")), StandardCharsets.UTF_8);
        Files.write(data, json.replaceFirst("(\"key\": \"isFeatureHeaderAllowed\",\\s*\"value\": )\"Y\"", "$1\"N\"").getBytes(StandardCharsets.UTF_8));
        backend = WHScreenTestSupport.startBackend(data);

        WHMainActivity main = WHScreenTestSupport.launchToMain("10001", "1234");
        assertTrue(WHScreenTestSupport.idleUntil(() -> shown(main) instanceof WHSportCompetitionsFragment));
        View sports = shown(main).getView();
        RecyclerView rows = (RecyclerView) sports.findViewById(R.id.sportList);
        assertTrue(WHScreenTestSupport.idleUntil(() -> rows.getChildCount() == 5));
        // The header's picture (a local download of a few milliseconds) is not even fetched.
        assertFalse(WHScreenTestSupport.idleUntil(() -> sports.findViewById(R.id.featureSportHeaderLayout).getVisibility() != View.GONE, 3000));
        Files.delete(data);
    }

    @Test
    public void aboutShowsTheAppVersionThePhoneNumberAndTheYear() throws Exception {
        backend = WHScreenTestSupport.startBackend(null);
        WHMainActivity main = WHScreenTestSupport.launchToMain("10001", "1234");
        Fragment about = open(main, main.getString(R.string.nav_item_about));
        assertTrue(about instanceof WHAboutFragment);
        assertEquals("1.0", text(about.getView(), R.id.applicationNumber));
        assertEquals("Phone number: 7025550101", text(about.getView(), R.id.phoneNumber));
        assertEquals(String.valueOf(Calendar.getInstance().get(Calendar.YEAR)), text(about.getView(), R.id.copyrightYear));
    }

    @Test
    public void aServerLinkOpensInTheAppForTheAccountAndItsPageLinksGoWhereTheySay() throws Exception {
        backend = WHScreenTestSupport.startBackend(null);
        WHMainActivity main = WHScreenTestSupport.launchToMain("10001", "1234");
        Fragment help = open(main, "Help");
        assertTrue(help instanceof WHExternalLinkWebFragment);
        WebView page = ((WHExternalLinkWebFragment) help).webview;
        ShadowWebView shadow = shadowOf(page);
        assertEquals("http://127.0.0.1:8089/pages/help?ACCT_ID=10001&TOKEN=" + WHUserInfo.shared().getToken(), shadow.getLastLoadedUrl());
        assertEquals(main.getString(R.string.api_basic_auth), shadow.getLastAdditionalHttpHeaders().get("Authorization"));

        // A link of the same site stays in the page, with the app's credentials.
        assertTrue(!shadow.getWebViewClient().shouldOverrideUrlLoading(page, "http://127.0.0.1:8089/pages/house-rules"));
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
        assertTrue(shown(main) == help);
    }

    @Test
    public void liveChatIsFilledInWithTheAccountHoldersName() throws Exception {
        backend = WHScreenTestSupport.startBackend(null);
        WHMainActivity main = WHScreenTestSupport.launchToMain("10001", "1234");
        Fragment chat = open(main, main.getString(R.string.nav_item_live_chat));
        WebView page = ((WHExternalLinkWebFragment) chat).webview;
        assertTrue(shadowOf(page).getLastLoadedUrl().startsWith("http://127.0.0.1:8089/pages/live-chat?ACCT_ID=10001&TOKEN="));

        // The chat page has loaded.
        shadowOf(page).getWebViewClient().onPageFinished(page, shadowOf(page).getLastLoadedUrl());
        assertEquals(View.GONE, chat.getView().findViewById(R.id.loadingSpinner).getVisibility());
        assertEquals("document.getElementById('rn_TextInput_7_Contact.Name.Last').value = \"Carter\"", shadowOf(page).getLastEvaluatedJavascript());
    }
}
