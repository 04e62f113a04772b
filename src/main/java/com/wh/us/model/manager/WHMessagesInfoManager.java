/*
 * Keeps one shared list of blacklisted messages, deduplicated by id, together with a flag that
 * callers set and read; shared() creates the single instance on first use.
 */
package com.wh.us.model.manager;

import com.wh.us.model.object.WHMessageInfo;

import java.util.ArrayList;
import java.util.List;

public class WHMessagesInfoManager {

    private static WHMessagesInfoManager messagesManager;

    private boolean containQMessage;

    private List<WHMessageInfo> blackListMessages = new ArrayList<>();

    /**
     * Returns the list field itself, so any change a caller makes to it changes the stored list.
     */
    public List<WHMessageInfo> getBlackListMessages() {
        return blackListMessages;
    }

    public boolean isContainQMessage() {
        return containQMessage;
    }

    public void setContainQMessage(boolean containQMessage) {
        this.containQMessage = containQMessage;
    }

    public static WHMessagesInfoManager shared(){
        if(messagesManager == null)
            messagesManager = new WHMessagesInfoManager();
        return messagesManager;
    }

    private WHMessagesInfoManager(){
    }

    public void addBlackListMessage(WHMessageInfo messageInfo) {

        // Recreates the list if it is null before the duplicate scan.
        if ( blackListMessages == null) {
            blackListMessages = new ArrayList<>();
        }

        boolean messageExists = false;
        for (WHMessageInfo message: blackListMessages) {
            // Ids are compared ignoring case, so "A1" and "a1" count as the same message and the
            // later one is not added.
            if (messageInfo.getId().equalsIgnoreCase(message.getId())) {
                messageExists = true;
            }
        }

        if (!messageExists) {
            blackListMessages.add(messageInfo);
        }
    }
}
