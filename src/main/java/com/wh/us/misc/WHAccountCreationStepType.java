/*
 * Kinds of account creation step, declared from STEP_TOS through STEP_HEAD_TO_SPORTSBOOK.
 */
package com.wh.us.misc;

public enum WHAccountCreationStepType {
    STEP_TOS,
    STEP_SCAN_ID,
    STEP_ENTER_SSN,
    STEP_ENTER_CONTACT_INFO,
    STEP_SET_PASSWORD,
    STEP_HEAD_TO_SPORTSBOOK;
}
