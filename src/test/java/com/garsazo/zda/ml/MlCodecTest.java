package com.garsazo.zda.ml;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.garsazo.zda.ml.data.MlMessage;
import com.garsazo.zda.ml.data.request.ClientRequest;
import com.garsazo.zda.ml.data.request.GpsLocation;
import com.garsazo.zda.ml.data.request.IdTimestamp;
import com.garsazo.zda.ml.data.request.IdTimestampType;
import com.garsazo.zda.ml.data.request.LocationUpdate;
import com.garsazo.zda.ml.data.request.LocationUpdateListType;
import com.garsazo.zda.ml.data.request.ReasonType;
import com.garsazo.zda.ml.data.response.BeaconFilterSettings;
import com.garsazo.zda.ml.data.response.BeaconFilterSettingsType;
import com.garsazo.zda.ml.data.response.DeviceConfig;
import com.garsazo.zda.ml.data.response.DeviceConfiguration;
import com.garsazo.zda.ml.data.response.DeviceConfigurationType;
import com.garsazo.zda.ml.data.response.DeviceStatus;
import com.garsazo.zda.ml.data.response.DeviceStatusSpec;
import com.garsazo.zda.ml.data.response.LocationSettings;
import com.garsazo.zda.ml.data.response.ResultStatus;
import com.garsazo.zda.ml.data.response.ResultStatusType;
import com.garsazo.zda.ml.data.response.TimerSchedule;
import com.garsazo.zda.ml.data.response.TimerScheduleSpec;
import com.garsazo.zda.ml.data.response.TriggerGroup;
import com.garsazo.zda.ml.types.value.IntValue;
import com.garsazo.zda.ml.types.value.PairValue;
import com.garsazo.zda.ml.types.value.SizedIntType;
import com.garsazo.zda.ml.types.value.StringValue;

import org.junit.Test;

public class MlCodecTest {

    private static LocationUpdate update(LocationUpdateListType list, long time, int reason, double lat, double lon) {
        LocationUpdate update = list.createLocationUpdate();
        update.time.setValue(time);
        ReasonType reasons = (ReasonType) update.reason.getValue();
        IntValue code = reasons.createReason();
        code.value = reason;
        reasons.addElement(code);
        GpsLocation gps = (GpsLocation) update.gps.getValue();
        gps.accuracy.setValue(12.5);
        PairValue coordinates = (PairValue) gps.coordinates.getValue();
        coordinates.x = lat;
        coordinates.y = lon;
        list.addElement(update);
        return update;
    }

    private static MlMessage roundTrip(MlMessage msg) throws Exception {
        byte[] bytes = MlCodec.encode(msg);
        MlMessage decoded = MlCodec.decode(bytes);
        assertEquals(msg.toString(), decoded.toString());
        assertArrayEquals(bytes, MlCodec.encode(decoded));
        return decoded;
    }

    @Test
    public void clientRequestWithNestedListsComesBackEqual() throws Exception {
        MlMessage msg = new MlMessage();
        ClientRequest request = (ClientRequest) msg.request.getValue();
        request.guid.setValue2("guid-1");
        request.api.setValue2("key");
        request.password.setValue2("pw");
        LocationUpdateListType updates = (LocationUpdateListType) request.locationUpdateList.getValue();
        update(updates, 1000L, 1, 51.5, -0.12);
        update(updates, 2000L, 37, 40.7, -74.0);
        IdTimestampType groups = (IdTimestampType) request.triggerGroups.getValue();
        for (int id = 3; id <= 4; id++) {
            IdTimestamp group = groups.create();
            group.id.setValue2(id);
            group.timestamp.setValue(100L * id);
            groups.addElement(group);
        }

        ClientRequest decoded = (ClientRequest) roundTrip(msg).request.getValueIfPresent();
        assertEquals("guid-1", decoded.guid.getStringOr(null));
        LocationUpdateListType list = (LocationUpdateListType) decoded.locationUpdateList.getValueIfPresent();
        assertEquals(2, list.elementCount());
        list.resetIterator();
        list.nextElement();
        LocationUpdate second = (LocationUpdate) list.nextElement();
        assertEquals(2000L, second.time.getUint64Or(0L));
        assertEquals(-74.0, ((PairValue) ((GpsLocation) second.gps.getValueIfPresent()).coordinates.getValueIfPresent()).y, 0.0);
    }

