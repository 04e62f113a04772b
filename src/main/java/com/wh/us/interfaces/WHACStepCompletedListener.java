/*
 * Reports, by integer step type, whether that step's requirements are complete or incomplete.
 */
package com.wh.us.interfaces;

public interface WHACStepCompletedListener {
    public void onStepRequirementsCompletedForStep(int stepType);
    public void onStepRequirementsIncompleteForStep(int stepType);
}
