/*
 * Runs get, add and remove of user attributes against the ZDA service as one state machine, with
 * one request in flight at a time, and reports progress through ZdaEventsManager events. Each
 * public entry point starts only when the initialization helper has a token and state is IDLE, and
 * each first sends a get-attributes request. The reply arrives in onXmlResponse, which dispatches
 * on state. Adding first removes existing entries whose keys are about to be added and then sends
 * the add request. Removing fetches first so that exact key=value entries can be deleted. An
 * exception or onError returns state to IDLE and posts the matching error event.
 */
package com.garsazo.zda.client;

import android.util.Pair;

import com.garsazo.platform.debug.DebugLog;

import java.util.ArrayList;
import java.util.List;

/**
 * This is a helper class that allows setting or removing user's attributes.
 */
public class ZdaAttributesHelper extends ZdaBaseListener {
  private static ZdaAttributesHelper ourInstance = new ZdaAttributesHelper();

  private ZdaInitializationHelper initHelper = ZdaInitializationHelper.getInstance();
  private ZdaXmlHelper xmlHelper = new ZdaXmlHelper();

  /**
   * PHASE1 of setting and deleting always waits for the initial get reply. SETTING_PHASE2 and
   * DELETING_PHASE2 wait for a remove reply, and SETTING_PHASE3 waits for the add reply.
   */
  enum State { IDLE, GETTING, DELETING_PHASE1, DELETING_PHASE2, SETTING_PHASE1, SETTING_PHASE2, SETTING_PHASE3 }
  private State state = State.IDLE;
  /**
   * Keys the caller asked to remove, held from removeAttributes until the DELETING_PHASE1 reply
   * matches them against current attributes.
   */
  private List deletingList = null;
  /**
   * Caller's Pairs, held from the public addAttributes until the private addAttributes turns them
   * into the add request and clears this field.
   */
  private ArrayList addingList = null;

  private ZdaAttributesHelper() {
  }

  /**
   * Builds "key=value" from each pending Pair, or "key=" when the value is null or empty, and
   * skips pairs with a null or empty key; for example ("color","") becomes "color=" and ("","x")
   * is dropped. Callers set SETTING_PHASE3 before calling, so the add reply is handled by
   * handleSettingState.
   */
  private void addAttributes() {
    List attrList = new ArrayList();
    for (Pair attr : (ArrayList<Pair>)addingList){
      String key = (String) attr.first, value = (String) attr.second;
      if (key != null && key.length() > 0) {
        String expr = key + "=";
        if (value != null && value.length() > 0)
          expr += value;
        attrList.add(expr);
      }
    }
    addingList = null;
    initHelper.getZdaService().sendXml(initHelper.getToken(), xmlHelper.buildAddAttributesRequest(attrList), this);
  }

  public static ZdaAttributesHelper getInstance() {
    return ourInstance;
  }

  /**
   * Handles a remove reply; any exception from parsing propagates to the catch in onXmlResponse.
   * In DELETING_PHASE2 the removal is finished, and in SETTING_PHASE2 the old values are gone, so
   * the add step follows.
   */
  private void handleDeletingState(String xml) throws Exception{
    xmlHelper.parseAddRemoveAttributesResult(xml);
    switch (state) {
      case DELETING_PHASE2:
        state = State.IDLE;
        ZdaEventsManager.getInstance().onEvent(ZdaHelperEvents.ZDA_REMOVE_ATTRIBUTES_COMPLETED);
        break;
      case SETTING_PHASE2:
        state = State.SETTING_PHASE3;
        addAttributes();
        break;
      default:
        state = State.IDLE;
        break;
    }
  }

