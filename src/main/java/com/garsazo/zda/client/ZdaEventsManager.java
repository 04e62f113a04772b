package com.garsazo.zda.client;

import android.os.Handler;
import android.os.Message;

import java.util.HashSet;
import java.util.Iterator;

/**
 * This helper simplifies processing of Zda Helper Events for activities and services.
 * You can add and remove handlers in onStart() or onResume() and onStop()-onPause() respectively
 */
public class ZdaEventsManager {
  private static ZdaEventsManager ourInstance = new ZdaEventsManager();

  /**
   * A set, so adding the same Handler twice still delivers each event once.
   */
  private HashSet handlers;

  private ZdaEventsManager() {
    handlers = new HashSet();
  }

  public static ZdaEventsManager getInstance() {
    return ourInstance;
  }

  /**
   * Add a handler that should receive events
   * @param handler Handler to be called for events
   */
  public synchronized void addHandler (Handler handler) {
    handlers.add(handler);
  }

  /**
   * An event to be processed by added handlers
   * @param eventType Event to be fired
   */
  public synchronized void onEvent(int eventType) {
    onEvent(eventType, null);
  }

  /**
   * An event to be processed by added handlers
   * @param eventType Event to be fired
   * @param data Event parameter
   */
  public synchronized void onEvent(int eventType, Object data) {
    Iterator iterator = handlers.iterator();
    while (iterator.hasNext()) {
      Handler handler = (Handler) iterator.next();
      // A null data value sends an empty message, so receivers see obj as null either way.
      if (data != null) {
        Message message = handler.obtainMessage(eventType, data);
        handler.sendMessage(message);
      } else {
        handler.sendEmptyMessage(eventType);
      }
    }
  }

  /**
   * Removes a handler that should no longer receive events
   * @param handler Handler to be removed
   */
  public synchronized void removeHandler (Handler handler) {
    handlers.remove(handler);
  }
}
