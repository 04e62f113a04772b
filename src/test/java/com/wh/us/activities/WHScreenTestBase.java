package com.wh.us.activities;

import com.wh.us.model.manager.WHHeartBeatTimeCheckManager;
import com.wh.us.model.manager.WHInactivityTimeCheckManager;
import com.wh.us.utils.messaging.WHMessagingClient;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.nio.file.Path;

import stubs.backend.SportsbookBackend;

/**
 * A test of the app's screens from the start: the backend stand-in on its own data and a fresh
 * app process for each test; after it, the session's timers and the messaging connection end
 * with the stand-in.
 */
public abstract class WHScreenTestBase {

    protected SportsbookBackend backend;

    @Before
    public void startBackendAndApp() throws Exception {
        backend = WHScreenTestSupport.startBackend(null);
        WHScreenTestSupport.freshApplication();
        WHBetTestSupport.reset();
    }

    /** The stand-in started again on this data file (see WHScreenTestSupport.backendData). */
    protected void restartBackend(Path data) throws IOException {
        stopInBackground(backend);
        backend = WHScreenTestSupport.startBackend(data);
    }

    @After
    public void stopAppAndBackend() {
        WHInactivityTimeCheckManager.shareManager(null).stopTimerTask();
        WHHeartBeatTimeCheckManager.shareManager(null).stopTimerTask();
        WHMessagingClient.shareManager(RuntimeEnvironment.getApplication()).disconnect();
        stopInBackground(backend);
    }

    /**
     * The broker lets go of its port at once, then waits two seconds for its threads to end: the
     * stand-in started next (which waits for the ports) need not wait with it.
     */
    private static void stopInBackground(SportsbookBackend stopped) {
        Thread stopping = new Thread(stopped::stop, "backend stop");
        stopping.setDaemon(true);
        stopping.start();
    }
}
