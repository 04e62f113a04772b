package com.wh.us.utils.messaging;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.wh.us.interfaces.WHMessagingActionListener;
import com.wh.us.interfaces.WHMessagingListener;
import com.wh.us.model.manager.WHEnvironmentManager;
import com.wh.us.utils.WHUtility;

import java.nio.charset.StandardCharsets;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.IMqttToken;
import org.eclipse.paho.client.mqttv3.MqttAsyncClient;
import org.eclipse.paho.client.mqttv3.MqttCallbackExtended;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

/**
 * The one MQTT connection of the app, to the messaging host, port, user and password of
 * WHEnvironmentManager. It connects when first asked for a topic, keeps any number of listeners
 * per topic, and hands each message to every listener of its topic on the main thread. A topic
 * is subscribed at the broker while it has a listener.
 */
public class WHMessagingClient implements MqttCallbackExtended {

    private static final String TAG = "WHMessagingClient";
    private static final int QOS = 1;
    private static WHMessagingClient messagingClient;

    private final Handler handler;
    private final Map<String, List<WHMessagingListener>> topicListeners = new HashMap<>();
    // Subscriptions asked for while connecting, answered once the connection is up.
    private final List<Map.Entry<List<String>, WHMessagingActionListener>> waitingSubscriptions = new ArrayList<>();
    private MqttAsyncClient client;
    private boolean isConnecting;

    private WHMessagingClient(Context context) {
        handler = new Handler(context.getMainLooper());
    }

    public static synchronized WHMessagingClient shareManager(Context context) {
        if (messagingClient == null) {
            messagingClient = new WHMessagingClient(context);
        }
        return messagingClient;
    }

    public void subscribeToTopics(List<String> topics, WHMessagingListener listener) {
        subscribe(topics, listener, null);
    }

    public void subscribeToTopic(String topic, WHMessagingListener listener, WHMessagingActionListener actionListener) {
        List<String> topics = new ArrayList<>();
        topics.add(topic);
        subscribe(topics, listener, actionListener);
    }

    /**
     * Drops the listener from each topic; a topic left without listeners is unsubscribed.
     */
    public synchronized void unsubscribeFromTopics(List<String> topics, WHMessagingListener listener) {
        if (topics == null) {
            return;
        }
        List<String> emptiedTopics = new ArrayList<>();
        for (String topic : topics) {
            List<WHMessagingListener> listeners = topicListeners.get(topic);
            if (listeners == null) {
                continue;
            }
            listeners.remove(listener);
            if (listeners.isEmpty()) {
                topicListeners.remove(topic);
                emptiedTopics.add(topic);
            }
        }
        if (!emptiedTopics.isEmpty() && isConnected()) {
            try {
                client.unsubscribe(emptiedTopics.toArray(new String[0]));
            } catch (MqttException e) {
                Log.e(TAG, "unsubscribe failed: " + emptiedTopics, e);
            }
        }
    }

    /**
     * Closes the connection and forgets every listener; the next subscription connects again.
     */
    public synchronized void disconnect() {
        topicListeners.clear();
        waitingSubscriptions.clear();
        isConnecting = false;
        if (client == null) {
            return;
        }
        MqttAsyncClient closingClient = client;
        client = null;
        disconnectAndClose(closingClient);
    }

    private void disconnectAndClose(final MqttAsyncClient closingClient) {
        try {
            closingClient.disconnect(null, new IMqttActionListener() {
                @Override
                public void onSuccess(IMqttToken asyncActionToken) {
                    close(closingClient);
                }

                @Override
                public void onFailure(IMqttToken asyncActionToken, Throwable exception) {
                    close(closingClient);
                }
            });
        } catch (MqttException e) {
            close(closingClient);
        }
    }

    private void close(MqttAsyncClient closingClient) {
        try {
            closingClient.close();
        } catch (MqttException e) {
            Log.e(TAG, "close failed", e);
        }
    }

    private synchronized void closeIfDropped(final MqttAsyncClient connectedClient) {
        if (connectedClient == client) {
            return;
        }
        // Disconnecting is not allowed on the client's own callback thread.
        handler.post(new Runnable() {
            public void run() {
                disconnectAndClose(connectedClient);
            }
        });
    }

    private boolean isConnected() {
        return client != null && client.isConnected();
    }

    private synchronized void subscribe(List<String> topics, WHMessagingListener listener, WHMessagingActionListener actionListener) {
        List<String> newTopics = new ArrayList<>();
        for (String topic : topics) {
            List<WHMessagingListener> listeners = topicListeners.get(topic);
            if (listeners == null) {
                listeners = new CopyOnWriteArrayList<>();
                topicListeners.put(topic, listeners);
                newTopics.add(topic);
            }
            if (!listeners.contains(listener)) {
                listeners.add(listener);
            }
        }

        if (isConnected()) {
            if (newTopics.isEmpty()) {
                notifySuccess(actionListener, topics);
            } else {
                sendSubscribe(newTopics, actionListener);
            }
            return;
        }
        // Everything listened to is subscribed once the connection comes up.
        if (actionListener != null) {
            waitingSubscriptions.add(new AbstractMap.SimpleEntry<List<String>, WHMessagingActionListener>(new ArrayList<>(topics), actionListener));
        }
        connect();
    }

