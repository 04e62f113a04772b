package com.garsazo.zda.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.util.Pair;

import com.garsazo.zda.agent.ZdaAgent;
import com.garsazo.zda.client.api.ZDAClassFactory;
import com.garsazo.zda.client.api.ZDAEventService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * What the server keeps about the user of this device: identities and attributes.
 */
@RunWith(RobolectricTestRunner.class)
public class ZdaUserDataTest extends ZdaClientTestBase {

    @Test
    public void identitiesGetSetRemove() throws Exception {
        initialize(API_KEY, PASSWORD);
        String token = ZdaInitializationHelper.getInstance().getToken();
        String guid = ZdaAgent.getInstance().getGuidProvider().getGuid();
        ZDAEventService zda = ZDAClassFactory.getEventService(app);

        Recorder get = new Recorder();
        zda.getIdentities(token, get);
        assertEquals("identities email=null,customer=null,", get.await("identities"));

        Recorder set = new Recorder();
        zda.setIdentityValue(token, "email", "ann@example.com", set);
        assertEquals("updated email=ann@example.com,customer=null,", set.await("updated"));
        assertEquals("ann@example.com", server.identities(guid).get("email"));

        Recorder unknown = new Recorder();
        zda.setIdentityValue(token, "passport", "X123", unknown);
        unknown.await("error");
        assertFalse(server.identities(guid).containsKey("passport"));

        Recorder remove = new Recorder();
        zda.removeIdentityValue(token, "email", remove);
        assertEquals("updated email=null,customer=null,", remove.await("updated"));
        assertTrue(server.identities(guid).isEmpty());
    }

    private void attributesStep(int completed) throws InterruptedException {
        awaitEvent(completed);
        events.clear();
    }

    @Test
    public void attributesAddReplaceGetRemove() throws Exception {
        initialize(API_KEY, PASSWORD);
        String guid = ZdaAgent.getInstance().getGuidProvider().getGuid();
        ZdaAttributesHelper attributes = ZdaAttributesHelper.getInstance();

        assertFalse(attributes.addAttributes(new ArrayList(Arrays.asList(new Pair("a=b", "c")))));
        assertTrue(attributes.addAttributes(new ArrayList(Arrays.asList(new Pair("team", "blue"), new Pair("tier", "gold"), new Pair("vip", "")))));
        attributesStep(ZdaHelperEvents.ZDA_ADD_ATTRIBUTES_COMPLETED);
        assertEquals(new LinkedHashSet<>(Arrays.asList("team=blue", "tier=gold", "vip")), server.attributes(guid));

        // a key that is set already has its old value removed first
        assertTrue(attributes.addAttributes(new ArrayList(Arrays.asList(new Pair("team", "red")))));
        attributesStep(ZdaHelperEvents.ZDA_ADD_ATTRIBUTES_COMPLETED);
        assertEquals(new LinkedHashSet<>(Arrays.asList("tier=gold", "vip", "team=red")), server.attributes(guid));

        assertTrue(attributes.getAttributes());
        List got = (List) awaitEvent(ZdaHelperEvents.ZDA_GET_ATTRIBUTES_COMPLETED);
        events.clear();
        assertEquals(Arrays.asList(new Pair("tier", "gold"), new Pair("vip", ""), new Pair("team", "red")), got);

        assertTrue(attributes.removeAttributes(Arrays.asList("tier", "vip")));
        attributesStep(ZdaHelperEvents.ZDA_REMOVE_ATTRIBUTES_COMPLETED);
        assertEquals(new LinkedHashSet<>(Arrays.asList("team=red")), server.attributes(guid));
    }
}
