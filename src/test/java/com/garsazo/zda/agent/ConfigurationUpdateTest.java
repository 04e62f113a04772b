package com.garsazo.zda.agent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.provider.Settings;

import com.garsazo.platform.PlatformFactory;
import com.garsazo.platform.PlatformHolder;
import com.garsazo.platform.util.AppPermissions;
import com.garsazo.zda.agent.broker.BrokerCallback;
import com.garsazo.zda.ml.MlCodec;
import com.garsazo.zda.ml.data.MlMessage;
import com.garsazo.zda.ml.data.response.CellScanFilter;
import com.garsazo.zda.ml.data.response.CellScanFilterType;
import com.garsazo.zda.ml.data.response.DeviceConfig;
import com.garsazo.zda.ml.data.response.DeviceConfiguration;
import com.garsazo.zda.ml.data.response.DeviceConfigurationType;
import com.garsazo.zda.ml.data.response.DeviceStatus;
import com.garsazo.zda.ml.data.response.DeviceStatusSpec;
import com.garsazo.zda.ml.data.response.LocationSettings;
import com.garsazo.zda.ml.data.response.ResultStatus;
import com.garsazo.zda.ml.data.response.ResultStatusType;
import com.garsazo.zda.ml.data.response.TriggerGroup;
import com.garsazo.zda.ml.types.value.IntValue;
import com.garsazo.zda.ml.types.value.SizedIntType;

import java.io.ByteArrayInputStream;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

/**
 * A configuration answer the server refuses, given to the running agent, changes none of the
 * settings its scheduler works from (ZdaBackgroundTest polls one it accepts).
 */
@RunWith(RobolectricTestRunner.class)
public class ConfigurationUpdateTest {

    private Context context;
    private ZdaAgent agent;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        AppPermissions.setContext(context);
        PlatformHolder.setInstance(new PlatformFactory());
        // Every device has one; Robolectric's settings start without it.
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "5e1f0a2b3c4d5e6f");
        agent = ZdaAgent.getInstance();
        agent.initialize();
    }

    @After
    public void tearDown() {
        agent.uninitialize();
    }

    private boolean alarmSetFor(String action) {
        ShadowAlarmManager alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            if (alarm.operation != null && shadowOf(alarm.operation).getSavedIntent().getAction().endsWith(action))
                return true;
        }
        return false;
    }

    private static MlMessage configuration(boolean accepted) {
        MlMessage msg = new MlMessage();
        DeviceConfig config = (DeviceConfig) msg.response.getValue();

        DeviceConfigurationType configurations = (DeviceConfigurationType) config.config.getValue();
        DeviceConfiguration configuration = configurations.createDeviceConfiguration();
        configuration.registered.setValue(true);
        configuration.expiry.setValue2(15);
        configuration.serverUrl.setValue2("http://127.0.0.1:8090/ml");
        LocationSettings location = (LocationSettings) configuration.locationSettings.getValue();
        location.period.setValue2(5);
        TriggerGroup triggers = (TriggerGroup) configuration.triggers.getValue();
        triggers.period.setValue2(120);
        SizedIntType ids = (SizedIntType) triggers.triggerGroupIds.getValue();
        IntValue id = ids.toIntValue();
        id.value = 1;
        ids.addElement(id);
        configurations.addElement(configuration);

        DeviceStatusSpec groups = (DeviceStatusSpec) config.triggerGroups.getValue();
        DeviceStatus group = groups.newDeviceStatus();
        group.id.setValue2(1);
        CellScanFilterType cells = (CellScanFilterType) group.cellTower.getValue();
        CellScanFilter cell = (CellScanFilter) cells.createElement();
        cell.cellId.setValue2(4711);
        cell.eventMask.setValue(2);
        cells.addElement(cell);
        groups.addElement(group);

        ResultStatusType results = (ResultStatusType) config.generic.getValue();
        ResultStatus result = results.createResultStatus();
        result.type.setValue(0);
        result.result.setValue(accepted);
        results.addElement(result);
        return msg;
    }

    private boolean load(MlMessage msg) throws Exception {
        final CountDownLatch done = new CountDownLatch(1);
        final boolean[] success = new boolean[1];
        agent.getTaskBroker().setConfiguration(new ByteArrayInputStream(MlCodec.encode(msg)), new BrokerCallback() {
            @Override
            public void onResult(boolean ok, int id, Object result) {
                success[0] = ok;
                done.countDown();
            }
        });
        assertTrue(done.await(10, TimeUnit.SECONDS));
        return success[0];
    }

    @Test
    public void refusedConfigurationChangesNothing() throws Exception {
        assertFalse(load(configuration(false)));

        assertEquals(60, agent.getConfigManager().getIntSetting(1006));
        assertEquals(0, agent.getTriggerManager().getMainCount());
        assertFalse(alarmSetFor(".ACTION_LOCATION_UPDATE"));
    }
}
