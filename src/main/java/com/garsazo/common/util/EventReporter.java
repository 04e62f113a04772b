package com.garsazo.common.util;

import com.garsazo.platform.debug.DebugLog;
import com.garsazo.platform.util.PlatformFacade;

//--------------------------------------------------------------------

/**
 * Utility class for logging performance event data.
 */
public class EventReporter {
  //----------------------------------------------
  // LifecycleState Type
  //----------------------------------------------
  public enum LifecycleState {
    /**
     * Codes are part of the log format; 1 is not used, so do not renumber.
     */
    LAUNCH(0), 
    TERMINATE(2),
    FOREGROUND(3), 
    BACKGROUND(4), 
    LOW_MEMORY(5);
    
    private int code;
    
    private LifecycleState(int code) {
      this.code = code;
    }
    
    public int getCode() {
      return code;
    }
  }
  //----------------------------------------------
  // EventType Type
  //----------------------------------------------
  public enum EventType {
    /**
     * Codes appear in the output string, so existing values must stay fixed.
     */
    TRIGGER_SCAN(1),
    LOCATION_SHOT(2),
    POLL_EVENT(3),
    TRACK_EVENT(4),
    MSG_COUNT_EVENT(5),
    CONFIG_UPDATED(6),
    LOCATION_UPDATED(7),
    LOCATION_CACHED(8),
    LOCATION_CACHE_FLUSH(9),
    MSG_COUNTS_UPDATED(10),
    PUSH_RECEIVED(11),
    SMS_RECEIVED(12),
    ZDA_API_INVOKED(13),
    ZDA_API_CALLBACK(14),
    HTTP_TRANSACTION(15),
    HTTP_BACKOFF(16),
    APP_EVENT(17),
    LOCATION_SERVICE(18),
    BACKGROUND_SERVICE(19),
    CREDENTIALS_EXPIRED(20),
    RESET_STATE(21),
    LOCATION_RECEIVED(22),
    BATTERY_STATUS(23),
    CONFIG_CHANGE(24),
    EXCEPTION(25),
    MEMORY_INFO(26);
    
    private int code;
    
    private EventType(int code) {
      this.code = code;
    }
    
    public int getCode() {
      return code;
    }
  }
  //----------------------------------------------
  // Public Methods
  //----------------------------------------------

  /**
   * Returns a new ID for performance event sequencing. Assigning a sequence
   * number may be helpful for matching entry and exit events. Each call
   * increments the ID by one, starting with 0.
   * 
   * @return The next ID for a performance event.
   */
  public synchronized static int nextId() {
    // Post-increment, so the first call returns 0; the counter wraps past Integer.MAX_VALUE and is
    // not persisted.
    return EventReporter.nextSequence++;
  }
  //----------------------------------------------

  /**
   * Method invoked by the application to define a customer event.
   * Some customer event categories have predefined event codes, whereas others
   * do not.
   * 
   * @param sequenceId An integer used for ordering events in the log. This typically
   *    increases by one for every entry, although not necessarily so.
   * @param type The category of event being reported.
   * @param qualifier Optional character used to clarify the sequenceId field. Typically,
   *    this is 'S', for start, 'B' for begin, and 'E' for end, although any character
   *    is allowed.
   * @param appEventCode Optional String used to specify a subtype for the event reported.
   * @return General-format event String of the form "ZDAEVENT:Data" with data
   *    formatted as comma-delimited fields.
   */
  public static String formatEvent(int sequenceId, EventType type,
      char qualifier, String appEventCode) {
    StringBuffer b = new StringBuffer();
    // Example: type 2, elapsed 5000, 'S', sequence 7, no code gives "ZDAEVENT:2,5000,S,7,"; the
    // trailing comma is always present.
    b.append("ZDAEVENT:");
    b.append(type.getCode()).append(",");
    b.append(PlatformFacade.getElapsedRealtime()).append(",");
    b.append(qualifier).append(",");
    b.append(sequenceId).append(",");

    if (appEventCode != null)
      b.append(appEventCode);

    return b.toString();
  }
  //----------------------------------------------
  // Private Members
  //----------------------------------------------
  private EventType type;
  private int sequenceId;
  //----------------------------------------------
  // Private Static Members
  //----------------------------------------------
  private static int nextSequence = 0;
  //----------------------------------------------
  // Constructors
  //----------------------------------------------

  /**
   * Constructs a new instance.
   * 
   * @param type The event type being reported on.
   */
  public EventReporter(EventType type) {
    this.type = type;
    // One sequence id is shared by all start/begin/end lines of this instance, so they can be
    // matched up.
    this.sequenceId = nextId();
  }
  //----------------------------------------------
  // Public Methods
  //----------------------------------------------

  /*
   * Logs the start of an operation.
   * 
   * @param code Optional code.
   */
  public void logStart(String code) {
    DebugLog.logInfo(formatEvent(this.sequenceId, this.type, 'S', code));
  }
  //----------------------------------------------

  /*
   * Logs the beginning of an operation.
   * 
   * @param code Optional code.
   */
  public void logBegin(String code) {
    DebugLog.logInfo(formatEvent(this.sequenceId, this.type, 'B', code));
  }
  //----------------------------------------------

  /*
   * Logs the conclusion of an operation.
   * 
   * @param code Optional code.
   */
  public void logEnd(String code) {
    DebugLog.logInfo(formatEvent(this.sequenceId, this.type, 'E', code));
  }
  //----------------------------------------------
}
