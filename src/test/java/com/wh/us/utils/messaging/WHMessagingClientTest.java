package com.wh.us.utils.messaging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.awi.cbscore.R;
import com.wh.us.interfaces.WHMessagingActionListener;
import com.wh.us.interfaces.WHMessagingListener;
import com.wh.us.model.manager.WHEnvironmentManager;

import io.moquette.broker.Server;
import io.moquette.broker.config.MemoryConfig;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class WHMessagingClientTest {
    private static final String TOPIC = "topics/markets/42";

    private Application context;
    private Server broker;
    private MqttClient publisher;
    private int port;

    /** Keeps the messages it hears. */
    private static class RecordingListener implements WHMessagingListener {
        final List<String> messages = Collections.synchronizedList(new ArrayList<String>());

        @Override
        public void messageArrived(String topic, String message) {
            messages.add(topic + " " + message);
        }
    }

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

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        Properties properties = new Properties();
        properties.setProperty("host", "127.0.0.1");
        properties.setProperty("port", String.valueOf(port));
        properties.setProperty("allow_anonymous", "true");
        properties.setProperty("persistence_enabled", "false");
        properties.setProperty("telemetry_enabled", "false");
        broker = new Server();
        broker.startServer(new MemoryConfig(properties));
        setMessagingProperties("127.0.0.1", String.valueOf(port));
    }

    @After
    public void tearDown() throws Exception {
        WHMessagingClient.shareManager(context).disconnect();
        if (publisher != null && publisher.isConnected()) {
            publisher.disconnect();
        }
        if (broker != null) {
            broker.stopServer();
        }
    }

    private void setMessagingProperties(String host, String portValue) throws Exception {
        String keyKey = context.getString(R.string.json_property_key_key);
        String valueKey = context.getString(R.string.json_property_value_key);
        JSONArray properties = new JSONArray()
                .put(new JSONObject().put(keyKey, context.getString(R.string.json_property_messaging_host_key)).put(valueKey, host))
                .put(new JSONObject().put(keyKey, context.getString(R.string.json_property_messaging_port_key)).put(valueKey, portValue))
                .put(new JSONObject().put(keyKey, context.getString(R.string.json_property_messaging_user_name_key)).put(valueKey, "app"))
                .put(new JSONObject().put(keyKey, context.getString(R.string.json_property_messaging_password_key)).put(valueKey, "secret"));
        WHEnvironmentManager.shared().setProperties(context, properties);
    }

    private void publish(String message) throws Exception {
        if (publisher == null) {
            publisher = new MqttClient("tcp://127.0.0.1:" + port, "test-publisher", new MemoryPersistence());
            publisher.connect();
        }
        publisher.publish(TOPIC, message.getBytes("UTF-8"), 1, false);
    }

    /** Runs the main looper until the condition holds, for at most ten seconds. */
    private void idleUntil(Callable<Boolean> condition) throws Exception {
        long deadline = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void deliversEachMessageToEveryListenerOfItsTopicUntilItUnsubscribes() throws Exception {
        WHMessagingClient client = WHMessagingClient.shareManager(context);
        final RecordingListener first = new RecordingListener();
        final RecordingListener second = new RecordingListener();
        final RecordingActionListener subscription = new RecordingActionListener();
        List<String> topics = Collections.singletonList(TOPIC);

        client.subscribeToTopic(TOPIC, first, subscription);
        client.subscribeToTopics(topics, second);
        idleUntil(() -> subscription.succeeded != null);
        assertEquals(topics, subscription.succeeded);

        publish("{\"marketId\":\"42\",\"bettingStatus\":true}");
        idleUntil(() -> first.messages.size() == 1 && second.messages.size() == 1);
        assertEquals(TOPIC + " {\"marketId\":\"42\",\"bettingStatus\":true}", first.messages.get(0));
        assertEquals(first.messages, second.messages);

        client.unsubscribeFromTopics(topics, first);
        publish("{\"marketId\":\"42\",\"suspendedStatus\":true}");
        idleUntil(() -> second.messages.size() == 2);
        assertEquals(TOPIC + " {\"marketId\":\"42\",\"suspendedStatus\":true}", second.messages.get(1));
        assertEquals(1, first.messages.size());
    }

    @Test
    public void reportsAFailedSubscriptionWhenTheBrokerCannotBeReached() throws Exception {
        broker.stopServer();
        broker = null;
        final RecordingActionListener subscription = new RecordingActionListener();

        WHMessagingClient.shareManager(context).subscribeToTopic("bets/etag-1", new RecordingListener(), subscription);
        idleUntil(() -> subscription.failure != null || subscription.succeeded != null);
        assertNotNull(subscription.failure);
    }
}
