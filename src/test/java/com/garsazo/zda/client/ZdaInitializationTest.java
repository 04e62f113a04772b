package com.garsazo.zda.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.garsazo.zda.agent.ZdaAgent;
import com.garsazo.zda.client.api.ZDAClassFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Initialization through the helper: version, then authentication with the server stand-in;
 * logging out resets the agent.
 */
@RunWith(RobolectricTestRunner.class)
public class ZdaInitializationTest extends ZdaClientTestBase {

    @Test
    public void initializeAuthenticatesWithTheServer() throws Exception {
        initialize(API_KEY, PASSWORD);

        ZdaInitializationHelper helper = ZdaInitializationHelper.getInstance();
        assertNotNull(event(ZdaHelperEvents.ZDA_GOT_VERSION).obj);
        assertEquals(helper.getToken(), event(ZdaHelperEvents.ZDA_GOT_TOKEN).obj);
        assertTrue(helper.isInitialized());
        assertEquals(1, server.deviceGuids().size());
        assertEquals(ZdaAgent.getInstance().getGuidProvider().getGuid(), server.deviceGuids().get(0));
    }

    @Test
    public void wrongPasswordFailsInitialization() throws Exception {
        initialize(API_KEY, "not-the-password");

        assertNotNull(event(ZdaHelperEvents.ZDA_INITIALIZATION_FAILED));
        assertNull(event(ZdaHelperEvents.ZDA_INITIALIZED));
        assertFalse(ZdaInitializationHelper.getInstance().isInitialized());
    }

    @Test
    public void logOutResetsTheAgent() throws Exception {
        initialize(API_KEY, PASSWORD);
        String token = ZdaInitializationHelper.getInstance().getToken();

        ZdaInitializationHelper.getInstance().logOut();
        awaitEvent(ZdaHelperEvents.ZDA_LOGGED_OUT);
        assertFalse(ZdaInitializationHelper.getInstance().isInitialized());
        await("credentials cleared", () -> !ZdaAgent.getInstance().getCredentials().hasCredentials());

        // the old token is no longer accepted
        Recorder refused = new Recorder();
        ZDAClassFactory.getEventService(app).getIdentities(token, refused);
        assertEquals("error 5", refused.await("error"));
    }
}