  /**
   * Splits each returned line at the first '=' only, so "a=b=c" gives ("a","b=c") and "flag" gives
   * ("flag",""). Sets IDLE, which the phase-1 callers then overwrite. Returns null rather than
   * throwing when parsing fails.
   */
  private List handleGettingState(String xml) {
    try {
      List list = xmlHelper.parseGetAttributesResult(xml);
      List <Pair> attrList = new ArrayList<Pair>();
      state = State.IDLE;
      for (Object line : list) {

        String[] tokens = ((String) line).split("=", 2);
        Pair attr = null;

        // split with limit 2 yields one or two tokens, so the default branch is not reached.
        switch (tokens.length) {
          case 1:
            attr = new Pair(tokens[0], "");
            break;
          case 2:
            attr = new Pair(tokens[0], tokens[1]);
            break;
          default:
            break;
        }

        if (attr != null)
          attrList.add(attr);
      }
      return attrList;
    } catch (Exception e) {
      DebugLog.logInfo("ERR: handleGettingState: - " + e.getMessage());
      return null;
    }
  }

  private void handleSettingState(String xml) throws Exception {
    xmlHelper.parseAddRemoveAttributesResult(xml);
    state = State.IDLE;
    ZdaEventsManager.getInstance().onEvent(ZdaHelperEvents.ZDA_ADD_ATTRIBUTES_COMPLETED);
  }

  /**
   * Returns false unless initialized and idle, or when any key or value contains '=', because
   * entries travel as key=value text and are read back by splitting at '='. The list is kept by
   * reference, and the current attributes are fetched first so that conflicting entries can be
   * removed.
   */
  public boolean addAttributes(ArrayList attrList) {
    if (initHelper.isInitialized() && state == State.IDLE) {


      for (Pair attr : (ArrayList<Pair>)attrList) {
        if (((String) attr.first).contains("=") || ((String) attr.second).contains("=")) {
          return false;
        }
      }

      state = State.SETTING_PHASE1;
      addingList = attrList;

      initHelper.getZdaService().sendXml(initHelper.getToken(), xmlHelper.buildGetAttributesRequest(), this);
      ZdaEventsManager.getInstance().onEvent(ZdaHelperEvents.ZDA_ADD_ATTRIBUTES_STARTED);
      return true;
    }
    return false;
  }

  /**
   * Starts a read; the parsed List of Pairs arrives with ZDA_GET_ATTRIBUTES_COMPLETED.
   */
  public boolean getAttributes() {
    if (initHelper.isInitialized() && state == State.IDLE) {
      state = State.GETTING;
      initHelper.getZdaService().sendXml(initHelper.getToken(), xmlHelper.buildGetAttributesRequest(), this);
      ZdaEventsManager.getInstance().onEvent(ZdaHelperEvents.ZDA_GET_ATTRIBUTES_STARTED);
      return true;
    }
    return false;
  }

  /**
   * Maps the current phase to its error event; in IDLE eventId stays 0 and event 0 is still
   * posted.
   */
  @Override
  public synchronized void onError(int errorCode, String description) {
    int eventId = 0;

    switch (state) {
      case GETTING:
        eventId = ZdaHelperEvents.ZDA_GET_ATTRIBUTES_ERROR;
        break;
      case SETTING_PHASE1:
      case SETTING_PHASE2:
      case SETTING_PHASE3:
        eventId = ZdaHelperEvents.ZDA_ADD_ATTRIBUTES_ERROR;
        break;
      case DELETING_PHASE1:
      case DELETING_PHASE2:
        eventId = ZdaHelperEvents.ZDA_REMOVE_ATTRIBUTES_ERROR;
        break;
    }

    super.onError(errorCode, description);
    state = State.IDLE;
    ZdaEventsManager.getInstance().onEvent(eventId);
  }

