/*
 * Reports success or failure of a messaging action with its async action tokens, plus the
 * exception on failure.
 */
package com.wh.us.interfaces;

import java.util.List;

public interface WHMessagingActionListener {

    void onSuccess(List<String> asyncActionTokenArray);

    void onFailure(List<String> asyncActionTokenArray, Throwable exception);

}
