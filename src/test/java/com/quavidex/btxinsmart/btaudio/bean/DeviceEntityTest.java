/*
 * Checks that a DeviceEntity written with getObjJSONData and read back with parseData keeps its
 * name, equality, shoe side and connect history, and that TimeUtils.formatTime renders
 * milliseconds as zero-padded minutes and seconds.
 */
package com.quavidex.btxinsmart.btaudio.bean;

import static org.junit.Assert.assertEquals;

import com.quavidex.btxinsmart.utils.TimeUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class DeviceEntityTest {

    @Test
    public void savedSpeakerComesBackFromItsJson() {
        DeviceEntity saved = new DeviceEntity("Speaker", "11:22:33:44:55:66", "sn1", DeviceEntity.SHOE_RIGHT);
        saved.setConnectHistoryEntity();

        DeviceEntity read = DeviceEntity.parseData(saved.getObjJSONData());

        assertEquals("Speaker", read.getDeviceName());
        assertEquals(saved, read);
        assertEquals(DeviceEntity.SHOE_RIGHT, read.getWhichShoe());
        assertEquals(saved.getConnectHistory(), read.getConnectHistory());
        // No alias was set, so the entity read back has an empty alias.
        assertEquals("", read.getAlias());
    }

    @Test
    public void playerTimeLabelsAreMinutesAndSeconds() {
        assertEquals("01:05", TimeUtils.formatTime(65000));
        assertEquals("00:00", TimeUtils.formatTime(0));
        // 729000 ms is 729 s, that is 12 minutes and 9 seconds.
        assertEquals("12:09", TimeUtils.formatTime(729000));
    }
}
