package com.garsazo.zda.ml.data.response;

import com.garsazo.zda.ml.MlElement;
import com.garsazo.zda.ml.types.value.VectorCollection;

/**
 * A vector of TimerSchedule structures.
 */
public class TimerScheduleSpec extends VectorCollection {
    /**
     *
     * @param index locator for the element in MLSchema
     */
    public TimerScheduleSpec(byte index) {
        // The index passed here is reused by every TimerSchedule this collection builds.
        super(index);
    }

    @Override
    public MlElement createElement() {
        // Each new element of the vector is a TimerSchedule.
        return newTimerSchedule();
    }

    /**
     * 
     * @return new TimerSchedule object
     */
    public TimerSchedule newTimerSchedule(){
        // Each TimerSchedule shares this collection's index.
        return new TimerSchedule(getType());
    }
}
