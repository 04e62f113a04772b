/*
 * Downloads ZDA messages with a receive request, posts them as ZDA_NEW_MESSAGES_DOWNLOADED, then
 * acknowledges them by GUID. downloadInProgress makes a call during an outstanding download a
 * no-op, and the reply or an error clears it.
 */
package com.garsazo.zda.client;

import java.util.List;

public class ZdaMessagingHelper extends ZdaBaseListener {
  private static ZdaMessagingHelper ourInstance = new ZdaMessagingHelper();

  private ZdaInitializationHelper initHelper = ZdaInitializationHelper.getInstance();
  private ZdaMessagesXml xmlHelper = new ZdaMessagesXml();
  private boolean downloadInProgress = false;

  private ZdaMessagingHelper() {
  }

  public static ZdaMessagingHelper getInstance() {
    return ourInstance;
  }

  /**
   * Throws when there is no token; the flag is set after sendXml, so a send that throws leaves it
   * false.
   */
  public synchronized void downloadMessages() throws Exception {
    if (!downloadInProgress) {
      if (!initHelper.isInitialized()) {
        throw new Exception("ZDA is not initialized yet");
      }
      initHelper.getZdaService().sendXml(initHelper.getToken(), xmlHelper.buildReceiveMessagesRequest(), this);
      downloadInProgress = true;
    }
  }

  @Override
  public synchronized void onError(int errorCode, String description) {
    super.onError(errorCode, description);
    downloadInProgress = false;
    ZdaEventsManager.getInstance().onEvent(ZdaHelperEvents.ZDA_MESSAGE_DOWNLOAD_ERROR);
  }

  @Override
  public synchronized void onXmlResponse(int requestCode, String xmlResponse) {
    super.onXmlResponse(requestCode, xmlResponse);
    downloadInProgress = false;

    try {
      List messages = xmlHelper.parseReceiveMessagesResult(xmlResponse);

      if (messages != null && !messages.isEmpty()) {
        ZdaEventsManager.getInstance().onEvent(ZdaHelperEvents.ZDA_NEW_MESSAGES_DOWNLOADED, messages);
        // A null listener means the ack reply is not observed, and an ack failure posts no event.
        initHelper.getZdaService().sendXml(initHelper.getToken(), xmlHelper.buildAckMessagesRequest(messages), null);
      }

      // Posted even when the reply held no messages.
      ZdaEventsManager.getInstance().onEvent(ZdaHelperEvents.ZDA_MESSAGE_DOWNLOAD_COMPLETE);
    } catch (Exception e) {
      ZdaEventsManager.getInstance().onEvent(ZdaHelperEvents.ZDA_MESSAGE_DOWNLOAD_ERROR);
    }
  }
}
