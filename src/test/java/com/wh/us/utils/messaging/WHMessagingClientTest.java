package com.wh.us.utils.messaging;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.awi.cbscore.R;
import com.wh.us.activities.WHScreenTestSupport;
import com.wh.us.interfaces.WHMessagingActionListener;
import com.wh.us.model.manager.WHEnvironmentManager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.ServerSocket;
import java.util.Collections;
import java.util.List;

import stubs.backend.SportsbookBackend;

@RunWith(RobolectricTestRunner.class)
public class WHMessagingClientTest {

    private final Application context = RuntimeEnvironment.getApplication();

    /** Keeps the outcome of a subscription. */
    private static class RecordingActionListener implements WHMessagingActionListener {
        List<String> succeeded;
        Throwable failure;

        @Override
        public void onSuccess(List<String> topics) {
            succeeded = topics;
        }

        @Override
        public void onFailure(List<String> topics, Throwable exception) {
            failure = exception;
        }
    }

    @After
    public void tearDown() {
        WHMessagingClient.shareManager(context).disconnect();
    }

    @Test
    public void reportsAFailedSubscriptionWhenTheBrokerCannotBeReached() throws Exception {
        // The messaging settings name a port on this machine where no broker listens.
        int port;
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        useBroker(port);
        final RecordingActionListener subscription = new RecordingActionListener();

        WHMessagingClient.shareManager(context).subscribeToTopic("bets/etag-1", (topic, message) -> { }, subscription);
        assertTrue("timed out", WHScreenTestSupport.idleUntil(() -> subscription.failure != null || subscription.succeeded != null, 10000));
        assertNotNull(subscription.failure);
    }

    @Test
    public void aConnectionDroppedWhileConnectingDoesNotAnswerTheNextOne() throws Exception {
        SportsbookBackend backend = WHScreenTestSupport.startBackend(null);
        // The next session's broker takes the connection and does not answer it yet.
        try (ServerSocket slowBroker = new ServerSocket(0)) {
            useBroker(SportsbookBackend.DEFAULT_MQTT_PORT);
            WHMessagingClient messaging = WHMessagingClient.shareManager(context);
            // Logged out while the connection is still being made, then logged in again.
            messaging.subscribeToTopics(Collections.singletonList("topics/markets/5001"), (topic, message) -> { });
            messaging.disconnect();
            useBroker(slowBroker.getLocalPort());
            final RecordingActionListener subscription = new RecordingActionListener();
            messaging.subscribeToTopic("topics/markets/5001", (topic, message) -> { }, subscription);

            // The dropped connection comes up meanwhile; only the new one may answer the subscription.
            assertFalse(WHScreenTestSupport.idleUntil(() -> subscription.failure != null || subscription.succeeded != null, 2000));
        } finally {
            backend.stop();
        }
    }

    private void useBroker(int port) throws Exception {
        String keyKey = context.getString(R.string.json_property_key_key);
        String valueKey = context.getString(R.string.json_property_value_key);
        JSONArray properties = new JSONArray()
                .put(new JSONObject().put(keyKey, context.getString(R.string.json_property_messaging_host_key)).put(valueKey, "127.0.0.1"))
                .put(new JSONObject().put(keyKey, context.getString(R.string.json_property_messaging_port_key)).put(valueKey, String.valueOf(port)))
                .put(new JSONObject().put(keyKey, context.getString(R.string.json_property_messaging_user_name_key)).put(valueKey, "app"))
                .put(new JSONObject().put(keyKey, context.getString(R.string.json_property_messaging_password_key)).put(valueKey, "local-broker"));
        WHEnvironmentManager.shared().setProperties(context, properties);
    }
}
