package com.wh.us.model.object;

import java.io.Serializable;

/**
 * The name object of a selection; JSON {"fullName": "..."}.
 */
public class WHSelectionName implements Serializable {
    private String fullName;

    public String getFullName() {
        return fullName;
    }
}
