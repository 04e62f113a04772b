package com.garsazo.zda.client;

import static org.junit.Assert.assertNotNull;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Example of the embedding app's part: initialize the messaging agent with the account's API key
 * and password, and once it is initialized download the user's messages and show them. The base
 * class does the system's part (the server stand-in on 127.0.0.1:8091, the discovery URL setting
 * pointing at it, the agent's service bound for the client). Run it with
 *
 *     mvn -B test -Dtest=ZdaClientExample
 */
@RunWith(RobolectricTestRunner.class)
public class ZdaClientExample extends ZdaClientTestBase {

    @Test
    public void initializeThenDownloadMessages() throws Exception {
        Handler embeddingApp = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                try {
                    if (msg.what == ZdaHelperEvents.ZDA_INITIALIZED) {
                        System.out.println("Initialized, token " + ZdaInitializationHelper.getInstance().getToken());
                        ZdaMessagingHelper.getInstance().downloadMessages();
                    } else if (msg.what == ZdaHelperEvents.ZDA_INITIALIZATION_FAILED) {
                        System.out.println("Initialization failed");
                    } else if (msg.what == ZdaHelperEvents.ZDA_NEW_MESSAGES_DOWNLOADED) {
                        for (Object item : (List) msg.obj) {
                            ZdaMessagesXml.Message message = (ZdaMessagesXml.Message) item;
                            System.out.println("Message " + message.getGuid() + ": " + message.getSubject() + " - " + message.getBody());
                        }
                    } else if (msg.what == ZdaHelperEvents.ZDA_MESSAGE_DOWNLOAD_COMPLETE) {
                        System.out.println("Download complete");
                    } else if (msg.what == ZdaHelperEvents.ZDA_MESSAGE_DOWNLOAD_ERROR) {
                        System.out.println("Download failed");
                    }
                } catch (Exception e) {
                    System.out.println("Download failed: " + e.getMessage());
                }
            }
        };
        ZdaEventsManager.getInstance().addHandler(embeddingApp);

        ZdaInitializationHelper.getInstance().initializeZda(app, API_KEY, PASSWORD);

        // The download's own result, or the failed start that leaves it out: only a complete
        // download passes.
        await("the download's result", () -> event(ZdaHelperEvents.ZDA_MESSAGE_DOWNLOAD_COMPLETE) != null
                || event(ZdaHelperEvents.ZDA_MESSAGE_DOWNLOAD_ERROR) != null
                || event(ZdaHelperEvents.ZDA_INITIALIZATION_FAILED) != null);
        ZdaEventsManager.getInstance().removeHandler(embeddingApp);
        assertNotNull("no messages downloaded", event(ZdaHelperEvents.ZDA_MESSAGE_DOWNLOAD_COMPLETE));
    }
}
