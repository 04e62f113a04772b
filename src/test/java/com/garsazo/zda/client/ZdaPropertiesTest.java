package com.garsazo.zda.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.garsazo.zda.agent.ZdaAgent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.garsazo.ZdaServer;

/**
 * The agent's properties through the properties helper, and a fired event.
 */
@RunWith(RobolectricTestRunner.class)
public class ZdaPropertiesTest extends ZdaClientTestBase {

    private ZdaHelperEvents.Property awaitProperty() throws InterruptedException {
        ZdaHelperEvents.Property property = (ZdaHelperEvents.Property) awaitEvent(ZdaHelperEvents.ZDA_PROPERTY_VALUE);
        events.clear();
        return property;
    }

    @Test
    public void propertiesGetSetAndFireEvent() throws Exception {
        initialize(API_KEY, PASSWORD);
        String guid = ZdaAgent.getInstance().getGuidProvider().getGuid();
        ZdaPropertiesHelper properties = ZdaPropertiesHelper.getInstance();

        properties.getProperty(ZdaPropertyKeys.ZdaPropertyGuid);
        assertEquals(guid, awaitProperty().getValue());
        properties.getProperty(ZdaPropertyKeys.ZdaPropertyWebInboxUrl);
        assertEquals(server.inboxUrl(), awaitProperty().getValue());
        properties.getProperty(ZdaPropertyKeys.ZdaPropertyProjectFriendlyName);
        assertEquals("Demo project", awaitProperty().getValue());

        properties.setProperty(ZdaPropertyKeys.ZdaPropertyShowNotification, false);
        assertEquals("showNotification", awaitProperty().getKey());
        properties.getProperty(ZdaPropertyKeys.ZdaPropertyShowNotification);
        assertFalse(awaitProperty().getBooleanValue());

        // the device's GUID is read only
        properties.setProperty(ZdaPropertyKeys.ZdaPropertyGuid, "another");
        assertEquals("guid", awaitEvent(ZdaHelperEvents.ZDA_SET_PROPERTY_ERROR));
        events.clear();

        // a tracking location update, with the device's GPS fix and the Wi-Fi network it sees
        properties.setProperty("fireEvent", "location_shot");
        assertEquals("location_shot", awaitProperty().getValue());
        await("location update", () -> {
            gpsFix(36.1151, -115.1721);
            return !server.locationUpdates(guid).isEmpty();
        });
        ZdaServer.Update update = server.locationUpdates(guid).get(0);
        assertTrue(update.reasons.contains(1));
        assertEquals(36.1151, update.gps[0], 1e-6);
        assertEquals("02:00:5e:10:00:02", update.wifi.get(0).bssid);
    }
}
