package com.wh.us.utils.messaging;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.awi.cbscore.R;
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
import java.util.List;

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
        String keyKey = context.getString(R.string.json_property_key_key);
        String valueKey = context.getString(R.string.json_property_value_key);
        JSONArray properties = new JSONArray()
                .put(new JSONObject().put(keyKey, context.getString(R.string.json_property_messaging_host_key)).put(valueKey, "127.0.0.1"))
                .put(new JSONObject().put(keyKey, context.getString(R.string.json_property_messaging_port_key)).put(valueKey, String.valueOf(port)))
                .put(new JSONObject().put(keyKey, context.getString(R.string.json_property_messaging_user_name_key)).put(valueKey, "app"))
                .put(new JSONObject().put(keyKey, context.getString(R.string.json_property_messaging_password_key)).put(valueKey, "secret"));
        WHEnvironmentManager.shared().setProperties(context, properties);
        final RecordingActionListener subscription = new RecordingActionListener();

        WHMessagingClient.shareManager(context).subscribeToTopic("bets/etag-1", (topic, message) -> { }, subscription);
        long deadline = System.currentTimeMillis() + 10000;
        while (subscription.failure == null && subscription.succeeded == null) {
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNotNull(subscription.failure);
    }
}
