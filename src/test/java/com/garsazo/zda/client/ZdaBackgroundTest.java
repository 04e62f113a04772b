package com.garsazo.zda.client;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;

import com.garsazo.zda.agent.ZdaAgent;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

import stubs.garsazo.ZdaServer;

/**
 * The agent's own work once initialized, started by its scheduler's alarms: a configuration poll
 * and a trigger scan.
 */
@RunWith(RobolectricTestRunner.class)
public class ZdaBackgroundTest extends ZdaClientTestBase {

    /** The system's part: the alarm the agent set for this action goes off. */
    private void alarmGoesOff(String action) throws Exception {
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            if (alarm.operation != null && shadowOf(alarm.operation).getSavedIntent().getAction().endsWith(action)) {
                alarm.operation.send();
                return;
            }
        }
        throw new AssertionError("no alarm set for " + action);
    }

    @Test
    public void configurationPollAppliesNewSettings() throws Exception {
        initialize(API_KEY, PASSWORD);
        final ZdaAgent agent = ZdaAgent.getInstance();
        assertEquals(50, agent.getConfigManager().getIntSetting(1002));

        server.changeSetting(0, "locationAccuracy", 25);
        alarmGoesOff(".ACTION_GET_CONFIG");
        await("new settings", () -> agent.getConfigManager().getIntSetting(1002) == 25);
    }

    @Test
    public void wifiTriggerSendsItsActionToTheServer() throws Exception {
        initialize(API_KEY, PASSWORD);
        final String guid = ZdaAgent.getInstance().getGuidProvider().getGuid();
        seeWifi("Corner Cafe Guest", "02:00:5e:10:00:07");

        alarmGoesOff(".ACTION_SCAN_TRIGGERS");
        await("trigger action", () -> server.actionsReceived(guid).contains(101));
        assertEquals(1, server.actionsReceived(guid).size());
        // the action sends the device a message
        List<ZdaServer.Message> messages = server.messages(guid);
        assertEquals("Corner Cafe", messages.get(messages.size() - 1).title);
    }
}
