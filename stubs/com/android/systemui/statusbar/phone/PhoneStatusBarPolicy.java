package com.android.systemui.statusbar.phone;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for SystemUI's PhoneStatusBarPolicy, with just the service and methods that the
 * module's hooks use; each method shows its slot, as SystemUI does when its state is on.
 */
public class PhoneStatusBarPolicy {

    private final StatusBarService mService = new StatusBarService();

    /**
     * Sets the slot visible unconditionally, whereas SystemUI's updateAlarm takes it from whether
     * an alarm is set.
     */
    private void updateAlarm() {
        mService.setIconVisibility("alarm_clock", true);
    }

    private void updateBluetooth() {
        mService.setIconVisibility("bluetooth", true);
    }

    private void updateVolumeZen() {
        mService.setIconVisibility("volume", true);
    }

    private void updateSu() {
        mService.setIconVisibility("su", true);
    }

    /** Stand-in for the status bar service: remembers the visibility last set for each slot. */
    public static class StatusBarService {

        public final Map<String, Boolean> slots = new HashMap<>();

        public void setIconVisibility(String slot, boolean visible) {
            slots.put(slot, visible);
        }
    }
}
