/*
 * Carries one price in three text forms, fractional, decimal and American, with no conversion
 * between them, so callers fill each form themselves; it is Serializable so it can sit inside
 * Serializable holders such as WHSelection.
 */
package com.wh.us.model.object;

import java.io.Serializable;

public class WHLineFormatted implements Serializable
{
    private String fractional;
    private String decimal;
    private String american;

    public String getFractional() {
        return fractional;
    }

    public void setFractional(String fractional) {
        this.fractional = fractional;
    }

    public String getDecimal() {
        return decimal;
    }

    public void setDecimal(String decimal) {
        this.decimal = decimal;
    }

    public String getAmerican() {
        return american;
    }

    public void setAmerican(String american) {
        this.american = american;
    }
}
