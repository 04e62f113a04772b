/*
 * Adapts a FluxAction to Callable, so an executor can run its perform() and hand back the
 * ActionResult.
 */
package com.velvetec.flux;

import java.util.concurrent.Callable;

class ActionCallable implements Callable<FluxAction.ActionResult> {

    final FluxAction action;

    ActionCallable(FluxAction action) {
        this.action = action;
    }

    @Override
    public FluxAction.ActionResult call() throws Exception {
        return action.perform();
    }
}