    @Test
    public void deviceConfigWithNestedListsComesBackEqual() throws Exception {
        MlMessage msg = new MlMessage();
        DeviceConfig config = (DeviceConfig) msg.response.getValue();
        DeviceConfigurationType configurations = (DeviceConfigurationType) config.config.getValue();
        DeviceConfiguration configuration = configurations.createDeviceConfiguration();
        configuration.serverUrl.setValue2("http://127.0.0.1:8080/ml");
        TriggerGroup triggers = (TriggerGroup) configuration.triggers.getValue();
        triggers.period.setValue2(300);
        SizedIntType ids = (SizedIntType) triggers.triggerGroupIds.getValue();
        for (int id = 7; id <= 9; id++) {
            IntValue value = ids.toIntValue();
            value.value = id;
            ids.addElement(value);
        }
        LocationSettings location = (LocationSettings) configuration.locationSettings.getValue();
        TimerScheduleSpec schedule = (TimerScheduleSpec) location.schedule.getValue();
        TimerSchedule timer = (TimerSchedule) schedule.createElement();
        timer.day.setValue2(2);
        timer.timeOn.setValue2(8);
        timer.timeOff.setValue2(18);
        schedule.addElement(timer);
        configurations.addElement(configuration);

        ResultStatusType results = (ResultStatusType) config.generic.getValue();
        ResultStatus status = results.createResultStatus();
        status.type.setValue(6);
        status.result.setValue(true);
        status.reason.setValue2("ok");
        results.addElement(status);

        DeviceStatusSpec groups = (DeviceStatusSpec) config.triggerGroups.getValue();
        DeviceStatus group = groups.newDeviceStatus();
        group.id.setValue2(7);
        BeaconFilterSettingsType beacons = (BeaconFilterSettingsType) group.ibeacon.getValue();
        for (int major = 1; major <= 2; major++) {
            BeaconFilterSettings beacon = beacons.createBeaconFilterSettings();
            beacon.uuid.setValue(new byte[] {1, 2, 3, 4});
            beacon.major.setValue2(major);
            beacons.addElement(beacon);
        }
        groups.addElement(group);

        DeviceConfig decoded = (DeviceConfig) roundTrip(msg).response.getValueIfPresent();
        DeviceConfigurationType decodedConfigurations = (DeviceConfigurationType) decoded.config.getValueIfPresent();
        decodedConfigurations.resetIterator();
        DeviceConfiguration decodedConfiguration = (DeviceConfiguration) decodedConfigurations.nextElement();
        assertEquals("http://127.0.0.1:8080/ml", ((StringValue) decodedConfiguration.serverUrl.getValueIfPresent()).value);
        TriggerGroup decodedTriggers = (TriggerGroup) decodedConfiguration.triggers.getValueIfPresent();
        assertEquals(3, ((SizedIntType) decodedTriggers.triggerGroupIds.getValueIfPresent()).elementCount());
        DeviceStatusSpec decodedGroups = (DeviceStatusSpec) decoded.triggerGroups.getValueIfPresent();
        decodedGroups.resetIterator();
        DeviceStatus decodedGroup = (DeviceStatus) decodedGroups.nextElement();
        assertEquals(2, ((BeaconFilterSettingsType) decodedGroup.ibeacon.getValueIfPresent()).elementCount());
    }

    @Test
    public void wrongHeaderVersionIsRefused() throws Exception {
        MlMessage msg = new MlMessage();
        ((ClientRequest) msg.request.getValue()).guid.setValue2("guid-1");
        byte[] bytes = MlCodec.encode(msg);
        bytes[1] = 5;
        try {
            MlCodec.decode(bytes);
            fail("version 1.5 decoded");
        } catch (DecodeException expected) {
            assertTrue(expected.getMessage(), expected.getMessage().contains("1.5"));
        }
    }

    @Test
    public void wrongLengthCodeIsRefused() throws Exception {
        MlMessage msg = new MlMessage();
        ((ClientRequest) msg.request.getValue()).guid.setValue2("guid-1");
        byte[] bytes = MlCodec.encode(msg);
        // header (2), request tag (1), request length (4), then the GUID tag: field 0, length code 0
        assertEquals(0, bytes[7]);
        bytes[7] = 3;
        try {
            MlCodec.decode(bytes);
            fail("GUID read with a four-byte length code");
        } catch (DecodeException expected) {
            assertTrue(expected.getMessage(), expected.getMessage().contains("DataLenType mismatch"));
        }
    }
}
