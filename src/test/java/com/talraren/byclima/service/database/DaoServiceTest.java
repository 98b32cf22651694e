package com.talraren.byclima.service.database;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import com.talraren.byclima.AppHost;
import com.talraren.byclima.model.device.impl.talraren2955.Talraren2955Device;
import com.talraren.byclima.model.settings.program.AbstractProgram.SetPointType;
import com.talraren.byclima.model.settings.program.DayOfWeek;
import com.talraren.byclima.model.settings.program.ProgramEvent;
import com.talraren.byclima.model.settings.program.WeeklyProgram;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

@RunWith(RobolectricTestRunner.class)
public class DaoServiceTest {

    @Before
    public void forgetDatabaseOfPreviousTest() {
        AppHost.resetSingletons(DaoService.class);
    }

    @Test
    public void deviceIsInsertedOnFirstSaveAndUpdatedAfter() throws Exception {
        DaoService dao = DaoService.getInstance(RuntimeEnvironment.getApplication());
        Talraren2955Device device = new Talraren2955Device();
        device.setName("Living room");
        device.getProgram().setComfort(21.5f);
        setEvents(device, 0, SetPointType.ABSENCE, 420, SetPointType.COMFORT);
        device.getEnergyProbeSettings().setProbe1Enabled(true);
        device.getEnergyProbeSettings().setProbe1Calibration("123".toCharArray());
        assertEquals(-1, device.getId());

        long id = dao.updateDevice(device);

        assertNotEquals(-1, id);
        assertEquals(id, device.getId());
        Talraren2955Device read = (Talraren2955Device) dao.getDeviceById(id);
        assertEquals("Living room", read.getName());
        assertEquals(21.5f, read.getProgram().getComfort(), 0f);
        assertEquals("0 ABSENCE, 420 COMFORT", events(read, DayOfWeek.MONDAY));
        assertEquals("0 ABSENCE", events(read, DayOfWeek.SUNDAY));
        assertArrayEquals("123".toCharArray(), read.getEnergyProbeSettings().getProbe1Calibration());

        read.setName("Kitchen");
        setEvents(read, 0, SetPointType.ABSENCE, 480, SetPointType.ECONOMY);
        assertEquals(id, dao.updateDevice(read));

        assertEquals(1, dao.countDevices());
        Talraren2955Device reread = (Talraren2955Device) dao.getDeviceById(id);
        assertEquals("Kitchen", reread.getName());
        assertEquals("0 ABSENCE, 480 ECONOMY", events(reread, DayOfWeek.MONDAY));
        assertEquals("0 ABSENCE", events(reread, DayOfWeek.SUNDAY));
    }

    private static void setEvents(Talraren2955Device device, int minute1, SetPointType type1, int minute2, SetPointType type2) {
        TreeMap<Integer, SetPointType> events = new TreeMap<>();
        events.put(minute1, type1);
        events.put(minute2, type2);
        ((WeeklyProgram) device.getProgram()).getProgram(DayOfWeek.MONDAY).assignProgramEventsFromMap(events);
    }

    private static String events(Talraren2955Device device, DayOfWeek day) {
        List<String> list = new ArrayList<>();
        for (ProgramEvent event : ((WeeklyProgram) device.getProgram()).getProgram(day).getProgramEvents()) {
            list.add(event.getMinute() + " " + event.getSetPointType());
        }
        return String.join(", ", list);
    }
}
