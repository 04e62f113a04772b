/*
 * Holds a leg count with minimum and maximum amounts, each settable as a number or parsed from
 * text.
 */
package com.wh.us.model.parlaycards;

public class WHParlayCardAMTConfigData {
    int numLegs;
    double minAMT, maxAMT;

    public WHParlayCardAMTConfigData() {
        super();
    }

    public int getNumLegs() {
        return numLegs;
    }

    public void setNumLegs(int numLegs) {
        this.numLegs = numLegs;
    }

    /**
     * Null or empty text leaves the current value unchanged rather than resetting it. Non-numeric
     * text throws NumberFormatException.
     */
    public void setNumLegs(String numLegs) {
        if (numLegs == null || numLegs.length() == 0) {
            return;
        }
        this.numLegs = Integer.parseInt(numLegs);
    }

    public double getMinAMT() {
        return minAMT;
    }

    public void setMinAMT(double minAMT) {
        this.minAMT = minAMT;
    }

    /**
     * Null or empty text keeps the previous minimum. Non-numeric text throws
     * NumberFormatException. The maximum setter below follows the same rules.
     */
    public void setMinAMT(String minAMT) {
        if (minAMT == null || minAMT.length() == 0) {
            return;
        }
        this.minAMT = Double.parseDouble(minAMT);
    }

    public double getMaxAMT() {
        return maxAMT;
    }

    public void setMaxAMT(double maxAMT) {
        this.maxAMT = maxAMT;
    }

    public void setMaxAMT(String maxAMT) {
        if (maxAMT == null || maxAMT.length() == 0) {
            return;
        }
        this.maxAMT = Double.parseDouble(maxAMT);
    }

}
