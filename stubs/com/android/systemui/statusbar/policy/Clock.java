package com.android.systemui.statusbar.policy;

import android.content.Context;
import android.text.format.DateFormat;
import android.widget.TextView;

import java.util.Date;

/**
 * Stand-in for SystemUI's status bar Clock, a TextView whose updateClock shows the time.
 */
public class Clock extends TextView {

    public Clock(Context context) {
        super(context);
    }

    private void updateClock() {
        setText(DateFormat.getTimeFormat(getContext()).format(new Date()));
    }
}
