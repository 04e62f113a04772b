package com.garsazo.zda.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebView;

import com.garsazo.zda.agent.ZdaAgent;
import com.garsazo.zda.client.api.ZDAClassFactory;
import com.garsazo.zda.client.api.ZDAEventService;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

/**
 * The device's messages: counts, download with acknowledgement, and the web inbox.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ZdaMessagingTest.BrowsingWebView.class)
public class ZdaMessagingTest extends ZdaClientTestBase {

    /**
     * The browser's part, which Robolectric's WebView leaves out: a posted form loads the page the
     * server answers with.
     */
    @Implements(WebView.class)
    public static class BrowsingWebView extends ShadowWebView {
        @Implementation
        protected void postUrl(String url, byte[] form) throws IOException {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            connection.getOutputStream().write(form);
            InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
            loadDataWithBaseURL(url, new String(in.readAllBytes(), StandardCharsets.UTF_8), "text/html", "UTF-8", null);
        }
    }

    @Test
    public void downloadAcknowledgesAndCountsFollow() throws Exception {
        initialize(API_KEY, PASSWORD);
        String token = ZdaInitializationHelper.getInstance().getToken();
        final String guid = ZdaAgent.getInstance().getGuidProvider().getGuid();
        ZDAEventService zda = ZDAClassFactory.getEventService(app);

        Recorder before = new Recorder();
        zda.requestMessageCountUpdate(token, before);
        assertEquals("messages 2 2 2 2", before.await("messages"));

        ZdaMessagingHelper.getInstance().downloadMessages();
        List messages = (List) awaitEvent(ZdaHelperEvents.ZDA_NEW_MESSAGES_DOWNLOADED);
        awaitEvent(ZdaHelperEvents.ZDA_MESSAGE_DOWNLOAD_COMPLETE);
        assertEquals(2, messages.size());
        assertEquals("Welcome", ((ZdaMessagesXml.Message) messages.get(0)).getSubject());
        assertEquals(server.messages(guid).get(0).guid, ((ZdaMessagesXml.Message) messages.get(0)).getGuid());
        await("acknowledgement", () -> server.messages(guid).get(0).acknowledged && server.messages(guid).get(1).acknowledged);

        Recorder after = new Recorder();
        zda.requestMessageCountUpdate(token, after);
        assertEquals("messages 2 2 0 0", after.await("messages"));
        assertNull(event(ZdaHelperEvents.ZDA_MESSAGE_DOWNLOAD_ERROR));
    }

    @Test
    public void webInboxShowsThisDevicesInbox() throws Exception {
        initialize(API_KEY, PASSWORD);
        server.queueMessage(ZdaAgent.getInstance().getGuidProvider().getGuid(), "Table reserved", "Your table is ready.");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        WebInboxFragment inbox = new WebInboxFragment();
        activity.getFragmentManager().beginTransaction().add(android.R.id.content, inbox).commitNow();

        inbox.initialize(API_KEY, PASSWORD, "<p>Loading</p>", "<p>Error</p>", null);
        inbox.displayInbox();
        final ShadowWebView view = shadowOf(inbox.getWebView());
        await("inbox page", () -> view.getLastLoadDataWithBaseURL() != null);

        assertEquals(server.inboxUrl(), view.getLastLoadDataWithBaseURL().baseUrl);
        String page = view.getLastLoadDataWithBaseURL().data;
        assertTrue(page, page.contains("totalMessageCount = 3; var unreadMessageCount = 3;"));
        assertTrue(page, page.contains("Table reserved") && page.contains("Weekend offer") && page.contains("Welcome"));
    }
}