    private void connect() {
        if (isConnecting) {
            return;
        }
        WHEnvironmentManager environmentManager = WHEnvironmentManager.shared();
        String serverUri = "tcp://" + environmentManager.getMessagingHost() + ":" + environmentManager.getMessagingPort();
        MqttConnectOptions options = new MqttConnectOptions();
        options.setCleanSession(true);
        options.setAutomaticReconnect(true);
        if (!WHUtility.isEmpty(environmentManager.getMessagingUserName())) {
            options.setUserName(environmentManager.getMessagingUserName());
            options.setPassword(environmentManager.getMessagingPassword().toCharArray());
        }
        try {
            final MqttAsyncClient connectingClient = new MqttAsyncClient(serverUri, MqttAsyncClient.generateClientId(), new MemoryPersistence());
            client = connectingClient;
            client.setCallback(this);
            isConnecting = true;
            client.connect(options, null, new IMqttActionListener() {
                @Override
                public void onSuccess(IMqttToken asyncActionToken) {
                    // connectComplete subscribes the topics
                    closeIfDropped(connectingClient);
                }

                @Override
                public void onFailure(IMqttToken asyncActionToken, Throwable exception) {
                    connectFailed(connectingClient, exception);
                }
            });
        } catch (MqttException | IllegalArgumentException e) {
            connectFailed(client, e);
        }
    }

    private synchronized void connectFailed(MqttAsyncClient failedClient, Throwable exception) {
        Log.e(TAG, "connection failed", exception);
        // A client dropped by disconnect() while still connecting is no longer this connection.
        if (failedClient != client) {
            return;
        }
        isConnecting = false;
        if (client != null) {
            close(client);
            client = null;
        }
        for (Map.Entry<List<String>, WHMessagingActionListener> waiting : waitingSubscriptions) {
            notifyFailure(waiting.getValue(), waiting.getKey(), exception);
        }
        waitingSubscriptions.clear();
    }

    private void sendSubscribe(final List<String> topics, final WHMessagingActionListener actionListener) {
        int[] qos = new int[topics.size()];
        Arrays.fill(qos, QOS);
        try {
            client.subscribe(topics.toArray(new String[0]), qos, null, new IMqttActionListener() {
                @Override
                public void onSuccess(IMqttToken asyncActionToken) {
                    notifySuccess(actionListener, topics);
                }

                @Override
                public void onFailure(IMqttToken asyncActionToken, Throwable exception) {
                    Log.e(TAG, "subscribe failed: " + topics, exception);
                    notifyFailure(actionListener, topics, exception);
                }
            });
        } catch (MqttException e) {
            notifyFailure(actionListener, topics, e);
        }
    }

    private void notifySuccess(final WHMessagingActionListener actionListener, final List<String> topics) {
        if (actionListener == null) {
            return;
        }
        handler.post(new Runnable() {
            public void run() {
                actionListener.onSuccess(topics);
            }
        });
    }

    private void notifyFailure(final WHMessagingActionListener actionListener, final List<String> topics, final Throwable exception) {
        if (actionListener == null) {
            return;
        }
        handler.post(new Runnable() {
            public void run() {
                actionListener.onFailure(topics, exception);
            }
        });
    }

    /* MqttCallbackExtended: called on the client's threads */

    @Override
    public synchronized void connectComplete(boolean reconnect, String serverURI) {
        Log.i(TAG, "connected to " + serverURI + (reconnect ? " again" : ""));
        // Only the current client's connection answers: one dropped by disconnect() while still
        // connecting may come up later, while the current one is still connecting.
        if (client == null || !client.isConnected()) {
            return;
        }
        isConnecting = false;
        List<String> topics = new ArrayList<>(topicListeners.keySet());
        final List<Map.Entry<List<String>, WHMessagingActionListener>> waiting = new ArrayList<>(waitingSubscriptions);
        waitingSubscriptions.clear();
        if (topics.isEmpty()) {
            for (Map.Entry<List<String>, WHMessagingActionListener> entry : waiting) {
                notifySuccess(entry.getValue(), entry.getKey());
            }
            return;
        }
        sendSubscribe(topics, new WHMessagingActionListener() {
            @Override
            public void onSuccess(List<String> subscribedTopics) {
                for (Map.Entry<List<String>, WHMessagingActionListener> entry : waiting) {
                    entry.getValue().onSuccess(entry.getKey());
                }
            }

            @Override
            public void onFailure(List<String> subscribedTopics, Throwable exception) {
                for (Map.Entry<List<String>, WHMessagingActionListener> entry : waiting) {
                    entry.getValue().onFailure(entry.getKey(), exception);
                }
            }
        });
    }

    @Override
    public void connectionLost(Throwable cause) {
        Log.i(TAG, "connection lost", cause);
    }

    @Override
    public void messageArrived(final String topic, MqttMessage message) {
        final String payload = new String(message.getPayload(), StandardCharsets.UTF_8);
        // The listeners are read on the main thread, so one that unsubscribed meanwhile gets
        // nothing.
        handler.post(new Runnable() {
            public void run() {
                List<WHMessagingListener> listeners;
                synchronized (WHMessagingClient.this) {
                    listeners = topicListeners.get(topic);
                }
                if (listeners == null) {
                    return;
                }
                for (WHMessagingListener listener : listeners) {
                    try {
                        listener.messageArrived(topic, payload);
                    } catch (Exception e) {
                        Log.e(TAG, "listener failed on " + topic, e);
                    }
                }
            }
        });
    }

    @Override
    public void deliveryComplete(IMqttDeliveryToken token) {
    }
}
