package com.wh.us.model.object;

import java.util.List;

/**
 * A bet slip message: its level ("notification", "blocking" or "error"), the text, and the ids of
 * the selections it refers to.
 */
public class WHMessage {
    private String level;
    private String message;
    private List<String> reference;

    public String getLevel() {
        return level;
    }

    public String getMessage() {
        return message;
    }

    public List<String> getReference() {
        return reference;
    }
}