  /**
   * Dispatches each reply by the phase it answers; a reply arriving in IDLE is ignored.
   */
  @Override
  public synchronized void onXmlResponse(int resultcode, String response) {
    // eventId is set before each risky step so the catch below reports the right error event.
    int eventId = 0;
    super.onXmlResponse(resultcode, response);

    try {
      switch (state) {
        case IDLE:
          break;
        case GETTING:
          eventId = ZdaHelperEvents.ZDA_GET_ATTRIBUTES_ERROR;
          List attrList = handleGettingState(response);
          if (attrList == null)
            throw new Exception("get attributes failed");
          ZdaEventsManager.getInstance().onEvent(ZdaHelperEvents.ZDA_GET_ATTRIBUTES_COMPLETED,attrList);
          break;
        // Collects every current entry whose key is about to be added, rebuilt as "key=value" or
        // as a bare key when the value is empty. For example, existing ("color","red") with an add
        // of ("color","blue") yields "color=red". If any entry matches, it is removed first
        // (PHASE2); otherwise the add is sent directly (PHASE3).
        case SETTING_PHASE1: {
          eventId = ZdaHelperEvents.ZDA_ADD_ATTRIBUTES_ERROR;
          ArrayList addingStringList = new ArrayList<String>();

          for (Pair attr : (ArrayList<Pair>)addingList) {
            addingStringList.add((String) attr.first);
          }
          // This local list shadows the field; the field is not read or changed in this branch.
          List deletingList = new ArrayList<String>();
          List <Pair>list = handleGettingState(response);

          for (Pair attr : list) {
            String key = (String) attr.first;
            if (addingStringList.contains(key)) {
              String value = (String) attr.second;
              String expr = key;
              if (value != null && value.length() > 0)
                expr += "=" + value;
              deletingList.add(expr);
            } // if contains key
          } // for all attributes

          if (deletingList.size() > 0) {
            state = State.SETTING_PHASE2;
            initHelper.getZdaService().sendXml(initHelper.getToken(), xmlHelper.buildRemoveAttributesRequest(deletingList), this);
          } else {
            state = State.SETTING_PHASE3;
            addAttributes();
          }

        }
        break;
        case SETTING_PHASE2:
          eventId = ZdaHelperEvents.ZDA_ADD_ATTRIBUTES_ERROR;
          handleDeletingState(response);
          break;
        case SETTING_PHASE3:
          eventId = ZdaHelperEvents.ZDA_ADD_ATTRIBUTES_ERROR;
          handleSettingState(response);
          break;
        // Keeps only requested keys that exist now, with their current values, so the remove
        // request names exact entries. For example, removing ["a","z"] when the service holds a=1
        // sends ["a=1"]. The remove request is sent even when nothing matched.
        case DELETING_PHASE1:{
          eventId = ZdaHelperEvents.ZDA_REMOVE_ATTRIBUTES_ERROR;
          List deletingTrueList = new ArrayList<String>();
          List <Pair>list = handleGettingState(response);
          for (Pair pair : list) {
            String key = (String) pair.first;
            String value = (String) pair.second;
            if (deletingList.contains(key)) {
              deletingTrueList.add(value != null && value.length() > 0 ? key + "=" + value : key);
            }
          }
          state = State.DELETING_PHASE2;
          initHelper.getZdaService().sendXml(initHelper.getToken(), xmlHelper.buildRemoveAttributesRequest(deletingTrueList), this);
        }
        break;
        case DELETING_PHASE2:
          eventId = ZdaHelperEvents.ZDA_REMOVE_ATTRIBUTES_ERROR;
          handleDeletingState(response);
          break;
      }
    } catch (Exception e) {
      // Returning to IDLE lets the next get, add or remove start.
      state = State.IDLE;
      ZdaEventsManager.getInstance().onEvent(eventId);
    }

  }

  /**
   * Returns false unless initialized and idle; completion is reported by
   * ZDA_REMOVE_ATTRIBUTES_COMPLETED after the phase-2 reply.
   */
  public boolean removeAttributes (List deletingList) {
    if (initHelper.isInitialized() && state == State.IDLE) {
      state = State.DELETING_PHASE1;
      this.deletingList = deletingList;
      initHelper.getZdaService().sendXml(initHelper.getToken(), xmlHelper.buildGetAttributesRequest(), this);
      ZdaEventsManager.getInstance().onEvent(ZdaHelperEvents.ZDA_REMOVE_ATTRIBUTES_STARTED);
      return true;
    }
    return false;
  }
}
