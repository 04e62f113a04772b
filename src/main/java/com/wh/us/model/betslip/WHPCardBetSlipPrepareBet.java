/*
 * Repository whose URL is the BETS endpoint on the bet slip base URL. It adds no request or
 * parsing override of its own.
 */
package com.wh.us.model.betslip;

import android.app.Activity;

import com.wh.us.interfaces.WHDataRefreshListener;
import com.wh.us.model.manager.WHEnvironmentManager;
import com.wh.us.model.object.WHBaseRepository;
import com.wh.us.utils.WHExternalEndpoint;

public class WHPCardBetSlipPrepareBet extends WHBaseRepository {

    public WHPCardBetSlipPrepareBet(Activity activity, WHDataRefreshListener dataRefreshListener) {
        super(activity, dataRefreshListener);
        setUrl(getEndpoint());
    }

    protected String getEndpoint() {
        return WHExternalEndpoint.BETS.uri(WHEnvironmentManager.shared().getBetSlipBaseUrl());
    }
}
