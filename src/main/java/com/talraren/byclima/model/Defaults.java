/*
 * Declares per-device default behaviour: applying defaults to a device, resetting or presetting
 * its program by thermoregulation type or day groups, and giving a leaf threshold per regulation
 * type; brightness bounds are shared constants.
 */
package com.talraren.byclima.model;

import com.talraren.byclima.model.device.AbstractDevice;
import com.talraren.byclima.model.settings.TempRegulationSettings;
import com.talraren.byclima.model.settings.program.AbstractProgram;
import com.talraren.byclima.model.settings.program.DayOfWeekGroup;

public interface Defaults<T extends AbstractDevice<?>> {

    interface Brightness {
        /* Maximum brightness value. */
        int MAX = 7;
        /* Minimum brightness value. */
        int MIN = 0;
    }

    void apply(T device);

    void resetProgram(AbstractProgram program, TempRegulationSettings.ThermoregulationType type);

    void setProgramPreset(AbstractProgram program, DayOfWeekGroup dayOfWeekGroup, DayOfWeekGroup holidayGroup);

    float getLeafThreshold(TempRegulationSettings.ThermoregulationType type);
}
